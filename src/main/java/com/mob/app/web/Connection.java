package com.mob.app.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Talks to the server over HTTP. connect() posts a SOAP request, Receiver() fetches a plain URL.
 * Both keep the body of the reply, as bytes and as a UTF-8 string.
 */
public class Connection {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private String url;
	private String requestXml;
	private String operation;

	private byte[] responseData = new byte[0];
	private String stringResponseData = "";
	private String timeOutStatus = "false";
	private int soapConnResponseCode;

	public Connection() {
	}

	public Connection(String url, String requestXml, String operation) {
		this.url = url;
		this.requestXml = requestXml;
		this.operation = operation;
	}

	/**
	 * POSTs the request XML to the url given to the constructor, with the operation as SOAPAction.
	 * The reply is kept for getResponseData() and getStringResponseData(); they stay empty when
	 * the request fails.
	 */
	public void connect() {
		HttpURLConnection conn = null;
		clearResponse();
		try {
			conn = open("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", operation);

			// A null request is sent as the text "null".
			OutputStream out = conn.getOutputStream();
			out.write(String.valueOf(requestXml).getBytes("UTF-8"));
			out.close();

			soapConnResponseCode = conn.getResponseCode();
			// For status codes of 400 and above getInputStream throws, and the reply stays empty.
			readBody(conn.getInputStream());
		}
		catch (SocketTimeoutException e) {
			timeOutStatus = "true";
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public void setURLStirng(String url) {
		this.url = url;
	}

	/**
	 * Makes a GET or POST ("GET" or "POST") of the url given to setURLStirng, the POST with an
	 * empty body, and returns the body of the reply unchanged, or "" when the request fails.
	 * A time-out sets the time-out status and is thrown on.
	 */
	public String Receiver(String method) throws IOException {
		HttpURLConnection conn = null;
		clearResponse();
		try {
			conn = open(method);
			if (method.equals("POST")) {
				conn.setDoOutput(true);
				conn.getOutputStream().close();
			}

			conn.getResponseCode();
			readBody(conn.getInputStream());
		}
		catch (SocketTimeoutException e) {
			timeOutStatus = "true";
			throw e;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (conn != null)
				conn.disconnect();
		}
		return stringResponseData;
	}

	private HttpURLConnection open(String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod(method);
		return conn;
	}

	private void clearResponse() {
		responseData = new byte[0];
		stringResponseData = "";
		timeOutStatus = "false";
		soapConnResponseCode = 0;
	}

	private void readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		responseData = bytes.toByteArray();
		stringResponseData = new String(responseData, "UTF-8");
	}

	public byte[] getResponseData() {
		return responseData;
	}

	public String getStringResponseData() {
		return stringResponseData;
	}

	public String getTimeOutStatus() {
		return timeOutStatus;
	}

	public int getSoapConnResponseCode() {
		return soapConnResponseCode;
	}

	/**
	 * Returns the raw text between the first startTag and the endTag that follows it, or "" when
	 * either tag is missing.
	 */
	public static String getValueFromTag(String text, String startTag, String endTag) {
		int start = text.indexOf(startTag);
		if (start == -1)
			return "";
		start = start + startTag.length();
		int end = text.indexOf(endTag, start);
		if (end == -1)
			return "";
		return text.substring(start, end);
	}
}
