/*
 * Shows the subscriptions for one forum in a single ListView whose header holds a two-tab TabHost.
 * The forum tab lists locally stored subscribed forums under a count row, then server-side
 * subscribed sub-forums under a second count row. The topic tab swaps the same list's adapter to a
 * SubscribeTopicAdapter that is created on first use. Local rows come from
 * SubscribeForumSqlHelper, keyed by the forum URL, and remote rows come back from
 * engine.call("get_subscribed_forum") in parseCallBack. A shared progress footer is added or
 * removed as tabs change and loads finish, and scrolling to the end while the topic tab is current
 * pulls the next topic page.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.activity.forum.TabMoreActivity;
import com.syledor.tapatalktshirtforums.bean.Forum;
import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.sqlhelper.SubscribeForumSqlHelper;
import com.syledor.tapatalktshirtforums.util.TabsUtil4;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscribeForumAdapter extends ForumRootAdapter {
	Activity mContext;
	ViewGroup container;
	public LinearLayout footLay;
	/**
	 * Rows in display order are an optional CategorySectionView, the local forums, then an
	 * optional SubForumSectionView and the remote forums; every row that is not a Forum must
	 * implement IItemView for getView.
	 */
	ArrayList<Object> forums = new ArrayList<Object>();
	/**
	 * The number of local subscribed forums, shown by CategorySectionView and used by removeItem
	 * to tell local rows from remote ones.
	 */
	private int totalCagetoryCount;
	private int totalSubForumCount;
	public TabHost mTabHost;
	public SubscribeTopicAdapter mSubscribeTopicAdapter = null;
	/**
	 * An alias for this, used from the anonymous and inner listeners.
	 */
	SubscribeForumAdapter mThis = this;
	CategorySectionView categorySectionView;

	public SubscribeForumAdapter(final Activity c, String url, ViewGroup v) {
		super(c, url);
		mContext = c;
		container = v;
		// The container is emptied first so that the list added below is its only child.
		container.removeAllViews();
		CreateSubscribeTabHost();
		LinearLayout llay = new LinearLayout(mContext);
		llay.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		llay.setOrientation(LinearLayout.VERTICAL);
		ImageView iv = (ImageView) mContext.getLayoutInflater().inflate(
				R.layout.lightdivider, null);
		llay.addView(iv);
		llay.addView(mTabHost);
		mListView = (ListView) mContext.getLayoutInflater().inflate(
				R.layout.forummainview, null);
		// The divider and tab host go into the list as its one header row, so positions reported
		// to the listeners are shifted by one.
		mListView.addHeaderView(llay);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mListView.setAdapter(this);
		footLay = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.bottomprogress, null);
		// footLay is the shared progress footer; topicTabChange and the topic adapter add or
		// remove it as loading state changes.
		mListView.addFooterView(footLay);

		container.addView(mListView);
		((TabMoreActivity) mContext).mSwitcher.setDisplayedChild(3);
		bmLoader = new Util.BitMapLoader();
		if (mContext.getApplication() != null) {
			// When the tab-host activity asks for subscribed topics, the forum fetch is skipped
			// here and the topic tab is selected at the end instead; with no Application the forum
			// fetch always runs.
			if (Tapatalkpro.getTabHostActivity().mViewScribedTopic) {

			} else {
				get_subscribe_forum();
			}
		} else {
			get_subscribe_forum();
		}
		mListView
				.setOnItemClickListener(new listviewOnItemclickListener());
		mListView
		.setOnItemLongClickListener(new lististLongClickListener());
		// Scroll paging is wired only when the forum supports loading subscriptions by range.
		if (forumStatus.isSubscribeLoad()) {
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if (mTabHost.getCurrentTab() == TOPICTABID) {
						// The last visible row is the last row, header and footer included, so the
						// user has reached the end.
						if (lastInScreen == totalItemCount) {
							// The topic adapter's own loadingMore: no second request while a
							// page is loading.
							if (!mSubscribeTopicAdapter.loadingMore
									&& mSubscribeTopicAdapter.isFootNeeded() && mSubscribeTopicAdapter.getCount() != 0) {
								mSubscribeTopicAdapter.get_subscribe_topic();
							}

						}
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}
			});
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {
				topicTabChange();
			}

		});
		// This runs after the tab listener is installed so that topicTabChange fires; since
		// curTabId starts at FORUMTABID, the switch takes the topic branch and creates the topic
		// adapter.
		if (mContext.getApplication() != null) {
			if (Tapatalkpro.getTabHostActivity().mViewScribedTopic) {
				mTabHost.setCurrentTab(TOPICTABID);
			}
		}
	}

	public static final int SUBSCRIBEFORUM = 0;
	public static final int SUBSCRIBETOPIC = 1;

	private static final int FORUMTABID = 0;
	private static final int TOPICTABID = 1;

	private int curTabId;

	@Override
	void parseCallBack(List pList) {
		String methodName = pList.get(0).toString();
		bmLoader.clearDatas();
		// A reply with any other method name only triggers the icon download below.
		if (methodName.equals("get_subscribed_forum")) {
			loadingMore = false;
			HashMap<String, Object[]> mapres = (HashMap<String, Object[]>) pList
					.get(1);
			Object[] forum_raw = mapres.get("forums");
			totalSubForumCount = forum_raw.length;
			// The sub-forum count row is added only when the server returned at least one forum.
			if(forum_raw.length >0){
				forums.add(new SubForumSectionView());
			}
			for (int i = 0; i < forum_raw.length; i++) {
				HashMap<String, Object> item = (HashMap<String, Object>) forum_raw[i];
				Forum forum = Forum.createForumBean(item, forumStatus, mContext,
						bmLoader, cacheFileIcon, null);
				forums.add(forum);
			}

			updateSubscribe();

			((TabMoreActivity) mContext).removeFootView();
			// This counts local and remote rows together, so the message shows only when both
			// sources were empty.
			if (forums.size() == 0) {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.no_subscribe_forum_message),
						Toast.LENGTH_LONG).show();
			}
			setOpCancel(false);

		}
		downLoadIconsTopic();
	}

	/**
	 * Appends to forums without clearing it; refreshForum clears first, and the constructor starts
	 * with an empty list.
	 */
	public void get_subscribe_forum() {
		this.notifyDataSetChanged();
		SubscribeForumSqlHelper subForum = new SubscribeForumSqlHelper(mContext,
				mContext.getString(R.string.database_name), null,
				Integer.parseInt(mContext
						.getString(R.string.database_version)));
		// These are the local subscriptions for this forum's URL; when there are any, the category
		// count row goes ahead of them.
		ArrayList<Forum> raw_f = subForum.get(forumStatus.getUrl());

		if (raw_f != null & raw_f.size() > 0) {
			totalCagetoryCount = raw_f.size();
			categorySectionView = new CategorySectionView();

			forums.add(categorySectionView);
			forums.addAll(raw_f);
		}
		updateSubscribe();
		// Servers below API level 3, or without subscribed-forum support, get only the local list;
		// the footer is taken down 100 ms later through a Handler, and any failure there is only
		// printed.
		if (forumStatus.getApiLevel() < 3
				|| !forumStatus.isSubscribeForum()) {
			 Handler mHander = new Handler();
 	         mHander.postDelayed(new Runnable() {

 	            @Override
 	            public void run() {
 	        			try {
 							((TabMoreActivity) mContext).removeFootView();
 						} catch (Exception e) {
 							e.printStackTrace();
 						}
 	            }
 	         },100);
			return;
		}
		// Marks a fetch in progress; topicTabChange keeps the footer while this is true, and
		// parseCallBack clears it.
		this.loadingMore = true;
		tryTwice = false;
		ArrayList<Integer> params = new ArrayList<Integer>();
		engine.call("get_subscribed_forum", params);
	}

	/**
	 * Rebuilds the list from local rows only, with no section rows; when there are none,
	 * mStatus.updateUI gets code 13 with an error message under "errormessage".
	 */
	public void updateData() {
		forums.clear();
		SubscribeForumSqlHelper subForum = new SubscribeForumSqlHelper(mContext,
				mContext.getString(R.string.database_name), null,
				Integer.parseInt(mContext
						.getString(R.string.database_version)));
		ArrayList<Forum> raw_f = subForum.get(forumStatus.getUrl());
		if (raw_f != null & raw_f.size() > 0) {
			forums.addAll(raw_f);
		} else {
			HashMap map = new HashMap<String, String>();
			map.put("errormessage", mContext
					.getString(R.string.SubscribeTopicAdapter_errormsg_forum));
			mStatus.updateUI(13, map);
		}
		updateSubscribe();
	}

	public void CreateSubscribeTabHost() {
		mTabHost = (TabHost) LayoutInflater.from(mContext).inflate(
				R.layout.tabs1, null);
		mTabHost.setup();
		// Build.VERSION.SDK is the API level as a string; below 4 the tabs use plain text
		// indicators on a black tab widget, otherwise custom views from Util.prepareTabView.
		int sdk = new Integer(Build.VERSION.SDK);

		if (sdk < 4) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mTabHost.getTabWidget().setLayoutParams(params);
			mTabHost.getTabWidget().setBackgroundColor(Color.BLACK);
		}

		TabHost.TabSpec specTab1 = mTabHost.newTabSpec("tab1");
		View tabView1 = Util.prepareTabView(mContext.getResources().getString(
				R.string.subscribe_radio_forum), mContext, forumStatus);

		if (sdk < 4) {
			specTab1.setIndicator(mContext.getResources().getString(
					R.string.subscribe_radio_forum));
		} else {
			TabsUtil4.setTabIndicator(specTab1, tabView1);
		}
		// Both tabs share a dummy content view; what each tab shows is decided by the adapter that
		// topicTabChange puts on mListView.
		specTab1.setContent(R.id.dummycontent);
		// The order of adding sets the ids: tab1 is index 0 (FORUMTABID) and tab2 is index 1
		// (TOPICTABID).
		mTabHost.addTab(specTab1);

		TabHost.TabSpec specTab2 = mTabHost.newTabSpec("tab2");
		View tabView2 = Util.prepareTabView(mContext.getResources().getString(
				R.string.subscribe_radio_topic), mContext, forumStatus);
		if (sdk < 4) {
			specTab2.setIndicator(mContext.getResources().getString(
					R.string.subscribe_radio_topic));
		} else {
			TabsUtil4.setTabIndicator(specTab2, tabView2);
		}
		specTab2.setContent(R.id.dummycontent);
		mTabHost.addTab(specTab2);
	}

	/**
	 * The comparison with curTabId makes a repeat notification for the tab already shown do
	 * nothing.
	 */
	protected void topicTabChange() {
		final int tabId = mTabHost.getCurrentTab();
		if (tabId == SubscribeForumAdapter.FORUMTABID
				&& curTabId != SubscribeForumAdapter.FORUMTABID) {
			mListView.setAdapter(mThis);
			mThis.notifyDataSetChanged();
			// The footer is kept only while the forum fetch is still in progress.
			if (!mThis.loadingMore && mListView.getFooterViewsCount() > 0) {
				mListView.removeFooterView(footLay);
			}
			if(mThis instanceof SubscribeForumAdapter){
				mThis.initialView();
			}

		} else if (tabId == SubscribeForumAdapter.TOPICTABID
				&& curTabId != SubscribeForumAdapter.TOPICTABID) {
			// On the first visit, the topic adapter's constructor adds its title row and requests
			// the first topic page, so the footer is shown while that runs.
			if (mSubscribeTopicAdapter == null) {

				mSubscribeTopicAdapter = new SubscribeTopicAdapter(mContext,
						forumStatus.getUrl(), mListView);
				if (mListView.getFooterViewsCount() == 0) {
					mListView.addFooterView(footLay);
				}
				mListView.setAdapter(mSubscribeTopicAdapter);
			} else {
				mListView.setAdapter(mSubscribeTopicAdapter);
				// On later visits the footer follows whether the topic adapter has more pages
				// left.
				if (mSubscribeTopicAdapter.isFootNeeded()) {
					if (mListView.getFooterViewsCount() == 0) {
						mListView.addFooterView(footLay);
					}
				} else {
					if (mListView.getFooterViewsCount() != 0) {
						mListView.removeFooterView(footLay);
					}
				}
				mSubscribeTopicAdapter.notifyDataSetChanged();
			}
			mThis.initialView();
		}
		curTabId = tabId;
	}

	@Override
	public void showView() {
		((TabMoreActivity) mContext).setContentView(((TabMoreActivity) mContext).mSwitcher);
		((TabMoreActivity) mContext).mSwitcher.setDisplayedChild(3);
	}

	@Override
	public void refresh() {

		refreshForum();

	}

	public void refreshForum() {
		setOpCancel(false);
		forums.clear();
		get_subscribe_forum();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return forums.size();
	}

	@Override
	public Object getItem(int position) {
		return forums.get(position);
	}

	/**
	 * Forum rows go through Forum.getForumView with the recycled view; section rows return their
	 * own cached TextView and ignore convertView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return getItem(position) instanceof Forum ? Forum.getForumView(
				(Forum) getItem(position), convertView, parent, forumStatus,
				mContext) : ((IItemView) getItem(position)).getItemView();
	}

	public void clearAll() {
		forums.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * position is an index into forums. With 2 local forums, row 0 is the category title, rows 1-2
	 * are local, row 3 is the sub-forum title and rows from 4 on are remote; a position above 3
	 * counts as a remote sub-forum, otherwise the local count is reread from the database.
	 */
	@Override
	public void removeItem(int position) {
		SubscribeForumSqlHelper sqlHelper = new SubscribeForumSqlHelper(mContext,
				mContext.getString(R.string.database_name), null,
				Integer.parseInt(mContext
						.getString(R.string.database_version)));
		ArrayList<Forum> raw_f = sqlHelper.get(forumStatus.getUrl());
		forums.remove(position);
		// Once the database holds no local subscriptions, the category title row is removed too.
		if(raw_f.size() == 0){
			forums.remove(categorySectionView);
		}
		if(totalCagetoryCount > 0){
			if(position > totalCagetoryCount + 1){
				totalSubForumCount--;
			}else{
				totalCagetoryCount = raw_f.size();
			}
		}else{
			totalSubForumCount--;
		}
		
		notifyDataSetChanged();
	}

	private class CategorySectionView implements IItemView {
		TextView categorySectionView;

		@Override
		public View getItemView() {
			if (categorySectionView == null) {
				categorySectionView = (TextView) mContext.getLayoutInflater()
						.inflate(R.layout.sectiontitle, null);
			}
			// For isBB forums the sub-forum wording is used, still with the local count.
			if (!forumStatus.isBB()) {
				categorySectionView.setText(String.format(
						mContext.getString(R.string.total_subscribe_category),
						totalCagetoryCount));
			} else {
				categorySectionView.setText(String.format(
						mContext.getString(R.string.total_subscribe_subforum),
						totalCagetoryCount));
			}

			categorySectionView.setGravity(Gravity.RIGHT);
			return categorySectionView;

		}

	}
	private class SubForumSectionView implements IItemView {
		TextView sectionView;
		@Override
		public View getItemView() {
			if (sectionView == null) {
				sectionView = (TextView) mContext.getLayoutInflater()
						.inflate(R.layout.sectiontitle, null);
			}
				sectionView.setText(String.format(
						mContext.getString(R.string.total_subscribe_subforum),
						totalSubForumCount));
			sectionView.setGravity(Gravity.RIGHT);
			return sectionView;

		}
	}

	/**
	 * Section rows report as disabled, so they don't act as clickable list items.
	 */
	@Override
	public boolean isEnabled(int pos) {
		return getItem(pos) instanceof Forum;
	}
	/**
	 * Exceptions from refreshing the list are printed and not passed on.
	 */
	public void updateSubscribe(){
		try {
			initialView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initialView() {
		this.notifyDataSetChanged();
	}
	
	class lististLongClickListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			// Subtracts the one header row; a position in the header or footer returns false, so
			// no dialog opens.
			mLongclickItemPosition = arg2 - mListView.getHeaderViewsCount();
			// The header and footer rows hold no item.
			if (mLongclickItemPosition < 0 || arg2 >= arg0.getCount() - mListView.getFooterViewsCount())
				return false;
			// On the forum tab only Forum rows open dialog 4; on the topic tab dialog 5 is removed
			// before it is shown, so it is rebuilt for the newly chosen row.
			if (mTabHost.getCurrentTab() == FORUMTABID){
				 if(getItem(mLongclickItemPosition) instanceof Forum){
					 mContext.showDialog(4);
				 }
			}else{
				mContext.removeDialog(5);
				mContext.showDialog(5);
			}
			return true;
		}
		
	}
	
	class listviewOnItemclickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (mTabHost.getCurrentTab() == FORUMTABID) {
					// With the single header, list positions 1..getCount() map to items
					// 0..getCount()-1; the header and footer positions fall outside that range.
					if(arg2 >= mListView.getHeaderViewsCount() && arg2 <= mThis.getCount()){
						Forum forum = (Forum) mThis.getItem(arg2
								- mListView.getHeaderViewsCount());
						mThis.forumItemClicked(forum, false);
					}
			} else {
				if(arg2 >= mListView.getHeaderViewsCount() && arg2 <= mSubscribeTopicAdapter.getCount()){
					Topic topicdata = (Topic) mSubscribeTopicAdapter.getItem(arg2
							- mListView.getHeaderViewsCount());
					topicdata.openThread(mContext, false, forumStatus);
				}
			}
		}
		
	}
}
