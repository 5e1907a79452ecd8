/*
 * Shows a two-page gift screen and sends the chosen gift to another user after a confirm dialog.
 * The first page is a text list of gift categories fetched from the server, and the second is a
 * grid of the gifts in the chosen category. Three AsyncTasks make the network calls; two of them
 * pass the raw response to parse methods, which fill fields and post view updates through the
 * shared handler to the main thread. Fields carry state between steps: url holds the chosen
 * category for GiftItemProgress, id holds the tapped gift for the dialog, and give_gift_url holds
 * the send request for GiveGiftProgress.
 */
package com.mob.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mob.app.tools.Links;
import com.mob.app.util.RoundedCornerBitmap;
import com.mob.app.web.Connection;

import java.io.InputStream;
import java.net.URL;

public class GiftActivity extends Activity implements OnClickListener,OnItemClickListener
{
	/**
	 * Flipper child indices: the category list is added at 0 and the gift grid at 1, so these
	 * values double as page numbers for flipPage.
	 */
	public static int pageGifts=0;
	public static int pageGiftItems=1;
	/**
	 * Starts at 0, which equals pageGifts, so the first gotoPage(pageGifts) in parseGiftResponse
	 * returns early and does not flip or animate.
	 */
	public int curPage;
	public int pagePrev;
	
	/**
	 * Number of gifts in the open category, read from the server; GiftAdapter.getCount returns it,
	 * so it must match the length of the three giftItem arrays.
	 */
	private int count;
	private int total_gift;
	
	ViewFlipper flipper;
	Button back_on_gift;
	Button back_on_giftItem;
	protected String give_gift_url;
	
	private String url;
	TextView giftItemNameText;
	TextView gifeHeader;
	private String uid;
	private String id;
	String user_id;
	SharedPreferences pref;
	Handler handler;
	private String giftResp;
	private String giftItemStr;
	private Connection c; 
	/**
	 * Parallel arrays indexed by grid position: entry i of each describes the same gift.
	 */
	private String[] giftItem_id;
	private String[] giftItem_name;
	private String[] giftItem_image;
	LinearLayout giftLinear;
	GridView giftGrid;
	private String flirt_name;
	
	private AsyncTask<String, Void, Void> giftProgress;
	private AsyncTask<String, Void, Void> giftItemProgress;
	private AsyncTask<String, Void, Void> giveGiftProgress;
	
	/**
	 * The handler is built here, on the thread that creates the activity (the main thread), so
	 * every Runnable posted to it touches views on that thread.
	 */
	public GiftActivity(){
		handler = new Handler();
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//=============================== Flipper configuration ===============
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gift_flipper);
        flipper = (ViewFlipper) findViewById(R.id.GiftViewFlipper);
        // Both pages are inflated into the flipper before the findViewById calls below, because
        // the buttons, texts, list and grid live inside these pages.
        flipper.addView(View.inflate(this, R.layout.gift_page, null), pageGifts);
        flipper.addView(View.inflate(this, R.layout.gift_grid_page,null),pageGiftItems);
        
        // The category list is fetched right away. The views it builds are posted to the main
        // thread, so they cannot run before onCreate returns and giftLinear has been assigned.
        giftProgress = new GiftProgress().execute("");
        back_on_gift = (Button)findViewById(R.id.BackOnGiftBtn);
        back_on_gift.setOnClickListener(this);
        
        back_on_giftItem = (Button)findViewById(R.id.BackOnGiftItemBtn);
        back_on_giftItem.setOnClickListener(this);
        
        giftItemNameText = (TextView)findViewById(R.id.GiftTextView);
        gifeHeader =(TextView)findViewById(R.id.GiveGiftTextView);
        
        giftLinear = (LinearLayout)findViewById(R.id.GiftLinearLayout);
        
        giftGrid = (GridView)findViewById(R.id.GiftGridView);
        giftGrid.setOnItemClickListener(this);
        
