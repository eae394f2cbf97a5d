/*
 * Adds to MoreTestBase what the moderation tests share. It reaches the Design Showcase topic list
 * through the Forums tab, long-presses a row that may be off screen, confirms the latest dialog
 * and waits for a given toast. Each waiting helper polls through waitFor, so a step never runs
 * before the screen it needs is shown.
 */
package com.syledor.tapatalktshirtforums.moderation;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;
import com.syledor.tapatalktshirtforums.more.MoreTestBase;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.ModerationCalls;

/** Helpers of the moderation tests: the stand-in's moderation state, dialogs and toasts. */
public abstract class ModerationTestBase extends MoreTestBase {
	/**
	 * The server's record of the moderation done on the given forum, read to check deletions and
	 * reports.
	 */
	protected ModerationCalls moderation(String host) {
		return server.getForum(host).moderationCalls;
	}

	/** The Forums tab of the open forum at Design Showcase's topics. */
	protected TabForumActivity designShowcase() throws Exception {
		TabForumActivity forums = tab(TabForumActivity.class, "Forums");
		waitText(forums, "T-Shirt Design");
		clickRow(forums, "T-Shirt Design");
		waitText(forums, "Design Showcase");
		clickRow(forums, "Design Showcase");
		waitText(forums, "Maroon Dragon design");
		return forums;
	}

	/** Long-presses the row holding the text once the list shows it, scrolling the list to it. */
	protected static void press(final Activity activity, final String text) throws Exception {
		// An array, so the poll's inner class can move the row on between calls.
		final int[] row = { 0 };
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				idleFor(20);
				ListView list = list(activity);
				if (screenText(activity).contains(text)) {
					return true;
				}
				// Moves the selection one row further on each poll, wrapping at the list's count;
				// max(1, …) keeps the modulo off zero while the list is empty.
				list.setSelection(row[0]++ % Math.max(1, list.getCount()));
				return false;
			}
		});
		longPress(activity, text);
	}

	/** Fills the latest dialog's text field (when given) and presses its OK button. */
	protected static AlertDialog confirm(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (text != null) {
			first(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		}
		// idleFor(1) lets the click's handlers run before the caller checks anything.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(1);
		return dialog;
	}

	protected static void waitToast(final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Resets the toast record so a later wait cannot match this same toast again.
		ShadowToast.reset();
	}
}
