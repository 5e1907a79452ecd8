/*
 * Holds the server base URL, which the soap_url system property can override.
 */
package com.mob.app.tools;

public class Links {

	public static String soap_url=System.getProperty("soap_url", "http://203.0.113.10/dev/whoarenearme/") ;

}
