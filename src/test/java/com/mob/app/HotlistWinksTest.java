/*
 * Exercises MyHotListActivity and WinkListActivity against a test server. account() signs a user
 * up, then logs in with a SOAP request built by InputXmlGenerator that records the given latitude
 * and longitude and leaves the user online. Hotlist entries, winks and status texts are then set
 * with further SOAP requests, each expected to answer <action>true</action>. The screens are
 * reached through Menu after logging in through the app; each is a ViewFlipper with two list pages
 * and a blank page. The tests switch pages with the screen's buttons and check the page index,
 * header visibility and row texts.
 */
package com.mob.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mob.app.web.InputXmlGenerator;
import com.mob.app.web.ProfileHttpFileUploader;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

/** My hotlist, who thinks I'm hot, my winklist and who winked me, against the stand-in. */
public class HotlistWinksTest extends AppTestBase {
	/**
	 * One generator builds every SOAP request body these tests send.
	 */
	private final InputXmlGenerator ixg = new InputXmlGenerator();

	/** Signs an account up and logs it in over SOAP (online, at the given position); returns its uid. */
	private String account(String name, String email, String dob, String sex, String lat, String lon) {
		signUp(name, email, "pw", dob, sex, "Berlin,Berlin,Germany");
		String reply = soap(ixg.createLoginRequestXml(email, "pw", lat, lon));
		// The uid is cut from the login reply; the reply also serves as the assertion message, so
		// a failed login shows what the server said.
		Matcher m = Pattern.compile("<userID>(\\d+)</userID>").matcher(reply);
		assertTrue(reply, m.find());
		return m.group(1);
	}

	private void ok(String request) {
		String reply = soap(request);
		assertTrue(reply, reply.contains("<action>true</action>"));
	}

	private static String yearsAgo(int years) {
		// One day more than the given number of years, so the birthday has passed and the age
		// shown is exactly that number; e.g. yearsAgo(30) gives "30yrs".
		return LocalDate.now().minusYears(years).minusDays(1).toString();
	}

