package com.syledor.tapatalktshirtforums.activity.directory;

import android.app.Activity;
import android.widget.BaseAdapter;

/**
 * Browser of the forums of one directory category, hosting its adapters.
 */
public class TapatalkNetworkActivity extends Activity implements DirectoryActivityInterface {

	public void setAdapter(BaseAdapter adapter) {
		throw new UnsupportedOperationException();
	}

	public void updateDialog(int op) {
		throw new UnsupportedOperationException();
	}

	public void updateUI(int what, Object data) {
		throw new UnsupportedOperationException();
	}
}
