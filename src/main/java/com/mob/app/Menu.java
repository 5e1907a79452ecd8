/*
 * Runs the signed-in main menu: a ViewFlipper holds three inflated pages (menu, change password,
 * message list), and buttons either open other activities with the stored user id or flip between
 * pages. onCreate reads the email, password and user id from three separate SharedPreferences
 * files, then shows the menu page. Every page move goes through gotoPage or gotoPrev, which set
 * the slide animations and call flipPage, and flipPage keeps curPage and pagePrev as a one-step
 * history. Two AsyncTasks, one for changing the password and one for logging out, write their
 * results into activity fields in the background. Their onPostExecute reads those fields to choose
 * an alert or a navigation, and the back key is consumed so the user can only leave through
 * logout.
 */
package com.mob.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mob.app.storage.ChangePasswordReqStatusInfo;
import com.mob.app.tools.Links;
import com.mob.app.web.Connection;
import com.mob.app.web.Data;
import com.mob.app.web.InputXmlGenerator;
import com.mob.app.web.OutputXMLGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.Vector;

import org.w3c.dom.Document;

public class Menu extends Activity implements View.OnClickListener {

	/**
	 * Its children are added at the indices given by the page constants, so those constants double
	 * as child indices for setDisplayedChild.
	 */
	private ViewFlipper flipper;
	/**
	 * Starts at 0, which equals pageMenu, so the first gotoPage(pageMenu) in onCreate leaves
	 * curPage and pagePrev unchanged.
	 */
	public int curPage;
	public int pagePrev;
	Context context;
	/**
	 * Shared by both tasks: each run replaces it in doInBackground, and onPostExecute reads its
	 * timeout status.
	 */
	private Connection conn;

	private InputXmlGenerator inputXmlGenerator;
	/**
	 * These values must match the order of the addView calls in onCreate, or the wrong page is
	 * displayed.
	 */
	public static int pageMenu = 0;
	public static int pageChangePassword = 1;
	public static int pageMessageList = 2;

	private Button change_pswrd_submit;
	private Button back_on_changePswrd;
	private Button back_on_msglist;
	private Button find_flirts;
	private Button flirt_buzz;
	private Button my_hotlist;
	private Button my_chats;
	private Button my_profile;
	private Button settings;
	private Button logoutBtn;
	private EditText old_password;
	private EditText new_password;
	private EditText confirm_password;
	private Button chat_on_menu;
	private Button chngePswrdOldPswrdlDelBtn;
	private Button chngePswrdNewPswrdlDelBtn;
	private Button chngePswrdConfirmPswrdlDelBtn;
	private FrameLayout chngePswrdOldPswrdlDelFrame;
	private FrameLayout chngePswrdNewPswrdlDelFrame;
	private FrameLayout chngePswrdConfirmPswrdlDelFrame;

	static final int DATE_DIALOG_ID = 0;

	String[] img_uri;
	String[] img_ids;
	Bitmap[] img_bitmap;

	public static final int SPLASH_DISPLAY_LENGHT = 3000;

	Vector vector = new Vector();
	Vector vec = new Vector();
	ArrayAdapter<CharSequence> adapter1;
	String alertTitle;
	Vector comment_vec = new Vector();
	int setPos = -1;
	int pageDots = 0;

	private TextView chatNum;

	int position;
	String user_id;
	ArrayAdapter<CharSequence> adapter, adapter_ethnicity;

	String email;
	String password;
	private SharedPreferences pref;

	int current_Month;
	int current_Date;
	int current_Year;
	int Month;
	int Date;
	int Year;
	String[] ethnicity_arr;
	// For Messagelist
	private ListView messageList;
	String comment_url;
	private TextView settings_header;

	String url = Links.soap_url;
	/**
	 * Reset to "" at the start of each password change; parsing sets it to the server's action
	 * string, and any value other than "true" or "false" ends in the network-problem alert.
	 */
	String change_pswrd_action = "";
	String change_pswrd_error;

	Intent timerService;

