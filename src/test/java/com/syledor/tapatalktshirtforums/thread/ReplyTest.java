/*
 * Exercises the actions a tap on a post's text offers (thanks, reply, quote and multi-quote) and
 * the signature added to sent text. Each action is picked from the latest list dialog and sent
 * through the reply dialog's body and submit button. The result is checked both on the thread
 * screen and in the forum's stored post list, whose newest entry gives the author id and content.
 * Each test sets posts before calling send or last.
 */
package com.syledor.tapatalktshirtforums.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.activity.forum.ThreadActivity;
import com.syledor.tapatalktshirtforums.forum.ForumTreeTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.ForumStandIn;

/** A tap on a post's text: thanks, reply (an empty one refused), quote and multi-quote. */
public class ReplyTest extends ThreadTestBase {
	/**
	 * The forum's stored posts, set at the start of each test and read by last() after every send.
	 */
	private List<Map<String, String>> posts;

	/** Sends the reply dialog's text, plus the text given, and waits for the thread to show it. */
	private void send(ThreadActivity thread, String more, int total) throws Exception {
		// Appends to the body rather than replacing it, so a prefilled quote stays in front of the
		// typed text.
		EditText body = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editcontent);
		body.append(more);
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		// Every reply here lands on page 3 of 3. total is the post count expected after it, for
		// example 24 after the first reply to the 23 posts.
		waitText(thread, "3/3 pages\n" + total + " posts");
		assertEquals("Your reply has been posted.", ShadowToast.getTextOfLatestToast());
	}

	/** The reply dialog the quick action opens once the quotes have come. */
	private static String quoted() throws Exception {
		// Quoting fetches the quoted posts before the reply dialog opens, so this polls until the
		// latest dialog has a body field.
		waitFor("the quotes", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.editcontent) != null;
			}
		});
		return ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editcontent)).getText().toString();
	}

	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Idles after the click so the button's effect is in place before the next check.
		idleFor(1);
	}

	private String last() {
		// Joins the newest stored post's author id and content with a space. The replying user's
		// id shows as 2 in the expectations.
		Map<String, String> post = posts.get(posts.size() - 1);
		return post.get("author_id") + " " + post.get("content");
	}

	@Test
	public void thanksRepliesQuotesAndMultiQuotes() throws Exception {
		// With no signature, the stored replies equal the typed text exactly.
		setting(TapPreferenceActivity.SIGNPREFENCE, "No signature");
		ThreadActivity thread = openFromTopics("sam", "cotton42");
		posts = server.getForum("forum.example").posts;
		int seeded = posts.size();

		tap(thread, 0);
		// The action list has four entries until the post is thanked, and three afterwards with
		// Thanks gone.
		assertEquals(Arrays.asList("Reply", "Quote", "Multi-quote", "Thanks"), items());
		choose("Thanks");
		waitText(thread, "First post of Seventies sunset print.\nThanks: sam");
		// The server's post 43 now counts 2 thanks.
		assertEquals("2", ForumStandIn.find(posts, "post_id", "43").get("thanks"));

		tap(thread, 0);
		assertEquals(Arrays.asList("Reply", "Quote", "Multi-quote"), items());
		choose("Reply");
		Dialog reply = ShadowDialog.getLatestDialog();
		// An empty submit is refused: a toast appears, the dialog stays open and the stored post
		// count is unchanged.
		reply.findViewById(R.id.submit).performClick();
		assertEquals("The message must not be empty.", ShadowToast.getTextOfLatestToast());
		assertTrue(reply.isShowing());
		assertEquals(seeded, posts.size());
		send(thread, "What a sunset!", 24);
		assertShown(thread, 3, "sam\n");
		assertTrue(screenText(thread).contains("What a sunset!"));
		assertEquals("2 What a sunset!", last());

		// Page 3 now: replies 21 (morgan), 22 (sam), 23 (morgan) and sam's.
		tap(thread, 0);
		// On page 3, row 0 is reply 21. Quote prefills the body with a quote block naming its
		// author, and the stored post is that block followed by the typed text.
		choose("Quote");
		assertEquals("[quote name=\"morgan\"]Sunset reply 21.[/quote]\n", quoted());
		send(thread, "Agreed.", 25);
		assertEquals("2 [quote name=\"morgan\"]Sunset reply 21.[/quote]\nAgreed.", last());
		assertShown(thread, 4, "Quote\nmorgan\nSunset reply 21.\nAgreed.");

		tap(thread, 1);
		choose("Multi-quote");
		// multiQuoteIds collects the chosen post ids. 4021 is the id of row 1's post.
		assertEquals(Arrays.asList("4021"), thread.multiQuoteIds);
		tap(thread, 2);
		// Once a post is chosen, a tap opens the multi-quote dialog instead of the action list.
		// After the neutral button on row 2's dialog there are two chosen, and tapping row 1,
		// already chosen, shows no neutral button.
		AlertDialog multi = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("1 posts chosen to quote.", shadowOf(multi).getMessage().toString());
		press(AlertDialog.BUTTON_NEUTRAL);
		tap(thread, 1);
		multi = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("2 posts chosen to quote.", shadowOf(multi).getMessage().toString());
		assertEquals(View.GONE, multi.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		// The positive button quotes the chosen posts, replies 22 then 23, and empties the chosen
		// list.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[quote name=\"sam\"]Sunset reply 22.[/quote]\n[quote name=\"morgan\"]Sunset reply 23.[/quote]\n",
				quoted());
		assertTrue(thread.multiQuoteIds.isEmpty());
		send(thread, "Both!", 26);
		assertTrue(last().endsWith("[quote name=\"morgan\"]Sunset reply 23.[/quote]\nBoth!"));

		// Clearing the chosen posts brings the quick action back.
		tap(thread, 1);
		choose("Multi-quote");
		tap(thread, 0);
		// The negative button clears the chosen posts, so the next tap shows the four-entry action
		// list again.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(thread.multiQuoteIds.isEmpty());
		tap(thread, 0);
		assertEquals(Arrays.asList("Reply", "Quote", "Multi-quote", "Thanks"), items());
	}

	/** The chosen signature follows the typed text of a reply and a new topic, not in the box. */
	@Test
	public void signatureFollowsRepliesAndNewTopics() throws Exception {
		ThreadActivity thread = openFromTopics("sam", "cotton42");
		posts = server.getForum("forum.example").posts;
		tap(thread, 0);
		choose("Reply");
		send(thread, "Lovely.", 24);
		// With default settings, the stored reply gains a blank line and a signature naming the
		// device model.
		assertEquals("2 Lovely.\n\nSent from my " + Build.MODEL + " using T-Shirt Forums", last());

		setting(TapPreferenceActivity.SIGNPREFENCE, "Use custom signature");
		setting(TapPreferenceActivity.CUSTOMERSIGNPREFENCE, "Sam, Leeds");
		TabForumActivity tab = showcase("sam", "cotton42");
		// Opens the forum tab's menu entry 1, then item 0 of the dialog it shows, which brings up
		// the compose dialog for a new topic.
		ForumTreeTest.menu(tab, 1);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Dialog compose = ShadowDialog.getLatestDialog();
		((EditText) compose.findViewById(R.id.editsubject)).setText("Blue Whale design");
		EditText body = (EditText) compose.findViewById(R.id.editcontent);
		body.setText("A whale on navy cotton.");
		compose.findViewById(R.id.submit).performClick();
		waitText(tab, "Total in Design Showcase: 26\n");
		// The custom signature is added to the stored post, but the compose body keeps only the
		// typed text.
		assertEquals("2 A whale on navy cotton.\n\nSam, Leeds", last());
		assertEquals("A whale on navy cotton.", body.getText().toString());
	}
}
