package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;

/**
 * Forum-tree tab; for guests it offers register and open-in-browser.
 */
public class TabForumActivity extends Activity {

	public void openInBroswer() {
		throw new UnsupportedOperationException();
	}

	public void openRegisterPage() {
		throw new UnsupportedOperationException();
	}
}
