package com.syledor.tapatalktshirtforums.activity.directory;

import android.app.Activity;

/**
 * Screen listing a directory category's children through SubCategoryAdapter.
 */
public class SubCategoryActivity extends Activity {
	public Integer numOfForumsOnNetwork;

	public void updateUI(int what, Object data) {
		throw new UnsupportedOperationException();
	}
}
