/*
 * Shows one category's forums sorted three ways in a TabHost that this activity sets up itself.
 * Each tab's list and DirectoryAdapter are made by the content factory when the tab first needs
 * content, and every adapter is kept in mAdapters. The tab listener keeps networkItemList on the
 * visible list, and all adapters report through updateUI() to one handler.
 */
package com.syledor.tapatalktshirtforums.activity.directory;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.adapter.directory.DirectoryAdapter;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;

import java.util.ArrayList;
import java.util.Map;

/**
 * The forums of one directory category (extras category_id, category_name) in three tabs,
 * Popular / Name / Date, each a paged DirectoryAdapter list built when its tab is first shown.
 * A forum click saves it as favourite (per the auto-add setting) and opens it.
 */
public class TapatalkNetworkActivity extends NetworkBaseActivity implements DirectoryActivityInterface {
	/**
	 * Tab tags, also handed to each DirectoryAdapter as its tab's identity.
	 */
	private static final String[] IDENTIFY = { "POP", "NAME", "DATE" };
	/**
	 * Fixed English indicator labels, in the same order as IDENTIFY.
	 */
	private static final String[] LABELS = { "Popular", "Name", "Date" };
	private TapatalkNetworkActivity mActivity;
	private ArrayList<DirectoryAdapter> mAdapters = new ArrayList<DirectoryAdapter>();
	private String categoryId;
	private String categoryName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		categoryId = getIntent().getStringExtra("category_id");
		categoryName = getIntent().getStringExtra("category_name");
		mUIhandler = new Handler() {
			public void handleMessage(Message msg) {
				// 0: rows ready, 2: a batch of icons downloaded, 3: request error
				if (msg.what == 0) {
					// Only mNetworkAdapter, the adapter last given to setAdapter(), is refreshed.
					mNetworkAdapter.notifyDataSetChanged();
				} else if (msg.what == 2) {
					// An icon batch may belong to any tab, so every adapter refreshes.
					for (int i = 0; i < mAdapters.size(); i++) {
						mAdapters.get(i).updateIcons();
					}
				} else if (msg.what == 3) {
					String errorMsg = (String) ((Map) msg.obj).get("errormessage");
					Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();
				}
			}
		};
		final TabHost tabHost = (TabHost) getLayoutInflater().inflate(R.layout.directory, null);
		setContentView(tabHost);
		// Needed before addTab because this TabHost comes from a layout, not from a TabActivity.
		tabHost.setup();
		TabHost.TabContentFactory factory = new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				// networkItemList switches to the new tab's list here, before setAdapter() uses
				// it.
				networkItemList = new ListView(mActivity);
				final DirectoryAdapter adapter = new DirectoryAdapter(mActivity, tag, networkItemList, categoryId,
						categoryName);
				mAdapters.add(adapter);
				setAdapter(adapter);
				networkItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Row 0 is the title; a position past the rows is the loading footer.
						if (position > 0 && position < adapter.getCount()) {
							adapter.saveFavoriate(position, mActivity);
							((TapatalkForum) adapter.getItem(position)).openTapatalkForum(mActivity);
						}
					}
				});
				return networkItemList;
			}
		};
		for (int i = 0; i < IDENTIFY.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(IDENTIFY[i]).setIndicator(LABELS[i]).setContent(factory));
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// A tab's content view is the ListView its factory call returned.
				networkItemList = (ListView) tabHost.getCurrentView();
			}
		});
	}

	/**
	 * Shows the adapter in the current tab's list.
	 */
	public void setAdapter(BaseAdapter adapter) {
		mNetworkAdapter = adapter;
		// Uses networkItemList as it stands, so that field must already point at the intended
		// list.
		networkItemList.setAdapter(adapter);
	}
}
