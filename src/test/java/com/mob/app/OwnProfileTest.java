/*
 * Tests the own-profile screens: MyProfileActivity with its profile, edit and album-image pages,
 * the profile-picture pickers GalleryActivity and ViewImage, and the album screens AlbumActivity
 * and AlbumGalleryActivity. Before each test, one account is signed up and Media is registered as
 * the "media" content provider. Media answers from the static phone list of {id, picture path,
 * thumbnail path}, whose PNG files the tests write to the cache directory. Album pictures go to
 * the server directly through AlbumHttpFileUploader, and after the UI steps the tests compare the
 * server's album ids, comments and image bytes with what was sent. Failure paths reassign the
 * static Links.soap_url and later set it back to server.url().
 */
package com.mob.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.mob.app.tools.Links;
import com.mob.app.web.AlbumHttpFileUploader;
import com.mob.app.web.InputXmlGenerator;
import com.mob.app.web.ProfileHttpFileUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Own profile, profile picture, album (MyProfileActivity, GalleryActivity, ViewImage, AlbumActivity, AlbumGalleryActivity). */
public class OwnProfileTest extends AppTestBase {
	/**
	 * HOME already has the city,state,country form that the edit page demands.
	 */
	static final String EMAIL = "anna@example.org", PW = "secret1", HOME = "Berlin,Berlin,Germany";
	/** The phone's pictures, as the media provider knows them: {id, picture file, thumbnail file}. */
	static final List<String[]> phone = new ArrayList<>();
	/**
	 * phone and dir are static because Media is created by Robolectric, not by a test instance,
	 * and reads them from there; phone ids are "1", "2" and so on, in order of adding.
	 */
	static File dir;
	int uid;
	/**
	 * Kept after openProfile so that a test can pause and resume My profile later.
	 */
	ActivityController<MyProfileActivity> profile;

