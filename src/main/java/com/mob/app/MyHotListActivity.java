/*
 * Shows the signed-in user's hotlist and, on request, the users who marked that user hot. Both
 * lists come from a web service, are fetched in AsyncTasks and are shown in a three-page
 * ViewFlipper. onCreate builds the pages and starts Progress. Its background step sends a request
 * built from user_id, and parsing refills the shared vector with one ten-field Vector per user.
 * onPostExecute then shows the blank page or attaches a HotlistListAdapter. Pressing the
 * who-think-hot button runs WhoThinkHotProgress the same way, filling v for a WhoThinkHotAdapter.
 * The tasks share the conn, dialog and record-count fields, and onPostExecute reads whichever conn
 * was assigned last.
 */
package com.mob.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mob.app.storage.AddDelHotlistReqStatus;
import com.mob.app.storage.ShowHotlistReqStatus;
import com.mob.app.storage.ShowHotlistReqStatusInfo;
import com.mob.app.storage.WhoThinkHotReqStatus;
import com.mob.app.storage.WhoThinkHotReqStatusInfo;
import com.mob.app.storage.WinkReqStatus;
import com.mob.app.tools.Links;
import com.mob.app.util.DateToAgeConvertion;
import com.mob.app.web.Connection;
import com.mob.app.web.InputXmlGenerator;
import com.mob.app.web.OutputXMLGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * The activity is its own click and touch listener, so one onClick and one onTouch serve every
 * button wired in onCreate, each switching on the view id.
 */
