/*
 * Shows the user's subscribed forums and subscribed topics in one ListView, switching between them
 * with a two-tab TabHost placed in the list header. The forum side starts with a
 * SubscribeForumAdapter and can be replaced by adapters passed to setTabAdapter, with earlier ones
 * kept on a stack that the back key unwinds. The topic adapter is built lazily the first time the
 * topic tab is chosen, and both adapters share one progress footer that is added or removed as
 * loading requires. Adapters report back through updateUI, which hands work to a Handler, and
 * through the numbered dialogs built in onCreateDialog.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.TabActivityInterface;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumMenuAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.SubForumAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.SubscribeForumAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.SubscribeTopicAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.TopicInterface;
import com.syledor.tapatalktshirtforums.bean.Forum;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.util.CustomTracker;
import com.syledor.tapatalktshirtforums.util.DialogUtil;
import com.syledor.tapatalktshirtforums.util.TabsUtil4;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.HashMap;
import java.util.Stack;

public class TabFavoritesActivity extends Activity implements ForumActivityStatus,TopicInterface ,TabActivityInterface,OnItemClickListener{

	/**
	 * Both tab ids are tab indices, matching the order in which CreateSubscribeTabHost adds the
	 * two tabs.
	 */
	private static final int FORUMTABID = 0;

	private static final int TOPICTABID = 1;
	/**
	 * Last tab handled by topicTabChange; it starts at 0, so the forum tab counts as already shown
	 * when the activity opens.
	 */
	private int curTabId;
	private ForumStatus forumStatus;
	/**
	 * Earlier forum-side adapters, pushed by setTabAdapter and popped by the back key in
	 * onKeyDown.
	 */
	private Stack<ForumRootAdapter> subscribeforumStack = new Stack<ForumRootAdapter>();

	/**
	 * Adapter behind the forum tab; setTabAdapter can replace it.
	 */
	private ForumRootAdapter mSubscribeAdapter = null;
	
	
	public ListView mListView;
	private TabFavoritesActivity mActivity;
	/**
	 * Adapter index of the last long-clicked row, with the header rows already subtracted.
	 */
	int mLongclickItemPosition;
	private ProgressDialog mProgressDlg;
	/**
	 * Progress row shared as the list footer by both tabs.
	 */
	LinearLayout footLay;
	/**
	 * Null until the topic tab is first selected or updateSubscribeTopic runs.
	 */
	private SubscribeTopicAdapter mSubscribeTopicAdapter = null;
	private CustomTracker tracker;
	/**
	 * Sits inside the list header; its tab content is a dummy view, because the list below the
	 * header swaps adapters instead.
	 */
	private TabHost mTabHost;//subscribe tab


	
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		
	
    	// The theme has to be set before super.onCreate so that views inflated afterwards pick it
    	// up.
    	if(TapPreferenceActivity.isLightTheme(this)){
			setTheme(R.style.BlueLight);
    	}
    	
    	super.onCreate(savedInstanceState);
    	Tapatalkpro.setTabFavActivity(this);
        mActivity=this;
        forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
        tracker=CustomTracker.getInstance();
        tracker.start(getString(R.string.analytics_code),20, this);
        CreateSubscribeTabHost();
        
    	LinearLayout llay=new LinearLayout(mActivity);
    	llay.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    	llay.setOrientation(LinearLayout.VERTICAL);
    	ImageView iv = (ImageView) mActivity.getLayoutInflater().inflate(R.layout.lightdivider, null);
    	
    	llay.addView(iv);
    	llay.addView(mTabHost);
    	mListView = (ListView)mActivity.getLayoutInflater().inflate(R.layout.forummainview, null);
        
    	// The header and footer are added before setAdapter. Older platform versions only accept
    	// list headers and footers that are added before the adapter is set.
    	mListView.addHeaderView(llay);
    	mListView.setHeaderDividersEnabled(false);
    	mListView.setFooterDividersEnabled(false);
        mSubscribeAdapter = new SubscribeForumAdapter(mActivity,forumStatus.getUrl(),mListView);
        footLay=(LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.bottomprogress, null);
        mListView.addFooterView(footLay);
        mListView.setAdapter(mSubscribeAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(new lististLongClickListener());
        if(forumStatus.isSubscribeLoad()){
        	
        	// The scroll listener only loads more rows for the topic tab. For example, with
        	// firstVisibleItem 10 and visibleItemCount 8, lastInScreen is 18, and it matches a
        	// totalItemCount of 18 only when the last row, which is the footer, is on screen. The
        	// loadingMore check stops a second request while one is still running.
        	mListView.setOnScrollListener(new OnScrollListener() {
                 
    			@Override
    			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    				
    	            int lastInScreen = firstVisibleItem + visibleItemCount;
    	             
    				
    				if(mTabHost.getCurrentTab()==TOPICTABID && lastInScreen == totalItemCount && !mSubscribeTopicAdapter.loadingMore  ){
    					if(mSubscribeTopicAdapter.isFootNeeded() && mSubscribeTopicAdapter.getCount()!=0){
    					
    					mSubscribeTopicAdapter.get_subscribe_topic();
    					}
    				}
    				
    			}
    				
    			@Override
    			public void onScrollStateChanged(AbsListView view, int scrollState) {
    				
    			}
    	                
                });

        }
        
        
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            public void onTabChanged(String tabId) {

            	topicTabChange();

            }

        });        
        
        // Selecting the topic tab here fires the tab-change listener registered above, so
        // topicTabChange builds the topic adapter right away.
        if(mActivity.getApplication()!=null){
        	Tapatalkpro application=((Tapatalkpro) mActivity.getApplication());
        	 if( application.getTabHostActivity().mViewScribedTopic){
        		 mTabHost.setCurrentTab(TOPICTABID);
        	 }
        }

    }
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) { 
		
		
		// List positions count the header rows, so a single header row makes position 1 map to
		// adapter item 0.
		if (mTabHost.getCurrentTab() == FORUMTABID) {
	    	if(position >= mListView.getHeaderViewsCount() && position<=mSubscribeAdapter.getCount()){
	    		Forum forum = (Forum) (mSubscribeAdapter.getItem(position - mListView.getHeaderViewsCount()));
	    		mSubscribeAdapter.forumItemClicked(forum,false);

	    	}
			
			
		} else {
			if(position >= mListView.getHeaderViewsCount() && position<=mSubscribeTopicAdapter.getCount()){
				Topic data=(Topic)(mSubscribeTopicAdapter.getItem(position - mListView.getHeaderViewsCount()));
				data.openThread(this,false,forumStatus);
			}
			
		} 
	}
	
	public void removeFootView(){
    	if(mListView.getFooterViewsCount() > 0){
    		mListView.removeFooterView(footLay);
    	}
    }
	
	/**
	 * The curTabId checks make the switch run only on a real change of tab, so selecting the same
	 * tab again does not rebind the list.
	 */
	protected void topicTabChange() {
		int tabId = mTabHost.getCurrentTab();

		if (tabId == FORUMTABID && curTabId != FORUMTABID) {
			mListView.setAdapter(mSubscribeAdapter);
			mSubscribeAdapter.notifyDataSetChanged();
			
			
				// The forum side keeps the progress footer only while its adapter is still
				// loading.
				if(!mSubscribeAdapter.loadingMore && (mListView.getFooterViewsCount() > 0)){
					mListView.removeFooterView(footLay);
				}	
		        if(mSubscribeAdapter instanceof SubscribeForumAdapter)
				((SubscribeForumAdapter)(mSubscribeAdapter)).initialView();

			
		} else if (tabId == TOPICTABID && curTabId != TOPICTABID) {
			
			
			if (mSubscribeTopicAdapter == null) {
				mSubscribeTopicAdapter = new SubscribeTopicAdapter(mActivity,forumStatus.getUrl(),mListView);
	        	// Older platform versions only accept a footer added before setAdapter, so the footer
	        	// goes in first.
	        	if(mListView.getFooterViewsCount()==0){
	        		mListView.addFooterView(footLay);
	        	}
				mListView.setAdapter(mSubscribeTopicAdapter);
			} else {
				mListView.setAdapter(mSubscribeTopicAdapter);
				
				// Whether the footer is shown follows the topic adapter's isFootNeeded, so a fully
				// loaded topic list has no progress row.
				if(mSubscribeTopicAdapter.isFootNeeded()){
		        	if(mListView.getFooterViewsCount()==0){
		        		mListView.addFooterView(footLay);
		        	}

		        }else{
		        	if(mListView.getFooterViewsCount()!=0){
		        		mListView.removeFooterView(footLay);
		        	}

		        }
				
				mSubscribeTopicAdapter.notifyDataSetChanged();
			}
			
	        if(mSubscribeAdapter instanceof SubscribeForumAdapter)
			((SubscribeForumAdapter)(mSubscribeAdapter)).initialView();
			
		}

		// Updated last, so the checks above compare the new tab against the tab that was shown
		// before.
		curTabId = tabId;
	}
	
	public void CreateSubscribeTabHost() {

		mTabHost = (TabHost) LayoutInflater.from(mActivity).inflate(R.layout.tabs1,
				null);
		// setup() must be called before addTab when the TabHost is inflated rather than supplied
		// by a TabActivity.
		mTabHost.setup();
		// Build.VERSION.SDK is the API level as a string, so it is parsed into an int here.
		int sdk = new Integer(Build.VERSION.SDK).intValue();

		if (sdk < 4) {
			/*
			 * Only needed before SDK 4.
			 */
			mTabHost.getTabWidget().setLayoutParams(
					new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			mTabHost.getTabWidget().setBackgroundColor(Color.BLACK);
		}

		TabSpec specTab1 = mTabHost.newTabSpec("tab1");

		View tabView1 = null;
		// From SDK 4 on, each tab uses a custom view from Util.prepareTabView; earlier versions
		// fall back to a plain text indicator.
		tabView1 = Util.prepareTabView(mActivity.getResources().getString(
				R.string.subscribe_radio_forum), mActivity, forumStatus);

		if (sdk < 4)
			specTab1.setIndicator(mActivity.getResources().getString(
					R.string.subscribe_radio_forum));
		else
			TabsUtil4.setTabIndicator(specTab1, tabView1);

		specTab1.setContent(R.id.dummycontent);

		// Tab 1, the forum tab, is added first so that its index is 0 and matches FORUMTABID; the
		// topic tab added next gets index 1.
		mTabHost.addTab(specTab1);

		TabSpec specTab2 = mTabHost.newTabSpec("tab2");

		View tabView2 = null;
		tabView2 = Util.prepareTabView(mActivity.getResources().getString(
				R.string.subscribe_radio_topic), mActivity, forumStatus);

		if (sdk < 4)
			specTab2.setIndicator(mActivity.getResources().getString(
					R.string.subscribe_radio_topic));
		else
			TabsUtil4.setTabIndicator(specTab2, tabView2);

		specTab2.setContent(R.id.dummycontent);

		mTabHost.addTab(specTab2);

	}
	

	public void showProgress() {
	}

	public void updateSubscribeTopic() {

		// A topic adapter that already has rows is refreshed in place. Otherwise a new adapter is
		// built, which replaces the field but is not bound to the list here.
		if (mSubscribeTopicAdapter != null && mSubscribeTopicAdapter.getCount()!=0) {
			mSubscribeTopicAdapter.refresh();
			
		} else {

			mSubscribeTopicAdapter = new SubscribeTopicAdapter(mActivity,
					forumStatus.getUrl(),mListView);

		}
	}

	public void closeProgress() {

		try {
			// dismissDialog throws if dialog 0 was never shown, and that exception is swallowed.
			mActivity.dismissDialog(0);
		} catch (Exception e) {
		}
	}
	public ForumStatus getForumStatus(){
		return forumStatus;
	}

	public CustomTracker getTracker() {
		return tracker;
	}
	
	public void updateDialog(int action) {

		DialogUtil.updateProgressDialog(mProgressDlg, action, mActivity);

	}

	@Override
	public void updateUI(int actionId, Object data) {
		
		// Adapters call updateUI, and the message is handled on the thread that created
		// mUIhandler, which is the one that built the activity.
		Message msg = mUIhandler.obtainMessage();
		msg.what = actionId;
		msg.obj = data;
		mUIhandler.sendMessage(msg);
		
	}
	
	
	private Handler mUIhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Action 14 redraws whichever adapter belongs to the current tab. Action 13 shows a
			// generic error toast and closes the progress dialog whether or not the cast of
			// msg.obj succeeds.
			if (msg.what == 14) {
				getCurAdapter().notifyDataSetChanged();
			}else if (13 == msg.what) {
				try {

					HashMap resultHashMap = (HashMap) msg.obj;
					String errorMessage = (String) resultHashMap
							.get("errormessage");
					Toast.makeText(
							mActivity,
							mActivity.getString(R.string.forum_error_msg),
							Toast.LENGTH_LONG).show();
					mActivity.closeProgress();
				} catch (Exception e) {
					mActivity.closeProgress();
				}
			} 

		}

	};
	
	/**
	 * pos is an adapter index, not a list position; the item comes from the adapter of the tab
	 * that is currently selected.
	 */
	public Object getItem(int pos ){
		
		if(mTabHost.getCurrentTab() == FORUMTABID){
			
			return mSubscribeAdapter.getItem(pos);
		}else{
			return mSubscribeTopicAdapter.getItem(pos);
			
		}
		
	}
	
	 
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		// Progress dialog. When back is pressed, it cancels the operation of the adapter set with
		// setActiveAdapter and then clears that field, so a repeat press cancels nothing more.
		// Returning false lets the cancelable dialog close as usual.
		case 0:

			ProgressDialog progressDialog = new ProgressDialog(this);

			dialog = progressDialog;

			progressDialog.setMessage(mActivity.getString(R.string.connecting_to_server));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
							&& activeAdapter != null
							&& event.getAction() == KeyEvent.ACTION_DOWN) {

						activeAdapter.setOpCancel(true);
						activeAdapter = null;

					}

					return false;
				}

			});

			mProgressDlg = progressDialog;
			break;

		// Activity dialogs are cached after they are first created, so this listener reads
		// mLongclickItemPosition when a choice is clicked, not when the dialog is built.
		case 4:// menu

			Dialog forumListViewDialog = new AlertDialog.Builder(this).setTitle(
					mActivity.getString(R.string.string_actions)).setAdapter(
					new ForumMenuAdapter(mActivity, ForumMenuAdapter.FORUM_MENU,new Topic(),forumStatus),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Forum forum = (Forum)getItem(mLongclickItemPosition);
							
							// Choice 0 unsubscribes. At API level 3 or above the row is removed
							// locally after the request; below it the whole list is reloaded. Any
							// other choice opens the subscription dialog.
							if (which == 0) {
								if(forumStatus.getApiLevel()>=3){
									forum.unSubscribeForum(mSubscribeAdapter,mActivity);
									((SubscribeForumAdapter) mSubscribeAdapter).removeItem(mLongclickItemPosition);
								}else{
									((SubscribeForumAdapter) mSubscribeAdapter).updateData();

								}
							} else {
								AlertDialog d = forum.getSubscribeDialog(mSubscribeAdapter,mActivity);
								d.show();
							}
						}
					}).create();
			dialog = forumListViewDialog;
			break;
		case 5:// topic menu
			// Dialog 5 is removed before each showDialog in the long-click listener, so it is
			// rebuilt for the topic that was just long-clicked.
			Topic topic=getLongClickTopic();
			
			dialog = topic.getLongClickDialog(getCurAdapter(),mActivity);
			
			break;
		case 13:// prefix
			dialog = ((SubForumAdapter) mSubscribeAdapter).getPrefixDialog();
			break;
		case 22:
			LinearLayout textEntryView = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.loginforum, null);
			// The password field is taken as the first child of the inflated login layout.
			final EditText password = (EditText) textEntryView
					.getChildAt(0);
			dialog = new AlertDialog.Builder(this)
					.setTitle(mActivity.getString(R.string.login_forum_title))
					.setView(textEntryView).setCancelable(false)
					.setPositiveButton(
							mActivity
									.getString(R.string.report_dialog_postive_button),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									mSubscribeAdapter.loginForum(password.getText()
											.toString());
								}
							})
					.setNegativeButton(
							mActivity.getString(R.string.dlg_negative_button),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case ForumMenuAdapter.DELETE:
			 topic=getLongClickTopic();
			
			dialog = DialogUtil.getDeleteDialog(mActivity,topic,getCurAdapter());
			break;
			
		case ForumMenuAdapter.LOGIN_MOD:// login mod
			 
			dialog=DialogUtil.getLoginModDialog(mActivity,forumStatus,getCurAdapter());
			
			
			break;
		case ForumMenuAdapter.BAN:// Ban user

			topic=getLongClickTopic();
			
			
			dialog = DialogUtil.getBanDialog(mActivity,topic.getRealName(),getCurAdapter());

			break;
		case ForumMenuAdapter.DELETE_ALL_POSTS://delete all post
			
			 topic=getLongClickTopic();

			dialog=DialogUtil.getDeleteAllPostDialog(mActivity,topic.getRealName());
			break;
			
		case ForumMenuAdapter.MODERATE:// moderate post/thread

			 topic=getLongClickTopic();
			
			dialog = DialogUtil.getModerateDialog(mActivity,forumStatus,getCurAdapter(),topic);
			
			break;
		default:
			break;
		}

		return dialog;
	}
	
	/**
	 * On the forum tab the long-clicked position is the one the forum adapter stores; on the topic
	 * tab it is this activity's mLongclickItemPosition.
	 */
	public Topic getLongClickTopic() {
		Topic topic;
		if(mTabHost.getCurrentTab() == FORUMTABID){
			topic = (Topic) getItem(mSubscribeAdapter.getmLongclickItemPosition());
		}else{
			topic = (Topic) getItem(this.mLongclickItemPosition);
		}
		
		return topic;
	}
	
	
	class lististLongClickListener implements OnItemLongClickListener{


		/**
		 * Returning false for header and footer rows leaves the long click unconsumed. For
		 * example, with one header, one footer and ten items, parent.getCount() is 12, so
		 * positions 1 through 10 are accepted and position 11, the footer, is refused.
		 */
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {

			mLongclickItemPosition = position - mListView.getHeaderViewsCount();
			// The header and footer rows hold no item.
			if (mLongclickItemPosition < 0 || position >= parent.getCount() - mListView.getFooterViewsCount())
				return false;
			
			if(mTabHost.getCurrentTab() == FORUMTABID){
				
				// On the forum tab, the menu only opens for rows that hold a Forum.
				if(mSubscribeAdapter.getItem(mLongclickItemPosition) instanceof Forum)
				mActivity.showDialog(4);
			}else{
				
					mActivity.removeDialog(5) ;
					mActivity.showDialog(5);
			}
		
			return true;
		}
		
	}

	
	/**
	 * On the topic tab, this returns null until the topic adapter has been created.
	 */
	public ForumRootAdapter getCurAdapter() {
		ForumRootAdapter curAdapter;

		if (mTabHost.getCurrentTab() == FORUMTABID) {
			curAdapter = mSubscribeAdapter;
		} else {
			curAdapter = mSubscribeTopicAdapter;
		}

		return curAdapter;

	}
	
	/**
	 * Passing the adapter that is already current leaves the stack unchanged, so no duplicate
	 * entry is pushed.
	 */
	public void setTabAdapter(ForumRootAdapter _adapter) {

		if (_adapter != mSubscribeAdapter) {
			this.subscribeforumStack.push(this.mSubscribeAdapter);
			mSubscribeAdapter = _adapter;

		}

	}

	
	public ForumRootAdapter getTabAdapter() {
		return getCurAdapter();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;

		// With stacked forum adapters, back returns to the previous adapter and restores its view
		// instead of leaving the activity, unless the current forum-side adapter is a
		// SubscribeTopicAdapter.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& !subscribeforumStack.empty()) {

			if (mSubscribeAdapter instanceof SubscribeTopicAdapter) {
				result = super.onKeyDown(keyCode, event);
			} else {

				mSubscribeAdapter = subscribeforumStack.pop();
				mSubscribeAdapter.showView();
				result = true;
			}

		} else {
			result = super.onKeyDown(keyCode, event);

		}

		return result;
	}
	
	
	
	/**
	 * obj is either a Boolean or a HashMap with "result" and "result_text". On success the topic
	 * list is refreshed; on failure the server text is shown. Cast errors and a missing "result"
	 * are swallowed.
	 */
	public void refreshSubscribe(Object obj) {

		mActivity.closeProgress();

		try {
			if (obj instanceof Boolean) {
				Boolean ret = (Boolean) obj;
				if (ret && mSubscribeTopicAdapter!=null) {

					mSubscribeTopicAdapter.refresh();

				}

			} else {

				HashMap ret = (HashMap) obj;
				if ((Boolean) ret.get("result")) {
					
					if(mSubscribeTopicAdapter!=null){
						mSubscribeTopicAdapter.refresh();
					}
					

				} else {
					Toast.makeText(mActivity, (String) ret.get("result_text"),
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Adapter whose running operation the progress dialog's back key cancels; it is set by
	 * setActiveAdapter.
	 */
	private ForumRootAdapter activeAdapter;
	
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The menu object persists between calls, so the items added last time (all in group 0)
		// are cleared before they are rebuilt.
		menu.removeGroup(0);
		int sdk = new Integer(Build.VERSION.SDK).intValue();

		// Refresh is hidden while the forum-side adapter is loading. API level 9 and above get the
		// newer icons.
		if(!mSubscribeAdapter.loadingMore){
			MenuItem refresh = menu.add(0, 7, 0, mActivity
					.getString(R.string.forumnavigateactivity_menu_refresh));
			
			if (sdk >= 9)
				refresh.setIcon(R.drawable.menu_refresh_new);
			else
				refresh.setIcon(R.drawable.menu_refresh);
		}
		// The class names are compared, so only an exact SubForumAdapter gets the new-topic and
		// mark-read items; subclasses do not.
		if (mSubscribeAdapter.getClass().getName().equals(SubForumAdapter.class.getName())) {
			if (((SubForumAdapter)mSubscribeAdapter).canPost()) {
				MenuItem newTopic = menu.add(0, 1, 0, mActivity
						.getString(R.string.forumnavigateactivity_menu_newtopic));
				if (sdk >= 9)
					newTopic.setIcon(R.drawable.menu_edit_new);
				else
					newTopic.setIcon(R.drawable.menu_edit);
			}

			if(forumStatus.isMarkSubForum()){
				MenuItem markread = menu.add(0, 17, 0, mActivity
						.getString(R.string.forumnavigateactivity_menu_markread));
				if (sdk >= 9)
					markread.setIcon(R.drawable.menu_mark_read_new);
				else
					markread.setIcon(R.drawable.menu_mark_read);
			}
			
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		// The item ids 17, 1 and 7 match those added in onPrepareOptionsMenu.
		switch (item.getItemId()) {
		case 17:
			if (mSubscribeAdapter!=null) {
				mSubscribeAdapter.getMForum().markForumRead(mSubscribeAdapter, mActivity);
				
			}
			result = true;
			break;
		
		case 1:
			((SubForumAdapter)mSubscribeAdapter).startNewTopic();
			result = true;
			break;
		case 7:
			// For the two subscription adapters, the footer is put back before refresh so that the
			// progress row shows during the reload.
			if(getCurAdapter() instanceof SubscribeForumAdapter || getCurAdapter() instanceof SubscribeTopicAdapter){
				if(mListView.getFooterViewsCount() == 0){
		    		mListView.addFooterView(footLay);
		    	}
			}
			
			getCurAdapter().refresh();
			result=true;
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;

	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 1 reloads the forum-side adapter when the result is OK. Request 8 only redraws,
		// and a SubForumAdapter passes the redraw on to its own inner adapter.
		if (requestCode == 1 ) {

			if (resultCode == RESULT_OK) {
				try {
						mSubscribeAdapter.refresh();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (requestCode == 8) {
			 if (getCurAdapter()!=null) {

					if (getCurAdapter() instanceof SubForumAdapter) {

						((SubForumAdapter) getCurAdapter()).getCurAdapter().notifyDataSetChanged();

					} else {
						
						getCurAdapter().notifyDataSetChanged();
					}
				}
			 
		} else if( requestCode == 21 &&resultCode == RESULT_OK ){
				if(getCurAdapter() instanceof SubscribeTopicAdapter ){
					if(data!=null && data.hasExtra("forum_name")){
						String forumName = data.getStringExtra("forum_name");	
						
						((Topic)mSubscribeTopicAdapter.getItem(mSubscribeTopicAdapter.getmLongclickItemPosition())).setForumName(forumName);
						mSubscribeTopicAdapter.notifyDataSetChanged();
					}
				}else{
					getCurAdapter().removeItem(mSubscribeAdapter.getmLongclickItemPosition());	
					if (getCurAdapter() instanceof SubForumAdapter) {

						((SubForumAdapter) getCurAdapter()).getCurAdapter().notifyDataSetChanged();

					} else {
						
						getCurAdapter().notifyDataSetChanged();
					}
				}
		} 
	}
	
	public void tabChangeAction() {
		
		// Redraws only the forum-side adapter, and does nothing if it is null.
		if(mSubscribeAdapter!=null){
			mSubscribeAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * The adapter stored here is the one the progress dialog's back key cancels and then clears.
	 */
	public void setActiveAdapter(ForumRootAdapter adapter) {
		activeAdapter = adapter;
	}

}
