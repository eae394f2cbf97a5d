package com.syledor.tapatalktshirtforums.activity.directory;

import android.app.Activity;

/**
 * Directory search screen hosting SearchDirectoryAdapter.
 */
public class SearchDirectoryActivity extends Activity {

	public void updateDialog(int op) {
		throw new UnsupportedOperationException();
	}

	public void updateUI(int what, Object data) {
		throw new UnsupportedOperationException();
	}
}
