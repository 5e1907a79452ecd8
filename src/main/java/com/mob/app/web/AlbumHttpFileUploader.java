package com.mob.app.web;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

	/**
	 * Sends one album image as a multipart/form-data POST, in the same shape as
	 * ProfileHttpFileUploader. The whole upload runs inside the constructor on the calling thread.
	 */
	public class AlbumHttpFileUploader {
		URL connectURL;
		String imageData;

	   public AlbumHttpFileUploader(String urlString, String imageData) {
		   try {
			   connectURL = new URL(urlString);
		   } catch (Exception e) {
			   Log.i("URL FORMATION","MALFORMATED URL");
		   }
		   this.imageData = imageData;
		   upload();
	   }

	   /**
	    * One part, field name "albumphoto", file name "d.png" (the names the url's query gives).
	    */
	   void upload() {
		   String exsistingFileName = "d.png";
		   System.out.println("album upload");

		   String lineEnd = "\r\n";
		   String twoHyphens = "--";
		   // This boundary string must not occur inside imageData, or the part would appear to end
		   // early.
		   String boundary =  "Abcd14737809831466499882746641449";
		   String Tag = "album upload";
		   try
		   {
		              // Open a HTTP connection to the URL
		              HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
		              conn.setDoInput(true);
		              conn.setDoOutput(true);
		              conn.setUseCaches(false);
		              conn.setRequestMethod("POST");
		              conn.setRequestProperty("Connection", "Keep-Alive");
		              conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
		              DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );

		              // The body starts with a CRLF before the first delimiter. The closing
		              // delimiter ends with an extra "--".
		              dos.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
		              dos.writeBytes("Content-Disposition: form-data; name=\"" + "albumphoto"+ "\"; filename=\""
		            		  + exsistingFileName + "\"" + lineEnd);

		              dos.writeBytes("Content-Type: application/octet-stream" + lineEnd + lineEnd);

		              // writeBytes keeps only the low eight bits of each char: imageData holds one
		              // char per byte of the file.
		              dos.writeBytes(imageData);
		              dos.writeBytes(lineEnd);
		              dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

		              dos.flush();

		              // Responses from the server (code and message)
		              int rc  = conn.getResponseCode();
		              if(rc==200)
		              {
		            	  System.out.println(conn.getResponseMessage()+" -------resp code-------------"+rc);
		              }
		              InputStream is = conn.getInputStream();

		              int ch;

		              StringBuffer b =new StringBuffer();
		              while( ( ch = is.read() ) != -1 ){
		                      b.append( (char)ch );
		              }
		              String s=b.toString();
		              Log.i("Response",s);

		              dos.close();
		   }
		   catch (MalformedURLException ex){
		              Log.e(Tag, "error: " + ex.getMessage(), ex);
		   }
		   catch (IOException ioe){
		              Log.e(Tag, "error: " + ioe.getMessage(), ioe);
		   }
	   }
	}
