/*
 * Drives the find-flirts screens end to end against the test server. Each test seeds accounts,
 * photos, album pictures and statuses through direct server requests, logs in through the app at a
 * GPS fix, then taps, clicks and swipes the activities, checking both the views and the server
 * state. The helpers fall into three groups: seeding (account, png, seed), driving (findFlirts,
 * searchFrom, swipe, openFromList, annasPicture, more) and view lookups that wait for asynchronous
 * loading to settle. mainThreadRequests replaces the JVM-wide ProxySelector, so directConnections
 * puts the saved one back after every test.
 */
package com.mob.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.mob.app.tools.Links;
import com.mob.app.web.AlbumHttpFileUploader;
import com.mob.app.web.InputXmlGenerator;
import com.mob.app.web.ProfileHttpFileUploader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Find flirts (SearchListActivity), the criteria (SearchActivity) and other people's profiles. */
public class SearchFlirtsTest extends AppTestBase {
	/**
	 * Shared password for every seeded account; ANNA_DOB feeds both her signup and the expected
	 * age texts.
	 */
	private static final String PW = "secret1", ANNA_DOB = "1990-04-02";
	/**
	 * Builds the request XML that tests post straight to the server, past the app.
	 */
	private final InputXmlGenerator ixg = new InputXmlGenerator();
	/**
	 * Uids as strings, set by seed or by a test; compared with intent extras and server replies.
	 */
	private String me, anna;
	/**
	 * Captured when the test instance is built, before any test replaces the default, so it is the
	 * selector to return to.
	 */
	private final ProxySelector direct = ProxySelector.getDefault();

	@After
	public void directConnections() {
		// ProxySelector.setDefault is JVM-wide; left in place, the recording selector would keep
		// feeding a stale list in later tests.
		ProxySelector.setDefault(direct);
	}

