/*
 * Shared checks for the directory and favourites tests: whether a tap opened a forum, and which
 * favourite ids the database holds. The class-level Config applies AppTestBase's RealTabHost and
 * RealTabSpec shadows to every subclass test.
 */
package com.syledor.tapatalktshirtforums.directory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.syledor.tapatalktshirtforums.AppTestBase;
import com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity;
import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.activity.directory.EntryActivity;
import com.syledor.tapatalktshirtforums.alarm.NotificationAlarmService;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;
import com.syledor.tapatalktshirtforums.sqlhelper.FavoriateSqlHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Helpers of the directory tests: the opened forum and the favourites.
 */
@Config(shadows = { AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class })
public abstract class DirectoryTestBase extends AppTestBase {

	/** Checks that the forum was opened: the session's status and the started tab host. */
	protected static void assertOpened(Activity from, String url) {
		// Robolectric hands each recorded started intent out once, so a second call after the same
		// tap would get null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ForumNavigationActivity.class.getName(), intent.getComponent().getClassName());
		// The url is read from the application-wide forum status set when the forum opens, not
		// from the intent.
		assertEquals(url, ((Tapatalkpro) from.getApplication()).getForumStatus().getUrl());
	}

	// Uses the database name and version from the app's string resources, so tests read the same
	// database the activities write. A non-numeric version string would throw
	// NumberFormatException.
	protected static FavoriateSqlHelper favourites(Context context) {
		return new FavoriateSqlHelper(context, context.getString(R.string.database_name), null,
				Integer.parseInt(context.getString(R.string.database_version)));
	}

	// Keeps only the ids, in the helper's order, so tests can compare against strings such as
	// "[1]" or "[]".
	protected static ArrayList<String> favouriteIds(Context context) {
		ArrayList<String> ids = new ArrayList<String>();
		for (TapatalkForum forum : favourites(context).getFavrivate()) {
			ids.add(forum.getId());
		}
		return ids;
	}
}
