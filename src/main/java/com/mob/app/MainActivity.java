/*
 * Runs the app's entry screens (splash, info, login and sign-up), which live as children of one
 * ViewFlipper and are switched by gotoPage, gotoPrev and flipPage using the curPage and pagePrev
 * indices. Login, registration, forgot-password and Facebook sign-in each build an XML request
 * with InputXmlGenerator and send it through a Connection to the web service URL off the UI
 * thread. Replies are parsed into shared fields (login_action, user_id, user_location, reg_action,
 * the error strings), which the completion code then reads on the UI thread. A successful login
 * stores the user id, location parts, credentials and remember-me flag in separate
 * SharedPreferences files and opens Menu. An isLoggedOut preference decides at start-up whether
 * the splash delay is skipped.
 */
package com.mob.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mob.app.facebook.AsyncFacebookRunner;
import com.mob.app.facebook.Facebook;
import com.mob.app.facebook.LoginButton;
import com.mob.app.facebook.SessionEvents;
import com.mob.app.facebook.SessionStore;
import com.mob.app.facebook.Util;
import com.mob.app.storage.LoginReqStatusInfo;
import com.mob.app.storage.RegistrationReqStatusInfo;
import com.mob.app.tools.GPSLocation;
import com.mob.app.tools.Links;
import com.mob.app.util.CheckInetConnection;
import com.mob.app.util.StaticObjectClass;
import com.mob.app.web.Connection;
import com.mob.app.web.InputXmlGenerator;
import com.mob.app.web.OutputXMLGenerator;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * The activity is itself the click, touch and focus listener, so a single onClick switch on the
 * view id serves every button, delete frame and checkbox.
 */
public class MainActivity extends Activity implements View.OnClickListener,View.OnTouchListener,View.OnFocusChangeListener
{
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * Passed to the login button's init in onCreate, so these are the scopes requested when the
	 * user signs in through Facebook.
	 */
	private static final String[] PERMISSIONS = new String[] {"publish_stream", "read_stream", "offline_access","user_birthday","email"};
    
	private ViewFlipper flipper;
	/**
	 * Each index is also the child position in the flipper. onCreate adds the splash, info, login
	 * and sign-up layouts at positions 0 to 3 in that order, so setDisplayedChild(page) shows the
	 * matching layout.
	 */
	public static int pageSplash = 0;
	public static int pageInfo = 1;
	public static int pageLogin = 2;
	public static int pageSignUp = 3;
	public static int pageMenu = 4;
 	public static int pageMyProfile = 5;
 	public static int pageSaveProfile = 6;
 	public static int pageChangePassword = 7;
 	
	/**
	 * flipPage keeps these two indices. pagePrev holds only one step of history, so calling
	 * gotoPrev twice moves back and forth between the same two pages.
	 */
	public int curPage;
	public int pagePrev;
	
	private Button signup;
	private Button signup_submit;
    private Button signup_back; 
    
    private Button login;
    private Button login_back;
    private Button login_submit;
    
    private EditText reg_name;
    private EditText reg_email;
    private EditText reg_dob;
    private EditText reg_password;
    private EditText reg_confirm_password;
    private EditText reg_location;
    
    private EditText login_emailId;
    private EditText login_password;
    private TextView forgot_pswrd;
    private CheckBox remember_me;
    /**
     * Delay in milliseconds before the splash timer in onCreate runs.
     */
    public static final int SPLASH_DISPLAY_LENGHT = 3000;
    private Spinner reg_looking_for_spinner;
    MyProgressDialog dialog;
    private CheckInetConnection checkInetConn;
    private FrameLayout forgot_pswrd_frame;
    private Button loginEmailDelBtn;
    private FrameLayout loginEmailDelFrame;
    private Button loginPasswordDelBtn;
    private FrameLayout loginPasswordDelFrame;

    private Button regNameDelBtn;
    private FrameLayout regNameDelFrame;
    private Button regEmailDelBtn;
    private FrameLayout regEmailDelFrame;
    private Button regDobDelBtn;
    private FrameLayout regDobDelFrame;
    private Button regPswrdDelBtn;
    private FrameLayout regPswrdDelFrame;
    private Button regConfirmPswrdDelBtn;
    private FrameLayout regConfirmPswrdDelFrame;
    private Button regLocationDelBtn;
    private FrameLayout regLocationDelFrame;
    
    private CheckBox tos;
    private CheckBox news;
    private Spinner reg_sex_spinner;
    ArrayAdapter<CharSequence> adapter; 
    ArrayAdapter<CharSequence> adapter1;
    private String user_id;
    private String user_location;
    /**
     * Reset to "" before each form login and filled by parseLoginResponseData. LoginProgress
     * treats "true" as success and "false" as a server-reported error, and any other value,
     * including "", ends in "Login failed".
     */
    private String login_action="";
    /**
     * Only parseRegResponseData assigns this. RegProgress reports an error only when it equals
     * "false" (ignoring case).
     */
    private String reg_action="";
    private LoginButton facebook_login;
    private Facebook mFacebook;
    private AsyncFacebookRunner mAsyncRunner;
    
    /**
     * Every request path assigns a fresh Connection to this one field: login, registration,
     * forgot-password and the Facebook thread. The field therefore always refers to the most
     * recently started request.
     */
    private Connection conn;
	private Handler handler = new Handler();
	
    public static final String BOUNDARY = "Abcd14737809831466499882746641449";
    
