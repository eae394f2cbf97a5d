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
 * Helpers of the directory tests: the launcher, the screens it starts, list clicks, favourites.
 */
@Config(shadows = { DirectoryTestBase.NoPings.class, DirectoryTestBase.RealTabHost.class,
		DirectoryTestBase.RealTabSpec.class })
public abstract class DirectoryTestBase extends AppTestBase {

	/** Keeps the launcher's alarm set-up (issue 2) out of these tests until it lands. */
	@Implements(NotificationAlarmService.class)
	public static class NoPings {
		@Implementation
		protected static void setupPings(Context context) {
		}
	}

	/** Lets TabHost run its own code: Robolectric's shadow of it never shows a tab's content. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** A user's finger drives the screens: lists keep no selection and tabs take no focus. */
	@Before
	public void touchMode() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** The launcher after its splash. */
	protected EntryActivity launcher() {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		idleFor(2500);
		return entry;
	}

	/** Clicks a launcher row and starts the screen it asks for. */
	protected Activity fromLauncher(int row) {
		EntryActivity entry = launcher();
		click((ListView) entry.findViewById(R.id.entrylist), row);
		return next(entry);
	}

	/** Starts the activity that the given one asked for last. */
	protected static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void click(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	/** The list the activity shows. */
	protected static ListView list(Activity activity) {
		return findList(activity.getWindow().getDecorView());
	}

	private static ListView findList(View view) {
		if (view instanceof ListView && view.isShown()) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static void waitText(final Activity activity, final String text) throws Exception {
		try {
			waitFor(text, new Callable<Boolean>() {
				public Boolean call() {
					return screenText(activity).contains(text);
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("\"" + text + "\" not in:\n" + screenText(activity));
		}
	}

	/** Checks that the forum was opened: the session's status and the started tab host. */
	protected static void assertOpened(Activity from, String url) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ForumNavigationActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, ((Tapatalkpro) from.getApplication()).getForumStatus().getUrl());
	}

	protected static FavoriateSqlHelper favourites(Context context) {
		return new FavoriateSqlHelper(context, context.getString(R.string.database_name), null,
				Integer.parseInt(context.getString(R.string.database_version)));
	}

	protected static ArrayList<String> favouriteIds(Context context) {
		ArrayList<String> ids = new ArrayList<String>();
		for (TapatalkForum forum : favourites(context).getFavrivate()) {
			ids.add(forum.getId());
		}
		return ids;
	}
}
