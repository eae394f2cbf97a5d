package com.syledor.tapatalktshirtforums.activity.directory;

import android.app.Activity;

/**
 * Directory category screen hosting CategoryAdapter.
 */
public class CategoryActivity extends Activity {

	public void updateDialog(int op) {
		throw new UnsupportedOperationException();
	}

	public void updateUI(int what, Object data) {
		throw new UnsupportedOperationException();
	}
}
