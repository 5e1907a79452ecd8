/*
 * Shows a user's album images, fetched from the server, in a grid, or shows a blank page with a
 * message when there are none. onCreate reads the user id from the launching intent and starts
 * AlbumLoadProgress. Its background step posts the request and fills total_image, img_uri and
 * img_id through parseAlbumShowImageResponseData. onPostExecute then picks the flipper page and
 * attaches AlbumImageAdapter, which reads those arrays by position. Tapping a cell opens a dialog
 * with the full image and a delete button that sends its request on a separate thread, and the
 * upload button hands off to AlbumGalleryActivity.
 */
package com.mob.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mob.app.storage.ShowAlbumImageReqStatusInfo;
import com.mob.app.tools.Links;
import com.mob.app.util.RoundedCornerBitmap;
import com.mob.app.web.Connection;
import com.mob.app.web.OutputXMLGenerator;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import org.w3c.dom.Document;

public class AlbumActivity extends Activity implements OnClickListener, OnItemClickListener
{
	Button update_btn, back;

	Uri uri;
	String user_id;
	GridView grid_main;
	int setPos=-1;

	private ViewFlipper flipper;
	/**
	 * Child indexes in the flipper; onCreate adds the grid page at 0 and the blank page at 1, so
	 * these must match that order.
	 */
	public static int pageAlbum=0, pageBlank=1;
	/**
	 * curPage starts at 0, the same as pageAlbum, so the first gotoPage(pageAlbum) changes nothing
	 * and the flipper stays on its first child.
	 */
	public int curPage, pagePrev;
	
	/**
	 * Raw server reply; both catch blocks set it to "false", which is the only value onPostExecute
	 * treats as a network failure.
	 */
	String resp_show="";
	Handler handler = new Handler();

	MyProgressDialog dialog;

	/**
	 * Record count from the reply; it stays 0 when parsing fails, which sends onPostExecute to the
	 * blank page.
	 */
	private int total_image;

