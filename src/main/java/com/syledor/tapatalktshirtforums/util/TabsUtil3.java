/*
 * Thin wrapper that gives a tab both a text label and an icon through TabSpec.setIndicator.
 */
package com.syledor.tapatalktshirtforums.util;

import android.graphics.drawable.Drawable;
import android.widget.TabHost.TabSpec;

/**
 * Sets a tab indicator from a title and an icon (SDK below 4).
 */
public class TabsUtil3 {

	public static void setTabIndicator(TabSpec spec, String title, Drawable icon) {
		spec.setIndicator(title, icon);
	}
}