	private SharedPreferences.Editor storedPref;
	/**
	 * Holds the raw logout reply; only "true", ignoring case, counts as success.
	 */
	String logout_resp_show = "";
	Handler handler = new Handler();
	String resp_show = "";
	String change_password_req;
	String comment_resp = "";
	String wink_list_req;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The pages are attached to the flipper before the findViewById calls below, because the
		// buttons and fields live inside the inflated pages and are found only once those pages
		// are part of the content view.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_flipper);

		context = this;

		flipper = (ViewFlipper) findViewById(R.id.menuFlipper);

		View menuPage = View.inflate(this, R.layout.menu, null);
		View change_pswrd_page = View.inflate(this,
				R.layout.change_password_page, null);

		View message_list_page = View
				.inflate(this, R.layout.message_list_page, null);

		flipper.addView(menuPage, pageMenu);
		flipper.addView(change_pswrd_page, pageChangePassword);
		flipper.addView(message_list_page, pageMessageList);

		change_pswrd_submit = (Button) findViewById(R.id.ChangePswrdSubmitBtn);
		change_pswrd_submit.setOnClickListener(this);

		old_password = (EditText) findViewById(R.id.OldPasswordEditText);
		new_password = (EditText) findViewById(R.id.NewPasswordEditText);
		confirm_password = (EditText) findViewById(R.id.ConfirmPswrdEditText);
		adapter = ArrayAdapter.createFromResource(this, R.array.sign_up_sex_array, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter1 = ArrayAdapter.createFromResource(this,R.array.sign_up_looking_for_array, R.layout.spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter_ethnicity = ArrayAdapter.createFromResource(this,R.array.ethinicity_array, R.layout.spinner_item);
		adapter_ethnicity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		find_flirts = (Button) findViewById(R.id.FindFlirtBtn);
		find_flirts.setOnClickListener(this);
		flirt_buzz = (Button) findViewById(R.id.FlirtBuzzBtn);
		flirt_buzz.setOnClickListener(this);
		my_hotlist = (Button) findViewById(R.id.MyHotlistBtn);
		my_hotlist.setOnClickListener(this);
		my_chats = (Button) findViewById(R.id.MyChatBtn);
		my_chats.setOnClickListener(this);
		my_profile = (Button) findViewById(R.id.MyProfileBtn);
		my_profile.setOnClickListener(this);
		settings = (Button) findViewById(R.id.SettingsBtn);
		settings.setOnClickListener(this);
		back_on_changePswrd = (Button) findViewById(R.id.BackOnChangePswrdBtn);
		back_on_changePswrd.setOnClickListener(this);
		back_on_msglist = (Button) findViewById(R.id.BackOnMsgListBtn);
		back_on_msglist.setOnClickListener(this);

		logoutBtn = (Button) findViewById(R.id.LogoutMenuBtn);
		logoutBtn.setOnClickListener(this);

		chat_on_menu = (Button) findViewById(R.id.ChatOnMyProfBtn);
		chat_on_menu.setOnClickListener(this);

		chngePswrdOldPswrdlDelFrame = (FrameLayout) findViewById(R.id.ChngePswrdOldPswrdDelFrame);
		chngePswrdOldPswrdlDelFrame.setOnClickListener(this);
		chngePswrdNewPswrdlDelFrame = (FrameLayout) findViewById(R.id.ChngePswrdNewPswrdDelFrame);
		chngePswrdNewPswrdlDelFrame.setOnClickListener(this);
		chngePswrdConfirmPswrdlDelFrame = (FrameLayout) findViewById(R.id.ChngePswrdConfirmPswrdDelFrame);
		chngePswrdConfirmPswrdlDelFrame.setOnClickListener(this);

		chngePswrdOldPswrdlDelBtn = (Button) findViewById(R.id.ChngePswrdOldPswrdDelBtn);
		chngePswrdOldPswrdlDelBtn.setOnClickListener(this);
		chngePswrdNewPswrdlDelBtn = (Button) findViewById(R.id.ChngePswrdNewPswrdDelBtn);
		chngePswrdNewPswrdlDelBtn.setOnClickListener(this);
		chngePswrdConfirmPswrdlDelBtn = (Button) findViewById(R.id.ChngePswrdConfirmPswrdDelBtn);
		chngePswrdConfirmPswrdlDelBtn.setOnClickListener(this);

		chatNum = (TextView) findViewById(R.id.ChatNumOnMenu);

		settings_header = (TextView) findViewById(R.id.SettingsHeaderTextView);

		// Each value sits in its own preference file under a key of the same name; a missing value
		// comes back as "".
		pref = getSharedPreferences("email", Context.MODE_PRIVATE);
		email = pref.getString("email", "");

		pref = getSharedPreferences("password", Context.MODE_PRIVATE);
		password = pref.getString("password", "");

		pref = getSharedPreferences("userId", Context.MODE_PRIVATE);
		user_id = pref.getString("userId", "");
		System.out.println("user_id--- " + user_id);
		// The flipper already shows child 0 and curPage is 0, so this call only sets the forward
		// animations.
		gotoPage(pageMenu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Assigned on every resume so the shared static field points at this activity's chat
		// counter view.
		Data.chatNum = chatNum;
		storedPref = this.getSharedPreferences("isInChat",
				Context.MODE_PRIVATE).edit();
		// Records that the user is not on a chat screen while the menu is in front.
		storedPref.putBoolean("isInChat", false);
		storedPref.commit();
	}

	@Override
	public void onClick(View v) {
		// Each delete frame and its button clear the same field, so a tap on either target has the
		// same effect.
		switch (v.getId()) {
		case R.id.ChngePswrdOldPswrdDelFrame:
			old_password.setText("");
			break;
		case R.id.ChngePswrdOldPswrdDelBtn:
			old_password.setText("");
			break;
		case R.id.ChngePswrdNewPswrdDelFrame:
			new_password.setText("");
			break;
		case R.id.ChngePswrdNewPswrdDelBtn:
			new_password.setText("");
			break;
		case R.id.ChngePswrdConfirmPswrdDelFrame:
			confirm_password.setText("");
			break;
		case R.id.ChngePswrdConfirmPswrdDelBtn:
			confirm_password.setText("");
			break;
		case R.id.ChangePswrdSubmitBtn:
			// The string argument is ignored; doInBackground reads the three password fields
			// directly.
			new ChangePasswordProgress().execute("");
			break;

		case R.id.FindFlirtBtn:
			Intent intent_find_flirt = new Intent(this,
					SearchListActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("user_id", user_id);
			intent_find_flirt.putExtras(bundle2);
			startActivity(intent_find_flirt);
			break;

		case R.id.FlirtBuzzBtn:
			Intent intent_msg = new Intent(this, MessageActivity.class);
			Bundle bundle_msg = new Bundle();
			bundle_msg.putString("user_id", user_id);
			intent_msg.putExtras(bundle_msg);
			startActivity(intent_msg);
			break;

		case R.id.SettingsBtn:
			// Opening settings shows the back button and header, hides logout and clears all three
			// fields; BackOnChangePswrdBtn reverses these visibility changes.
			back_on_changePswrd.setVisibility(View.VISIBLE);
			logoutBtn.setVisibility(View.INVISIBLE);
			settings_header.setVisibility(View.VISIBLE);
			old_password.setText("");
			new_password.setText("");
			confirm_password.setText("");
			gotoPage(pageChangePassword);
			break;

		case R.id.MyHotlistBtn:
			Intent intent_hotlist = new Intent(this, MyHotListActivity.class);
			Bundle bundle_hotlist = new Bundle();
			bundle_hotlist.putString("user_id", user_id);
			intent_hotlist.putExtras(bundle_hotlist);
			startActivity(intent_hotlist);
			break;

		case R.id.MyChatBtn:
			Intent mychat_intent = new Intent(this, MyChatActivity.class);
			startActivity(mychat_intent);
			break;

		case R.id.MyProfileBtn:
			Intent intent = new Intent(this, MyProfileActivity.class);
			startActivity(intent);
			break;
		case R.id.LogoutMenuBtn:
			// The task runs asynchronously, so the isGalleryLoaded flag below is cleared at once
			// on the click, whatever the logout result turns out to be.
			new LogoutProgress().execute("");
			storedPref = this.getSharedPreferences("isGalleryLoaded",
					Context.MODE_PRIVATE).edit();
			storedPref.putBoolean("isGalleryLoaded", false);
			storedPref.commit();
			break;
		case R.id.ChatOnMyProfBtn:
			Intent my_chat_intent = new Intent(this, MyChatActivity.class);
			startActivity(my_chat_intent);
			break;
		case R.id.BackOnChangePswrdBtn:
			back_on_changePswrd.setVisibility(View.INVISIBLE);
			logoutBtn.setVisibility(View.VISIBLE);
			settings_header.setVisibility(View.INVISIBLE);
			gotoPrev();
			break;
		case R.id.BackOnMsgListBtn:
			gotoPrev();
			messageList.removeAllViews();
			settings_header.setVisibility(View.INVISIBLE);
			back_on_msglist.setVisibility(View.INVISIBLE);
			logoutBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.ChangeProfImgBtn:
			Intent intent1 = new Intent(this, GalleryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("user_id", user_id);
			intent1.putExtras(bundle);
			startActivity(intent1);
			break;
		}
	}

	/**
	 * Sends the user id with the old, new and confirmed passwords as an XML request, then shows a
	 * timeout, success, server-error or network alert based on the shared fields.
	 */
	public class ChangePasswordProgress extends AsyncTask<String, Void, Void> {
		MyProgressDialog dialog = new MyProgressDialog(Menu.this,
				"Changing your password.. Wait..");

		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			// Clearing the result first stops a "true" from an earlier attempt from being reported
			// for this one.
			change_pswrd_action = "";
			inputXmlGenerator = new InputXmlGenerator();
			change_password_req = inputXmlGenerator
					.createChangePasswordRequestXml(user_id, old_password
							.getText().toString(), new_password.getText()
							.toString(), confirm_password.getText().toString());
			conn = new Connection(url+"ws/index.php", change_password_req,
					"ChangePassword");
			conn.connect();

			// The response is parsed only when it is non-empty; otherwise change_pswrd_action
			// stays "" and onPostExecute shows "Network problem..".
			if (!conn.getStringResponseData().equalsIgnoreCase("")) {
				parseChangePasswordResponseData(conn.getResponseData());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			// A timeout is checked first, so it wins over any action value parsed from a partial
			// reply.
			if (conn.getTimeOutStatus().equalsIgnoreCase("true")) {
				dialog.dismiss();
				ShowAlert("Operation Timed Out");
			} else if (change_pswrd_action.equalsIgnoreCase("true")) {
				dialog.dismiss();
				// The new password is written back to the "password" preference file that onCreate
				// reads it from, keeping the stored credential in step with the server.
				storedPref = Menu.this.getSharedPreferences("password",
						Context.MODE_PRIVATE).edit();
				storedPref.putString("password", new_password.getText().toString());
				storedPref.commit();
				AlertDialog.Builder alert = new AlertDialog.Builder(Menu.this);
				alert.setMessage("Your password has been changed successfully..");
				alert.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog_ok,
									int arg1) {
								dialog_ok.dismiss();
								back_on_changePswrd.setVisibility(View.INVISIBLE);
								logoutBtn.setVisibility(View.VISIBLE);
								settings_header.setVisibility(View.INVISIBLE);
								// Returning to the menu sets curPage to 0 and pagePrev to 1.
								gotoPage(pageMenu);
							}
						});
				alert.show();
			} else if (change_pswrd_action.equalsIgnoreCase("false")) {
				dialog.dismiss();
				ShowAlert(change_pswrd_error);
			} else {
				dialog.dismiss();
				ShowAlert("Network problem..");
			}

		}

	}

	/**
	 * Turns the response bytes into a DOM document and copies the action and, on failure, the
	 * error text into the activity fields. Any exception is printed and swallowed, which leaves
	 * change_pswrd_action as "".
	 */
	private void parseChangePasswordResponseData(byte[] respData) {
		try {
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respData);
			ChangePasswordReqStatusInfo changePasswordReqStatusInfo = opXMLGen
					.getChangePasswordReqStatusInfo(doc);

			boolean isAction;
			// parseBoolean is true only for "true" in any case, so null or any other text counts
			// as a failure here and the error message is read.
			isAction = Boolean.parseBoolean(changePasswordReqStatusInfo
					.getChangePswrdAction());

			// The raw string is kept rather than the boolean: onPostExecute needs to tell "false"
			// (server error shown) apart from anything else (network problem).
			change_pswrd_action = changePasswordReqStatusInfo
					.getChangePswrdAction();

			if (!isAction) {
				change_pswrd_error = changePasswordReqStatusInfo
						.getChangePswrdError();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Calls the logout URL with the user id in the query string and, on a "true" reply, clears the
	 * stored location values, sets the logged-out flag and returns to MainActivity.
	 */
	public class LogoutProgress extends AsyncTask<String, Void, Void> {
		MyProgressDialog dialog = new MyProgressDialog(Menu.this,
				"Logging out.. Wait..");

		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			String Url = url + "phone.php?req=logout&uid=" + user_id;

			try {

				conn = new Connection();
				conn.setURLStirng(Url);
				// The request is sent with method "POST" even though the user id travels in the
				// query string.
				logout_resp_show = conn.Receiver("POST");

			} catch (SocketException scex) {
				scex.printStackTrace();
				// A socket failure is mapped to "false" so the user sees the network-problem
				// alert; other exceptions leave the previous reply in place.
				logout_resp_show = "false";
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Dismissed before branching, so every outcome closes the progress dialog.
			dialog.dismiss();

			if (conn.getTimeOutStatus().equalsIgnoreCase("true")) {
				ShowAlert("Operation Timed Out");
			} else if (logout_resp_show.toString().equalsIgnoreCase("true")) {
				Intent intent = new Intent(Menu.this, MainActivity.class);
				storedPref = Menu.this.getSharedPreferences("isLoggedOut",
						Context.MODE_PRIVATE).edit();
				// The logged-out flag and the emptied state, city and country values are each
				// committed to their own preference file before the activity finishes.
				storedPref.putBoolean("isLoggedOut", true);
				storedPref.commit();

				storedPref = Menu.this.getSharedPreferences("state",
						Context.MODE_PRIVATE).edit();
				storedPref.putString("state", "");
				storedPref.commit();

				storedPref = Menu.this.getSharedPreferences("city",
						Context.MODE_PRIVATE).edit();
				storedPref.putString("city", "");
				storedPref.commit();

				storedPref = Menu.this.getSharedPreferences("country",
						Context.MODE_PRIVATE).edit();
				storedPref.putString("country", "");
				storedPref.commit();
				// finish is called before startActivity so this menu does not stay on the back
				// stack under MainActivity.
				finish();
				startActivity(intent);

			} else {
				ShowAlert("Network problem..");
			}

		}

	}

	/**
	 * Shows a single-button alert with the given text; the button only dismisses it.
	 */
	public void ShowAlert(String Error) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(Error);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/*
	 * Shows the given page and remembers the current one in pagePrev, so
	 * that gotoPrev can return to it.
	 */
	public void flipPage(int page) {

		// Example: going from the menu (0) to settings sets pagePrev 0 and curPage 1; gotoPrev
		// then shows 0 and sets pagePrev 1. There is only one level of history, so repeated
		// gotoPrev calls swap between the same two pages. A request for the current page changes
		// nothing, so pagePrev is never overwritten with the page already shown.
		if (page != curPage) {
			pagePrev = curPage;
			curPage = page;
			flipper.setDisplayedChild(page);

		}
	}

	/**
	 * Forward moves slide in from the left; the animations are set before flipPage because
	 * setDisplayedChild plays whichever in and out animations the flipper holds at that moment.
	 */
	public void gotoPage(int page) {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.left_out));
		flipPage(page);
	}

	/**
	 * Backward moves use the right-hand animations and go to the one page recorded in pagePrev.
	 */
	public void gotoPrev() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.right_out));
		flipPage(pagePrev);
	}

	/**
	 * Reads in 200024-byte chunks until read returns -1, appending only the len bytes actually
	 * read so a short final read adds no padding.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventProcessed = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: // catch back key
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("You need to logout before exit..");
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});
			alert.show();
			eventProcessed = true;
			break;

		default:
			break;
		}

		return eventProcessed;
	}

}