	/** Uploads a small PNG as the user's profile picture with the app's own uploader. */
	private void photo(String uid) throws Exception {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		// One red pixel on a black 8x8 image, written as PNG and sent as ISO-8859-1 text, which
		// keeps every byte.
		img.setRGB(1, 1, Color.RED.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		// The upload runs in the constructor.
		new ProfileHttpFileUploader(server.url() + "phone.php?req=imageUpload&uid=" + uid,
				new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
	}

	private static View row(Activity activity, int listId, int position, int count) {
		ListView list = (ListView) activity.findViewById(listId);
		// Rows arrive in the background; waiting for both an adapter and the exact child count
		// means the returned row is already filled.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == count);
		return list.getChildAt(position);
	}

	/** Opens My hotlist from Menu after logging in through the app. */
	private MyHotListActivity openHotlist(String email) {
		Menu menu = start(Menu.class, logIn(email, "pw"));
		click(menu, R.id.MyHotlistBtn);
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(MyHotListActivity.class.getName(), next.getComponent().getClassName());
		return start(MyHotListActivity.class, next);
	}

	/** Opens the Winklist from the search results (Menu, Find flirts, Winklist button). */
	private WinkListActivity openWinklist(String email) {
		Menu menu = start(Menu.class, logIn(email, "pw"));
		click(menu, R.id.FindFlirtBtn);
		// Winklist is a button of the search results, and its action runs on touch, not on click.
		SearchListActivity search = start(SearchListActivity.class, shadowOf(menu).getNextStartedActivity());
		touch(search.findViewById(R.id.WinkOnSearchBtn));
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(WinkListActivity.class.getName(), next.getComponent().getClassName());
		return start(WinkListActivity.class, next);
	}

	@Test
	public void myHotlistShowsRowsAndProfileOpensMyProfile() throws Exception {
		// Anna and ben are 0.1 degrees of latitude apart, about 6.9 miles, since one degree is
		// about 69 miles; cara sits at 0,0.
		String me = account("anna", "anna@x.org", yearsAgo(25), "female", "52.0", "13.0");
		String ben = account("ben", "ben@x.org", yearsAgo(30), "male", "52.1", "13.0");
		String cara = account("cara", "cara@x.org", yearsAgo(40), "female", "0.0", "0.0");
		ok(ixg.createProfStatusReqXml(ben, "hello"));
		photo(ben);
		// Logging out leaves cara offline.
		plain("phone.php?req=logout&uid=" + cara);
		ok(ixg.createAddDelHotListRequestXml(me, ben));
		// Cara is added last, so she is the first row.
		ok(ixg.createAddDelHotListRequestXml(me, cara));

		MyHotListActivity hot = openHotlist("anna@x.org");
		View first = row(hot, R.id.MyHotlistListView, 0, 2);
		assertEquals(MyHotListActivity.pageHotlist, page(hot, R.id.MyHotListViewFlipper));
		// newest first: cara (no status, offline, no position), then ben
		assertEquals("Cara", text(first, R.id.HotlistNameTextView));
		assertEquals("Offline", text(first, R.id.HotlistOnlineStatusTextView));
		// With no position, cara's distance reads 0.0 miles rather than her distance from anna.
		assertEquals("0.0 miles away", text(first, R.id.HotlistDistanceTextView));
		// The opening quote is hidden when there is no status text.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.HotlistLeftQuoteTextView).getVisibility());
		View second = ((ListView) hot.findViewById(R.id.MyHotlistListView)).getChildAt(1);
		assertEquals("Ben", text(second, R.id.HotlistNameTextView));
		assertEquals("30yrs", text(second, R.id.HotlistAgeTextView));
		assertEquals("male", text(second, R.id.HotlistGenderTextView));
		assertEquals("hello", text(second, R.id.HotlistStatusOnListTextView));
		assertEquals(View.VISIBLE, second.findViewById(R.id.HotlistLeftQuoteTextView).getVisibility());
		assertEquals("6.9 miles away", text(second, R.id.HotlistDistanceTextView));
		assertEquals("Online", text(second, R.id.HotlistOnlineStatusTextView));
		ImageView photo = (ImageView) second.findViewById(R.id.HotlistImageView);
		// The picture loads in the background after the row is drawn.
		waitFor(() -> photo.getDrawable() != null);

		click(hot, R.id.ProfileOnHotlistBtn);
		// Profile finishes the hotlist and starts MyProfileActivity, which shows the user's own
		// name with a capital letter.
		assertTrue(hot.isFinishing());
		Intent next = shadowOf(hot).getNextStartedActivity();
		assertEquals(MyProfileActivity.class.getName(), next.getComponent().getClassName());
		MyProfileActivity profile = start(MyProfileActivity.class, next);
		waitFor(() -> text(profile.getWindow().getDecorView(), R.id.ProfNameTextView).equals("Anna"));
	}

	@Test
	public void whoThinksImHotAndBack() throws Exception {
		String me = account("anna", "anna@x.org", yearsAgo(25), "female", "52.0", "13.0");
		String ben = account("ben", "ben@x.org", yearsAgo(30), "male", "52.0", "13.0");
		String cara = account("cara", "cara@x.org", yearsAgo(40), "female", "0.0", "0.0");
		// Anna hotlists cara and ben hotlists anna, so each of the two pages has one row.
		ok(ixg.createAddDelHotListRequestXml(me, cara));
		ok(ixg.createAddDelHotListRequestXml(ben, me));

		MyHotListActivity hot = openHotlist("anna@x.org");
		assertEquals("Cara", text(row(hot, R.id.MyHotlistListView, 0, 1), R.id.HotlistNameTextView));
		// The page switch runs in the button's touch listener.
		touch(hot.findViewById(R.id.WhoThinkHotBtn));
		View first = row(hot, R.id.WhoThinkHotListView, 0, 1);
		assertEquals(MyHotListActivity.pageWhoThinkHot, page(hot, R.id.MyHotListViewFlipper));
		assertEquals(View.VISIBLE, hot.findViewById(R.id.WhoThinkHotHeaderTextView).getVisibility());
		assertEquals("Ben", text(first, R.id.WhoThinkHotNameTextView));
		assertEquals("30yrs", text(first, R.id.WhoThinkHotAgeTextView));
		assertEquals("Online", text(first, R.id.WhoThinkHotOnlineStatusTextView));

		// Back on the second page brings the hotlist page back with its header and button, and
		// hides itself.
		click(hot, R.id.BackOnWhoThinkBtn);
		assertEquals(MyHotListActivity.pageHotlist, page(hot, R.id.MyHotListViewFlipper));
		assertEquals(View.VISIBLE, hot.findViewById(R.id.MyHotlistHeaderTextView).getVisibility());
		assertEquals(View.VISIBLE, hot.findViewById(R.id.WhoThinkHotBtn).getVisibility());
		assertEquals(View.INVISIBLE, hot.findViewById(R.id.BackOnWhoThinkBtn).getVisibility());
	}

	@Test
	public void myWinklistAndWhoWinkedMeAndBack() throws Exception {
		String me = account("anna", "anna@x.org", yearsAgo(25), "female", "52.0", "13.0");
		String ben = account("ben", "ben@x.org", yearsAgo(30), "male", "52.0", "13.0");
		String cara = account("cara", "cara@x.org", yearsAgo(40), "female", "52.0", "13.0");
		// Ben is winked twice, yet the list has two rows, ordered by the latest wink.
		ok(ixg.createWinkReqXml(me, ben));
		ok(ixg.createWinkReqXml(me, cara));
		ok(ixg.createWinkReqXml(me, ben));
		// Cara winking anna gives the only row of Who winked me.
		ok(ixg.createWinkReqXml(cara, me));

		WinkListActivity wink = openWinklist("anna@x.org");
		View first = row(wink, R.id.WinkListView, 0, 2);
		assertEquals(WinkListActivity.pageWinklist, page(wink, R.id.WinkListViewFlipper));
		// distinct, most recent first: ben was winked at again after cara
		assertEquals("Ben", text(first, R.id.WinkListNameTextView));
		assertEquals("Cara", text(((ListView) wink.findViewById(R.id.WinkListView)).getChildAt(1), R.id.WinkListNameTextView));

		touch(wink.findViewById(R.id.WhoWinkMeBtn));
		// In this layout, the Who winked me page's list has the id WhoThinkHotListView.
		View winker = row(wink, R.id.WhoThinkHotListView, 0, 1);
		assertEquals(WinkListActivity.pageWhoWinkMe, page(wink, R.id.WinkListViewFlipper));
		assertEquals(View.VISIBLE, wink.findViewById(R.id.WhoWinkMeHeaderTextView).getVisibility());
		assertEquals("Cara", text(winker, R.id.WhoWinkMeNameTextView));
		assertEquals("40yrs", text(winker, R.id.WhoWinkMeAgeTextView));

		click(wink, R.id.BackOnWhoWinkBtn);
		assertEquals(WinkListActivity.pageWinklist, page(wink, R.id.WinkListViewFlipper));
		assertEquals(View.VISIBLE, wink.findViewById(R.id.MyWinklistHeaderTextView).getVisibility());
		assertEquals(View.VISIBLE, wink.findViewById(R.id.WhoWinkMeBtn).getVisibility());
		// The second back button leaves the screen.
		click(wink, R.id.BackOnWinkListBtn);
		assertTrue(wink.isFinishing());
	}

	/** Binds the second row into the first row's view, as scrolling does, and returns the age shown. */
	private static String reusedAge(Activity activity, int listId, int ageId) {
		// The first row is ben's, 30 years old; getView(1, first, list) then binds the second row
		// into that same view, as a recycled row would be.
		View first = row(activity, listId, 0, 2);
		assertEquals("30yrs", text(first, ageId));
		ListView list = (ListView) activity.findViewById(listId);
		return text(list.getAdapter().getView(1, first, list), ageId);
	}

	@Test
	public void rowReusedForSomeoneWithoutBirthDateShowsNoAge() throws Exception {
		String me = account("anna", "anna@x.org", yearsAgo(25), "female", "52.0", "13.0");
		String ben = account("ben", "ben@x.org", yearsAgo(30), "male", "52.0", "13.0");
		// A Facebook login with an empty date of birth creates dan, whose age is unknown.
		String reply = soap(ixg.createFacebookLoginRequestXml("fb-dan", "dan@x.org", "dan", "", "male",
				"Berlin,Berlin,Germany", "52.0", "13.0"));   // no date of birth
		Matcher m = Pattern.compile("<userID>(\\d+)</userID>").matcher(reply);
		assertTrue(reply, m.find());
		// Dan's relations are made first, so ben's newer ones give the first row of each of the
		// four lists, and dan's second row is bound into ben's view.
		for (String other : new String[] { m.group(1), ben }) {   // ben's rows come first
			ok(ixg.createAddDelHotListRequestXml(me, other));
			ok(ixg.createAddDelHotListRequestXml(other, me));
			ok(ixg.createWinkReqXml(me, other));
			ok(ixg.createWinkReqXml(other, me));
		}

		MyHotListActivity hot = openHotlist("anna@x.org");
		// On each of the four list pages, the recycled view must drop ben's "30yrs" and show
		// nothing.
		assertEquals("", reusedAge(hot, R.id.MyHotlistListView, R.id.HotlistAgeTextView));
		touch(hot.findViewById(R.id.WhoThinkHotBtn));
		assertEquals("", reusedAge(hot, R.id.WhoThinkHotListView, R.id.WhoThinkHotAgeTextView));
		WinkListActivity wink = openWinklist("anna@x.org");
		assertEquals("", reusedAge(wink, R.id.WinkListView, R.id.WinkListAgeTextView));
		touch(wink.findViewById(R.id.WhoWinkMeBtn));
		assertEquals("", reusedAge(wink, R.id.WhoThinkHotListView, R.id.WhoWinkMeAgeTextView));
	}

	@Test
	public void emptyHotlistsShowTheirMessages() throws Exception {
		String me = account("anna", "anna@x.org", yearsAgo(25), "female", "0.0", "0.0");
		String ben = account("ben", "ben@x.org", yearsAgo(30), "male", "0.0", "0.0");
		// userHotlist toggles: added and removed again leaves both lists empty
		ok(ixg.createAddDelHotListRequestXml(me, ben));
		ok(ixg.createAddDelHotListRequestXml(me, ben));
		ok(ixg.createAddDelHotListRequestXml(ben, me));
		ok(ixg.createAddDelHotListRequestXml(ben, me));

		MyHotListActivity hot = openHotlist("anna@x.org");
		TextView blank = (TextView) hot.findViewById(R.id.BlankTextView);
		waitFor(() -> blank.getText().toString().equals("You have none in your hotlist.."));
		// An empty hotlist shows the blank page with its message.
		assertEquals(MyHotListActivity.pageBlank, page(hot, R.id.MyHotListViewFlipper));
		touch(hot.findViewById(R.id.WhoThinkHotBtn));
		// The who-thinks-I'm-hot page puts its own message into the same blank TextView.
		waitFor(() -> blank.getText().toString().equals("None makes you hot.."));
		// back with an empty hotlist shows the hotlist's message again
		click(hot, R.id.BackOnWhoThinkBtn);
		// The hotlist's message is back at once, without waiting for a reload.
		assertEquals("You have none in your hotlist..", blank.getText().toString());
		assertEquals(MyHotListActivity.pageBlank, page(hot, R.id.MyHotListViewFlipper));
	}

	@Test
	public void emptyWinklistsShowTheirMessagesAndSelfWinkIsRefused() throws Exception {
		String me = account("anna", "anna@x.org", yearsAgo(25), "female", "0.0", "0.0");
		String reply = soap(ixg.createWinkReqXml(me, me));
		// Winking oneself is answered with <action>false</action> and leaves both wink lists
		// empty.
		assertTrue(reply, reply.contains("<action>false</action>"));

		WinkListActivity wink = openWinklist("anna@x.org");
		TextView blank = (TextView) wink.findViewById(R.id.BlankTextView);
		waitFor(() -> blank.getText().toString().equals("You have none in your winklist.."));
		assertEquals(WinkListActivity.pageBlank, page(wink, R.id.WinkListViewFlipper));
		touch(wink.findViewById(R.id.WhoWinkMeBtn));
		waitFor(() -> blank.getText().toString().equals("None wink you.."));
		assertEquals(View.VISIBLE, wink.findViewById(R.id.WhoWinkMeHeaderTextView).getVisibility());
		// On the blank page, the headers still tell which list is empty.
		assertEquals(View.INVISIBLE, wink.findViewById(R.id.MyWinklistHeaderTextView).getVisibility());
		click(wink, R.id.BackOnWhoWinkBtn);
		assertEquals("You have none in your winklist..", blank.getText().toString());
		assertEquals(View.VISIBLE, wink.findViewById(R.id.MyWinklistHeaderTextView).getVisibility());
	}
}
