package com.mob.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mob.app.tools.Links;
import com.mob.app.web.Connection;
import com.mob.app.web.InputXmlGenerator;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Runs the app's activities in Robolectric against a fresh server stand-in for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		Links.soap_url = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper run until the condition holds (background work runs on real threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static int page(Activity activity, int flipperId) {
		return ((ViewFlipper) activity.findViewById(flipperId)).getDisplayedChild();
	}

	/** A finger's tap, for the views whose code listens to touches. */
	protected static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Sends a SOAP request the way the app does and returns the reply. */
	protected String soap(String requestXml) {
		Connection connection = new Connection(server.url() + "ws/index.php", requestXml, "");
		connection.connect();
		return connection.getStringResponseData();
	}

	/** Sends a plain request the way the app does and returns the reply. */
	protected String plain(String pathAndQuery) throws Exception {
		Connection connection = new Connection();
		connection.setURLStirng(server.url() + pathAndQuery);
		return connection.Receiver("POST");
	}

	/** Makes an account through the server's SubmitNewAccount. */
	protected void signUp(String name, String email, String password, String dob, String sex, String location) {
		String reply = soap(new InputXmlGenerator().createRegisterRequestXml(name, email, dob, password, password,
				sex, "", null, null, location, "yes", "no"));
		assertTrue(reply, reply.contains("<action>true</action>"));
	}

	/** Logs in through the app's own login page and returns the Menu intent it starts. */
	protected Intent logIn(String email, String password) {
		MainActivity main = start(MainActivity.class, new Intent());
		idleFor(4);
		click(main, R.id.LoginBtn);
		type(main, R.id.LoginEmailIdEditText, email);
		type(main, R.id.LoginPasswordEditText, password);
		click(main, R.id.LoginSubmitBtn);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Menu.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}
}
