/*
 * Posts the imageData string as one multipart/form-data file part named photo, then stores the
 * server's reply text in responsData. Either constructor parses the URL, stores the data and calls
 * uploadImage at once. The network request therefore runs on the constructing thread and finishes,
 * or throws, before the constructor returns; run does nothing.
 */
package com.mob.app.web;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

	public  class ProfileHttpFileUploader implements Runnable {
		URL connectURL; 
		String responseString;
		public  String responsData;
		String  imageData ;
		byte[] dataToServer ;
		 String params;
		 String album;
		  
	   
	   public ProfileHttpFileUploader(String  urlString, String imageData){
				try {
					connectURL = new URL(urlString);
				} catch (Exception e) {
					 Log.i("URL FORMATION","MALFORMATED URL");
				}
		this.imageData = imageData;
		   // The upload happens here, during construction. An IOException leaves uploadImage as a
		   // RuntimeException, so the constructor call itself fails on network errors.
		   uploadImage();
	    }
	   
	   public ProfileHttpFileUploader(String urlString, String imageData,String album) {
		   try {
			   connectURL = new URL(urlString);
		   } catch (Exception e) {
			   Log.i("URL FORMATION","MALFORMATED URL");
		   }
		   this.imageData = imageData;
		   this.album = album;
		   System.out.println("album=="+album);
		   uploadImage();
	   }


	   void uploadImage() {
		   String exsistingFileName = "m.png";
		   System.out.println("thirdTry2 profile upload");
			
		   String lineEnd = "\r\n";
		   String twoHyphens = "--";
		   // The boundary must match the one declared in Content-Type and must not occur inside
		   // imageData, or the server would end the part early.
		   String boundary =  "Abcd14737809831466499882746641449";
		   String Tag = "3rd";
		   try
		   {
		              Log.e(Tag,"Starting to bad things");
		              // Open a HTTP connection to the URL
		              HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
		              // Allow Inputs
		              conn.setDoInput(true);
		              // Allow Outputs
		              conn.setDoOutput(true);
		              // Don't use a cached copy.
		              conn.setUseCaches(false);
		              // Use a post method.
		              conn.setRequestMethod("POST");
		              conn.setRequestProperty("Connection", "Keep-Alive");
		              conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
		              DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );


		         	  // The body opens with CRLF, then --boundary and CRLF; multipart parsers
		         	  // accept the leading line break as preamble.
		         	  dos.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
		         	System.out.println("album=="+album);
		         	dos.writeBytes("Content-Disposition: form-data; name=\"" + "photo"+ "\"; filename=\"" 
		         						+ exsistingFileName + "\"" + lineEnd);
		               
		              dos.writeBytes("Content-Type: application/octet-stream" + lineEnd + lineEnd);

		              // writeBytes keeps only the low eight bits of each char, so imageData must
		              // hold one char per byte, with values 0 to 255. Any higher char is
		              // truncated.
		              dos.writeBytes(imageData);
		              dos.writeBytes(lineEnd);
		              // The closing delimiter adds two hyphens after the boundary, which ends the
		              // multipart body after this single part.
		              dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
		              
		              System.out.println("dos=="+dos.toString());

		              // Flushing pushes the buffered body out before getResponseCode, which
		              // completes the request and waits for the status line.
		              dos.flush();

		              // Responses from the server (code and message)
		              int rc  = conn.getResponseCode();
		              if(rc==HttpURLConnection.HTTP_OK)
		              {
		            	  System.out.println(conn.getResponseMessage()+" -------resp code-------------"+rc);
		              }
		              // For status codes of 400 and above, getInputStream throws IOException,
		              // which the catch below hands on to the caller.
		              InputStream is = conn.getInputStream();

		              int ch;

		              StringBuffer b =new StringBuffer();
		              // Reads the reply one byte at a time and turns each byte into one char.
		              // Multi-byte UTF-8 text therefore appears as several separate chars.
		              while( ( ch = is.read() ) != -1 ){
		                      b.append( (char)ch );
		              }
		              String s=b.toString();                  
		              Log.i("Response",s);
		              responsData=s;

		              dos.close();
		   		}
		   catch (MalformedURLException ex){
		              Log.e(Tag, "error: " + ex.getMessage(), ex);
		   }

		   catch (IOException ioe){
		           Log.e(Tag, "error: " + ioe.getMessage(), ioe);
		           // Wrapping lets the checked exception leave the constructors, which declare no
		           // throws clause.
		           throw new RuntimeException(ioe);

		        }
	 }
	
	/**
	 * Empty: passing this object to a Thread starts nothing, because the upload already ran in the
	 * constructor.
	 */
	@Override
		public void run() {
		}
	}
