/*
 * Shows the user's winklist and, on request, the list of people who winked at them, in a
 * three-page ViewFlipper that has a blank page for empty results. onCreate reads user_id from the
 * intent and starts Progress. Progress builds a request XML, posts it through Connection on a
 * background thread, and parses the reply into vector, one ten-element Vector per row. Its
 * onPostExecute then picks the winklist page or the blank page and binds WinkListAdapter. The
 * who-wink-me button runs WhoWinkMeProgress the same way into whoWinkMeList. The tasks share the
 * dialog and conn fields, and each run reassigns them; flipPage tracks curPage and pagePrev so the
 * list back button can return to the earlier page.
 */
package com.mob.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.mob.app.storage.ShowWinkListReqStatus;
import com.mob.app.storage.ShowWinkListReqStatusInfo;
import com.mob.app.storage.WhoWinkMeReqStatus;
import com.mob.app.storage.WhoWinkMeReqStatusInfo;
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

public class WinkListActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	SharedPreferences pref;
	SharedPreferences.Editor editor;

	/**
	 * The page constants are child indices in the order onCreate adds the views, and flipPage
	 * passes them straight to setDisplayedChild, so the order of addView calls must stay in step
	 * with these values.
	 */
	public static int pageWinklist = 0;
	public static int pageWhoWinkMe = 1;
	public static int pageBlank = 2;
	/**
	 * curPage starts at 0 (pageWinklist) by field default, matching the child the flipper shows
	 * first; pagePrev holds the page shown before the last real flip and is what gotoPrev returns
	 * to.
	 */
	public int curPage;
	public int pagePrev;

	ViewFlipper flipper;

	MyProgressDialog dialog;
	InputXmlGenerator inputXmlGenerator;
	ListView wink_listView, who_wink_me_listView;
	TextView my_winklist_header, who_wink_me_header, text;
	Button back, back_on_who_wink_me, who_wink_me_btn;

	String user_id, url, wink_list_req, add_hotlist_req, del_hotlist_req;
	Connection conn;
	WinkListAdapter winkListAdapter;
	WhoWinkMeAdapter whoWinkMeAdapter;
	Context context;
	Vector vector, whoWinkMeList;
	/**
	 * setPos of -1 means no row position skips binding in getView. The two totals are written only
	 * by the parsers and choose between list and blank page; they stay 0 when a reply is empty or
	 * its action is not "true".
	 */
	int setPos = -1, total_records, total_who_wink_records;
	/**
	 * Holds the action string from the last parsed hotlist add or delete reply, and keeps its old
	 * value if parsing throws.
	 */
	String action = "";

	private AsyncTask<String, Void, Void> progress, whoWinkMeProgress;

	InputXmlGenerator inputXMLGenerator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wink_list_flipper);

		vector = new Vector();
		whoWinkMeList = new Vector();

		// All four tasks post to this one endpoint and differ only in the request body and the
		// operation name passed to Connection.
		url = Links.soap_url + "ws/index.php";
		context = WinkListActivity.this;

		// The starting intent must carry extras holding user_id; with no extras getExtras returns
		// null and the next line throws.
		Bundle bundle = getIntent().getExtras();
		user_id = bundle.getString("user_id");

		flipper = (ViewFlipper) findViewById(R.id.WinkListViewFlipper);

		// Children go in at explicit indices 0, 1 and 2 to match the page constants, and their
		// inner views are then found through the activity because the flipper is part of the
		// content view.
		flipper.addView(View.inflate(this, R.layout.winklist_page, null),
				pageWinklist);
		flipper.addView(View.inflate(this, R.layout.who_wink_me_page, null),
				pageWhoWinkMe);
		flipper.addView(View.inflate(this, R.layout.blank_page, null),
				pageBlank);

		back = (Button) findViewById(R.id.BackOnWinkListBtn);
		back.setOnClickListener(this);

		back_on_who_wink_me = (Button) findViewById(R.id.BackOnWhoWinkBtn);
		back_on_who_wink_me.setOnClickListener(this);

		who_wink_me_btn = (Button) findViewById(R.id.WhoWinkMeBtn);
		who_wink_me_btn.setOnTouchListener(this);
		who_wink_me_btn.setOnClickListener(this);

		wink_listView = (ListView) findViewById(R.id.WinkListView);
		who_wink_me_listView = (ListView) findViewById(R.id.WhoThinkHotListView);

		my_winklist_header = (TextView) findViewById(R.id.MyWinklistHeaderTextView);
		who_wink_me_header = (TextView) findViewById(R.id.WhoWinkMeHeaderTextView);

		text = (TextView) findViewById(R.id.BlankTextView);

		// The task is kept in a field so the winklist back button can cancel it while it runs.
		progress = new Progress().execute("");
	}

	/**
	 * For the who-wink-me button, a press shows the pressed background, swaps the buttons and
	 * starts WhoWinkMeProgress, and a release restores the background. Returning true on both
	 * skips the button's own touch handling, so a touch does not also reach its OnClickListener.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			switch (v.getId()) {
			case R.id.WhoWinkMeBtn:
				who_wink_me_btn.setBackgroundResource(R.drawable.who_wink_me_select);
				back_on_who_wink_me.setVisibility(View.VISIBLE);
				back.setVisibility(View.INVISIBLE);
				who_wink_me_btn.setVisibility(View.INVISIBLE);

				whoWinkMeProgress = new WhoWinkMeProgress().execute("");
				return true;
			}
			// Returning false for other views lets their normal touch handling run.
			return false;
		}
		case MotionEvent.ACTION_UP: {
			switch (v.getId()) {
			case R.id.WhoWinkMeBtn:
				who_wink_me_btn
						.setBackgroundResource(R.drawable.who_wink_me_deselect);
				return true;
			}
			return false;
		}
		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BackOnWinkListBtn: {

			// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so cancelling here
			// keeps a late result from flipping pages or showing an alert on a finishing activity.
			if (progress != null) {
				if (progress.getStatus() == AsyncTask.Status.RUNNING) {
					progress.cancel(true);
				}
			}

			if (whoWinkMeProgress != null) {
				if (whoWinkMeProgress.getStatus() == AsyncTask.Status.RUNNING) {
					whoWinkMeProgress.cancel(true);
				}
			}

			finish();
			break;
		}
		case R.id.BackOnWhoWinkBtn: {

			// The blank page's text may have been replaced by the who-wink-me message, so an empty
			// winklist re-shows it with its own text. Otherwise gotoPrev returns: with curPage 1
			// and pagePrev 0, it flips back to the winklist.
			if (total_records == 0) {
				gotoPage(pageBlank);
				text.setText("You have none in your winklist..");
			} else {
				gotoPrev();
			}

			// Puts the header and buttons back to the winklist state whichever page was chosen
			// above.
			my_winklist_header.setVisibility(View.VISIBLE);
			who_wink_me_header.setVisibility(View.INVISIBLE);
			back_on_who_wink_me.setVisibility(View.INVISIBLE);
			back.setVisibility(View.VISIBLE);
			who_wink_me_btn.setVisibility(View.VISIBLE);
			break;
		}
		// Same button swap as the touch handler, without the background change; being the last
		// case, it needs no break.
		case R.id.WhoWinkMeBtn: {
			back_on_who_wink_me.setVisibility(View.VISIBLE);
			back.setVisibility(View.INVISIBLE);
			who_wink_me_btn.setVisibility(View.INVISIBLE);

			whoWinkMeProgress = new WhoWinkMeProgress().execute("");
		}
		}
	}

	/**
	 * Loads the winklist. onPreExecute and onPostExecute run on the UI thread around the network
	 * work in doInBackground, so the dialog shows before the request and is dismissed after the
	 * page is chosen.
	 */
	private class Progress extends AsyncTask<String, Void, Void> {
		protected void onPreExecute() {
			dialog = new MyProgressDialog(WinkListActivity.this,
					"Fetching data.. Wait..");
			dialog.show();
		}

		protected Void doInBackground(String... params) {
			inputXmlGenerator = new InputXmlGenerator();
			wink_list_req = inputXmlGenerator.createWinkListReqXml(user_id);
			conn = new Connection(url, wink_list_req, "showwinklist");
			conn.connect();
			// An empty reply skips parsing, leaving total_records and vector as they were: 0 and
			// empty on the first run, which leads to the blank page.
			if (!conn.getStringResponseData().equalsIgnoreCase(""))
				parseShowWinkListResponseData(conn.getResponseData());
			return null;
		}

		protected void onPostExecute(Void unused) {
			// On a timeout no page is chosen, so the flipper stays on whatever child it was
			// showing, and only the alert appears.
			if (conn.getTimeOutStatus().equalsIgnoreCase("true")) {
				ShowAlert("Network problem..");
			} else {
				if (total_records == 0) {
					gotoPage(pageBlank);
					text.setText("You have none in your winklist..");
				} else {
					gotoPage(pageWinklist);

					// The array snapshot sets the adapter's row count, while getView reads each
					// row from the live vector by position, so both must hold the same rows when
					// the adapter is built.
					winkListAdapter = new WinkListAdapter(WinkListActivity.this,
							android.R.layout.simple_list_item_1,
							vector.toArray(new Object[vector.size()]),
							wink_listView, vector);
					wink_listView.setAdapter(winkListAdapter);
				}
			}

			dialog.dismiss();
		}
	}

	/**
	 * Loads the list of people who winked at the user, mirroring Progress but filling
	 * whoWinkMeList and total_who_wink_records.
	 */
	private class WhoWinkMeProgress extends AsyncTask<String, Void, Void> {
		protected void onPreExecute() {
			dialog = new MyProgressDialog(WinkListActivity.this,
					"Fetching data.. Wait..");
			dialog.show();
		}

		protected Void doInBackground(String... params) {
			inputXMLGenerator = new InputXmlGenerator();
			String who_wink_me_req = inputXMLGenerator
					.createWhoWinkMeReqXml(user_id);
			conn = new Connection(url, who_wink_me_req, "winkMe");
			conn.connect();
			if (!conn.getStringResponseData().equalsIgnoreCase(""))
				parseWhoWinkMeResponseData(conn.getResponseData());
			return null;
		}

		protected void onPostExecute(Void unused) {
			if (conn.getTimeOutStatus().equalsIgnoreCase("true")) {
				ShowAlert("Network problem..");
			} else {
				// The headers switch only when no timeout occurred; on a timeout the button swap
				// made when the task started stays in place.
				my_winklist_header.setVisibility(View.INVISIBLE);
				who_wink_me_header.setVisibility(View.VISIBLE);

				if (total_who_wink_records == 0) {
					gotoPage(pageBlank);
					text.setText("None wink you..");
				} else {
					gotoPage(pageWhoWinkMe);

					// Repeats the button visibility that the touch and click handlers already set
					// when this task was started.
					back_on_who_wink_me.setVisibility(View.VISIBLE);
					back.setVisibility(View.INVISIBLE);
					who_wink_me_btn.setVisibility(View.INVISIBLE);

					whoWinkMeAdapter = new WhoWinkMeAdapter(
							WinkListActivity.this,
							android.R.layout.simple_list_item_1, whoWinkMeList
									.toArray(new Object[whoWinkMeList.size()]),
							who_wink_me_listView, whoWinkMeList);
					who_wink_me_listView.setAdapter(whoWinkMeAdapter);
				}
			}

			dialog.dismiss();
		}
	}

	/**
	 * Posts add_hotlist_req, which must be set before execute, and stores the reply's action
	 * through parseAddDelHotlistResponseData. The reply is parsed even after a timeout; a parse
	 * exception is caught inside the parser.
	 */
	private class AddProgress extends AsyncTask<String, Void, Void> {
		protected void onPreExecute() {
			dialog = new MyProgressDialog(WinkListActivity.this,
					"Adding to your hotlist.. Wait..");
			dialog.show();
		}

		protected Void doInBackground(String... params) {
			conn = new Connection(url, add_hotlist_req, "userHotlist");
			conn.connect();
			parseAddDelHotlistResponseData(conn.getResponseData());
			return null;
		}

		/**
		 * The dialog is dismissed before any alert so the two do not stack.
		 */
		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			if (conn.getTimeOutStatus().equalsIgnoreCase("true")) {
				ShowAlert("Network problem..");
			}
		}
	}

	/**
	 * Same flow as AddProgress, but posts del_hotlist_req to the same userHotlist operation.
	 */
	private class DelProgress extends AsyncTask<String, Void, Void> {
		protected void onPreExecute() {
			dialog = new MyProgressDialog(WinkListActivity.this,
					"Deleting from your hotlist.. Wait..");
			dialog.show();
		}

		protected Void doInBackground(String... params) {
			conn = new Connection(url, del_hotlist_req, "userHotlist");
			conn.connect();
			parseAddDelHotlistResponseData(conn.getResponseData());
			return null;
		}

		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			if (conn.getTimeOutStatus().equalsIgnoreCase("true")) {
				ShowAlert("Network problem..");
			}
		}
	}

	/**
	 * Turns a winklist reply into rows of vector. Nothing changes unless the reply's action is
	 * "true" (any case); then total_records is parsed and that many entries are read with
	 * getWinklistVec. Each row is a Vector of uid, name, email, age, gender, location, image URL,
	 * status, online flag and distance, at indices 0 to 9, which the adapters read by index. Any
	 * exception, such as a non-numeric record count, is printed and leaves whatever was set before
	 * it.
	 */
	private void parseShowWinkListResponseData(byte[] respData) {
		try {
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			ShowWinkListReqStatus showWinkListReqStatus = opXMLGen
					.getShowWinkListReqStatus(doc);
			if (showWinkListReqStatus.getAction().toString()
					.equalsIgnoreCase("true")) {
				// The reported total drives the loop, so getWinklistVec must hold at least that
				// many entries.
				total_records = Integer.parseInt(showWinkListReqStatus
						.getTotalRecord().toString());

				Vector vec = new Vector();

				if (total_records != 0) {
					// The list is cleared before refilling so a second load does not append to the
					// first.
					vector.removeAllElements();

					for (int i = 0; i < total_records; i++) {
						ShowWinkListReqStatusInfo showWinkListReqStatusInfo = new ShowWinkListReqStatusInfo();
						showWinkListReqStatusInfo = showWinkListReqStatus
								.getWinklistVec(i);
						String uid = showWinkListReqStatusInfo.getUID();
						String name = showWinkListReqStatusInfo.getName();
						// Upper-cases only the first character: "anna" becomes "Anna". The
						// character is regex-quoted and the replacement is quoted too, so a
						// leading "(" or "$" is matched and inserted literally.
						if (name.length() > 0)
							name = name.replaceFirst(
									Pattern.quote(String.valueOf(name.charAt(0))),
									Matcher.quoteReplacement(String.valueOf(name.toUpperCase().charAt(0))));
						String email = showWinkListReqStatusInfo.getEmail();
						String age = showWinkListReqStatusInfo.getDOB();
						// A DOB shorter than nine characters gives an empty age, which the
						// adapters show as blank rather than "yrs"; longer values go through
						// DateToAgeConvertion.dateConv.
						if (age.length() < 9)
							age = "";
						else
							age = DateToAgeConvertion.dateConv(age);
						String gender = showWinkListReqStatusInfo.getGender();
						String location = showWinkListReqStatusInfo
								.getLocation();
						String image = showWinkListReqStatusInfo.getImage();
						String status = showWinkListReqStatusInfo.getStatus();
						String online_status = showWinkListReqStatusInfo
								.getOnlineStatus();
						String distance = showWinkListReqStatusInfo
								.getDistance();

						// A new Vector per row keeps each row its own object in vector.
						vec = null;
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
				} else {
					vector.removeAllElements();
					vec.removeAllElements();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Parses a hotlist add or delete reply and keeps only its action value; a parse failure is
	 * printed and action keeps its previous value.
	 */
	private void parseAddDelHotlistResponseData(byte[] respData) {
		try {
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			AddDelHotlistReqStatus addDelHotlistReqStatus = opXMLGen
					.getAddDelHotlistReqStatus(doc);

			action = addDelHotlistReqStatus.getAction();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same parsing as the winklist reply, with the same ten-field row layout, but reads
	 * getWhoWinkMeVec into whoWinkMeList and sets total_who_wink_records.
	 */
	private void parseWhoWinkMeResponseData(byte[] respData) {
		try {
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			WhoWinkMeReqStatus whoWinkMeReqStatus = opXMLGen
					.getWhoWinkMeReqStatus(doc);
			if (whoWinkMeReqStatus.getAction().toString()
					.equalsIgnoreCase("true")) {
				total_who_wink_records = Integer.parseInt(whoWinkMeReqStatus
						.getTotalRecord().toString());

				Vector vec = new Vector();

				if (total_who_wink_records != 0) {
					whoWinkMeList.removeAllElements();

					for (int i = 0; i < total_who_wink_records; i++) {
						WhoWinkMeReqStatusInfo whoWinkMeReqStatusInfo = new WhoWinkMeReqStatusInfo();
						whoWinkMeReqStatusInfo = whoWinkMeReqStatus
								.getWhoWinkMeVec(i);
						String uid = whoWinkMeReqStatusInfo.getUID();
						String name = whoWinkMeReqStatusInfo.getName();
						if (name.length() > 0)
							name = name.replaceFirst(
									Pattern.quote(String.valueOf(name.charAt(0))),
									Matcher.quoteReplacement(String.valueOf(name.toUpperCase().charAt(0))));
						String email = whoWinkMeReqStatusInfo.getEmail();
						String age = whoWinkMeReqStatusInfo.getDOB();
						if (age.length() < 9)
							age = "";
						else
							age = DateToAgeConvertion.dateConv(age);
						String gender = whoWinkMeReqStatusInfo.getGender();
						String location = whoWinkMeReqStatusInfo.getLocation();
						String image = whoWinkMeReqStatusInfo.getImage();
						String status = whoWinkMeReqStatusInfo.getStatus();
						String online_status = whoWinkMeReqStatusInfo
								.getOnlineStatus();
						String distance = whoWinkMeReqStatusInfo.getDistance();

						vec = null;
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

						whoWinkMeList.addElement(vec);
					}
				} else {
					whoWinkMeList.removeAllElements();
					vec.removeAllElements();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Wraps one winklist row view and looks up each child the first time its getter is called,
	 * keeping it for later binds of the same recycled row. Getters one to eight map to name, age,
	 * gender, online text, distance, status and the left and right quote marks; image is the photo
	 * and image1 the online icon.
	 */
	class ViewCache {

		private View baseView;
		private TextView textView1;
		private TextView textView2;
		private TextView textView3;
		private TextView textView4;
		private TextView textView5;
		private TextView textView6;
		private TextView textView7;
		private TextView textView8;
		private ImageView image, image1;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTextView1() {
			if (textView1 == null) {
				textView1 = (TextView) baseView
						.findViewById(R.id.WinkListNameTextView);
			}
			return textView1;
		}

		public TextView getTextView2() {
			if (textView2 == null) {
				textView2 = (TextView) baseView
						.findViewById(R.id.WinkListAgeTextView);
			}
			return textView2;
		}

		public TextView getTextView3() {
			if (textView3 == null) {
				textView3 = (TextView) baseView
						.findViewById(R.id.WinkListGenderTextView);
			}
			return textView3;
		}

		public TextView getTextView4() {
			if (textView4 == null) {
				textView4 = (TextView) baseView
						.findViewById(R.id.WinkListOnlineStatusTextView);
			}
			return textView4;
		}

		public TextView getTextView5() {
			if (textView5 == null) {
				textView5 = (TextView) baseView
						.findViewById(R.id.WinkListDistanceTextView);
			}
			return textView5;
		}

		public TextView getTextView6() {
			if (textView6 == null) {
				textView6 = (TextView) baseView
						.findViewById(R.id.WinkListStatusOnListTextView);
			}
			return textView6;
		}

		public TextView getTextView7() {
			if (textView7 == null) {
				textView7 = (TextView) baseView
						.findViewById(R.id.WinkListLeftQuoteTextView);
			}
			return textView7;
		}

		public TextView getTextView8() {
			if (textView8 == null) {
				textView8 = (TextView) baseView
						.findViewById(R.id.WinkListRightQuoteTextView);
			}
			return textView8;
		}

		public ImageView getImage() {
			if (image == null) {
				image = (ImageView) baseView
						.findViewById(R.id.WinkListImageView);
			}
			return image;
		}

		public ImageView getImage1() {
			if (image1 == null) {
				image1 = (ImageView) baseView
						.findViewById(R.id.WinkListOnlineStatusImageView);
			}
			return image1;
		}
	}

	/**
	 * Binds vector rows to winklist_item views, using a ViewCache kept in each view's tag and an
	 * AsyncImageLoader of its own for photos.
	 */
	private class WinkListAdapter extends ArrayAdapter<Object> {

		ViewCache viewCache;
		Object[] search;
		ListView listView;
		Vector vector;
		AsyncImageLoader asyncImageLoader;

		public WinkListAdapter(Context context, int textViewResourceId,
				Object[] search, ListView searchList, Vector vector) {
			super(context, textViewResourceId, search);
			this.search = search;
			this.listView = searchList;
			this.vector = vector;
			asyncImageLoader = new AsyncImageLoader();
		}

		/**
		 * When setPos equals this position, the view inflated or recycled above is returned
		 * unbound. Otherwise a new row gets inflated and tagged with a ViewCache, a recycled row
		 * reuses its tag, and every field is then rebound from the row at this position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.winklist_item, null);
			}

			if (setPos == position && setPos != -1) {
				convertView = view;
			} else {
				Activity activity = (Activity) getContext();

				// This cache is replaced in both branches below, by a new one for a new row or by
				// the tagged one for a recycled row.
				ViewCache viewCache = new ViewCache(convertView);

				if (convertView == null) {
					LayoutInflater inflater = activity.getLayoutInflater();
					convertView = inflater.inflate(R.layout.winklist_item, null);

					viewCache = new ViewCache(convertView);
					convertView.setTag(viewCache);
				} else {
					viewCache = (ViewCache) convertView.getTag();
				}

				// Row layout comes from the parser: 0 uid, 1 name, 3 age, 4 gender, 6 image URL, 7
				// status, 8 online flag, 9 distance.
				Vector element = (Vector) vector.elementAt(position);
				String uid = element.elementAt(0).toString();

				TextView name = viewCache.getTextView1();
				name.setText(element.elementAt(1).toString());

				TextView dob = viewCache.getTextView2();
				String birthday = element.elementAt(3).toString();
				// An empty age clears the TextView, so a recycled row drops an earlier row's age.
				if (!birthday.equalsIgnoreCase(""))
					dob.setText(birthday + "yrs");
				else
					dob.setText("");

				TextView gender = viewCache.getTextView3();
				String gen = element.elementAt(4).toString();
				gender.setText(element.elementAt(4).toString());

				String image_url = element.elementAt(6).toString();

				String status_str = element.elementAt(7).toString();
				TextView statusText = viewCache.getTextView6();
				TextView leftQuoteText = viewCache.getTextView7();
				TextView rightQuoteText = viewCache.getTextView8();

				// Both branches set visibility so a recycled row never keeps quote marks from a
				// row that had a status.
				if (status_str.equalsIgnoreCase("")) {
					leftQuoteText.setVisibility(View.INVISIBLE);
					rightQuoteText.setVisibility(View.INVISIBLE);
				} else {
					leftQuoteText.setVisibility(View.VISIBLE);
					rightQuoteText.setVisibility(View.VISIBLE);
				}

				statusText.setText(status_str);

				String distance_str = element.elementAt(9).toString();
				TextView distance = viewCache.getTextView5();
				// The raw distance string gets a suffix, so "3" shows as "3 miles away".
				distance.setText(distance_str + " miles away");

				String online_status_str = element.elementAt(8).toString();
				TextView onlineText = viewCache.getTextView4();
				ImageView online_image = viewCache.getImage1();

				// Only "true" in any case counts as online; any other value, including empty,
				// shows Offline in gray.
				if (online_status_str.equalsIgnoreCase("true")) {
					onlineText.setText("Online");
					onlineText.setTextColor(Color.GREEN);
					online_image.setBackgroundResource(R.drawable.online);
				} else {
					onlineText.setText("Offline");
					onlineText.setTextColor(Color.GRAY);
					online_image.setBackgroundResource(R.drawable.offline);
				}

				// The URL tag lets the callback find the view still showing that URL via
				// findViewWithTag. If the row has been recycled for another URL, the lookup
				// returns null and the late image is dropped.
				ImageView imageView = viewCache.getImage();
				imageView.setTag(image_url);
				Drawable cachedImage = asyncImageLoader.loadDrawable(image_url,
						new ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});
				// A null result, meaning not cached or reclaimed, clears any old image, and the
				// gender placeholder is set as background. Only "male" gets the male icon; every
				// other value, including empty, gets the female icon.
				imageView.setImageDrawable(cachedImage);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				if (cachedImage == null) {
					if (gen.equalsIgnoreCase("male")) {
						imageView.setBackgroundResource(R.drawable.male_icon);
					} else {
						imageView.setBackgroundResource(R.drawable.female_icon);
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Same lazy child lookup as ViewCache, but for the ids in who_wink_me_list_item.
	 */
	class WhoWinkViewCache {

		private View baseView;
		private TextView textView1;
		private TextView textView2;
		private TextView textView3;
		private TextView textView4;
		private TextView textView5;
		private TextView textView6;
		private TextView textView7;
		private TextView textView8;
		private ImageView image, image1;

		public WhoWinkViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTextView1() {
			if (textView1 == null) {
				textView1 = (TextView) baseView
						.findViewById(R.id.WhoWinkMeNameTextView);
			}
			return textView1;
		}

		public TextView getTextView2() {
			if (textView2 == null) {
				textView2 = (TextView) baseView
						.findViewById(R.id.WhoWinkMeAgeTextView);
			}
			return textView2;
		}

		public TextView getTextView3() {
			if (textView3 == null) {
				textView3 = (TextView) baseView
						.findViewById(R.id.WhoWinkMeGenderTextView);
			}
			return textView3;
		}

		public TextView getTextView4() {
			if (textView4 == null) {
				textView4 = (TextView) baseView
						.findViewById(R.id.WhoWinkMeOnlineStatusTextView);
			}
			return textView4;
		}

		public TextView getTextView5() {
			if (textView5 == null) {
				textView5 = (TextView) baseView
						.findViewById(R.id.WhoWinkMeDistanceTextView);
			}
			return textView5;
		}

		public TextView getTextView6() {
			if (textView6 == null) {
				textView6 = (TextView) baseView
						.findViewById(R.id.WhoWinkMeStatusOnListTextView);
			}
			return textView6;
		}

		public TextView getTextView7() {
			if (textView7 == null) {
				textView7 = (TextView) baseView
						.findViewById(R.id.WhoWinkMeLeftQuoteTextView);
			}
			return textView7;
		}

		public TextView getTextView8() {
			if (textView8 == null) {
				textView8 = (TextView) baseView
						.findViewById(R.id.WhoWinkMeRightQuoteTextView);
			}
			return textView8;
		}

		public ImageView getImage() {
			if (image == null) {
				image = (ImageView) baseView
						.findViewById(R.id.WhoWinkMeImageView);
			}
			return image;
		}

		public ImageView getImage1() {
			if (image1 == null) {
				image1 = (ImageView) baseView
						.findViewById(R.id.WhoWinkMeOnlineStatusImageView);
			}
			return image1;
		}
	}

	/**
	 * Binds whoWinkMeList rows with the same field rules as WinkListAdapter, differing in layout,
	 * view ids and binding the photo before the status.
	 */
	private class WhoWinkMeAdapter extends ArrayAdapter<Object> {

		WhoWinkViewCache whoWinkViewCache;
		Object[] search;
		ListView listView;
		Vector vector;
		AsyncImageLoader asyncImageLoader;

		public WhoWinkMeAdapter(Context context, int textViewResourceId,
				Object[] search, ListView searchList, Vector vector) {
			super(context, textViewResourceId, search);
			this.search = search;
			this.listView = searchList;
			this.vector = vector;
			asyncImageLoader = new AsyncImageLoader();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.who_wink_me_list_item, null);
			}

			if (setPos == position && setPos != -1) {
				convertView = view;
			} else {
				Activity activity = (Activity) getContext();

				WhoWinkViewCache whoWinkViewCache = new WhoWinkViewCache(
						convertView);

				if (convertView == null) {
					LayoutInflater inflater = activity.getLayoutInflater();
					convertView = inflater.inflate(
							R.layout.who_wink_me_list_item, null);

					whoWinkViewCache = new WhoWinkViewCache(convertView);
					convertView.setTag(whoWinkViewCache);
				} else {
					whoWinkViewCache = (WhoWinkViewCache) convertView.getTag();
				}

				Vector element = (Vector) vector.elementAt(position);
				String uid = element.elementAt(0).toString();

				TextView name = whoWinkViewCache.getTextView1();
				name.setText(element.elementAt(1).toString());

				TextView dob = whoWinkViewCache.getTextView2();
				String birthday = element.elementAt(3).toString();
				if (!birthday.equalsIgnoreCase(""))
					dob.setText(birthday + "yrs");
				else
					dob.setText("");

				TextView gender = whoWinkViewCache.getTextView3();
				String gen = element.elementAt(4).toString();
				gender.setText(element.elementAt(4).toString());

				String image_url = element.elementAt(6).toString();
				ImageView imageView = whoWinkViewCache.getImage();
				imageView.setTag(image_url);
				Drawable cachedImage = asyncImageLoader.loadDrawable(image_url,
						new ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});
				imageView.setImageDrawable(cachedImage);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				if (cachedImage == null) {
					if (gen.equalsIgnoreCase("male")) {
						imageView.setBackgroundResource(R.drawable.male_icon);
					} else {
						imageView.setBackgroundResource(R.drawable.female_icon);
					}
				}

				String status_str = element.elementAt(7).toString();
				TextView statusText = whoWinkViewCache.getTextView6();
				TextView leftQuoteText = whoWinkViewCache.getTextView7();
				TextView rightQuoteText = whoWinkViewCache.getTextView8();

				if (status_str.equalsIgnoreCase("")) {
					leftQuoteText.setVisibility(View.INVISIBLE);
					rightQuoteText.setVisibility(View.INVISIBLE);
				} else {
					leftQuoteText.setVisibility(View.VISIBLE);
					rightQuoteText.setVisibility(View.VISIBLE);
				}
				statusText.setText(status_str);

				String distance_str = element.elementAt(9).toString();
				TextView distance = whoWinkViewCache.getTextView5();
				distance.setText(distance_str + " miles away");

				String online_status_str = element.elementAt(8).toString();
				TextView onlineText = whoWinkViewCache.getTextView4();
				ImageView online_image = whoWinkViewCache.getImage1();

				if (online_status_str.equalsIgnoreCase("true")) {
					onlineText.setText("Online");
					onlineText.setTextColor(Color.GREEN);
					online_image.setBackgroundResource(R.drawable.online);
				} else {
					onlineText.setText("Offline");
					onlineText.setTextColor(Color.GRAY);
					online_image.setBackgroundResource(R.drawable.offline);
				}
			}
			return convertView;
		}
	}

	/**
	 * Shows a dialog with the given message and an Ok button that only dismisses it.
	 */
	public void ShowAlert(String Error) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(Error);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});

		alert.show();
	}

	/**
	 * Flipping to the page already shown does nothing, so pagePrev is not lost. From curPage 0,
	 * flipPage(2) sets pagePrev 0 and curPage 2; a second flipPage(2) leaves both unchanged.
	 */
	public void flipPage(int page) {
		if (page != curPage) {
			pagePrev = curPage;
			curPage = page;

			flipper.setDisplayedChild(page);
		}
	}

	/**
	 * Animations are set before the flip because setDisplayedChild uses the flipper's current in
	 * and out animations; forward moves slide left and gotoPrev slides right.
	 */
	public void gotoPage(int page) {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.left_out));
		flipPage(page);

	}

	public void gotoPrev() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.right_out));
		flipPage(pagePrev);
	}

	/**
	 * Consuming the back key keeps the system from finishing the activity, so the on-screen back
	 * buttons are the way out; other keys return false without calling the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}

	/**
	 * Receives a downloaded drawable, which may be null, together with the URL it was fetched for.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Caches drawables by URL through SoftReferences, so the garbage collector may reclaim them
	 * under memory pressure and a later request then downloads again.
	 */
	class AsyncImageLoader {

		private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache;

		public AsyncImageLoader() {
			imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
		}

		/**
		 * Returns a cached drawable at once, or returns null and starts a new thread for the
		 * download. Each miss starts its own thread, even for a URL already being fetched. The
		 * Handler is created on the calling thread, which must have a Looper; called from getView,
		 * the callback runs on the UI thread.
		 */
		public Drawable loadDrawable(final String imageUrl,
				final ImageCallback imageCallback) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};
			new Thread() {
				public void run() {
					Drawable drawable = loadImageFromUrl(imageUrl);
					// A failed download is cached as a reference to null, which the hit check
					// treats as a miss, so that URL is fetched again next time.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();
			return null;
		}

		/**
		 * Returns null when the URL is malformed or reading fails, after printing the exception.
		 */
		public Drawable loadImageFromUrl(String url) {
			Drawable d = null;
			try {
				InputStream in = (InputStream) fetch(url);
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
		 * URL.getContent returns whatever object the URL's content handler produces, and the
		 * caller casts it to InputStream.
		 */
		public Object fetch(String address) throws MalformedURLException,
				IOException {
			URL url = new URL(address);
			Object content = url.getContent();
			return content;
		}
	}
}
