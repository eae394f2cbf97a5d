/*
 * Keeps one current list adapter, mAdapter. setTabAdapter replaces it and pushes the old one on a
 * stack. Back pops that stack and calls showView on the restored adapter, caching a topic list
 * first. The root ForumAdapter, created in onCreate, sits at the bottom of the stack once a deeper
 * list is shown. Dialogs, menus and search all act on mAdapter, reading the long-pressed row from
 * its mLongclickItemPosition. Adapters report back through updateUI, which posts to mUIhandler.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity;
import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumMenuAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.SubForumAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.TopicInterface;
import com.syledor.tapatalktshirtforums.bean.Forum;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.util.CustomTracker;
import com.syledor.tapatalktshirtforums.util.DialogUtil;

import java.util.Stack;

/**
 * The Forums tab, also opened on its own with the extra sub_forum_id (a forum link in a post): the
 * forum tree from its root list (ForumAdapter), a forum with only sub-forums (SubOnlyForumAdapter),
 * a forum with topics (SubForumAdapter). The list shown is mAdapter; the lists it replaced wait on
 * a stack for Back. Guests get the sign-in dialog (3), the register page and the forum in the
 * browser; dialog 13 is the new topic's prefix choice, 22 a protected forum's password; a long-press
 * shows a topic's menu (5) or a forum's subscription (12), whose moderator entries show the topic's
 * moderator dialogs (27, 32, 35, 36, 38). The search key in a forum with topics
 * searches that forum.
 */
public class TabForumActivity extends Activity implements ForumActivityStatus, TopicInterface {
	private ForumStatus forumStatus;
	private CustomTracker tracker;
	private ForumRootAdapter mAdapter;
	/**
	 * Holds the adapters to return to, the most recent on top; it is empty while the root list is
	 * shown.
	 */
	private Stack<ForumRootAdapter> forumStack = new Stack<ForumRootAdapter>();

