/*
 * Shared helpers for the thread tests. They reach the thread screen either through the Latest tab
 * as a user would or by an intent with chosen extras, and they give access to a rendered post by
 * row. They also find and press views inside a post or in the latest list dialog. Scrolling
 * helpers select row + 1 and idle before reading the screen text, and the view searches walk the
 * tree depth first, returning the first match or null.
 */
package com.syledor.tapatalktshirtforums.thread;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.activity.forum.TabLatestActivity;
import com.syledor.tapatalktshirtforums.activity.forum.ThreadActivity;
import com.syledor.tapatalktshirtforums.bean.PostData;
import com.syledor.tapatalktshirtforums.forum.ForumTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Opens topic 36 of forum.example ("Seventies sunset print", 23 posts) and drives its posts. */
public abstract class ThreadTestBase extends ForumTestBase {
	/** Signs in and opens the topic from the Topics tab. */
	protected ThreadActivity openFromTopics(String user, String password) throws Exception {
		// Waits on each screen in turn, because the tab list and the thread load asynchronously
		// and the click needs its row to be present.
		open("forum.example", user, password);
		TabLatestActivity tab = tab(TabLatestActivity.class, "Latest");
		waitText(tab, "Seventies sunset print");
		clickRow(tab, "Seventies sunset print");
		ThreadActivity thread = (ThreadActivity) next(tab);
		waitText(thread, "23 posts");
		return thread;
	}

	/** Starts the thread screen of the open forum with these extras, as a link or a list does. */
	protected ThreadActivity thread(String topicId, String postId, int replyCount, boolean isNew) {
		// topic_title is empty and forumid is 0. The forum status is taken from the application,
		// so a forum must already be open.
		Intent intent = new Intent(nav, ThreadActivity.class).putExtra("topic_id", topicId).putExtra("topic_title", "")
				.putExtra("reply_count", replyCount).putExtra("forumid", 0).putExtra("isNew", isNew).putExtra(
						"forumStatus", ((Tapatalkpro) nav.getApplication()).getForumStatus());
		// Left out when null, so such an intent has no post_id extra at all.
		if (postId != null) {
			intent.putExtra("post_id", postId);
		}
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
	}

	protected static PostData post(ThreadActivity thread, int row) {
		// row is the post index handed to the adapter's getPost.
		return thread.getThreadAdapter().getPost(row);
	}

	/** Scrolls the page to a post and gives the screen's text. */
	protected static String show(ThreadActivity thread, int row) {
		// Selecting row + 1 brings post row into view, since the list's first row holds the header
		// lines.
		list(thread).setSelection(row + 1);
		idleFor(50);
		return screenText(thread);
	}

	/** Scrolls to the post until the screen shows the text (pictures load meanwhile). */
	protected static void assertShown(final ThreadActivity thread, final int row, final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return show(thread, row).contains(text);
			}
		});
	}

	/** A finger tap on a post's text, away from its links. */
	protected static void tap(ThreadActivity thread, int row) {
		TextView text = postText(post(thread, row).content);
		// A text view that was never laid out has no Layout, which touch handling needs to find
		// what lies under the finger. So it is measured 300 pixels wide with free height and laid
		// out at that size.
		if (text.getLayout() == null) {
			text.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			text.layout(0, 0, 300, text.getMeasuredHeight());
		}
		// Down then up at (2, 2), near the top-left of the text with no move between, so the pair
		// counts as a tap.
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, 2, 0));
	}

	private static TextView postText(View view) {
		// The post's text is the first view found with a movement method, the kind that handles
		// link touches.
		if (view instanceof TextView && ((TextView) view).getMovementMethod() != null) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = postText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The shown text view holding exactly that text. */
	protected static TextView textView(View view, String text) {
		// Matches the whole text exactly, so a longer text that contains it does not count.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = textView(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The items of the list dialog shown last. */
	protected static List<String> items() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> items = new ArrayList<String>();
		// Each adapter item is turned into a string, so the list compares with plain labels.
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			items.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
		}
		return items;
	}

	protected static void choose(String item) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(items().indexOf(item));
	}
}
