/*
 * Shows a picked image and, on request, uploads its file both as the profile image and as an album
 * image. onCreate decodes the file named by the "filename" extra at reduced size for display and
 * keeps the "data" extra as the path to upload. The choose button starts the Progress task, which
 * runs both uploads off the UI thread behind a progress dialog. The shared uploadFailed field
 * carries the outcome back: on failure a toast is shown, on success the isPhotoUploaded flag is
 * stored and the screen closes.
 */
package com.mob.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mob.app.tools.Links;
import com.mob.app.web.AlbumHttpFileUploader;
import com.mob.app.web.ProfileHttpFileUploader;

import java.io.File;
import java.io.FileInputStream;

public class ViewImage extends Activity implements View.OnClickListener {
	private ImageView galleryImgView;
	private Button chooseImgBtn,back;
	private SharedPreferences pref;
	private String filename,data,user_id;
	private boolean uploadFailed;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery_img_view_page);
		back = (Button) findViewById(R.id.BackOnGalleryImgViewBtn);
		back.setOnClickListener(this);
		chooseImgBtn = (Button) findViewById(R.id.ChooseGalleryImgBtn);
		chooseImgBtn.setOnClickListener(this);
		galleryImgView = (ImageView) findViewById(R.id.GalleryImageView);
		galleryImgView.setOnClickListener(this);
		pref = getSharedPreferences("userId", MODE_PRIVATE);
		user_id = pref.getString("userId", "");
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		
	
		BitmapFactory.Options options=new BitmapFactory.Options();
		// A sample size of 2 keeps every second pixel in each direction, so a 2000x1500 image
		// decodes to 1000x750, a quarter of the memory.
		options.inSampleSize=2;
		filename = extras.getString("filename");
		Bitmap bitmap=BitmapFactory.decodeFile(filename,options);
		galleryImgView.setImageBitmap(bitmap);
		data=extras.getString("data");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BackOnGalleryImgViewBtn:
			finish();
			break;
		case R.id.ChooseGalleryImgBtn:
			new Progress().execute("");
			break;
	
		}
	}
	/**
	 * Reads the file one byte at a time and casts each value from 0 to 255 to a char, so the
	 * string holds one char per byte and its length equals the file size. The URL and that string
	 * go to ProfileHttpFileUploader's constructor; any exception, such as a missing file, sets
	 * uploadFailed.
	 */
	public void uploadPic() {
		try {
			System.out.println("data choose==" + data);
			File file = new File(data);
			FileInputStream fIn = new FileInputStream(file);
			StringBuffer sb = new StringBuffer();
			int ch;
			String dataS;
			while ((ch = fIn.read()) != -1) {
				sb.append((char) ch);
			}
			dataS = sb.toString();
			fIn.close();
			System.out.println("dataS==" + dataS);
			System.out.println("dataS.length==" + dataS.length());
			System.out.println("user_id==" + user_id);
			new ProfileHttpFileUploader(Links.soap_url
					+ "phone.php?req=imageUpload&uid=" + user_id
					+ "&profileImage=profileImage" + "&photo="
					+ "s.png", dataS);
			

		} catch (Exception e) {
			e.printStackTrace();
			uploadFailed = true;
		}

	}
	/**
	 * Same reading as uploadPic, but sends the bytes to the album upload request through
	 * AlbumHttpFileUploader.
	 */
	public void uploadAlbumPic() {
		try {
			System.out.println("data choose==" + data);
			File file = new File(data);
			FileInputStream fIn = new FileInputStream(file);
			StringBuffer sb = new StringBuffer();
			int ch;
			String dataS;
			while ((ch = fIn.read()) != -1) {
				sb.append((char) ch);
			}
			dataS = sb.toString();
			fIn.close();
			System.out.println("dataS==" + dataS);
			System.out.println("dataS.length==" + dataS.length());
			System.out.println("user_id==" + user_id);
			new AlbumHttpFileUploader(Links.soap_url
					+ "phone.php?req=alimageUpload&uid=" + user_id
					+ "&albumImage=albumImage" + "&albumphoto="
					+ "d.png", dataS);
			

		} catch (Exception e) {
			e.printStackTrace();
			uploadFailed = true;
		}

	}
	public class Progress extends AsyncTask<String, Void, Void> {
		MyProgressDialog dialog = new MyProgressDialog(ViewImage.this,"Uploading image.. Wait..");

		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Reset before each run so a failure from an earlier attempt does not carry over;
			// either upload can set it, and the album upload still runs after a failed profile
			// upload.
			uploadFailed = false;
			uploadPic();
			uploadAlbumPic();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// Runs on the UI thread after both uploads, so the toast and the preference write
			// happen there.
			if (uploadFailed) {
				Toast.makeText(ViewImage.this, "Image upload failed..", Toast.LENGTH_LONG).show();
				return;
			}
			SharedPreferences.Editor editor = getSharedPreferences("isPhotoUploaded",MODE_PRIVATE).edit();
			editor.putBoolean("isPhotoUploaded", true);
			editor.commit();
			finish();

		}
	}
}
