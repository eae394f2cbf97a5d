/*
 * Builds the launcher activity under Robolectric and moves the main looper's clock on by 2.5 s so
 * the splash's delayed task fires. It then prints the title and every visible text line between
 * dashed lines. AppTestBase's @Before methods start the server and touch mode first.
 */
package com.syledor.tapatalktshirtforums;

import android.app.Activity;

import com.syledor.tapatalktshirtforums.activity.directory.EntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: starts the stand-ins, launches the launcher in Robolectric through
 * the real manifest and resources, lets the splash run out, and prints what the screen shows.
 * Not a test: it asserts nothing (surefire runs it only when named with -Dtest=AppStarter).
 */
public class AppStarter extends AppTestBase {
	@Test
	public void start() throws Exception {
		Activity launcher = Robolectric.buildActivity(EntryActivity.class).setup().get();
		idleFor(2500);
		System.out.println("---- " + launcher.getTitle() + " ----");
		System.out.print(screenText(launcher));
		System.out.println("----");
	}
}
