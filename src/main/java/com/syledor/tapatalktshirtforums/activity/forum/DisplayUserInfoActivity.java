/*
 * Builds a ListView whose single non-selectable header holds the avatar, the name, a field
 * container and a TabHost, then fires get_user_info. callBack fills the fields and starts the
 * avatar download. The TabHost's content is a dummy view. Switching tab swaps the ListView's
 * adapter between topicAdapter and a postAdapter built only when needed. Clicks are forwarded to
 * the current adapter with the header offset removed. Adapters and the avatar thread report back
 * through updateUI, which posts to mUIhandler so that view changes happen on the main thread.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.UserPostAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.UserTopicAdapter;
import com.syledor.tapatalktshirtforums.bean.BaseBean;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.util.CustomTracker;
import com.syledor.tapatalktshirtforums.util.TabsUtil4;
import com.syledor.tapatalktshirtforums.util.TapatalkEngine;
import com.syledor.tapatalktshirtforums.util.Util;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A user's profile (extra userName; get_user_info): avatar, name, the fields the forum gives (posts,
 * joined, its custom fields), then in two tabs the user's topics (UserTopicAdapter) and posts
 * (UserPostAdapter, built when its tab is first shown), both asked for by the user's name. One
 * list holds it all: the profile and the tabs are its header, the tab chosen gives its rows.
 */
public class DisplayUserInfoActivity extends Activity implements ForumActivityStatus, CallBackInterface {
	private ForumStatus forumStatus;
	private String userName;
	private ListView mListView;
	private TabHost mTabHost;
	private LinearLayout fields;
	private ImageView icon;
	private UserTopicAdapter topicAdapter;
	private UserPostAdapter postAdapter;
	/** The avatar, downloaded by its loader. */
	private BaseBean avatar = new BaseBean();
	/**
	 * Downloads into avatar; the handler later reads avatar's local icon uri to build the bitmap.
	 */
	private Util.BitMapLoader loader = new Util.BitMapLoader();

