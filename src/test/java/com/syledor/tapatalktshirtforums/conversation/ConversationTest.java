/*
 * Exercises conversations from the Messages tab against a forum served by the test server:
 * listing, reading, paging, starting, replying and inviting. Screens are reached by clicking rows
 * or selecting option items through a RoboMenu, and next returns the activity each action started.
 * Compose screens are submitted and either refused with a toast while staying open, or finish with
 * a result code that the helper hands by hand to a chosen screen below. The server records each
 * conversation and message, so assertions check both the screen text and what was sent.
 */
package com.syledor.tapatalktshirtforums.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.ConversationInviteActivity;
import com.syledor.tapatalktshirtforums.activity.forum.CreateConversationActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabConvActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabConvDetailActivity;
import com.syledor.tapatalktshirtforums.forum.ForumTestBase;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.ConversationCalls;

/** Conversations from the Messages tab: the list, reading, starting, replying, inviting. */
public class ConversationTest extends ForumTestBase {
	/**
	 * Signs in, switches to the Messages tab and waits for a known subject, so the list has loaded
	 * before any test reads it.
	 */
	private TabConvActivity signedIn() throws Exception {
		open("forum.example", "sam", "cotton42");
		TabConvActivity tab = tab(TabConvActivity.class, "Messages");
		waitText(tab, "Collab print");
		return tab;
	}

	private TabConvDetailActivity conversation(TabConvActivity tab, String subject) {
		clickRow(tab, subject);
		return (TabConvDetailActivity) next(tab);
	}

