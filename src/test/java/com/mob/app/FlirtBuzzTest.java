/*
 * Drives MessageActivity, the Flirt buzz feed, under Robolectric against a test server whose state
 * the tests seed and then inspect. Helpers put users, album pictures, messages and picture
 * comments on the server with direct phone.php requests; the feed is then opened from Menu after
 * logging in. rows() and assertEmptyFeed() wait on the feed's ViewFlipper for either the list page
 * (child 0) or the blank page (child 1). The feed shows what the server held when the activity was
 * opened, so each test seeds its data before opening it. Two tests reassign the static
 * Links.soap_url so that later requests fail.
 */
package com.mob.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.mob.app.tools.Links;
import com.mob.app.web.AlbumHttpFileUploader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Flirt buzz (MessageActivity): the feed, posting a message, commenting on a picture comment. */
@Config(qualifiers = "h2000dp") // a tall screen, so every row of the feed is laid out
public class FlirtBuzzTest extends AppTestBase {
	/**
	 * Kept as a constant because the test computes anna's expected age from it.
	 */
	private static final String ANNA_DOB = "1990-04-02";

	/** anna (female) and ben (male); the viewer carl logs in. */
	private void seedUsers() {
		signUp("anna", "anna@example.org", "pw", ANNA_DOB, "female", "Berlin,Berlin,Germany");
		signUp("ben", "ben@example.org", "pw", "1995-01-01", "male", "Hamburg,Hamburg,Germany");
		signUp("carl", "carl@example.org", "pw", "1993-06-06", "male", "Bonn,NRW,Germany");
	}

	/**
	 * The server's numeric uid, which the phone.php requests below take instead of the email.
	 */
	private int uid(String email) {
		return server.state().userByEmail(email).uid;
	}

