/*
 * Opens a thread and walks its rendered posts: a quote and smiley, a spoiler toggle, an inline
 * picture and an attached one, a file download that is then viewed, link routing, and page moves
 * by button and menu. Posts are reached by index through the base class, which scrolls them into
 * view before reading the screen text. Asynchronous work is awaited by polling visibility or text.
 */
package com.syledor.tapatalktshirtforums.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.activity.forum.ThreadActivity;
import com.syledor.tapatalktshirtforums.bean.ImageInThread;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Reading a thread from a topic list: its posts, pages, pictures, attachments and links. */
public class ReadThreadTest extends ThreadTestBase {
	@Test
	public void readsPostsPagesPicturesAttachmentsAndLinks() throws Exception {
		// Points the download folder under the app cache so the saved attachment can be read back
		// from disk below.
		setting(TapPreferenceActivity.DOWNLOADLOCATION, RuntimeEnvironment.getApplication().getCacheDir() + "/dl");
		final ThreadActivity thread = openFromTopics("morgan", "tee-time");
		// The header lines lead the screen: page 1 of 3 for 23 posts, then the title, then each
		// post's author, time and text.
		assertTrue(screenText(thread).startsWith("1/3 pages\n23 posts\nSeventies sunset print\nmorgan\n"
				+ "2024-01-20 9:00 PM\nFirst post of Seventies sunset print.\nsam\n2024-01-20 9:01 PM\n"));
		// A quote, and a smiley (an image in the text).
		assertShown(thread, 1, "Quote\nmorgan\nFirst post of Seventies sunset print.\nThose colours are great \uFFFC");

		// A spoiler opens and closes.
		View spoiler = post(thread, 3).content.findViewById(R.id.spoiler_button);
		// While closed, the spoiler shows only the text after it. Each click toggles it, so two
		// clicks leave it closed again.
		assertShown(thread, 3, "No peeking");
		assertFalse(screenText(thread).contains("The back shows the moon rising."));
		spoiler.performClick();
		assertShown(thread, 3, "Spoiler\nThe back shows the moon rising.\nNo peeking");
		spoiler.performClick();
		assertFalse(show(thread, 3).contains("The back shows the moon rising."));

		// The inline picture and the image attachment load into their holders.
		final ImageInThread inline = post(thread, 4).mBeans.get(0);
		// mBeans holds a post's images in order. Index 0 is the inline picture of post 4 and the
		// attached one of post 2.
		final ImageInThread attached = post(thread, 2).mBeans.get(0);
		// A picture has loaded once its progress bar is gone, and each holder then has exactly one
		// child view.
		waitFor("the pictures", new Callable<Boolean>() {
			public Boolean call() {
				return inline.pb.getVisibility() == View.GONE && attached.pb.getVisibility() == View.GONE;
			}
		});
		assertEquals(1, inline.iv.getChildCount());
		assertEquals(1, attached.iv.getChildCount());

		// Another attachment: Download, then View.
		assertShown(thread, 2, "print-notes.txt\n77 B\nDownload\nThanks: sam");
		// Child 1 of post 2's attachment area is the text file. Its View button turns visible only
		// after the download has finished.
		final View notes = post(thread, 2).attach.getChildAt(1);
		notes.findViewById(R.id.download).performClick();
		waitFor("the download", new Callable<Boolean>() {
			public Boolean call() {
				return notes.findViewById(R.id.view).getVisibility() == View.VISIBLE;
			}
		});
		notes.findViewById(R.id.view).performClick();
		Intent view = shadowOf(thread).getNextStartedActivity();
		// Viewing hands the saved file out as a plain-text ACTION_VIEW intent whose data path is
		// the downloaded file, read back here as UTF-8.
		assertEquals(Intent.ACTION_VIEW + " text/plain", view.getAction() + " " + view.getType());
		assertTrue(new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8").startsWith(
				"Sunset print: three screens"));

		// Links into the forum open inside the app, others leave it.
		textView(post(thread, 5).content, "Retro band tees").performClick();
		// A link to another topic of this forum opens a new thread screen inside the app, which
		// loads that topic's single post.
		ThreadActivity linked = (ThreadActivity) next(thread);
		waitText(linked, "1/1 pages\n1 posts\nRetro band tees\nsam");
		textView(post(thread, 5).content, "Printing Techniques").performClick();
		// A subforum link starts the forum tab with sub_forum_id 6 instead of a thread.
		Intent forum = shadowOf(thread).getNextStartedActivity();
		assertEquals(TabForumActivity.class.getName() + " 6", forum.getComponent().getClassName() + " "
				+ forum.getStringExtra("sub_forum_id"));
		textView(post(thread, 5).content, "http://inks.example/sunset").performClick();
		// An outside link starts an intent carrying just its URL as data.
		assertEquals("http://inks.example/sunset", shadowOf(thread).getNextStartedActivity().getDataString());

		// The other pages: next and previous at the end of the page, first and last in the menu.
		list(thread).setSelection(11);
		idleFor(50);
		thread.findViewById(R.id.next).performClick();
		waitText(thread, "2/3 pages");
		assertTrue(screenText(thread).contains("Sunset reply 11."));
		// The menu is prepared first so that findItem(3) finds the item that jumps to the last
		// page.
		RoboMenu menu = new RoboMenu(thread);
		thread.onPrepareOptionsMenu(menu);
		thread.onOptionsItemSelected(menu.findItem(3));
		waitText(thread, "3/3 pages");
		assertTrue(screenText(thread).contains("Sunset reply 21.\nsam\n2024-01-20 9:21 PM\nSunset reply 22."));
		// From row 3 of the last page, the previous button goes back to page 2.
		list(thread).setSelection(3);
		idleFor(50);
		thread.findViewById(R.id.prev).performClick();
		waitText(thread, "2/3 pages");
	}

	/** The thread's title carries the topic's prefix only where the settings show it in threads. */
	@Test
	public void titleShowsPrefixWhereSettingsSay() throws Exception {
		// With the default prefix setting, the thread title carries [Finished]. Once prefixes are
		// set to show in topic lists only, thread 27 opened directly shows the plain title.
		TabForumActivity tab = showcase("sam", "cotton42");
		clickRow(tab, "Gold Bike design");
		waitText((ThreadActivity) next(tab), " posts\n[Finished] Gold Bike design\n");
		setting(TapPreferenceActivity.PREFIX, "Show in topic lists");
		waitText(thread("27", null, 0, false), " posts\nGold Bike design\n");
	}
}