	private TextView text;
	/**
	 * Parallel arrays indexed by grid position: img_uri holds each image as Base64 text and img_id
	 * holds the id sent in the delete request.
	 */
	String[] img_uri, img_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_flipper);

		flipper=(ViewFlipper)findViewById(R.id.AlbumViewFlipper);
		// The index arguments place each page at the position named by pageAlbum and pageBlank.
		flipper.addView(View.inflate(this, R.layout.grid_album_page, null), pageAlbum);
		flipper.addView(View.inflate(this, R.layout.blank_page, null), pageBlank);

		// These lookups find views inside the flipper pages because the flipper is part of the
		// content view set just above.
		text=(TextView)findViewById(R.id.BlankTextView);
		grid_main = (GridView)findViewById(R.id.AlbumGridView);
		grid_main.setOnItemClickListener(this);

		update_btn=(Button)findViewById(R.id.AlbumUploadBtn);
		update_btn.setOnClickListener(this);

		back=(Button)findViewById(R.id.BackOnAlbumBtn);
		back.setOnClickListener(this);
		
		Bundle b=getIntent().getExtras();
		user_id=b.getString("user_id");
		System.out.println("user_id=="+user_id);

		// The request runs in an AsyncTask so the network call stays off the UI thread.
		new AlbumLoadProgress().execute("");
	}

	public class AlbumLoadProgress extends AsyncTask<String, Void, Void>
	{
		@Override
		protected void onPreExecute() 
		{
			dialog=new MyProgressDialog(AlbumActivity.this, "Loading album.. Wait..");
		    dialog.show();
		   
		}

		@Override
		protected Void doInBackground(String... params) 
		{
			String URL= Links.soap_url+"phone.php?req=alimageShow&uid="+user_id;
			try
			{
				Connection c=new Connection();
				c.setURLStirng(URL);
				
				resp_show=c.Receiver("POST");
				System.out.println("resp show=="+resp_show);
				
				// Parsing runs on the background thread, so the arrays are complete before
				// onPostExecute hands them to the adapter.
				parseAlbumShowImageResponseData(resp_show.getBytes());
			}
			catch(SocketTimeoutException e)
			{
				// A timeout is treated like any other failure; both lead to the network alert.
				resp_show="false";
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				resp_show="false";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// A parse error is caught inside parseAlbumShowImageResponseData, so a reply that is
			// not "false" but cannot be read leaves total_image at 0 and takes the blank-page
			// branch.
			if(resp_show.equalsIgnoreCase("false"))
			{
				dialog.dismiss();
				AlertDialog.Builder alert = new AlertDialog.Builder(AlbumActivity.this);
				alert.setMessage("Network problem..");		  
				alert.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int arg1) 
					{
						dialog.dismiss();
					}
				});
				alert.show();
			}
			else
			{
				if(total_image!=0)
				{
					gotoPage(pageAlbum);
					
					grid_main.setAdapter(new AlbumImageAdapter(AlbumActivity.this));
				}
				else
				{
			    	gotoPage(pageBlank);
			    	text.setText("You have not any album image..");
				}
				
				dialog.dismiss();
			}
		}

	}

	/**
	 * Reads the enclosing activity's img_uri, so it may only be attached after parsing has filled
	 * that array.
	 */
	public class AlbumImageAdapter extends BaseAdapter 
	{
		Context mContext;
		int i=0;

		public static final int ACTIVITY_CREATE=10;

		public AlbumImageAdapter(Context c) 
		{
			mContext = c;
		}

		public int getCount() 
		{
			// Equals total_image, because parsing sizes the array to that count; for example, 3
			// records give 3 cells.
			return img_uri.length;
		}

		public Object getItem(int position) 
		{
			return null;
		}

		public long getItemId(int position) 
		{
			return 0;
		}

		/**
		 * Reuses convertView when one is given and decodes the Base64 text on every call; if
		 * decoding throws, the exception is printed and the view is returned without a new bitmap.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			if (v == null)
			{  
				v = getLayoutInflater().inflate(R.layout.album_img, null);
			}

			ImageView iv = (ImageView)v.findViewById(R.id.icon_image);
			String img=img_uri[position];
			System.out.println("img=="+img);

			Bitmap bm=null;
			try
			{
				byte[] imgByte=Base64.decode(img);
				System.out.println("img in byte=="+img.getBytes());

				bm=BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
				RoundedCornerBitmap round_bitmap=new RoundedCornerBitmap();
				iv.setImageBitmap(round_bitmap.getRoundedCornerBitmap(bm));
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

			return v;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.AlbumUploadBtn:
				// The gallery screen reads pictures from external media, so the switch happens
				// only when that storage reports MEDIA_MOUNTED.
				String sdState=Environment.getExternalStorageState();
				if(sdState.equals(Environment.MEDIA_MOUNTED))
				{
					Intent album_int=new Intent(AlbumActivity.this, AlbumGalleryActivity.class);
					Bundle b=new Bundle();
					b.putString("user_id", user_id);
					album_int.putExtras(b);
					// Finishing first removes this screen from the back stack, so leaving the
					// gallery does not return to this grid.
					finish();
					startActivity(album_int);
				}
				else
				{
					ShowAlert("No SD card available..\nPlease insert SD card..");
				}
			break;
			
			case R.id.BackOnAlbumBtn:
				finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		System.out.println("position=="+position);
		// This local dialog hides the progress-dialog field of the same name inside this method.
		final Dialog dialog=new Dialog(this);
		dialog.setContentView(R.layout.album_image_view);
		dialog.setCancelable(true);
		
		// Email and password are kept in two separate preference files, each under a key of the
		// same name, and default to "".
		SharedPreferences pref=getSharedPreferences("email", MODE_PRIVATE);
		final String email=pref.getString("email", "");
		pref=getSharedPreferences("password", MODE_PRIVATE);
		final String password=pref.getString("password", "");
		
		// Taken at tap time and made final so the delete listener sends the id for the tapped
		// position.
		final String imgId=img_id[position];
		
		ImageView image_view=(ImageView)dialog.findViewById(R.id.AlbumImageView);
		
		Button del_album_img=(Button)dialog.findViewById(R.id.AlbumImgDelBtn);
		del_album_img.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				// The one-argument URLEncoder.encode uses the platform default charset.
				final String del_url=Links.soap_url+"phone.php?req=deletealbumimage&imageid="+imgId+"&email="+URLEncoder.encode(email)+"&pass="+URLEncoder.encode(password);
				// the request may not run on the UI thread
				new Thread()
				{
					@Override
					public void run()
					{
						Connection c=new Connection();
						c.setURLStirng(del_url);
						String resp;
						try 
						{
							// The reply is only printed; nothing on screen changes after the
							// request.
							resp=c.Receiver("POST");
							System.out.println("resp== "+resp);
						} 
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}.start();
			}
		});
		
		Button cancel=(Button)dialog.findViewById(R.id.AlbumImgCancelBtn);
		cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		Bitmap bm=null;
		// The full-size view decodes the same Base64 text as the grid but shows it without rounded
		// corners.
		String img=img_uri[position];
		System.out.println("img=="+img);
		try
		{
			byte[] imgByte=Base64.decode(img);
			System.out.println("img in byte=="+img.getBytes());

			bm=BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
			image_view.setImageBitmap(bm);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		dialog.show();
	}
	
	private void parseAlbumShowImageResponseData(byte[] respData)
	{
		try
		{
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			ShowAlbumImageReqStatusInfo showAlbumImageReqStatusInfo;
			try
			{
				showAlbumImageReqStatusInfo = opXMLGen.getAlbumShowImageReqStatusInfo(doc);
				// A non-numeric total throws NumberFormatException, which the inner catch prints;
				// the arrays and count then keep their earlier values.
				total_image=Integer.parseInt(showAlbumImageReqStatusInfo.getTotalRecord());
				System.out.println("total_image=="+total_image);
				
				// Both arrays are sized exactly to the count, so a count of 0 gives empty arrays
				// and getCount returns 0.
				img_uri=new String[total_image];
				img_id=new String[total_image];
				if(total_image!=0)
				{
					for(int i=0; i<total_image; i++)
					{
						img_uri[i]=showAlbumImageReqStatusInfo.getAlbumImage(i).getImg();
						System.out.println("image["+i+"]=="+img_uri[i]);
						
						img_id[i]=showAlbumImageReqStatusInfo.getAlbumImage(i).getImgId();
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void flipPage(int p)
	{
		// Flipping to the page already shown does nothing, so pagePrev is kept rather than being
		// set to the current page.
		if(p!=curPage)
		{
			pagePrev=curPage;
			curPage=p;
			
			flipper.setDisplayedChild(curPage);
		}
	}
	
	public void gotoPage(int p)
	{
		// gotoPage animates with the left animations and gotoPrev with the right ones; both then
		// go through flipPage.
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
		flipPage(p);
	}
	
	public void gotoPrev()
	{
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
		flipPage(pagePrev);
	}

	/**
	 * Shows a one-button alert with the given text; the button only dismisses it.
	 */
	public void ShowAlert(String Error)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(Error);		  
		alert.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int arg1) 
			{
				dialog.dismiss();
			}
		});
		alert.show();
	}
}
