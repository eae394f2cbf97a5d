/*
 * Shows the directory's top categories: the adapter loads them and reports through updateUI(),
 * whose what-codes this screen's handler turns into a list refresh, an icon update or an error
 * toast on the UI thread. openCategory() is shared with SubCategoryActivity, so a category opens
 * the same way from either level.
 */
package com.syledor.tapatalktshirtforums.activity.directory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.adapter.directory.CategoryAdapter;
import com.syledor.tapatalktshirtforums.bean.TapatalkCategory;

import java.util.Map;

/**
 * Directory category screen hosting CategoryAdapter. A category with children opens them in
 * SubCategoryActivity, one without opens its forums in TapatalkNetworkActivity.
 */
public class CategoryActivity extends NetworkBaseActivity {
	/**
	 * Outer reference used by the anonymous listener and handler.
	 */
	private CategoryActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mUIhandler = new Handler() {
			public void handleMessage(Message msg) {
				// 0: rows ready, 3: a batch of icons downloaded, 4: request error
				if (msg.what == 0) {
					mNetworkAdapter.notifyDataSetChanged();
				} else if (msg.what == 3) {
					((CategoryAdapter) mNetworkAdapter).updateIcons();
				} else if (msg.what == 4) {
					// The error arrives as a Map with an errormessage entry.
					String errorMsg = (String) ((Map) msg.obj).get("errormessage");
					Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();
				}
			}
		};
		// CategoryAdapter.callBack dismisses this dialog when the categories arrive.
		showDialog(1);
		// The dialog exists before the adapter; its cancel listener reads mNetworkAdapter only
		// when cancelled, so this order holds.
		mNetworkAdapter = new CategoryAdapter(this);
		networkItemList = new ListView(this);
		networkItemList.setAdapter(mNetworkAdapter);
		networkItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the title.
				if (position > 0) {
					openCategory(mActivity, (TapatalkCategory) mNetworkAdapter.getItem(position));
				}
			}
		});
		setContentView(networkItemList);
	}

	/**
	 * Children go to SubCategoryActivity, which takes the category from SubCategoryActivity.category;
	 * a leaf's forums go to TapatalkNetworkActivity.
	 */
	static void openCategory(Activity activity, TapatalkCategory category) {
		Intent intent = new Intent();
		if (category.getChildCat().size() > 0) {
			// The category travels in a static field rather than the intent, and each opening
			// replaces it.
			SubCategoryActivity.category = category;
			intent.setClass(activity, SubCategoryActivity.class);
		} else {
			intent.setClass(activity, TapatalkNetworkActivity.class);
			// Extras read by TapatalkNetworkActivity in its onCreate.
			intent.putExtra("category_id", category.getId());
			intent.putExtra("category_name", category.getName());
		}
		activity.startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			// createProgressDialog() also sets mProgressDialog, so the engine stages show in this
			// dialog and Back cancels the load.
			return createProgressDialog(getString(R.string.connecting_to_server));
		}
		return super.onCreateDialog(id);
	}
}