    // date and time
	int Year;
	/**
	 * The date of birth picked in the date dialog. Month is zero-based, as Calendar and DatePicker
	 * deliver it. Year stays 0 until a date is set, and the sign-up check relies on that.
	 */
	int Month;
	int Date;
	/**
	 * Filled when the sign-up form is submitted. Unlike Month, current_Month is one-based.
	 */
	int current_Year;
	int current_Month;
	int current_Date;
	
	/**
	 * String forms of the coordinates read once in onCreate. They are sent with both the form
	 * login and the Facebook login requests.
	 */
	private String latitude;
	private String longitude;
	GPSLocation gpsLocation;
	String url;

    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        if (APP_ID == null) {
            Util.showAlert(this, "Warning", "Facebook Applicaton ID must be " +
                    "specified before running this example: see Example.java");
        }

        setContentView(R.layout.main);
        
        // The location is read only once, here. Later logins reuse these strings instead of asking
        // the manager again.
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        gpsLocation = new GPSLocation(manager);
        
        double d_lat = gpsLocation.getLatitude();
    	double d_long = gpsLocation.getLongitude();
    	
    	latitude = String.valueOf(d_lat);
    	// A string longer than 11 characters is cut to its first 10. A 12-character value such as
    	// "12.345678912" becomes "12.3456789", while an 11-character value is kept whole.
    	if(latitude.length()>11)
    	{
    		latitude = latitude.substring(0,10);
    	}
    	
    	longitude = String.valueOf(d_long);
    	if(longitude.length()>11)
    	{
    		longitude = longitude.substring(0,10);
    	}
        
        // The pages must be added before the findViewById calls below, because buttons and fields
        // on the flipper pages can only be found once those layouts are attached.
        flipper = (ViewFlipper)findViewById(R.id.details);
            flipper.addView(View.inflate(this, R.layout.splash, null), pageSplash);
            flipper.addView(View.inflate(this, R.layout.info_page, null), pageInfo);
            flipper.addView(View.inflate(this, R.layout.login_page, null), pageLogin);
            flipper.addView(View.inflate(this, R.layout.signup_page, null), pageSignUp);
           
            // Both indices start on the splash. The delayed runnable below tests pagePrev to see
            // whether any flip has happened yet.
            pagePrev = pageSplash;
            curPage = pageSplash;
    	
