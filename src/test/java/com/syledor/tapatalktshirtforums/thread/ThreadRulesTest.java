/*
 * Checks three thread-screen rules: how a link in a post is routed for each forum kind, where a
 * thread opens (first unread, a given post or the last post), and how an attachment download fills
 * its holder or reports failure. Link cases render one post through MessageContentAdapter on a
 * bare activity, click its link and read the next started intent. The other tests start the thread
 * screen with chosen extras and read its focus position or the attachment's tag.
 */
package com.syledor.tapatalktshirtforums.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.activity.forum.ThreadActivity;
import com.syledor.tapatalktshirtforums.adapter.forum.MessageContentAdapter;
import com.syledor.tapatalktshirtforums.bean.AttachmentInfo;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.PostData;
import com.syledor.tapatalktshirtforums.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** In-forum links of each forum kind, landing in a thread, attachment downloads. */
public class ThreadRulesTest extends ThreadTestBase {
	/** Forum kind (version), link (under http://forum.example/), what opens: topic t, post p, forum f, or the web. */
	private static final String[][] LINKS = { { "vb40", "showthread.php?t=5", "t5" }, { "vb40", "showthread.php?5", "t5" },
			{ "vb40", "showthread.php?p=9", "p9" }, { "vb40", "showpost.php?p=9", "p9" },
			{ "vb40", "forumdisplay.php?f=6", "f6" }, { "vb40", "5-red-dragon.html#post9", "t5p9" },
			{ "vb40", "http://other.example/showthread.php?t=5", "web" },
			{ "ip31", "index.php?/topic/5-red-dragon/", "t5" }, { "ip31", "index.php?/forum/6-news/", "f6" },
			{ "pb30", "viewtopic.php?f=2&t=5", "t5" }, { "pb30", "viewtopic.php?p=9#p9", "p9" },
			{ "pb30", "viewforum.php?f=6", "f6" }, { "sm-2", "index.php?topic=5.0", "t5" },
			{ "sm-2", "index.php?board=6.0", "f6" }, { "xf10", "index.php?threads/red-dragon.5/", "t5" },
			{ "xf10", "threads/red-dragon.5/", "t5" }, { "xf10", "forums/news.6/", "f6" }, { "xf10", "forums/", "web" },
			{ "mb16", "showthread.php?tid=5", "t5" }, { "mb16", "showthread.php?tid=5&pid=9", "p9" },
			{ "mb16", "forumdisplay.php?fid=6", "f6" }, { "bb10", "topic.php?id=5", "t5" },
			{ "bb10", "topic/5", "t5" }, { "bb10", "topic.php?id=5#post-9", "p9" }, { "bb10", "forum/6", "f6" },
			{ "kn15", "index.php?view=topic&id=5", "web" } };

	/** A post by ann with this content, rendered as the thread screen renders it. */
	private static PostData render(Activity activity, ForumStatus status, String content) throws Exception {
		// Author and content go in as UTF-8 byte arrays under the post map keys that getThreadView
		// reads.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("post_author_name", "ann".getBytes("UTF-8"));
		data.put("post_content", content.getBytes("UTF-8"));
		PostData post = new PostData();
		// getThreadView fills post from the map at position 0, including the content view whose
		// link is clicked below.
		new MessageContentAdapter(activity, null, status, new Util.BitMapLoader()).getThreadView(post, data, null, 0);
		return post;
	}