	private Handler mUIhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For a forum with topics, the redraw goes to SubForumAdapter's current inner adapter
			// rather than to mAdapter itself.
			if (msg.what == 14) {
				(mAdapter instanceof SubForumAdapter ? ((SubForumAdapter) mAdapter).getCurAdapter() : mAdapter)
						.notifyDataSetChanged();
			} else if (msg.what == 13) {
				Toast.makeText(TabForumActivity.this, getString(R.string.forum_error_msg), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		tracker = CustomTracker.getInstance();
		tracker.start(getString(R.string.analytics_code), 20, this);
		// The root list; no content view is set in this method.
		mAdapter = new ForumAdapter(this, forumStatus.getUrl());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only unwinds the stack. With an empty stack, it falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !forumStack.empty()) {
			// The topic adapter caches its data before it is replaced.
			if (mAdapter instanceof SubForumAdapter) {
				((SubForumAdapter) mAdapter).cacheTopicData();
			}
			mAdapter = forumStack.pop();
			mAdapter.showView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setTabAdapter(ForumRootAdapter adapter) {
		// Setting the same adapter again pushes nothing, so Back never returns to the list already
		// shown.
		if (adapter != mAdapter) {
			forumStack.push(mAdapter);
			mAdapter = adapter;
		}
	}

	public void setActiveAdapter(ForumRootAdapter adapter) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Sign-in dialog: the typed name and password go to signIn when the positive button is
		// pressed.
		case 3:
			final View login = LayoutInflater.from(this).inflate(R.layout.textentry, null);
			return new AlertDialog.Builder(this).setTitle(getString(R.string.forumnavigateactivity_menu_login))
					.setView(login).setPositiveButton(getString(R.string.login_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									signIn(((EditText) login.findViewById(R.id.username_edit)).getText().toString(),
											((EditText) login.findViewById(R.id.password_edit)).getText().toString());
								}
							}).setNegativeButton(getString(R.string.dlg_negative_button), null).create();
		case 5:
			// Built from the row last long-pressed. The item there must be a Topic for case 5 and
			// the moderator ids, and a Forum for case 12.
			return ((Topic) mAdapter.getItem(mAdapter.mLongclickItemPosition)).getLongClickDialog(mAdapter, this);
		case ForumMenuAdapter.DELETE:
		case ForumMenuAdapter.LOGIN_MOD:
		case ForumMenuAdapter.BAN:
		case ForumMenuAdapter.DELETE_ALL_POSTS:
		case ForumMenuAdapter.MODERATE:
			return DialogUtil.getTopicDialog(id, this, forumStatus, mAdapter, (Topic) mAdapter
					.getItem(mAdapter.mLongclickItemPosition));
		case 12:
			return ((Forum) mAdapter.getItem(mAdapter.mLongclickItemPosition)).getSubscribeDialog(mAdapter, this);
		case 13:
			// Only valid while mAdapter is a SubForumAdapter.
			return ((SubForumAdapter) mAdapter).getPrefixDialog();
		case 22:
			LinearLayout entry = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loginforum, null);
			// The password field is taken as the layout's first child.
			final EditText password = (EditText) entry.getChildAt(0);
			return new AlertDialog.Builder(this).setTitle(getString(R.string.login_forum_title)).setView(entry)
					.setPositiveButton(getString(R.string.report_dialog_postive_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The password goes to the current adapter, which is the one
									// for the protected forum.
									mAdapter.loginForum(password.getText().toString());
								}
							}).setNegativeButton(getString(R.string.dlg_negative_button), null).create();
		}
		// Any other id yields null, so no dialog is created.
		return null;
	}

	/** Opens the forum session again, which signs in with this account (and saves it on success). */
	private void signIn(String user, String password) {
		// A blank name stops with a message. The password is not checked and may be empty.
		if (user.trim().length() == 0) {
			Toast.makeText(this, getString(R.string.forumnavigateactivity_username_not_be_empty), Toast.LENGTH_LONG)
					.show();
			return;
		}
		// The credentials are stored on the shared ForumStatus before ForumNavigationActivity
		// starts.
		forumStatus.setUser(user.trim());
		forumStatus.setPassword(password);
		startActivity(new Intent(this, ForumNavigationActivity.class));
		// The tab host Activity is finished too, so it does not stay behind the new screen.
		if (Tapatalkpro.getTabHostActivity() != null) {
			Tapatalkpro.getTabHostActivity().finish();
		}
		finish();
	}

	/** SearchPostActivity searches the forum named in app_data. */
	@Override
	public boolean onSearchRequested() {
		Bundle appData = null;
		// Outside a forum with topics, appData stays null and the search is not narrowed to a
		// forum.
		if (mAdapter instanceof SubForumAdapter) {
			appData = new Bundle();
			appData.putString("forum_id", mAdapter.getMForum().getId());
			appData.putString("forum_name", mAdapter.getMForum().getName());
		}
		// Starts with no initial query, no preselected text, and a local rather than global
		// search.
		startSearch(null, false, appData, false);
		return true;
	}

	public void openRegisterPage() {
		// A null registration url becomes empty. A relative one, such as "register.php", is
		// appended to getPrefectUrl(), while one starting with "http" is used as is. An empty one
		// opens getPrefectUrl() itself.
		String reg = forumStatus.getRegUrl() == null ? "" : forumStatus.getRegUrl();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reg.startsWith("http") ? reg : forumStatus
				.getPrefectUrl() + reg)));
	}

	public void openInBroswer() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forumStatus.getUrl())));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is prepared again before each showing; clearing group 0 first keeps items from
		// piling up.
		menu.removeGroup(0);
		// Refresh is offered only while no page is loading.
		if (!mAdapter.loadingMore) {
			menu.add(0, 7, 0, getString(R.string.forumnavigateactivity_menu_refresh)).setIcon(
					R.drawable.menu_refresh_new);
		}
		// An exact class comparison, so only a SubForumAdapter itself, not a subclass, counts as a
		// forum with topics here.
		boolean forum = mAdapter.getClass() == SubForumAdapter.class;
		if (forum && ((SubForumAdapter) mAdapter).canPost()) {
			menu.add(0, 1, 0, getString(R.string.forumnavigateactivity_menu_newtopic)).setIcon(R.drawable.menu_edit_new);
		}
		// Mark-read needs a signed-in user. It is offered at the root list, or in a forum with
		// topics when the forum supports marking sub-forums.
		if (forumStatus.isLogin() && (forum && forumStatus.isMarkSubForum() || mAdapter.getClass() == ForumAdapter.class)) {
			menu.add(0, 17, 0, getString(R.string.forumnavigateactivity_menu_markread)).setIcon(
					R.drawable.menu_mark_read_new);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Item 1 is added only for a SubForumAdapter, so this cast holds.
		case 1:
			((SubForumAdapter) mAdapter).startNewTopic();
			return true;
		case 17:
			// Marks the forum of the current adapter.
			mAdapter.getMForum().markForumRead(mAdapter, this);
			return true;
		case 7:
			mAdapter.refresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showProgress() {
	}

	public void closeProgress() {
	}

	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	public CustomTracker getTracker() {
		return tracker;
	}

	public void updateDialog(int dlgType) {
	}

	public void updateUI(int what, Object data) {
		// Posts to mUIhandler, so the work runs on the main thread whatever thread calls this.
		mUIhandler.sendMessage(mUIhandler.obtainMessage(what, data));
	}
}