	private Handler mUIhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On any of these messages, the avatar is decoded once: the first time a local copy
			// exists and no bitmap is set yet. Both lists are then redrawn. postAdapter is still
			// null if the Posts tab was never shown.
			if (msg.what == 1 || msg.what == 18 || msg.what == 14) {
				if (avatar.getIcon() == null && avatar.getLocalIconUri() != null) {
					avatar.setIcon(Util.getRemotePic(avatar.getLocalIconUri()));
					icon.setImageBitmap(avatar.getIcon());
				}
				topicAdapter.notifyDataSetChanged();
				if (postAdapter != null) {
					postAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 13) {
				// For message 13, msg.obj must be a HashMap holding an "errormessage" string.
				Toast.makeText(DisplayUserInfoActivity.this, (String) ((HashMap) msg.obj).get("errormessage"),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		userName = getIntent().getStringExtra("userName");
		LinearLayout header = new LinearLayout(this);
		header.setOrientation(LinearLayout.VERTICAL);
		icon = new ImageView(this);
		icon.setImageResource(R.drawable.default_avatar);
		// A fixed size of 96 by 96 raw pixels.
		header.addView(icon, new LinearLayout.LayoutParams(96, 96));
		TextView name = new TextView(this);
		name.setText(userName);
		name.setTextAppearance(this, android.R.style.TextAppearance_Large);
		header.addView(name);
		fields = new LinearLayout(this);
		fields.setOrientation(LinearLayout.VERTICAL);
		header.addView(fields);
		mTabHost = (TabHost) LayoutInflater.from(this).inflate(R.layout.tabs1, null);
		mTabHost.setup();
		addTab(R.string.ModerationActivity_item_thread);
		addTab(R.string.ModerationActivity_item_post);
		header.addView(mTabHost);
		mListView = new ListView(this);
		// The header is added before setAdapter, with isSelectable false, so it is not clickable.
		// Every row position is shifted by getHeaderViewsCount().
		mListView.addHeaderView(header, null, false);
		topicAdapter = new UserTopicAdapter(this, forumStatus.getUrl(), params());
		mListView.setAdapter(topicAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, with one header, a click on the first topic row arrives as 1 and is
				// passed on as 0.
				position -= mListView.getHeaderViewsCount();
				if (getCurAdapter() == topicAdapter) {
					topicAdapter.onItemClick(parent, view, position, id);
				} else {
					postAdapter.onItemClick(parent, view, position, id);
				}
			}
		});
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// Built only on the first visit to tab 1, so it receives whatever avatar uri the
				// download has produced by then, possibly null.
				if (mTabHost.getCurrentTab() == 1 && postAdapter == null) {
					postAdapter = new UserPostAdapter(DisplayUserInfoActivity.this, forumStatus.getUrl(), params(),
							userName, userName, avatar.getLocalIconUri());
				}
				// Swapping the adapter keeps the same ListView and header. The previous adapter
				// keeps its rows for when its tab is shown again.
				mListView.setAdapter(mTabHost.getCurrentTab() == 0 ? topicAdapter : postAdapter);
			}
		});
		setContentView(mListView);
		// The engine is not kept; its result arrives in callBack.
		new TapatalkEngine(forumStatus.getUrl(), this, TapPreferenceActivity.getSFR(this), forumStatus).call(
				"get_user_info", params());
	}

	private void addTab(int title) {
		String text = getString(title);
		TabHost.TabSpec spec = mTabHost.newTabSpec(text);
		TabsUtil4.setTabIndicator(spec, Util.prepareTabView(text, this, forumStatus));
		spec.setContent(R.id.dummycontent);
		mTabHost.addTab(spec);
	}

	/** The user's name, as the user calls take it. */
	private ArrayList params() {
		ArrayList params = new ArrayList();
		params.add(userName.getBytes(Charset.forName("UTF-8")));
		return params;
	}

	private ForumRootAdapter getCurAdapter() {
		return mTabHost.getCurrentTab() == 0 ? topicAdapter : postAdapter;
	}

	/** The profile: its fields, and the avatar's download. */
	public void callBack(ArrayList result) {
		// Index 2 is the success flag and index 1 the payload: a HashMap on success, otherwise the
		// message text.
		if (!Boolean.TRUE.equals(result.get(2))) {
			Toast.makeText(this, (String) result.get(1), Toast.LENGTH_LONG).show();
			return;
		}
		HashMap info = (HashMap) result.get(1);
		// post_count is printed as given; a missing value shows as "null".
		field(getString(R.string.user_posts_conut), String.valueOf(info.get("post_count")));
		if (info.get("reg_time") != null) {
			field(getString(R.string.user_create_time), DateFormat.getDateInstance().format((Date) info.get("reg_time")));
		}
		// Each custom field is a map whose name and value may be byte arrays or strings; text
		// handles either.
		Object[] custom = (Object[]) info.get("custom_fields_list");
		for (int i = 0; custom != null && i < custom.length; i++) {
			field(text(((HashMap) custom[i]).get("name")), text(((HashMap) custom[i]).get("value")));
		}
		if (info.get("display_text") != null) {
			// A null name makes field show the value alone, without a label.
			field(null, text(info.get("display_text")));
		}
		String url = (String) info.get("icon_url");
		// The download runs only with a non-empty url and the avatar setting on; otherwise the
		// default avatar stays.
		if (url != null && url.length() > 0 && TapPreferenceActivity.isShowAvatar(this)) {
			loader.addElement(avatar, url);
			loader.startDownload();
			// waitForDownload blocks, so it runs on its own thread. updateUI(14) then posts to the
			// handler, which sets the bitmap on the main thread.
			new Thread() {
				public void run() {
					loader.waitForDownload();
					updateUI(14, null);
				}
			}.start();
		}
	}

	private void field(String name, String value) {
		TextView field = new TextView(this);
		field.setText(name == null ? value : name + ": " + value);
		fields.addView(field);
	}

	private static String text(Object value) {
		// Byte arrays are decoded as UTF-8, a String is returned as is, and null stays null.
		return value instanceof byte[] ? new String((byte[]) value, Charset.forName("UTF-8")) : (String) value;
	}

	public void updateUI(int what, Object data) {
		mUIhandler.sendMessage(mUIhandler.obtainMessage(what, data));
	}

	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	public CustomTracker getTracker() {
		// No tracker here; callers get null.
		return null;
	}

	public void showProgress() {
	}

	public void closeProgress() {
	}

	public void updateDialog(int dlgType) {
	}

	public boolean isOpCancel() {
		return isFinishing();
	}

	public void setOpCancel(boolean opCancel) {
	}

	public void updateSubclassDialog(int op) {
	}
}
