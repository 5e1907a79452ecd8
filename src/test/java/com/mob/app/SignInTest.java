/*
 * Drives the sign-in screens end to end under Robolectric: each test starts MainActivity or Menu,
 * acts on views by id, and checks the alerts shown, the activities launched, the shared
 * preferences written and the user records in the server's state. Helpers wrap the repeated steps:
 * alert() waits for a dialog and closes it, next() waits for a launched intent, pickDate() drives
 * the date picker, and menu() signs up and logs in before starting Menu. Several tests point a URL
 * at a port where nothing answers, to reach the no-reply paths. Some tests hold the server state's
 * lock so that a click returns before the server can reply.
 */
package com.mob.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mob.app.tools.Links;
import com.mob.app.web.Connection;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State.User;

/** Sign-in, sign-up, Menu, password and logout against the server stand-in. */
public class SignInTest extends AppTestBase {

	/**
	 * Each value lives in a preferences file named after its key, so for example pref("city")
	 * reads key "city" from file "city". A missing value reads as "", which is why a cleared
	 * preference and one never written look the same to the tests.
	 */
	private static String pref(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, "");
	}

	/** Waits for an alert to show and returns its message; Ok (positive) is clicked when asked, else it is dismissed. */
	private static String alert(boolean ok) {
		// isShowing is checked as well as non-null because the latest dialog stays reachable after
		// it closes. Without it, a second alert() call would return the previous, already closed
		// dialog at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(d).getMessage().toString();
		if (ok) {
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			d.dismiss();
		}
		// Waiting for the close makes sure the click or dismiss has taken effect before the caller
		// asserts on what follows.
		waitFor(() -> !d.isShowing());
		return message;
	}

	/**
	 * With no argument the dialog is dismissed rather than confirmed, which is enough for
	 * one-button error alerts.
	 */
	private static String alert() {
		return alert(false);
	}

	private static MainActivity loginPage() {
		MainActivity main = start(MainActivity.class, new Intent());
		// Gives start-up time to pass before LoginBtn is clicked; the same idleFor(4) comes before
		// the first click in every test that starts MainActivity itself.
		idleFor(4);
		click(main, R.id.LoginBtn);
		assertEquals(MainActivity.pageLogin, page(main, R.id.details));
		return main;
	}

	private static void submitLogin(MainActivity main, String email, String password) {
		type(main, R.id.LoginEmailIdEditText, email);
		type(main, R.id.LoginPasswordEditText, password);
		click(main, R.id.LoginSubmitBtn);
	}

	/**
	 * The one-element array lets the lambda store the intent it polls for, since a lambda cannot
	 * assign a local variable. getNextStartedActivity removes the intent it returns, so successive
	 * calls yield successive launches.
	 */
	private static Intent next(Activity a) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Touches the date of birth field and sets the date picker it opens. */
	private static void pickDate(MainActivity main, int year, int month, int day) {
		// The field opens the picker on a touch, not on a click, so a DOWN and then an UP event
		// are sent at point (5,5).
		View dob = main.findViewById(R.id.RegDOBEditText);
		long t = SystemClock.uptimeMillis();
		dob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		dob.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// Months are zero-based here, so pickDate(main, 1991, 6, 5) shows as "1991-07-05" in the
		// field.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the work posted by the positive button reach the field
		// before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the sign-up page and fills every field; terms are left as they are. */
	private static void fillSignUp(MainActivity main, String email, String location) {
		// The date is not picked here either: callers pick it afterwards or leave it empty on
		// purpose.
		click(main, R.id.SignupBtn);
		assertEquals(MainActivity.pageSignUp, page(main, R.id.details));
		type(main, R.id.RegNameEditText, "Nina");
		type(main, R.id.RegEmailEditText, email);
		type(main, R.id.RegPasswordEditText, "pw1");
		type(main, R.id.RegConfirmPasswordEditText, "pw1");
		type(main, R.id.RegLocationEditText, location);
		((Spinner) main.findViewById(R.id.RegSignUpSexSpinner)).setSelection(2);      // Female
		((Spinner) main.findViewById(R.id.RegLookingForSpinner)).setSelection(1);     // Men
	}

	/**
	 * Signs up a user with a three-part location, then starts Menu with the intent that logIn
	 * returns, so each Menu test begins logged in.
	 */
	private Menu menu() {
		signUp("Anna", "anna@example.org", "secret", "1990-04-02", "female", "Berlin,Berlin,Germany");
		return start(Menu.class, logIn("anna@example.org", "secret"));
	}

	// ---------------------------------------------------------------- what the user does

	@Test
	public void logInOpensMenuAndStoresUserAndPlaceAfterAWrongPasswordIsRefused() {
		// The three-part location is what fills the separate city, state and country preferences
		// checked at the end.
		signUp("Anna", "anna@example.org", "secret", "1990-04-02", "female", "Berlin,Brandenburg,Germany");
		MainActivity main = loginPage();
		submitLogin(main, "anna@example.org", "wrong");
		assertEquals("Invalid email or password", alert());
		assertNull(shadowOf(main).getNextStartedActivity());
		// The URL is swapped only for one retry and restored at once, so the correct password
		// below goes to the real server.
		String url = main.url;
		main.url = "http://127.0.0.1:1/";   // nothing answers there: not the last reply again
		click(main, R.id.LoginSubmitBtn);
		assertEquals("Login failed", alert());
		main.url = url;

		submitLogin(main, "anna@example.org", "secret");
		assertEquals(Menu.class.getName(), next(main).getComponent().getClassName());
		User anna = server.state().userByEmail("anna@example.org");
		assertTrue(anna.online);
		assertEquals(String.valueOf(anna.uid), pref("userId"));
		assertEquals("Berlin", pref("city"));
		assertEquals("Brandenburg", pref("state"));
		assertEquals("Germany", pref("country"));
	}

	/**
	 * The checkbox is a toggle: the first click ticks it, and the second click on the next start
	 * unticks it. The same email and password are then left in the fields for the plain resubmit.
	 */
	@Test
	public void rememberMeFillsTheLoginPageOnTheNextStartOnlyWhenTicked() {
		signUp("Anna", "anna@example.org", "secret", "1990-04-02", "female", "Berlin,Germany");
		MainActivity main = loginPage();
		click(main, R.id.RememberMeCheckBox);
		submitLogin(main, "anna@example.org", "secret");
		next(main);

		main = loginPage();
		assertEquals("anna@example.org", text(main, R.id.LoginEmailIdEditText));
		assertEquals("secret", text(main, R.id.LoginPasswordEditText));
		assertTrue(((CheckBox) main.findViewById(R.id.RememberMeCheckBox)).isChecked());

		click(main, R.id.RememberMeCheckBox);   // untick and log in again: nothing is filled next time
		click(main, R.id.LoginSubmitBtn);
		next(main);
		main = loginPage();
		assertEquals("", text(main, R.id.LoginEmailIdEditText));
		assertEquals("", text(main, R.id.LoginPasswordEditText));
	}

	@Test
	public void clearButtonsAndFramesEmptyTheirOwnField() {
		// Menu is started with an empty intent, without logging in, since clearing fields needs no
		// account.
		MainActivity main = start(MainActivity.class, new Intent());
		Menu menu = start(Menu.class, new Intent());
		Object[][] groups = { // activity, the button that opens the page, then field, frame, button
			{ main, R.id.LoginBtn, new int[][] {
				{ R.id.LoginEmailIdEditText, R.id.LoginEmailDelFrame, R.id.LoginEmailDelBtn },
				{ R.id.LoginPasswordEditText, R.id.LoginPasswordDelFrame, R.id.LoginPswrdDelBtn } } },
			{ main, R.id.SignupBtn, new int[][] {
				{ R.id.RegNameEditText, R.id.RegNameDelFrame, R.id.RegNameDelBtn },
				{ R.id.RegEmailEditText, R.id.RegEmailDelFrame, R.id.RegEmailDelBtn },
				{ R.id.RegDOBEditText, R.id.RegDobDelFrame, R.id.RegDobDelBtn },
				{ R.id.RegPasswordEditText, R.id.RegPswrdDelFrame, R.id.RegPswrdDelBtn },
				{ R.id.RegConfirmPasswordEditText, R.id.RegConfirnPswrdDelFrame, R.id.RegConfirnPswrdDelBtn },
				{ R.id.RegLocationEditText, R.id.RegLocationDelFrame, R.id.RegLocationDelBtn } } },
			{ menu, R.id.SettingsBtn, new int[][] {
				{ R.id.OldPasswordEditText, R.id.ChngePswrdOldPswrdDelFrame, R.id.ChngePswrdOldPswrdDelBtn },
				{ R.id.NewPasswordEditText, R.id.ChngePswrdNewPswrdDelFrame, R.id.ChngePswrdNewPswrdDelBtn },
				{ R.id.ConfirmPswrdEditText, R.id.ChngePswrdConfirmPswrdDelFrame, R.id.ChngePswrdConfirmPswrdDelBtn } } } };
		// Each group first opens its page with the group's button. Then for every row, the frame
		// (index 1) and then the button (index 2) are tried in turn: all fields get "x", the
		// clearer is clicked, and only that row's field must be empty. A group of two rows makes
		// four clicks.
		for (Object[] group : groups) {
			Activity a = (Activity) group[0];
			click(a, (Integer) group[1]);
			int[][] rows = (int[][]) group[2];
			for (int[] row : rows) {
				for (int clearer = 1; clearer <= 2; clearer++) {
					for (int[] r : rows) {
						type(a, r[0], "x");
					}
					// The clearer must be visible once its field has text, or the click would
					// prove nothing.
					assertTrue(a.findViewById(row[clearer]).isShown());
					click(a, row[clearer]);
					for (int[] r : rows) {
						assertEquals(r == row ? "" : "x", text(a, r[0]));
					}
				}
			}
		}
	}

	@Test
	public void signUpWithTheDatePickerMakesAnAccountThatCanLogInAndATakenEmailIsRefused() {
		MainActivity main = start(MainActivity.class, new Intent());
		idleFor(4);
		fillSignUp(main, "nina@example.org", "Paris,Ile-de-France,France");
		pickDate(main, 1991, 6, 5);
		assertEquals("1991-07-05", text(main, R.id.RegDOBEditText));
		click(main, R.id.RegTermsCheckBox);
		click(main, R.id.SignUpSaveBtn);
		// A successful sign-up moves the flipper to the info page; that page change is the signal
		// that the server has replied.
		waitFor(() -> page(main, R.id.details) == MainActivity.pageInfo);
		User nina = server.state().userByEmail("nina@example.org");
		assertEquals("Nina", nina.nickName);
		assertEquals("1991-07-05", nina.dob);
		assertEquals("Female", nina.sex);
		assertEquals("Men", nina.lookingFor);
		assertEquals("Paris,Ile-de-France,France", nina.location);

		// The terms stay ticked from the first sign-up, so the only cause left for the refusal is
		// the repeated email. The user count below shows that no second record was made.
		fillSignUp(main, "nina@example.org", "Lyon,France");
		pickDate(main, 1992, 0, 1);
		click(main, R.id.SignUpSaveBtn);
		assertEquals("Email already registered", alert());
		assertEquals(1, server.state().users().size());

		// Logging in with the sign-up password confirms that the first account works.
		logIn("nina@example.org", "pw1");
	}

	@Test
	public void forgotPasswordAsksTheServerAndRefusesAnEmptyEmail() throws Exception {
		signUp("Anna", "anna@example.org", "secret", "1990-04-02", "female", "Berlin,Germany");
		MainActivity main = loginPage();
		// The private conn field is read through reflection to see whether any request was made at
		// all.
		Field conn = MainActivity.class.getDeclaredField("conn");
		conn.setAccessible(true);
		// The link text and its frame open the same dialog. An email of spaces is refused, and
		// conn staying null shows that no request went out for either.
		for (int id : new int[] { R.id.ForgotPasswordText, R.id.ForgotPasswordFrame }) {
			click(main, id);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Enter your email id..", shadowOf(d).getMessage().toString());
			((EditText) shadowOf(d).getView()).setText("  ");
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("You haven't enter any password..", alert());
			assertNull(conn.get(main));
		}
		click(main, R.id.ForgotPasswordText);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("anna@example.org");
		synchronized (server.state()) {   // the server waits for the lock: the click must not wait for the server
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The lambda cannot throw the checked IllegalAccessException, so it is wrapped in an
		// AssertionError. The loop ends once a non-empty reply has arrived.
		waitFor(() -> {
			try {
				return conn.get(main) != null && !((Connection) conn.get(main)).getStringResponseData().isEmpty();
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		String reply = ((Connection) conn.get(main)).getStringResponseData();
		assertTrue(reply, reply.contains("<ForgotPasswordResponse><action>true</action>"));
	}

	@Test
	public void facebookLoginMakesThenFindsTheAccountAndOpensMenu() {
		MainActivity main = start(MainActivity.class, new Intent());
		idleFor(4);
		// The first round makes the account and the second finds it; the user count staying at 1
		// after both rounds is what tells the two apart.
		for (int round = 0; round < 2; round++) {
			synchronized (server.state()) {   // the click must not wait for the server
				click(main, R.id.FacebookLogin);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(Menu.class.getName(), next(main).getComponent().getClassName());
			assertEquals(1, server.state().users().size());
			User sam = server.state().userByEmail("sam.standin@example.org");
			assertEquals("100001", sam.facebookID);
			assertEquals("Sam Stand-in", sam.nickName);
			assertEquals("1990-04-02", sam.dob);
			assertTrue(sam.online);
			assertEquals(String.valueOf(sam.uid), pref("userId"));
		}
	}

	@Test
	public void backAsksToExitAndOnMenuToLogOutFirst() {
		MainActivity main = start(MainActivity.class, new Intent());
		idleFor(4);
		// A true return means the key was consumed; the exit alert is dismissed, so the activity
		// must not finish.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Do you want to exit?..", alert(false));
		assertFalse(main.isFinishing());
		click(main, R.id.LoginBtn);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Confirming the same alert from the login page does finish the activity.
		assertEquals("Do you want to exit?..", alert(true));
		assertTrue(main.isFinishing());

		// Menu answers Back with a logout reminder, and even after Ok it keeps running.
		Menu menu = start(Menu.class, new Intent());
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("You need to logout before exit..", alert(true));
		assertFalse(menu.isFinishing());
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		Menu menu = menu();
		String uid = String.valueOf(server.state().userByEmail("anna@example.org").uid);
		// Each row holds a button id, the activity it must launch and the expected user_id extra;
		// null means the intent carries no such extra.
		Object[][] buttons = {
			{ R.id.FindFlirtBtn, SearchListActivity.class, uid },
			{ R.id.FlirtBuzzBtn, MessageActivity.class, uid },
			{ R.id.MyHotlistBtn, MyHotListActivity.class, uid },
			{ R.id.MyChatBtn, MyChatActivity.class, null },
			{ R.id.ChatOnMyProfBtn, MyChatActivity.class, null },
			{ R.id.MyProfileBtn, MyProfileActivity.class, null } };
		for (Object[] b : buttons) {
			assertEquals(View.VISIBLE, menu.findViewById((Integer) b[0]).getVisibility());
			click(menu, (Integer) b[0]);
			Intent intent = next(menu);
			assertEquals(((Class<?>) b[1]).getName(), intent.getComponent().getClassName());
			assertEquals(b[2], intent.getStringExtra("user_id"));
			@SuppressWarnings("unchecked")
			Activity screen = start((Class<Activity>) b[1], intent);
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void changePasswordFromSettingsThenTheNewOneLogsIn() {
		Menu menu = menu();
		click(menu, R.id.SettingsBtn);
		// On the change-password page the Settings header shows and Logout is hidden;
		// assertMenuPage checks the reverse.
		assertEquals(Menu.pageChangePassword, page(menu, R.id.menuFlipper));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.SettingsHeaderTextView).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.LogoutMenuBtn).getVisibility());
		type(menu, R.id.OldPasswordEditText, "secret");
		type(menu, R.id.NewPasswordEditText, "better");
		type(menu, R.id.ConfirmPswrdEditText, "better");
		click(menu, R.id.ChangePswrdSubmitBtn);
		assertEquals("Your password has been changed successfully..", alert(true));
		assertMenuPage(menu);
		assertEquals("better", server.state().userByEmail("anna@example.org").password);
		assertEquals("better", pref("password"));   // album deletes send the stored one

		click(menu, R.id.SettingsBtn);
		menu.url = "http://127.0.0.1:1/";   // nothing answers there: no reply is no change
		type(menu, R.id.OldPasswordEditText, "better");
		type(menu, R.id.NewPasswordEditText, "best");
		type(menu, R.id.ConfirmPswrdEditText, "best");
		click(menu, R.id.ChangePswrdSubmitBtn);
		// With no reply, an alert explains why and the flipper stays on the change-password page,
		// so the user can retry or go back.
		assertEquals("Network problem..", alert());
		assertEquals(Menu.pageChangePassword, page(menu, R.id.menuFlipper));
		click(menu, R.id.BackOnChangePswrdBtn);
		assertMenuPage(menu);
		// Logging in with the new password proves the server kept the first change.
		logIn("anna@example.org", "better");
	}

	/** The menu page with its own header: Logout, no Back button, no "Settings". */
	private static void assertMenuPage(Menu menu) {
		// Used after a successful change and after Back, so both ways out leave the header in the
		// same state.
		assertEquals(Menu.pageMenu, page(menu, R.id.menuFlipper));
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.SettingsHeaderTextView).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.BackOnChangePswrdBtn).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.LogoutMenuBtn).getVisibility());
	}

	@Test
	public void logoutGoesToTheInfoPageAtOnceAndTheStartAfterShowsTheSplash() {
		Menu menu = menu();
		click(menu, R.id.LogoutMenuBtn);
		// Logout starts MainActivity at once and finishes Menu. It marks the user offline on the
		// server and empties the city preference.
		Intent intent = next(menu);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(menu.isFinishing());
		assertFalse(server.state().userByEmail("anna@example.org").online);
		assertEquals("", pref("city"));
		MainActivity main = start(MainActivity.class, intent);
		assertEquals(MainActivity.pageInfo, page(main, R.id.details));
		// Starting again with the same intent shows the splash, so the info page only follows the
		// first start after logout.
		main = start(MainActivity.class, intent);
		assertEquals(MainActivity.pageSplash, page(main, R.id.details));
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void loginWithoutAReplyOrNetworkShowsWhy() {
		Links.soap_url = "http://127.0.0.1:1/";   // nothing answers there
		MainActivity main = loginPage();
		submitLogin(main, "anna@example.org", "secret");
		assertEquals("Login failed", alert());

		// A null active network is caught before any request, and a different message is shown
		// from the no-reply case above.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(main, R.id.LoginSubmitBtn);
		assertEquals("Check your network connection..", alert());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void signUpChecksRefuseIncompleteOrWrongInput() {
		MainActivity main = start(MainActivity.class, new Intent());
		idleFor(4);
		fillSignUp(main, "nina@example.org", "Paris,France");
		click(main, R.id.RegTermsCheckBox);
		// Every field except the date is filled and the terms are ticked, so the missing date
		// alone causes the refusal.
		click(main, R.id.SignUpSaveBtn);                      // no date picked
		assertEquals("All fields are mandatory..", alert());
		pickDate(main, 1990, 1, 1);
		((Spinner) main.findViewById(R.id.RegSignUpSexSpinner)).setSelection(0);
		click(main, R.id.SignUpSaveBtn);
		assertEquals("All fields are mandatory..", alert());
		((Spinner) main.findViewById(R.id.RegSignUpSexSpinner)).setSelection(1);

		// January 1 of next year is always in the future.
		pickDate(main, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		click(main, R.id.SignUpSaveBtn);
		assertEquals("You have entered invalid time..", alert());
		LocalDate today = LocalDate.now();
		// Tomorrow is refused as a future date. The first of this month and a month ago pass the
		// date check and fail on the one-part location instead. If today is the 1st,
		// withDayOfMonth(1) is today, which isAfter treats as not future.
		for (LocalDate day : new LocalDate[] { today.plusDays(1), today.withDayOfMonth(1), today.minusMonths(1) }) {
			pickDate(main, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
			type(main, R.id.RegLocationEditText, "Paris");
			click(main, R.id.SignUpSaveBtn);
			assertEquals(day.isAfter(today) ? "You have entered invalid time.."
					: "You have to enter the location like city,state,country", alert());
		}
		pickDate(main, 1990, 1, 1);
		// One part and four parts are both refused, while the two- and three-part locations in
		// other tests are accepted.
		for (String place : new String[] { "Paris", "a,b,c,d" }) {
			type(main, R.id.RegLocationEditText, place);
			click(main, R.id.SignUpSaveBtn);
			assertEquals("You have to enter the location like city,state,country", alert());
		}
		type(main, R.id.RegLocationEditText, "Paris,France");
		click(main, R.id.RegTermsCheckBox);                   // terms unticked
		click(main, R.id.SignUpSaveBtn);
		assertEquals("You have to agree with terms and conditions..", alert());
		// None of the refusals above reached the server: no account exists and the sign-up page is
		// still shown.
		assertEquals(0, server.state().users().size());
		assertEquals(MainActivity.pageSignUp, page(main, R.id.details));

		click(main, R.id.RegTermsCheckBox);
		main.url = "http://127.0.0.1:1/";   // nothing answers there: no reply is no account
		click(main, R.id.SignUpSaveBtn);
		assertEquals("Network problem", alert());
		assertEquals(MainActivity.pageSignUp, page(main, R.id.details));
	}

	@Test
	public void changePasswordRefusalsAreShownAndKeepTheOldPassword() {
		Menu menu = menu();
		click(menu, R.id.SettingsBtn);
		String[][] tries = { { "wrong", "new1", "new1", "Old password is wrong" },
			{ "secret", "new1", "new2", "Passwords do not match" } };
		// Each row holds the old password, the new one, its confirmation and the expected alert.
		// The page must stay on change password after each refusal, and the stored password stays
		// "secret".
		for (String[] t : tries) {
			type(menu, R.id.OldPasswordEditText, t[0]);
			type(menu, R.id.NewPasswordEditText, t[1]);
			type(menu, R.id.ConfirmPswrdEditText, t[2]);
			click(menu, R.id.ChangePswrdSubmitBtn);
			assertEquals(t[3], alert());
			assertEquals(Menu.pageChangePassword, page(menu, R.id.menuFlipper));
		}
		assertEquals("secret", server.state().userByEmail("anna@example.org").password);
	}
}
