/*
 * Builds the whole screen in code: one ListView fed by a DirectoryAdapter, a click listener, and a
 * UI handler that messages can be posted to. The adapter gets the list and the title string. Icon
 * refreshes come back to the handler as message 2.
 */
package com.syledor.tapatalktshirtforums.activity.directory;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.adapter.directory.DirectoryAdapter;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;

/**
 * The "active forums" list opened from EntryActivity: the directory's popular forums in one
 * DirectoryAdapter list (identify ""); a click saves the forum as favourite (per the auto-add
 * setting) and opens it.
 */
public class TapatalkNewForumActivity extends NetworkBaseActivity implements DirectoryActivityInterface {
	private TapatalkNewForumActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listener can pass the Activity itself to the adapter and to the
		// forum.
		mActivity = this;
		// mUIhandler is inherited from NetworkBaseActivity and is created here on the main thread,
		// so updateIcons runs on that thread whoever sends the message.
		mUIhandler = new Handler() {
			public void handleMessage(Message msg) {
				// 2: a batch of icons downloaded
				if (msg.what == 2) {
					((DirectoryAdapter) mNetworkAdapter).updateIcons();
				}
			}
		};
		networkItemList = new ListView(this);
		mNetworkAdapter = new DirectoryAdapter(this, "", networkItemList, "", getString(R.string.entry_active));
		networkItemList.setAdapter(mNetworkAdapter);
		networkItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the title; a position past the rows is the loading footer.
				if (position > 0 && position < mNetworkAdapter.getCount()) {
					((DirectoryAdapter) mNetworkAdapter).saveFavoriate(position, mActivity);
					((TapatalkForum) mNetworkAdapter.getItem(position)).openTapatalkForum(mActivity);
				}
			}
		});
		setContentView(networkItemList);
	}
}
