/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.mob.app.storage;

public class RegistrationReqErrorList {
}