	/** Uploads an album picture with the app's own uploader and returns its id. */
	private int upload(String email) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 PNG made in memory; its bytes travel as an ISO-8859-1 string, which maps each
		// byte to exactly one char, so none are lost.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		// The upload happens in the constructor; the object itself is not kept.
		new AlbumHttpFileUploader(server.url() + "phone.php?req=alimageUpload&uid=" + uid(email)
				+ "&albumImage=albumImage&albumphoto=d.png", new String(png.toByteArray(), StandardCharsets.ISO_8859_1));
		// The new picture's id is read back as the last entry of the user's album list.
		List<Integer> album = server.state().userByEmail(email).album;
		return album.get(album.size() - 1);
	}

	private void post(String email, String text) throws Exception {
		// The text goes into the query string as given, so callers write '+' for a space
		// ("hello+all" is shown as "hello all"); success is the plain body "true".
		assertEquals("true", plain("phone.php?req=messagepost&uid=" + uid(email) + "&message=" + text));
	}

	private void comment(String email, int imgid, String text) throws Exception {
		assertEquals("true", plain("phone.php?req=commentpost&uid=" + uid(email) + "&commenton=0&comments=" + text + "&imgid=" + imgid));
	}

	/** Clicks Flirt buzz on the Menu and starts the MessageActivity it asks for. */
	private MessageActivity openBuzz(Menu menu) {
		click(menu, R.id.FlirtBuzzBtn);
		// The click only records the intent; getNextStartedActivity takes it and start() creates
		// the activity, so each call on the same menu gives a fresh feed.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
		return start(MessageActivity.class, intent);
	}

	private MessageActivity openBuzzAs(String email) {
		return openBuzz(start(Menu.class, logIn(email, "pw")));
	}

	/** The rows the list shows, once it shows n of them. */
	private static ListView rows(MessageActivity buzz, int n) {
		ListView list = (ListView) buzz.findViewById(R.id.MessageListView);
		// The feed loads in the background, so the list's child count is polled until it equals n.
		waitFor(() -> list.getChildCount() == n);
		assertEquals(0, ((ViewFlipper) buzz.findViewById(R.id.MessageViewFlipper)).getDisplayedChild());
		return list;
	}

	private static int icon(View row, int id) {
		// getCreatedFromResId names the drawable resource the background was made from, so it can
		// be compared with R.drawable ids.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static void assertEmptyFeed(MessageActivity buzz) {
		ViewFlipper flipper = (ViewFlipper) buzz.findViewById(R.id.MessageViewFlipper);
		waitFor(() -> flipper.getDisplayedChild() == 1);
		assertEquals("No message found..", text(flipper, R.id.BlankMsgTextView));
	}

	@Test
	public void feedShowsMessagesAndPictureCommentsOrNoneFound() throws Exception {
		seedUsers();
		Menu menu = start(Menu.class, logIn("carl@example.org", "pw"));
		// Opened before anything is posted, the feed flips to its blank page.
		assertEmptyFeed(openBuzz(menu));

		int pic = upload("anna@example.org");
		post("anna@example.org", "hello+all");
		comment("ben@example.org", pic, "nice+one");
		post("ben@example.org", "hi");
		// Rows come newest first and mix messages with picture comments: ben's "hi", then ben's
		// comment on anna's picture, then anna's message.
		ListView list = rows(openBuzz(menu), 3);

		View benMsg = list.getChildAt(0), benComment = list.getChildAt(1), annaMsg = list.getChildAt(2);
		assertEquals("hi", text(benMsg, R.id.MessageTextView));
		assertEquals(R.drawable.male_icon, icon(benMsg, R.id.MessageImageView));
		assertEquals("anna", text(annaMsg, R.id.MessageNameTextView));
		assertEquals("female", text(annaMsg, R.id.MessageGenderTextView));
		// Whole years between the birth date and today; the same figure is expected on anna's
		// message row and on the comment about her picture.
		String age = String.valueOf(Period.between(LocalDate.parse(ANNA_DOB), LocalDate.now()).getYears());
		assertEquals(age, text(annaMsg, R.id.MessageAgeTextView));
		assertEquals("hello all", text(annaMsg, R.id.MessageTextView));
		assertEquals(R.drawable.female_icon, icon(annaMsg, R.id.MessageImageView));
		// The posted time is shown as yyyy-MM-dd HH:mm.
		assertTrue(text(annaMsg, R.id.MessagePostedTimeTextView).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("ben", text(benComment, R.id.CommentedByNameTextView));
		assertEquals("male", text(benComment, R.id.CommentedByGenderTextView));
		assertEquals("anna", text(benComment, R.id.CommentedOnNameTextView));
		// The comment row shows the picture owner's age, anna's, not the commenter's.
		assertEquals(age, text(benComment, R.id.CommentedOnAgeTextView));
		assertEquals("nice one", text(benComment, R.id.CommentTextView));
		assertEquals(View.VISIBLE, benComment.findViewById(R.id.CommentOnFlirtBuzzTextView).getVisibility());
	}

	@Test
	public void postingAMessageReloadsTheFeedAndAnEmptyOneIsRefused() throws Exception {
		seedUsers();
		MessageActivity buzz = openBuzzAs("ben@example.org");
		assertEmptyFeed(buzz);

		// Blank text is refused before any request: a toast appears and the server holds no post.
		type(buzz, R.id.MessagePostEditText, "   ");
		click(buzz, R.id.MessageSubmitBtn);
		assertEquals("You haven't enter any message..", ShadowToast.getTextOfLatestToast());
		assertTrue(server.state().posts().isEmpty());

		// The '?' and '&' must survive the request and come back unchanged in the row.
		type(buzz, R.id.MessagePostEditText, "anyone for coffee? 10 & 2");
		click(buzz, R.id.MessageSubmitBtn);
		ListView list = rows(buzz, 1);
		assertEquals("anyone for coffee? 10 & 2", text(list.getChildAt(0), R.id.MessageTextView));
		assertEquals("ben", text(list.getChildAt(0), R.id.MessageNameTextView));
		// After a successful post, the edit field is emptied.
		assertEquals("", text(buzz.getWindow().getDecorView(), R.id.MessagePostEditText));
		assertEquals(uid("ben@example.org"), server.state().posts().get(0).author());

		// posting again: the list is drawn anew while the reload waits at the server
		type(buzz, R.id.MessagePostEditText, "second");
		click(buzz, R.id.MessageSubmitBtn);
		// Submitting runs in the background; polling the server's post count tells when the second
		// post has landed and the reload can begin.
		while (server.state().posts().size() < 2) {
			Thread.sleep(10);
		}
		// Holding the server state's monitor keeps the reload's request waiting at the server. The
		// list is then redrawn in the gap between buzz.v becoming empty and the reply arriving,
		// and the earlier row must still be drawn.
		synchronized (server.state()) {
			waitFor(() -> buzz.v.isEmpty());
			list.invalidateViews();
			idleFor(1);
			assertEquals("anyone for coffee? 10 & 2", text(list.getChildAt(0), R.id.MessageTextView));
		}
		// Once the lock is released, the reload completes with both posts, newest first.
		assertEquals("second", text(rows(buzz, 2).getChildAt(0), R.id.MessageTextView));

		Links.soap_url = "http://127.0.0.1:1/"; // the server can't be reached
		type(buzz, R.id.MessagePostEditText, "third");
		click(buzz, R.id.MessageSubmitBtn);
		// The failure arrives asynchronously as an alert dialog, so its message is polled.
		waitFor(() -> "Network problem..".equals(latestMessage()));
	}

	private static String latestMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null until some alert dialog has been shown.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Taps Comment on the given row, types the text and presses Ok; returns the comment dialog. */
	private static AlertDialog commentOn(View row, String text) {
		// The row's Comment link opens the dialog; its EditText is the dialog's custom view.
		assertTrue(row.findViewById(R.id.CommentOnFlirtBuzzTextView).performClick());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter your comment..", shadowOf(dialog).getMessage().toString());
		((EditText) shadowOf(dialog).getView()).setText(text);
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		// Runs the main-looper work that the Ok click queued, such as starting the comment task.
		idleFor(0);
		return dialog;
	}

	@Test
	public void commentOnAPictureCommentReachesThatPicture() throws Exception {
		seedUsers();
		// Two pictures and two comments; anna's comment on ben's picture is the newer one and so
		// the top row.
		int annaPic = upload("anna@example.org"), benPic = upload("ben@example.org");
		comment("carl@example.org", annaPic, "first");
		comment("anna@example.org", benPic, "second");
		MessageActivity buzz = openBuzzAs("carl@example.org");
		ListView list = rows(buzz, 2);

		commentOn(list.getChildAt(0), "lovely picture");   // the newest row (not the last drawn): ben's picture
		waitFor(() -> buzz.commentProgress.getStatus() == AsyncTask.Status.FINISHED);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your comment has posted successfully..", shadowOf(done).getMessage().toString());
		// Index 2: the new comment follows the two seeded ones.
		State.Comment c = server.state().comments().get(2);
		assertEquals(benPic, c.imageId());
		assertEquals(uid("ben@example.org"), c.owner());
		assertEquals(uid("carl@example.org"), c.commenter());
		assertEquals("lovely picture", c.text());

		// Confirming the success dialog reloads the feed, which gains the new comment as its top
		// row.
		assertTrue(done.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		waitFor(() -> list.getChildCount() == 3 && "lovely picture".equals(text(list.getChildAt(0), R.id.CommentTextView)));
	}

	@Test
	public void emptyOrRefusedCommentIsNotReportedAsPosted() throws Exception {
		seedUsers();
		int pic = upload("anna@example.org");
		comment("ben@example.org", pic, "hey");
		MessageActivity buzz = openBuzzAs("carl@example.org");
		View row = rows(buzz, 1).getChildAt(0);

		// A blank comment is refused with a toast, and no comment task is started.
		commentOn(row, "  ");
		assertEquals("You haven't posted any comment..", ShadowToast.getTextOfLatestToast());
		assertEquals(null, buzz.commentProgress);

		// the picture is deleted meanwhile: the server refuses the comment
		assertEquals("true", plain("phone.php?req=deletealbumimage&imageid=" + pic + "&email=anna@example.org&pass=pw"));
		commentOn(row, "too late");
		// Once the picture is deleted, the refused comment is reported with the same message as an
		// unreachable server.
		waitFor(() -> buzz.commentProgress.getStatus() == AsyncTask.Status.FINISHED);
		idleFor(1);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network problem..", latestMessage());
		// Deleting the picture also removed ben's seeded comment on it.
		assertTrue(server.state().comments().isEmpty());

		Links.soap_url = "http://127.0.0.1:1/"; // the server can't be reached
		commentOn(row, "offline");
		waitFor(() -> buzz.commentProgress.getStatus() == AsyncTask.Status.FINISHED);
		idleFor(1);
		// The offline attempt shows a new dialog rather than leaving the refused one as the
		// latest.
		assertNotSame(refused, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Network problem..", latestMessage());
	}

	@Test
	public void feedLeavesOutBlockedUsersAndShowsTheTenNewest() throws Exception {
		seedUsers();
		// Eleven posts by ben come first, then one by anna, whom carl then blocks.
		for (int i = 1; i <= 11; i++) {
			post("ben@example.org", "ben" + i);
		}
		post("anna@example.org", "from+anna");
		assertEquals("true", plain("phone.php?req=blockUser&blockerID=" + uid("carl@example.org") + "&blockedID=" + uid("anna@example.org")));
		ListView list = rows(openBuzzAs("carl@example.org"), 10);
		// Only ten rows reach the adapter, ben11 down to ben2. The oldest, ben1, is left out, and
		// anna's newer post is missing because she is blocked.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("ben11", text(list.getChildAt(0), R.id.MessageTextView));
		assertEquals("ben2", text(list.getChildAt(9), R.id.MessageTextView));
		for (int i = 0; i < 10; i++) {
			assertFalse(text(list.getChildAt(i), R.id.MessageNameTextView).equals("anna"));
		}
	}
}
