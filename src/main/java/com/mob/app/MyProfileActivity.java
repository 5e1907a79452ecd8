/*
 * Shows the signed-in user's own profile on three ViewFlipper pages: profile, edit profile and
 * full-size album image. On the edit page the user can change sex, looking-for, ethnicity and
 * location. From the profile and album pages the user can set a status, comment on or delete an
 * album image, and upload a new picture. onCreate reads the stored credentials and starts
 * ProfileLoadProgress. Its SOAP reply fills the prof_*_str fields, and the parse step posts
 * ProfImageProgress and ProfAlbumImageProgress to the UI thread; the album parse fills img_bitmap
 * and img_ids, which pageDots indexes. SharedPreferences flags (isDeleting, isPhotoDeleted,
 * isUploading, isPhotoUploaded) pass state between the tasks, the back buttons and onResume.
 */
package com.mob.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mob.app.storage.EditProfReqStatusInfo;
import com.mob.app.storage.ShowAlbumImageReqStatusInfo;
import com.mob.app.storage.ShowImageReqStatusInfo;
import com.mob.app.tools.Links;
import com.mob.app.util.DateToAgeConvertion;
import com.mob.app.util.RoundedCornerBitmap;
import com.mob.app.util.StaticObjectClass;
import com.mob.app.web.AlbumHttpFileUploader;
import com.mob.app.web.Connection;
import com.mob.app.web.Data;
import com.mob.app.web.InputXmlGenerator;
import com.mob.app.web.OutputXMLGenerator;
import com.mob.app.web.ProfileHttpFileUploader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * Acts as both touch and click listener. Buttons given a touch listener have their actions run
 * from onTouch, which also swaps their pressed and released artwork. Buttons given only a click
 * listener are handled in onClick.
 */
