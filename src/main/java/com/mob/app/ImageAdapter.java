/*
 * Feeds a Gallery one ImageView per row of a thumbnails cursor, decoding the row's DATA file each
 * time a view is bound. The caller owns the cursor. getView moves its position, so any other code
 * that reads the same cursor must first move it to its own row.
 */
package com.mob.app;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The adapter of the phone's thumbnails in the Gallery of AlbumGalleryActivity and
 * GalleryActivity: one picture per row of a MediaStore thumbnails cursor (with the DATA column).
 */
public class ImageAdapter extends BaseAdapter
{
	private Cursor mCursor;
	private Context mContext;

	public ImageAdapter(Cursor cursor, Context context)
	{
		mCursor = cursor;
		mContext = context;
	}

	public int getCount()
	{
		return mCursor.getCount();
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;
		if (convertView == null)
		{
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// New views get a fixed 136 by 88 size, and FIT_XY stretches each thumbnail to fill it
			// without keeping its proportions.
			imageView.setLayoutParams(new Gallery.LayoutParams(136, 88));
		}
		else
		{
			imageView = (ImageView) convertView;
		}

		mCursor.moveToPosition(position);
		String path = mCursor.getString(mCursor.getColumnIndexOrThrow(Images.Thumbnails.DATA));
		imageView.setImageBitmap(BitmapFactory.decodeFile(path));

		return imageView;
	}
}