public class MyHotListActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
	/**
	 * Holds one hotlist row's view and finds each child by id on first use only, so a recycled row
	 * skips repeated findViewById calls. The getters map as follows: 1 name, 2 age, 3 gender, 4
	 * online text, 5 distance, 6 status, 7 and 8 quote marks, image the picture, image1 the online
	 * icon.
	 */
	class ViewCache {
        private View         baseView;
        private TextView  	 textView1;
        private TextView  	 textView2;
        private TextView  	 textView3;
        private TextView  	 textView4;
        private TextView  	 textView5;
        private TextView  	 textView6;
        private TextView  	 textView7;
        private TextView  	 textView8;
        private ImageView    image;
        private ImageView	 image1;
        public ViewCache(View baseView) {
                this.baseView = baseView;
        }
        /**
         * The lookup result is kept once found. If the id is absent from the row, the field stays
         * null and the lookup repeats on every call.
         */
        public TextView getTextView1(){
        	if(textView1==null){
        		textView1 = (TextView) baseView.findViewById(R.id.HotlistNameTextView);
        	}
        	return textView1;
        }
        public TextView getTextView2(){
        	if(textView2==null){
        		textView2 = (TextView) baseView.findViewById(R.id.HotlistAgeTextView);
        	}
        	return textView2;
        }
        public TextView getTextView3(){
        	if(textView3==null){
        		textView3 = (TextView) baseView.findViewById(R.id.HotlistGenderTextView);
        	}
        	return textView3;
        }
        public TextView getTextView4(){
        	if(textView4==null){
        		textView4 = (TextView) baseView.findViewById(R.id.HotlistOnlineStatusTextView);
        	}
        	return textView4;
        }
        public TextView getTextView5(){
        	if(textView5==null){
        		textView5 = (TextView) baseView.findViewById(R.id.HotlistDistanceTextView);
        	}
        	return textView5;
        }
        public TextView getTextView6(){
        	if(textView6==null){
        		textView6 = (TextView) baseView.findViewById(R.id.HotlistStatusOnListTextView);
        	}
        	return textView6;
        }
        public TextView getTextView7(){
        	if(textView7==null){
        		textView7 = (TextView) baseView.findViewById(R.id.HotlistLeftQuoteTextView);
        	}
        	return textView7;
        }
        public TextView getTextView8(){
        	if(textView8==null){
        		textView8 = (TextView) baseView.findViewById(R.id.HotlistRightQuoteTextView);
        	}
        	return textView8;
        }
        public ImageView getImage(){
        	if(image==null){
        		image = (ImageView) baseView.findViewById(R.id.HotlistImageView);
        	}
        	return image;
        }
        public ImageView getImage1(){
        	if(image1==null){
        		image1 = (ImageView) baseView.findViewById(R.id.HotlistOnlineStatusImageView);
        	}
        	return image1;
        }
    }
	
	/**
	 * The array passed to super sets the row count, while getView reads each row's data from
	 * vector by position. The two agree because Progress builds the array from the same vector
	 * with toArray.
	 */
	private class HotlistListAdapter extends ArrayAdapter<Object> {
        Object[]				search;
        ListView				listView;
        ViewCache 				viewCache;
        AsyncImageLoader		asyncImageLoader;
        /**
         * This is the activity's own vector field passed in. Parsing refills it in place, so a
         * reload changes what an existing adapter reads until the new adapter is set.
         */
        Vector					vector;
        public HotlistListAdapter(Context context, int textViewResourceId, Object[] search, ListView searchList, Vector vector) {
        	super(context, textViewResourceId, search);
        	this.search = search;
        	this.listView = searchList;
        	this.vector = vector;
            // Each adapter has its own loader, and with it its own image cache. Every reload
            // through Progress builds a new adapter, so it starts with an empty cache.
            asyncImageLoader = new AsyncImageLoader();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// v is inflated but never filled. It is returned only when the setPos row is skipped
        	// or filling the row throws.
        	View v = convertView;
            if (v == null) {
            	LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	v = li.inflate(R.layout.my_hotlist_item, null);
            }
            try{
            	// the row at setPos is left untouched
            	if(setPos != position || setPos == -1){
            		// Starts from the recycled row. A new row is inflated and tagged with its
            		// ViewCache only when none was passed in, so later recycling gets the cache
            		// back through getTag.
            		View row = convertView;
            		Activity context = (Activity)getContext();
            		ViewCache viewCache = new ViewCache(row);
            		if (row == null){
            			LayoutInflater inflater = context.getLayoutInflater();
            			row = inflater.inflate(R.layout.my_hotlist_item, null);
            			viewCache = new ViewCache(row);        			
            			row.setTag(viewCache);
            		}
            		else{
            			// Assumes a recycled row carries the ViewCache that was set as its tag
            			// when the row was first inflated below.
            			viewCache = (ViewCache)row.getTag();
            		}
            		
            		// Row fields by index, as built in parseShowHotlistResponseData: 0 uid, 1
            		// name, 2 email, 3 age, 4 gender, 5 location, 6 image URL, 7 status, 8 online
            		// flag, 9 distance.
            		Vector element = (Vector)vector.elementAt(position);
            		String uid = element.elementAt(0).toString();
            		TextView nameTV = viewCache.getTextView1();
            		nameTV.setText(element.elementAt(1).toString());
		
            		TextView ageTV = viewCache.getTextView2();
            		String age = element.elementAt(3).toString();
            		// Age is empty when the DOB was too short to convert, and then the age is
            		// cleared. For example, "25" is shown as "25yrs".
            		if(!age.equalsIgnoreCase("")){
            			ageTV.setText(age + "yrs");
            		}
            		else{
            			ageTV.setText("");
            		}
            		TextView genderTV = viewCache.getTextView3();
            		String gender = element.elementAt(4).toString();
            		genderTV.setText(element.elementAt(4).toString());
            		
            		String image_path = element.elementAt(6).toString();
            		ImageView imageView = viewCache.getImage();
            		// Tags the view with its URL so the callback can find the view that still
            		// shows that URL. If the row has been recycled for another user by then,
            		// findViewWithTag finds no match and the late image is dropped.
            		imageView.setTag(image_path);
            		// Returns a cached drawable at once. Otherwise it returns null and starts a
            		// download whose callback runs later on the UI thread.
            		Drawable cachedImage = asyncImageLoader.loadDrawable(image_path, new ImageCallback() {
            			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
            				ImageView tag_img_view = (ImageView) listView.findViewWithTag(imageUrl);
            				if(tag_img_view != null){
            					tag_img_view.setImageDrawable(imageDrawable);
            				}
            			}
            		});
            		imageView.setImageDrawable(cachedImage);
            		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            		// While no picture is present, a gender icon fills the background. Any gender
            		// other than "male" in any case, including an empty one, gets the female icon.
            		// A drawable set later is drawn over this background.
            		if(cachedImage==null){
            			if(gender.equalsIgnoreCase("male")){
            				imageView.setBackgroundResource(R.drawable.male_icon);
            			}
            			else{
            				imageView.setBackgroundResource(R.drawable.female_icon);
            			}
            		}
            		
            		String status_str = element.elementAt(7).toString();
            		TextView statusTV = viewCache.getTextView6();
            		TextView leftQuoteTV = viewCache.getTextView7();
            		TextView rightQuoteTV = viewCache.getTextView8();
            		// An empty status hides both quote marks. For example, "Hi" is shown between
            		// visible quotes. INVISIBLE rather than GONE keeps the row layout from
            		// shifting.
            		if(status_str.equalsIgnoreCase("")){
    	    			leftQuoteTV.setVisibility(View.INVISIBLE);
    	    			rightQuoteTV.setVisibility(View.INVISIBLE);
    	    		}
    	    		else{
    	    			leftQuoteTV.setVisibility(View.VISIBLE);
    	    			rightQuoteTV.setVisibility(View.VISIBLE);
    	    		}
            		statusTV.setText(status_str);
            		
            		String distance = element.elementAt(9).toString();
            		TextView distanceTV = viewCache.getTextView5();
            		// The distance is shown as received, so "3.2" becomes "3.2 miles away" and an
            		// empty value gives " miles away".
            		distanceTV.setText(distance + " miles away");
            		
            		String online_status = element.elementAt(8).toString();
            		TextView onlineStatusTV = viewCache.getTextView4();
            		ImageView online_image = viewCache.getImage1();
            		
            		// Only "true", in any case, counts as online. Any other value, empty included,
            		// shows Offline in gray.
            		if(online_status.equalsIgnoreCase("true")){
            			onlineStatusTV.setText("Online");
            			onlineStatusTV.setTextColor(Color.GREEN);
            			online_image.setBackgroundResource(R.drawable.online);
            		}
            		else{
            			onlineStatusTV.setText("Offline");
            			onlineStatusTV.setTextColor(Color.GRAY);
            			online_image.setBackgroundResource(R.drawable.offline);
            		}
            		return row;
            	}  
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return v;
        }
	}
	
	/**
	 * Page indexes into the flipper. onCreate adds the pages in this order, so each value equals
	 * its child index.
	 */
	public static int pageHotlist = 0;
	public static int pageWhoThinkHot = 1;
	public static int pageBlank = 2;
	/**
	 * curPage starts at 0, the same as pageHotlist. The first gotoPage(pageHotlist) therefore
	 * flips nothing and leaves pagePrev at 0, which matches the flipper already showing child 0.
	 */
	public int curPage;
	public int pagePrev;
	
	SharedPreferences.Editor editor;
	SharedPreferences pref;
	Context context;
	Button back, prof_on_hotlist, who_think_hot_btn, back_on_who_think;
	TextView text;
	
	/**
	 * Both counts are set by the parse methods on a background thread. They are read in
	 * onPostExecute and, for total_records, in onClick.
	 */
	int total_records, total_who_hot_me_records;
	/**
	 * -1 means no row is skipped by the adapters' getView.
	 */
	int setPos = -1;
	
	String user_id;
	/**
	 * vector holds hotlist rows and v holds who-think-hot rows. Each element is a ten-field Vector
	 * in the index order the adapters read.
	 */
	Vector vector = new Vector();
	Vector v = new Vector();
	ListView listView, who_think_hot_listView;
	HotlistListAdapter hotListAdapter;
	WhoThinkHotAdapter whoThinkHotAdapter;
	ViewFlipper flipper;
	MyProgressDialog dialog;
	TextView my_hotlist_header, who_think_hot_header;
	
	String add_hotlist_req, del_hotlist_req, wink_req;
	InputXmlGenerator inputXMLGenerator;
	Connection conn;
	/**
	 * Holds the action string from the last add, delete or wink response. It keeps its previous
	 * value when parsing fails.
	 */
	String action = "";
	String url = Links.soap_url + "ws/index.php";
	/**
	 * These are kept so the back and profile buttons can cancel a load that is still running.
	 */
	private AsyncTask<String, Void, Void> progress;
	private AsyncTask<String, Void, Void> whoThinkHotProgress;
	
	/**
	 * The launching Intent must carry a user_id extra. Without extras, getExtras returns null and
	 * getString throws. requestWindowFeature must come before setContentView, or Android throws.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_hotlist_flipper);
        context = this;
        
        Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		user_id = bundle.getString("user_id");
        
        flipper = (ViewFlipper) this.findViewById(R.id.MyHotListViewFlipper);
		View page_my_hot_list = View.inflate(this, R.layout.my_hotlist_page, null);
		// Explicit indices 0, 1 and 2 tie each page to its constant.
		flipper.addView(page_my_hot_list, pageHotlist);
        View page_who_think_hot = View.inflate(this, R.layout.who_think_hot_page, null);
        flipper.addView(page_who_think_hot, pageWhoThinkHot);
        View page_blank = View.inflate(this, R.layout.blank_page, null);
        flipper.addView(page_blank, pageBlank);
        
        // These buttons are looked up after the pages are added, because findViewById searches the
        // whole content hierarchy, including the pages inside the flipper.
        back = (Button)this.findViewById(R.id.BackOnMyHotlistBtn);
        back.setOnClickListener(this);
        back_on_who_think = (Button)this.findViewById(R.id.BackOnWhoThinkBtn);
        back_on_who_think.setOnClickListener(this);
        who_think_hot_btn = (Button)this.findViewById(R.id.WhoThinkHotBtn);
        who_think_hot_btn.setOnClickListener(this);
        // onTouch returns true for down and up events on this button, so the button's own touch
        // handling, and with it onClick, does not run for those events. onClick has no case for
        // this id.
        who_think_hot_btn.setOnTouchListener(this);
        prof_on_hotlist = (Button)this.findViewById(R.id.ProfileOnHotlistBtn);
        prof_on_hotlist.setOnClickListener(this);
        
        listView = (ListView)this.findViewById(R.id.MyHotlistListView);
        who_think_hot_listView = (ListView)this.findViewById(R.id.WhoThinkHotListView);
        
        my_hotlist_header = (TextView) this.findViewById(R.id.MyHotlistHeaderTextView);
        who_think_hot_header = (TextView) this.findViewById(R.id.WhoThinkHotHeaderTextView);
        
        text = (TextView) this.findViewById(R.id.BlankTextView);
        
        progress = new Progress().execute("");
	}
	/**
	 * A press (ACTION_DOWN) falls through to the second switch. There it switches the headers and
	 * back buttons, hides this button and starts the who-think-hot fetch, so the fetch begins on
	 * press, not release. ACTION_UP only resets the background. Any other action, such as a move,
	 * returns false.
	 */
	public boolean onTouch(View v, MotionEvent mevent) {
		boolean result = false;
		switch(mevent.getAction()){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				switch(v.getId()) {
					case R.id.WhoThinkHotBtn:
						who_think_hot_btn.setBackgroundResource(R.drawable.who_think_hot_deselect);
						return true;
				}
				break;
			default:
				return false;
		}
		switch(v.getId()) {
			case R.id.WhoThinkHotBtn:
				who_think_hot_btn.setBackgroundResource(R.drawable.who_think_hot_select);
				my_hotlist_header.setVisibility(View.INVISIBLE);
				who_think_hot_header.setVisibility(View.VISIBLE);
				back_on_who_think.setVisibility(View.VISIBLE);
				back.setVisibility(View.INVISIBLE);
				who_think_hot_btn.setVisibility(View.INVISIBLE);
				// The dialog is built here rather than in the task, because
				// WhoThinkHotProgress.onPreExecute only shows the existing dialog field.
				dialog = new MyProgressDialog(MyHotListActivity.this, "Fetching data.. Wait..");
		        whoThinkHotProgress = new WhoThinkHotProgress().execute("");
				result = true;
				break;
		}
		
		return result;
	}
	
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.BackOnMyHotlistBtn:
				// Only a task still in the RUNNING state is cancelled. cancel(true) may interrupt
				// its network call.
				if(progress != null){
					if(progress.getStatus()==AsyncTask.Status.RUNNING){
						progress.cancel(true);
					}
				}
				if(whoThinkHotProgress != null){
					if(whoThinkHotProgress.getStatus()==AsyncTask.Status.RUNNING){
						whoThinkHotProgress.cancel(true);
					}
				}
				finish();
			break;
			case R.id.BackOnWhoThinkBtn:
				// With an empty hotlist, returning shows the blank page with the hotlist message
				// instead of flipping back. Trace with a non-empty hotlist: the hotlist page gives
				// curPage 0. Opening who-think-hot gives curPage 1 and pagePrev 0, and gotoPrev
				// then returns to 0.
				if(total_records == 0){
					gotoPage(pageBlank);
					text.setText("You have none in your hotlist..");
				}
				else{
					gotoPrev();
				}
				my_hotlist_header.setVisibility(View.VISIBLE);
				who_think_hot_header.setVisibility(View.INVISIBLE);
				back_on_who_think.setVisibility(View.INVISIBLE);
				back.setVisibility(View.VISIBLE);
				who_think_hot_btn.setVisibility(View.VISIBLE);
				break;
			case R.id.ProfileOnHotlistBtn:
				Intent intentHome = new Intent(MyHotListActivity.this, MyProfileActivity.class);
				if(progress != null){
					if(progress.getStatus()==AsyncTask.Status.RUNNING){
						progress.cancel(true);
					}
				}
				if(whoThinkHotProgress != null){
					if(whoThinkHotProgress.getStatus()==AsyncTask.Status.RUNNING){
						whoThinkHotProgress.cancel(true);
					}
				}
				// finish and startActivity both run: the profile screen opens and this activity
				// closes rather than staying on the back stack.
				finish();
				startActivity(intentHome);
				break;
		}
	}
	
	/**
	 * Loads the hotlist. onPreExecute creates and shows the dialog on the UI thread.
	 * doInBackground parses only a non-empty response, so on an empty reply total_records keeps
	 * its previous value, 0 at first. On a time-out the alert is shown and the list stays as it
	 * was.
	 */
	private class Progress extends AsyncTask<String, Void, Void> {
    	protected void onPreExecute(){
    		dialog = new MyProgressDialog(MyHotListActivity.this, "Fetching your hotlist.. Wait..");
    		dialog.show();
    	}
        protected Void doInBackground( final String... args ) {
        	inputXMLGenerator = new InputXmlGenerator();
        	String show_hotlist_req = inputXMLGenerator.createShowHotlistReqXml(user_id);
            conn = new Connection(url, show_hotlist_req, "showHotlist");
            conn.connect();
            if(!conn.getStringResponseData().equalsIgnoreCase("")){
            	parseShowHotlistResponseData(conn.getResponseData());
            }
            return null;
        }
        protected void onPostExecute(final Void v){
        	String time_out_status = conn.getTimeOutStatus();
    		if(time_out_status.equalsIgnoreCase("true")){
    			ShowAlert("Network problem..");
    		}
    		else{
            	if(total_records == 0){
            		gotoPage(pageBlank);
            		text.setText("You have none in your hotlist..");
            	}
            	else{
		            gotoPage(pageHotlist);
		            // The adapter receives an array snapshot for its count and the live vector for
		            // row data.
		            hotListAdapter = new HotlistListAdapter(MyHotListActivity.this, android.R.layout.simple_list_item_1, vector.toArray(new Object[vector.size()]), listView, vector);
		            listView.setAdapter(hotListAdapter);
            	}
    		}
            // The dialog is dismissed on every path, time-out included.
            dialog.dismiss();
        }
    }
	
	/**
	 * Sends add_hotlist_req, which must be set before execute, as "userHotlist" and stores the
	 * reply's action. On success it reloads through Progress. The dialog is dismissed first
	 * because Progress.onPreExecute runs inside execute and replaces the dialog field, so
	 * dismissing afterward would close the new dialog.
	 */
	private class AddProgress extends AsyncTask<String, Void, Void> {
		protected void onPreExecute(){
			dialog = new MyProgressDialog(MyHotListActivity.this, "Adding to your hotlist.. Wait..");
			dialog.show();
		}
		protected Void doInBackground( final String... args ) {
			conn = new Connection(url, add_hotlist_req, "userHotlist");
			conn.connect();
			parseAddDelHotlistResponseData(conn.getResponseData());
			return null;
		}
		protected void onPostExecute(final Void v){
			dialog.dismiss();
			String time_out_status = conn.getTimeOutStatus();
    		if(time_out_status.equalsIgnoreCase("true")){
    			ShowAlert("Network problem..");
    		}
    		else{
    			progress = new Progress().execute("");
    		}
		}
	}
	
	/**
	 * Same flow as the add task, but sends del_hotlist_req. The list is reloaded only when no
	 * time-out is reported.
	 */
	private class DelProgress extends AsyncTask<String, Void, Void> {
		protected void onPreExecute(){
			dialog = new MyProgressDialog(MyHotListActivity.this, "Deleting from your hotlist.. Wait..");
			dialog.show();
		}
		protected Void doInBackground( final String... args ) {
			conn = new Connection(url, del_hotlist_req, "userHotlist");
			conn.connect();
			parseAddDelHotlistResponseData(conn.getResponseData());
			return null;
		}
		protected void onPostExecute(final Void v){
			dialog.dismiss();
			String time_out_status = conn.getTimeOutStatus();
    		if(time_out_status.equalsIgnoreCase("true")){
    			ShowAlert("Network problem..");
    		}
    		else{
    			progress = new Progress().execute("");
    		}
		}
	}
	
	/**
	 * Sends wink_req as "userWink" and stores the reply's action. It reloads nothing, and the only
	 * feedback it shows is the network alert.
	 */
	private class WinkProgress extends AsyncTask<String, Void, Void> {
		protected void onPreExecute(){
			dialog = new MyProgressDialog(MyHotListActivity.this, "Loading.. Wait..");
			dialog.show();
		}
		protected Void doInBackground( final String... args ) {
			conn = new Connection(url, wink_req, "userWink");
			conn.connect();
			parseWinkResponseData(conn.getResponseData());
			return null;
		}
		protected void onPostExecute(final Void v){
			dialog.dismiss();
			String time_out_status = conn.getTimeOutStatus();
    		if(time_out_status.equalsIgnoreCase("true")){
    			ShowAlert("Network problem..");
    		}
		}
	}
	
	/**
	 * Runs on the background thread. Rows change only when the reply's action is "true"; otherwise
	 * vector and total_records stay as they were. parseInt runs before anything is cleared, so a
	 * non-numeric count throws into the catch and leaves the old rows. The loop takes TotalRecord
	 * as the entry count.
	 */
	private void parseShowHotlistResponseData(byte[] tmp) {
		try {
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document d = opXMLGen.getDocument(tmp);
			ShowHotlistReqStatus showHotlistReqStatus = opXMLGen.getShowHotlistReqStatus(d);
			if(showHotlistReqStatus.getAction().toString().equalsIgnoreCase("true")){
				total_records = Integer.parseInt(showHotlistReqStatus.getTotalRecord().toString());
				
				Vector vec = new Vector();
				if(total_records != 0){
					vector.removeAllElements();
					
					for(int i=0; i<total_records; i++){
						ShowHotlistReqStatusInfo showHotlistReqStatusInfo = new ShowHotlistReqStatusInfo();
						showHotlistReqStatusInfo = showHotlistReqStatus.getHotlistVec(i);
						String uid = showHotlistReqStatusInfo.getUID();
			        	String name = showHotlistReqStatusInfo.getName();
			        	// Uppercases the first letter, for example "anna" becomes "Anna".
			        	// replaceFirst takes that letter, quoted, as a pattern, and its first match is
			        	// position 0.
			        	if(name.length()>0)
			        		name = name.replaceFirst(Pattern.quote(String.valueOf(name.charAt(0))),
					                Matcher.quoteReplacement(String.valueOf(name.toUpperCase().charAt(0))));
			        	String email = showHotlistReqStatusInfo.getEmail();
			        	String age = showHotlistReqStatusInfo.getDOB();
			        	// A DOB shorter than nine characters, including an empty one, gives an
			        	// empty age, which the adapter shows as blank. Longer values go to
			        	// dateConv.
			        	if(age.length()<9){
			        		age = "";
			        	}
			        	else{
			        		age = DateToAgeConvertion.dateConv(age);
			        	}
			        	String gender = showHotlistReqStatusInfo.getGender();
			        	String location = showHotlistReqStatusInfo.getLocation();
			        	String image = showHotlistReqStatusInfo.getImage();
			        	String status = showHotlistReqStatusInfo.getStatus();
			        	String online_status = showHotlistReqStatusInfo.getOnlineStatus();
			        	String distance = showHotlistReqStatusInfo.getDistance();
			        	
			        	// This add order defines the indices the adapters read, so reordering it
			        	// shifts every field shown.
			        	vec = new Vector();
			        	vec.add(uid);
			        	vec.add(name);
			        	vec.add(email);
			        	vec.add(age);
			        	vec.add(gender);
			        	vec.add(location);
			        	vec.add(image);
			        	vec.add(status);
			        	vec.add(online_status);
			        	vec.add(distance);
			        	vector.addElement(vec);
					}
				}
				else{
					// A zero count clears the rows, and onPostExecute then shows the blank page.
					vector.removeAllElements();
					vec.removeAllElements();
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Follows the same scheme as parseShowHotlistResponseData, but fills v and
	 * total_who_hot_me_records from the who-think-hot reply.
	 */
	private void parseWhoThinkHotResponseData(byte[] tmp) {
		try {
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document d = opXMLGen.getDocument(tmp);
			WhoThinkHotReqStatus whoThinkHotReqStatus = opXMLGen.getWhoThinkHotReqStatus(d);
			if(whoThinkHotReqStatus.getAction().toString().equalsIgnoreCase("true")){
				total_who_hot_me_records = Integer.parseInt(whoThinkHotReqStatus.getTotalRecord().toString());
				
				Vector vec = new Vector();
				if(total_who_hot_me_records != 0){
					v.removeAllElements();
					
					for(int i=0; i<total_who_hot_me_records; i++){
						WhoThinkHotReqStatusInfo whoThinkHotReqStatusInfo = new WhoThinkHotReqStatusInfo();
						whoThinkHotReqStatusInfo = whoThinkHotReqStatus.getWhoThinkHotVec(i);
						String uid = whoThinkHotReqStatusInfo.getUID();
			        	String name = whoThinkHotReqStatusInfo.getName();
			        	if(name.length()>0)
			        		name = name.replaceFirst(Pattern.quote(String.valueOf(name.charAt(0))),
					                Matcher.quoteReplacement(String.valueOf(name.toUpperCase().charAt(0))));
			        	String email = whoThinkHotReqStatusInfo.getEmail();
			        	String age = whoThinkHotReqStatusInfo.getDOB();
			        	// Same DOB rule as the hotlist: under nine characters gives an empty age.
			        	if(age.length()<9){
			        		age = "";
			        	}
			        	else{
			        		age = DateToAgeConvertion.dateConv(age);
			        	}
			        	String gender = whoThinkHotReqStatusInfo.getGender();
			        	String location = whoThinkHotReqStatusInfo.getLocation();
			        	String image = whoThinkHotReqStatusInfo.getImage();
			        	String status = whoThinkHotReqStatusInfo.getStatus();
			        	String online_status = whoThinkHotReqStatusInfo.getOnlineStatus();
			        	String distance = whoThinkHotReqStatusInfo.getDistance();
			        	
			        	vec = new Vector();
			        	vec.add(uid);
			        	vec.add(name);
			        	vec.add(email);
			        	vec.add(age);
			        	vec.add(gender);
			        	vec.add(location);
			        	vec.add(image);
			        	vec.add(status);
			        	vec.add(online_status);
			        	vec.add(distance);
			        	v.addElement(vec);
					}
				}
				else{
					v.removeAllElements();
					vec.removeAllElements();
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shared by the add and delete tasks. It stores the reply's action, and any parse failure is
	 * printed and leaves action unchanged.
	 */
	private void parseAddDelHotlistResponseData(byte[] tmp) {
		try {
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document d = opXMLGen.getDocument(tmp);
			AddDelHotlistReqStatus addDelHotlistReqStatus = opXMLGen.getAddDelHotlistReqStatus(d);
			action = addDelHotlistReqStatus.getAction();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void parseWinkResponseData(byte[] tmp) {
		try {
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document d = opXMLGen.getDocument(tmp);
			WinkReqStatus winkReqStatus = opXMLGen.getWinkReqStatus(d);
			action = winkReqStatus.getAction();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shows a one-button dialog with the given message. Ok only closes it.
	 */
	public void ShowAlert(String Error) {
    	final AlertDialog.Builder alert = new AlertDialog.Builder(MyHotListActivity.this);
        alert.setMessage(Error);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
			public void onClick(DialogInterface dialog, int whichButton) {
				
					dialog.dismiss();
				}
		});
        alert.show();
     }
	
	/**
	 * A flip happens only to a different page, so pagePrev is never overwritten with the current
	 * page. For example, going from blank (2) to blank again keeps pagePrev, and gotoPrev still
	 * returns where it came from.
	 */
	public void flipPage(int page){
	    if(page != curPage){
	    	pagePrev = curPage;
			curPage = page;
			flipper.setDisplayedChild(page);
	    }
	}

	/**
	 * Forward moves use the left animations and gotoPrev uses the right ones. They are set before
	 * the flip so that flip uses them.
	 */
	public void gotoPage(int page){
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
	    flipPage(page);
	}
	
	public void gotoPrev(){
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
	    flipPage(pagePrev);
	}
	
	// The back key is consumed; navigation goes through the on-screen buttons.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	     if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	              return true;
	     }
	     else 
	     return false;
	}
	
	/**
	 * Caches drawables by URL behind soft references, so the system may reclaim them under memory
	 * pressure and they are then downloaded again. The map is concurrent because worker threads
	 * write to it while the UI thread reads it. A URL requested again before its first download
	 * finishes starts another thread.
	 */
	class AsyncImageLoader {
	    private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
	        if (imageCache.containsKey(imageUrl)) {
	            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
	            // A reclaimed or null reference falls through to a new download even though the
	            // key is present.
	            Drawable drawable = softReference.get();
	            if (drawable != null) {
	                return drawable;
	            }
	        }

	        // The Handler binds to the calling thread's Looper, which is the UI thread when called
	        // from getView. handleMessage, and with it the callback, therefore run where views may
	        // be touched.
	        final Handler handler = new Handler() {
	            @Override
	            public void handleMessage(Message message) {
	                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
	            }
	        };
	        new Thread() {
	            @Override
	            public void run() {
	                Drawable drawable = loadImageFromUrl(imageUrl);
	                // A failed download stores a reference to null, so the next request downloads
	                // again. The callback receives null, which clears the image and leaves the
	                // gender background showing.
	                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
	                Message message = handler.obtainMessage(0, drawable);
	                handler.sendMessage(message);
	            }
	        }.start();
	        return null;
	    }

	    public Drawable loadImageFromUrl(String url) {
	    	Drawable d=null;
	        try {
	        	InputStream in = (InputStream) fetch(url);
	        	// Decodes the stream into a drawable. The stream is closed only after a successful
	        	// decode, and a failure leaves d null.
	        	d = Drawable.createFromStream(in, "src");
	        	in.close();
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return d;
	    }
	    /**
	     * new URL throws MalformedURLException for a string it cannot parse, such as an empty one.
	     * loadImageFromUrl catches it and returns null.
	     */
	    public Object fetch(String address) throws MalformedURLException, IOException {
	        URL url = new URL(address);
	        Object content = url.getContent();
	        return content;
	    }
	}

	/**
	 * Called on the UI thread with the loaded drawable, which may be null, and the URL it was
	 * requested for.
	 */
	public interface ImageCallback {
	    public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
	
	/**
	 * Same lazy lookup as ViewCache, but with the ids of the who-think-hot row layout. The getters
	 * map to the same kinds of fields.
	 */
	class WhoThinkViewCache {
        private View         baseView;
        private TextView  	 textView1;
        private TextView  	 textView2;
        private TextView  	 textView3;
        private TextView  	 textView4;
        private TextView  	 textView5;
        private TextView  	 textView6;
        private TextView  	 textView7;
        private TextView  	 textView8;
        private ImageView    image;
        private ImageView	 image1;
        public WhoThinkViewCache(View baseView) {
                this.baseView = baseView;
        }
        public TextView getTextView1(){
        	if(textView1==null){
        		textView1 = (TextView) baseView.findViewById(R.id.WhoThinkHotNameTextView);
        	}
        	return textView1;
        }
        public TextView getTextView2(){
        	if(textView2==null){
        		textView2 = (TextView) baseView.findViewById(R.id.WhoThinkHotAgeTextView);
        	}
        	return textView2;
        }
        public TextView getTextView3(){
        	if(textView3==null){
        		textView3 = (TextView) baseView.findViewById(R.id.WhoThinkHotGenderTextView);
        	}
        	return textView3;
        }
        public TextView getTextView4(){
        	if(textView4==null){
        		textView4 = (TextView) baseView.findViewById(R.id.WhoThinkHotOnlineStatusTextView);
        	}
        	return textView4;
        }
        public TextView getTextView5(){
        	if(textView5==null){
        		textView5 = (TextView) baseView.findViewById(R.id.WhoThinkHotDistanceTextView);
        	}
        	return textView5;
        }
        public TextView getTextView6(){
        	if(textView6==null){
        		textView6 = (TextView) baseView.findViewById(R.id.WhoThinkHotStatusOnListTextView);
        	}
        	return textView6;
        }
        public TextView getTextView7(){
        	if(textView7==null){
        		textView7 = (TextView) baseView.findViewById(R.id.WhoThinkHotLeftQuoteTextView);
        	}
        	return textView7;
        }
        public TextView getTextView8(){
        	if(textView8==null){
        		textView8 = (TextView) baseView.findViewById(R.id.WhoThinkHotRightQuoteTextView);
        	}
        	return textView8;
        }
        public ImageView getImage(){
        	if(image==null){
        		image = (ImageView) baseView.findViewById(R.id.WhoThinkHotImageView);
        	}
        	return image;
        }
        public ImageView getImage1(){
        	if(image1==null){
        		image1 = (ImageView) baseView.findViewById(R.id.WhoThinkHotOnlineStatusImageView);
        	}
        	return image1;
        }
	}

	/**
	 * Fills rows the same way as HotlistListAdapter, but from v. It has no try/catch, so a failure
	 * while filling a row propagates to the ListView.
	 */
	private class WhoThinkHotAdapter extends ArrayAdapter<Object> {
        Object[]				search;
        ListView				listView;
        WhoThinkViewCache 			viewCache;
        AsyncImageLoader		asyncImageLoader;
        Vector					vector;
        public WhoThinkHotAdapter(Context context, int textViewResourceId, Object[] search, ListView searchList, Vector vector) {
        	super(context, textViewResourceId, search);
        	this.search = search;
        	this.listView = searchList;
        	this.vector = vector;
            asyncImageLoader = new AsyncImageLoader();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	View v = convertView;
            if (v == null) {
            	LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	v = li.inflate(R.layout.who_think_hot_list_item, null);
            }
            // the row at setPos is left untouched
            if(setPos != position || setPos == -1){
            	View row = convertView;
            	Activity context = (Activity)getContext();
            	WhoThinkViewCache viewCache = new WhoThinkViewCache(row);
            	if (row == null){
            		LayoutInflater inflater = context.getLayoutInflater();
            		row = inflater.inflate(R.layout.who_think_hot_list_item, null);
            		viewCache = new WhoThinkViewCache(row);        			
            		row.setTag(viewCache);
            	}
            	else{
            		viewCache = (WhoThinkViewCache)row.getTag();
            	}
            	
            	// Same ten-field index layout as the hotlist, built in
            	// parseWhoThinkHotResponseData.
            	Vector element = (Vector)vector.elementAt(position);
            	String uid = element.elementAt(0).toString();
            	TextView nameTV = viewCache.getTextView1();
            	nameTV.setText(element.elementAt(1).toString());
		
            	TextView ageTV = viewCache.getTextView2();
            	String age = element.elementAt(3).toString();
            	if(!age.equalsIgnoreCase("")){
            		ageTV.setText(age + "yrs");
            	}
            	else{
            		ageTV.setText("");
            	}
            	TextView genderTV = viewCache.getTextView3();
            	String gender = element.elementAt(4).toString();
            	genderTV.setText(element.elementAt(4).toString());
            	
            	String image_path = element.elementAt(6).toString();
            	ImageView imageView = viewCache.getImage();
            	imageView.setTag(image_path);
            	// The URL tag set just above lets the callback find this view only while it still
            	// shows the same URL.
            	Drawable cachedImage = asyncImageLoader.loadDrawable(image_path, new ImageCallback() {
            		public void imageLoaded(Drawable imageDrawable, String imageUrl) {
            			ImageView tag_img_view = (ImageView) listView.findViewWithTag(imageUrl);
            			if(tag_img_view != null){
            				tag_img_view.setImageDrawable(imageDrawable);
            			}
            		}
            	});
            	imageView.setImageDrawable(cachedImage);
            	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            	// Same fallback as the hotlist: a "male" gender gets the male icon, and anything
            	// else gets the female icon.
            	if(cachedImage==null){
            		if(gender.equalsIgnoreCase("male")){
            			imageView.setBackgroundResource(R.drawable.male_icon);
            		}
            		else{
            			imageView.setBackgroundResource(R.drawable.female_icon);
            		}
            	}
            	
            	String status_str = element.elementAt(7).toString();
            	TextView statusTV = viewCache.getTextView6();
            	TextView leftQuoteTV = viewCache.getTextView7();
            	TextView rightQuoteTV = viewCache.getTextView8();
            	// An empty status hides both quote marks and keeps their space in the layout.
            	if(status_str.equalsIgnoreCase("")){
    	    		leftQuoteTV.setVisibility(View.INVISIBLE);
    	    		rightQuoteTV.setVisibility(View.INVISIBLE);
    	    	}
    	    	else{
    	    		leftQuoteTV.setVisibility(View.VISIBLE);
    	    		rightQuoteTV.setVisibility(View.VISIBLE);
    	    	}
            	statusTV.setText(status_str);
            	
            	String distance = element.elementAt(9).toString();
            	TextView distanceTV = viewCache.getTextView5();
            	distanceTV.setText(distance + " miles away");
            	
            	String online_status = element.elementAt(8).toString();
            	TextView onlineStatusTV = viewCache.getTextView4();
            	ImageView online_image = viewCache.getImage1();
            	
            	// Only "true", in any case, shows Online; any other value shows Offline.
            	if(online_status.equalsIgnoreCase("true")){
            		onlineStatusTV.setText("Online");
            		onlineStatusTV.setTextColor(Color.GREEN);
            		online_image.setBackgroundResource(R.drawable.online);
            	}
            	else{
            		onlineStatusTV.setText("Offline");
            		onlineStatusTV.setTextColor(Color.GRAY);
            		online_image.setBackgroundResource(R.drawable.offline);
            	}
            	return row;
            }
            return v;
        }
	}
	
	/**
	 * Loads who-think-hot via the "hotMe" request. onPreExecute needs the dialog that onTouch
	 * created just before execute. An empty response skips parsing, so total_who_hot_me_records
	 * keeps its previous value.
	 */
	private class WhoThinkHotProgress extends AsyncTask<String, Void, Void> {
    	protected void onPreExecute(){
    		dialog.show();
    	}
        protected Void doInBackground( final String... args ) {
        	inputXMLGenerator = new InputXmlGenerator();
        	String who_think_hot_req = inputXMLGenerator.createWhoThinkHotReqXml(user_id);
            conn = new Connection(url, who_think_hot_req, "hotMe");
            conn.connect();
            if(!conn.getStringResponseData().equalsIgnoreCase("")){
            	parseWhoThinkHotResponseData(conn.getResponseData());
            }
            return null;
        }
        protected void onPostExecute(final Void unused){
        	String time_out_status = conn.getTimeOutStatus();
    		if(time_out_status.equalsIgnoreCase("true")){
    			ShowAlert("Network problem..");
    		}
    		else{
    			// No records shows the blank page with its own message. Because flipPage ignores
    			// the current page, going from the blank hotlist page to blank leaves pagePrev
    			// unchanged.
    			if(total_who_hot_me_records==0){
            		gotoPage(pageBlank);
            		text.setText("None makes you hot..");
            	}
            	else{
    			gotoPage(pageWhoThinkHot);
    			// The adapter gets a snapshot array for its count and the live v for row data.
    			whoThinkHotAdapter = new WhoThinkHotAdapter(MyHotListActivity.this, android.R.layout.simple_list_item_1, v.toArray(new Object[v.size()]), who_think_hot_listView, v);
            	who_think_hot_listView.setAdapter(whoThinkHotAdapter);
            	}
    		}
            dialog.dismiss();
        }
    }
}
