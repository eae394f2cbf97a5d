/*
 * Shared plumbing for the directory screens: subclasses set mUIhandler in onCreate and fill
 * mNetworkAdapter and networkItemList, adapters report through updateUI() and updateDialog(), and
 * the dialog from createProgressDialog() routes Back to the adapter's cancel flag.
 */
package com.syledor.tapatalktshirtforums.activity.directory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;

/**
 * Base Activity of the directory screens: shared list adapter, list, progress dialog and the UI handler that updateUI posts to.
 */
public class NetworkBaseActivity extends Activity {
	/** Progress texts of the engine's stages 0 to 3. */
	static final int[] STAGES = { R.string.connecting_to_server, R.string.sending_request_to_server,
			R.string.receiving_from_server, R.string.processing };
	protected BaseAdapter mNetworkAdapter;
	protected ListView networkItemList;
	protected ProgressDialog mProgressDialog;
	protected Handler mUIhandler;

	/**
	 * Hands a what-code and its data to the subclass's handler on the UI thread.
	 */
	public void updateUI(int what, Object data) {
		// Callable off the UI thread, since the message runs on the handler's own thread;
		// mUIhandler must be set before the first call.
		mUIhandler.sendMessage(mUIhandler.obtainMessage(what, data));
	}

	/**
	 * The progress dialog of the request of mNetworkAdapter (a CallBackInterface): Back cancels
	 * the request, whose answer is then dropped.
	 */
	protected ProgressDialog createProgressDialog(String message) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				((CallBackInterface) mNetworkAdapter).setOpCancel(true);
			}
		});
		return mProgressDialog;
	}

	/**
	 * Shows the engine's stage in the progress dialog; screens without one (their lists' loading
	 * footer stands for the progress) show nothing.
	 */
	public void updateDialog(int op) {
		if (mProgressDialog != null) {
			// op must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
			mProgressDialog.setMessage(getString(STAGES[op]));
		}
	}
}
