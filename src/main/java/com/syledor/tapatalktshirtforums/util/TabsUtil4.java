/*
 * Thin wrapper that makes a whole View, such as one built by Util.prepareTabView, the tab's
 * indicator.
 */
package com.syledor.tapatalktshirtforums.util;

import android.view.View;
import android.widget.TabHost.TabSpec;

/**
 * Sets a tab indicator from a custom View (SDK 4 and above).
 */
public class TabsUtil4 {

	public static void setTabIndicator(TabSpec spec, View view) {
		spec.setIndicator(view);
	}
}
