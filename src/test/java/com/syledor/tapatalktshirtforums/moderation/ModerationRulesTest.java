/*
 * Pins the rules that decide which moderation entries appear and when a job goes through. On a
 * forum that wants moderator sign-in, only that entry is offered until the password succeeds. The
 * entry lists follow a topic's sticky, closed and approved flags and the ForumStatus permission
 * switches. Deleting and banning refuse blank reasons on forums that want one, and the moderation
 * queue's progress dialog steps through its stage messages.
 */
package com.syledor.tapatalktshirtforums.moderation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabModerateActivity;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumMenuAdapter;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.Post;
import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.util.DialogUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import standin.ForumStandIn;

/** The rules under the moderator's jobs. */
public class ModerationRulesTest extends ModerationTestBase {
	@Test
	public void moderatorSignInFirstAndNoEntriesForOthers() throws Exception {
		open("modforum.example", "morgan", "tee-time");
		TabForumActivity forums = designShowcase();
		press(forums, "Gold Bike design");
		// Before moderator sign-in only Subscribe and the sign-in entry show; entry 1 opens the
		// sign-in dialog prefilled with the account name.
		assertEquals("Subscribe|Moderator sign-in|", entries());
		choose(1);
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("morgan", ((EditText) login.findViewById(R.id.username_edit)).getText().toString());
		((EditText) login.findViewById(R.id.password_edit)).setText("cotton42");
		// The first attempt carries the wrong password, so the next long-press must offer sign-in
		// again.
		confirm(null);
		waitToast("Wrong moderator name or password.");
		press(forums, "Gold Bike design");
		choose(1);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password_edit)).setText("tee-time");
		confirm(null);
		waitToast("Signed in as moderator.");

		press(forums, "Gold Bike design");
		// After sign-in the full list shows, and entry 1 is Delete.
		assertEquals("Subscribe|Delete|Moderate|Ban the author|Delete all posts of the author|", entries());
		choose(1);
		// this forum wants no reason
		assertNull(first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class));
		confirm(null);
		waitToast("Topic deleted.");
		// An empty string, not null, is recorded as the reason under the topic's key.
		assertEquals("", moderation("modforum.example").deleted.get("topic 27"));

		// Reopening with an account lacking moderator rights leaves only Subscribe.
		open("forum.example", "sam", "cotton42");
		press(designShowcase(), "Gold Bike design");
		assertEquals("Subscribe|", entries());
	}

	@Test
	public void entriesFollowTheStateAndTheForum() throws Exception {
		open("forum.example", "morgan", "tee-time");
		TabForumActivity forums = tab(TabForumActivity.class, "Forums");
		ForumStatus status = forums.getForumStatus();
		// A topic built from a bare map that is sticky, closed and not approved, so each toggle
		// should offer its reverse.
		HashMap<String, Object> struct = new HashMap<String, Object>();
		struct.put("topic_id", "27");
		struct.put("is_sticky", Boolean.TRUE);
		struct.put("is_closed", Boolean.TRUE);
		struct.put("is_approved", Boolean.FALSE);
		Topic held = Topic.createTopicBean(struct, null, null, forums, status);
		DialogUtil.getModerateDialog(forums, status, null, held).show();
		assertEquals("Unstick|Open|Approve|", entries());
		struct.clear();
		// An empty map reads as not sticky, open and approved, so the entries flip to Stick, Close
		// and Unapprove.
		Topic topic = Topic.createTopicBean(struct, null, null, forums, status);
		DialogUtil.getModerateDialog(forums, status, null, topic).show();
		assertEquals("Stick|Close|Unapprove|", entries());
		// A post built from the same empty map counts as approved, so its menu offers Unapprove.
		Post post = Post.createPostBean(struct, null, forums);
		assertEquals("Unapprove|Delete|Ban the author|Delete all posts of the author|", entries(post, status));

		// Turning off the approve and delete rights drops exactly those entries from both menus.
		status.setModApprove(false);
		status.setModDelete(false);
		DialogUtil.getModerateDialog(forums, status, null, topic).show();
		assertEquals("Stick|Close|", entries());
		assertEquals("Ban the author|", entries(post, status));
		// With setModLogin(true) the post menu holds only the sign-in entry; after
		// setCanModerate(false) it is empty.
		status.setModLogin(true);
		assertEquals("Moderator sign-in|", entries(post, status));
		status.setCanModerate(false);
		assertEquals("", entries(post, status));
	}

	/**
	 * Builds a ForumMenuAdapter for the post against a fresh TabForumActivity and ends each item
	 * with a bar, the same format as entries(), so the results compare directly.
	 */
	private static String entries(Post post, ForumStatus status) {
		ForumMenuAdapter menu = new ForumMenuAdapter(Robolectric.buildActivity(TabForumActivity.class).get(), post,
				status);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < menu.getCount(); i++) {
			text.append(menu.getItem(i)).append('|');
		}
		return text.toString();
	}

	@Test
	public void banAndDeleteWantAReasonAndABannedUserCannotSignIn() throws Exception {
		open("forum.example", "morgan", "tee-time");
		TabForumActivity forums = designShowcase();
		press(forums, "Gold Bike design");
		choose(1);
		// An empty reason is refused, and the topic stays in the server's list.
		confirm("");
		waitToast("Please give a reason for deleting.");
		ForumStandIn forum = server.getForum("forum.example");
		assertNotNull(ForumStandIn.find(forum.topics, "topic_id", "27"));
		press(forums, "Gold Bike design");
		// Entry 3 is Ban the author; the dialog's title names the topic's author.
		choose(3);
		assertEquals("Ban sam", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		// A lone space counts as blank too, so the user gets no banned mark.
		confirm(" ");
		waitToast("Please give a reason for the ban.");
		assertNull(ForumStandIn.find(forum.users, "username", "sam").get("banned"));

		// getBanDialog opens the same ban dialog directly, by user name.
		DialogUtil.getBanDialog(forums, "sam", null).show();
		confirm("Spamming");
		waitToast("sam is banned.");
		// Signing in as the banned user shows the ban reason and leaves the session as guest.
		open("forum.example", "sam", "cotton42");
		waitToast("sam is banned: Spamming");
		assertFalse(((Tapatalkpro) nav.getApplication()).getForumStatus().isLogin());
	}

	@Test
	public void progressDialogShowsTheEngineStages() throws Exception {
		open("forum.example", "morgan", "tee-time");
		// Building the queue screen starts its load and shows the progress dialog at once.
		TabModerateActivity queue = Robolectric.buildActivity(TabModerateActivity.class).setup().get();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		String[] stages = { "Connecting to server...", "Sending request...", "Receiving data...", "Processing...", "" };
		for (int i = 0; i < stages.length; i++) {
			// updateDialog takes stage indexes 0 to 4; stage 4 clears the message.
			queue.updateDialog(i);
			assertEquals(stages[i], shadowOf(progress).getMessage().toString());
		}
		// After the stages are stepped through by hand, the queue still finishes loading and shows
		// its one waiting topic.
		DialogUtil.updateProgressDialog(null, 1, queue);
		waitText(queue, "Topics awaiting approval: 1");
	}
}
