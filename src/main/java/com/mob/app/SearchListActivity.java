/*
 * Runs a people-search screen: it fetches the user's hotlist IDs and then the search results from
 * a web service, shows the results as a list or a grid, and opens a chosen person's profile and
 * photo album with wink, chat, gift, hotlist, comment, save and report actions. A ViewFlipper
 * holds five pages whose child indexes are the page constants, and gotoPage and flipPage track the
 * current and previous page. Network work runs in AsyncTask subclasses that write shared fields
 * such as conn, dialog and the response strings, and they hand UI changes to the main thread
 * through handler.post. SharedPreferences files named isSearching, isInFlirtProf, isSearchView and
 * total carry state that onResume reads to choose the page to show.
 */
package com.mob.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mob.app.storage.AddDelHotlistReqStatus;
import com.mob.app.storage.HotlistIDReqStatus;
import com.mob.app.storage.SearchReqStatus;
import com.mob.app.storage.SearchReqStatusInfo;
import com.mob.app.storage.ShowAlbumImageReqStatusInfo;
import com.mob.app.storage.WinkReqStatus;
import com.mob.app.tools.GPSLocation;
import com.mob.app.tools.Links;
import com.mob.app.util.DateToAgeConvertion;
import com.mob.app.util.RoundedCornerBitmap;
import com.mob.app.util.TransparentPanel;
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

public class SearchListActivity extends Activity implements OnClickListener, OnItemClickListener, OnTouchListener{

	ArrayAdapter<CharSequence> adapter;
	private ViewFlipper flipper;
	private Button back_on_searchList, searchBtn, listViewBtn, chat_flirt_btn, gift_flirt_btn, more_flirt_btn;
	private Button wink_on_search_btn, wink_flirt_btn, back_on_flirtprof, back_on_flirt_album, comment_on_flirt_album_btn, save_pic_on_flirt_album_btn, view_profile_on_flirt_album_btn, report_pic_on_flirt_album_btn;
	private GridView search_grid;
	private ListView searchListView;
	private ProgressBar flirtImgProgressBar;
	private FrameLayout flirt_img;
	private LinearLayout searchLinear, flirtAlbumScrollLinear;
	SharedPreferences pref;
	Editor editor;
	private TransparentPanel more_popup;
	private int pos;
	private EditText searchLocation;
	/**
	 * Child indexes of the flipper pages. onCreate adds the layouts in this order, so each
	 * constant must equal the index its layout is added at, or gotoPage would show the wrong page.
	 */
	public static int pageSearchList = 0;
	public static int pageSearchGrid = 1;
	public static int pageBlank = 2;
	public static int pageFlirtProfile = 3;
	public static int pageFlirtAlbumImage = 4;
	private TextView flirtProfNameHeader, findFlirtHeader, flirt_album_img_no, text;
	InputXmlGenerator inputXmlGenerator;
	private AsyncTask<String, Void, Void> progress, winkProgress, listViewProgress, delProgress, addProgress, flirtAlbumProgress;
	protected AsyncTask<String, Void, Void> hotlistProgress, reportPicProgress;
	private Animation animShow, animHide;
	private int total_records;
	private Connection conn;
	static Activity activity;
	private String img;
	String flirt_uid;
	Context context;
	/**
	 * Both arrays start empty, so the grid adapter reports zero items and the hotlist lookup loop
	 * runs zero times until the first responses are parsed.
	 */
	String[] img_uri = new String[0], hotlist_id = new String[0];
	/**
	 * Parallel arrays filled by parseSearchResponseData, one slot per result. The grid adapter and
	 * grid item clicks read them through the same index.
	 */
	String[] search_uid, search_name, search_emailid, search_dob, search_gender, search_location, search_status, search_online_status, search_distance;
	String[][] winklist;
	private String[] flirt_img_uri;
	private Bitmap[] img_bitmap;
	private int position;
	int total_hotlist;
	private ImageView image1, image2;
	private ViewFlipper viewFlipper;
	SearchListAdapter searchListAdapter;
	Vector vector;
	private String flirt_name;
	/**
	 * Compared with the row position in SearchListAdapter.getView. While it stays -1, every row is
	 * rebuilt from its data.
	 */
	int setPos = -1;
	/**
	 * Endpoint for the XML requests built by InputXmlGenerator (search, wink and hotlist
	 * add/delete). The other requests use query-string URLs under Links.soap_url.
	 */
	String url = Links.soap_url + "ws/index.php";
	String search_view, action = "", wink_action = "", add_hotlist_req = "", del_hotlist_req = "", wink_req = "", user_id, report_pic_resp = "";
	protected String flirt_id;
	/**
	 * Current and previous flipper page, kept by flipPage and used by gotoPrev.
	 */
	public int curPage, pagePrev;
	int total_search_item, total_winklist;
	MyProgressDialog dialog;
	/**
	 * Search criteria read in onCreate, each from its own preferences file. searchLocationType and
	 * searchLocationValue are derived there from searchLocationStr and sent with the search
	 * request.
	 */
	String searchLookingForStr, searchAgeFromStr, searchAgeToStr, searchLocationStr, searchLocationType = "", searchLocationValue = "";
	private String[] img_ids;
	boolean isWinked = false, isInHotlist;
	public boolean isOut;
	private GPSLocation gpsLocation;
	Handler handler = new Handler();
	/**
	 * Index of the album image on display. A thumbnail click sets it and flings move it. Save,
	 * report and comment read it to pick the bitmap or the image id.
	 */
	private int pageDots = 0;
	public String comment_resp = "", resp_show = "";
	protected String comment_url;
	/**
	 * One-shot latches. A list or grid click clears its flag and showFlirtProfile sets both back,
	 * so taps that arrive before the posted profile runnable has run are ignored.
	 */
	private boolean isListClicked  = true, isGridClicked = true, isClick = true;
	protected AsyncTask<String, Void, Void> commentProgress;

