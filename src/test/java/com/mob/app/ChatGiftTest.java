/*
 * Drives the chat screens end to end in Robolectric against the stub server. Users are signed up,
 * anna logs in through the real login page, and chat lines are seeded with say. My chats,
 * ChatActivity and GiftActivity are then opened from the intents each screen starts. The tests
 * read back what the views show (bubble strings, row names, dialog messages) and check what the
 * server recorded through server.state(). answering swaps in a second server with one canned
 * reply, to feed the app replies the stub server would not give.
 */
package com.mob.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mob.app.tools.Links;
import com.mob.app.tools.TimerService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Chat (with TimerService), older messages, block/report, My chats, gifts. */
public class ChatGiftTest extends AppTestBase {
	/**
	 * Every TimerService that openChat builds with poll, kept here so stopServices can destroy it
	 * after the test.
	 */
	private final List<ServiceController<TimerService>> services = new ArrayList<>();
	private HttpServer other;

	@After
	public void stopServices() {
		for (ServiceController<TimerService> s : services) {
			s.destroy();
		}
		if (other != null) {
			other.stop(0);
		}
	}

	/** Points the app at a server that answers every request with this body. */
	private void answering(String body) throws Exception {
		// Port 0 picks a free loopback port. The handler ignores path and method, so every request
		// gets the same body.
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", x -> {
			byte[] b = body.getBytes("UTF-8");
			// The length sent is the byte count of the UTF-8 body, not its character count.
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		other.start();
		// The app's requests go here from now on, until the next test's startServer sets the
		// address again.
		Links.soap_url = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
	}

	/** anna (uid 1) logs in; ben (2) and carl (3) exist. */
	private Intent annaAndFriends() {
		signUp("anna", "anna@example.org", "pw", "1990-04-02", "female", "Berlin,Berlin,Germany");
		signUp("ben", "ben@example.org", "pw", "1988-01-01", "male", "Berlin,Berlin,Germany");
		signUp("carl", "carl@example.org", "pw", "1985-01-01", "male", "Berlin,Berlin,Germany");
		return logIn("anna@example.org", "pw");
	}

	private void say(int from, int to, String text) throws Exception {
		// Only spaces are encoded, as '+'. The server's reply is the text "true" when it stores
		// the line, and blockedUserCannotWriteAndLeavesMyChats shows "false" for a blocked sender.
		assertEquals("true", plain("w.php?m=" + text.replace(' ', '+') + "&from=" + from + "&to=" + to + "&platform=mobile"));
	}

	/** Menu's My chats button: the chat friend list, loaded. */
	private MyChatActivity myChats(Intent menuIntent) {
		Menu menu = start(Menu.class, menuIntent);
		click(menu, R.id.MyChatBtn);
		MyChatActivity my = start(MyChatActivity.class, shadowOf(menu).getNextStartedActivity());
		// Waits for either outcome of the load: rows in the list, or flipper page 1, which
		// noChatFriendsAndNoOlderMessages shows to hold the empty-list message.
		waitFor(() -> rows(my).size() > 0
				|| ((ViewFlipper) my.findViewById(R.id.MyChatViewFlipper)).getDisplayedChild() == 1);
		return my;
	}

	private static List<View> rows(MyChatActivity my) {
		return cells((AbsListView) my.findViewById(R.id.MyChatListView));
	}

	/** The laid-out children of a list or grid. */
	private static List<View> cells(AbsListView list) {
		List<View> rows = new ArrayList<>();
		// Without an adapter there are no rows, so an empty list is returned without laying
		// anything out.
		if (list.getAdapter() == null) {
			return rows;
		}
		// An explicit 480 by 800 measure and layout makes the list create its child views before
		// they are read. Only the rows that fit in that height become children.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.MyChatlistNameTextView)).getText().toString();
	}

	/** Opens the chat of a My chats row; with poll, TimerService is started from the intent the chat sends. */
	private ChatActivity openChat(MyChatActivity my, int row, boolean poll) {
		ListView list = (ListView) my.findViewById(R.id.MyChatListView);
		// The row index serves as both position and id.
		assertTrue(list.performItemClick(rows(my).get(row), row, row));
		ChatActivity chat = start(ChatActivity.class, shadowOf(my).getNextStartedActivity());
		// Opening a chat always starts TimerService. Only with poll is the service built, and
		// create() runs no further than its onCreate.
		Intent service = shadowOf(chat).getNextStartedService();
		assertEquals(TimerService.class.getName(), service.getComponent().getClassName());
		if (poll) {
			services.add(Robolectric.buildService(TimerService.class, service).create());
		}
		return chat;
	}

