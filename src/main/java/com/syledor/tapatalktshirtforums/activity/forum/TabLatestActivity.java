/*
 * Builds a header (a radio group and a total label) above a FrameLayout, then shows list 0. Each
 * radio choice maps, by its position in the group, to an index into FLAGS and adapters. show
 * creates the adapter for that index on first use, or otherwise asks it to show its total again.
 * It then swaps that adapter's ListView into the container. mAdapter tracks the visible list, so
 * message 14 redraws only that one.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.adapter.forum.LatestTopicAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.OldLatestTopicAdapter;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.util.CustomTracker;

/**
 * The Topics tab: latest topics, and for a signed-in user unread and participated ones, chosen in a
 * radio group, each list built once (LatestTopicAdapter; OldLatestTopicAdapter with get_new_topic
 * where the forum lacks the newer calls, without the choice). tv shows the list's total.
 */
public class TabLatestActivity extends Activity implements ForumActivityStatus {
	/**
	 * The order matches the radio buttons: index 0 is latest, 1 unread, 2 participated.
	 */
	private static final String[] FLAGS = { LatestTopicAdapter.LATEST, LatestTopicAdapter.UNREAD,
			LatestTopicAdapter.PARTICIPATED };
	public TextView tv;
	private ForumStatus forumStatus;
	private CustomTracker tracker;
	private FrameLayout container;
	private LatestTopicAdapter[] adapters = new LatestTopicAdapter[FLAGS.length];
	private LatestTopicAdapter mAdapter;

	private Handler mUIhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 14) {
				mAdapter.notifyDataSetChanged();
			} else if (msg.what == 13) {
				Toast.makeText(TabLatestActivity.this, getString(R.string.forum_error_msg), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		tracker = CustomTracker.getInstance();
		tracker.start(getString(R.string.analytics_code), 20, this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		View header = getLayoutInflater().inflate(R.layout.last_topic_radio_group, null);
		tv = (TextView) header.findViewById(R.id.latest_section_title);
		final RadioGroup group = (RadioGroup) header.findViewById(R.id.latest_display_type);
		// Unread is hidden for guests, and Participated also needs forum support. A hidden button
		// cannot be chosen, so show only gets indexes that apply.
		group.getChildAt(1).setVisibility(forumStatus.isLogin() ? View.VISIBLE : View.GONE);
		group.getChildAt(2).setVisibility(forumStatus.isLogin() && forumStatus.isSupportPartcipate() ? View.VISIBLE
				: View.GONE);
		// Without get-latest support the whole group is hidden, so only index 0 is ever shown.
		group.setVisibility(forumStatus.isSupportGetLatest() ? View.VISIBLE : View.GONE);
		// Checked before the listener is attached, so this does not call show; onCreate calls
		// show(0) itself.
		group.check(group.getChildAt(0).getId());
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// The checked id becomes the button's position; for example, the second button
				// gives 1, unread.
				show(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		root.addView(header);
		container = new FrameLayout(this);
		// A height of 0 with weight 1 lets the list fill whatever space the header leaves.
		root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		setContentView(root);
		show(0);
	}

	private void show(int index) {
		if (adapters[index] == null) {
			// The adapter type is chosen at creation from the forum's support;
			// OldLatestTopicAdapter is used otherwise.
			adapters[index] = forumStatus.isSupportGetLatest() ? new LatestTopicAdapter(this, forumStatus.getUrl(),
					FLAGS[index]) : new OldLatestTopicAdapter(this, forumStatus.getUrl(), FLAGS[index]);
		} else {
			// A reused adapter keeps its loaded rows and only puts its total back in the label.
			adapters[index].showTotal();
		}
		mAdapter = adapters[index];
		// Only one list is in the container at a time; the others are detached but keep their
		// state in adapters.
		container.removeAllViews();
		container.addView(mAdapter.mListView);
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
		mUIhandler.sendMessage(mUIhandler.obtainMessage(what, data));
	}
}