	    url = Links.soap_url+"ws/index.php";
		// If the flag is true, the splash is skipped and the info page opens at once. The flag is
		// then written back as false, so the next launch shows the splash again.
		pref = getSharedPreferences("isLoggedOut", MODE_PRIVATE);
		isLoggedOut = pref.getBoolean("isLoggedOut", false);
		if(isLoggedOut)
		{
			gotoPage(pageInfo);
			
			// setting isLoggedout=false for preference
			storedPref = getSharedPreferences("isLoggedOut", MODE_PRIVATE).edit();
			storedPref.putBoolean("isLoggedOut", false);
			storedPref.commit();
		}
		else
		{
			final ImageView start_image = (ImageView) findViewById(R.id.splashimage);
			start_image.setBackgroundResource(R.drawable.splash);
			
			// After the delay, gotoPage(pageSplash) does nothing while the splash is still
			// showing, because flipPage ignores the current page. pagePrev is then still the
			// splash index, so the info page opens. If a flip has already happened,
			// gotoPage(pageSplash) itself rewrites pagePrev, and the info page is not opened.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					MainActivity.this.gotoPage(pageSplash);
					
					if(MainActivity.this.pagePrev==MainActivity.pageSplash)
					{
						MainActivity.this.gotoPage(pageInfo);
					}
				}
			}, SPLASH_DISPLAY_LENGHT);
		}
		
		facebook_login = (LoginButton) findViewById(R.id.FacebookLogin);
		// Info Page Buttons
        signup = (Button)findViewById(R.id.SignupBtn);
        signup.setOnClickListener(this);
        
        signup_submit = (Button)findViewById(R.id.SignUpSaveBtn);
        signup_submit.setOnClickListener(this);
        signup_back = (Button)findViewById(R.id.SignUpBackBtn);
        signup_back.setOnClickListener(this);
        login = (Button)findViewById(R.id.LoginBtn);
        login.setOnClickListener(this);
        
        // Login Page Buttons
        login_back = (Button)findViewById(R.id.LoginBackBtn);
        login_back.setOnClickListener(this);
        login_submit = (Button)findViewById(R.id.LoginSubmitBtn);
        login_submit.setOnClickListener(this);
        
        reg_name = (EditText)findViewById(R.id.RegNameEditText);
        reg_email = (EditText)findViewById(R.id.RegEmailEditText);
        reg_dob = (EditText)findViewById(R.id.RegDOBEditText);
        reg_dob.setOnTouchListener(this);
        reg_dob.setOnFocusChangeListener(this);
        reg_password = (EditText)findViewById(R.id.RegPasswordEditText);
        reg_confirm_password = (EditText)findViewById(R.id.RegConfirmPasswordEditText);
        reg_location = (EditText)findViewById(R.id.RegLocationEditText);
        login_emailId = (EditText)findViewById(R.id.LoginEmailIdEditText);
        login_password = (EditText)findViewById(R.id.LoginPasswordEditText);
        
        forgot_pswrd_frame = (FrameLayout)findViewById(R.id.ForgotPasswordFrame);
        forgot_pswrd_frame.setOnClickListener(this);
        forgot_pswrd = (TextView)findViewById(R.id.ForgotPasswordText);
        forgot_pswrd.setOnClickListener(this);
        
        remember_me = (CheckBox)findViewById(R.id.RememberMeCheckBox);
        remember_me.setOnClickListener(this);
        tos = (CheckBox)findViewById(R.id.RegTermsCheckBox);
        tos.setOnClickListener(this);
        news = (CheckBox)findViewById(R.id.RegNewsCheckBox);
        news.setOnClickListener(this);
        
 		reg_sex_spinner = (Spinner) findViewById(R.id.RegSignUpSexSpinner);
 		// Both spinners draw their entries from string-array resources. Sign-up validation later
 		// rejects the entries "Gender" and "Looking For".
 		adapter = ArrayAdapter.createFromResource(this, R.array.sign_up_sex_array, android.R.layout.simple_spinner_item);
 		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 		reg_sex_spinner.setAdapter(adapter);

 		
 		reg_looking_for_spinner = (Spinner)findViewById(R.id.RegLookingForSpinner);
 		adapter1 = ArrayAdapter.createFromResource(this, R.array.sign_up_looking_for_array, android.R.layout.simple_spinner_item);
 		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 		reg_looking_for_spinner.setAdapter(adapter1);
         
        //Frame Layout and Buttons for all edit-texts
 		
 		loginEmailDelFrame = (FrameLayout)findViewById(R.id.LoginEmailDelFrame);
 		loginEmailDelFrame.setOnClickListener(this);
 		loginPasswordDelFrame = (FrameLayout)findViewById(R.id.LoginPasswordDelFrame);
 		loginPasswordDelFrame.setOnClickListener(this);
 		loginEmailDelBtn = (Button)findViewById(R.id.LoginEmailDelBtn);
 		loginEmailDelBtn.setOnClickListener(this);
 		loginPasswordDelBtn = (Button)findViewById(R.id.LoginPswrdDelBtn);
 		loginPasswordDelBtn.setOnClickListener(this);
 		
 		regNameDelFrame = (FrameLayout)findViewById(R.id.RegNameDelFrame);
 		regNameDelFrame.setOnClickListener(this);
 		regEmailDelFrame = (FrameLayout)findViewById(R.id.RegEmailDelFrame);
 		regEmailDelFrame.setOnClickListener(this);
 		regDobDelFrame = (FrameLayout)findViewById(R.id.RegDobDelFrame);
 		regDobDelFrame.setOnClickListener(this);
 		regPswrdDelFrame = (FrameLayout)findViewById(R.id.RegPswrdDelFrame);
 		regPswrdDelFrame.setOnClickListener(this);
 		regConfirmPswrdDelFrame = (FrameLayout)findViewById(R.id.RegConfirnPswrdDelFrame);
 		regConfirmPswrdDelFrame.setOnClickListener(this);
 		regLocationDelFrame = (FrameLayout)findViewById(R.id.RegLocationDelFrame);
 		regLocationDelFrame.setOnClickListener(this);
 		
 		regNameDelBtn = (Button)findViewById(R.id.RegNameDelBtn);
 		regNameDelBtn.setOnClickListener(this);
 		regEmailDelBtn = (Button)findViewById(R.id.RegEmailDelBtn);
 		regEmailDelBtn.setOnClickListener(this);
 		regDobDelBtn = (Button)findViewById(R.id.RegDobDelBtn);
 		regDobDelBtn.setOnClickListener(this);
 		regPswrdDelBtn = (Button)findViewById(R.id.RegPswrdDelBtn);
 		regPswrdDelBtn.setOnClickListener(this);
 		regConfirmPswrdDelBtn = (Button)findViewById(R.id.RegConfirnPswrdDelBtn);
 		regConfirmPswrdDelBtn.setOnClickListener(this);
 		regLocationDelBtn = (Button)findViewById(R.id.RegLocationDelBtn);
 		regLocationDelBtn.setOnClickListener(this);
 		
        // Facebook login code
		mFacebook = new Facebook();
	    mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	       SessionStore.restore(mFacebook, MainActivity.this);
	    SessionEvents.addAuthListener(new SampleAuthListener());
		facebook_login.init(mFacebook, PERMISSIONS);
		
		// Each stored value lives in its own preferences file named after its key. Missing values
		// default to "" or false.
		SharedPreferences saved_email = getSharedPreferences("email", MODE_PRIVATE);
		email = saved_email.getString("email", "");
		
		saved_email = getSharedPreferences("password", MODE_PRIVATE);
		password = saved_email.getString("password", "");
		
		saved_email = getSharedPreferences("userId", MODE_PRIVATE);
		user_id = saved_email.getString("userId", "");
		
		saved_email = getSharedPreferences("isRemember", MODE_PRIVATE);
		isRemember = saved_email.getBoolean("isRemember", false);
		
		// When remember-me was saved, the login fields are prefilled with the stored email and
		// password. The checkbox image is swapped by hand to match, as onClick does on every
		// toggle.
		if(isRemember)
		{
			login_emailId.setText(email);
			login_password.setText(password);
			remember_me.setChecked(true);
			remember_me.setButtonDrawable(R.drawable.check_box_checked);
		}
		else
		{
			login_emailId.setText("");
			login_password.setText("");
			remember_me.setChecked(false);
			remember_me.setButtonDrawable(R.drawable.check_box_unchecked);
		}
		// TYPE_NULL keeps the soft keyboard from opening, so a date of birth can only come from
		// the picker, through onTouch or onFocusChange.
		reg_dob.setInputType(InputType.TYPE_NULL);
    }
	
	/**
	 * Runs the form login. doInBackground reads the login fields and fills the shared result
	 * fields, and onPostExecute acts on them on the UI thread. The progress dialog is held in the
	 * activity-wide dialog field.
	 */
	private class LoginProgress extends AsyncTask<String,Void,Void>
	{
		@Override
		protected void onPreExecute()
		{
			dialog = new MyProgressDialog(MainActivity.this,"Signing in.. Wait..");
            dialog.show();
		}
		@Override
		protected Void doInBackground(String... params)
		{
			// alertTitle is an activity field that only this task sets, so every later ShowAlert
			// shows this title, registration alerts included.
			alertTitle = "Login Error";
			// Cleared first so a result left over from an earlier attempt cannot be taken for this
			// one.
			login_action = "";
			inputXmlGenerator = new InputXmlGenerator();
			login_req = inputXmlGenerator.createLoginRequestXml(login_emailId.getText().toString(), 
					login_password.getText().toString(), latitude, longitude);
	         
	         conn = new Connection(url,login_req,"userLogin");
	         conn.connect();
	         
	         String response = conn.getStringResponseData();
	         // An empty reply is not parsed. login_action then stays "" and the user sees "Login
	         // failed", unless the connection reported a timeout.
	         if(!response.equalsIgnoreCase(""))
	         parseLoginResponseData(conn.getResponseData());
	         
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			// The timeout status is a string. "true" means "Network problem" is shown whatever
			// login_action holds.
			if(conn.getTimeOutStatus().equalsIgnoreCase("true"))
			{
				
				ShowAlert("Network problem");
			}
			else
			{
				if(login_action.equalsIgnoreCase("false"))
				{
					ShowAlert(login_error);
				}
				else if(login_action.equalsIgnoreCase("true"))
				{
					SharedPreferences.Editor storedPref = getSharedPreferences("userId", MODE_PRIVATE).edit();
					storedPref.putString("userId", user_id);
					storedPref.commit();
					
					System.out.println("user_location--- " + user_location);
					
					// The stored location is split on commas by part count. "Texas" becomes state
					// only. "Paris,France" gives city Paris, no state and country France.
					// "Austin,Texas,USA" fills all three. More than three parts use the first
					// three.
					String []arr = StaticObjectClass.split(user_location, ",");
					
					int len = arr.length;
					
					if(user_location.equalsIgnoreCase(""))
					{
						storedPref = getSharedPreferences("city", MODE_PRIVATE).edit();
						storedPref.putString("city", "");
						storedPref.commit();
						
						storedPref = getSharedPreferences("state", MODE_PRIVATE).edit();
						storedPref.putString("state", "");
						storedPref.commit();
						
						storedPref = getSharedPreferences("country", MODE_PRIVATE).edit();
						storedPref.putString("country", "");
						storedPref.commit();
					}
					else if(len==1)
					{
						storedPref = getSharedPreferences("city", MODE_PRIVATE).edit();
						storedPref.putString("city", "");
						storedPref.commit();
						
						storedPref = getSharedPreferences("state", MODE_PRIVATE).edit();
						storedPref.putString("state", user_location);
						storedPref.commit();
						
						storedPref = getSharedPreferences("country", MODE_PRIVATE).edit();
						storedPref.putString("country", "");
						storedPref.commit();
					}
					else if(len==2)
					{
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
					}
					else
					{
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
					
					storedPref = getSharedPreferences("fromLogin", MODE_PRIVATE).edit();
					storedPref.putBoolean("fromLogin", true);
					storedPref.commit();
					
					// The email and password are saved after every successful login. isRemember
					// only decides whether onCreate prefills them on the next launch.
					storedPref = getSharedPreferences("email", MODE_PRIVATE).edit();
					storedPref.putString("email", login_emailId.getText().toString());
					storedPref.commit();
					
					storedPref = getSharedPreferences("password", MODE_PRIVATE).edit();
					storedPref.putString("password", login_password.getText().toString());
					storedPref.commit();
					
					if(remember_me.isChecked())
					{
						storedPref = getSharedPreferences("isRemember", MODE_PRIVATE).edit();
						storedPref.putBoolean("isRemember", true);
						storedPref.commit();
					}
					else
					{
						storedPref = getSharedPreferences("isRemember", MODE_PRIVATE).edit();
						storedPref.putBoolean("isRemember", false);
						storedPref.commit();
					}
					// finish() is called before Menu starts, so this activity leaves the back
					// stack and Back from Menu does not come back to the login page.
					finish();
					Intent intent = new Intent(MainActivity.this,Menu.class);
					startActivity(intent);
				}
				else
				{
					ShowAlert("Login failed");
				}
			}
			// Reached on every branch, so the progress dialog closes after a timeout, an error or
			// a success alike.
			dialog.dismiss();
		}
	} 
	 
	/**
	 * Sends the sign-up form. The field values are copied into the reg_*_str fields by onClick
	 * before this task runs, and the checkboxes are read on the background thread.
	 */
	private class RegProgress extends AsyncTask<String,Void,Void>
	{
		@Override
		protected void onPreExecute()
		{
			dialog = new MyProgressDialog(MainActivity.this,"Registering your account.. Wait..");
			// The dialog cannot be cancelled, so the user cannot leave the wait while registration
			// is running.
			dialog.setCancelable(false);
            dialog.show();
		}
		@Override
		protected Void doInBackground(String... params)
		{
			reg_tos_str = "";
			if(tos.isChecked())
			{
				reg_tos_str = "yes";
			}
			else
			{
				reg_tos_str = "no";
			}
			
			if(news.isChecked())
			{
				reg_news_str = "yes";
			}
			else
			{
				reg_news_str = "no";
			}
			
			// The request is sent only when the terms box is checked. Otherwise reg_action keeps
			// its earlier value, and onPostExecute shows the terms message instead.
			if(reg_tos_str.equalsIgnoreCase("yes"))
			{
				inputXmlGenerator = new InputXmlGenerator();
				
				signup_req = inputXmlGenerator.createRegisterRequestXml(reg_name_str,reg_email_str,reg_dob_str,
						reg_password_str,reg_confirm_password_str,reg_sex_str,reg_looking_for_str,reg_age_from_str,
						reg_age_to_str,reg_location_str,reg_tos_str,reg_news_str);
				
				conn = new Connection(url,signup_req,"SubmitNewAccount");
				
				conn.connect();
				
				// Parsing never throws out of here. Any failure sets reg_action to "false" and
				// reg_error to "Network problem".
				parseRegResponseData(conn.getResponseData());
				
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			// The terms check comes first, so an unchecked box shows its message even when a
			// request result is present from an earlier attempt.
			if(reg_tos_str.equalsIgnoreCase("no"))
			{
				ShowAlert("You have to agree with terms and conditions..");
			}
			else
			{
				// Any reg_action other than "false" returns to the info page. After a successful
				// parse it holds the server's action string.
				if(reg_action.equalsIgnoreCase("false"))
				{
					ShowAlert(reg_error);
				}
				else
				{
					gotoPage(pageInfo);
				}
			}
			
			dialog.dismiss();
		}
	} 
	
    /**
     * Reacts to session events. On success it loads the user's "me" profile on a new thread, then
     * logs into the app's own service with those profile fields.
     */
    public class SampleAuthListener implements SessionEvents.AuthListener {

        @Override
        public void onAuthSucceed() {
            // Nothing happens unless the restored or new session is valid.
            if (mFacebook.isSessionValid()) {
                    Runnable r = new Runnable() {
                    	private JSONObject jsonObject;
                    	private String resp;
                    	private String idValue = "";
                    	private String nameValue = "";
                    	private String genderValue="";
                    	private String birthdayValue="";
                    	private String emailValue="";
                    	private String locationValue="";

                            public void run() {
                                    // The fields are read in order, so an exception stops at the
                                    // failing one. Every field after it keeps its "" default, and
                                    // so does the failing field.
                                    try {
                                    	resp = mFacebook.request("me");
                                    	System.out.println("resp-----" + resp);
                    					jsonObject = new JSONObject(resp);
                    					idValue = jsonObject.getString("id");
                    					nameValue = jsonObject.getString("name");
                    					genderValue=jsonObject.getString("gender");
                    					birthdayValue=jsonObject.getString("birthday");
                    					emailValue=jsonObject.getString("email");
									} catch (MalformedURLException e) {
											e.printStackTrace();
									} catch (IOException e) {
											e.printStackTrace();
									} catch (JSONException e) {
											e.printStackTrace();
									}

                                    try {
										// Location is a nested object with a "name" member. It is
										// read in its own try block, so a profile without it still
										// sends the other fields.
										locationValue =  jsonObject.getJSONObject("location").getString("name");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
                            	
                            	inputXmlGenerator = new InputXmlGenerator();
                            	facebook_login_req = inputXmlGenerator.createFacebookLoginRequestXml(idValue, emailValue, nameValue, birthdayValue, genderValue, locationValue, latitude,
                						longitude);
                            	conn = new Connection(url,facebook_login_req,"faceBookUser");
                				
                            	conn.connect();
                            	
                            	String facebook_resp = conn.getStringResponseData();
                            	System.out.println("facebook_resp--- " + facebook_resp);
                            	
        	                    // Writes into the same login_action, user_id and user_location
        	                    // fields that the form login uses. Unlike LoginProgress,
        	                    // login_action is not reset to "" first.
        	                    parseLoginResponseData(conn.getResponseData());
                            	
        	                    if(login_action.equalsIgnoreCase("true"))
    							{
        	                    	// The user id is stored only when the service returned "true".
        	                    	SharedPreferences.Editor storedPref = getSharedPreferences("userId", MODE_PRIVATE).edit();
        	    					storedPref.putString("userId", user_id);
        	    					storedPref.commit();
    							}
    					        Log.i("Facebook Me", resp);
    					        Intent i = new Intent(MainActivity.this, Menu.class);
    					        startActivity(i);
                }
            };
            // The Graph request and the service call are blocking network calls, so this runnable
            // runs on its own thread rather than the UI thread.
            new Thread(r).start();
            }
        }

        @Override
        public void onAuthFail(String error) {
            Log.i("Login Failed: ",error);
        }
    }
	
	/**
	 * Builds a DOM from the reply and reads a RegistrationReqStatusInfo from it.
	 * Boolean.parseBoolean is true only for "true" (ignoring case), so any other action string
	 * counts as a failure and copies the server's error. Any exception, including one from a
	 * malformed reply, sets "false" and "Network problem".
	 */
	private void parseRegResponseData(byte[] respData)
	{
		try 
		{
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			RegistrationReqStatusInfo regReqStatusInfo = opXMLGen.getRegistrationReqStatusInfo(doc);
			boolean isAction = Boolean.parseBoolean(regReqStatusInfo.getAction());
			reg_action = regReqStatusInfo.getAction();
			if(isAction == false)
			{
				reg_error = regReqStatusInfo.getError();
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			reg_action = "false";
			reg_error = "Network problem";
		}
	}
	
	/**
	 * Fills user_id, user_location and login_action from the parsed reply, and login_error only
	 * when the action is "false". Exceptions are printed and nothing else happens, so the fields
	 * keep whatever values they held before the call.
	 */
	private void parseLoginResponseData(byte[] respData)
	{
		try 
		{
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			LoginReqStatusInfo loginReqStatusInfo = opXMLGen.getLoginReqStatusInfo(doc);
			user_id = loginReqStatusInfo.getUserId();
			System.out.println(user_id);
			user_location = loginReqStatusInfo.getLocation();
			login_action = loginReqStatusInfo.getLoginAction().toString();
			if(loginReqStatusInfo.getLoginAction().toString().equalsIgnoreCase("false"))
			{
				login_error = loginReqStatusInfo.getLoginError();
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	private boolean isCkecked;
	private boolean isLoggedOut;
	/**
	 * Read in onCreate from the "isLoggedOut" file. storedPref is reused as the editor when that
	 * flag is reset.
	 */
	private SharedPreferences pref;
	SharedPreferences.Editor storedPref;
	String email;
	/**
	 * Loaded in onCreate from their own preference files and used only to prefill the login
	 * fields.
	 */
	String password;
	boolean isRemember;
	@Override
	public void onClick(View view)
	{
		// Each delete frame and the delete button inside it clear the same field, so a tap on
		// either one has the same effect.
		switch(view.getId())
		{
		case R.id.LoginBtn:
			gotoPage(pageLogin);
			break;
		case R.id.SignupBtn:
			reg_name.setText("");
			reg_email.setText("");
			reg_dob.setText("");
			reg_password.setText("");
			reg_confirm_password.setText("");
			reg_location.setText("");
			// The adapters are set again so both spinners return to their first item, along with
			// the cleared text fields.
			reg_sex_spinner.setAdapter(adapter);
			reg_looking_for_spinner.setAdapter(adapter1);
			gotoPage(pageSignUp);
			break;
		case R.id.LoginBackBtn:
			gotoPrev();
			break;

		case R.id.LoginEmailDelFrame:
			login_emailId.setText("");
			break;
		case R.id.LoginEmailDelBtn:
			login_emailId.setText("");
			break;
		case R.id.LoginPasswordDelFrame:
			login_password.setText("");
			break;
		case R.id.LoginPswrdDelBtn:
			login_password.setText("");
			break;
		case R.id.RememberMeCheckBox:
			// The checkbox image is swapped by hand on each click to match the checked state. The
			// same pattern is used for the terms and news boxes.
			if(remember_me.isChecked())
			{
				remember_me.setButtonDrawable(R.drawable.check_box_checked);
			}
			else
			{
				remember_me.setButtonDrawable(R.drawable.check_box_unchecked);
			}
			break;
		case R.id.ForgotPasswordFrame:
			ShowForgotPswrdAlert();
			break;
		case R.id.ForgotPasswordText:
			ShowForgotPswrdAlert();
			break;
		case R.id.LoginSubmitBtn:
			// A failed connection check shows a message and skips the background task entirely.
			if(CheckInetConnection.checkAllCon(MainActivity.this))
			{
				new LoginProgress().execute("");
			}
			else
			{
				ShowAlert("Check your network connection..");
			}
			
			break;
		case R.id.SignUpBackBtn:
			gotoPrev();
			break;
		case R.id.RegNameDelFrame:
			reg_name.setText("");
			break;
		case R.id.RegNameDelBtn:
			reg_name.setText("");
			break;
		case R.id.RegEmailDelFrame:
			reg_email.setText("");
			break; 
		case R.id.RegEmailDelBtn:
			reg_email.setText("");
			break;
		case R.id.RegDobDelFrame:
			reg_dob.setText("");
			break;
		case R.id.RegDobDelBtn:
			reg_dob.setText("");
			break;
		case R.id.RegPswrdDelFrame:
			reg_password.setText("");
			break;
		case R.id.RegPswrdDelBtn:
			reg_password.setText("");
			break;
		case R.id.RegConfirnPswrdDelFrame:
			reg_confirm_password.setText("");
			break;
		case R.id.RegConfirnPswrdDelBtn:
			reg_confirm_password.setText("");
			break;
		case R.id.RegLocationDelFrame:
			reg_location.setText("");
			break;
		case R.id.RegLocationDelBtn:
			reg_location.setText("");
			break;
		case R.id.RegTermsCheckBox:
			if(tos.isChecked())
			{
				tos.setButtonDrawable(R.drawable.check_box_checked);
			}
			else
			{
				tos.setButtonDrawable(R.drawable.check_box_unchecked);
			}
			break;
		case R.id.RegNewsCheckBox:
			if(news.isChecked())
			{
				news.setButtonDrawable(R.drawable.check_box_checked);
			}
			else
			{
				news.setButtonDrawable(R.drawable.check_box_unchecked);
			}
			break;
		case R.id.SignUpSaveBtn:
			// The deprecated Date getters return the year minus 1900 and a zero-based month, hence
			// the +1900 and +1 here.
			Date date = new Date();
			current_Date = date.getDate();
			current_Month = date.getMonth() + 1; 
			current_Year = date.getYear() + 1900; 
			
			reg_location_str = reg_location.getText().toString();
			String []arr = StaticObjectClass.split(reg_location_str, ",");
			
	    	// Year == 0 means no date was ever set in the picker. A spinner still showing its
	    	// "Gender" or "Looking For" entry also counts as a blank field.
	    	if(reg_name.getText().toString().equalsIgnoreCase("") || reg_email.getText().toString().equalsIgnoreCase("")
	    	||Year==0||reg_password.getText().toString().equalsIgnoreCase(""
	    	)||reg_password.getText().toString().equalsIgnoreCase("")||reg_confirm_password.getText().toString().equalsIgnoreCase("")
	    	||reg_location.getText().toString().equalsIgnoreCase("")||reg_looking_for_spinner.getSelectedItem().toString().equalsIgnoreCase("Looking For")
	    	||reg_sex_spinner.getSelectedItem().toString().equalsIgnoreCase("Gender"))
	    	{
	    		ShowAlert("All fields are mandatory..");
	    	}
			else if(Year>date.getYear()+1900)
			{
				ShowAlert("You have entered invalid time..");
			}
			else if(Year==date.getYear()+1900&&Month>date.getMonth())
			{
				ShowAlert("You have entered invalid time..");
			}
			else if(Year==date.getYear()+1900&&Month==date.getMonth()&&Date>date.getDate())
			{
				ShowAlert("You have entered invalid time..");
			}
			else if(arr.length==1 || arr.length>3)
			{
				ShowAlert("You have to enter the location like city,state,country");
			}
	    	else
	    	{
	    		reg_name_str = reg_name.getText().toString();
	    		reg_email_str = reg_email.getText().toString();
	    		// updateDateDisplay formats the picked date, writes it back into the field, and
	    		// returns that text as the value to send.
	    		reg_dob_str = updateDateDisplay();
	    		reg_password_str = reg_password.getText().toString();
				reg_confirm_password_str = reg_confirm_password.getText().toString();
				reg_location_str = reg_location.getText().toString();
				reg_sex_str = reg_sex_spinner.getSelectedItem().toString();
				reg_looking_for_str = reg_looking_for_spinner.getSelectedItem().toString();
				
				new RegProgress().execute("");
			}
			break;
		}
		
	}
	
	String login_req;
	String login_error;
	String signup_req;
	String forgot_pswrd_req;
	String facebook_login_req;
	String change_password_req;
	String alertTitle;
	/**
	 * The title is taken from the alertTitle field, so the message box shows whatever title was
	 * last assigned there.
	 */
	public void ShowAlert(String Error)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
 	 	alert.setMessage(Error);
 	 	alert.setTitle(alertTitle);
 	 	alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() 
		{
 	 		public void onClick(DialogInterface dialog,int which) 
 	 		{
 	 			dialog.dismiss();
 	 		}
		});
 	 	alert.show();
	}
	
	private InputXmlGenerator inputXmlGenerator;
	/**
	 * Asks for an email in an inline EditText. A blank entry (after trimming) shows an error.
	 * Otherwise the untrimmed text goes into a ForgotPassword request, sent on a new thread, and
	 * its reply is not read here.
	 */
	public void ShowForgotPswrdAlert()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
 	 	alert.setMessage("Enter your email id..");
 	 	alert.setTitle("Forgot Password..");
 	 	final EditText text = new EditText(MainActivity.this);
 	 	text.setInputType(InputType.TYPE_CLASS_TEXT);
 	 	alert.setView(text);
 	 	alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() 
		{
 	 		public void onClick(DialogInterface dialog,int which) 
 	 		{
 	 			dialog.dismiss();
 	 			
 	 			if(text.getText().toString().trim().equalsIgnoreCase(""))
 	 			{
 	 				ShowAlert("You haven't enter any password..");
 	 			}
 	 			else
 	 			{
 	 				inputXmlGenerator = new InputXmlGenerator();
 					forgot_pswrd_req = inputXmlGenerator.createForgotPasswordRequestXml(text.getText().toString());
 					
 					new Thread(new Runnable()
 					{
 						public void run()
 						{
 	 						conn = new Connection(url,forgot_pswrd_req,"ForgotPassword");
 							conn.connect(); 
 						}
 					}).start();
 	 			}
 	 		}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
 		{
 	 		public void onClick(DialogInterface dialog,int which) 
 	 		{
 	 			dialog.dismiss();
 	 		}
 		});
 	 	alert.show();
	}
	
	/**
	 * A snapshot of the sign-up form taken in onClick before RegProgress starts, so the background
	 * thread reads plain strings instead of views.
	 */
	String reg_name_str;
	String reg_email_str;
	String reg_dob_str;
	String reg_password_str;
	String reg_confirm_password_str;
	String reg_age_from_str;
	String reg_age_to_str;
	String reg_location_str;
	String reg_error;
	String reg_sex_str;
	String reg_looking_for_str;
	String reg_tos_str;
	String reg_news_str;
	
	
	String edit_prof_req;
	String prof_name_str;
	String prof_email_str;
	String prof_sex_str;
	String prof_dob_str;
	String prof_looking_for_str;
	String prof_location_str;
	String prof_age_from_str;
	String prof_age_to_str;
	
	String save_prof_req;

	/**
	 * Builds a year-month-day string from Year, the zero-based Month plus one, and Date, with
	 * single digits padded by a leading zero. Month 2 with Date 5 gives "-03-05" after the year,
	 * and Month 10 with Date 21 gives "-11-21". The result is written into reg_dob and read back.
	 */
	private String updateDateDisplay()
	{
		String s_Month = String.valueOf(Month+1);
		String s_Date = String.valueOf(Date);
		System.out.println("=Month+1="+s_Month);
		if(s_Month.length()==1)
		{
			if(s_Date.length()==1)
			{
				reg_dob.setText(new StringBuilder().append(Year).append("-0")
   	        			.append(Month + 1).append("-0").append(Date));
			}
			else
			{
				reg_dob.setText(new StringBuilder().append(Year).append("-0")
   	        			.append(Month + 1).append("-").append(Date));
			}
		}
		else
		{
			if(s_Date.length()==1)
			{
				reg_dob.setText(new StringBuilder().append(Year).append("-")
   	        			.append(Month + 1).append("-0").append(Date));
			}
			else
			{
				reg_dob.setText(new StringBuilder().append(Year).append("-")
   	        			.append(Month + 1).append("-").append(Date));
			}
		}
		System.out.println("reg_dob.getText().toString()=="+reg_dob.getText().toString());
		return reg_dob.getText().toString();
	}

	
	/**
	 * Passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	
	/**
	 * Activity-managed dialogs are created on the first showDialog call for an id and reused after
	 * that. The Year, Month and Date passed here therefore only set the picker's starting date the
	 * first time it opens.
	 */
	@Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
        	case DATE_DIALOG_ID:
        		try
        		{
        			// A failure to build the picker is printed, and the method falls through to
        			// return null.
        			return new DatePickerDialog(this, DateSetListener, Year, Month,Date);
        		}
        		catch(Exception ex)
        		{
        			ex.printStackTrace();
        		}
        }
        return null;
    }
    /**
     * Stores the picked date with the month still zero-based, as the sign-up checks expect, then
     * refreshes the field text.
     */
    private DatePickerDialog.OnDateSetListener DateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth)
        {
        	Year = year;
        	Month = monthOfYear;
        	Date = dayOfMonth;
        	updateDateDisplay();
        }
    };
	/**
	 * Gives a two-digit string for values below 10. 7 becomes "07", while 12 stays "12".
	 */
	private static String pad(int c) 
	{
	   if (c >= 10)
	      return String.valueOf(c);
	   else
	      return "0" + String.valueOf(c);
	}
	private Calendar c; 
	@Override
	public boolean onTouch(View v, MotionEvent mevent) {
		// Only the press and release actions are handled. Every other action returns false, so the
		// view processes it normally.
		switch(mevent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			switch(v.getId())
			{
				case R.id.ForgotPasswordText:
					// On press, the forgot-password text takes full width with a 50-pixel left
					// margin and is shown underlined. The dialog opens at once, and the event is
					// consumed.
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						llp.setMargins(50, 0, 0, 0);
						forgot_pswrd.setLayoutParams(llp);
						SpannableString content = new SpannableString("Forgot Password");
						content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
						forgot_pswrd.setText(content);
						ShowForgotPswrdAlert();
	                return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			switch(v.getId())
			{
				case R.id.ForgotPasswordText:
					// On release the plain, non-underlined text is restored.
					forgot_pswrd.setText("Forgot Password");
				    return true;
				case R.id.RegDOBEditText:
					// On release over the date field, the picker values are reset to today before
					// the dialog opens. The method then returns false, so the field still gets the
					// touch.
					c = Calendar.getInstance();
				    Year = c.get(Calendar.YEAR);
					Month = c.get(Calendar.MONTH);
					Date = c.get(Calendar.DAY_OF_MONTH);
					showDialog(DATE_DIALOG_ID);
					break;
			}
			break;
		
	default:
	return false;
}	
	
	return false;
}	

	/**
	 * Covers focus reached without a touch. When the date field gains focus, the keyboard stays
	 * suppressed and the picker opens preset to today.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId())
		{
		case R.id.RegDOBEditText:
			if(hasFocus)
			{
				 reg_dob.setInputType(InputType.TYPE_NULL);
				 
				 c = Calendar.getInstance();
				 Year = c.get(Calendar.YEAR);
				 Month = c.get(Calendar.MONTH);
				 Date = c.get(Calendar.DAY_OF_MONTH);
					showDialog(DATE_DIALOG_ID);
			}
				 
			 break;
		}
		
	}
	
	/**
	 * A request for the page already showing is ignored. A repeated call therefore does not
	 * overwrite pagePrev with the current page.
	 */
	public void flipPage(int page) {
		if (page != curPage) {
		    pagePrev = curPage;
		    curPage = page;
		    flipper.setDisplayedChild(page);
		}
	}
	
	/**
	 * The left-in and left-out animations mark forward moves, while gotoPrev below uses the
	 * right-hand pair for moving back.
	 */
	public void gotoPage(int page) {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
		flipPage(page);
	}
	
	public void gotoPrev() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
		flipPage(pagePrev);
	}

    /**
     * Back opens a confirm dialog instead of closing at once. Choosing Yes writes isLoggedOut as
     * false and finishes. Back returns true so the system does not handle it as well, and any
     * other key returns false.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		alert.setMessage("Do you want to exit?..");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog,int which) 
    			{
    				dialog.dismiss();
    				SharedPreferences.Editor storedPref = getSharedPreferences("isLoggedOut", MODE_PRIVATE).edit();
    				storedPref.putBoolean("isLoggedOut", false);
    				storedPref.commit();
    				finish();
    			}
    		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
	    		{
	    			public void onClick(DialogInterface dialog,int which) 
	    			{
	    				dialog.dismiss();
	    			}
	    		});
    		alert.show();
            handled = true;
        }
        return handled;
    }
}