	/** From now on notes each request made on the main thread, which Android refuses. */
	private List<URI> mainThreadRequests() {
		// Thread-safe list, because select runs on whichever thread opens a connection while the
		// test thread reads the list.
		List<URI> seen = new CopyOnWriteArrayList<>();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Only connections opened on the main looper thread are noted; background loads
				// pass through unrecorded.
				if (Looper.getMainLooper().isCurrentThread()) {
					seen.add(uri);
				}
				// Routing is left to the saved selector, so connections behave as before and only
				// observation is added.
				return direct.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				direct.connectFailed(uri, address, e);
			}
		});
		// Callers assert this list is still empty after the actions they watch.
		return seen;
	}

	// ------------------------------------------------------------------ seeding through the stand-in

	/** Signs up name@example.org; with a position it also logs in there (online). Returns the uid. */
	private String account(String name, String sex, String dob, String loc, String lat, String lon) {
		String email = name + "@example.org";
		signUp(name, email, PW, dob, sex, loc);
		// A null latitude skips the login, leaving the account offline and without a position on
		// the server.
		if (lat != null) {
			// The login request carries the position; its reply must report success, or every
			// later distance and online check would rest on a broken seed.
			assertTrue(soap(ixg.createLoginRequestXml(email, PW, lat, lon)).contains("<action>true</action>"));
		}
		// The uid is read back from the server state rather than from the signup reply.
		return String.valueOf(server.state().userByEmail(email).uid);
	}

	private static String png(int w, int h) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A blank RGB image; only its width and height matter to the tests.
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
			// ISO-8859-1 maps each byte to exactly one char, so the PNG bytes pass through a
			// String unchanged.
			return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			// Turns an encoding failure into a test failure without a checked exception.
			throw new AssertionError(e);
		}
	}

	/** me (Berlin), anna (near me, online, photo 48x48, album 40x30 and 60x20, status) and ben (Hamburg, offline, no photo). */
	private void seed() {
		// me gets no server login here; findFlirts logs me in through the app instead.
		me = account("me", "male", "1988-06-06", "Berlin,Berlin,Germany", null, null);
		// Anna is the only seeded user who logs in with a position, which makes her online.
		anna = account("anna", "female", ANNA_DOB, "Berlin,Berlin,Germany", "52.5", "13.405");
		account("ben", "male", "1985-01-01", "Hamburg,Hamburg,Germany", null, null);
		// Profile photo 48 wide; tests check this width in the profile frame and the chat
		// background.
		new ProfileHttpFileUploader(server.url() + "phone.php?req=imageUpload&uid=" + anna + "&profileImage=profileImage&photo=s.png", png(48, 48));
		// Two album pictures, 40x50 and then 60x30, so widths 40 and 60 tell which picture a view
		// shows.
		for (int w : new int[] { 40, 60 }) {
			new AlbumHttpFileUploader(server.url() + "phone.php?req=alimageUpload&uid=" + anna + "&albumImage=albumImage&albumphoto=d.png", png(w, 90 - w));
		}
		// Status text that the list row and the profile page both show.
		assertTrue(soap(ixg.createProfStatusReqXml(anna, "hi there")).contains("hi there"));
	}

	// ------------------------------------------------------------------ driving the app

	/** Logs me in at a GPS fix in Berlin through the app, opens Find flirts from Menu and waits for the search. */
	private SearchListActivity findFlirts() {
		// Anna logged in at latitude 52.5, so this fix, 0.02 degrees further north, puts her about
		// 1.38 miles away, which the row shows as 1.4.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.52);
		fix.setLongitude(13.405);
		// Set before Menu starts, so the fix is in place for the app's login and search.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Menu menu = start(Menu.class, logIn("me@example.org", PW));
		click(menu, R.id.FindFlirtBtn);
		// The Find flirts click only queues an intent; searchFrom starts that activity itself.
		return searchFrom(shadowOf(menu).getNextStartedActivity());
	}

	private static SearchListActivity searchFrom(Intent intent) {
		// Fails early if the button opened a different screen.
		assertEquals(SearchListActivity.class.getName(), intent.getComponent().getClassName());
		SearchListActivity search = start(SearchListActivity.class, intent);
		// Relies on the search showing a dialog while it runs, and returns once the latest dialog
		// is dismissed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return search;
	}

	/** A finger tap as the touch listeners see it: down, then up. */

	/** A horizontal fling over the screen (reaches Activity.onTouchEvent). */
	private static void swipe(Activity activity, float fromX, float toX) {
		// All three events share down time t, making one gesture; the 30 ms steps give the fling a
		// speed.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		// A midpoint move between down and up, so the gesture reads as motion; y stays at 400 to
		// keep it horizontal.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
		// Going from 400 to 100 flings left, which the album tests use for the next picture; 100
		// to 400 goes back.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 400, 0));
	}

	/** The cell or row of an item, after the list or grid has been laid out. */
	private static View item(AdapterView<?> list, int position) {
		// Children exist only after the adapter is filled and laid out, so this waits until
		// position is a real child; position counts visible children, not adapter items.
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	/**
	 * List and grid are separate views in one activity; page tells which one is displayed.
	 */
	private static AdapterView<?> results(Activity search) {
		return (AdapterView<?>) search.findViewById(R.id.SearchListView);
	}

	private static AdapterView<?> grid(Activity search) {
		return (AdapterView<?>) search.findViewById(R.id.SearchGridView);
	}

	/**
	 * Compared with the SearchListActivity page constants to tell the list, grid, blank, profile
	 * and album pages apart.
	 */
	private static int page(Activity activity) {
		return ((ViewFlipper) activity.findViewById(R.id.SearchFlipper)).getDisplayedChild();
	}

	/** The drawable resource of a view's background. */
	private static int bg(View view) {
		// Robolectric records the resource a drawable was inflated from, so tests compare
		// R.drawable ids instead of pixels.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Waits for an alert with that message and returns it. */
	private static AlertDialog alert(String message) {
		// Polls because alerts appear after background work; the isShowing check skips an earlier,
		// dismissed alert that has the same text.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a missing message into "null", so the comparison never throws.
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the list row of that position: the profile page, its photo and album loaded. */
	private static void openFromList(SearchListActivity search, int position) {
		AdapterView<?> list = results(search);
		// Clicks through the adapter view as a tap would, passing the row's own view and position.
		list.performItemClick(item(list, position), position, 0);
		// The hidden progress bar marks the profile photo load as finished.
		waitFor(() -> page(search) == SearchListActivity.pageFlirtProfile
				&& search.findViewById(R.id.FlirtImageProgressBar).getVisibility() == View.INVISIBLE);
	}

	private static LinearLayout album(Activity activity, int thumbnails) {
		LinearLayout strip = (LinearLayout) activity.findViewById(R.id.FlirtAlbumScrollLinearLayout);
		// With more than one thumbnail, the first child must already be an ImageView; with exactly
		// one, any child counts.
		waitFor(() -> strip.getChildCount() == thumbnails && (thumbnails == 1 || strip.getChildAt(0) instanceof ImageView));
		return strip;
	}

	private static int shownWidth(ImageView view) {
		// The bitmap width identifies the picture, since each seeded picture has its own width.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	private static int age(String dob) {
		// Whole years up to today, so an unreached birthday this year counts one year less.
		return Period.between(LocalDate.parse(dob), LocalDate.now()).getYears();
	}

	// ------------------------------------------------------------------ what the user does

	@Test
	public void searchWithSavedCriteriaShowsRows() {
		seed();
		SearchListActivity search = findFlirts();
		assertEquals(SearchListActivity.pageSearchList, page(search));
		AdapterView<?> list = results(search);
		// Two rows, Anna and Ben; the logged-in user is not among the results.
		assertEquals(2, list.getAdapter().getCount());
		View row = item(list, 0);
		assertEquals("Anna", text(row, R.id.SearchNameTextView));
		assertEquals(age(ANNA_DOB) + "yrs", text(row, R.id.SearchAgeTextView));
		assertEquals("female", text(row, R.id.SearchGenderTextView));
		assertEquals("hi there", text(row, R.id.FlirtStatusOnListTextView));
		assertEquals("1.4 miles away", text(row, R.id.SearchDistanceTextView));
		assertEquals("Online", text(row, R.id.SearchOnlineStatusTextView));
		ImageView photo = (ImageView) row.findViewById(R.id.SearchImageView);
		// Waits for the asynchronous photo load before the row is reused below.
		waitFor(() -> photo.getDrawable() != null);
		row = item(list, 1);
		assertEquals("Ben", text(row, R.id.SearchNameTextView));
		assertEquals("Offline", text(row, R.id.SearchOnlineStatusTextView));
		// Ben never logged in with a position, yet his row reads 0.0 miles.
		assertEquals("0.0 miles away", text(row, R.id.SearchDistanceTextView));
		// Ben has no status, so the quote mark is hidden.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.LeftQuoteTextView).getVisibility());
		// Without a photo, the image view keeps the male placeholder background.
		assertEquals(R.drawable.male_icon, bg(row.findViewById(R.id.SearchImageView)));
		// Passing Anna's row as convertView mimics scrolling: the adapter must rebind it and drop
		// her loaded photo.
		View reused = list.getAdapter().getView(1, item(list, 0), list);   // Anna's row scrolled out, reused for Ben
		assertEquals("Ben", text(reused, R.id.SearchNameTextView));
		assertNull(((ImageView) reused.findViewById(R.id.SearchImageView)).getDrawable());
	}

	@Test
	public void resultsSwitchBetweenListAndGrid() {
		seed();
		SearchListActivity search = findFlirts();
		View toggle = search.findViewById(R.id.ListViewOnSearchBtn);
		// On the list page the toggle shows the grid icon; it flips to the list icon on the grid
		// page.
		assertEquals(R.drawable.grid_view_deselect, bg(toggle));
		click(search, R.id.ListViewOnSearchBtn);
		waitFor(() -> page(search) == SearchListActivity.pageSearchGrid);
		AdapterView<?> grid = grid(search);
		assertEquals("Anna", text(item(grid, 0), R.id.SearchIconNameTextView));
		// Ben is offline, so his grid cell shows the offline icon.
		assertEquals(R.drawable.offline, bg(item(grid, 1).findViewById(R.id.SearchGridOnlineStatusImageView)));
		ImageView icon = (ImageView) item(grid, 0).findViewById(R.id.search_icon_image);
		waitFor(() -> icon.getDrawable() != null);
		View reused = grid.getAdapter().getView(1, item(grid, 0), grid);   // Anna's cell scrolled out, reused for Ben
		assertEquals("Ben", text(reused, R.id.SearchIconNameTextView));
		assertEquals(R.drawable.offline, bg(reused.findViewById(R.id.SearchGridOnlineStatusImageView)));
		assertNull(((ImageView) reused.findViewById(R.id.search_icon_image)).getDrawable());
		assertEquals(R.drawable.list_view_deselect, bg(toggle));
		// A second click goes back to the list.
		click(search, R.id.ListViewOnSearchBtn);
		waitFor(() -> page(search) == SearchListActivity.pageSearchList);
		assertEquals(R.drawable.grid_view_deselect, bg(toggle));
	}

	@Test
	public void criteriaScreenRunsNewSearchAndBackReturns() {
		seed();
		// Carla is a woman in Berlin but far older than 40, so the new criteria must drop her.
		account("carla", "female", "1950-01-01", "Berlin,Berlin,Germany", null, null);
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;   // no world-readable preferences there
		SearchListActivity search = findFlirts();
		// The saved criteria still match all three others: Anna, Ben and Carla.
		assertEquals(3, results(search).getAdapter().getCount());
		touch(search.findViewById(R.id.SearchOnFindFlirtBtn));
		Intent criteria = shadowOf(search).getNextStartedActivity();
		SearchActivity page = start(SearchActivity.class, criteria);
		click(page, R.id.SearchWomenLookingForBtn);
		click(page, R.id.SearchLocationCityBtn);
		((Spinner) page.findViewById(R.id.SearchAgeFromSpinner)).setSelection(20 - 18);
		((Spinner) page.findViewById(R.id.SearchAgeToSpinner)).setSelection(40 - 18);
		// The spinners put age 18 at index 0, so indexes 2 and 22 mean 20 and 40, as the reopened
		// check reads back.
		click(page, R.id.SearchSubmitBtn);
		// Submitting finishes both the criteria page and the old result list; the new list comes
		// from the criteria page's intent.
		assertTrue(page.isFinishing());
		assertTrue(search.isFinishing());
		SearchListActivity again = searchFrom(shadowOf(page).getNextStartedActivity());
		AdapterView<?> list = results(again);
		// Women, in the city, aged 20 to 40 leaves only Anna.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Anna", text(item(list, 0), R.id.SearchNameTextView));
		touch(again.findViewById(R.id.SearchOnFindFlirtBtn));
		SearchActivity reopened = start(SearchActivity.class, shadowOf(again).getNextStartedActivity());
		// The criteria screen reopens with the saved choices selected.
		assertEquals(R.drawable.women_select, bg(reopened.findViewById(R.id.SearchWomenLookingForBtn)));
		assertEquals(R.drawable.city_select, bg(reopened.findViewById(R.id.SearchLocationCityBtn)));
		assertEquals("40", ((Spinner) reopened.findViewById(R.id.SearchAgeToSpinner)).getSelectedItem());
		click(reopened, R.id.BackOnSearchBtn);
		assertTrue(reopened.isFinishing());
		// Back only finishes: no new search starts, and the current list stays open.
		assertNull(shadowOf(reopened).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}

	@Test
	public void profileOpensFromListAndFromGrid() {
		seed();
		SearchListActivity search = findFlirts();
		// Recording starts after the search, so only requests made while opening profiles and the
		// grid are watched.
		List<URI> blocking = mainThreadRequests();
		openFromList(search, 0);
		assertEquals("Anna", text(search, R.id.FlirtProfNameHeaderTextView));
		assertEquals("anna@example.org", text(search, R.id.FlirtEmailTextView));
		// The DOB field holds the computed age.
		assertEquals(String.valueOf(age(ANNA_DOB)), text(search, R.id.FlirtDOBTextView));
		assertEquals("female", text(search, R.id.FlirtSexTextView));
		assertEquals("Berlin,Berlin,Germany", text(search, R.id.FlirtLocationTextView));
		assertEquals("hi there", text(search, R.id.FlirtStatusTextView));
		assertEquals(R.drawable.online_img, bg(search.findViewById(R.id.FlirtProfOnlineStatusTextView)));
		// The profile frame's background is Anna's 48-wide photo.
		assertEquals(48, ((BitmapDrawable) search.findViewById(R.id.FlirtImageFrameLayout).getBackground()).getBitmap().getWidth());
		// The search bar is hidden on the profile page.
		assertEquals(View.GONE, search.findViewById(R.id.searchLinearLayout).getVisibility());
		LinearLayout strip = album(search, 2);
		// The second thumbnail has loaded its picture.
		assertNotNull(((ImageView) strip.getChildAt(1)).getDrawable());

		click(search, R.id.BackOnFlirtProfBtn);
		// Back returns to the list page the profile was opened from.
		assertEquals(SearchListActivity.pageSearchList, page(search));
		click(search, R.id.ListViewOnSearchBtn);
		waitFor(() -> page(search) == SearchListActivity.pageSearchGrid);
		AdapterView<?> grid = grid(search);
		// Grid position 1 is Ben.
		grid.performItemClick(item(grid, 1), 1, 0);
		waitFor(() -> page(search) == SearchListActivity.pageFlirtProfile);
		assertEquals("Ben", text(search, R.id.FlirtNameTextView));
		assertEquals(R.drawable.offiline_img, bg(search.findViewById(R.id.FlirtProfOnlineStatusTextView)));
		// Ben has no photo, so the frame keeps the no-photo background.
		assertEquals(R.drawable.no_prof_image, bg(search.findViewById(R.id.FlirtImageFrameLayout)));
		// Waits for the grid icon load so that it falls inside the recording.
		waitFor(() -> ((ImageView) item(grid, 0).findViewById(R.id.search_icon_image)).getDrawable() != null);
		// Every request above ran off the main thread.
		assertEquals(List.of(), blocking);
	}

	/** Opens anna's profile and her album picture of that index. */
	private SearchListActivity annasPicture(int index) {
		// Seeds and opens the profile itself, so callers start on the album page.
		seed();
		SearchListActivity search = findFlirts();
		openFromList(search, 0);
		// Index 0 is the 40-wide picture and index 1 the 60-wide one.
		assertTrue(album(search, 2).getChildAt(index).performClick());
		assertEquals(SearchListActivity.pageFlirtAlbumImage, page(search));
		return search;
	}

	@Test
	public void albumPictureFullSizeSwipesNofN() {
		SearchListActivity search = annasPicture(0);
		ViewFlipper pictures = (ViewFlipper) search.findViewById(R.id.FlirtAmbumImageViewFlipper);
		assertEquals(View.VISIBLE, search.findViewById(R.id.FlirtAlbumImageNoTextView).getVisibility());
		assertEquals("1 of 2", text(search, R.id.FlirtAlbumImageNoTextView));
		// The first picture is 40 wide.
		assertEquals(40, shownWidth((ImageView) pictures.getCurrentView()));
		swipe(search, 400, 100);
		assertEquals("2 of 2", text(search, R.id.FlirtAlbumImageNoTextView));
		assertEquals(60, shownWidth((ImageView) pictures.getCurrentView()));
		// A further left fling at the last picture stays on it.
		swipe(search, 400, 100);
		assertEquals("2 of 2", text(search, R.id.FlirtAlbumImageNoTextView));
		click(search, R.id.BackOnFlirtAlbumBtn);
		assertEquals(SearchListActivity.pageFlirtProfile, page(search));
		assertTrue(album(search, 2).getChildAt(0).performClick());   // the flipper shows its second child now
		assertEquals("1 of 2", text(search, R.id.FlirtAlbumImageNoTextView));
		// Opening a thumbnail resets the flipper to that picture, whatever it showed before.
		assertEquals(40, shownWidth((ImageView) pictures.getCurrentView()));
		swipe(search, 400, 100);
		// A left fling and then a right one end where they started.
		swipe(search, 100, 400);
		assertEquals("1 of 2", text(search, R.id.FlirtAlbumImageNoTextView));
		assertEquals(40, shownWidth((ImageView) pictures.getCurrentView()));
	}

	@Test
	public void winkSaysWhoWasWinked() {
		seed();
		SearchListActivity search = findFlirts();
		openFromList(search, 0);
		touch(search.findViewById(R.id.WinkOnFlirtProfBtn));
		// The alert names the winked user.
		AlertDialog winked = alert("You have winked to Anna..");
		// The server's wink list for me now holds Anna's uid.
		assertTrue(soap(ixg.createWinkListReqXml(me)).contains("<uid>" + anna + "</uid>"));
		server.stop();   // the network is gone: the next wink fails
		touch(search.findViewById(R.id.WinkOnFlirtProfBtn));
		// The busy dialog of the failed wink; once it closes, no new alert may have replaced the
		// earlier one.
		Dialog busy = ShadowDialog.getLatestDialog();
		waitFor(() -> !busy.isShowing());
		assertEquals(winked, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Opens More and returns what its hotlist line says. */
	private static String more(SearchListActivity search) {
		// The panel opens on touch and must be visible before its text is read.
		touch(search.findViewById(R.id.MoreOnFlirtProfButton));
		assertEquals(View.VISIBLE, search.findViewById(R.id.more).getVisibility());
		return text(search, R.id.HotlistStatusTextView);
	}

	@Test
	public void moreAddsToAndRemovesFromHotlist() throws Exception {
		seed();
		SearchListActivity search = findFlirts();
		openFromList(search, 0);
		assertEquals("Add to hotlist", more(search));
		// Choosing the hotlist line closes the panel at once; the label changes only after the
		// server replies.
		click(search, R.id.HotlistFrameLayout);
		assertEquals(View.GONE, search.findViewById(R.id.more).getVisibility());
		// Reopens More on each poll until the label flips.
		waitFor(() -> more(search).equals("Remove from hotlist"));
		// The server confirms Anna on my hotlist.
		assertTrue(plain("phone.php?req=hotlist&uid=" + me).contains("<hot_id>" + anna + "</hot_id>"));
		click(search, R.id.HotlistFrameLayout);
		waitFor(() -> search.findViewById(R.id.MoreOnFlirtProfButton).performClick()   // More by key, not by touch
				&& text(search, R.id.HotlistStatusTextView).equals("Add to hotlist"));
		waitFor(() -> more(search).equals("Add to hotlist"));
		// No hotlist ids remain for me.
		assertFalse(plain("phone.php?req=hotlist&uid=" + me).contains("<hot_id>"));
		// Cancel hides the panel.
		click(search, R.id.MoreCancelButton);
		assertEquals(View.GONE, search.findViewById(R.id.more).getVisibility());
	}

	@Test
	public void commentReportAndSaveAlbumPicture() {
		SearchListActivity search = annasPicture(1);
		// Server id of the second album picture, the one on screen.
		int picture = server.state().user(Integer.parseInt(anna)).album.get(1);
		touch(search.findViewById(R.id.CommentOnFlirtAlbumBtn));
		AlertDialog dialog = alert("Enter your comment..");
		((EditText) shadowOf(dialog).getView()).setText("nice+shot & all");
		// The text mixes + and &, which form encoding treats specially; it must be stored
		// unchanged.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alert("Your comment has posted successfully..");
		List<State.Comment> comments = server.state().comments();
		assertEquals(1, comments.size());
		assertEquals("nice+shot & all", comments.get(0).text());
		assertEquals(picture, comments.get(0).imageId());

		touch(search.findViewById(R.id.ReportAlbumPicOnFlirtAlbumButton));
		// Reporting asks for confirmation first.
		alert("Do you really want to report this picture??").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alert("You have successfully report this picture..");
		// The report names the same picture.
		assertEquals(picture, server.state().picReports().get(0).imageId());

		// Saving needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		touch(search.findViewById(R.id.SavePicOnFlirtAlbumBtn));
		alert("Picture is saved successfully in SD card..");
		// The saved picture goes into the shared external images collection.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(search.getContentResolver()).getInsertStatements().get(0).getUri());
	}

	@Test
	public void profileAndResultsOpenTheirScreens() {
		seed();
		SearchListActivity search = findFlirts();
		touch(search.findViewById(R.id.WinkOnSearchBtn));
		Intent winklist = shadowOf(search).getNextStartedActivity();
		assertEquals(WinkListActivity.class.getName(), winklist.getComponent().getClassName());
		// Both screens get my uid as user_id.
		assertEquals(me, winklist.getStringExtra("user_id"));
		touch(search.findViewById(R.id.SearchOnFindFlirtBtn));
		Intent criteria = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), criteria.getComponent().getClassName());
		assertEquals(me, criteria.getStringExtra("user_id"));

		click(search, R.id.ListViewOnSearchBtn);
		waitFor(() -> page(search) == SearchListActivity.pageSearchGrid);
		AdapterView<?> grid = grid(search);
		grid.performItemClick(item(grid, 0), 0, 0);
		waitFor(() -> page(search) == SearchListActivity.pageFlirtProfile);
		touch(search.findViewById(R.id.GiftOnFlirtProfButton));
		Intent gift = shadowOf(search).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());
		// The gift screen gets Anna's uid and name as well as mine.
		assertEquals(anna, gift.getStringExtra("uid"));
		assertEquals("Anna", gift.getStringExtra("flirt_name"));
		assertEquals(me, gift.getStringExtra("user_id"));
		touch(search.findViewById(R.id.ChatOnFlirtProfImgBtn));
		Intent chat = shadowOf(search).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(anna, chat.getStringExtra("uid"));
		// Chat gets Anna's profile image URL under the server's img path.
		assertEquals(server.url() + "img/" + server.state().user(Integer.parseInt(anna)).profileImage, chat.getStringExtra("img"));
		// The default passed is true, so false proves the flag was set.
		assertFalse(chat.getBooleanExtra("isFromMyChat", true));
		ChatActivity chatPage = start(ChatActivity.class, chat);
		assertEquals("Chat  with  Anna", text(chatPage, R.id.ChatNameTextView));
		// Waits for the background to load as a bitmap.
		waitFor(() -> ((BitmapDrawable) chatPage.findViewById(R.id.MainLinearLayout).getBackground()).getBitmap() != null);
		assertEquals(48, ((BitmapDrawable) chatPage.findViewById(R.id.MainLinearLayout).getBackground()).getBitmap().getWidth());
		// The gift screen starts with these extras and stays open.
		assertFalse(start(GiftActivity.class, gift).isFinishing());
	}

	// ------------------------------------------------------------------ rules, empty states and refusals

	@Test
	public void noResultShowsEmptyPage() {
		// Only me exists, so the search finds nobody.
		me = account("me", "male", "1988-06-06", "Berlin,Berlin,Germany", null, null);
		SearchListActivity search = findFlirts();
		assertEquals(SearchListActivity.pageBlank, page(search));
		assertEquals("No search result found..", text(search, R.id.BlankTextView));
		// With no results, the list/grid toggle is disabled.
		assertFalse(search.findViewById(R.id.ListViewOnSearchBtn).isClickable());
		// Port 1 on the loopback address refuses connections unless something listens there.
		Links.soap_url = "http://127.0.0.1:1/";   // the network is gone
		// Reruns the same search intent with the server unreachable.
		SearchListActivity down = searchFrom(search.getIntent());
		click(down, R.id.ListViewOnSearchBtn);
		waitFor(() -> page(down) == SearchListActivity.pageSearchGrid);
		// After the failed search the toggle still switches, to an empty grid.
		assertEquals(0, grid(down).getAdapter().getCount());
	}

	@Test
	public void resultsByDistanceWithoutBlockedUsersAndNearMeWithin100Miles() throws Exception {
		seed();
		// Dora joins through the Facebook login with an empty date of birth, from Munich.
		assertTrue(soap(ixg.createFacebookLoginRequestXml("fb-dora", "dora@example.org", "dora", "", "female",
				"Munich,Bavaria,Germany", "48.137", "11.575")).contains("<action>true</action>"));   // no date of birth
		// Eve is online close by but blocks me, so she must not appear.
		String eve = account("eve", "female", "1991-03-03", "Berlin,Berlin,Germany", "52.51", "13.405");
		assertEquals("true", plain("phone.php?req=blockUser&blockerID=" + eve + "&blockedID=" + me));
		SearchListActivity search = findFlirts();
		AdapterView<?> list = results(search);
		// Anna, Dora and Ben; Eve is left out.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Anna", text(item(list, 0), R.id.SearchNameTextView));
		assertEquals("Dora", text(item(list, 1), R.id.SearchNameTextView));
		// Ben has no position and comes after Dora, though his row reads 0.0 miles.
		assertEquals("Ben", text(item(list, 2), R.id.SearchNameTextView));
		// Dora has no date of birth, so her age text is empty even in Anna's reused row.
		assertEquals("", text(list.getAdapter().getView(1, item(list, 0), list), R.id.SearchAgeTextView));   // Anna's row reused for Dora
		touch(search.findViewById(R.id.SearchOnFindFlirtBtn));
		SearchActivity criteria = start(SearchActivity.class, shadowOf(search).getNextStartedActivity());
		// Near me drops Dora in Munich, roughly 300 miles off, and Ben, who has no position.
		click(criteria, R.id.SearchLocationNearMeBtn);
		((Spinner) criteria.findViewById(R.id.SearchAgeToSpinner)).setSelection(99 - 18);
		// Age index 81 means 99, so the upper age bound leaves out nobody here.
		click(criteria, R.id.SearchSubmitBtn);
		SearchListActivity near = searchFrom(shadowOf(criteria).getNextStartedActivity());
		list = results(near);
		// Only Anna remains.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Anna", text(item(list, 0), R.id.SearchNameTextView));
	}

	@Test
	public void emptyCommentAndVanishedPictureAreRefused() throws Exception {
		SearchListActivity search = annasPicture(0);
		touch(search.findViewById(R.id.CommentOnFlirtAlbumBtn));
		AlertDialog input = alert("Enter your comment..");
		((EditText) shadowOf(input).getView()).setText("   ");
		// A comment of only spaces counts as no comment.
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "You haven't posted any comment..".equals(ShadowToast.getTextOfLatestToast()));

		// The first album picture, the one on screen, is deleted on the server behind the open
		// page.
		int picture = server.state().user(Integer.parseInt(anna)).album.get(0);
		assertEquals("true", plain("phone.php?req=deletealbumimage&imageid=" + picture + "&email=anna@example.org&pass=" + PW));
		touch(search.findViewById(R.id.CommentOnFlirtAlbumBtn));
		AlertDialog again = alert("Enter your comment..");
		((EditText) shadowOf(again).getView()).setText("still nice");
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A comment on the vanished picture brings no new alert.
		assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
		touch(search.findViewById(R.id.ReportAlbumPicOnFlirtAlbumButton));
		alert("Do you really want to report this picture??").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Reporting the vanished picture gets the not-responding alert instead.
		alert("Server is not responding..");
		// Neither the refused comment nor the report was stored.
		assertTrue(server.state().comments().isEmpty());
		assertTrue(server.state().picReports().isEmpty());
		touch(search.findViewById(R.id.CommentOnFlirtAlbumBtn));
		AlertDialog down = alert("Enter your comment..");
		((EditText) shadowOf(down).getView()).setText("no network");
		Links.soap_url = "http://127.0.0.1:1/";   // the network is gone
		down.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The busy dialog; once it is gone, the input dialog must still be the latest alert.
		Dialog busy = ShadowDialog.getLatestDialog();
		waitFor(() -> !busy.isShowing());
		assertEquals(down, ShadowAlertDialog.getLatestAlertDialog());
	}
}
