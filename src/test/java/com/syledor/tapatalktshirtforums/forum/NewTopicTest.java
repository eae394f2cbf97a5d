/*
 * Posts a topic through the Forums tab's menu: a prefix chooser comes first, then the compose
 * dialog. Its submit button refuses an empty subject, then an empty message, each with a toast,
 * and the dialog stays open. After a valid submit the test waits for the forum's total and the new
 * row. It then reads the server's last stored topic to check its forum, title, prefix and author.
 */
package com.syledor.tapatalktshirtforums.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** A new topic with a prefix; an empty subject or message is refused. */
public class NewTopicTest extends ForumTestBase {
	@Test
	public void postsNewTopicWithPrefixAndRefusesEmptyFields() throws Exception {
		TabForumActivity tab = showcase("sam", "cotton42");
		// Menu entry 1 opens the prefix chooser.
		ForumTreeTest.menu(tab, 1);

		AlertDialog prefixes = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, prefixes.getListView().getAdapter().getCount());
		assertEquals("(no prefix)", prefixes.getListView().getAdapter().getItem(0));
		// Picking item 2 replaces the chooser with the compose dialog, its prefix field showing
		// Finished.
		shadowOf(prefixes).clickOnItem(2);
		Dialog compose = ShadowDialog.getLatestDialog();
		assertEquals("Finished", ((TextView) compose.findViewById(R.id.prefix)).getText().toString());
		compose.findViewById(R.id.submit).performClick();
		assertEquals("The subject must not be empty.", ShadowToast.getTextOfLatestToast());
		((EditText) compose.findViewById(R.id.editsubject)).setText("Blue Whale design");
		// With only the subject filled, the check moves on to the message.
		compose.findViewById(R.id.submit).performClick();
		assertEquals("The message must not be empty.", ShadowToast.getTextOfLatestToast());
		assertTrue(compose.isShowing());
		((EditText) compose.findViewById(R.id.editcontent)).setText("A whale on navy cotton.");
		compose.findViewById(R.id.submit).performClick();

		// The total line changes only once the topic list reloads after a successful post.
		waitText(tab, "Total in Design Showcase: 26\n");
		assertEquals("Your topic has been posted.", ShadowToast.getTextOfLatestToast());
		waitText(tab, "Old-school designs\nBlue Whale design\nsam");
		List<Map<String, String>> topics = server.getForum("forum.example").topics;
		// The new topic is the last in the server's list; joining forum id, title, prefix and
		// author id into one string lets a single assertion show any mismatched field.
		Map<String, String> topic = topics.get(topics.size() - 1);
		assertEquals("5 Blue Whale design 2 2", topic.get("forum_id") + " " + topic.get("title") + " "
				+ topic.get("prefix") + " " + topic.get("author_id"));
	}
}
