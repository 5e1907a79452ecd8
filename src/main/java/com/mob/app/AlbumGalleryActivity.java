/*
 * Lets the user pick a picture from the device's MediaStore thumbnails and upload it to the user's
 * album, and take a new picture with the camera from the options menu. displayGallery queries the
 * mini thumbnails into mCursor and binds them to the Gallery. onItemClick moves mCursor to the
 * tapped row, shows that thumbnail and stores the row's file path in data. The choose button then
 * runs UploadAlbumPicProgress, whose background step reads the file at data and passes it with the
 * user id to AlbumHttpFileUploader; the activity finishes if no exception occurs. A camera result
 * is inserted into MediaStore and the gallery is queried again.
 */
package com.mob.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mob.app.tools.Links;
import com.mob.app.web.AlbumHttpFileUploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class AlbumGalleryActivity extends Activity implements OnItemClickListener, OnClickListener
{
	private static final           String TAG             = "CameraGalleryDemo";
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final           int CAMERA_ACTIVITY    = 0;
	private android.widget.Gallery               mGallery;
	/**
	 * Thumbnail cursor shared by displayGallery, onItemClick and the upload task; it is replaced
	 * on every displayGallery call.
	 */
	private Cursor                 mCursor;
	private ImageView              mImageView;
	private Intent                 mIntent;
	private boolean                isItemClicked;
	
	String user_id;
	private Button back, chooseBtn;
	MyProgressDialog dialog;
	Uri uri;
	/**
	 * File-name part of the full image path found for the last tapped thumbnail.
	 */
	private String image;
	private byte[] result;
	public static final String BOUNDARY="Abcd14737809831466499882746641449";
	
	private int actual_image_column_index;
	private Cursor actualimagecursor;
	/**
	 * Path from the tapped thumbnail row's DATA column; only onItemClick sets it, so until an item
	 * is tapped it is null and new File(null) throws, which marks the upload as failed.
	 */
	String data;
	/**
	 * Written on the background thread and read in onPostExecute; AsyncTask runs onPostExecute
	 * after doInBackground returns, so the value is final by then.
	 */
	boolean uploadFailed;

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_gallery);
		
		Bundle b=getIntent().getExtras();
		user_id=b.getString("user_id");
		System.out.println("user_id=="+user_id);
		
		mGallery = (android.widget.Gallery) findViewById(R.id.AlbumPicturesTaken);
		mImageView = (ImageView) findViewById(R.id.thumbnail);
		
		chooseBtn=(Button)findViewById(R.id.ChooseAlbumImgBtn);
		chooseBtn.setOnClickListener(this);
		
		back=(Button)findViewById(R.id.BackOnAlbumGalleryBtn);
		back.setOnClickListener(this);

		// onResume also calls displayGallery, so on first start the thumbnails are queried twice.
		displayGallery();
	}

	@Override
	public void onClick(View v)
	{
		System.out.println("v.getId()=="+v.getId());
		switch(v.getId())
		{
			case R.id.BackOnAlbumGalleryBtn:
				finish();
			break;
			
			case R.id.ChooseAlbumImgBtn:
				// A new task is created for every click, because an AsyncTask instance can run
				// only once.
				new UploadAlbumPicProgress().execute("");
			break;
		}
		
	}
	
	public class UploadAlbumPicProgress extends AsyncTask<String, Void, Void>
	{
		@Override
		protected void onPreExecute() 
		{
			dialog=new MyProgressDialog(AlbumGalleryActivity.this, "Uploading album image.. Wait..");
		    dialog.show();
		   
		}

		@Override
		protected Void doInBackground(String... params) 
		{
			// Cleared first so a failure from an earlier run is not reported again.
			uploadFailed = false;
			uploadAlbumPic();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			dialog.dismiss();
			if (uploadFailed)
			{
				showToast(AlbumGalleryActivity.this, "Image upload failed..");
				return;
			}
			// AlbumActivity finishes itself before starting this screen, so finishing here does
			// not return to the album grid.
			finish();
			
			mCursor.close();
		}

	}

    @Override
    protected void onResume() 
    {
        super.onResume();
        // Queries again on every resume so pictures added while this screen was hidden appear.
        displayGallery();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        // The intent is built before the switch; an item id matching neither case still returns
        // true without launching the camera.
        mIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        
        /* Switch check the id of the menu item in order to determine the action */
        switch (item.getItemId()) 
        {
            case R.id.big_picture :
                    /* The "output" extra asks the camera for a full-size picture */
                    mIntent.putExtra("output", 
                                     MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
                    startActivityForResult(mIntent, CAMERA_ACTIVITY);
                    break;
                
            case R.id.small_picture :
                    startActivityForResult(mIntent, CAMERA_ACTIVITY);
                    break;
        }
        
        return true;
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        
        Log.i(TAG, "Result code = " + resultCode);
        
        /* If the result is equal zero, the activity was cancelled by the user */
        if(resultCode == RESULT_CANCELED)
            showToast(this, "Activity cancelled");
        else {
        
            /* Switch to determine if this is a small or large image */
            switch(requestCode) {  
                case CAMERA_ACTIVITY :
                        // The camera puts its picture in the result extras under the key "data".
                        Bundle b = intent.getExtras();
                        Bitmap bm = (Bitmap) b.get("data");
                        
                        mImageView.setImageBitmap(bm);
                        
                        // Both branches insert the same bitmap; they differ only in the log line
                        // and the toast.
                        if(b.containsKey("output")) {
                                Log.i(TAG, "This is a large image");
                                showToast(this, "Large image");
                                
                                // Inserting with a null title and description adds the bitmap to
                                // MediaStore, so the displayGallery call below can list it.
                                MediaStore.Images.Media.insertImage(getContentResolver(), bm,
                                                                    null, null);
                        }
                        else {
                            Log.i(TAG, "This is a small image");
                            showToast(this, "Small image");
                            
                            MediaStore.Images.Media.insertImage(getContentResolver(), bm,
                                                                null, null);
                        }
                       
                        break;
                    
    
            }
            
            // Runs after any result that is not cancelled, including request codes other than
            // CAMERA_ACTIVITY.
            displayGallery();
        }
        
    }
    
    
    
    
    /* Iterate through the finished data and present it to the Gallery */
    private void displayGallery() 
    {
        /* The real path to the thumbs */
        Uri uri = Images.Thumbnails.EXTERNAL_CONTENT_URI;
        
        displaySdCard();
        
        
        /* Columns used in the cursor */
        String[] projection = { Images.Thumbnails._ID, 
    	                        Images.Thumbnails.DATA, 
    	                        Images.Thumbnails.IMAGE_ID,
    	                        Images.Thumbnails.KIND };
        
    	/* Filter the data query by looking for thumbnails of the type "mini" */
    	String selection = Images.Thumbnails.KIND + "=" + Images.Thumbnails.MINI_KIND;

    	/* Initiate a cursor for the query */
    	mCursor = managedQuery(uri, projection, selection, null, null);
    	
    	/* First check if the Thumbnail cursor exists */
    	if(mCursor !=null) {
    	    // The adapter is built on the cursor, so a Gallery position equals a row number in
    	    // mCursor.
    	    mCursor.moveToFirst();
    	    ImageAdapter adapter = new ImageAdapter(mCursor, this);
    	    
    	    Log.i(TAG, "displayGallery(), adapter = " + adapter.getCount());
    	    
    	    /* Set up the Gallery with the adapter.
                   The list item position is handled by onItemClick()   */
    	    mGallery.setAdapter(adapter);
    	    mGallery.setOnItemClickListener(this); 

    	} else {
    	    showToast(this, "Gallery is empty.");
    	}
    	
    	
    }    
    
    /* This method is called when a gallery image is clicked */
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long rowId) 
    {
    	Log.i(TAG, "onImageClick position= " + position + " rowId= " + rowId 
    			+ " nCursor=" + mCursor.getCount());
    	
    	/* The column to get the data from */
    	
    	String[] proj = {
              MediaStore.Images.Media.DATA
            };
    	
    	mCursor.moveToPosition(position);
    	// Finds the full image whose _ID equals the IMAGE_ID of the tapped thumbnail row.
    	actualimagecursor = managedQuery(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
              MediaStore.Images.Media._ID + "=?",
              new String[] { mCursor.getString(mCursor.getColumnIndexOrThrow(Images.Thumbnails.IMAGE_ID)) },
              null
            );
    	
    	
    	actual_image_column_index = actualimagecursor 
          .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    	
    	// When no image row matches, path is "", lastIndexOf returns -1, +1 gives 0, and image
    	// becomes "". For "/sdcard/DCIM/a.jpg" it becomes "a.jpg".
    	String path = actualimagecursor.moveToFirst() ? actualimagecursor.getString(actual_image_column_index) : "";
    	
    	image=path.substring(path.lastIndexOf("/")+1);
    	System.out.println("image==========="+image);
	 

    	try 
    	{
    		// Moved again because the lookup above read mCursor while the second query ran.
    		mCursor.moveToPosition(position);

    		ImageView imgView = (ImageView) findViewById(R.id.AlbumImageView);
    		
  		    int id = mCursor.getInt(mCursor.getColumnIndexOrThrow(Images.Thumbnails._ID));
  		    
  		    // Builds the thumbnail's content URI from its row id; for example, id 42 appends "/42"
  		    // to the thumbnails URI.
  		    uri = Uri.withAppendedPath(Images.Thumbnails.EXTERNAL_CONTENT_URI, "" + id);
  		    
  		    System.out.println("uri**======="+uri);
   		    imgView.setImageURI(uri);
   		    
   		    data = mCursor.getString(mCursor.getColumnIndexOrThrow(Images.Thumbnails.DATA));
   		    System.out.println("data=="+data);
   		   
    	}
    	catch(CursorIndexOutOfBoundsException e) {
    	    Log.i(TAG, "CursorIndexOutOfBoundsException " + e.getStackTrace());
    	}    
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    }
    

    private void showToast(Context mContext, String text)
    {

        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();

    }
    

    /**
     * Queries the thumbnail table and then the full image table with all columns and steps each
     * cursor through its rows; no column values are read.
     */
    private void displaySdCard() 
    {
        /* The real path to the thumbs */
        Uri uri = Images.Thumbnails.EXTERNAL_CONTENT_URI;
        
        Cursor cursor = managedQuery(uri,
                                     null,
                                     null,
                                     null,
                                     null);
        
        cursor.moveToFirst();
        for(int i=0; i< cursor.getCount(); i++) {
            cursor.moveToNext();
        }

        
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        
        cursor = managedQuery(uri,
                              null,
                              null,
                              null,
                              null);
        
        cursor.moveToFirst();
        for(int i=0; i< cursor.getCount(); i++) {
            cursor.moveToNext();
        }

    }
    
    /**
     * Called from doInBackground, so it runs off the UI thread; any exception while reading or
     * handing over the file sets uploadFailed.
     */
    public void uploadAlbumPic() 
	{
		System.out.println("choose img=="+image);
		System.out.println("result****=="+result);
		try 
		{
			System.out.println("uri=="+uri);
			System.out.println("data choose=="+data);
			File imageFile=new File(data);
			InputStream in=new FileInputStream(imageFile);
			StringBuffer b=new StringBuffer();
			
			// read returns one byte as 0 to 255, and casting it to char keeps that value, so each
			// byte becomes one char; a 2048-byte file gives a 2048-char string.
			while(true)
			{
				int ch=in.read();
				if(ch==-1)
					break;
				
				b.append((char)ch);
			}
			
			String imageData=b.toString();
			in.close();
			
			System.out.println("dataS=="+imageData);
			System.out.println("dataS.length=="+imageData.length());
			
			System.out.println("user_id=="+user_id);
			// The user id goes into the query string, and the file text is passed as the second
			// argument; the constructed object is not kept.
			new AlbumHttpFileUploader(Links.soap_url+"phone.php?req=alimageUpload&uid="+user_id+"&albumImage=albumImage&albumphoto=d.png", imageData);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			uploadFailed = true;
		}	
	}

    
}