	/**
	 * Builds the flipper pages, wires the listeners, reads the stored search criteria and starts
	 * the search task. The launching intent must carry extras holding user_id, because getExtras()
	 * is dereferenced directly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_flipper);
		context  =this;
		activity = this;

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		gpsLocation = new GPSLocation(locationManager);
		user_id = getIntent().getExtras().getString("user_id");	
		pref =getSharedPreferences("fromLogin", MODE_PRIVATE);
		pref.getBoolean("fromLogin", false);
		flipper = (ViewFlipper) findViewById(R.id.SearchFlipper);
		flipper.addView(View.inflate(this, R.layout.search_list, null), pageSearchList);
		flipper.addView(View.inflate(this, R.layout.grid_search_page, null), pageSearchGrid);
		flipper.addView(View.inflate(this, R.layout.blank_page, null), pageBlank);
		flipper.addView(View.inflate(this, R.layout.flirt_detail_page, null), pageFlirtProfile);
		flipper.addView(View.inflate(this, R.layout.flirt_album_img_page, null), pageFlirtAlbumImage);
		//-------------Button on search page flipper------------//
		back_on_searchList = (Button) findViewById(R.id.BackOnSearchListBtn);
		back_on_searchList.setOnClickListener(this);
		back_on_flirtprof = (Button) findViewById(R.id.BackOnFlirtProfBtn);
		back_on_flirtprof.setOnClickListener(this);
		back_on_flirt_album  = (Button) findViewById(R.id.BackOnFlirtAlbumBtn);
		back_on_flirt_album.setOnClickListener(this);
		searchBtn = (Button) findViewById(R.id.SearchOnFindFlirtBtn);
		// Buttons given both listeners act from onTouch, which swaps their artwork and consumes
		// the touch. Touches on them therefore do not produce onClick calls.
		searchBtn.setOnTouchListener(this);
		searchBtn.setOnClickListener(this);
		wink_on_search_btn = (Button) findViewById(R.id.WinkOnSearchBtn);
		wink_on_search_btn.setOnTouchListener(this);
		wink_on_search_btn.setOnClickListener(this);			
		listViewBtn = (Button) findViewById(R.id.ListViewOnSearchBtn);
		listViewBtn.setOnClickListener(this);
		wink_flirt_btn = (Button) findViewById(R.id.WinkOnFlirtProfBtn);
		wink_flirt_btn.setOnClickListener(this);
		wink_flirt_btn.setOnTouchListener(this);
		chat_flirt_btn = (Button) findViewById(R.id.ChatOnFlirtProfImgBtn);
		chat_flirt_btn.setOnClickListener(this);
		chat_flirt_btn.setOnTouchListener(this);
		gift_flirt_btn = (Button) findViewById(R.id.GiftOnFlirtProfButton);
		gift_flirt_btn.setOnClickListener(this);
		gift_flirt_btn.setOnTouchListener(this);

		more_flirt_btn = (Button) findViewById(R.id.MoreOnFlirtProfButton);
		more_flirt_btn.setOnClickListener(this);
		more_flirt_btn.setOnTouchListener(this);
		comment_on_flirt_album_btn = (Button) findViewById(R.id.CommentOnFlirtAlbumBtn);
		comment_on_flirt_album_btn.setOnTouchListener(this);
		save_pic_on_flirt_album_btn = (Button) findViewById(R.id.SavePicOnFlirtAlbumBtn);
		save_pic_on_flirt_album_btn.setOnTouchListener(this);
		view_profile_on_flirt_album_btn = (Button) findViewById(R.id.ViewProfOnFlirtAlbumButton);
		view_profile_on_flirt_album_btn.setOnTouchListener(this);
		report_pic_on_flirt_album_btn = (Button) findViewById(R.id.ReportAlbumPicOnFlirtAlbumButton);
		report_pic_on_flirt_album_btn.setOnTouchListener(this);

		search_grid = (GridView) findViewById(R.id.SearchGridView);
		search_grid.setOnItemClickListener(this);

		searchListView = (ListView) findViewById(R.id.SearchListView);
		searchListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {							
				if(isListClicked)
				{
					isListClicked = false;
					gotoPage(pageFlirtProfile);
					// Marks the profile as open, so onResume returns to this page after an
					// activity started on top of it closes.
					editor = getSharedPreferences("isInFlirtProf", MODE_PRIVATE).edit();
					editor.putString("isInFlirtProf", "true");
					editor.commit();
					Vector<Vector<String>> obj = new Vector<Vector<String>>();
					// Each vector row holds ten values in the order uid, name, email, age, gender,
					// location, image, status, online status, distance, as built in
					// parseSearchResponseData. Elements 0 to 8 are passed on, and distance is not
					// shown on the profile.
					final Vector vec = (Vector) vector.get(position);

					final String uid = vec.elementAt(0).toString();
					flirt_id = uid;
					final String nameText = vec.elementAt(1).toString();
					final String emailText = vec.elementAt(2).toString();
					final String DOB = vec.elementAt(3).toString();
					final String sex = vec.elementAt(4).toString();
					final String locationText = vec.elementAt(5).toString();
					final String image = vec.elementAt(6).toString();
					img = image;
					final String status_str = vec.elementAt(7).toString();
					final String online_status = vec.elementAt(8).toString();			
					Runnable r = new Runnable() {				
						public void run() {
							showFlirtProfile(uid, nameText, emailText, DOB, sex, locationText, image, status_str, online_status);							
						}
					};
					// Filling the profile is deferred to a later pass of the main thread's queue,
					// after this click handler has returned.
					handler.post(r);
				}
			}
		});	
		searchLinear = (LinearLayout) findViewById(R.id.searchLinearLayout);
		flirtAlbumScrollLinear = (LinearLayout) findViewById(R.id.FlirtAlbumScrollLinearLayout);

		flirtImgProgressBar = (ProgressBar) findViewById(R.id.FlirtImageProgressBar);
		flirtProfNameHeader = (TextView) findViewById(R.id.FlirtProfNameHeaderTextView);
		findFlirtHeader = (TextView) findViewById(R.id.FindFlirtHeaderTextView);
		flirt_album_img_no = (TextView) findViewById(R.id.FlirtAlbumImageNoTextView);
		viewFlipper = (ViewFlipper) findViewById(R.id.FlirtAmbumImageViewFlipper);
		image1 = (ImageView) findViewById(R.id.FlirtAlbumOnSearchImageView1);
		image2 = (ImageView) findViewById(R.id.FlirtAlbumOnSearchImageView2);
		text = (TextView) this.findViewById(R.id.BlankTextView);
		//----------------SearchDetail--------------------//
		pref = getSharedPreferences("searchLookingFor", MODE_PRIVATE);
		searchLookingForStr = pref.getString("searchLookingFor", "");	
		pref = getSharedPreferences("searchAgeFrom", MODE_PRIVATE);
		searchAgeFromStr = pref.getString("searchAgeFrom", "");	
		pref = getSharedPreferences("searchAgeTo", MODE_PRIVATE);
		searchAgeToStr = pref.getString("searchAgeTo", "");	
		//----------------SearchLocation (set value to searchLocationType)--------------------//
		pref = getSharedPreferences("searchLocation", MODE_PRIVATE);
		searchLocationStr = pref.getString("searchLocation", "");
		System.out.println("searchLocationStr--"+searchLocationStr);
		// Turns the stored location choice into the type/value pair sent in the search request.
		// For nearme the value is the current fix as "lat,long", so 12.5 and -3.25 give
		// "12.5,-3.25". City, state and country read the value from a preferences file of the same
		// name. Any other choice, including an empty one, falls back to world with an empty value.
		if(searchLocationStr.equalsIgnoreCase("nearme"))
		{
			searchLocationType = "latlong";
			double lat = gpsLocation.getLatitude();
			double longi = gpsLocation.getLongitude();
			searchLocationValue = String.valueOf(lat)+","+String.valueOf(longi);
			System.out.println("searchLocationValue--"+searchLocationValue);
		}
		else if(searchLocationStr.equalsIgnoreCase("city"))
		{
			searchLocationType = searchLocationStr;
			pref = getSharedPreferences("city", MODE_PRIVATE);
			searchLocationValue = pref.getString("city", "");
			System.out.println("searchLocationValue--"+searchLocationValue);
		}
		else if(searchLocationStr.equalsIgnoreCase("state"))
		{
			searchLocationType = searchLocationStr;
			pref = getSharedPreferences("state", MODE_PRIVATE);
			searchLocationValue = pref.getString("state", "");	
			System.out.println("searchLocationValue--"+searchLocationValue);
		}
		else if(searchLocationStr.equalsIgnoreCase("country"))
		{
			searchLocationType = searchLocationStr;
			pref = getSharedPreferences("country", MODE_PRIVATE);
			searchLocationValue = pref.getString("country", "");	
			System.out.println("searchLocationValue--"+searchLocationValue);
		}
		else
		{
			searchLocationStr = "world";
			searchLocationType = "world";
			searchLocationValue = "";
		}
		pref = getSharedPreferences("isSearchView", MODE_PRIVATE);
		search_view = pref.getString("isSearchView", "");
		//---------set value after go out from flirt profile--------------//
		editor = getSharedPreferences("isInFlirtProf", MODE_PRIVATE).edit();
		editor.putString("isInFlirtProf", "");
		editor.commit();
		// The toggle button shows the mode it would switch to: list artwork in grid mode, grid
		// artwork otherwise.
		if(search_view.equalsIgnoreCase("grid"))
		{
			listViewBtn.setBackgroundResource(R.drawable.list_view_deselect);
		}
		else
		{
			listViewBtn.setBackgroundResource(R.drawable.grid_view_deselect);
		}
		FrameLayout hotlist_frame = (FrameLayout) findViewById(R.id.HotlistFrameLayout);
		hotlist_frame.setOnClickListener(this);
		gotoPage(pageSearchList);
		// Finds the more panel and hides it. This must run before any press on the more button,
		// which animates more_popup.
		showMorePopUp();
		// Touches that reach the activity itself go to this detector through onTouchEvent, and its
		// fling handler pages through the album images.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		// The search starts at once. The Progress task fetches the hotlist IDs before the search,
		// so the more panel can tell whether a profile is already on the hotlist.
		progress = new Progress().execute("");		
	}	

	/**
	 * Handles press and release for the buttons registered in onCreate. On ACTION_UP a listed
	 * button gets its deselect artwork and the event is consumed. ACTION_DOWN leaves the first
	 * switch and reaches the second, which sets the select artwork and runs the button's action,
	 * so each action fires on press. Any other action, such as a move, returns false.
	 */
	public boolean onTouch(View v, MotionEvent mevent) 
	{
		switch(mevent.getAction()){
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			switch (v.getId()) 
			{
			case R.id.WinkOnSearchBtn:
				wink_on_search_btn.setBackgroundResource(R.drawable.wink_list_deselect);
				return true;
			case R.id.SearchOnFindFlirtBtn:
				searchBtn.setBackgroundResource(R.drawable.search_deselect);
				return true;
			case R.id.MoreOnFlirtProfButton:
				more_flirt_btn.setBackgroundResource(R.drawable.more_deselect);
				return true;
			case R.id.GiftOnFlirtProfButton:
				gift_flirt_btn.setBackgroundResource(R.drawable.give_gift_deselect);
				return true;
			case R.id.ChatOnFlirtProfImgBtn:
				chat_flirt_btn.setBackgroundResource(R.drawable.chat_deselect);
				return true;
			case R.id.WinkOnFlirtProfBtn:
				wink_flirt_btn.setBackgroundResource(R.drawable.wink_deselect);
				return true;		
			case R.id.ReportAlbumPicOnFlirtAlbumButton:
				report_pic_on_flirt_album_btn.setBackgroundResource(R.drawable.report_picture_deselect);
				return true;
			case R.id.ViewProfOnFlirtAlbumButton:
				view_profile_on_flirt_album_btn.setBackgroundResource(R.drawable.view_profile_deselect);
				return true;
			case R.id.SavePicOnFlirtAlbumBtn:
				save_pic_on_flirt_album_btn.setBackgroundResource(R.drawable.save_picture_deselect);
				return true;
			case R.id.CommentOnFlirtAlbumBtn:
				comment_on_flirt_album_btn.setBackgroundResource(R.drawable.comment_deselect);
				return true;
			default:
				break;
			} 
			break;
		default:
			return false;
		}

		// Reached on ACTION_DOWN, or on ACTION_UP for an id the first switch does not list; in the
		// latter case no case here matches either and false is returned.
		switch (v.getId()) 
		{
		case R.id.WinkOnSearchBtn:
			wink_on_search_btn.setBackgroundResource(R.drawable.wink_list_select);
			Intent intent_winklist = new Intent(this, WinkListActivity.class);
			Bundle bundle_winklist = new Bundle();
			bundle_winklist.putString("user_id", user_id);
			intent_winklist.putExtras(bundle_winklist);
			startActivity(intent_winklist);
			return true;
		case R.id.SearchOnFindFlirtBtn:
			searchBtn.setBackgroundResource(R.drawable.search_select);
			Intent intent = new Intent(this, SearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("user_id", user_id);
			intent.putExtras(bundle);
			startActivity(intent);
			return true;
		case R.id.MoreOnFlirtProfButton:
			more_flirt_btn.setBackgroundResource(R.drawable.more_select);
			animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
			animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
			more_popup.startAnimation(animShow);
			more_popup.setVisibility(View.VISIBLE);
			TextView hotlist_status = (TextView) findViewById(R.id.HotlistStatusTextView);
			hotlist_status.setText("Add to hotlist");
			isInHotlist = false;
			// Looks up the shown profile in the cached hotlist IDs, ignoring case, and stops at
			// the first match with isInHotlist true. HotlistFrameLayout's click uses that flag to
			// choose between delete and add. With an empty hotlist the label and the flag stay at
			// add.
			for(int i =0; i<hotlist_id.length; i++)
			{
				System.out.println("hotlist_id[i]== "+hotlist_id[i]);
				if(hotlist_id[i].equalsIgnoreCase(flirt_uid))
				{
					hotlist_status.setText("Remove from hotlist");
					isInHotlist = true;
					break;
				}
				else
				{
					hotlist_status.setText("Add to hotlist");
					isInHotlist = false;
				}
			}		
			return true;
		case R.id.GiftOnFlirtProfButton:
			gift_flirt_btn.setBackgroundResource(R.drawable.give_gift_select);
			// The same bundle is put again after each addition. putExtras copies the bundle's
			// current contents, so the intent ends up with user_id, uid and flirt_name.
			Intent gift_intent = new Intent(this, GiftActivity.class);
			Bundle gift_bundle = new Bundle();
			gift_bundle.putString("user_id", user_id);
			gift_intent.putExtras(gift_bundle);
			gift_bundle.putString("uid", flirt_id);
			gift_intent.putExtras(gift_bundle);
			gift_bundle.putString("flirt_name", flirt_name);
			gift_intent.putExtras(gift_bundle);
			startActivity(gift_intent);
			return true;
		case R.id.ChatOnFlirtProfImgBtn:
			chat_flirt_btn.setBackgroundResource(R.drawable.chat_select);			
			// Set so that returning from chat makes onResume show the profile page again.
			editor = getSharedPreferences("isInFlirtProf", MODE_PRIVATE).edit();
			editor.putString("isInFlirtProf", "true");
			editor.commit();
			Intent intent_chat = new Intent(this, ChatActivity.class);
			Bundle bundle_chat = new Bundle();
			bundle_chat.putString("user_id", user_id);
			intent_chat.putExtras(bundle_chat);
			bundle_chat.putString("uid", flirt_uid);
			intent_chat.putExtras(bundle_chat);
			bundle_chat.putString("img", img);
			intent_chat.putExtras(bundle_chat);
			bundle_chat.putString("flirt_name", flirt_name);
			intent_chat.putExtras(bundle_chat);
			bundle_chat.putBoolean("isFromMyChat", false);
			intent_chat.putExtras(bundle_chat);
			startActivity(intent_chat);
			return true;
		case R.id.WinkOnFlirtProfBtn:   	
			wink_flirt_btn.setBackgroundResource(R.drawable.wink_select);
			inputXmlGenerator = new InputXmlGenerator();
			// The request XML is stored in wink_req before the task starts, because WinkProgress
			// reads it from that field in doInBackground.
			wink_req = inputXmlGenerator.createWinkReqXml(user_id, flirt_uid);					
			winkProgress = new WinkProgress().execute(new String[]{""});
			return true;
		case R.id.ReportAlbumPicOnFlirtAlbumButton:
			report_pic_on_flirt_album_btn.setBackgroundResource(R.drawable.report_picture_select);
			// Reporting runs only after the user confirms. ReportPicProgress reads
			// img_ids[pageDots], which is the image on display when the task runs.
			android.app.AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("Do you really want to report this picture??");
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					reportPicProgress = new ReportPicProgress().execute(new String[]{""});
				}
			}).setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {		
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			alert.show();
			return true;
		case R.id.ViewProfOnFlirtAlbumButton:
			view_profile_on_flirt_album_btn.setBackgroundResource(R.drawable.view_profile_select);
			// Goes back from the album page to the profile and restores the profile header and its
			// back button.
			gotoPage(pageFlirtProfile);
			findFlirtHeader.setVisibility(View.INVISIBLE);
			flirtProfNameHeader.setVisibility(View.VISIBLE);
			back_on_flirtprof.setVisibility(View.VISIBLE);
			back_on_flirt_album.setVisibility(View.INVISIBLE);
			flirt_album_img_no.setVisibility(View.INVISIBLE);
			return true;
		case R.id.SavePicOnFlirtAlbumBtn:
			save_pic_on_flirt_album_btn.setBackgroundResource(R.drawable.save_picture_select);
			// Saves the bitmap of the image on display through MediaStore only when external
			// storage reports MEDIA_MOUNTED. Otherwise an alert is shown and nothing is written.
			Bitmap image = img_bitmap[pageDots];
			System.out.println("image--------"+image);
			String stringOfExternalStorageState = Environment.getExternalStorageState();
			if(stringOfExternalStorageState.equals( Environment.MEDIA_MOUNTED ))
			{
				MediaStore.Images.Media.insertImage(getContentResolver(), image, ".jpg Card Image", ".jpg Card Image");
				ShowAlert("Picture is saved successfully in SD card..");
			}
			else
			{		
				ShowAlert("No SD card available..\nCannot save picture..\nPlease insert SD card to save picture..");
			}
			return true;
		case R.id.CommentOnFlirtAlbumBtn:
			comment_on_flirt_album_btn.setBackgroundResource(R.drawable.comment_select);
			ShowCommentAlert();
			return true;
		}
		return false;
	}
	/**
	 * Click actions for views that have no consuming touch handler: the back buttons, the
	 * list/grid toggle and the hotlist row of the more panel, plus clicks on the touch buttons
	 * that do not come from touch. The wink, chat, more, search and wink-list branches repeat the
	 * touch versions, except that the chat branch passes only user_id and uid.
	 */
	public void onClick(View v) {

		switch (v.getId()) 
		{
		case R.id.WinkOnFlirtProfBtn:  	
			inputXmlGenerator = new InputXmlGenerator();
			wink_req = inputXmlGenerator.createWinkReqXml(user_id, flirt_uid);					
			winkProgress = new WinkProgress().execute(new String[]{""});
			break;
		case R.id.ChatOnFlirtProfImgBtn:
			Intent intent_chat = new Intent(this, ChatActivity.class);
			Bundle bundle_chat = new Bundle();
			bundle_chat.putString("user_id", user_id);
			intent_chat.putExtras(bundle_chat);
			bundle_chat.putString("uid", flirt_uid);
			intent_chat.putExtras(bundle_chat);
			startActivity(intent_chat);
			break;
		case R.id.MoreOnFlirtProfButton:
			// This path loads bottom_in/bottom_out for the panel, while the touch path loads
			// popup_show/popup_hide. animHide is reused by the cancel button and by the hotlist
			// row, so whichever path ran last decides the hide animation.
			animShow = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
			animHide = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
			more_popup.startAnimation(animShow);
			more_popup.setVisibility(View.VISIBLE);
			TextView hotlist_status1 = (TextView) findViewById(R.id.HotlistStatusTextView);
			hotlist_status1.setText("Add to hotlist");
			isInHotlist = false;
			for(int i =0; i<hotlist_id.length; i++)
			{
				if(hotlist_id[i].equalsIgnoreCase(flirt_uid))
				{
					hotlist_status1.setText("Remove from hotlist");
					isInHotlist = true;
					break;
				}
				else
				{
					hotlist_status1.setText("Add to hotlist");
					isInHotlist = false;
				}
			}	
			break;		
		case R.id.HotlistFrameLayout:
		{
			// isInHotlist was set when the more panel opened. Both branches build the request with
			// createAddDelHotListRequestXml. They differ in the field that stores it and the task
			// they start, and both hide the panel before the request goes out.
			if(isInHotlist)
			{
				inputXmlGenerator = new InputXmlGenerator();
				del_hotlist_req = inputXmlGenerator.createAddDelHotListRequestXml(user_id, flirt_uid);
				more_popup.startAnimation(animHide);
				more_popup.setVisibility(View.GONE);				
				delProgress = new DelProgress().execute(new String[]{""});	
			}
			else
			{
				inputXmlGenerator = new InputXmlGenerator();
				add_hotlist_req = inputXmlGenerator.createAddDelHotListRequestXml(user_id, flirt_uid);
				more_popup.startAnimation(animHide);
				more_popup.setVisibility(View.GONE);										
				addProgress = new AddProgress().execute(new String[]{""});	
			}

		}
		break;
		case R.id.BackOnSearchListBtn:			
			// cancel(true) interrupts a running task's thread, and a cancelled task skips
			// onPostExecute, so none of these tasks shows its result dialog after finish.
			if(progress != null && progress.getStatus() == Status.RUNNING ) 
			{
				progress.cancel(true);
			}
			if(winkProgress != null && winkProgress.getStatus() == Status.RUNNING ) 
			{
				winkProgress.cancel(true);
			}
			if(reportPicProgress != null && reportPicProgress.getStatus() == Status.RUNNING ) 
			{
				reportPicProgress.cancel(true);
			}
			if(listViewProgress != null && listViewProgress.getStatus() == Status.RUNNING ) 
			{
				listViewProgress.cancel(true);
			}
			if(delProgress != null && delProgress.getStatus() == Status.RUNNING ) 
			{
				delProgress.cancel(true);
			}
			if(addProgress != null && addProgress.getStatus() == Status.RUNNING ) 
			{
				addProgress.cancel(true);
			}
			if(hotlistProgress != null && hotlistProgress.getStatus() == Status.RUNNING ) 
			{
				hotlistProgress.cancel(true);
			}
			if(flirtAlbumProgress != null && flirtAlbumProgress.getStatus() == Status.RUNNING ) 
			{
				flirtAlbumProgress.cancel(true);
			}
			if(commentProgress != null && commentProgress.getStatus() == Status.RUNNING ) 
			{
				commentProgress.cancel(true);
			}		
			finish();
			back_on_searchList.setVisibility(View.INVISIBLE);
			break;
		case R.id.BackOnFlirtProfBtn:
			// Leaving the profile clears the album strip and the profile flag, then returns to
			// whichever results page isSearchView names.
			flirtAlbumScrollLinear.removeAllViews();
			searchLinear.setVisibility(View.VISIBLE);									
			back_on_searchList.setVisibility(View.VISIBLE);
			back_on_flirtprof.setVisibility(View.INVISIBLE);	
			flirtProfNameHeader.setVisibility(View.INVISIBLE);
			findFlirtHeader.setVisibility(View.VISIBLE);
			editor = getSharedPreferences("isInFlirtProf", MODE_PRIVATE).edit();
			editor.putString("isInFlirtProf", "");
			editor.commit();
			pref = getSharedPreferences("isSearchView", MODE_PRIVATE);
			if(pref.getString("isSearchView", "").equalsIgnoreCase("grid"))
			{
				gotoPage(pageSearchGrid);
			}
			else
			{
				gotoPage(pageSearchList);
			}
			break;
		case R.id.BackOnFlirtAlbumBtn:
			flirtProfNameHeader.setVisibility(View.VISIBLE);
			flirt_album_img_no.setVisibility(View.INVISIBLE);
			back_on_flirt_album.setVisibility(View.INVISIBLE);
			back_on_flirtprof.setVisibility(View.VISIBLE);		
			gotoPage(pageFlirtProfile);			
			break;
		case R.id.SearchOnFindFlirtBtn:
			Intent intent = new Intent(this, SearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("user_id", user_id);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.WinkOnSearchBtn:
			Intent intent_winklist = new Intent(this, WinkListActivity.class);
			Bundle bundle_winklist = new Bundle();
			bundle_winklist.putString("user_id", user_id);
			intent_winklist.putExtras(bundle_winklist);
			startActivity(intent_winklist);
			break;
		case R.id.ListViewOnSearchBtn:

			// The view-mode switch goes through ListViewProgress, which shows a short dialog and
			// posts the swap to the main thread.
			listViewProgress = new ListViewProgress().execute(new String[]{""});
			break;
		default:
			break;
		}

	}
	/**
	 * Chooses the page to show after returning from another activity. Nothing changes while
	 * isSearching is true, because the search task then decides the page. Otherwise an open
	 * profile wins. If no profile is open, a stored total of 0 shows the blank page and disables
	 * the toggle. Any other total, including the default -1 when none is stored yet, shows grid or
	 * list as isSearchView says.
	 */
	@Override
	public void onResume() {
		super.onResume();	

		pref = getSharedPreferences("total", MODE_PRIVATE);
		int total = pref.getInt("total", -1);
		pref = getSharedPreferences("isSearchView", MODE_PRIVATE);
		String searchView = pref.getString("isSearchView", "");
		pref = getSharedPreferences("isInFlirtProf", MODE_PRIVATE);
		String isInFlirtProf = pref.getString("isInFlirtProf", "");
		pref =getSharedPreferences("isSearching", MODE_PRIVATE);
		boolean isSearching = pref.getBoolean("isSearching", false);
		if(!isSearching)
		{
			if(isInFlirtProf.equalsIgnoreCase("true"))
			{
				gotoPage(pageFlirtProfile);
			}
			else
			{
				if(total==0)
				{
					gotoPage(pageBlank);
					text.setText("No search result found..");
					listViewBtn.setClickable(false);
				}
				else if(searchView.equalsIgnoreCase("grid"))
				{	
					gotoPage(pageSearchGrid);			
				}
				else
				{
					gotoPage(pageSearchList);
				}
			}
		}
	}	


	/**
	 * Runs on the Progress task's background thread. It parses the search XML and, when the action
	 * is true, sizes every parallel array to the record count and fills them and the row vector.
	 * It also stores the count under total, then posts the page change and the adapter setup to
	 * the main thread. A failure is caught and printed, and vector keeps only the rows added
	 * before it.
	 */
	private void parseSearchResponseData(byte[] respData)
	{
		SearchReqStatus searchReqStatus;
		vector = new Vector();
		Vector row = new Vector();
		try 
		{
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			searchReqStatus = opXMLGen.getSearchReqStatus(doc);			
			if(searchReqStatus.getAction().toString().equalsIgnoreCase("true"))
			{
				// recordCount rejects a total that is negative, not numeric or larger than the
				// response's byte length by throwing NumberFormatException into the catch below,
				// so the array sizes stay bounded by the data received. For example, a total of "
				// 3 " in a 2,000-byte response gives 3.
				total_records = recordCount(searchReqStatus.getTotalRecord().toString(), respData);
				editor = getSharedPreferences("total", MODE_PRIVATE).edit();
				editor.putInt("total", total_records);
				editor.commit();
				total_search_item = total_records;			
				search_uid = new String[total_records];
				img_uri = new String[total_records];
				search_name = new String[total_records];
				search_emailid = new String[total_records];
				search_dob = new String[total_records];
				search_gender = new String[total_records];
				search_location = new String[total_records];
				search_status = new String[total_records];
				search_online_status = new String[total_records];
				search_distance =  new String[total_records];

				SearchReqStatusInfo searchReqStatusInfo;
				String status_str;
				if(total_records == 0)
				{

				}
				else
				{
					for(int i=0; i<total_records; i++)
					{
						searchReqStatusInfo = new SearchReqStatusInfo();
						searchReqStatusInfo = searchReqStatus.getSearchVec(i);
						String uid = searchReqStatusInfo.getUID();
						String name = searchReqStatusInfo.getName();
						if(name.length()>0)
						{
							// Upper-cases the first character of the name. Pattern.quote and
							// Matcher.quoteReplacement keep characters such as '.' or '$' literal.
							// replaceFirst matches at index 0 because the first occurrence of that
							// character is the character itself. So "anna" becomes "Anna", and a
							// name that starts with a digit is unchanged.
							name = name.replaceFirst(Pattern.quote(String.valueOf(name.charAt(0))), Matcher.quoteReplacement(String.valueOf(name.toUpperCase().charAt(0))));
						}
						String email = searchReqStatusInfo.getEmail();
						String age = searchReqStatusInfo.getDOB();
						// A date-of-birth text shorter than nine characters is treated as missing
						// and shown as empty. Longer text goes to DateToAgeConvertion.dateConv,
						// and the list appends "yrs" to a non-empty result.
						if(age.length()<9)
						{
							age = "";
						}
						else
						{
							age = DateToAgeConvertion.dateConv(age);
						}
						String gender = searchReqStatusInfo.getGender();					
						String location = searchReqStatusInfo.getLocation();						
						String image = searchReqStatusInfo.getImage();						
						status_str = searchReqStatusInfo.getStatus();
						String online_status = searchReqStatusInfo.getOnlineStatus();	
						String distance = searchReqStatusInfo.getDistance();
						search_uid[i] = uid;
						img_uri[i]= image;
						search_name[i] = name;
						search_emailid[i] = email;
						search_dob[i] = age;
						search_gender[i] = gender;
						search_location[i] = location;
						search_status[i] = status_str;
						search_online_status[i] = online_status;
						search_distance[i] = distance;
						// Row layout that the list adapter and list clicks read by index: 0 uid, 1
						// name, 2 email, 3 age, 4 gender, 5 location, 6 image, 7 status, 8 online
						// status, 9 distance.
						Vector vec = new Vector();
						vec.add(uid);
						vec.add(name);
						vec.add(email);
						vec.add(age);
						vec.add(gender);
						vec.add(location);
						vec.add(image);
						vec.add(status_str);
						vec.add(online_status);
						vec.add(distance);
						vector.addElement(vec);
					}
				}
				pref = getSharedPreferences("isSearchView", MODE_PRIVATE);
				search_view = pref.getString("isSearchView", "");

				// View changes must happen on the main thread, so they are posted. The stored view
				// mode is rewritten as grid or list, which turns an unset mode into list.
				Runnable setsearchview = new Runnable() {
					public void run() {	
						if(total_records == 0)
						{
							gotoPage(pageBlank);
							text.setText("No search result found..");
							listViewBtn.setClickable(false);
						}
						else
						{
							if(search_view.equalsIgnoreCase("grid"))
							{			
								editor = getSharedPreferences("isSearchView", MODE_PRIVATE).edit();
								editor.putString("isSearchView", "grid");
								editor.commit();
								gotoPage(pageSearchGrid);	
								search_grid.setAdapter(new SearchImageAdapter(SearchListActivity.this));	
							}
							else
							{
								editor = getSharedPreferences("isSearchView", MODE_PRIVATE).edit();
								editor.putString("isSearchView", "list");
								editor.commit();
								gotoPage(pageSearchList);
								searchListAdapter = new SearchListAdapter(SearchListActivity.this, android.R.layout.simple_list_item_1, vector.toArray(new Object[vector.size()]), searchListView, vector);
								searchListView.setAdapter(searchListAdapter);	
								back_on_searchList.setVisibility(View.VISIBLE);
							}
						}
					}
				};
				handler.post(setsearchview);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}

	/**
	 * Called from FlirtAlbumProgress.onPostExecute, so it runs on the main thread and can build
	 * views directly. It sizes the URI, bitmap and id arrays to the record count. Each image's
	 * text is passed to Base64.decode and then BitmapFactory, and every image gets a 50 by 50
	 * rounded thumbnail with a 10 px left margin. With no images it shows the blank placeholder
	 * layout with its spinner hidden.
	 */
	private void parseAlbumShowImageResponseData(byte[] respData)
	{
		ShowAlbumImageReqStatusInfo showAlbumImageReqStatus;
		try 
		{
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			try 
			{
				showAlbumImageReqStatus = opXMLGen.getAlbumShowImageReqStatusInfo(doc);
				int total_image = recordCount(showAlbumImageReqStatus.getTotalRecord(), respData);				
				flirt_img_uri = new String[total_image];
				img_bitmap = new Bitmap[total_image];
				img_ids = new String[total_image];
				if(total_image != 0)
				{																		
					flirtAlbumScrollLinear.removeAllViews();	
					// The loop counter is the field position, which is shared with the rest of the
					// class. The click listener below does not read it and finds its own index
					// instead.
					for(position=0; position<total_image; position++)
					{
						flirt_img_uri[position] = showAlbumImageReqStatus.getAlbumImage(position).getImg();
						img_ids[position] = showAlbumImageReqStatus.getAlbumImage(position).getImgId();
						final ImageView album_img = new ImageView(this);						
						LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(50, 50);
						ll.setMargins(10, 0, 0, 0);
						album_img.setLayoutParams(ll);
						String s = flirt_img_uri[position];
						try{

							// If decoding throws, the image's img_bitmap slot stays null and its
							// thumbnail gets no picture and no click listener, but the thumbnail
							// is still added to the strip.
							byte[] imgByte = Base64.decode(s);
							final Bitmap bm = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
							img_bitmap[position] = bm;				
							RoundedCornerBitmap roundedCornerBitmap = new RoundedCornerBitmap();	
							Bitmap bmp  = roundedCornerBitmap.getRoundedCornerBitmap(bm);
							album_img.setImageBitmap(bmp);
							album_img.setOnClickListener(new OnClickListener() {

								public void onClick(View v) {	
									int childCount = flirtAlbumScrollLinear.getChildCount();

									// Finds this thumbnail's index by comparing bitmap references
									// over the strip's child count, keeping the last match. With
									// five images, clicking the third sets pageDots to 2 and the
									// label reads "3 of 5".
									for (int j = 0; j<childCount; j++)
									{

										if(img_bitmap[j] == bm)
										{	
											pageDots = j;

										}
									}

									gotoPage(pageFlirtAlbumImage);
									flirtProfNameHeader.setVisibility(View.INVISIBLE);
									back_on_flirtprof.setVisibility(View.INVISIBLE);
									back_on_flirt_album.setVisibility(View.VISIBLE);
									(viewFlipper.getDisplayedChild() == 0 ? image1 : image2).setImageBitmap(bm);
									flirt_album_img_no.setVisibility(View.VISIBLE);
									flirt_album_img_no.setText(pageDots+1 + " of " + img_bitmap.length);
								}
							});

						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}

						// Adding through posted runnables keeps the thumbnails in loop order,
						// since the handler runs its queue first in, first out.
						Runnable r = new Runnable() {
							public void run() {									
								flirtAlbumScrollLinear.addView(album_img);									
							}
						};
						handler.post(r);
					}						
				}
				else
				{
					Runnable r = new Runnable() {
						public void run() {	
							flirtAlbumScrollLinear.removeAllViews();								
							LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View v=inflater.inflate(R.layout.my_prof_blank_album_img, null);										
							ProgressBar image_progress = (ProgressBar) v.findViewById(R.id.ProgressBar1);
							image_progress.setVisibility(View.INVISIBLE);
							flirtAlbumScrollLinear.addView(v);
						}
					};
					handler.post(r);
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

	/**
	 * Stores the action from a hotlist add or delete reply in action. It then posts
	 * HotlistProgress so that the task is executed from the main thread. The task refetches the
	 * hotlist IDs, so the more panel's next lookup reflects the change.
	 */
	private void parseAddDelHotlistResponseData(byte[] respData)
	{
		AddDelHotlistReqStatus addDelHotlistReqStatus;

		try 
		{
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			addDelHotlistReqStatus = opXMLGen.getAddDelHotlistReqStatus(doc);
			action = addDelHotlistReqStatus.getAction();			
			Runnable r = new Runnable() {
				public void run() {						
					hotlistProgress = new HotlistProgress().execute(new String[]{""});
				}
			};	
			handler.post(r);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Stores the wink reply's action for WinkProgress.onPostExecute. Any exception during parsing
	 * sets it to false, so no success alert is shown.
	 */
	private void parseWinkResponseData(byte[] respData)
	{
		WinkReqStatus winkReqStatus;
		try 
		{
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			winkReqStatus = opXMLGen.getWinkReqStatus(doc);
			wink_action = winkReqStatus.getAction();			
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			wink_action = "false";
		}
	}		

	/**
	 * Replaces hotlist_id with the UIDs from the reply. It runs on a background thread, from
	 * Progress and from HotlistProgress. A failure before the count is read leaves the previous
	 * array in place.
	 */
	private void parseHotListIDResponseData(byte[] respData)
	{
		HotlistIDReqStatus hotlistIDReqStatus;
		Vector row = new Vector();
		Vector hash = new Vector();
		try 
		{
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			hotlistIDReqStatus = opXMLGen.getHotlistIDReqStatus(doc);
			total_hotlist = recordCount(hotlistIDReqStatus.getTotalRecord(), respData);
			hotlist_id = new String[total_hotlist];
			for(int i=0; i<total_hotlist; i++)
			{
				hotlist_id[i] = hotlistIDReqStatus.getHotlistIDVec(i).getUID();			     							
			}			
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Parses a record count and bounds it by the response size. The trimmed text must be an
	 * integer from 0 to respData.length; otherwise NumberFormatException is thrown, as parseInt
	 * also does for non-numeric text, and the caller's catch handles it. For example, "12" with a
	 * 40-byte response gives 12, "-1" or "41" throws, and a null response throws for any count.
	 */
	private static int recordCount(String total, byte[] respData)
	{
		int count = Integer.parseInt(total.trim());
		if(count < 0 || respData == null || count > respData.length)
		{
			throw new NumberFormatException("Record count out of range: " + count);
		}
		return count;
	}

	/**
	 * Fills the profile page for one person and records the uid, image and name in the fields that
	 * the wink, chat, gift, hotlist and album code reads. The main photo is downloaded on a new
	 * thread unless the image value is "none". The album strip gets a placeholder, and
	 * FlirtAlbumProgress is started to replace it. Both click latches are reopened at the end,
	 * even after a caught exception.
	 */
	public void showFlirtProfile(String uid, String name, String email, String dob, String sex, String location, String image, String status, String online_status)
	{
		flirt_uid = uid;
		flirt_id = uid;
		img = image;
		this.flirt_name = name;
		findFlirtHeader.setVisibility(View.INVISIBLE);
		flirtProfNameHeader.setVisibility(View.VISIBLE);
		flirtProfNameHeader.setText(name);
		searchLinear.setVisibility(View.GONE);		
		back_on_searchList.setVisibility(View.INVISIBLE);
		back_on_flirtprof.setVisibility(View.VISIBLE);
		TextView flirt_name = (TextView) findViewById(R.id.FlirtNameTextView);
		flirt_name.setText(name);
		TextView flirt_email = (TextView) findViewById(R.id.FlirtEmailTextView);
		flirt_email.setText(email);			
		TextView flirt_dob = (TextView) findViewById(R.id.FlirtDOBTextView);
		flirt_dob.setText(dob);
		TextView flirt_gender = (TextView) findViewById(R.id.FlirtSexTextView);
		flirt_gender.setText(sex);
		TextView flirt_location = (TextView) findViewById(R.id.FlirtLocationTextView);
		flirt_location.setText(location);
		TextView flirt_status = (TextView) findViewById(R.id.FlirtStatusTextView);
		flirt_status.setText(status);
		TextView flirt_online_status = (TextView) findViewById(R.id.FlirtProfOnlineStatusTextView);
		if(online_status.equalsIgnoreCase("true"))
		{
			flirt_online_status.setBackgroundResource(R.drawable.online_img);
		}
		else
		{
			flirt_online_status.setBackgroundResource(R.drawable.offiline_img);
		}
		flirt_img = (FrameLayout) findViewById(R.id.FlirtImageFrameLayout);
		try
		{

			if(!image.equalsIgnoreCase("none"))
			{
				final URL flirt_img_url = new URL(image);
				flirt_img.setBackgroundDrawable(null);
				flirtImgProgressBar.setVisibility(View.VISIBLE);
				new Thread()
				{
					public void run()
					{
						try
						{
							final Bitmap bm = BitmapFactory.decodeStream(flirt_img_url.openStream());
							Runnable r = new Runnable() {
								public void run() {
									// img holds the image of the profile opened last. A download
									// that finishes after another profile was opened fails this
									// check and is not shown.
									if(image.equals(img))
									{
										flirt_img.setBackgroundDrawable(new BitmapDrawable(bm));	
										flirtImgProgressBar.setVisibility(View.INVISIBLE);
									}
								}
							};
							handler.post(r);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}.start();
			}

			else
			{
				flirt_img.setBackgroundResource(R.drawable.no_prof_image);
				flirtImgProgressBar.setVisibility(View.INVISIBLE);
			}
			flirtAlbumScrollLinear.removeAllViews();	
			LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View v=inflater.inflate(R.layout.my_prof_blank_album_img, null);										
			ProgressBar image_progress = (ProgressBar) v.findViewById(R.id.ProgressBar1);
			image_progress.setVisibility(View.INVISIBLE);
			flirtAlbumScrollLinear.addView(v);
			// AsyncTask execution starts here on the main thread, because this method is reached
			// from posted runnables.
			flirtAlbumProgress = new FlirtAlbumProgress().execute(new String[]{""});

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		isListClicked  = true;
		isGridClicked = true;
	}


	/**
	 * Asks for comment text. When the text is not blank after trimming, it builds comment_url for
	 * the image at pageDots and starts CommentProgress, which reads that field. A blank entry only
	 * shows a toast.
	 */
	public void ShowCommentAlert()
	{
		android.app.AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Enter your comment..");
		alert.setTitle("Comment Post..");
		final EditText text = new EditText(this);
		text.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(text);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				if(!text.getText().toString().trim().equalsIgnoreCase(""))
				{
					// the comment text is user input, so it is encoded before going into the query string
					comment_url = Links.soap_url+"phone.php?req=commentpost"+"&uid="+user_id+"&commenton="+flirt_id+"&comments="+Uri.encode(text.getText().toString())+"&imgid="+img_ids[pageDots];
					commentProgress = new CommentProgress().execute(new String[]{""});
				}
				else
				{
					Toast.makeText(SearchListActivity.this, "You haven't posted any comment..", Toast.LENGTH_LONG).show();
				}
			}
		}).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();

			}
		});
		alert.show();
	}

	/**
	 * Shows a message with an Ok button that only dismisses it. Task results and storage messages
	 * use it.
	 */
	public void ShowAlert(String Error)
	{
		android.app.AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(Error);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();

			}
		});
		alert.show();
	}

	/**
	 * Hides the more panel and wires its cancel button to play animHide, which is loaded whenever
	 * the panel is opened.
	 */
	private void showMorePopUp()
	{
		more_popup = (TransparentPanel) findViewById(R.id.more);
		more_popup.setVisibility(View.GONE);
		Button cancel = (Button) findViewById(R.id.MoreCancelButton);
		cancel.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view) 
			{
				more_popup.startAnimation(animHide);
				more_popup.setVisibility(View.GONE);
			}
		});
	}

	GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	/**
	 * Touches that no child view consumed reach the gesture detector, whose fling handler pages
	 * through the album.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}	

	/**
	 * Switches only when p differs from curPage, saving the old page in pagePrev for gotoPrev.
	 * Since curPage starts at 0, the gotoPage(pageSearchList) call in onCreate changes nothing on
	 * screen.
	 */
	public void flipPage(int p){
		if(p!=curPage){
			pagePrev = curPage;
			curPage = p;
			flipper.setDisplayedChild(p);
		}
	}

	/**
	 * Sets the left slide animations before switching, so forward moves slide one way and gotoPrev
	 * the other. gotoPageDown uses the bottom animations.
	 */
	public void gotoPage(int p){
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.left_out));
		flipPage(p);
	}

	public void gotoPrev(){
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.right_out));
		flipPage(pagePrev);
	}

	public void gotoPageDown(int p){
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.bottom_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.bottom_out));
		flipPage(p);
	}

	/**
	 * Grid click. It copies the position into pos and posts the profile fill, which reads the
	 * parallel arrays at that index. The latch keeps a second tap from opening another profile
	 * before the first one is shown.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(isGridClicked)
		{
			isGridClicked = false;
			gotoPage(pageFlirtProfile);
			editor = getSharedPreferences("isInFlirtProf", MODE_PRIVATE).edit();
			editor.putString("isInFlirtProf", "true");
			editor.commit();
			pos = position;
			Runnable r = new Runnable() {
				public void run() {
					showFlirtProfile(search_uid[pos], search_name[pos], search_emailid[pos], search_dob[pos], search_gender[pos], search_location[pos], img_uri[pos], search_status[pos], search_online_status[pos]);
				}
			};
			handler.post(r);
		}
	}

	/**
	 * No key reaches the superclass, so the screen is left through the back button view, whose
	 * handler also cancels the running tasks.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is swallowed; every other key is left unhandled
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	/**
	 * Grid adapter over the parallel result arrays. The count is img_uri.length, and each cell
	 * shows the name, the online state and a rounded photo loaded on its own thread. The image URL
	 * is stored as the view's tag, and a finished download is applied only if the tag still
	 * matches, so a recycled cell never shows a photo meant for an earlier position.
	 */
	public class SearchImageAdapter extends BaseAdapter 
	{
		int i = 0;
		public static final int ACTIVITY_CREATE = 10;
		Context mContext;

		public SearchImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return img_uri.length;
		}	

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) 		
		{
			View v1 = convertView;				
			if(v1 == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				v1 = inflater.inflate(R.layout.search_img, null);
			}
			String searchName = search_name[position];
			TextView search_name = (TextView) v1.findViewById(R.id.SearchIconNameTextView);
			search_name.setText(searchName);		
			String on_status = search_online_status[position];
			ImageView online_status = (ImageView) v1.findViewById(R.id.SearchGridOnlineStatusImageView);
			if(on_status.equalsIgnoreCase("true"))
			{
				online_status.setBackgroundResource(R.drawable.online);
			}
			else
			{
				online_status.setBackgroundResource(R.drawable.offline);
			}
			final ImageView iv = (ImageView)v1.findViewById(R.id.search_icon_image);
			// Clearing the image first keeps a reused cell from showing its previous picture while
			// the new one loads. Cells whose image is "none" stay empty.
			iv.setImageDrawable(null);
			final String img = img_uri[position];
			iv.setTag(img);
			final RoundedCornerBitmap roundedCornerBitmap = new RoundedCornerBitmap();		
			try
			{
				if(!img.equalsIgnoreCase("none"))
				{
					final URL search_img_url = new URL(img);
					new Thread()
					{
						public void run()
						{
							try
							{
								Bitmap bm = BitmapFactory.decodeStream(search_img_url.openStream());
								final Bitmap bmp  = roundedCornerBitmap.getRoundedCornerBitmap(bm);
								Runnable r = new Runnable() {
									public void run() {
										if(img.equals(iv.getTag()))
										{
											iv.setImageBitmap(bmp);
										}
									}
								};
								handler.post(r);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}.start();
				}		
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}					
			return v1;
		}
	}

	/**
	 * Loads drawables by URL and caches them in memory through soft references, which the garbage
	 * collector may clear. A cached drawable that is still live is returned at once. Otherwise
	 * loading starts on a new thread and null is returned, and the callback runs later through a
	 * Handler created on the calling thread. The caller therefore needs a Looper, which the main
	 * thread has here.
	 */
	class AsyncImageLoader 
	{
		private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

		public AsyncImageLoader() {}

		public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback)
		{
			if (imageCache.containsKey(imageUrl)) 
			{
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null) 
				{
					return drawable;
				}
			}
			final Handler handler = new Handler() 
			{
				@Override
				public void handleMessage(Message message) 
				{
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);					
				}
			};
			new Thread()
			{				
				public void run() 
				{
					Drawable drawable = loadImageFromUrl(imageUrl);
					// A failed load caches a reference to null, so the next request for that URL
					// finds no drawable and downloads again. The callback receives null in that
					// case.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}				
			}.start();
			return null;
		}		
		public Drawable loadImageFromUrl(String url) 
		{
			Drawable d = null;
			try 
			{
				InputStream in = (InputStream) this.fetch(url);
				d = Drawable.createFromStream(in, "src");
				in.close();
			} catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
			return d;
		}
		/**
		 * Opens the address with URL.getContent. loadImageFromUrl treats the result as an
		 * InputStream, and a malformed address or an I/O failure propagates to it.
		 */
		public Object fetch(String address) throws MalformedURLException,IOException 
		{
			URL url = new URL(address);
			Object content = url.getContent();
			return content;
		}
	}
	/**
	 * Receives a loaded drawable, which may be null, together with the URL it was requested for,
	 * so the receiver can find the view tagged with that URL.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
	/**
	 * List adapter over the row vector. Each row is built from the ten-element vector at its
	 * position, with a ViewCache kept in the row's tag to avoid repeated lookups. Photos go
	 * through AsyncImageLoader. Its callback finds the ImageView by the image URL set as its tag,
	 * so a row reused for another person is not updated with the old photo.
	 */
	private class SearchListAdapter extends ArrayAdapter<Object>
	{
		ViewCache viewCache;
		Object[] search;
		ListView listView;
		Vector vector;	
		AsyncImageLoader asyncImageLoader;		
		public SearchListAdapter(Context context, int textViewResourceId,
				Object[] search, ListView searchList, Vector vector) 
		{
			super(context, textViewResourceId, search);
			this.search = search;	
			listView = searchList;
			this.vector = vector;
			asyncImageLoader = new AsyncImageLoader();
		}	

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				v = li.inflate(R.layout.search_list_item, null);
			}  

			View rowView;
			// While setPos is -1 this branch always runs. A row is returned unchanged only when
			// setPos equals its position.
			if((setPos != position) || setPos == -1)
			{
				Activity activity = (Activity) this.getContext();
				// A reused row already carries its ViewCache in its tag. A newly inflated row gets
				// one created for it and stored there.
				ViewCache viewCache = new ViewCache(convertView);
				rowView = convertView;
				if(rowView == null) {
					LayoutInflater inflater = activity.getLayoutInflater();
					rowView = inflater.inflate(R.layout.search_list_item, null);
					viewCache = new ViewCache(rowView);
					rowView.setTag(viewCache);
				} else {               
					viewCache = (ViewCache)rowView.getTag();
				}
				Vector element = (Vector) vector.elementAt(position);
				final String uid = element.elementAt(0).toString();
				TextView name = viewCache.getTextView1();
				String nameText = element.elementAt(1).toString();
				name.setText(nameText);	
				String email = element.elementAt(2).toString();
				TextView ageText = viewCache.getTextView2();	
				String age = element.elementAt(3).toString();
				if(!age.equalsIgnoreCase(""))
				{
					ageText.setText(age+"yrs");
				}
				else
				{
					ageText.setText("");
				}
				TextView gender = viewCache.getTextView4();	
				final String sex = element.elementAt(4).toString();
				gender.setText(element.elementAt(4).toString());
				String location = element.elementAt(5).toString();
				final String image = element.elementAt(6).toString();
				final String status_str = element.elementAt(7).toString();
				TextView status_flirt = viewCache.getTextView3();
				TextView leftQuote = viewCache.getTextView7();
				TextView rightQuote = viewCache.getTextView8();

				if(status_str.equalsIgnoreCase(""))
				{
					leftQuote.setVisibility(View.INVISIBLE);
					rightQuote.setVisibility(View.INVISIBLE);
				}
				else
				{
					leftQuote.setVisibility(View.VISIBLE);
					rightQuote.setVisibility(View.VISIBLE);
				}

				status_flirt.setText(status_str);
				String distance = element.elementAt(9).toString();
				TextView distanceText = viewCache.getTextView5();
				// Distance is shown as given with a suffix, so "3.2" becomes "3.2 miles away". Age
				// likewise gets "yrs" unless it is empty.
				distanceText.setText(distance + " miles away");
				String online_status = element.elementAt(8).toString();
				TextView onlineText = viewCache.getTextView6();
				ImageView online_image = viewCache.getImage1();
				if(online_status.equalsIgnoreCase("true"))
				{
					onlineText.setText("Online");
					onlineText.setTextColor(Color.GREEN);
					online_image.setBackgroundResource(R.drawable.online);
				}
				else
				{
					onlineText.setText("Offline");
					onlineText.setTextColor(Color.GRAY);
					online_image.setBackgroundResource(R.drawable.offline);
				}
				ImageView imageView = viewCache.getImage();
				imageView.setTag(image);
				if(!image.equalsIgnoreCase("none"))
				{
					// loadDrawable returns a cached drawable or null. On null, the gender icon is
					// set as the background until the callback sets the photo. Any sex other than
					// "male" (ignoring case) gets the female icon.
					Drawable cachedImage = asyncImageLoader.loadDrawable(image, new ImageCallback() {				

						public void imageLoaded(Drawable imageDrawable, String imageUrl) 
						{
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
							if (imageViewByTag != null) 
							{
								imageViewByTag.setImageDrawable(imageDrawable);
							}						
						}
					});					
					imageView.setImageDrawable(cachedImage);	
					imageView.setScaleType(ScaleType.FIT_XY);
					if(cachedImage == null)
					{
						if(sex.equalsIgnoreCase("male"))
						{
							imageView.setBackgroundResource(R.drawable.male_icon);
						}
						else
						{
							imageView.setBackgroundResource(R.drawable.female_icon);
						}
					}
				}
				else
				{
					imageView.setImageDrawable(null);
					if(sex.equalsIgnoreCase("male"))
					{
						imageView.setBackgroundResource(R.drawable.male_icon);
					}
					else
					{
						imageView.setBackgroundResource(R.drawable.female_icon);
					}
				}
			}
			else
			{
				rowView = v;
			}
			return rowView;
		}
	} 

	/**
	 * Looks up each child view of a row on first request and keeps it, so later rebinds of the
	 * same row skip findViewById.
	 */
	class ViewCache 
	{
		private View baseView;
		private TextView textView1;     
		private TextView textView2;       
		private TextView textView3;  
		private TextView textView4;       
		private TextView textView5;
		private TextView textView6;	
		private TextView textView7;
		private TextView textView8;
		private Button button4;
		private ImageView image, image1;

		public ViewCache(View baseView) 
		{
			this.baseView = baseView;
		}
		public TextView getTextView1() 		
		{
			if(textView1 == null) {
				textView1 = (TextView) baseView.findViewById(R.id.SearchNameTextView);
			}
			return textView1;
		}
		public TextView getTextView2() 
		{
			if(textView2 == null) {
				textView2 = (TextView) baseView.findViewById(R.id.SearchAgeTextView);
			}
			return textView2;
		}
		public TextView getTextView3() 
		{
			if(textView3 == null) {
				textView3 = (TextView) baseView.findViewById(R.id.FlirtStatusOnListTextView);
			}
			return textView3;
		} 
		public TextView getTextView4() 
		{
			if(textView4 == null) {
				textView4 = (TextView) baseView.findViewById(R.id.SearchGenderTextView);
			}
			return textView4;
		} 
		public TextView getTextView5() 
		{
			if(textView5 == null) {
				textView5 = (TextView) baseView.findViewById(R.id.SearchDistanceTextView);
			}
			return textView5;
		}
		public TextView getTextView6() 
		{
			if(textView6 == null) {
				textView6 = (TextView) baseView.findViewById(R.id.SearchOnlineStatusTextView);
			}
			return textView6;
		}	
		public TextView getTextView7() 
		{
			if(textView7 == null) {
				textView7 = (TextView) baseView.findViewById(R.id.LeftQuoteTextView);
			}
			return textView7;
		}
		public TextView getTextView8() 
		{
			if(textView8 == null) {
				textView8 = (TextView) baseView.findViewById(R.id.RightQuoteTextView);
			}
			return textView8;
		}
		public Button getButton4() 
		{
			if(button4 == null) {
				button4 = (Button) baseView.findViewById(R.id.WinkOnSearchBtn);
			}
			return button4;
		}
		public ImageView getImage() 
		{
			if(image == null) {
				image = (ImageView) baseView.findViewById(R.id.SearchImageView);
			}
			return image;
		}
		public ImageView getImage1() 
		{
			if(image1 == null) {
				image1 = (ImageView) baseView.findViewById(R.id.SearchOnlineStatusImageView);
			}
			return image1;
		}		
	} 	
	/**
	 * Pages the album image on horizontal flings. A fling is rejected if it drifts more than 250
	 * px vertically. It counts when it travels over 120 px horizontally at more than 200 px/s. A
	 * right-to-left fling advances pageDots and a left-to-right fling goes back; at either end the
	 * fling is consumed without moving.
	 */
	public class MyGestureDetector extends SimpleOnGestureListener {

		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {

				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				{
					return false;
				}
				// right to left swipe
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.left_out));
					// Example: with 3 images and pageDots at 1, a left fling sets pageDots to 2
					// and the label to "3 of 3". Another left fling then stops here.
					if(pageDots == img_bitmap.length - 1)
					{
						return true;
					}
					else
					{
						pageDots++;
						viewFlipper.showNext();
						// The two image views take turns. After showNext, the view now on display
						// receives the bitmap.
						if(viewFlipper.getDisplayedChild() == 0)
						{
							image1.setImageBitmap(img_bitmap[pageDots]);
						}
						else
						{
							image2.setImageBitmap(img_bitmap[pageDots]);
						}
						flirt_album_img_no.setText(pageDots+1 + " of " + img_bitmap.length);
					}

				}  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.right_out));
					if(pageDots == 0)
					{
						return true;
					}
					else
					{
						pageDots--;
						viewFlipper.showPrevious();
						if(viewFlipper.getDisplayedChild() == 0)
						{
							image1.setImageBitmap(img_bitmap[pageDots]);
						}
						else
						{
							image2.setImageBitmap(img_bitmap[pageDots]);
						}
						flirt_album_img_no.setText(pageDots+1 + " of " + img_bitmap.length);
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			return false;
		}

	}

	/**
	 * Initial search task. onPreExecute shows a cancellable dialog and sets isSearching so that
	 * onResume leaves the page choice alone. doInBackground fetches the hotlist IDs, then sends
	 * the search XML and parses the reply. onPostExecute either reports a network problem and
	 * closes the screen after OK, or clears isSearching.
	 */
	private class Progress extends AsyncTask<String, Void, Void> 
	{

		protected void onPreExecute() 
		{ 
			dialog = new MyProgressDialog(SearchListActivity.this, "Searching.. Wait..");
			dialog.setCancelable(true);
			dialog.show();		
			editor  = getSharedPreferences("isSearching", MODE_PRIVATE).edit();
			editor.putBoolean("isSearching", true);
			editor.commit();
		}

		protected Void doInBackground(String... params) 
		{
			String URL = Links.soap_url + "phone.php?req=hotlist&uid=" + user_id;			
			try
			{
				Connection c = new Connection();
				// A failed hotlist fetch is only printed. The search still runs with the previous
				// hotlist_id array.
				c.setURLStirng(URL);
				String resp_show = c.Receiver("POST");
				parseHotListIDResponseData(resp_show.getBytes());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			inputXmlGenerator = new InputXmlGenerator();		
			System.out.println("searchLocationValue-- "+searchLocationValue);
			String search_req = inputXmlGenerator.createSearchRequestXml(user_id, searchLookingForStr, searchAgeFromStr, searchAgeToStr, searchLocationType, searchLocationValue);  		
			System.out.println("search_req=="+search_req);
			conn = new Connection(url, search_req, "userSearch");  		
			conn.connect();    		
			System.out.println("---search_resp----- "+conn.getStringResponseData());    		
			parseSearchResponseData(conn.getResponseData());    		
			return null;
		}	
		protected void onPostExecute(Void unused) {
			// When the connection reports a timeout ("true"), the user is told, and tapping OK
			// cancels any running task and closes the screen.
			if(conn.getTimeOutStatus().equalsIgnoreCase("true"))
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(SearchListActivity.this); 
				alert.setMessage("Network problem..");
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int which) 
					{
						dialog.dismiss();
						if(progress != null && progress.getStatus() == Status.RUNNING ) 
						{
							progress.cancel(true);
						}
						if(winkProgress != null && winkProgress.getStatus() == Status.RUNNING ) 
						{
							winkProgress.cancel(true);
						}
						if(reportPicProgress != null && reportPicProgress.getStatus() == Status.RUNNING ) 
						{
							reportPicProgress.cancel(true);
						}
						if(listViewProgress != null && listViewProgress.getStatus() == Status.RUNNING ) 
						{
							listViewProgress.cancel(true);
						}
						if(delProgress != null && delProgress.getStatus() == Status.RUNNING ) 
						{
							delProgress.cancel(true);
						}
						if(addProgress != null && addProgress.getStatus() == Status.RUNNING ) 
						{
							addProgress.cancel(true);
						}
						if(hotlistProgress != null && hotlistProgress.getStatus() == Status.RUNNING ) 
						{
							hotlistProgress.cancel(true);
						}
						if(flirtAlbumProgress != null && flirtAlbumProgress.getStatus() == Status.RUNNING ) 
						{
							flirtAlbumProgress.cancel(true);
						}
						if(commentProgress != null && commentProgress.getStatus() == Status.RUNNING ) 
						{
							commentProgress.cancel(true);
						}
						finish();
					}
				});
				alert.show();
			}
			else
			{
				back_on_searchList.setVisibility(View.VISIBLE);
				editor  = getSharedPreferences("isSearching", MODE_PRIVATE).edit();
				editor.putBoolean("isSearching", false);
				editor.commit();
			}
			dialog.dismiss();					
		}

	}

	/**
	 * Sends the wink XML prepared in wink_req and reports the result. The timeout alert and the
	 * success alert are checked separately, and wink_action alone decides the second.
	 */
	private class WinkProgress extends AsyncTask<String, Void, Void> 
	{

		protected void onPreExecute() 
		{
			dialog = new MyProgressDialog(SearchListActivity.this, "");
			dialog.show();		
		}

		protected Void doInBackground(String... params) 
		{  				
			conn = new Connection(url, wink_req, "userWink");
			conn.connect();
			parseWinkResponseData(conn.getResponseData());
			return null;
		}	
		protected void onPostExecute(Void unused) 
		{
			dialog.dismiss();
			if(conn.getTimeOutStatus().equalsIgnoreCase("true"))
			{
				ShowAlert("Network problem..");
			}
			if(wink_action.equalsIgnoreCase("true"))
			{
				ShowAlert("You have winked to "+flirt_name+"..");
			}					
		}
	}	

	/**
	 * Toggles between list and grid. doInBackground posts the switch to the main thread: list
	 * becomes grid, grid becomes list, and an unset mode becomes grid. The toggle artwork is set
	 * to the mode it would switch to next. The dismissal of dialog1 is also posted, so it runs
	 * after the switch in queue order.
	 */
	private class ListViewProgress extends AsyncTask<String, Void, Void> 
	{
		MyProgressDialog dialog1;
		protected void onPreExecute() 
		{
			dialog1 = new MyProgressDialog(SearchListActivity.this, "");
			dialog1.show();	
		}

		protected Void doInBackground(String... params) 
		{
			pref = getSharedPreferences("isSearchView", MODE_PRIVATE);
			search_view = pref.getString("isSearchView", "");
			System.out.println("search_view after parase== "+search_view);
			Runnable setsearchview = new Runnable() 
			{
				public void run() 
				{
					if(search_view.equalsIgnoreCase("list"))
					{		
						editor = getSharedPreferences("isSearchView", MODE_PRIVATE).edit();
						editor.putString("isSearchView", "grid");
						editor.commit();
						gotoPage(pageSearchGrid);
						listViewBtn.setBackgroundResource(R.drawable.list_view_deselect);
						search_grid.setAdapter(new SearchImageAdapter(SearchListActivity.this));	
					}
					else if(search_view.equalsIgnoreCase("grid"))
					{
						editor = getSharedPreferences("isSearchView", MODE_PRIVATE).edit();
						editor.putString("isSearchView", "list");
						editor.commit();
						listViewBtn.setBackgroundResource(R.drawable.grid_view_deselect);
						gotoPage(pageSearchList);
						// Each time list mode is shown, a new adapter is built from the current
						// vector.
						searchListAdapter = new SearchListAdapter(SearchListActivity.this, android.R.layout.simple_list_item_1, vector.toArray(new Object[vector.size()]), searchListView, vector);
						searchListView.setAdapter(searchListAdapter);	
						back_on_searchList.setVisibility(View.VISIBLE);
					}
					else
					{
						editor = getSharedPreferences("isSearchView", MODE_PRIVATE).edit();
						editor.putString("isSearchView", "grid");
						editor.commit();
						listViewBtn.setBackgroundResource(R.drawable.list_view_deselect);
						gotoPage(pageSearchGrid);								
						search_grid.setAdapter(new SearchImageAdapter(SearchListActivity.this));
					}
				}
			};
			handler.post(setsearchview);
			return null;

		}	
		protected void onPostExecute(Void unused) 
		{
			Runnable r = new Runnable() 
			{					
				public void run() 
				{
					dialog1.dismiss();
				}
			};
			handler.post(r);
		}

	}

	/**
	 * Sends the add request held in add_hotlist_req. The reply parser posts a hotlist refresh, and
	 * only a timeout is reported to the user.
	 */
	private class AddProgress extends AsyncTask<String, Void, Void> 
	{
		protected void onPreExecute() 
		{
			dialog = new MyProgressDialog(SearchListActivity.this, "Adding to your hotlist.. Wait..");
			dialog.show();		
		}

		protected Void doInBackground(String... params) 
		{  				
			conn = new Connection(url, add_hotlist_req, "userHotlist");
			conn.connect();
			parseAddDelHotlistResponseData(conn.getResponseData());		
			return null;
		}	
		protected void onPostExecute(Void unused) 
		{
			dialog.dismiss();
			if(conn.getTimeOutStatus().equalsIgnoreCase("true"))
			{
				ShowAlert("Network problem..");
			}					
		}
	}	

	/**
	 * Same flow as AddProgress, using del_hotlist_req and its own dialog text.
	 */
	private class DelProgress extends AsyncTask<String, Void, Void> 
	{
		protected void onPreExecute() 
		{
			dialog = new MyProgressDialog(SearchListActivity.this, "Deleting from your hotlist.. Wait..");
			dialog.show();		
		}

		protected Void doInBackground(String... params) 
		{  				
			conn = new Connection(url, del_hotlist_req, "userHotlist");
			conn.connect();
			parseAddDelHotlistResponseData(conn.getResponseData());	
			return null;
		}	
		protected void onPostExecute(Void unused) 
		{
			dialog.dismiss();
			if(conn.getTimeOutStatus().equalsIgnoreCase("true"))
			{
				ShowAlert("Network problem..");
			}					
		}
	}	

	/**
	 * Refetches the hotlist IDs with a query-string request and no dialog. It is started after
	 * each add or delete reply is parsed.
	 */
	public class HotlistProgress extends AsyncTask<String, Void, Void> 
	{

		protected Void doInBackground(String... params) 
		{
			String URL = Links.soap_url + "phone.php?req=hotlist&uid=" + user_id;			
			try
			{
				Connection c = new Connection();
				c.setURLStirng(URL);
				String resp_show = c.Receiver("POST");
				parseHotListIDResponseData(resp_show.getBytes());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return null;		
		}		
	}	

	/**
	 * Fetches the album of flirt_uid into resp_show in the background, then parses it in
	 * onPostExecute on the main thread, where the thumbnails are built. If the fetch throws,
	 * resp_show keeps its earlier value and that value is parsed instead.
	 */
	public class FlirtAlbumProgress extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... params) 
		{
			String URL = Links.soap_url + "phone.php?req=alimageShow&uid=" + flirt_uid;			
			try
			{
				Connection c = new Connection();
				c.setURLStirng(URL);
				resp_show = c.Receiver("POST");					
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) 
		{
			parseAlbumShowImageResponseData(resp_show.getBytes());
		}
	}

	/**
	 * Reports the album image at pageDots. The dialog is created along with the task object in the
	 * confirm button's handler. A reply equal to true (ignoring case) shows success; any other
	 * reply, including the false set after a caught failure, shows the server message.
	 */
	public class ReportPicProgress extends AsyncTask<String, Void, Void>
	{
		MyProgressDialog dialog = new  MyProgressDialog(SearchListActivity.this, "Reporting.. Wait..");
		@Override
		protected void onPreExecute() 
		{			
			dialog.show();			
		}
		@Override
		protected Void doInBackground(String... params) 
		{
			try
			{
				String url = Links.soap_url+"phone.php?req=reportpic&uid=" + user_id + "&picid=" + img_ids[pageDots];
				Connection c = new Connection();
				c.setURLStirng(url);
				report_pic_resp = c.Receiver("POST");
				System.out.println("report_pic_resp--"+report_pic_resp);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				report_pic_resp = "false";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) 
		{
			dialog.dismiss();
			if(report_pic_resp.equalsIgnoreCase("true"))
			{
				ShowAlert("You have successfully report this picture..");
			}
			else
			{
				ShowAlert("Server is not responding..");
			}
		}
	}

	/**
	 * Sends the request in comment_url, which ShowCommentAlert prepared. A confirmation is shown
	 * only when the reply is true (ignoring case); other replies show nothing.
	 */
	public class CommentProgress extends AsyncTask<String, Void, Void> 
	{
		MyProgressDialog dialog = new  MyProgressDialog(SearchListActivity.this, "Comment posting.. Wait..");
		@Override
		protected void onPreExecute() 
		{			
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... arg0) 
		{
			try
			{					
				Connection c = new Connection();
				c.setURLStirng(comment_url);
				comment_resp = c.Receiver("POST");
				System.out.println("response--- "+comment_resp);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				comment_resp = "false";
			}
			return null;
		}	

		@Override
		protected void onPostExecute(Void unused) 
		{	
			dialog.dismiss();
			if(comment_resp.equalsIgnoreCase("true"))
			{
				android.app.AlertDialog.Builder alert = new AlertDialog.Builder(SearchListActivity.this);
				alert.setMessage("Your comment has posted successfully..");
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();

					}
				});
				alert.show();
			}
		}
	}

}
