package com.mob.app.web;

	/**
	 * Sends one album image as a multipart/form-data POST, in the same shape as
	 * ProfileHttpFileUploader. The whole upload runs inside the constructor on the calling thread.
	 */
	public class AlbumHttpFileUploader extends ProfileHttpFileUploader {

	   public AlbumHttpFileUploader(String urlString, String imageData) {
		   super(urlString, imageData);
	   }
	}