	/** Android's media provider, played with files the test makes (a picture file of null: only its thumbnail is left). */
	public static class Media extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Thumbnail URIs have "thumbnails" in their path; their rows then carry the thumbnail
			// file as _data.
			boolean thumbs = uri.getPath().contains("thumbnails");
			String last = uri.getLastPathSegment();
			// The id comes from a numeric last path segment or from an "_id=?" selection; with
			// neither, every row is returned; e.g. .../media/2 gives id "2".
			String id = last.matches("\\d+") ? last : "_id=?".equals(selection) ? args[0] : null;
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "image_id", "kind" });
			// A picture query skips entries whose picture file is null, while a thumbnail query
			// still lists them.
			for (String[] p : phone)
				if ((id == null || id.equals(p[0])) && (thumbs || p[1] != null)) c.addRow(new Object[] { p[0], thumbs ? p[2] : p[1], p[0], 1 });
			return c;
		}
		@Override public Uri insert(Uri uri, ContentValues values) {
			// A camera shot: the new entry's picture and thumbnail are one file, named from the
			// count before adding; e.g. with one picture on the phone it is camera1.jpg with id
			// "2".
			String file = new File(dir, "camera" + phone.size() + ".jpg").getPath();
			phone.add(new String[] { String.valueOf(phone.size() + 1), file, file });
			// The returned id is the count after adding, which equals the new entry's id.
			return Uri.withAppendedPath(uri, String.valueOf(phone.size()));
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// The last path segment is the 1-based id, so it indexes the list at id - 1; thumbnail
			// URIs open column 2, all others column 1.
			return ParcelFileDescriptor.open(new File(phone.get(Integer.parseInt(uri.getLastPathSegment()) - 1)[uri.getPath().contains("thumbnails") ? 2 : 1]),
					ParcelFileDescriptor.parseMode(mode));
		}
		/**
		 * Fixed answers: every update reports one row, every delete none.
		 */
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public String getType(Uri uri) { return null; }
	}

	@Before
	public void account() {
		signUp("anna", EMAIL, PW, "1990-04-02", "Female", HOME);
		uid = server.state().userByEmail(EMAIL).uid;
		// The list is static, so entries left by an earlier test are cleared.
		phone.clear();
		dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Registers Media under the authority "media", which the MediaStore URIs use.
		Robolectric.setupContentProvider(Media.class, "media");
		// The app checks for a mounted card before picking pictures; tests that want the other
		// branch set MEDIA_REMOVED.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A PNG file of size x size pixels; returns its bytes. */
	static byte[] png(String name, int size) throws Exception {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// The red channel is size * 4, so each size gets its own colour; sizes up to 63 stay
		// within 0..255, e.g. 44 gives 176.
		b.eraseColor(Color.rgb(size * 4, 90, 200));
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The bytes are read back from the file, since these are what the app reads and what the
		// server should store.
		return Files.readAllBytes(f.toPath());
	}

	/** Puts a picture (and its smaller thumbnail) on the phone; returns the picture's bytes. */
	static byte[] onPhone(int size) throws Exception {
		// The new id is the count plus one, e.g. "2" for the second picture; the thumbnail is half
		// the size, so a 36-pixel picture gets an 18-pixel thumbnail.
		String id = String.valueOf(phone.size() + 1);
		byte[] bytes = png("p" + id + ".png", size);
		png("t" + id + ".png", size / 2);
		phone.add(new String[] { id, new File(dir, "p" + id + ".png").getPath(), new File(dir, "t" + id + ".png").getPath() });
		return bytes;
	}

	/** Uploads a picture of the given size to the album through the stand-in's alimageUpload. */
	void albumPicture(int size) throws Exception {
		// The upload runs in the constructor; ISO-8859-1 keeps each PNG byte as one char.
		new AlbumHttpFileUploader(server.url() + "phone.php?req=alimageUpload&uid=" + uid,
				new String(png("a" + size + ".png", size), StandardCharsets.ISO_8859_1));
	}

	MyProfileActivity openProfile() {
		Menu menu = start(Menu.class, logIn(EMAIL, PW));
		click(menu, R.id.MyProfileBtn);
		// Built with buildActivity rather than start, so the controller stays in profile for a
		// later pause and resume.
		profile = Robolectric.buildActivity(MyProfileActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		MyProfileActivity p = profile.get();
		// The page counts as loaded once the name is shown and the profile picture's progress bar
		// is hidden.
		waitFor(() -> text(p, R.id.ProfNameTextView).equals("Anna")
				&& p.findViewById(R.id.ProfileImageProgressBar).getVisibility() == View.INVISIBLE);
		return p;
	}

	/** Number of album thumbnails in the profile's strip (the placeholder is not an ImageView). */
	static int thumbs(MyProfileActivity p) {
		ViewGroup strip = (ViewGroup) p.findViewById(R.id.AlbumScrollLinearLayout);
		int n = 0;
		// Only ImageViews count, which leaves out the placeholder that holds a progress bar.
		for (int i = 0; i < strip.getChildCount(); i++) n += strip.getChildAt(i) instanceof ImageView ? 1 : 0;
		return n;
	}

	/** Width of the bitmap an ImageView shows. */
	static int shown(ImageView v) {
		// Widths tell the pictures apart, since each is a square of a known size.
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	/** A finger down (and up) on a button whose action runs in its touch listener. */
	static void touch(Activity a, int id) {
		View v = a.findViewById(id);
		long t = SystemClock.uptimeMillis();
		// Each event must be consumed, which fails if the view has no touch listener taking it.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			assertTrue(v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0)));
	}

	/** A fast horizontal swipe over the activity, from x1 to x2. */
	static void swipe(Activity a, float x1, float x2) {
		long t = SystemClock.uptimeMillis();
		// An 80 ms move across the activity; from right to left (300 to 20) it shows the next
		// album picture, from left to right the previous one.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 200, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 200, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x2, 200, 0));
	}

	/** Types into the EditText of the latest alert dialog and presses its button. */
	static AlertDialog answer(String text, int button) {
		// The EditText is the dialog's custom view.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(button).performClick();
		return d;
	}

	static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void myProfileShowsDetailsPictureAndAlbum() throws Exception {
		// Ethnicity, looking-for and status are set over SOAP, and a 40-pixel profile picture is
		// uploaded, all before the page is opened.
		soap(new InputXmlGenerator().createSaveProfileRequestXml("" + uid, "Female", "men", HOME, "Asian"));
		soap(new InputXmlGenerator().createProfStatusReqXml("" + uid, "hello"));
		new ProfileHttpFileUploader(server.url() + "phone.php?req=imageUpload&uid=" + uid,
				new String(png("face.png", 40), StandardCharsets.ISO_8859_1));
		albumPicture(30);
		albumPicture(32);
		MyProfileActivity p = openProfile();
		waitFor(() -> thumbs(p) == 2);
		// Age in whole years since the sign-up birth date.
		String age = "" + Period.between(LocalDate.of(1990, 4, 2), LocalDate.now()).getYears();
		int[] ids = { R.id.ProfileNameHeaderTextView, R.id.ProfEmailTextView, R.id.ProfDOBTextView, R.id.ProfLocationTextView,
				R.id.ProfEthnicityTextView, R.id.ProfSexTextView, R.id.ProfileLookingForTextView, R.id.ProfileStatusTextView };
		String[] want = { "Anna", EMAIL, age, HOME, "Asian", "Female", "men", "hello" };
		for (int i = 0; i < ids.length; i++) assertEquals(want[i], text(p, ids[i]));
		// The profile picture is the frame layout's background, 40 pixels wide.
		assertEquals(40, ((BitmapDrawable) p.findViewById(R.id.ProfileImageFrameLayout).getBackground()).getBitmap().getWidth());
	}

	@Test
	public void editAndSaveProfileReloadsThePage() {
		MyProfileActivity p = openProfile();
		touch(p, R.id.EditProfBtn);
		assertEquals(MyProfileActivity.pageSaveProfile, page(p, R.id.profileFlipper));
		assertEquals(HOME, text(p, R.id.ProfileLocationEditText));
		// With no ethnicity saved, the spinner shows "Other".
		assertEquals("Other", ((Spinner) p.findViewById(R.id.ProfileEthnicitySpinner)).getSelectedItem());
		type(p, R.id.ProfileLocationEditText, "Lyon");
		// One part without commas fails the city,state,country check with an alert, and nothing is
		// saved.
		click(p, R.id.SaveProfBtn);
		assertEquals("You have to enter the location like city,state,country", alert());
		type(p, R.id.ProfileLocationEditText, "Lyon,Rhone,France");
		((Spinner) p.findViewById(R.id.ProfileEditGenderSpinner)).setSelection(1);
		((Spinner) p.findViewById(R.id.ProfileEditLookingForSpinner)).setSelection(1);
		((Spinner) p.findViewById(R.id.ProfileEthnicitySpinner)).setSelection(3);
		// The spinner positions 1, 1 and 3 set above give Male, Women and White, as the profile
		// page then shows.
		click(p, R.id.SaveProfBtn);
		waitFor(() -> page(p, R.id.profileFlipper) == MyProfileActivity.pageMyProfile);
		assertEquals("Lyon,Rhone,France", text(p, R.id.ProfLocationTextView));
		assertEquals("Male", text(p, R.id.ProfSexTextView));
		assertEquals("Women", text(p, R.id.ProfileLookingForTextView));
		assertEquals("White", text(p, R.id.ProfEthnicityTextView));
		// The server stores the new location, not just the page.
		assertEquals("Lyon,Rhone,France", server.state().user(uid).location);
		assertEquals(View.VISIBLE, p.findViewById(R.id.BackOnProfileBtn).getVisibility());
	}

	@Test
	public void setStatusText() {
		MyProfileActivity p = openProfile();
		touch(p, R.id.SetStatusOnProfButton);
		// A dot is one of the characters the status allows.
		answer("out.now", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> text(p, R.id.ProfileStatusTextView).equals("out.now"));
		assertEquals("out.now", server.state().user(uid).statusText);
	}

	@Test
	public void changeProfilePictureUploadsAndRefreshes() throws Exception {
		MyProfileActivity p = openProfile();
		byte[] bytes = onPhone(44);
		touch(p, R.id.ChangeProfImgBtn);
		// A touch on Change picture starts the system picker for a result, whereas a click opens
		// GalleryActivity.
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The result points at phone picture "1", which Media resolves to the 44-pixel file.
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		// The app asks before uploading; Yes starts the upload.
		assertEquals("Do you wanna upload this picture??", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> thumbs(p) == 1 && p.findViewById(R.id.ProfileImageFrameLayout).getBackground() instanceof BitmapDrawable);
		stubserver.State.User u = server.state().user(uid);
		// The same bytes become both the profile picture and the first album picture.
		assertArrayEquals(bytes, server.state().image(u.profileImage).bytes);
		assertArrayEquals(bytes, server.state().image(u.album.get(0)).bytes);
		assertEquals(44, ((BitmapDrawable) p.findViewById(R.id.ProfileImageFrameLayout).getBackground()).getBitmap().getWidth());
	}

	@Test
	public void albumPictureFullSizeSwipeCommentDeleteAndBack() throws Exception {
		albumPicture(30);
		albumPicture(32);
		albumPicture(34);
		// Copied, because the server's list changes with each delete.
		List<Integer> album = new ArrayList<>(server.state().user(uid).album);
		MyProfileActivity p = openProfile();
		waitFor(() -> thumbs(p) == 3);
		ViewGroup strip = (ViewGroup) p.findViewById(R.id.AlbumScrollLinearLayout);
		// Thumbnail 0 opens the album-image page on the first picture.
		assertTrue(strip.getChildAt(0).performClick());
		assertEquals(MyProfileActivity.pageAlbumImage, page(p, R.id.profileFlipper));
		assertEquals("1 of 3", text(p, R.id.AlbumImageNoTextView));
		assertEquals(View.VISIBLE, p.findViewById(R.id.BackOnProfAlbumBtn).getVisibility());
		ViewFlipper pics = (ViewFlipper) p.findViewById(R.id.AlbumImageViewFlipper);
		assertEquals(30, shown((ImageView) pics.getCurrentView()));
		// Three leftward swipes: the counter stops at the last picture rather than wrapping.
		String[] seen = { "2 of 3", "3 of 3", "3 of 3" };
		for (String s : seen) {
			swipe(p, 300, 20);
			assertEquals(s, text(p, R.id.AlbumImageNoTextView));
		}
		swipe(p, 20, 300);
		assertEquals("2 of 3", text(p, R.id.AlbumImageNoTextView));
		assertEquals(32, shown((ImageView) pics.getCurrentView()));

		touch(p, R.id.CommentOnProfBtn);
		answer("nice one", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> alert().equals("Your comment has posted successfully.."));
		// The comment goes to the picture shown, the second one.
		assertEquals((int) album.get(1), server.state().comments().get(0).imageId());

		touch(p, R.id.DelAlbumPicOnProfButton);
		assertEquals("Do you really want to delete this picture?", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting the shown second picture moves to the third, now "2 of 2", and removes the
		// comment made on it.
		waitFor(() -> text(p, R.id.AlbumImageNoTextView).equals("2 of 2"));
		assertEquals(34, shown((ImageView) pics.getCurrentView()));
		assertEquals(List.of(album.get(0), album.get(2)), server.state().user(uid).album);
		assertTrue(server.state().comments().isEmpty());
		touch(p, R.id.CommentOnProfBtn);
		answer("after delete", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> server.state().comments().size() == 1);
		// After the delete, comments go to the picture now shown, the third.
		assertEquals((int) album.get(2), server.state().comments().get(0).imageId());

		click(p, R.id.BackOnProfAlbumBtn);
		assertEquals(MyProfileActivity.pageMyProfile, page(p, R.id.profileFlipper));
		// Back reloads the strip with the two remaining thumbnails.
		waitFor(() -> thumbs(p) == 2);
		assertTrue(strip.getChildAt(1).performClick());
		assertEquals("2 of 2", text(p, R.id.AlbumImageNoTextView));
		swipe(p, 20, 300);   // the picture flipper shows its other child now
		assertEquals("1 of 2", text(p, R.id.AlbumImageNoTextView));
		// View profile also returns to the profile page; the second thumbnail then opens the
		// 34-pixel picture again.
		touch(p, R.id.ViewProfOnProfButton);
		assertEquals(MyProfileActivity.pageMyProfile, page(p, R.id.profileFlipper));
		assertEquals(View.INVISIBLE, p.findViewById(R.id.BackOnProfAlbumBtn).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.BackOnProfileBtn).getVisibility());
		assertTrue(strip.getChildAt(1).performClick());
		assertEquals("2 of 2", text(p, R.id.AlbumImageNoTextView));
		assertEquals(34, shown((ImageView) pics.getCurrentView()));

		touch(p, R.id.DelAlbumPicOnProfButton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(p, R.id.AlbumImageNoTextView).equals("1 of 1"));
		touch(p, R.id.DelAlbumPicOnProfButton);   // the last picture: back to the profile with its header
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> page(p, R.id.profileFlipper) == MyProfileActivity.pageMyProfile);
		// The server album is empty, and the page is back in its profile layout.
		assertTrue(server.state().user(uid).album.isEmpty());
		assertEquals(View.VISIBLE, p.findViewById(R.id.ProfileNameHeaderTextView).getVisibility());
		assertEquals(View.INVISIBLE, p.findViewById(R.id.AlbumImageNoTextView).getVisibility());
		assertEquals(View.INVISIBLE, p.findViewById(R.id.BackOnProfAlbumBtn).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.BackOnProfileBtn).getVisibility());
		click(p, R.id.BackOnProfileBtn);
		// Back on the profile page finishes the activity.
		assertTrue(p.isFinishing());
	}

	@Test
	public void galleryPickThenViewImageShowsAndUploads() throws Exception {
		MyProfileActivity p = openProfile();
		onPhone(20);
		// Two phone pictures; the second, 36 pixels, is the one chosen below.
		byte[] bytes = onPhone(36);
		// A click, not a touch, opens the app's own gallery.
		click(p, R.id.ChangeProfImgBtn);
		GalleryActivity g = start(GalleryActivity.class, shadowOf(p).getNextStartedActivity());
		AdapterView<?> gallery = (AdapterView<?>) g.findViewById(R.id.picturesTaken);
		assertEquals(2, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 1, 1);
		// The gallery shows the 18-pixel thumbnail of the chosen picture.
		assertEquals(18, shown((ImageView) g.findViewById(R.id.ImageView01)));
		click(g, R.id.ChooseProfImgBtn);
		ViewImage v = start(ViewImage.class, shadowOf(g).getNextStartedActivity());
		// ViewImage shows the chosen picture before any upload.
		assertTrue(((ImageView) v.findViewById(R.id.GalleryImageView)).getDrawable() instanceof BitmapDrawable);
		Links.soap_url = "http://127.0.0.1:1/";   // no server: the upload fails, the screen stays
		click(v, R.id.ChooseGalleryImgBtn);
		toast("Image upload failed..");
		assertFalse(v.isFinishing());
		// A failed upload leaves the isPhotoUploaded flag unset.
		assertFalse(p.getSharedPreferences("isPhotoUploaded", Activity.MODE_PRIVATE).getBoolean("isPhotoUploaded", false));
		Links.soap_url = server.url();
		// With the server reachable again, the same button uploads and finishes ViewImage.
		click(v, R.id.ChooseGalleryImgBtn);
		waitFor(v::isFinishing);
		stubserver.State.User u = server.state().user(uid);
		// The full 36-pixel picture, not its thumbnail, is stored as the profile picture and the
		// first album picture.
		assertArrayEquals(bytes, server.state().image(u.profileImage).bytes);
		assertArrayEquals(bytes, server.state().image(u.album.get(0)).bytes);
		profile.pause().resume();   // back on My profile
		View picture = p.findViewById(R.id.ProfileImageFrameLayout);
		// Resuming My profile reloads the picture from the server.
		waitFor(() -> picture.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getBackground()).getBitmap().getWidth() == 36);
		// Read with a default of true, so this passes only if the flag is present and false after
		// the resume.
		assertFalse(p.getSharedPreferences("isPhotoUploaded", Activity.MODE_PRIVATE).getBoolean("isPhotoUploaded", true));
	}

	@Test
	public void albumGridDialogDeleteAndUploadPickedOrCameraPicture() throws Exception {
		albumPicture(30);
		albumPicture(32);
		List<Integer> album = new ArrayList<>(server.state().user(uid).album);
		MyProfileActivity p = openProfile();
		click(p, R.id.MyAlbumBtn);
		Intent open = shadowOf(p).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), open.getComponent().getClassName());
		// The album screen gets the uid as a string extra.
		assertEquals("" + uid, open.getStringExtra("user_id"));
		AlbumActivity a = start(AlbumActivity.class, open);
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.AlbumGridView);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(AlbumActivity.pageAlbum, page(a, R.id.AlbumViewFlipper));
		assertEquals(2, grid.getAdapter().getCount());
		// Binds picture 1 into the view made for picture 0; the reused cell must show the 32-pixel
		// picture.
		View cell = grid.getAdapter().getView(0, null, grid);   // a cell scrolled away is reused for another picture
		assertEquals(32, shown((ImageView) grid.getAdapter().getView(1, cell, grid).findViewById(R.id.icon_image)));
		// Tapping the second cell opens a dialog with that picture; Delete closes it and removes
		// the picture on the server.
		grid.performItemClick(null, 1, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(32, shown((ImageView) d.findViewById(R.id.AlbumImageView)));
		assertTrue(d.findViewById(R.id.AlbumImgDelBtn).performClick());
		assertFalse(d.isShowing());
		waitFor(() -> server.state().user(uid).album.equals(List.of(album.get(0))));

		click(a, R.id.AlbumUploadBtn);
		Intent upload = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumGalleryActivity.class.getName(), upload.getComponent().getClassName());
		// Added after the intent is taken but before the screen starts, so the gallery lists it.
		onPhone(28);
		AlbumGalleryActivity g = start(AlbumGalleryActivity.class, upload);
		((AdapterView<?>) g.findViewById(R.id.AlbumPicturesTaken)).performItemClick(null, 0, 0);
		click(g, R.id.ChooseAlbumImgBtn);
		waitFor(g::isFinishing);
		List<Integer> now = server.state().user(uid).album;
		assertEquals(2, now.size());
		// The stored bytes equal the picked entry's thumbnail file.
		assertArrayEquals(Files.readAllBytes(new File(phone.get(0)[2]).toPath()), server.state().image(now.get(1)).bytes);

		AlbumGalleryActivity c = start(AlbumGalleryActivity.class, upload);
		// The small-picture menu item asks the camera for a picture.
		assertTrue(shadowOf(c).clickMenuItem(R.id.small_picture));
		Intent camera = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap shot = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.GREEN);
		// The shot comes back as a bitmap in the "data" extra; the phone then has two entries, the
		// second made by Media.insert.
		shadowOf(c).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		AdapterView<?> gallery = (AdapterView<?>) c.findViewById(R.id.AlbumPicturesTaken);
		assertEquals(2, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 1, 1);
		click(c, R.id.ChooseAlbumImgBtn);
		waitFor(c::isFinishing);
		now = server.state().user(uid).album;
		assertEquals(3, now.size());
		// The stored bytes equal the file that Media.insert named for the shot.
		assertArrayEquals(Files.readAllBytes(new File(phone.get(1)[1]).toPath()), server.state().image(now.get(2)).bytes);
	}

	@Test
	public void profileWithoutPicturesStatusRulesAndNoSdCard() {
		MyProfileActivity p = openProfile();
		// With no album, the strip holds only its placeholder, whose progress bar hides when
		// loading ends; the profile picture is the no_prof_image drawable.
		waitFor(() -> thumbs(p) == 0 && ((ViewGroup) p.findViewById(R.id.AlbumScrollLinearLayout)).getChildAt(0)
				.findViewById(R.id.ProgressBar1).getVisibility() == View.INVISIBLE);
		assertEquals(R.drawable.no_prof_image,
				shadowOf(p.findViewById(R.id.ProfileImageFrameLayout).getBackground()).getCreatedFromResId());

		touch(p, R.id.SetStatusOnProfButton);
		// A status of blanks is refused with a toast whose text is spelled as the app spells it.
		answer("  ", DialogInterface.BUTTON_POSITIVE);
		toast("Status is emnpty..");
		touch(p, R.id.SetStatusOnProfButton);
		EditText status = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		status.setText("hi there!");
		// A key-up event runs the status field's key listener, which strips the space and '!' and
		// warns with a toast.
		status.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_SHIFT_LEFT));
		assertEquals("hithere", status.getText().toString());
		toast("Only lowercase letters, numbers and '.' are allowed!");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With no card, only a toast shows and the picture picker is not started.
		touch(p, R.id.ChangeProfImgBtn);
		toast("No SD card available..\nPlease insert SD card..");
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void editProfileLocationRules() {
		MyProfileActivity p = openProfile();
		touch(p, R.id.EditProfBtn);
		// The delete frame clears the location field.
		click(p, R.id.ProfEditLocationDelFrame);
		assertEquals("", text(p, R.id.ProfileLocationEditText));
		click(p, R.id.SaveProfBtn);
		// An empty location raises its own alert, before the format check.
		assertEquals("Fill up all fields..", alert());
		// Four comma parts fail the format check.
		type(p, R.id.ProfileLocationEditText, "a,b,c,d");
		click(p, R.id.SaveProfBtn);
		assertEquals("You have to enter the location like city,state,country", alert());
		// three parts pass the app's check, the server refuses the empty ones: the page shows what it keeps
		type(p, R.id.ProfileLocationEditText, "Lyon,,");
		click(p, R.id.SaveProfBtn);
		waitFor(() -> page(p, R.id.profileFlipper) == MyProfileActivity.pageMyProfile);
		// The page shows the location the server kept, HOME.
		assertEquals(HOME, text(p, R.id.ProfLocationTextView));
		touch(p, R.id.EditProfBtn);
		// Two parts are saved, and the missing state is stored as an empty string.
		type(p, R.id.ProfileLocationEditText, "Lyon,France");
		click(p, R.id.SaveProfBtn);
		waitFor(() -> text(p, R.id.ProfLocationTextView).equals("Lyon,France"));
		String[] prefs = { "city", "Lyon", "state", "", "country", "France" };
		// Each value lives in a preferences file named like its key; the default "?" tells a
		// missing key from an empty value.
		for (int i = 0; i < prefs.length; i += 2)
			assertEquals(prefs[i + 1], p.getSharedPreferences(prefs[i], Activity.MODE_PRIVATE).getString(prefs[i], "?"));
	}

	@Test
	public void commentAndDeleteOnAPictureGoneMeanwhile() throws Exception {
		albumPicture(30);
		albumPicture(32);
		List<Integer> album = new ArrayList<>(server.state().user(uid).album);
		MyProfileActivity p = openProfile();
		waitFor(() -> thumbs(p) == 2);
		assertTrue(((ViewGroup) p.findViewById(R.id.AlbumScrollLinearLayout)).getChildAt(0).performClick());
		// The first picture is deleted on the server while the page still shows it.
		assertEquals("true", plain("phone.php?req=deletealbumimage&imageid=" + album.get(0) + "&email=" + EMAIL + "&pass=" + PW));

		touch(p, R.id.CommentOnProfBtn);
		answer(" ", DialogInterface.BUTTON_POSITIVE);
		toast("You haven't posted any comment..");
		touch(p, R.id.CommentOnProfBtn);
		answer("nice", DialogInterface.BUTTON_POSITIVE);
		// The comment dialog closes, but the latest alert is still the comment prompt, so no
		// success alert was shown and the server has no comment.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Enter your comment..", alert());
		assertTrue(server.state().comments().isEmpty());
		Links.soap_url = "http://127.0.0.1:1/";   // no server: no success either
		touch(p, R.id.CommentOnProfBtn);
		// The same happens with the server unreachable.
		answer("nice", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Enter your comment..", alert());
		Links.soap_url = server.url();

		touch(p, R.id.DelAlbumPicOnProfButton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Deleting the picture that is already gone leaves the counter at "1 of 2", and the server
		// keeps only the second picture.
		assertEquals("1 of 2", text(p, R.id.AlbumImageNoTextView));
		assertEquals(List.of(album.get(1)), server.state().user(uid).album);
	}

	@Test
	public void emptyAlbumNoSdCardAndCancelledCamera() throws Exception {
		Intent intent = new Intent().putExtra("user_id", "" + uid);
		// Started directly with the user_id extra, without going through Menu.
		AlbumActivity a = start(AlbumActivity.class, intent);
		waitFor(() -> page(a, R.id.AlbumViewFlipper) == AlbumActivity.pageBlank);
		assertEquals("You have not any album image..", text(a, R.id.BlankTextView));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(a, R.id.AlbumUploadBtn);
		// With no card, the upload button alerts and starts nothing.
		assertEquals("No SD card available..\nPlease insert SD card..", alert());
		assertNull(shadowOf(a).getNextStartedActivity());

		AlbumGalleryActivity g = start(AlbumGalleryActivity.class, intent);
		// The big-picture menu item also asks the camera for a picture; here the shot is
		// cancelled.
		assertTrue(shadowOf(g).clickMenuItem(R.id.big_picture));
		Intent camera = shadowOf(g).getNextStartedActivityForResult().intent;
		shadowOf(g).receiveResult(camera, Activity.RESULT_CANCELED, null);
		toast("Activity cancelled");
		// A cancelled shot adds nothing to the phone.
		assertTrue(phone.isEmpty());
		click(g, R.id.ChooseAlbumImgBtn);   // nothing picked yet
		// With nothing picked, the upload fails with a toast and the screen stays open.
		toast("Image upload failed..");
		assertFalse(g.isFinishing());

		onPhone(28);
		phone.get(0)[1] = null;   // the picture is gone, its thumbnail is left
		// A picture query now skips this entry, but the thumbnail query still lists it, so it can
		// be picked and uploaded.
		AlbumGalleryActivity s = start(AlbumGalleryActivity.class, intent);
		((AdapterView<?>) s.findViewById(R.id.AlbumPicturesTaken)).performItemClick(null, 0, 0);
		click(s, R.id.ChooseAlbumImgBtn);
		waitFor(s::isFinishing);
		// The upload succeeds with only the thumbnail on the phone.
		assertEquals(1, server.state().user(uid).album.size());
	}
}