	/** Bubbles of a chat container: "me:line|line" or "them:line|line". */
	private static List<String> bubbles(ChatActivity chat, int container) {
		ViewGroup box = (ViewGroup) chat.findViewById(container);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < box.getChildCount(); i++) {
			View b = box.getChildAt(i);
			// A bubble is ours when it holds ChatMeLinearLayout; otherwise it is read through
			// ChatUserLinearLayout. Each child TextView is one line, so consecutive lines from one
			// sender read like "them:old three|old four".
			LinearLayout lines = (LinearLayout) b.findViewById(R.id.ChatMeLinearLayout);
			String who = "me:";
			if (lines == null) {
				lines = (LinearLayout) b.findViewById(R.id.ChatUserLinearLayout);
				who = "them:";
			}
			StringBuilder sb = new StringBuilder(who);
			for (int j = 0; j < lines.getChildCount(); j++) {
				sb.append(j > 0 ? "|" : "").append(((TextView) lines.getChildAt(j)).getText());
			}
			out.add(sb.toString());
		}
		return out;
	}

	private static void enter(View v) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private static AlertDialog dialogSaying(String message) {
		AlertDialog[] d = new AlertDialog[1];
		// Keeps polling until the newest alert dialog is showing with exactly this message. An
		// older dialog, or one with other text, keeps the wait going.
		waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
				&& message.equals(shadowOf(d[0]).getMessage().toString()));
		return d[0];
	}

	private static void ok(AlertDialog d) {
		assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		// Idling runs whatever the button posted to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditText editTextIn(View v) {
		// Depth-first search that returns the first EditText found, or null when the tree has
		// none.
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = editTextIn(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	@Test
	public void chatShowsMyLineAndTheirsThroughThePoll() throws Exception {
		Intent menu = annaAndFriends();
		say(2, 1, "hi anna");
		ChatActivity chat = openChat(myChats(menu), 0, true);
		// The title puts two spaces on each side of "with".
		assertEquals("Chat  with  ben", ((TextView) chat.findViewById(R.id.ChatNameTextView)).getText().toString());
		// ben's seeded line arrives through the TimerService poll and shows as one bubble on ben's
		// side.
		waitFor(() -> bubbles(chat, R.id.CurrentChatLinearLayout).equals(List.of("them:hi anna")));

		type(chat, R.id.ChatMsgEditText, "hello ben");
		enter(chat.findViewById(R.id.ChatMsgEditText));
		waitFor(() -> bubbles(chat, R.id.CurrentChatLinearLayout).equals(List.of("them:hi anna", "me:hello ben")));
		// Index 1 is the new line, because index 0 of the 1-2 conversation is ben's seeded "hi
		// anna".
		State.ChatMessage sent = server.state().conversation(1, 2).get(1);
		assertEquals(1, sent.from);
		assertEquals("hello ben", sent.text);
		TextView time = (TextView) ((ViewGroup) chat.findViewById(R.id.CurrentChatLinearLayout)).getChildAt(1)
				.findViewById(R.id.ChatMeTimeTextView);
		// The time is shown in 12-hour form with AM or PM, such as "09:05 PM".
		assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d [AP]M"));

		// a line whose text holds ": " keeps all of it
		answering("1&^%$9`~^#2: time: now^~^10:00 AM");
		// contains is used because the bubbles already shown stay in the list.
		waitFor(() -> bubbles(chat, R.id.CurrentChatLinearLayout).contains("them:time: now"));
	}

	@Test
	public void olderMessagesShowHideAndShowAgain() throws Exception {
		Intent menu = annaAndFriends();
		say(2, 1, "old one");
		say(1, 2, "old two");
		say(2, 1, "old three");
		say(2, 1, "old four");
		// Ten newer lines from ben follow the four old ones.
		for (int i = 5; i <= 14; i++) {
			say(2, 1, "new " + i);
		}
		ChatActivity chat = openChat(myChats(menu), 0, true);
		// Opening loads only the ten newest lines. All are from ben, so they form one bubble, and
		// the four before them wait behind the Show button.
		waitFor(() -> bubbles(chat, R.id.CurrentChatLinearLayout).equals(List.of("them:new 5|new 6|new 7|new 8|new 9|new 10|new 11|new 12|new 13|new 14")));
		View old = chat.findViewById(R.id.OldChatLinearLayout);
		assertEquals(View.GONE, old.getVisibility());

		click(chat, R.id.ShowMsgOnChatBtn);
		// anna's "old two" splits ben's old lines, so "old three" and "old four" share one bubble.
		List<String> history = List.of("them:old one", "me:old two", "them:old three|old four");
		waitFor(() -> bubbles(chat, R.id.OldChatLinearLayout).equals(history));
		assertEquals(View.VISIBLE, old.getVisibility());
		click(chat, R.id.ShowMsgOnChatBtn);
		assertEquals(View.GONE, old.getVisibility());
		// The third press must show the same three bubbles, which checks that the older lines are
		// not added a second time.
		click(chat, R.id.ShowMsgOnChatBtn);
		assertEquals(View.VISIBLE, old.getVisibility());
		assertEquals(history, bubbles(chat, R.id.OldChatLinearLayout));

		// an old line whose text holds ": " keeps all of it
		ChatActivity again = openChat(myChats(menu), 0, false);
		// answering is called after the second chat is open, so the Show button's request for
		// older lines is the one that gets the canned reply.
		answering("1&^%$3`~^#2: time: now^~^10:00 AM");
		click(again, R.id.ShowMsgOnChatBtn);
		waitFor(() -> bubbles(again, R.id.OldChatLinearLayout).equals(List.of("them:time: now")));
	}

	@Test
	public void blockAndReportTheUser() throws Exception {
		Intent menu = annaAndFriends();
		say(2, 1, "hi anna");
		ChatActivity chat = openChat(myChats(menu), 0, false);

		// These buttons react to touches rather than clicks, hence touch instead of click.
		touch(chat.findViewById(R.id.BlockUserOnChatBtn));
		ok(dialogSaying("Do you really want to block this user??"));
		dialogSaying("You have successfully blocked this flirt..");
		// The server records the block as anna (1) blocking ben (2).
		assertEquals(List.of(new State.Block(1, 2)), server.state().blocks());

		touch(chat.findViewById(R.id.ReportUserOnChatBtn));
		// Confirming an empty report gives a toast, and the report is then tried again with text.
		ok(dialogSaying("Enter cause to report.."));
		assertEquals("You haven't post any report message..", ShadowToast.getTextOfLatestToast());
		touch(chat.findViewById(R.id.ReportUserOnChatBtn));
		AlertDialog report = dialogSaying("Enter cause to report..");
		// The dialog's EditText is found by walking the views of its window.
		editTextIn(report.getWindow().getDecorView()).setText("rude words");
		ok(report);
		dialogSaying("You have successfully report this flirt..");
		List<State.UserReport> reports = server.state().userReports();
		assertEquals(1, reports.size());
		assertEquals(List.of(1, 2, "rude words"),
				List.of(reports.get(0).reporter(), reports.get(0).reported(), reports.get(0).text()));

		// a reply that is no XML is no success
		answering("oops");
		touch(chat.findViewById(R.id.ReportUserOnChatBtn));
		report = dialogSaying("Enter cause to report..");
		editTextIn(report.getWindow().getDecorView()).setText("rude words");
		ok(report);
		// A reply without the expected XML is shown as "Network problem", not as success.
		dialogSaying("Network problem");
	}

	@Test
	public void myChatsListOpenEditAndDelete() throws Exception {
		Intent menu = annaAndFriends();
		say(2, 1, "hi anna");
		say(3, 1, "yo anna");
		MyChatActivity my = myChats(menu);
		List<View> rows = rows(my);
		// carl, whose line was seeded last, is listed above ben.
		assertEquals(List.of("carl", "ben"), List.of(name(rows.get(0)), name(rows.get(1))));
		// All three signed up with the same location, and the row shows 0.0 miles.
		assertEquals("0.0 miles away",
				((TextView) rows.get(1).findViewById(R.id.MyChatListDistanceTextView)).getText().toString());

		ChatActivity chat = openChat(my, 1, false);
		assertEquals("Chat  with  ben", ((TextView) chat.findViewById(R.id.ChatNameTextView)).getText().toString());
		// A chat opened from My chats hides its profile button.
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.ProfileOnChatBtn).getVisibility());

		click(my, R.id.EditChatFrndBtn);
		// rows still holds the views laid out before Edit. Edit makes each row's delete frame
		// visible and swaps Edit for Done.
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.DelChatFrndFrame).getVisibility());
		assertEquals(View.VISIBLE, my.findViewById(R.id.DoneChatFrndBtn).getVisibility());
		assertEquals(View.INVISIBLE, my.findViewById(R.id.EditChatFrndBtn).getVisibility());
		click(my, R.id.DoneChatFrndBtn);
		assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.DelChatFrndFrame).getVisibility());
		assertEquals(View.VISIBLE, my.findViewById(R.id.EditChatFrndBtn).getVisibility());

		click(my, R.id.EditChatFrndBtn);
		assertTrue(rows.get(0).findViewById(R.id.DeleteChatFrndBtn).performClick());
		ok(dialogSaying("Do you really wanna delet this chat friend??"));
		ok(dialogSaying("Chat friend deleted successfully"));
		// After both dialogs the list reloads without carl, who was row 0, and only ben is left.
		waitFor(() -> rows(my).size() == 1 && name(rows(my).get(0)).equals("ben"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the gift pictures' pixels
	public void giftCategoriesGiftsBackAndSend() throws Exception {
		Intent menu = annaAndFriends();
		say(2, 1, "hi anna");
		ChatActivity chat = openChat(myChats(menu), 0, false);
		touch(chat.findViewById(R.id.GiveGiftOnChatBtn));
		GiftActivity gift = start(GiftActivity.class, shadowOf(chat).getNextStartedActivity());
		LinearLayout categories = (LinearLayout) gift.findViewById(R.id.GiftLinearLayout);
		waitFor(() -> categories.getChildCount() > 0);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < categories.getChildCount(); i++) {
			String text = ((TextView) categories.getChildAt(i)).getText().toString();
			// Blank children sit among the category names and are skipped here. The click indices
			// below count them too, so Flowers is child 0 and Drinks is child 2.
			if (!text.isEmpty()) {
				names.add(text);
			}
		}
		assertEquals(List.of("Flowers", "Drinks", "Sweets"), names);
		ViewFlipper flipper = (ViewFlipper) gift.findViewById(R.id.GiftViewFlipper);

		assertTrue(categories.getChildAt(2).performClick());
		waitFor(() -> gift.findViewById(R.id.BackOnGiftItemBtn).getVisibility() == View.VISIBLE);
		// Flipper page 1 is the chosen category's gift grid, and page 0 is the category list.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("Drinks", ((TextView) gift.findViewById(R.id.GiftTextView)).getText().toString());
		assertEquals(List.of("Champagne", "Coffee"), giftNames(gift));

		click(gift, R.id.BackOnGiftItemBtn);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(View.VISIBLE, gift.findViewById(R.id.GiveGiftTextView).getVisibility());
		assertEquals(View.INVISIBLE, gift.findViewById(R.id.BackOnGiftItemBtn).getVisibility());

		assertTrue(categories.getChildAt(0).performClick());
		// The wait checks both the page and the names, since the Flowers gifts load after the
		// click.
		waitFor(() -> flipper.getDisplayedChild() == 1 && giftNames(gift).equals(List.of("Red rose", "Sunflower")));
		GridView grid = (GridView) gift.findViewById(R.id.GiftGridView);
		assertTrue(grid.performItemClick(cells(grid).get(1), 1, 1));
		ok(dialogSaying("Do you wanna send gift to ben ??"));
		dialogSaying("Your gift has been sent successfully..");
		// The server's gift at index 1 is Sunflower, and the first sent gift must go from anna (1)
		// to ben (2) with that gift's id.
		State.Gift sunflower = server.state().gifts().get(1);
		assertEquals("Sunflower", sunflower.name());
		assertEquals(List.of(1, 2, sunflower.id()), List.of(server.state().sentGifts().get(0).sender(),
				server.state().sentGifts().get(0).receiver(), server.state().sentGifts().get(0).giftId()));

		// a cell loads its own picture, also when the grid reuses it for another gift
		View cell = grid.getAdapter().getView(0, null, grid);
		// Pictures load in the background. centre gives 0 until one is set, which is neither red
		// nor yellow, so the wait goes on.
		waitFor(() -> centre(cell) == Color.RED);
		// The red cell is reused for position 1 and must end yellow, so the check fails if a load
		// started for position 0 lands last.
		View reused = grid.getAdapter().getView(1, cell, grid);
		assertEquals("Sunflower", text(reused, R.id.GiftName));
		waitFor(() -> centre(reused) == Color.YELLOW);
	}

	private static int centre(View cell) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) cell.findViewById(R.id.GiftImage)).getDrawable();
		// Pixel (24, 24) is read as the picture's centre. With no drawable or bitmap yet, 0 is
		// returned.
		return d == null || d.getBitmap() == null ? 0 : d.getBitmap().getPixel(24, 24);
	}

	private static List<String> giftNames(GiftActivity gift) {
		List<String> names = new ArrayList<>();
		for (View cell : cells((GridView) gift.findViewById(R.id.GiftGridView))) {
			names.add(((TextView) cell.findViewById(R.id.GiftName)).getText().toString());
		}
		return names;
	}

	@Test
	public void noChatFriendsAndNoOlderMessages() throws Exception {
		Intent menu = annaAndFriends();
		MyChatActivity empty = myChats(menu);
		// With no chat lines, My chats flips to its empty page and Edit cannot be clicked.
		assertEquals(1, ((ViewFlipper) empty.findViewById(R.id.MyChatViewFlipper)).getDisplayedChild());
		assertEquals("No chat friend found in your my chat..",
				((TextView) empty.findViewById(R.id.MyChatBlankTextView)).getText().toString());
		assertTrue(!empty.findViewById(R.id.EditChatFrndBtn).isClickable());

		say(2, 1, "hi anna");
		ChatActivity chat = openChat(myChats(menu), 0, true);
		waitFor(() -> bubbles(chat, R.id.CurrentChatLinearLayout).equals(List.of("them:hi anna")));
		// ben's only line is already shown, so Show finds no older lines: a toast appears and the
		// older-lines box stays hidden.
		click(chat, R.id.ShowMsgOnChatBtn);
		waitFor(() -> "You have no old chat message..".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, chat.findViewById(R.id.OldChatLinearLayout).getVisibility());
	}

	@Test
	public void emptyLineAndRepeatedEnterSendNothing() throws Exception {
		Intent menu = annaAndFriends();
		say(2, 1, "hi anna");
		ChatActivity chat = openChat(myChats(menu), 0, false);
		EditText field = (EditText) chat.findViewById(R.id.ChatMsgEditText);
		// Enter on an empty field sends nothing and sets the field's input type to TYPE_NULL.
		enter(field);
		assertEquals(InputType.TYPE_NULL, field.getInputType());
		field.setText("hello");
		// While the type is TYPE_NULL, Enter sends nothing and the text stays.
		enter(field);
		assertEquals("hello", field.getText().toString());
		// Tapping the field makes Enter work again, and sending the line clears the field.
		assertTrue(field.performClick());
		enter(field);
		assertEquals("", field.getText().toString());
		// The 1-2 conversation ends with two lines, ben's and one "hello", so nothing was sent
		// twice.
		waitFor(() -> server.state().conversation(1, 2).size() == 2);
		assertEquals("hello", server.state().conversation(1, 2).get(1).text);
	}

	@Test
	public void blockedUserCannotWriteAndLeavesMyChats() throws Exception {
		Intent menu = annaAndFriends();
		say(2, 1, "hi anna");
		say(3, 1, "yo anna");
		// Row 1 is ben, because carl's newer line puts carl in row 0.
		ChatActivity chat = openChat(myChats(menu), 1, false);
		touch(chat.findViewById(R.id.BlockUserOnChatBtn));
		ok(dialogSaying("Do you really want to block this user??"));
		dialogSaying("You have successfully blocked this flirt..");

		// After the block the server refuses ben's line with "false", and the conversation keeps
		// only "hi anna".
		assertEquals("false", plain("w.php?m=still+there&from=2&to=1&platform=mobile"));
		assertEquals(1, server.state().conversation(1, 2).size());
		List<View> rows = rows(myChats(menu));
		assertEquals(1, rows.size());
		// The blocked ben no longer appears in anna's My chats, but carl does.
		assertEquals("carl", name(rows.get(0)));
	}
}