public class MyProfileActivity extends Activity implements OnClickListener,
		OnTouchListener {

	private Button chat_on_myProf;
	private Button my_album;
	private Button save_profile;
	private Button edit_profile;
	private Button back_on_prof;
	private Button comment_album_img;
	private Button view_prof_from_album;
	private Button delete_album_img;
	private Button set_status;
	private Button back_on_editProf;
	private Button back_on_prof_album;

	/**
	 * Frame whose background drawable is the profile picture, set either from the decoded server
	 * image or from the no_prof_image resource.
	 */
	private FrameLayout prof_image;
	private TextView prof_name;
	private TextView prof_email;
	private TextView prof_dob;
	/**
	 * Location is the only free-text field on the edit page; name, email and DOB are shown there
	 * but are not sent by SaveProfProgress.
	 */
	private EditText prof_location;
	private TextView prof_status_text;
	private TextView prof_album_img_no;
	private TextView prof_name_text;
	private TextView prof_email_text;
	private TextView prof_dob_text;
	private TextView prof_location_text;
	private TextView prof_name_text_header;
	private TextView prof_ethnicity_text;
	private TextView prof_sex_text;
	private TextView prof_looking_for_text;
	private TextView prof_age_from_text;
	private TextView prof_age_to_text;

	private Spinner prof_sex_spinner;
	private Spinner prof_looking_for_spinner;
	private Spinner prof_ethnicity_spinner;

	/**
	 * Each running task is kept in a field so that BackOnProfileBtn can cancel whichever are still
	 * running before finishing the activity.
	 */
	protected AsyncTask<String, Void, Void> uploadPictureProgress;
	protected AsyncTask<String, Void, Void> profAlbumImageProgress;
	protected AsyncTask<String, Void, Void> delAlbumImageProgress;
	protected AsyncTask<String, Void, Void> setStatusProgress;
	private AsyncTask<String, Void, Void> saveProfProgress;
	protected AsyncTask<String, Void, Void> commentProgress;
	private AsyncTask<String, Void, Void> profileLoadProgress;
	private AsyncTask<String, Void, Void> profImageProgress;

	/**
	 * Child indices in the outer flipper; they hold only because onCreate adds the three pages in
	 * exactly this order.
	 */
	public static int pageMyProfile = 0;
	public static int pageSaveProfile = 1;
	public static int pageAlbumImage = 2;

	ArrayAdapter<CharSequence> adapter_ethnicity;
	ArrayAdapter<CharSequence> adapter, adapter1;
	/**
	 * Outer flipper that switches between the three pages; viewFlipper below is a separate
	 * two-child flipper used only for paging album images.
	 */
	private ViewFlipper flipper;
	/**
	 * curPage and pagePrev are updated only by flipPage, so gotoPrev can go back one step, not
	 * through a history.
	 */
	public int curPage;
	public int pagePrev;
	private SharedPreferences pref;
	private Editor storedPref;
	private Calendar c;
	private ViewFlipper viewFlipper;

	/**
	 * The two children of viewFlipper; each swipe shows the other one and loads the next bitmap
	 * into it, so the slide animation always has an outgoing and an incoming view.
	 */
	private ImageView image1;
	private ImageView image2;

	private InputXmlGenerator inputXmlGenerator;
	String edit_prof_req;

	private TextView chat_num_on__myProf;

	/**
	 * Copy of the "isDeleting" preference, read when leaving the album page to learn whether a
	 * delete request is still in flight.
	 */
	private boolean isDeleting;

	/**
	 * Created with the activity on the UI thread, so runnables posted from doInBackground run on
	 * the main thread where views may be changed.
	 */
	private Handler handler = new Handler();
	private Connection conn;
	Vector vector = new Vector();
	Vector vec = new Vector();
	Vector comment_vec = new Vector();
	int position;
	int setPos = -1;
	int current_Date;
	int current_Month;
	int current_Year;
	/**
	 * Parallel arrays indexed by album position, all reallocated together in
	 * parseAlbumShowImageResponseData and shrunk together after a local delete.
	 */
	String[] img_uri;
	Bitmap[] img_bitmap;
	String[] img_ids;
	/**
	 * Index of the album image shown on the album page; the swipe handler, the delete task and the
	 * comment URL all read it, and it must stay within img_bitmap's bounds.
	 */
	int pageDots = 0;
	int Date;
	int Month;
	int Year;
	static final int DATE_DIALOG_ID = 0;
	GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	private LinearLayout albumScrollLinear;
	String url = Links.soap_url;
	private ProgressBar profileImgProgressBar;
	Context context;

	/**
	 * Written by ProfAlbumImageProgress in the background and parsed in its onPostExecute; it is
	 * an activity field, so overlapping album tasks share it.
	 */
	String resp_show = "";
	String comment_resp = "";
	String email;
	String password;
	String user_id;
	String change_password_req;
	String prof_status_req;
	String wink_list_req;

	String save_prof_email;
	String save_prof_name;
	String save_prof_dob;
	String save_prof_location;
	String save_prof_age_from;
	String save_prof_age_to;
	String comment_url;
	String prof_name_str = "";
	String prof_email_str = "";
	String prof_dob_str = "";
	String prof_location_str = "";
	String prof_ethnicity_str = "";
	String prof_sex_str = "";
	String prof_looking_for_str = "";
	String prof_age_from_str = "";
	String prof_age_to_str = "";
	String alertTitle;

	String save_prof_req;
	String save_prof_ethnicity;
	String save_prof_sex;
	String save_prof_looking_for;
	String prof_status = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_profile_flipper);
		context = this;
		flipper = (ViewFlipper) this.findViewById(R.id.profileFlipper);
		// The index passed with each page fixes its child position and must match pageMyProfile,
		// pageSaveProfile and pageAlbumImage.
		flipper.addView(
				View.inflate(this, R.layout.my_profile_page, null),
				pageMyProfile);
		flipper.addView(View.inflate(this, R.layout.edit_profile_page, null),
				pageSaveProfile);
		flipper.addView(
				View.inflate(this, R.layout.my_prof_album_img_page, null),
				pageAlbumImage);
		// curPage already starts at 0, so flipPage sees no change and this call only sets the
		// animations; the flipper already shows child 0.
		gotoPage(pageMyProfile);

		// The edit handler selects index 0 for "Female" and 1 for "Male" (and 0 for "Men", 1 for
		// "Women" below), so these array resources must list the values in that order.
		adapter = ArrayAdapter.createFromResource(this,
				R.array.search_gender_array, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		adapter1 = ArrayAdapter.createFromResource(this,
				R.array.search_looking_for_array, R.layout.spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		adapter_ethnicity = ArrayAdapter.createFromResource(this,
				R.array.ethinicity_array, R.layout.spinner_item);
		adapter_ethnicity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		edit_profile = (Button) this.findViewById(R.id.EditProfBtn);
		// Because onTouch consumes every ACTION_DOWN and ACTION_UP for this button, its action
		// runs on press from the touch listener.
		edit_profile.setOnTouchListener(this);
		edit_profile.setOnClickListener(this);
		change_img = (Button) this.findViewById(R.id.ChangeProfImgBtn);
		change_img.setOnTouchListener(this);
		change_img.setOnClickListener(this);
		set_status = (Button) this.findViewById(R.id.SetStatusOnProfButton);
		set_status.setOnTouchListener(this);
		set_status.setOnClickListener(this);
		comment_album_img = (Button) this.findViewById(R.id.CommentOnProfBtn);
		comment_album_img.setOnTouchListener(this);
		comment_album_img.setOnClickListener(this);
		view_prof_from_album = (Button) this
				.findViewById(R.id.ViewProfOnProfButton);
		view_prof_from_album.setOnTouchListener(this);
		view_prof_from_album.setOnClickListener(this);
		delete_album_img = (Button) this
				.findViewById(R.id.DelAlbumPicOnProfButton);
		delete_album_img.setOnTouchListener(this);
		delete_album_img.setOnClickListener(this);
		save_profile = (Button) this.findViewById(R.id.SaveProfBtn);
		save_profile.setOnClickListener(this);
		back_on_editProf = (Button) this
				.findViewById(R.id.BackOnEditProfileBtn);
		back_on_editProf.setOnClickListener(this);
		back_on_prof = (Button) this.findViewById(R.id.BackOnProfileBtn);
		back_on_prof.setOnClickListener(this);
		back_on_prof_album = (Button) this.findViewById(R.id.BackOnProfAlbumBtn);
		back_on_prof_album.setOnClickListener(this);
		chat_on_myProf = (Button) this.findViewById(R.id.ChatOnProfileBtn);
		chat_on_myProf.setOnClickListener(this);
		my_album = (Button) this.findViewById(R.id.MyAlbumBtn);
		my_album.setOnClickListener(this);
		editProfLocationDelFrame = (FrameLayout)findViewById(R.id.ProfEditLocationDelFrame);
		editProfLocationDelFrame.setOnClickListener(this);
		editProfLocationDelBtn = (Button)findViewById(R.id.ProfEditLocationDelBtn);
		editProfLocationDelBtn.setOnClickListener(this);

		chat_num_on__myProf = (TextView) this
				.findViewById(R.id.ChatNumOnMyProfile);
		prof_name_text_header = (TextView) this
				.findViewById(R.id.ProfileNameHeaderTextView);
		prof_name_text = (TextView) this.findViewById(R.id.ProfNameTextView);
		prof_email_text = (TextView) this.findViewById(R.id.ProfEmailTextView);
		prof_dob_text = (TextView) this.findViewById(R.id.ProfDOBTextView);
		prof_location_text = (TextView) this
				.findViewById(R.id.ProfLocationTextView);
		prof_ethnicity_text = (TextView) this
				.findViewById(R.id.ProfEthnicityTextView);
		prof_sex_text = (TextView) this.findViewById(R.id.ProfSexTextView);
		prof_looking_for_text = (TextView) this.findViewById(R.id.ProfileLookingForTextView);
		prof_album_img_no = (TextView) this.findViewById(R.id.AlbumImageNoTextView);
		
		prof_status_text = (TextView) this.findViewById(R.id.ProfileStatusTextView);
		prof_name = (TextView) this.findViewById(R.id.ProfileNameTextView);
		prof_email = (TextView) this.findViewById(R.id.ProfileEmailTextView);
		prof_dob = (TextView) this.findViewById(R.id.ProfileDOBTextView);
		prof_location = (EditText) this.findViewById(R.id.ProfileLocationEditText);
		prof_sex_spinner = (Spinner) this.findViewById(R.id.ProfileEditGenderSpinner);
		prof_sex_spinner.setAdapter(adapter);
		prof_looking_for_spinner = (Spinner) this.findViewById(R.id.ProfileEditLookingForSpinner);
		prof_looking_for_spinner.setAdapter(adapter1);
		prof_ethnicity_spinner = (Spinner) this.findViewById(R.id.ProfileEthnicitySpinner);
		prof_ethnicity_spinner.setAdapter(adapter_ethnicity);
		prof_image = (FrameLayout) this.findViewById(R.id.ProfileImageFrameLayout);
		viewFlipper = (ViewFlipper) this.findViewById(R.id.AlbumImageViewFlipper);
		image1 = (ImageView) this.findViewById(R.id.AlbumImageViewOnProf);
		image2 = (ImageView) this.findViewById(R.id.AlbumImageView2OnProf);
		albumScrollLinear = (LinearLayout) findViewById(R.id.AlbumScrollLinearLayout);
		profileImgProgressBar = (ProgressBar) findViewById(R.id.ProfileImageProgressBar);
		
		// Each credential lives in its own preferences file under a key of the same name; a
		// missing value reads as the empty string and is sent as-is in later requests.
		pref = getSharedPreferences("email", MODE_PRIVATE);
		email = pref.getString("email", "");
		pref = getSharedPreferences("password", MODE_PRIVATE);
		password = pref.getString("password", "");
		pref = getSharedPreferences("userId", MODE_PRIVATE);
		user_id = pref.getString("userId", "");
		System.out.println("user_id in myProfile ==" + user_id);
		// TYPE_NULL keeps the soft keyboard from opening for the DOB field.
		prof_dob.setInputType(InputType.TYPE_NULL);

		// Fed from onTouchEvent; its flings page through the album images on the album page.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		
		// Starts the load chain: profile fields first, then the profile and album image tasks
		// posted from the parse step.
		profileLoadProgress = new ProfileLoadProgress().execute("");

	}

	/**
	 * Loads the account info with a modal progress dialog and fills the profile page once the
	 * reply has been parsed.
	 */
	public class ProfileLoadProgress extends AsyncTask<String, Void, Void> {

		MyProgressDialog dialog = new MyProgressDialog(MyProfileActivity.this,"Loading your profile.. Wait..");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			inputXmlGenerator = new InputXmlGenerator();
			edit_prof_req = inputXmlGenerator
					.createEditProfileRequestXml(user_id);
			// SOAP request to ws/index.php with action LoadUserAccountInfo; the request XML
			// carries only the user id.
			conn = new Connection(Links.soap_url+"ws/index.php",
					edit_prof_req, "LoadUserAccountInfo");
			conn.connect();
			// An empty reply is not parsed, so the fields keep their previous values (empty on
			// first load) and no image task is started.
			if (!conn.getStringResponseData().equalsIgnoreCase("")) {
				parseEditProfileResponseData(conn.getResponseData());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// AsyncTask makes the fields written in doInBackground visible here, which is why the
			// views are filled only in this callback.
			super.onPostExecute(result);
			dialog.dismiss();
			if (conn.getTimeOutStatus().equalsIgnoreCase("true")) {
				ShowAlert("Network problem");
			} else {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A placeholder is put in the album strip until parseAlbumShowImageResponseData
				// clears the strip with removeAllViews and adds thumbnails or a blank view.
				View v = li.inflate(R.layout.my_prof_blank_album_img, null);
				albumScrollLinear.addView(v);

				prof_name_text_header.setVisibility(View.VISIBLE);
				prof_name_text_header.setText(prof_name_str);
				prof_name_text.setText(prof_name_str);
				prof_email_text.setText(prof_email_str);
				prof_dob_text.setText(prof_dob_str);
				prof_location_text.setText(prof_location_str);
				prof_ethnicity_text.setText(prof_ethnicity_str);
				prof_sex_text.setText(prof_sex_str);
				prof_looking_for_text.setText(prof_looking_for_str);
				prof_status_text.setText(prof_status);

				// Shown here and hidden either by the posted runnable in
				// parseShowImageResponseData or by ProfImageProgress when the reply is empty.
				profileImgProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fetches the profile picture; the parse step posts the background change to the UI thread, so
	 * only the empty-reply fallback is handled in onPostExecute.
	 */
	public class ProfImageProgress extends AsyncTask<String, Void, Void> {

		private String prof_img_show = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			// The user id travels in the query string even though Receiver is asked for POST.
			String Url = url + "phone.php?req=imageShow&uid=" + user_id;
			try {
				Connection c = new Connection();
				c.setURLStirng(Url);
				prof_img_show = c.Receiver("POST");
				System.out.println("prof_img_show show==" + prof_img_show);
				// If the reply is non-empty but cannot be parsed, the exception is caught in the
				// parse method and the progress bar stays visible.
				if (!prof_img_show.equalsIgnoreCase(""))
					parseShowImageResponseData(prof_img_show.getBytes());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An empty reply, including one left empty by an exception in Receiver, shows the
			// default picture and hides the progress bar.
			if (prof_img_show.equalsIgnoreCase(""))
			{	
				prof_image.setBackgroundResource(R.drawable.no_prof_image);
				profileImgProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Works in two phases. ACTION_UP restores the released artwork of a known button and consumes
	 * the event. ACTION_DOWN breaks out to the second switch, which shows the pressed artwork and
	 * runs the button's action. Any other action, such as move or cancel, returns false. A view
	 * whose id matches neither switch also returns false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent mevent) {
		switch (mevent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP: {
			switch (v.getId()) {
			case R.id.EditProfBtn:
				edit_profile.setBackgroundResource(R.drawable.edit_profile_deselect);
				return true;
			case R.id.ChangeProfImgBtn:
				change_img.setBackgroundResource(R.drawable.add_image_deselect);
				return true;
			case R.id.SetStatusOnProfButton:
				set_status.setBackgroundResource(R.drawable.set_status_deselect);
				return true;
			case R.id.CommentOnProfBtn:
				comment_album_img.setBackgroundResource(R.drawable.comment_deselect);
				return true;
			case R.id.ViewProfOnProfButton:
				view_prof_from_album.setBackgroundResource(R.drawable.view_profile_deselect);
				return true;
			case R.id.DelAlbumPicOnProfButton:
				delete_album_img.setBackgroundResource(R.drawable.delete_picture_deselect);
				return true;
			}
			break;
		}
		// Move, cancel and any other action are not consumed.
		default:
			return false;
		}

		switch (v.getId()) {
		case R.id.EditProfBtn:
			edit_profile
					.setBackgroundResource(R.drawable.edit_profile_select);
			back_on_editProf.setVisibility(View.VISIBLE);
			back_on_prof.setVisibility(View.INVISIBLE);
			// Clearing isPhotoUploaded keeps onResume from starting UploadProfImageProgress when
			// the user comes back to this activity.
			storedPref = getSharedPreferences("isPhotoUploaded", Context.MODE_PRIVATE).edit();
			storedPref.putBoolean("isPhotoUploaded", false);
			storedPref.commit();
			prof_name.setText(prof_name_str);
			prof_email.setText(prof_email_str);
			prof_dob.setText(prof_dob_str);
			prof_location.setText(prof_location_str);

			// The spinner position is looked up by equality between the stored ethnicity string
			// and the adapter's entries.
			int pos = adapter_ethnicity.getPosition(prof_ethnicity_str);
			prof_ethnicity_spinner.setSelection(pos);

			// Values other than these leave the spinner on its current selection.
			if (prof_sex_str.equalsIgnoreCase("Female"))
				prof_sex_spinner.setSelection(0);
			else if (prof_sex_str.equalsIgnoreCase("Male"))
				prof_sex_spinner.setSelection(1);

			if (prof_looking_for_str.equalsIgnoreCase("Men"))
				prof_looking_for_spinner.setSelection(0);
			else if (prof_looking_for_str.equalsIgnoreCase("Women"))
				prof_looking_for_spinner.setSelection(1);

			gotoPage(pageSaveProfile);
			return true;

		case R.id.ChangeProfImgBtn:
			change_img.setBackgroundResource(R.drawable.add_image_select);
			// Both non-mounted branches show the same toast; only a mounted external storage opens
			// the picker.
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				upload();
			} else if (state.equals(Environment.MEDIA_SHARED)) {
				System.out.println("No Sd Card....");
				Toast.makeText(this,
						"No SD card available..\nPlease insert SD card..",
						Toast.LENGTH_LONG).show();
			} else {
				System.out.println("No Sd Card....");
				Toast.makeText(this,
						"No SD card available..\nPlease insert SD card..",
						Toast.LENGTH_LONG).show();
			}

			return true;

		case R.id.SetStatusOnProfButton:
			set_status
					.setBackgroundResource(R.drawable.set_status_select);

			// Status dialog: the typed text is filtered as it is entered and sent only if it is
			// not blank after trimming.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			final EditText status = new EditText(this);
			
			// The listener runs before the EditText handles the key, and it runs for both key down
			// and key up, so each key press filters the text typed so far. As a worked case, "hi
			// there" becomes "hithere" because the space is removed.
			status.setOnKeyListener(new OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    
					String filtered_str=status.getText().toString();
					if(filtered_str.matches(".*[^.@^A-Z^a-z^0-9].*"))		
					{
      					filtered_str=filtered_str.replaceAll("[^_.@^A-Z^a-z^0-9]","");	
									
						status.getText().clear();
						status.append(filtered_str);
					
						Toast.makeText(MyProfileActivity.this, "Only lowercase letters, " +
								"numbers and '.' are allowed!",Toast.LENGTH_SHORT).show();
						
					}	
					// Returning false lets the EditText still apply the key that triggered this
					// call.
					return false;
                }
            });
			
			status.setImeOptions(EditorInfo.IME_ACTION_DONE);
			alert.setView(status);
			alert.setMessage("Enter your profile status..");
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					// Only the blank check uses the trimmed text; the untrimmed text is what goes
					// into the request.
					if(!(status.getText().toString().trim()).equalsIgnoreCase(""))
					{
						inputXmlGenerator=new InputXmlGenerator();
						prof_status_req=inputXmlGenerator.createProfStatusReqXml(user_id,status.getText().toString());
						System.out.println("prof_status_req--"+prof_status_req);
						// SetStatusProgress reads prof_status_req from the field, so the field
						// must be set before execute.
						setStatusProgress=new SetStatusProgress().execute("");
					}
					else
					{
						Toast.makeText(MyProfileActivity.this,"Status is emnpty..",Toast.LENGTH_LONG).show();
					}	
				}
			});
			alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Canceled.
					dialog.dismiss();
				}
			});
			alert.show();
			return true;

		case R.id.CommentOnProfBtn:
			comment_album_img
					.setBackgroundResource(R.drawable.comment_select);
			// The comment is attached to the image at img_ids[pageDots], the one shown on the
			// album page.
			ShowCommentAlert();
			return true;

		// Leaving the album page restores the profile page's header and back button and hides the
		// "n of m" counter.
		case R.id.ViewProfOnProfButton:
			view_prof_from_album
					.setBackgroundResource(R.drawable.view_profile_select);
			prof_name_text_header.setVisibility(View.VISIBLE);
			back_on_prof_album.setVisibility(View.INVISIBLE);
			prof_album_img_no.setVisibility(View.INVISIBLE);		
			back_on_prof.setVisibility(View.VISIBLE);
			gotoPage(pageMyProfile);
			return true;

		case R.id.DelAlbumPicOnProfButton:
			delete_album_img
					.setBackgroundResource(R.drawable.delete_picture_select);

			AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
			alert1.setMessage("Do you really want to delete this picture?");
			alert1.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							// isDeleting is set before the task starts and cleared in its
							// onPostExecute; BackOnProfAlbumBtn reads it to learn that a delete is
							// still in flight.
							Editor pref=getSharedPreferences("isDeleting",MODE_PRIVATE).edit();
							pref.putBoolean("isDeleting", true);
							pref.commit();
							
							delAlbumImageProgress = new DelAlbumImageProgress().execute("");
						}
					})

					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Canceled.
							dialog.dismiss();
						}
					});
			alert1.show();
			return true;

		}

		return false;
	}

	/**
	 * Handles the buttons registered only for clicks, plus the location clear controls.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ProfEditLocationDelFrame:
			prof_location.setText("");
			break;

		case R.id.ProfEditLocationDelBtn:
			prof_location.setText("");
			break;

		// The spinner values are read here on the UI thread into save_prof_* fields that
		// SaveProfProgress uses from the background. As worked cases, "Paris,France" and
		// "Austin,Texas,USA" start the save, while "Paris" or "a,b,c,d" show the format alert.
		case R.id.SaveProfBtn: {
			save_prof_location = prof_location.getText().toString();
			String[] arr = StaticObjectClass.split(save_prof_location, ",");
			save_prof_sex = prof_sex_spinner.getSelectedItem().toString();
			save_prof_looking_for = prof_looking_for_spinner.getSelectedItem().toString();
			save_prof_ethnicity = prof_ethnicity_spinner.getSelectedItem().toString();

			if (prof_location.getText().toString().equalsIgnoreCase(""))
				ShowAlert("Fill up all fields..");
			// a location needs two or three comma separated parts
			else if (arr.length != 1 && arr.length <= 3)
				saveProfProgress = new SaveProfProgress().execute("");
			else
				ShowAlert("You have to enter the location like city,state,country");
			break;
		}

		case R.id.BackOnEditProfileBtn:
			back_on_editProf.setVisibility(View.INVISIBLE);
			back_on_prof.setVisibility(View.VISIBLE);
			gotoPrev();
			break;

		// Every running task is cancelled with interruption before finish(). A cancelled AsyncTask
		// gets onCancelled instead of onPostExecute, so none of them touches views afterwards.
		case R.id.BackOnProfileBtn:
			prof_name_text_header.setVisibility(View.INVISIBLE);
			back_on_prof.setVisibility(View.INVISIBLE);
			storedPref = getSharedPreferences("isPhotoUploaded", Context.MODE_PRIVATE).edit();
			storedPref.putBoolean("isPhotoUploaded", false);
			storedPref.commit();

			if (profImageProgress != null && profImageProgress.getStatus() == AsyncTask.Status.RUNNING)
				profImageProgress.cancel(true);
			if (profAlbumImageProgress != null && profAlbumImageProgress.getStatus() == AsyncTask.Status.RUNNING)
				profAlbumImageProgress.cancel(true);
			if (profileLoadProgress != null && profileLoadProgress.getStatus() == AsyncTask.Status.RUNNING)
				profileLoadProgress.cancel(true);
			if (setStatusProgress != null && setStatusProgress.getStatus() == AsyncTask.Status.RUNNING)
				setStatusProgress.cancel(true);
			if (delAlbumImageProgress != null && delAlbumImageProgress.getStatus() == AsyncTask.Status.RUNNING)
				delAlbumImageProgress.cancel(true);
			if (saveProfProgress != null && saveProfProgress.getStatus() == AsyncTask.Status.RUNNING)
				saveProfProgress.cancel(true);
			if (uploadPictureProgress != null && uploadPictureProgress.getStatus() == AsyncTask.Status.RUNNING)
				uploadPictureProgress.cancel(true);
			if (commentProgress != null && commentProgress.getStatus() == AsyncTask.Status.RUNNING)
				commentProgress.cancel(true);

			finish();
			break;

		// Back from the album page. If a delete is still running, the strip is reset to a
		// placeholder. If a delete has already succeeded, a fresh album load is posted.
		case R.id.BackOnProfAlbumBtn: {
			prof_name_text_header.setVisibility(View.VISIBLE);
			back_on_prof_album.setVisibility(View.INVISIBLE);
			prof_album_img_no.setVisibility(View.INVISIBLE);
			back_on_prof.setVisibility(View.VISIBLE);
			gotoPage(pageMyProfile);

			pref = getSharedPreferences("isPhotoDeleted", MODE_PRIVATE);
			boolean isPhotoDeleted = pref.getBoolean("isPhotoDeleted", false);
			pref = getSharedPreferences("isDeleting", MODE_PRIVATE);
			isDeleting = pref.getBoolean("isDeleting", false);

			if (isDeleting) {
				albumScrollLinear.removeAllViews();
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = li.inflate(R.layout.my_prof_blank_album_img, null);
				albumScrollLinear.addView(view);
			}

			if (isPhotoDeleted) {
				// reload the album thumbnails after a deletion
				handler.post(new Runnable() {
					public void run() {
						albumScrollLinear.removeAllViews();
						LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View blank = li.inflate(R.layout.my_prof_blank_album_img, null);
						albumScrollLinear.addView(blank);

						// The flag is cleared before the reload starts so that onResume does not
						// start a second album load.
						storedPref = getSharedPreferences("isPhotoDeleted", MODE_PRIVATE).edit();
						storedPref.putBoolean("isPhotoDeleted", false);
						storedPref.commit();
						profAlbumImageProgress = new ProfAlbumImageProgress().execute("");
					}
				});
			}
			break;
		}

		case R.id.ChatOnProfileBtn: {
			Intent my_chat_intent = new Intent(this, MyChatActivity.class);
			startActivity(my_chat_intent);
			break;
		}

		// The user id goes to GalleryActivity in an extras bundle; MyAlbumBtn below passes it with
		// putExtra under the same key.
		case R.id.ChangeProfImgBtn: {
			Intent intent1 = new Intent(this, GalleryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("user_id", user_id);
			intent1.putExtras(bundle);
			startActivity(intent1);
			break;
		}

		case R.id.MyAlbumBtn: {
			Intent album_intent = new Intent(this, AlbumActivity.class);
			album_intent.putExtra("user_id", user_id);
			startActivity(album_intent);
			break;
		}
		}
	}

	/**
	 * Builds a plain dialog with a single Ok button. It must run on the UI thread; every caller is
	 * a click handler or an onPostExecute.
	 */
	public void ShowAlert(String Error) {
		AlertDialog.Builder alert = new AlertDialog.Builder(MyProfileActivity.this);
		alert.setMessage(Error);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * Touches that no child view consumed reach the gesture detector, which turns horizontal
	 * flings into album paging.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Deletes the album image at pageDots on the server. After a success it either removes the
	 * image from the local arrays while the user stays on the album page, or reloads the album.
	 */
	public class DelAlbumImageProgress extends AsyncTask<String, Void, Void> {
		private Connection con;
		String del_resp = "";
		MyProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new MyProgressDialog(MyProfileActivity.this, "Deleting album image.. Wait..");
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			System.out.println("URLEncoder.encode(email)--"+ URLEncoder.encode(email));

			// The image id comes from img_ids[pageDots] as read when the task runs; email and
			// password are URL-encoded so that characters such as '@' or '&' survive in the query.
			String del_url = Links.soap_url+"phone.php?req=deletealbumimage&imageid="
					+ img_ids[pageDots]
					+ "&email="
					+ URLEncoder.encode(email)
					+ "&pass=" + URLEncoder.encode(password);
			con = new Connection();
			con.setURLStirng(del_url);
			try {
				del_resp = con.Receiver("POST");

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// isDeleting is cleared first, whatever the outcome, so a later back press no longer
			// sees a delete in flight.
			dialog.dismiss();
			
			Editor pref=getSharedPreferences("isDeleting",MODE_PRIVATE).edit();
			pref.putBoolean("isDeleting", false);
			pref.commit();
			
			if (con.getTimeOutStatus().equalsIgnoreCase("true")) {
				ShowAlert("Operation Timed Out");
			} else {
				
			// Only the literal reply "true" counts as a deletion; any other reply clears
			// isPhotoDeleted and changes nothing locally.
			if (del_resp.equalsIgnoreCase("true")) 
			{
				storedPref = getSharedPreferences("isPhotoDeleted",Context.MODE_PRIVATE).edit();
				storedPref.putBoolean("isPhotoDeleted", true);
				storedPref.commit();
				// While the outer flipper is not on the profile page, the image is removed
				// locally; otherwise the branch further down reloads the album from the server.
				if(flipper.getDisplayedChild()!=pageMyProfile)
				{
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.left_out));
				
					// Builds arrays one shorter by skipping index pageDots. With three images and
					// pageDots 1, i=0 copies b0, then i=1 jumps to 2 and copies b2, giving
					// [b0,b2]. With pageDots 2, the last index, b0 and b1 are copied and the loop
					// breaks with isLastIndex set.
					Bitmap[] array;
					int length=img_bitmap.length;
					boolean isLastIndex=false;
					array = new Bitmap[length-1];
					String[] ids = new String[length-1];
					
					int k=0;
					
					// copy every bitmap except the deleted one
					for(int i=0;i<length;i++)
					{	
			    		if(i==pageDots)
			    		{
			    			if(i==length-1)
			    			{
			    				isLastIndex=true;
			    				break;
			    			}	
			    			i++;
			    			
			    			array[k]=img_bitmap[i];
			    			ids[k]=img_ids[i];
			    			k++;
			    		}	
			    		else
			    		{
			    			array[k]=img_bitmap[i];
			    			ids[k]=img_ids[i];
			    			k++;
			    		}	
			    	}
					
					img_bitmap=new Bitmap[length-1];
					img_bitmap=array;
					img_ids=ids;
					
					// pageDots is kept, so it now points at the image that followed the deleted
					// one. When the last image was deleted, it moves to the new last index, for
					// example 2 to 1 when three images become two.
					if(img_bitmap.length!=0)
					{
						prof_album_img_no.setText((pageDots+1)+" of "+img_bitmap.length);
						
						if(isLastIndex)
							pageDots=array.length-1;
						
						// showNext brings the other ImageView forward, and the bitmap is loaded
						// into whichever one is now displayed.
						viewFlipper.showNext();
						if (viewFlipper.getDisplayedChild() == 0)
							image1.setImageBitmap(img_bitmap[pageDots]);
						else
							image2.setImageBitmap(img_bitmap[pageDots]);
						
						prof_album_img_no.setText((pageDots+1)+" of "+img_bitmap.length);
					}
					else
					{
						prof_name_text_header.setVisibility(View.VISIBLE);
						back_on_prof_album.setVisibility(View.INVISIBLE);
						prof_album_img_no.setVisibility(View.INVISIBLE);
						back_on_prof.setVisibility(View.VISIBLE);
						gotoPage(pageMyProfile);
						
						albumScrollLinear.removeAllViews();
						LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View v = li.inflate(R.layout.my_prof_blank_album_img,
								null);
						ProgressBar pb1 = (ProgressBar) v
								.findViewById(R.id.ProgressBar1);
						pb1.setVisibility(View.INVISIBLE);
						albumScrollLinear.addView(v);
						
						storedPref = getSharedPreferences("isPhotoDeleted",Context.MODE_PRIVATE).edit();
						storedPref.putBoolean("isPhotoDeleted", false);
						storedPref.commit();
					}	
				}
				else
				{
					storedPref = getSharedPreferences("isPhotoDeleted",Context.MODE_PRIVATE).edit();
					storedPref.putBoolean("isPhotoDeleted", false);
					storedPref.commit();
					profAlbumImageProgress = new ProfAlbumImageProgress().execute("");
				}	
			} 
			else
			{
				storedPref = getSharedPreferences("isPhotoDeleted",Context.MODE_PRIVATE).edit();
				storedPref.putBoolean("isPhotoDeleted", false);
				storedPref.commit();
			}
			}
		}
	}

	/**
	 * Sends the status with SOAP action updateUserStatusText and displays the statusText value
	 * from the reply. The page shows the text the server returned, not the text that was typed.
	 */
	public class SetStatusProgress extends AsyncTask<String, Void, Void>
	{
		private String status_resp="";
	
		@Override
	    protected Void doInBackground(String... params) {
					
			conn=new Connection(url+"ws/index.php",prof_status_req,"updateUserStatusText");
            conn.connect();
		    status_resp=conn.getStringResponseData();
            System.out.println("status response--- "+status_resp);
            // getValueFromTag extracts the text between the two tags; an empty reply skips it and
            // stays empty.
            if(!status_resp.equalsIgnoreCase(""))            
				status_resp=Connection.getValueFromTag(status_resp,"<statusText>","</statusText>");            	
		    return null;
	    }
		
		@Override
	    protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A timeout alert is shown first. Independently, HTTP 500 gets its own alert;
			// otherwise an empty status value reports a network problem.
			if (conn.getTimeOutStatus().equalsIgnoreCase("true"))
				ShowAlert("Operation Timed Out");
		
			if(conn.getSoapConnResponseCode()==HttpURLConnection.HTTP_INTERNAL_ERROR)
				ShowAlert("Internal Server Error");
		
			else
			{
				if(status_resp.equalsIgnoreCase(""))				
					ShowAlert("Network problem");
				else
					prof_status_text.setText(status_resp);
			}
		}
	
	}

	/**
	 * Saves the edit page and then reloads the whole profile in the same background run, so the
	 * profile page shows the server's stored values.
	 */
	public class SaveProfProgress extends AsyncTask<String, Void, Void> {

		MyProgressDialog dialog = new MyProgressDialog(MyProfileActivity.this, "Saving your profile.. Wait..");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			inputXmlGenerator = new InputXmlGenerator();
			save_prof_req = inputXmlGenerator.createSaveProfileRequestXml(user_id,
					save_prof_sex, save_prof_looking_for, save_prof_location,
					save_prof_ethnicity);
			// conn is replaced by the reload call below, so onPostExecute sees only the reload's
			// timeout status.
			conn = new Connection(url + "ws/index.php", save_prof_req, "SaveUserAccountInfo");
			conn.connect();

			// reload the profile so the page shows what was stored
			inputXmlGenerator = new InputXmlGenerator();
			edit_prof_req = inputXmlGenerator.createEditProfileRequestXml(user_id);
			conn = new Connection(url + "ws/index.php", edit_prof_req, "LoadUserAccountInfo");
			conn.connect();
			// Besides refreshing the fields, this parse posts new profile and album image tasks,
			// so every save also re-downloads both.
			parseEditProfileResponseData(conn.getResponseData());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (conn.getTimeOutStatus().equalsIgnoreCase("true")) {
				ShowAlert("Network problem..");
			} else {
				gotoPage(pageMyProfile);
				back_on_prof.setVisibility(View.VISIBLE);
				back_on_editProf.setVisibility(View.INVISIBLE);
				prof_name_text_header.setVisibility(View.VISIBLE);
				prof_name_text_header.setText(prof_name_str);
				back_on_prof.setVisibility(View.VISIBLE);
				prof_name_text.setText(prof_name_str);
				prof_email_text.setText(prof_email_str);
				prof_dob_text.setText(prof_dob_str);
				prof_location_text.setText(prof_location_str);
				prof_ethnicity_text.setText(prof_ethnicity_str);
				prof_sex_text.setText(prof_sex_str);
				prof_looking_for_text.setText(prof_looking_for_str);
				prof_status_text.setText(prof_status);

				// The reloaded location is also split into the city, state and country
				// preferences. As worked cases, "Austin,Texas,USA" stores all three;
				// "Paris,France" stores Paris as city and France as country with an empty state; a
				// single part is stored as the state. With more than three parts, only the first
				// three are used.
				String[] arr = StaticObjectClass.split(prof_location_str, ",");
				int length = arr.length;

				if (prof_location_str.equalsIgnoreCase("")) {
					storedPref = getSharedPreferences("city", MODE_PRIVATE).edit();
					storedPref.putString("city", "");
					storedPref.commit();
					storedPref = getSharedPreferences("state", MODE_PRIVATE).edit();
					storedPref.putString("state", "");
					storedPref.commit();
					storedPref = getSharedPreferences("country", MODE_PRIVATE).edit();
					storedPref.putString("country", "");
					storedPref.commit();
				} else if (length == 1) {
					storedPref = getSharedPreferences("city", MODE_PRIVATE).edit();
					storedPref.putString("city", "");
					storedPref.commit();
					storedPref = getSharedPreferences("state", MODE_PRIVATE).edit();
					storedPref.putString("state", prof_location_str);
					storedPref.commit();
					storedPref = getSharedPreferences("country", MODE_PRIVATE).edit();
					storedPref.putString("country", "");
					storedPref.commit();
				} else if (length == 2) {
					String city = arr[0];
					String country = arr[1];
					storedPref = getSharedPreferences("city", MODE_PRIVATE).edit();
					storedPref.putString("city", city);
					storedPref.commit();
					storedPref = getSharedPreferences("state", MODE_PRIVATE).edit();
					storedPref.putString("state", "");
					storedPref.commit();
					storedPref = getSharedPreferences("country", MODE_PRIVATE).edit();
					storedPref.putString("country", country);
					storedPref.commit();
				} else {
					String city = arr[0];
					String state = arr[1];
					String country = arr[2];
					storedPref = getSharedPreferences("state", MODE_PRIVATE).edit();
					storedPref.putString("state", state);
					storedPref.commit();
					storedPref = getSharedPreferences("city", MODE_PRIVATE).edit();
					storedPref.putString("city", city);
					storedPref.commit();
					storedPref = getSharedPreferences("country", MODE_PRIVATE).edit();
					storedPref.putString("country", country);
					storedPref.commit();
				}
			}
			// The dialog is dismissed last, on both the timeout and success paths.
			dialog.dismiss();
		}
	}


	/**
	 * Fetches the album listing; the parse runs in onPostExecute on the UI thread because it adds
	 * views directly.
	 */
	public class ProfAlbumImageProgress extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			String URL = url + "phone.php?req=alimageShow" + "&uid=" + user_id;

			try {
				Connection c = new Connection();
				c.setURLStirng(URL);
				resp_show = c.Receiver("POST");
				System.out.println("resp show==" + resp_show);
			} catch (java.net.SocketTimeoutException e) {
				// A timeout leaves the text "false", which fails the XML parse and leaves the
				// album views unchanged. Other exceptions keep whatever resp_show held before.
				resp_show = "false";
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			parseAlbumShowImageResponseData(resp_show.getBytes());
		}
	}

	/**
	 * Called from doInBackground by ProfImageProgress and UploadProfImageProgress. It decodes the
	 * image string from the XML into a Bitmap and posts the view update.
	 */
	private void parseShowImageResponseData(byte[] respData) {
		try {
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			try {
				ShowImageReqStatusInfo showImageReqStatusInfo = opXMLGen
						.getShowImageReqStatusInfo(doc);
				String show = showImageReqStatusInfo.getShowImg();
				byte[] show_byte = Base64.decode(show);
				final Bitmap bm = BitmapFactory.decodeByteArray(show_byte, 0,
						show_byte.length);

				// views may only be changed on the UI thread
				Runnable r = new Runnable() {
					public void run() {
						prof_image.setBackgroundDrawable(new BitmapDrawable(bm));
						profileImgProgressBar.setVisibility(View.INVISIBLE);
					}
				};
				// Posting is what makes this method callable from a background thread.
				handler.post(r);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the image count and rebuilds the parallel arrays to that size. Each image is decoded
	 * into img_bitmap and a rounded copy is shown as a 50x50 thumbnail, sized in pixels, in the
	 * strip. Each thumbnail opens the album page at its own image.
	 */
	private void parseAlbumShowImageResponseData(byte[] respData) {
		try {
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			try {
				ShowAlbumImageReqStatusInfo showAlbumImageReqStatusInfo = opXMLGen
						.getAlbumShowImageReqStatusInfo(doc);

				// A non-numeric count, for example after the "false" timeout marker, throws here
				// and is caught below, leaving the old arrays and views in place.
				int total_image = Integer.parseInt(showAlbumImageReqStatusInfo
						.getTotalRecord());
				img_uri = new String[total_image];
				img_ids = new String[total_image];
				img_bitmap = new Bitmap[total_image];

				// An empty album gets a placeholder with its progress bar hidden, so the strip
				// does not look as if it were still loading.
				if (total_image != 0) {
					albumScrollLinear.removeAllViews();

					// position is an activity field used here as the loop counter.
					for (position = 0; position < total_image; position++) {
						img_uri[position] = showAlbumImageReqStatusInfo.getAlbumImage(
								position).getImg();
						img_ids[position] = showAlbumImageReqStatusInfo.getAlbumImage(
								position).getImgId();
						ImageView album_img = new ImageView(this);
						album_img.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
						album_img.setPadding(10, 0, 0, 0);

						String s = img_uri[position];

						try {
							byte[] imgByte = Base64.decode(s);
							final Bitmap bm = BitmapFactory.decodeByteArray(
									imgByte, 0, imgByte.length);
							img_bitmap[position] = bm;
							RoundedCornerBitmap rounded_corner = new RoundedCornerBitmap();
							final Bitmap bmp = rounded_corner
									.getRoundedCornerBitmap(bm);
							album_img.setImageBitmap(bmp);

							album_img.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// The tapped image's index is found by bitmap identity over as
									// many entries as the strip has children. Tapping the third
									// thumbnail sets pageDots to 2, and the counter reads "3 of
									// N".
									int childCount = albumScrollLinear
											.getChildCount();

									for (int j = 0; j < childCount; j++) {
										if (img_bitmap[j] == bm)
											pageDots = j;
									}
									
									gotoPage(pageAlbumImage);
									prof_name_text_header.setVisibility(View.INVISIBLE);
									back_on_prof_album.setVisibility(View.VISIBLE);
									back_on_prof.setVisibility(View.INVISIBLE);
									(viewFlipper.getDisplayedChild() == 0 ? image1 : image2).setImageBitmap(bm);
									prof_album_img_no.setVisibility(View.VISIBLE);
									prof_album_img_no.setText((pageDots+1) +" of "+img_bitmap.length);	
								}
							});

						} catch (Exception ex) {
							ex.printStackTrace();
						}
						albumScrollLinear.addView(album_img);
					}

				} else {
					albumScrollLinear.removeAllViews();

					LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View v = li.inflate(R.layout.my_prof_blank_album_img, null);
					ProgressBar pb1 = (ProgressBar) v
							.findViewById(R.id.ProgressBar1);
					pb1.setVisibility(View.INVISIBLE);
					albumScrollLinear.addView(v);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on the background thread. It fills the prof_* fields from the account XML, then posts
	 * the two image tasks so they start on the UI thread.
	 */
	private void parseEditProfileResponseData(byte[] respData) {
		try {
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			EditProfReqStatusInfo editProfReqStatusInfo = opXMLGen
					.getEditProfileReqStatusInfo(doc);

			// The capitalisation below replaces the first occurrence of the first character with
			// its upper-case form; quoting keeps characters such as '(' or '$' literal, so "anna"
			// becomes "Anna".
			prof_name_str = editProfReqStatusInfo.getName();
			// capitalise the first letter of the name
			if (prof_name_str.length() > 0)
				prof_name_str = prof_name_str.replaceFirst(
						Pattern.quote(String.valueOf(prof_name_str.charAt(0))),
						Matcher.quoteReplacement(String.valueOf(prof_name_str.toUpperCase().charAt(0))));
			prof_email_str = editProfReqStatusInfo.getEmail();
			prof_dob_str = editProfReqStatusInfo.getDOB();
			// The stored value is whatever DateToAgeConvertion.dateConv returns, not the server's
			// raw DOB.
			prof_dob_str = DateToAgeConvertion.dateConv(prof_dob_str);
			prof_location_str = editProfReqStatusInfo.getLocation();
			prof_ethnicity_str = editProfReqStatusInfo.getEthnicity();
			prof_sex_str = editProfReqStatusInfo.getSex();
			prof_looking_for_str = editProfReqStatusInfo.getLookingFor();
			prof_age_from_str = editProfReqStatusInfo.getAgeFrom();
			prof_age_to_str = editProfReqStatusInfo.getAgeTo();
			prof_status = editProfReqStatusInfo.getStatus();

			// the image tasks have to be started from the UI thread
			Runnable r = new Runnable() {
				public void run() {
					profImageProgress = new ProfImageProgress().execute("");
				}
			};
			handler.post(r);

			Runnable r1 = new Runnable() {
				public void run() {
					profAlbumImageProgress = new ProfAlbumImageProgress().execute("");
				}
			};
			handler.post(r1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uploads the picked file in the background. Afterwards it clears the isUploading guard in
	 * both the field and the preferences, then refreshes the profile and album images.
	 */
	public class UploadPictureProgress extends AsyncTask<String, Void, Void> {

		private MyProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = new MyProgressDialog(MyProfileActivity.this, "Uploading image.. Wait..");
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			uploadPic();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			// The guard is cleared whether or not the upload succeeded, so the user can pick
			// again.
			isUploading=false;
			Editor pref = getSharedPreferences("isUploading",MODE_PRIVATE).edit();
			pref.putBoolean("isUploading", isUploading);
			pref.commit();
			
			profImageProgress = new ProfImageProgress().execute("");
			profAlbumImageProgress = new ProfAlbumImageProgress().execute("");
		}
	}

	/**
	 * Started from onResume when isPhotoUploaded is set. It re-fetches the profile picture under a
	 * dialog and then clears the flag so it does not repeat on the next resume.
	 */
	public class UploadProfImageProgress extends AsyncTask<String, Void, Void> {

		MyProgressDialog dialog = new MyProgressDialog(MyProfileActivity.this, "Uploading profile image.. Wait..");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			String URL = url + "phone.php?req=imageShow&uid=" + user_id;

			try {
				Connection c = new Connection();
				c.setURLStirng(URL);
				String resp_show = c.Receiver("POST");
				parseShowImageResponseData(resp_show.getBytes());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			storedPref = getSharedPreferences("isPhotoUploaded", MODE_PRIVATE).edit();
			storedPref.putBoolean("isPhotoUploaded", false);
			storedPref.commit();
		}
	}

	/**
	 * Thresholds are in pixels and pixels per second. A fling from x=400 to x=250 (150 > 120) with
	 * 30 px vertical drift and velocity -900 shows the next image. Up to 250 px of vertical drift
	 * is tolerated.
	 */
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Flings before any album has loaded throw on the null img_bitmap and are caught.
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.left_out));

					// At the last image the swipe is consumed without paging; the animations set
					// above only take effect on the next real page turn.
					if (pageDots == img_bitmap.length - 1)
						return true;
					
					pageDots = pageDots + 1;
					// The flipper alternates between its two ImageViews, and the newly displayed
					// one receives the bitmap for the new pageDots.
					viewFlipper.showNext();

					if (viewFlipper.getDisplayedChild() == 0)
						image1.setImageBitmap(img_bitmap[pageDots]);
					else
						image2.setImageBitmap(img_bitmap[pageDots]);

					prof_album_img_no.setText((pageDots+1)+" of "+img_bitmap.length);
				} 
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.right_out));
					
					// At the first image a right swipe is consumed without paging.
					if (pageDots == 0)
						return true;
					pageDots = pageDots - 1;
					viewFlipper.showPrevious();

					if (viewFlipper.getDisplayedChild() == 0)
						image1.setImageBitmap(img_bitmap[pageDots]);
					else
						image2.setImageBitmap(img_bitmap[pageDots]);

					prof_album_img_no.setText((pageDots+1)+" of "+img_bitmap.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A fling that does page still returns false here; only the boundary cases return
			// true.
			return false;
		}
	}

	/**
	 * Posts a comment on the user's own image. Both uid and commenton are the user's id, the text
	 * is URL-encoded, and imgid is the image currently at pageDots.
	 */
	public void ShowCommentAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				MyProfileActivity.this);
		alert.setMessage("Enter your comment..");
		alert.setTitle("Comment Post..");

		final EditText text = new EditText(this);
		text.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(text);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!(text.getText().toString().trim())
						.equalsIgnoreCase("")) {
					comment_url = Links.soap_url+"phone.php?req=commentpost&uid="+ user_id
							+ "&commenton="+ user_id +"&comments="
							+ URLEncoder.encode(text.getText().toString()) + "&imgid="
							+ img_ids[pageDots];
					commentProgress = new CommentProgress().execute("");
				} else {
					Toast.makeText(MyProfileActivity.this,
							"You haven't posted any comment..", Toast.LENGTH_LONG)
							.show();
				}
			}
		}).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Canceled.
						dialog.dismiss();
					}
				});
		alert.show();
	}

	/**
	 * Sends the comment URL prepared by ShowCommentAlert. Only the reply "true" shows a
	 * confirmation; any other reply, including the "false" set on an exception, is silent.
	 */
	public class CommentProgress extends AsyncTask<String, Void, Void> {

		MyProgressDialog dialog = new MyProgressDialog(MyProfileActivity.this, "Comment posting.. Wait..");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				Connection c = new Connection();
				c.setURLStirng(comment_url);
				comment_resp = c.Receiver("POST");
				System.out.println("response--- " + comment_resp);
				
			} catch (Exception ex) {
				ex.printStackTrace();
				comment_resp = "false";
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			if (comment_resp.equalsIgnoreCase("true")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(MyProfileActivity.this);
				alert.setMessage("Your comment has posted successfully..");
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface alertDialog, int which) {
						alertDialog.dismiss();
					}
				});
				alert.show();
			}
		}
	}

	/**
	 * Receives the picker's result. The request code is not checked, so any result is treated as
	 * an image pick. RESULT_OK resolves the file path into data and asks for confirmation. Result
	 * codes other than cancelled and OK reopen the picker.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == RESULT_CANCELED)
			return;

		if (resultCode == RESULT_OK) {
			Uri uri = intent.getData();
			String path = getPath(uri);
			Log.i("PATH", path);
			data = path;
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("Do you wanna upload this picture??");
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					pref=getSharedPreferences("isUploading",MODE_PRIVATE);
					// The preference is the guard shared across callbacks. On two quick
					// confirmations, the first sees false, stores true and uploads; the second
					// sees true and only shows the toast.
					isUploading=pref.getBoolean("isUploading", false);
					
					if (isUploading==false) {
						 isUploading=true;
						Editor pref=getSharedPreferences("isUploading",MODE_PRIVATE).edit();
						pref.putBoolean("isUploading", isUploading);
						pref.commit();
						
						uploadPictureProgress = new UploadPictureProgress().execute("");
					} 
					else 
					{
						Toast.makeText(MyProfileActivity.this,"Wait.. Uploading image..", Toast.LENGTH_LONG).show();
					}
				}
			})
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Canceled.
					dialog.dismiss();
				}	
			});
			alert.show();
		} else
			upload();

	}

	/**
	 * Opens a content picker for image/jpg with request code 1; the chosen image comes back
	 * through onActivityResult.
	 */
	public void upload() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		photoPickerIntent.setType("image/jpg");

		photoPickerIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file:///sdcard/Pictures/image.jpg"));
		startActivityForResult(photoPickerIntent, 1);

	}

	private String data;

	/**
	 * Resolves a content URI to a file path by querying the MediaStore DATA column and reading the
	 * first row.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Runs on the UI task's background thread. It reads the file chosen in onActivityResult and
	 * hands the same data to both a ProfileHttpFileUploader and an AlbumHttpFileUploader, so one
	 * pick is sent with both the profile and album request URLs.
	 */
	public void uploadPic() {
		try {
			System.out.println("data choose==" + data);

			File imageFile = new File(data);

			InputStream in = new FileInputStream(imageFile);
			StringBuilder b = new StringBuilder();
			try {
				int ch;
				// Each read returns one byte as 0 to 255, and the cast keeps one char per byte, so
				// byte 0xFF becomes U+00FF. A read error returns before any upload.
				while ((ch = in.read()) != -1) {
					b.append((char) ch);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			String imageData = b.toString();
			in.close();
			new ProfileHttpFileUploader(Links.soap_url
					+ "phone.php?req=imageUpload" + "&uid=" + user_id + "&"
					+ "profileImage" + "=" + "profileImage" + "&" + "photo"
					+ "=" + "s.png", imageData);

			new AlbumHttpFileUploader(Links.soap_url
					+ "phone.php?req=alimageUpload" + "&uid=" + user_id + "&"
					+ "albumImage" + "=" + "albumImage" + "&" + "albumphoto"
					+ "=" + "d.png", imageData);
		} 
		catch (SocketException ex) {
			ex.printStackTrace();
			isUploading=false;
			Editor pref = getSharedPreferences("isUploading",MODE_PRIVATE).edit();
			pref.putBoolean("isUploading", isUploading);
			pref.commit();
		} 
		catch (SocketTimeoutException ex) {
			ex.printStackTrace();
			isUploading=false;
			Editor pref = getSharedPreferences("isUploading",MODE_PRIVATE).edit();
			pref.putBoolean("isUploading", isUploading);
			pref.commit();
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same file read as uploadPic, but the data is passed only to the album uploader.
	 */
	public void uploadAlbumPic() {
		try {
			System.out.println("data choose==" + data);

			File imageFile = new File(data);

			InputStream in = new FileInputStream(imageFile);
			StringBuilder b = new StringBuilder();
			try {
				int ch;
				while ((ch = in.read()) != -1) {
					b.append((char) ch);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			String imageData = b.toString();
			in.close();
			System.out.println("user_id==" + user_id);

			new AlbumHttpFileUploader(Links.soap_url
					+ "phone.php?req=alimageUpload" + "&uid=" + user_id + "&"
					+ "albumImage" + "=" + "albumImage" + "&" + "albumphoto"
					+ "=" + "d.png", imageData);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Mirrors the "isUploading" preference; the preference is what onActivityResult checks.
	 */
	private boolean isUploading=false;
	private Button change_img;
	private FrameLayout editProfLocationDelFrame;
	private Button editProfLocationDelBtn;

	/**
	 * Runs after onCreate and after every return to this activity. It publishes the chat counter
	 * view through Data, reloads the album if a deletion left isPhotoDeleted set, and refreshes
	 * the profile picture if isPhotoUploaded is set.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Data.chatNumOnMyProf = chat_num_on__myProf;
		
		pref=getSharedPreferences("isPhotoDeleted",MODE_PRIVATE);
		boolean isPhotoDeleted=pref.getBoolean("isPhotoDeleted", false);
		
		if(isPhotoDeleted)
		{
			albumScrollLinear.removeAllViews();

			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.my_prof_blank_album_img, null);

			albumScrollLinear.addView(v);

			storedPref=getSharedPreferences("isPhotoDeleted",MODE_PRIVATE).edit();
			storedPref.putBoolean("isPhotoDeleted",false);
			storedPref.commit();
			profAlbumImageProgress=new ProfAlbumImageProgress().execute("");
		}	
		pref=getSharedPreferences("isPhotoUploaded",MODE_PRIVATE);
		if(pref.getBoolean("isPhotoUploaded", false))
			new UploadProfImageProgress().execute("");
	}

	/**
	 * Does nothing when asked for the page already shown; otherwise it records the current page as
	 * the one gotoPrev returns to.
	 */
	public void flipPage(int p) {
		if (p != curPage) {
			pagePrev = curPage;
			curPage = p;
			flipper.setDisplayedChild(p);
		}
	}

	/**
	 * Forward navigation uses the left slide animations.
	 */
	public void gotoPage(int p) {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.left_out));
		flipPage(p);
	}

	/**
	 * Uses the right slide animations. From the edit page, curPage 1 and pagePrev 0 lead back to
	 * page 0, after which pagePrev becomes 1.
	 */
	public void gotoPrev() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.right_out));
		flipPage(pagePrev);
	}

	/**
	 * Reads the stream to its end in chunks of up to 200024 bytes and returns all of them; the
	 * stream is left open for the caller.
	 */
	public byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 200024;
		byte[] buffer = new byte[bufferSize];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}
	
	// the back key is swallowed; the header buttons handle navigation
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        return true;
	    }

	    // Keys other than back are reported as not handled.
	    return false;
	}
}