        // user_id is later sent as the sender (uid parameter), and uid as the receiver
        // (receiverid).
        user_id = getIntent().getExtras().getString("user_id");
        uid = getIntent().getExtras().getString("uid");
        flirt_name = getIntent().getExtras().getString("flirt_name");
	}
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) 
	{
		System.out.println("giftItem_id[pos]--"+giftItem_id[position]);
		// Remembers the tapped gift; ShowGiftAlert puts this id into the send URL only if the user
		// presses Ok.
		this.id=giftItem_id[position];
		ShowGiftAlert();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId()){
		
			case R.id.BackOnGiftBtn:
			{
				// Each task is cancelled only while it is running, so a task that never started
				// (null) or has already finished is left alone.
				if(giftProgress!=null && giftProgress.getStatus()==AsyncTask.Status.RUNNING){
					giftProgress.cancel(true);
				}
				if(giveGiftProgress!=null && giveGiftProgress.getStatus()==AsyncTask.Status.RUNNING){
					giveGiftProgress.cancel(true);
				}
				if(giftItemProgress!=null && giftItemProgress.getStatus()==AsyncTask.Status.RUNNING){
					giftItemProgress.cancel(true);
				}
				finish();
				break;
			}
			
			case R.id.BackOnGiftItemBtn:
			{
				// Returns to the category list and reverses the visibility swap made in
				// GiftItemProgress.onPostExecute.
				gotoPrev();
				back_on_giftItem.setVisibility(View.INVISIBLE);
				back_on_gift.setVisibility(View.VISIBLE);
				
				giftItemNameText.setVisibility(View.INVISIBLE);
				gifeHeader.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	//========================== Gift Response parse =============================
	
	private void parseGiftResponse(String resp){
		gotoPage(GiftActivity.pageGifts);
		c = new Connection();
		// A missing or non-numeric count makes parseInt throw; the catch in
		// GiftProgress.doInBackground swallows it and the list stays empty.
		String total = c.getValueFromTag(resp, "<no_item_cat>", "</no_item_cat>");
		total_gift = Integer.parseInt(total);
		giftResp = resp;
		
			Runnable r = new Runnable() {

				@Override
				public void run() {
					// Each pass reads the first <items> block, then drops everything up to and
					// including the first </items>. With blocks A then B, pass 0 reads A and
					// leaves B at the front for pass 1.
					for(int i=0;i<total_gift;i++)
					{
						giftItemStr = c.getValueFromTag(giftResp, "<items>", "</items>");
						
						giftResp = giftResp.substring(giftResp.indexOf("</items>")+"</items>".length());
						
						String text_name = "";
						String giftId = "";
						if(i==total_gift)
							;
						else
						{
							text_name = c.getValueFromTag(giftItemStr, "<itemname>", "</itemname>");
							System.out.println("text_name--- "+text_name);
							
							giftId = c.getValueFromTag(giftItemStr, "<itemid>", "</itemid>");
							System.out.println("giftId--- "+giftId);
						}
						
						TextView text = new TextView(GiftActivity.this);
		
						text.setText(text_name);
						text.setTextColor(Color.BLACK);
						text.setTextSize(17);
						// The tag stores the gift category id, which the click listener below
						// reads back to build the request for that category's gifts.
						text.setTag(giftId);
						
						//============= setting layout parameters to TextView ====================
						
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						llp.gravity = Gravity.CENTER_HORIZONTAL;
						llp.leftMargin = 50;
						llp.rightMargin = 50;
						llp.topMargin = 5;
						llp.bottomMargin = 5;
						text.setLayoutParams(llp);
						
						text.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								TextView tv = (TextView)v;
								System.out.println("text_name--- "+tv.getText());
								System.out.println("giftId--- "+v.getTag());
								
								giftItemNameText.setText(tv.getText().toString());
								
								// url is written before GiftItemProgress starts because that task
								// reads this field rather than its execute argument.
								url = Links.soap_url+"phone.php?req=giftlist&giftid="+v.getTag();
								giftItemProgress = new GiftItemProgress().execute("");
							 }
						});
						
						System.out.println("i--- "+i);
						
						TextView v = null;
						// A one-pixel black line is created between rows only, so the last row
						// gets no separator.
						if(i!=total_gift-1)
						{
							v = new TextView(GiftActivity.this);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
							v.setLayoutParams(lp);
							v.setBackgroundColor(Color.BLACK);
						}
						
						try{
							giftLinear.addView(text);
							giftLinear.addView(v);
						}
						catch (Exception e){
							e.printStackTrace();
						}
				 }
			  }
			};
			handler.post(r);
	}
	
	//======================== parsing gift items ===============================
	
	public void parseGiftItemResponse(String resp)
	{
		// Each call scans the current resp from its start, so after the substring below, the next
		// pass reads the tags of the next <items> block.
		String total = Connection.getValueFromTag(resp, "<no_item_cat>", "</no_item_cat>");
		count = Integer.parseInt(total);
		
		giftItem_id = new String[count];
		giftItem_name = new String[count];
		giftItem_image = new String[count];
		for(int i=0;i<count;i++)
		{
			 giftItem_id[i] = Connection.getValueFromTag(resp, "<itemid>", "</itemid>");
			 giftItem_name[i] = Connection.getValueFromTag(resp, "<itemname>", "</itemname>");
			 giftItem_image[i] = Connection.getValueFromTag(resp, "<item_image>", "</item_image>");
			 resp = resp.substring(resp.indexOf("</items>")+"</items>".length());
		}
		
		// The arrays and count are fully filled before the adapter is set on the main thread, so
		// getView never sees arrays shorter than count.
		Runnable r = new Runnable() {
			
				@Override
				public void run() 
				{
					gotoPage(GiftActivity.pageGiftItems);
					giftGrid.setAdapter(new GiftAdapter(GiftActivity.this));
				}
		 };	
		 handler.post(r);
	}
	
	public void ShowGiftAlert()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
  		alert.setMessage("Do you wanna send gift to "+flirt_name+" ??");
  		
  		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				 dialog.dismiss();
				 // id is the gift tapped in onItemClick; the request goes out only after Ok, and
				 // Cancel just closes the dialog.
				 give_gift_url = Links.soap_url+"phone.php?req=sendgift&uid="+user_id+"&receiverid="+uid+"&giftid="+id;
				 giveGiftProgress = new GiveGiftProgress().execute("");
			}
		});
		
  		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
  			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
  		alert.show();
	}
	
	public class GiftAdapter extends BaseAdapter
	{
		public static final int ACTIVITY_CREATE=10;
		Context mContext;
		int i=0;
		
		public  GiftAdapter(Context c) 
		{
			mContext = c;
		}

		@Override
		public int getCount() {
			// Reads the activity's count, so the grid shows exactly the gifts parsed in the latest
			// parseGiftItemResponse.
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			
			// Recycled row views are reused, so every field below is reset for the new position.
			if(convertView==null)
				v = getLayoutInflater().inflate(R.layout.gift_item_img, null);
			else
				 v = convertView;
			
			TextView text = (TextView)v.findViewById(R.id.GiftName);
			text.setText(giftItem_name[position]);
			
			final ImageView iv = (ImageView)v.findViewById(R.id.GiftImage);
			final String img = giftItem_image[position];
			System.out.println("img=="+img);
			// The old image is cleared and the URL saved as the tag, so a recycled view does not
			// keep showing the picture from its previous position while the new one loads.
			iv.setImageDrawable(null);
			iv.setTag(img);
			
			// Each getView call starts its own download thread, because network reads are not
			// allowed on the main thread.
			new Thread() {
				public void run() {
					try {
							
							InputStream in = new URL(img).openStream();
							Bitmap bm = BitmapFactory.decodeStream(in);
							in.close();
							
							RoundedCornerBitmap rcb = new RoundedCornerBitmap();
							final Bitmap rounded = rcb.getRoundedCornerBitmap(bm);
							handler.post(new Runnable() {
								public void run() {
									// The view may have been recycled for another gift while
									// downloading. If position 0's view now shows position 5, its
									// tag holds image 5's URL, so the finished image 0 is dropped.
									if(img.equals(iv.getTag()))
										iv.setImageBitmap(rounded);
								}
							});
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					} 
				}
			}.start();
			
			return v;
		}
		
	}
	
	//================= progress dialog class to download gift list ======================
	
	public class GiftProgress extends AsyncTask<String, Void, Void>{

		private String resp;
		MyProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread before doInBackground, so the dialog is visible
			// during the whole request.
			dialog = new MyProgressDialog(GiftActivity.this, "");
			dialog.show();
		}
		@Override
		protected Void doInBackground(String... params) 
		{
			String url;
				 url = Links.soap_url+"phone.php?req=giftlist";
			try {
					 Connection c = new Connection();
					 c.setURLStirng(url);
					 resp = c.Receiver("POST");
					 
					 System.out.println("resp gift----- "+resp);
					 // Parsing runs on this background thread; only the view building inside it is
					 // posted to the handler.
					 parseGiftResponse(resp);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
		}
		
	}
	
