/*
 * Base class for Robolectric tests. Before each test it starts StandInServer and turns on touch
 * mode, and it offers helpers that drive the UI through the main looper. idleFor moves the
 * looper's clock, and waitFor polls it while background threads finish. next builds the activity
 * an Intent names, and screenText flattens the view tree into the text most assertions compare.
 */
package com.syledor.tapatalktshirtforums;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.directory.EntryActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Runs a test in Robolectric against the stand-in servers (reset to their seed data before each
 * test); the app's fixed URLs reach them through the JVM's HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Set anew before each test, so subclasses can reach the running server through it.
	 */
	protected StandInServer server;

	@Before
	public void startStandIns() throws Exception {
		server = StandInServer.start();
	}

	/**
	 * Lets TabHost run its own code (Robolectric's shadow of it never shows a tab's content): for
	 * screens with their own tab layout, through @Config(shadows = { RealTabHost.class,
	 * RealTabSpec.class }); TabActivity keeps Robolectric's shadow.
	 */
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
		// 2.5 s passes the splash; EntryActivityTest shows the menu appearing at 2 s.
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		idleFor(2500);
		return entry;
	}

	/** Clicks a launcher row and starts the screen it asks for. */
	protected Activity fromLauncher(int row) {
		EntryActivity entry = launcher();
		// The row is an adapter position in R.id.entrylist; next then builds whatever activity the
		// click asked for.
		click((ListView) entry.findViewById(R.id.entrylist), row);
		return next(entry);
	}

	/** Starts the activity that the given one asked for last. */
	protected static Activity next(Activity from) {
		// The activity must have asked for a start, because the recorded intent is dereferenced;
		// reading it also takes it off the shadow's record.
		return next(from, shadowOf(from).getNextStartedActivity());
	}

	/** Starts the screen of the intent. */
	protected static Activity next(Activity from, Intent intent) {
		try {
			// The component's class name is loaded by reflection, so the intent must name an
			// explicit component.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps a list row and runs what the tap posts. */
	protected static void click(ListView list, int position) {
		// The position doubles as the row id; idleFor(1) then runs whatever the listener posted to
		// the UI thread.
		list.performItemClick(null, position, position);
		idleFor(1);
	}

	/** The list the activity shows. */
	protected static ListView list(Activity activity) {
		return findList(activity.getWindow().getDecorView());
	}

	private static ListView findList(View view) {
		// Only a shown list counts, so on a tabbed screen the visible tab's list is found and not
		// a hidden one; the search is depth-first in child order.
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
					// Checked after each looper pass, so text that a delivered callback puts into
					// a TextView counts straight away.
					return screenText(activity).contains(text);
				}
			});
		} catch (AssertionError e) {
			// The timeout is rethrown with the whole screen text, to show what was there instead.
			throw new AssertionError("\"" + text + "\" not in:\n" + screenText(activity));
		}
	}

	/**
	 * Runs the UI thread's due tasks until the condition holds, letting background calls finish;
	 * fails after thirty seconds (a busy machine is slow).
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, not looper time, because background threads run in real
		// time; the 10 ms sleeps between passes give them room.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the UI thread's clock run on, so delayed tasks (the splash timer) fire. */
	public static void idleFor(long millis) {
		// Moves the main looper's clock and runs every task that comes due; idleFor(2000) fires a
		// task posted with a 2000 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The text of every shown TextView under the activity's window, one per line. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// An invisible or gone view hides its whole subtree, so its children are skipped as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews add no line; lines come depth-first in child order, which is the order
		// the expected strings list.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
