/*
 * Lists the phone's mini thumbnails from MediaStore in a Gallery, shows a tapped one in the
 * preview ImageView, and looks up the full-size picture behind it. Choose then hands that
 * picture's path to ViewImage. The Gallery's positions match mCursor's rows because ImageAdapter
 * draws row n at position n, so onItemClick can move mCursor to the tapped position. picture is
 * the state shared between a tap and Choose: it holds the path for the last tapped thumbnail, or
 * null when no matching picture row was found.
 */
package com.mob.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Picks one of the phone's pictures as the new profile picture: the thumbnails in a Gallery, the
 * tapped one in a preview, and Choose opens ViewImage with that picture, which shows and uploads it.
 */
public class GalleryActivity extends Activity implements OnItemClickListener, OnClickListener
{
	private android.widget.Gallery mGallery;
	private Cursor mCursor;
	private ImageView mImageView;
	private Button back, chooseBtn;
	private String picture;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery);

		mGallery = (android.widget.Gallery) findViewById(R.id.picturesTaken);
		mImageView = (ImageView) findViewById(R.id.ImageView01);

		chooseBtn = (Button) findViewById(R.id.ChooseProfImgBtn);
		chooseBtn.setOnClickListener(this);

		back = (Button) findViewById(R.id.BackOnGalleryBtn);
		back.setOnClickListener(this);

		displayGallery();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.BackOnGalleryBtn:
				finish();
			break;

			case R.id.ChooseProfImgBtn:
				Intent intent = new Intent(this, ViewImage.class);
				Bundle bundle = new Bundle();
				bundle.putString("filename", picture);
				bundle.putString("data", picture);
				intent.putExtras(bundle);
				startActivity(intent);
			break;
		}
	}

	/* The mini thumbnails of the phone's pictures, in the Gallery */
	private void displayGallery()
	{
		Uri uri = Images.Thumbnails.EXTERNAL_CONTENT_URI;

		String[] projection = { Images.Thumbnails._ID,
								Images.Thumbnails.DATA,
								Images.Thumbnails.IMAGE_ID,
								Images.Thumbnails.KIND };

		// Keeps only thumbnail rows of the mini kind and leaves out other kinds such as micro.
		String selection = Images.Thumbnails.KIND + "=" + Images.Thumbnails.MINI_KIND;

		// managedQuery ties the cursor to this activity's lifecycle, so the activity, not this
		// code, deactivates and closes it.
		mCursor = managedQuery(uri, projection, selection, null, null);

		if (mCursor != null)
		{
			mCursor.moveToFirst();
			ImageAdapter adapter = new ImageAdapter(mCursor, this);
			mGallery.setAdapter(adapter);
			mGallery.setOnItemClickListener(this);
		}
		else
		{
			Toast.makeText(this, "Gallery is empty.", Toast.LENGTH_SHORT).show();
		}
	}

	/* A tapped thumbnail is shown in the preview, and the path of its picture is kept */
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
	{
		// ImageAdapter.getView also moves mCursor while drawing, so the tapped row must be
		// selected again before any column is read.
		mCursor.moveToPosition(position);

		String thumbnail = mCursor.getString(mCursor.getColumnIndexOrThrow(Images.Thumbnails.DATA));
		mImageView.setImageBitmap(BitmapFactory.decodeFile(thumbnail));

		// IMAGE_ID links the thumbnail row to the Images.Media row of its picture, and that row's
		// DATA column holds the full-size file path.
		long imageId = mCursor.getLong(mCursor.getColumnIndexOrThrow(Images.Thumbnails.IMAGE_ID));

		String[] proj = { Images.Media.DATA };
		Cursor imageCursor = managedQuery(Images.Media.EXTERNAL_CONTENT_URI, proj,
				Images.Media._ID + "=?", new String[] { String.valueOf(imageId) }, null);

		picture = null;
		if (imageCursor.moveToFirst())
			picture = imageCursor.getString(imageCursor.getColumnIndexOrThrow(Images.Media.DATA));
		System.out.println("picture==" + picture);
	}
}
