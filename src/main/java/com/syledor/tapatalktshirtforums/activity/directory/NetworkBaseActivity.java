package com.syledor.tapatalktshirtforums.activity.directory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Base Activity of the directory screens: shared list adapter, list, progress dialog and the UI handler that updateUI posts to.
 */
public class NetworkBaseActivity extends Activity {
	protected BaseAdapter mNetworkAdapter;
	protected ListView networkItemList;
	protected ProgressDialog mProgressDialog;
	protected Handler mUIhandler;

	/**
	 * Hands a what-code and its data to the subclass's handler on the UI thread.
	 */
	public void updateUI(int what, Object data) {
		mUIhandler.sendMessage(mUIhandler.obtainMessage(what, data));
	}
}