	@Test
	public void inForumLinksOfEachForumKindOpenInTheApp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (String[] link : LINKS) {
			// A fresh status each round, so one forum kind's version and settings never carry into
			// the next case.
			ForumStatus status = new ForumStatus();
			status.setUrl("http://forum.example");
			status.setmVersion(link[0], activity);
			status.setSupportGoPost(true);
			// Relative links are joined to the forum root, while absolute ones, such as the
			// other-host case, are used as they are.
			String url = link[1].startsWith("http") ? link[1] : "http://forum.example/" + link[1];
			PostData post = render(activity, status, "[url=" + url + "]go[/url]");
			// Cleared so that the intent read next is the one started by this click.
			shadowOf(activity).clearNextStartedActivities();
			textView(post.content, "go").performClick();
			Intent opened = shadowOf(activity).getNextStartedActivity();
			// Codes the outcome as in LINKS: a thread screen gives t and/or p with the ids, the
			// forum tab gives f with sub_forum_id, and anything else must view the same URL and
			// counts as web. For example, vb40 showthread.php?p=9 starts a thread with no topic id
			// and post_id 9, giving p9.
			String what = "web";
			if (opened.getComponent() != null && opened.getComponent().getClassName().equals(ThreadActivity.class.getName())) {
				assertTrue(link[1], opened.hasExtra("forumStatus"));
				String topic = opened.getStringExtra("topic_id");
				what = (topic == null || topic.length() == 0 ? "" : "t" + topic)
						+ (opened.hasExtra("post_id") ? "p" + opened.getStringExtra("post_id") : "");
			} else if (opened.getComponent() != null) {
				assertEquals(TabForumActivity.class.getName(), opened.getComponent().getClassName());
				what = "f" + opened.getStringExtra("sub_forum_id");
			} else {
				assertEquals(url, opened.getDataString());
			}
			// The message names the kind and the link, so a failing row can be told apart.
			assertEquals(link[0] + " " + link[1], link[2], what);
		}
		// An email link addresses a mail to it.
		ForumStatus status = new ForumStatus();
		status.setmVersion("vb40", activity);
		textView(render(activity, status, "[email=ann@forum.example]mail[/email]").content, "mail").performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ann@forum.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void landsOnPostsTheFirstUnreadAndTheLastPost() throws Exception {
		open("forum.example", "sam", "cotton42");
		// The first unread post: the first one at first, then the one after the pages seen.
		waitText(thread("36", null, 22, true), "1/3 pages");
		ThreadActivity unread = thread("36", null, 22, true);
		waitText(unread, "2/3 pages");
		assertEquals(0, unread.mFocusItemPosition);
		// Opening at post 4015 with an empty topic id shows page 2 with focus position 5. The
		// first visible row is 6, one more than the focus, as with show() in the base class, which
		// selects row + 1.
		ThreadActivity atPost = thread("", "4015", 0, false);
		waitText(atPost, "2/3 pages\n23 posts");
		assertEquals(5, atPost.mFocusItemPosition);
		assertEquals(6, list(atPost).getFirstVisiblePosition());

		// With 20 posts per page, 23 posts make 2 pages. Going to the last post lands on page 2 at
		// position 2, its third post.
		setting(TapPreferenceActivity.POSTCOUNTPREF, "20");
		setting(TapPreferenceActivity.JUMPUNREAD, "Go to last post");
		ThreadActivity latest = thread("36", null, 22, false);
		waitText(latest, "2/2 pages");
		assertEquals(2, latest.mFocusItemPosition);
		// All read now: the first unread is none, so the last post; without new posts, the first.
		setting(TapPreferenceActivity.JUMPUNREAD, "Go to first unread post");
		// With isNew and nothing unread any more, the last post is chosen. Without isNew, the
		// thread opens on page 1.
		ThreadActivity read = thread("36", null, 22, true);
		waitText(read, "2/2 pages");
		assertEquals(2, read.mFocusItemPosition);
		waitText(thread("36", null, 22, false), "1/2 pages");
	}

	@Test
	public void downloadFillsTheAttachmentOrSaysItFailed() throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "attachments");
		setting(TapPreferenceActivity.DOWNLOADLOCATION, folder.getPath());
		open("forum.example", "morgan", "tee-time");
		ThreadActivity thread = thread("36", null, 22, false);
		waitText(thread, "1/3 pages");
		// The attachment row's tag is its AttachmentInfo, whose buttons, localUri and mimeType the
		// download updates. Its view button stays hidden until a file is saved.
		final AttachmentInfo notes = (AttachmentInfo) post(thread, 2).attach.getChildAt(1).getTag();
		assertEquals(View.GONE, notes.viewButton.getVisibility());
		notes.downloadButton.performClick();
		waitFor("the download", new Callable<Boolean>() {
			public Boolean call() {
				return notes.viewButton.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(new File(folder, "print-notes.txt").getPath() + " text/plain", notes.localUri + " " + notes.mimeType);
		assertEquals(77, new File(notes.localUri).length());

		// A download folder that cannot be made (under a file): nothing filled, a message.
		File blocked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blocked");
		blocked.createNewFile();
		setting(TapPreferenceActivity.DOWNLOADLOCATION, blocked.getPath() + "/dl");
		thread = thread("36", null, 22, false);
		waitText(thread, "1/3 pages");
		AttachmentInfo failed = (AttachmentInfo) post(thread, 2).attach.getChildAt(1).getTag();
		failed.downloadButton.performClick();
		waitFor("the message", new Callable<Boolean>() {
			public Boolean call() {
				return "The attachment could not be saved in the download folder.".equals(ShadowToast
						.getTextOfLatestToast());
			}
		});
		assertNull(failed.localUri);
		assertEquals(View.GONE, failed.viewButton.getVisibility());
	}
}
