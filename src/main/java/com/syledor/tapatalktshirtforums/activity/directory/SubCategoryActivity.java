/*
 * Lists the children of the category that openCategory() stored in the static field before
 * starting this screen. A child opens through the same openCategory(), so deeper levels reuse this
 * screen with the field replaced. The handler refreshes icons on both rows-ready and icon
 * messages.
 */
package com.syledor.tapatalktshirtforums.activity.directory;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syledor.tapatalktshirtforums.adapter.directory.SubCategoryAdapter;
import com.syledor.tapatalktshirtforums.bean.TapatalkCategory;

/**
 * Screen listing a directory category's children through SubCategoryAdapter, under a title with
 * the category's forum count.
 */
public class SubCategoryActivity extends NetworkBaseActivity {
	/** The category to show, set by the screen that opens this one. */
	static TapatalkCategory category;
	/**
	 * Forum count of the shown category, taken from it at creation.
	 */
	public Integer numOfForumsOnNetwork;
	private SubCategoryActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Read once at creation; a field still null here throws on the next line.
		TapatalkCategory item = category;
		numOfForumsOnNetwork = item.getNumberOfForums();
		mUIhandler = new Handler() {
			public void handleMessage(Message msg) {
				// 0: rows ready, 3: a batch of icons downloaded
				if (msg.what == 0 || msg.what == 3) {
					((SubCategoryAdapter) mNetworkAdapter).updateIcons();
				}
			}
		};
		mNetworkAdapter = new SubCategoryAdapter(this, item.getChildCat(), item.getName());
		networkItemList = new ListView(this);
		networkItemList.setAdapter(mNetworkAdapter);
		networkItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A child with children opens another SubCategoryActivity; a leaf opens its forum
				// list.
				CategoryActivity.openCategory(mActivity, (TapatalkCategory) mNetworkAdapter.getItem(position));
			}
		});
		setContentView(networkItemList);
	}
}
