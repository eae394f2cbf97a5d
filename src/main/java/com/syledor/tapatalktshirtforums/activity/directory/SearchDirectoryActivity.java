/*
 * Runs a directory search for each incoming search intent, the first through onCreate and later
 * ones through onNewIntent. A valid query is saved for the search box's recent suggestions, and a
 * new adapter and list replace any earlier results while progress dialog 0 is shown. A short query
 * only shows a toast, and ends the screen when nothing was shown before.
 */
package com.syledor.tapatalktshirtforums.activity.directory;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.adapter.directory.SearchDirectoryAdapter;
import com.syledor.tapatalktshirtforums.adapter.directory.SearchDirectoryProvider;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;

/**
 * The directory's searchable screen (ACTION_SEARCH): keeps the query as a recent suggestion and
 * lists the matching forums through SearchDirectoryAdapter, under progress dialog 0 that the
 * adapter dismisses. A forum click saves it as favourite (per the auto-add setting) and opens it.
 */
public class SearchDirectoryActivity extends NetworkBaseActivity {
	/** Shortest query the directory is asked for. */
	private static final int MIN_QUERY_LENGTH = 3;
	private SearchDirectoryActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mUIhandler = new Handler() {
			public void handleMessage(Message msg) {
				// 2: a batch of icons downloaded
				if (msg.what == 2) {
					((SearchDirectoryAdapter) mNetworkAdapter).updateIcons();
				}
			}
		};
		search(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() in step with the search being shown.
		setIntent(intent);
		search(intent);
	}

	private void search(Intent intent) {
		String query = intent.getStringExtra(SearchManager.QUERY);
		// The length is checked after trimming, but the query is saved and sent as typed.
		if (query == null || query.trim().length() < MIN_QUERY_LENGTH) {
			// The message takes the minimum length, 3, as its format argument.
			Toast.makeText(this, String.format(getString(R.string.SearchDirectoryActivity_querystr_error),
					MIN_QUERY_LENGTH), Toast.LENGTH_LONG).show();
			// A refused first query leaves nothing to show.
			if (mNetworkAdapter == null) {
				finish();
			}
			return;
		}
		new SearchRecentSuggestions(this, SearchDirectoryProvider.AUTHORITY, SearchDirectoryProvider.MODE)
				.saveRecentQuery(query, null);
		// Managed dialogs are created once per id, so later searches show the same dialog and
		// mProgressDialog stays that instance.
		showDialog(0);
		// Each search builds a fresh adapter and list, and the old ones go with the replaced
		// content view.
		mNetworkAdapter = new SearchDirectoryAdapter(this, query);
		networkItemList = new ListView(this);
		networkItemList.setAdapter(mNetworkAdapter);
		networkItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchDirectoryAdapter adapter = (SearchDirectoryAdapter) mNetworkAdapter;
				// Row 0 is the title; a position past the rows is the loading footer.
				if (position > 0 && position < adapter.getCount()) {
					adapter.saveFavoriate(position, mActivity);
					((TapatalkForum) adapter.getItem(position)).openTapatalkForum(mActivity);
				}
			}
		});
		setContentView(networkItemList);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			return createProgressDialog(getString(R.string.SearchDirectoryActivity_loadingsearch));
		}
		return super.onCreateDialog(id);
	}
}