//		============================== Gift item class ==========================
		
		public class GiftItemProgress extends AsyncTask<String, Void, Void>{

			private String resp;
			MyProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				dialog = new MyProgressDialog(GiftActivity.this, "");
				dialog.show();
			}
			@Override
			protected Void doInBackground(String... params) {
				try {
						 Connection c = new Connection();
						 c.setURLStirng(url);
						 resp = c.Receiver("POST");
						 
						 System.out.println("resp giftItem----- "+resp);
						 parseGiftItemResponse(resp);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Runs after parseGiftItemResponse has posted the grid, and swaps the header and
				// back buttons so the second back button returns to the list.
				back_on_giftItem.setVisibility(View.VISIBLE);
				giftItemNameText.setVisibility(View.VISIBLE);
				gifeHeader.setVisibility(View.INVISIBLE);
				dialog.dismiss();
			}
			
		}
	
	//====== give gift class =============================
	
	public class GiveGiftProgress extends AsyncTask<String, Void, Void>{

		private String resp;
		MyProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new MyProgressDialog(GiftActivity.this, "");
			dialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			try {
					 Connection c = new Connection();
					 c.setURLStirng(give_gift_url);
					 resp = c.Receiver("POST");
					 System.out.println("resp gift----- "+resp);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			
			// The success alert appears only when the server replies exactly "send", ignoring
			// case; any other reply, or a failed request that leaves resp null, closes the dialog
			// with no message.
			if("send".equalsIgnoreCase(resp)){
				AlertDialog.Builder alert = new AlertDialog.Builder(GiftActivity.this);
		  		alert.setMessage("Your gift has been sent successfully..");
		  		
		  		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						 dialog.dismiss();
					}
				});
		  		alert.show();
			}
		}
		
	}

	public void flipPage(int pageNum){
		// Asking for the current page does nothing, so pagePrev is not overwritten. From page 0,
		// flipPage(1) sets pagePrev 0 and curPage 1; gotoPrev then calls flipPage(0), setting
		// pagePrev 1 and curPage 0.
		if(pageNum==curPage)
			return;
		pagePrev = curPage;
		curPage = pageNum;
		flipper.setDisplayedChild(pageNum);
	}
	
	public void gotoPage(int pageNum){
		// Animations are set before the flip because the flipper uses whatever in and out
		// animations are current when the displayed child changes.
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
		flipPage(pageNum);
	}
	
	public void gotoPrev(){
		// The right-side animations make going back slide the opposite way from gotoPage.
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
		flipPage(pagePrev);
	}
	
	// The back key is consumed so it does not close the screen
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return (keyCode == KeyEvent.KEYCODE_BACK);
	}
	
}
