/*
 * Builds a search results screen from one ListView added to the given ViewAnimator. The list's
 * header holds a two-tab TabHost and a count title, and its footer is a progress row. The tabs
 * have no content of their own. Switching tabs swaps the list's adapter between a topic adapter
 * created up front and a post adapter created on first visit. Both adapters call back into
 * setSectionTitle and removeFootLay as results arrive. When the forum supports search IDs, a
 * scroll listener asks the current tab's adapter for its next page. Item clicks are mapped past
 * the header to the tapped Topic or Post, which then opens its thread.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.Post;
import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.util.TabsUtil3;
import com.syledor.tapatalktshirtforums.util.TabsUtil4;
import com.syledor.tapatalktshirtforums.util.Util;

public class SearchController  {
	/**
	 * Tab indices match the order in which CreateTabHost adds the tabs: the topic tab first, the
	 * post tab second.
	 */
	public static final int topicTabId = 0;
	public static final int postTabId = 1;
	public int curTab=0;
	private ListView topicList = null;
	private ForumStatus forumStatus;
	ViewAnimator mSwitcher;
	Activity mContext;
	private SearchPostAdapter searchPostAdapter;
	private SearchTopicAdapter searchTopicAdapter;
	private String searchQuery;
	private LinearLayout footlay;
	private TabHost mTabHost;
	/**
	 * Last tab handled by searchTabChange. Because it starts at 0, a first selection of the topic
	 * tab is ignored, since the constructor already installed the topic adapter.
	 */
	private int curTabId;
	TextView tv;
	String forumId;
	String forumName;
	public SearchController(Activity context, String url, String searchQuery, ViewGroup viewSwitcher, 
    		ForumStatus forumStatus, String forumId, String forumName){
		mSwitcher = (ViewAnimator) viewSwitcher;
		this.forumStatus = forumStatus;
		mContext = context;
		this.searchQuery = searchQuery;
		this.forumId = forumId;
		this.forumName = forumName;
	    topicList = new ListView(context);
		topicList.setFooterDividersEnabled(false);
	    mSwitcher.addView(topicList);
		// Progress footer shared by both tabs' adapters. removeFootLay takes it off when an
		// adapter has no more pages, and searchTabChange may put it back.
		footlay = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.bottomprogress, null);
		// The tab host must exist before it goes into the header below and before any listener
		// reads its current tab.
		CreateTabHost();
		tv = (TextView) LayoutInflater.from(mContext).inflate(
				com.syledor.tapatalktshirtforums.activity.R.layout.lightsectiontitle, null);
		if (!forumStatus.isLightTheme()) {
			tv.setBackgroundColor(Color.BLACK);
			tv.setTextColor(Color.WHITE);
		}
		LinearLayout lay = new LinearLayout(mContext);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.addView(mTabHost);
		lay.addView(tv);
    	// Header and footer are added before setAdapter, as ListView requires on older platform
    	// versions.
    	topicList.addHeaderView(lay);
    	topicList.addFooterView(footlay);
    	searchTopicAdapter = new SearchTopicAdapter(context,url,searchQuery, this,forumId);
    	topicList.setAdapter(searchTopicAdapter);
    
	    // Paging on scroll is wired up only for forums with search IDs; otherwise nothing in this
	    // class requests further pages.
	    if(forumStatus.isSearchIDEnabled()) {
	    	topicList.setOnScrollListener(new AbsListView.OnScrollListener(){
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
					// This fires when the last list row, counting header and footer, is on screen:
					// for example, first visible 15 plus 6 visible equals 21 total. loadingMore
					// keeps a second request from starting while one is in flight, and
					// getCount()!=0 skips empty result sets.
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if (mTabHost.getCurrentTab()==postTabId && (lastInScreen == totalItemCount) && 
							!searchPostAdapter.loadingMore) {
						if(searchPostAdapter.isFootNeeded() && searchPostAdapter.getCount()!=0)
							searchPostAdapter.getSearchPost();
					} else if (mTabHost.getCurrentTab()==topicTabId && (lastInScreen == totalItemCount) && 
							!searchTopicAdapter.loadingMore) {
						if(searchTopicAdapter.isFootNeeded() && searchTopicAdapter.getCount()!=0)
							searchTopicAdapter.getSearchTopic();
					}
				}
		
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
			});
	    }
	      

	      topicList.setOnItemClickListener(new AdapterView.OnItemClickListener()
	      {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				// Clicked positions count the header row, so it is subtracted before asking the
				// current tab's adapter; position 1 becomes item 0.
				position = position-topicList.getHeaderViewsCount();
				if(getItem(position) instanceof Topic){
		    		Topic data = (Topic) getItem(position);
		    		data.openThread(mContext,false,forumStatus);
		    	}

				if (getItem(position) instanceof Post) {
					Post data = (Post) getItem(position);
			        data.openThread(mContext,forumStatus);    
			    }
			}
	      });
	  }
	
	public void removeFootLay(){
		if(topicList.getFooterViewsCount()>0) topicList.removeFooterView(footlay);
	}
  
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Resolves a data position against whichever adapter the selected tab shows.
	 */
	public Object getItem(int pos) {
		if(mTabHost.getCurrentTab()==topicTabId){
			return searchTopicAdapter.getItem(pos);
		}else {
			return searchPostAdapter.getItem(pos);
		}
	}
	
	public void setSectionTitle(int num){
		// Without search IDs, the count shown is the number of rows loaded so far, not the value
		// passed in.
		if (! forumStatus.isSearchIDEnabled()){
			if (mTabHost.getCurrentTab() == postTabId)
				num = searchPostAdapter.getCount();
			else
				num = searchTopicAdapter.getCount();
		}
		String forumNameString ="";
		if (forumName !=null)
			forumNameString = " @ " + forumName;
		
		// Both tabs build the same text: the number, the localized result label, the quoted query
		// and an optional " @ forum" suffix. A tab index other than 0 or 1 leaves the title
		// unchanged.
		if (mTabHost.getCurrentTab() == postTabId)
			tv.setText(num
					+ " "
					+ mContext.getString(com.syledor.tapatalktshirtforums.activity.R.string.forumnavigateactivity_string_SEARCHRESULT)
					+ " \"" + searchQuery + "\"" + forumNameString);
    	else if (mTabHost.getCurrentTab() == topicTabId)
				tv.setText(num
						+ " "
						+ mContext.getString(com.syledor.tapatalktshirtforums.activity.R.string.forumnavigateactivity_string_SEARCHRESULT)
						+ " \"" + searchQuery + "\"" + forumNameString);
	}


	public void CreateTabHost() {
		mTabHost = (TabHost) LayoutInflater.from(mContext).inflate(
				com.syledor.tapatalktshirtforums.activity.R.layout.tabs1, null);
		mTabHost.setup();

		// tab top bar
		int sdk = new Integer(Build.VERSION.SDK).intValue();
		if (sdk < 4) {
			mTabHost.getTabWidget()
					.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
			mTabHost.getTabWidget().setBackgroundColor(Color.BLACK);
		}
		TabHost.TabSpec spec_tab1 = mTabHost.newTabSpec("tab1");

		View tabView1 = Util.prepareTabView(mContext.getResources().getString(
				com.syledor.tapatalktshirtforums.activity.R.string.ModerationActivity_item_thread), mContext,forumStatus);

		if (sdk < 4) {
			TabsUtil3
					.setTabIndicator(
							spec_tab1,
							mContext.getText(
									com.syledor.tapatalktshirtforums.activity.R.string.ModerationActivity_item_thread)
									.toString(), null);
		} else {
			TabsUtil4.setTabIndicator(spec_tab1, tabView1);
		}
		// Both tabs point at the same dummy content id; the tab host only decides which adapter
		// the list shows.
		spec_tab1
				.setContent(com.syledor.tapatalktshirtforums.activity.R.id.dummycontent);
		mTabHost.addTab(spec_tab1);

		TabHost.TabSpec spec_tab2 = mTabHost.newTabSpec("tab2");

		if (sdk < 4) {
			spec_tab2.setIndicator(mContext.getResources().getString(
					com.syledor.tapatalktshirtforums.activity.R.string.ModerationActivity_item_post));
		} else {
			View tabView2 = Util.prepareTabView(mContext.getResources()
							.getString(
											com.syledor.tapatalktshirtforums.activity.R.string.ModerationActivity_item_post),mContext,forumStatus);
			TabsUtil4.setTabIndicator(spec_tab2, tabView2);
		}

		spec_tab2
				.setContent(com.syledor.tapatalktshirtforums.activity.R.id.dummycontent);
		mTabHost.addTab(spec_tab2);
		// Tab changes are forwarded by index, which equals topicTabId or postTabId.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				searchTabChange(mTabHost.getCurrentTab());
			}
		});

	}
	
	public void searchTabChange(int tabId){
    	// Reselecting the tab already active does nothing, because of the curTabId check.
    	if(tabId == topicTabId && curTabId != topicTabId){
			topicList.setAdapter(searchTopicAdapter);
			searchTopicAdapter.notifyDataSetChanged();
			setSectionTitle(searchTopicAdapter.getTotalNum());
		} else if (tabId == postTabId && curTabId != postTabId) {
    	    // The post adapter is built on first visit, and its constructor starts the first post
    	    // search. The footer is re-added if the topic adapter already removed it, so progress
    	    // shows while the first page loads.
    	    if(searchPostAdapter == null) {
    			searchPostAdapter = new SearchPostAdapter(mContext, forumStatus.getUrl(), searchQuery, this,forumId);
    	    	if (topicList.getFooterViewsCount() ==0 ) {
    	    		topicList.addFooterView(footlay);
					}
    	    	topicList.setAdapter(searchPostAdapter);
    	    }else{
    	    	topicList.setAdapter(searchPostAdapter);
    	    }
    	    
    	    // getTotalNum may still be 0 here, before the server count arrives; the adapter
    	    // updates the title again once it does.
    	    setSectionTitle(searchPostAdapter.getTotalNum());
		}
    	curTabId = tabId;
    }
}