	/**
	 * Fills a RoboMenu through onPrepareOptionsMenu and selects the item with that id. Here 0
	 * starts a conversation, 1 replies and 2 invites. Returns the activity started by the
	 * selection.
	 */
	private static Activity menu(Activity activity, int item) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(item));
		return next(activity);
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/** Sends, refused with that message and staying open. */
	private static void refused(Activity compose, String message) throws Exception {
		// Resetting first stops an earlier toast with the same text from satisfying the wait.
		ShadowToast.reset();
		compose.findViewById(R.id.submit).performClick();
		waitToast(message);
		assertFalse(compose.isFinishing());
	}

	private static void waitToast(final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Sends, waits for the screen to close with that result and hands it to the screen below. */
	private static void sent(final Activity compose, Activity below, int result) throws Exception {
		compose.findViewById(R.id.submit).performClick();
		waitFor("the answer", new Callable<Boolean>() {
			public Boolean call() {
				return compose.isFinishing();
			}
		});
		assertEquals(result, shadowOf(compose).getResultCode());
		// The result is delivered by hand, so the test chooses which screen receives it; the last
		// test relies on this to send each result to the wrong screen first.
		shadowOf(below).receiveResult(compose.getIntent(), result, null);
	}

	private ConversationCalls calls() {
		return server.getForum("forum.example").conversationCalls;
	}

	private Map<String, String> lastMessage() {
		List<Map<String, String>> messages = calls().messages;
		// The most recently recorded message, which is the one just sent.
		return messages.get(messages.size() - 1);
	}

	@Test
	public void listsConversationsAndOpensOne() throws Exception {
		TabConvActivity tab = signedIn();
		String rows = screenText(tab);
		// Rows show the subject, the last poster and the date, newest first.
		assertTrue(rows, rows.contains("Collab print\nmorgan\nFeb 3, 2:00 PM\nSpring run sizes\nmorgan\nFeb 2, 8:15 AM\n"
				+ "Craft fair booth\nmorgan\nJan 21, 6:00 PM"));
		TabConvDetailActivity detail = conversation(tab, "Spring run sizes");
		waitText(detail, "Great, I will order them today.");
		// The header gives page of pages and the post count, then each post's author, time and
		// text.
		assertTrue(screenText(detail).contains("1/1 pages\n3 posts\nmorgan\n2024-02-01 9:00 AM\n"
				+ "How many shirts of each size for the spring run?\nsam\n2024-02-01 10:30 AM\n"));
	}

	@Test
	public void startsConversationAndRefusesMissingFields() throws Exception {
		TabConvActivity tab = signedIn();
		Activity compose = menu(tab, 0);
		assertEquals("New conversation", compose.getTitle().toString());
		// The checks run in order: recipient, subject, message, then unknown users. Each refusal
		// is seen before the next field is filled.
		refused(compose, "Please enter at least one recipient.");
		type(compose, R.id.msgrecipient, "morgan, riley");
		refused(compose, "Please enter a subject.");
		type(compose, R.id.msgsubject, "Logo contest");
		refused(compose, "Please enter a message.");
		type(compose, R.id.msgcontent, "Shall we run a logo contest?");
		type(compose, R.id.msgrecipient, "morgan, nobody");
		refused(compose, "There is no user named nobody.");
		type(compose, R.id.msgrecipient, "morgan, riley");
		sent(compose, tab, 26);

		waitText(tab, "Logo contest\nsam\n");
		// Three conversations existed, so the new one is index 3 with id 4. Participants "2|1|3"
		// are the sender sam (author id 2 below), then morgan (1) and riley (3).
		Map<String, String> conv = calls().conversations.get(3);
		assertEquals("4 Logo contest 2|1|3", conv.get("conv_id") + " " + conv.get("subject") + " " + conv.get("participants"));
		assertEquals("4 2 Shall we run a logo contest?", lastMessage().get("conv_id") + " " + lastMessage().get("author_id")
				+ " " + lastMessage().get("content"));
	}

	@Test
	public void repliesToConversation() throws Exception {
		TabConvDetailActivity detail = conversation(signedIn(), "Spring run sizes");
		waitText(detail, "3 posts");
		Activity reply = menu(detail, 1);
		assertEquals(CreateConversationActivity.class, reply.getClass());
		assertEquals("Reply: Spring run sizes", reply.getTitle().toString());
		// A reply hides the recipient and subject fields, so only the message is checked.
		assertEquals(View.GONE, reply.findViewById(R.id.msgrecipient).getVisibility());
		assertEquals(View.GONE, reply.findViewById(R.id.msgsubject).getVisibility());
		refused(reply, "Please enter a message.");
		type(reply, R.id.msgcontent, "Please add five extra large.");
		sent(reply, detail, 27);

		waitText(detail, "4 posts");
		assertTrue(screenText(detail).contains("Great, I will order them today.\nsam\n"));
		assertTrue(screenText(detail).contains("Please add five extra large."));
		// Conversation 1 is "Spring run sizes", and author 2 is the signed-in user.
		assertEquals("1 2 Please add five extra large.", lastMessage().get("conv_id") + " " + lastMessage().get("author_id")
				+ " " + lastMessage().get("content"));
	}

	@Test
	public void invitesUserAndShowsForumErrorForUnknownOne() throws Exception {
		TabConvDetailActivity detail = conversation(signedIn(), "Spring run sizes");
		Activity invite = menu(detail, 2);
		assertEquals(ConversationInviteActivity.class, invite.getClass());
		// The invite screen lists the current participants.
		assertTrue(screenText(invite).contains("morgan\n") && screenText(invite).contains("sam\n"));
		type(invite, R.id.conversation_invite_name, "nobody");
		invite.findViewById(R.id.conversation_invite_submit).performClick();
		// The forum's error is shown as a toast, and the screen stays open for another name.
		waitToast("There is no user named nobody.");
		type(invite, R.id.conversation_invite_name, "riley");
		invite.findViewById(R.id.conversation_invite_submit).performClick();
		waitToast("riley has been invited.");
		waitText(invite, "riley\n");
		// Conversation 1 goes from morgan and sam (1 and 2) to "1|2|3" once riley is invited.
		assertEquals("1|2|3", calls().conversations.get(0).get("participants"));
	}

	@Test
	public void rowShowsLastPosterAndOtherParticipants() throws Exception {
		final TabConvActivity tab = signedIn();
		// Collab print: riley, sam and the last poster morgan; Spring run sizes: sam and morgan. The
		// downloaded avatars are the stand-in's 24-pixel placeholder, the second one at half size
		// (the default avatar is 32 pixels).
		waitFor("the avatars", new Callable<Boolean>() {
			public Boolean call() {
				return avatarSize(row(tab, 0), R.id.conv_lastUser_img) == 24
						&& avatarSize(row(tab, 0), R.id.conv_participant_other_1) == 12
						&& avatarSize(row(tab, 0), R.id.conv_participant_other_2) == 24
						&& avatarSize(row(tab, 1), R.id.conv_participant_other_1) == 12;
			}
		});
		assertEquals(View.VISIBLE, row(tab, 0).findViewById(R.id.conv_participant_other_2).getVisibility());
		// "Spring run sizes" has only one other participant, so the second slot is hidden.
		assertEquals(View.GONE, row(tab, 1).findViewById(R.id.conv_participant_other_2).getVisibility());
	}

	private static View row(Activity tab, int i) {
		// getChildAt counts only attached row views, so the index equals the list position only
		// while the list is scrolled to the top.
		return list(tab).getChildAt(i);
	}

	private static int avatarSize(View row, int image) {
		// Reads the width of the bitmap behind the image. This fails if the drawable is not a
		// BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) row.findViewById(image)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void titleCountsPagesAndMessages() throws Exception {
		TabConvDetailActivity detail = conversation(signedIn(), "Craft fair booth");
		// 12 posts at 10 per page make 2 pages, and the title shows page 1 until the list scrolls.
		assertTrue(screenText(detail).startsWith("1/2 pages\n12 posts\n"));
		final ListView list = list(detail);
		waitFor("the first page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 10;
			}
		});
		// Selecting the last row of page 1 loads page 2. The title becomes "2/2 pages", and the
		// adapter grows from 10 to 12.
		list.setSelection(9);
		waitText(detail, "2/2 pages\n12 posts\n");
		waitFor("the second page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 12;
			}
		});
	}

	@Test
	public void newConversationRefreshesListAndReplyRefreshesConversation() throws Exception {
		TabConvActivity tab = signedIn();
		TabConvDetailActivity detail = conversation(tab, "Craft fair booth");
		waitText(detail, "Booth note 1.");
		Activity reply = menu(detail, 1);
		type(reply, R.id.msgcontent, "See you there.");
		// The reply's result reaches the list: it stays as it was.
		sent(reply, tab, 27);
		// The pause gives any refresh time to run, so the unchanged last poster shows the reply's
		// result did not reload the list.
		idleFor(500);
		assertTrue(screenText(tab).contains("Craft fair booth\nmorgan\n"));
		// A new conversation's result reaches the conversation: its messages stay.
		Activity compose = menu(tab, 0);
		type(compose, R.id.msgrecipient, "morgan");
		type(compose, R.id.msgsubject, "Invoices");
		type(compose, R.id.msgcontent, "Where are the invoices?");
		sent(compose, detail, 26);
		idleFor(500);
		// A new conversation's result leaves the detail at 12 posts, and the list still lacks
		// "Invoices".
		assertTrue(screenText(detail).contains("12 posts"));
		assertFalse(screenText(tab).contains("Invoices"));
		// Each result refreshes its own list.
		shadowOf(tab).receiveResult(compose.getIntent(), 26, null);
		waitText(tab, "Invoices\nsam\n");
		// Reloaded on code 26, the list shows the new conversation and sam as the last poster of
		// "Craft fair booth" after the earlier reply.
		assertTrue(screenText(tab).contains("Craft fair booth\nsam\n"));
		shadowOf(detail).receiveResult(reply.getIntent(), 27, null);
		// Reloaded on code 27, the conversation counts the reply: 12 becomes 13 posts.
		waitText(detail, "13 posts");
	}
}
