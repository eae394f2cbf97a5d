/*
 * Shows the reported posts of the current forum inside a vertical container that a
 * ReportedPostAdapter fills. onCreate takes the shared ForumStatus from the application, starts
 * the tracker and calls updateLatestTopic, which creates the adapter on first use and starts its
 * refresh behind progress dialog 0. The adapter reports back through updateUI, which posts to a
 * main-thread Handler, and through updateDialog, which drives the progress dialog saved when
 * dialog 0 was built. The long-press and moderation dialogs all read the item at the adapter's
 * long-click position, so that position must be set before those dialog ids are shown.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumMenuAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.ReportedPostAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.TopicInterface;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.Post;
import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.util.CustomTracker;
import com.syledor.tapatalktshirtforums.util.DialogUtil;

public class TabReportActivity extends Activity implements
		ForumActivityStatus, TopicInterface {
	private ForumStatus forumStatus;

	private ReportedPostAdapter mReportedPostAdapter = null;
	private ProgressDialog mProgressDlg;
	private TabReportActivity mActivity;
	private LinearLayout container;
	private CustomTracker tracker;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * updateUI calls from worker threads run here; only what value 14 is acted on, by redrawing
	 * the adapter's icons.
	 */
	private Handler mUIhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 14:
				if (mReportedPostAdapter != null)
					mReportedPostAdapter.updateIcons();
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Self reference used by the dialog, string and progress calls below.
		mActivity = this;

		// This Object is global data anywhere in this application
		forumStatus = ((Tapatalkpro) TabReportActivity.this.getApplication())
				.getForumStatus();

		// tracker init here
		tracker = CustomTracker.getInstance();
		tracker.start(getString(R.string.analytics_code), 20, this);

		// On a fresh instance container is null, so this builds the vertical root that the adapter
		// later fills through setView.
		if (container == null) {
			container = new LinearLayout(getApplicationContext());
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
		}
		setContentView(container);

		updateLatestTopic(true);
	}

	/**
	 * Progress is shown only when there is nothing on screen yet (no adapter, or an empty one);
	 * the first call creates the adapter and always refreshes it, while later calls refresh only
	 * when forceRefresh is true.
	 */
	public void updateLatestTopic(boolean forceRefresh) {
		if (mReportedPostAdapter == null
				|| mReportedPostAdapter.getCount() == 0)
			showProgress();

		if (mReportedPostAdapter == null) {
			// The adapter gets the forum URL from the shared ForumStatus and receives the
			// container before refresh, so loaded rows have a view to go into.
			mReportedPostAdapter = new ReportedPostAdapter(mActivity,
					forumStatus.getUrl());
			mReportedPostAdapter.setView(container);
			mReportedPostAdapter.refresh();
		} else {
			if (forceRefresh)
				mReportedPostAdapter.refresh();
		}
	}

	public void showProgress() {
		// The first showDialog(0) goes through onCreateDialog case 0; any exception is printed and
		// ignored.
		try {
			mActivity.showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Menu
	 */

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is the API level as a string; it is parsed so it can be compared with
		// GINGERBREAD to pick the newer icon set.
		int sdk_int = new Integer(Build.VERSION.SDK).intValue();
		// This runs each time the menu opens, so group 0 is cleared first; without it the refresh
		// and mark-read items would be added again on every opening.
		menu.removeGroup(0);

		MenuItem refresh = menu.add(0, 6, 0,
				mActivity.getString(R.string.forumnavigateactivity_menu_refresh));
		if (sdk_int >= Build.VERSION_CODES.GINGERBREAD) {
			refresh.setIcon(R.drawable.menu_refresh_new);
		} else {
			refresh.setIcon(R.drawable.menu_refresh);
		}

		
			// Mark-read is offered only when the user is logged in and the adapter's runtime class
			// name equals ForumAdapter's exactly; a subclass would not match.
			boolean isAdapterSubscribe = mReportedPostAdapter.getClass()
					.getName().equals((ForumAdapter.class).getName());
			if (forumStatus.isLogin() && isAdapterSubscribe) {
				MenuItem mark = menu.add(0, 17, 0,
						mActivity.getString(R.string.forumnavigateactivity_menu_markread));
				if (sdk_int >= Build.VERSION_CODES.GINGERBREAD) {
					mark.setIcon(R.drawable.menu_mark_read_new);
				} else {
					mark.setIcon(R.drawable.menu_mark_read);
				}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;

		// Item 6 shows progress and forces a reload, item 17 requests dialog 23, and any other id
		// gets the default handling, whose result is returned.
		switch (item.getItemId()) {
		case 6:
			showProgress();
			updateLatestTopic(true);
			break;

		case 17:
			showDialog(23);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog basic_dialog = null;
		switch (id) {
		case 0:
			// Pressing back on this cancelable dialog marks the adapter's operation as cancelled
			// on key down; returning false still lets the dialog handle back and close.
			ProgressDialog progressDlg = new ProgressDialog(this);
			progressDlg.setMessage(mActivity
					.getString(R.string.connecting_to_server));
			progressDlg.setIndeterminate(true);
			progressDlg.setCancelable(true);
			progressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						if (mReportedPostAdapter != null
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							mReportedPostAdapter.setOpCancel(true);
						}
						return false;
					}
					return false;
				}
			});

			basic_dialog = progressDlg;
			// Saved so updateDialog changes this same dialog as the adapter reports progress.
			this.mProgressDlg = progressDlg;
			break;

		case 5:
			// The reported items are posts. MODERATE checks for a Topic and returns no dialog
			// otherwise.
			Post post = (Post) mReportedPostAdapter.getItem(mReportedPostAdapter
					.getmLongclickItemPosition());
			// The post builds its own long-press dialog, acting through the adapter and this
			// activity.
			basic_dialog = post.getLongClickDialog(mReportedPostAdapter,
					TabReportActivity.this);
			break;

		case ForumMenuAdapter.LOGIN_MOD:
			basic_dialog = DialogUtil.getLoginModDialog(mActivity, forumStatus,
					mReportedPostAdapter);
			break;

		case ForumMenuAdapter.MODERATE:
			if (mReportedPostAdapter.getItem(mReportedPostAdapter
					.getmLongclickItemPosition()) instanceof Topic) {
				Topic topic = (Topic) mReportedPostAdapter
						.getItem(mReportedPostAdapter
								.getmLongclickItemPosition());
				basic_dialog = DialogUtil.getModerateDialog(mActivity,
						forumStatus, mReportedPostAdapter, topic);
			}
			break;

		case ForumMenuAdapter.DELETE:
			Topic topic = (Topic) mReportedPostAdapter.getItem(mReportedPostAdapter.getmLongclickItemPosition());
			basic_dialog = DialogUtil.getDeleteDialog(mActivity, topic,
					mReportedPostAdapter);
			break;

		// Ban and delete-all both use the real name of the poster of the long-clicked Post.
		case ForumMenuAdapter.BAN:
			post = (Post) mReportedPostAdapter.getItem(mReportedPostAdapter.getmLongclickItemPosition());
			basic_dialog = DialogUtil.getBanDialog(mActivity, post.getRealName(),
					mReportedPostAdapter);
			break;

		case ForumMenuAdapter.DELETE_ALL_POSTS:
			post = (Post) mReportedPostAdapter.getItem(mReportedPostAdapter.getmLongclickItemPosition());
			basic_dialog = DialogUtil.getDeleteAllPostDialog(mActivity,
					post.getRealName());
			break;
		}
		// Ids without a case return null.
		return basic_dialog;
	}

	/**
	 * ForumActivityStatus relative
	 */

	public void closeProgress() {
		try {
			// Any failure, such as dialog 0 never having been shown, is ignored without a message.
			mActivity.dismissDialog(0);
		} catch (Exception e) {
		}
	}

	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	@Override
	public CustomTracker getTracker() {
		return this.tracker;
	}

	@Override
	public void updateDialog(int op) {
		// Uses the dialog saved in onCreateDialog; mProgressDlg stays null until dialog 0 is first
		// created.
		DialogUtil.updateProgressDialog(mProgressDlg, op, mActivity);
	}

	/**
	 * Left empty: this activity keeps its one adapter and ignores adapter switching.
	 */
	@Override
	public void setActiveAdapter(ForumRootAdapter adapter) {

	}

	@Override
	public void setTabAdapter(ForumRootAdapter adapter) {

	}

	/**
	 * Topic Interface
	 */

	public void updateUI(int what, Object obj) {
		// Wrapping the update in a Message moves it onto the handler's thread, so adapters may
		// call this from worker threads.
		Message msg = mUIhandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mUIhandler.sendMessage(msg);
	}

	/**
	 * On Activity Result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 8 is handled, by redrawing the list; resultCode and data are not used.
		switch (requestCode) {
		case 8:
			if (mReportedPostAdapter != null)
				mReportedPostAdapter.notifyDataSetChanged();
			break;
		}
	}

}
