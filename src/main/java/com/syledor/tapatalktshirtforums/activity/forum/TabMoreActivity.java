/*
 * Runs the "more" tab: a MoreAdapter builds its pages inside the ViewAnimator mSwitcher and keeps
 * the list in use in its subscribeForumAdapter field, which the menu, dialog and long-click code
 * here read. setTabAdapter pushes the replaced list on subscribeforumStack. The back key pops it
 * while child 3 is shown, and otherwise returns to child 0. moreTabFlag selects what updateMore
 * opens, and onResume picks up a search from the static ForumStatus fields and shows it in child
 * 2. Worker code reports through updateUI, which runs icon updates and error toasts on the main
 * thread.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.TabActivityInterface;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumMenuAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.MoreAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.SearchController;
import com.syledor.tapatalktshirtforums.adapter.forum.SubForumAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.SubOnlyForumAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.SubscribeForumAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.SubscribeTopicAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.TopicInterface;
import com.syledor.tapatalktshirtforums.bean.Forum;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.util.CustomTracker;
import com.syledor.tapatalktshirtforums.util.DialogUtil;

import java.util.HashMap;
import java.util.Stack;

public class TabMoreActivity extends Activity implements ForumActivityStatus,TabActivityInterface,TopicInterface{

	private TabMoreActivity mActivity;
	private ForumStatus forumStatus;
	public ViewAnimator mSwitcher;
	private MoreAdapter moreAdapter;
	private ProgressDialog mProgressDlg = null;
	private CustomTracker tracker;
	/**
	 * These are the values for moreTabFlag, which updateMore reads; the flag is public, so it can
	 * be set before updateMore runs.
	 */
	public final static int MORETABMENUFLAG=0;
	public final static int MORETABUSERFLAG=1;
	public final static int MORETABONLINEFLAG=3;
	public int moreTabFlag=MORETABMENUFLAG;
	/**
	 * Holds earlier lists, most recent on top. Each setTabAdapter switch adds one, and each
	 * handled back press on child 3 removes one.
	 */
	private Stack<ForumRootAdapter> subscribeforumStack =new Stack<ForumRootAdapter>();
	private SearchController mSearchAdapter;
	
	@SuppressWarnings("unchecked")
	private Handler mUIhandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// what 14 refreshes icons; what 13 carries a HashMap and shows a long toast with the
    		// fixed forum_error_msg text.
    		if(msg.what == 14){
    			if(moreAdapter!=null){
    				moreAdapter.updateIcons();
    			}
    		}
			else if(13 == msg.what){
				HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
				String errorMsg = (String) data.get("errormessage");
				Toast.makeText(mActivity, mActivity.getString(R.string.forum_error_msg), Toast.LENGTH_LONG).show();
			}
    	}
    };
	 
	 @Override
		public void  onCreate(Bundle savedInstanceState)   
		{
		if(TapPreferenceActivity.isLightTheme(this)){
			setTheme(R.style.BlueLight);
		}
		 super.onCreate(savedInstanceState);
		    // Registers this instance through a static setter on the application class.
		    Tapatalkpro.setTabMoreActivity(this);
			mActivity=this;
			// Clears static search state left by earlier runs, so onResume does not start a stale
			// search.
			ForumStatus.searchQuery = null;
			ForumStatus.isSearch = false;
			forumStatus=((Tapatalkpro) mActivity.getApplication()).getForumStatus();
			mSwitcher = new ViewAnimator(mActivity);
			mSwitcher.setInAnimation(mActivity, R.anim.push_left_in);
			
			// A SEARCH launch only toasts the query. No content view, tracker or MoreAdapter is
			// set up, so moreAdapter stays null and the tracker is never started.
			if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
				
				String query = getIntent().getStringExtra(SearchManager.QUERY);
				Toast.makeText(this, query,Toast.LENGTH_SHORT).show();
			} else {
				setContentView(mSwitcher);
				
				tracker = CustomTracker.getInstance();
				tracker.start(getString(R.string.analytics_code), 20, this);
				updateMore();
			}
		}
	 
	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	      boolean handled = false;
	      // On child 0, back falls through to the default handling. On child 3 with saved lists,
	      // the previous list is restored and redrawn. For example, after opening a sub-forum from
	      // the subscribed list, the stack holds the subscribed list: one back press brings it
	      // back, and the next, with the stack empty, goes to child 0.
	      if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	    		  				&& (mSwitcher.getDisplayedChild() != 0)){
	    	  if (mSwitcher.getDisplayedChild() == 3 && !subscribeforumStack.empty())
		  		{
				    moreAdapter.subscribeForumAdapter=subscribeforumStack.pop();
				    moreAdapter.subscribeForumAdapter.showView();
	    		  		handled = true;
		  		}
	    	  else{
	    		  // Resetting the content view makes mSwitcher the activity's root again before
	    		  // child 0 is shown.
	    		  setContentView(mSwitcher);
	    		  mSwitcher.setDisplayedChild(0);
	    		  handled = true;
	    	  }
	      }
	      if(!handled)
	    	  handled = super.onKeyDown(keyCode, event);
	      return handled;
	   }

	 public void removeFootView() {
		// Removes the loading footer only if one is attached; the current list must be a
		// SubscribeForumAdapter for the cast.
		if (moreAdapter.subscribeForumAdapter.mListView.getFooterViewsCount() > 0) {
			moreAdapter.subscribeForumAdapter.mListView
					.removeFooterView(((SubscribeForumAdapter) moreAdapter.subscribeForumAdapter).footLay);
		}
	 }
	@Override
	protected void onResume() {
		super.onResume();
		if (ForumStatus.isSearch && ForumStatus.searchQuery != null) {
			// The flag is cleared first, so each search request runs once. Old results are removed
			// from the search layout before child 2 shows a new SearchController for the query.
			ForumStatus.isSearch = false;
			if(moreAdapter.getSearchLayout()!=null)
				moreAdapter.getSearchLayout().removeAllViews();
			mSwitcher.setDisplayedChild(2);
			mSearchAdapter = new SearchController(mActivity, forumStatus.getUrl(), ForumStatus.searchQuery,
					moreAdapter.getSearchLayout(), forumStatus,null,null);
		}
	}
	@Override
	public CustomTracker getTracker() {
		return tracker;
	}
	@Override
	public boolean onSearchRequested() {
		// Returning false tells the platform not to open its search UI when the search key is
		// pressed.
		return false;
	}
	
	@Override
	public void onDestroy()
	{
		// The tracker is only started on the non-search path; the catch keeps a failing stop from
		// skipping super.onDestroy.
		try{
		tracker.stop();
		}catch(Exception e){}
		super.onDestroy();
	}
	 public void updateMore()
	    {
		 // With the menu flag, the first call creates MoreAdapter with the switcher, and later
		 // calls refresh it.
		 if(moreTabFlag==MORETABMENUFLAG){
			 boolean islogined=forumStatus.isLogin();
			 if (moreAdapter == null)
				 moreAdapter = new MoreAdapter(mActivity, forumStatus.getUrl(),mSwitcher);
			 else
				 moreAdapter.refresh();
		 }else if(moreTabFlag==MORETABUSERFLAG){
			 // The flag is reset before opening the profile, so the next updateMore shows the menu
			 // again. The online flag is left set, so each call reopens who's online.
			 moreTabFlag=MORETABMENUFLAG;
			 moreAdapter.openProfile();
		 }else if(moreTabFlag==MORETABONLINEFLAG){
			 moreAdapter.openWhosOnline();
		 }
	    }
	
	 /**
	  * Left empty, so progress calls from adapters show nothing in this tab.
	  */
	 @Override
	public void closeProgress() {
		
	}
	@Override
	public void showProgress() {
		
	}
	 @Override
	public ForumStatus getForumStatus() {
			return forumStatus;
		}
	 
	public void updateUI(int actionType,Object data) {
			// This can be called from worker threads; the Handler created with the activity
			// handles the message on the main thread.
			Message msg = mUIhandler.obtainMessage();
		    msg.what=actionType;
		    msg.obj=data;
		    mUIhandler.sendMessage(msg);
		}
	 
	 @Override
	    protected void onNewIntent(final Intent newIntent) {
	        super.onNewIntent(newIntent);
	        // Only search intents are handled, and doSearchQuery just toasts the query text.
	        if (Intent.ACTION_SEARCH.equals(newIntent.getAction())) {
	            doSearchQuery(newIntent, "onNewIntent()");
	        }
	    }

	    private void doSearchQuery(final Intent queryIntent, final String entryPoint) {
	       
	        String query = queryIntent.getStringExtra(SearchManager.QUERY);
	        Toast.makeText(this, query,Toast.LENGTH_SHORT).show();

	    }
	 
	    /**
	     * Id 4 is the long-click menu for a subscribed forum, id 5 for the current topic. Id 13 needs
	     * the current list to be a SubForumAdapter. Id 33 is a notice. Ids 27, 32, 35, 36 and 38 are
	     * the moderator dialogs of the current topic.
	     */
	    protected Dialog onCreateDialog(int id) {
		        Dialog dialog = null;
		        Topic topic=null;
		        switch (id) {
		        case 4:
		        	// The dialog is cached, so the list and the forum are read at click time.
		        	dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.string_actions)).setAdapter(
		        			new ForumMenuAdapter(mActivity, ForumMenuAdapter.FORUM_MENU, new Topic(), forumStatus),
		        			new DialogInterface.OnClickListener() {
		        				public void onClick(DialogInterface d, int which) {
		        					SubscribeForumAdapter adapter = (SubscribeForumAdapter) moreAdapter.subscribeForumAdapter;
		        					Forum forum = (Forum) adapter.getItem(adapter.mLongclickItemPosition);
		        					// Row 0 unsubscribes. Servers with API level 3 or above have
		        					// the row removed locally, while older ones have the whole
		        					// list reloaded. Any other row opens the forum's subscribe
		        					// dialog.
		        					if (which == 0) {
		        						forum.unSubscribeForum(adapter, mActivity);
		        						if (forumStatus.getApiLevel() >= 3) {
		        							adapter.removeItem(adapter.mLongclickItemPosition);
		        						} else {
		        							adapter.updateData();
		        						}
		        					} else {
		        						forum.getSubscribeDialog(adapter, mActivity).show();
		        					}
		        				}
		        			}).create();
		        	break;
		        case 5:
		    		topic=getLongClickTopic();
		    		// Built from the long-clicked topic and the current list.
		    		dialog=topic.getLongClickDialog(getCurAdapter(),mActivity);
		    		break;
		        case ForumMenuAdapter.DELETE:
		        case ForumMenuAdapter.LOGIN_MOD:
		        case ForumMenuAdapter.BAN:
		        case ForumMenuAdapter.DELETE_ALL_POSTS:
		        case ForumMenuAdapter.MODERATE:
		        	// All five moderator ids share one helper, which is passed the id along with
		        	// the long-clicked topic and the current list.
		        	dialog = DialogUtil.getTopicDialog(id, mActivity, forumStatus, getCurAdapter(), getLongClickTopic());
		        	break;
		        case 13:
		    		// The current list must be a SubForumAdapter, which supplies the prefix
		    		// dialog.
		    		dialog = ((SubForumAdapter) moreAdapter.subscribeForumAdapter).getPrefixDialog();
		        break;
		        case 33:
					// An informational dialog whose button only closes it.
					dialog = new AlertDialog.Builder(this).setMessage(
							mActivity.getString(R.string.moderation_not_support)).setTitle(
							mActivity.getString(R.string.dialog_mod_title)).setPositiveButton(
							mActivity.getString(R.string.dlg_positive_button), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();
					break;
		        }
		        return dialog;
	    }

	 @Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			 super.onPrepareOptionsMenu(menu);
		   // A SEARCH launch builds no lists, so it has no menu.
		   if (moreAdapter == null)
			   return false;
		   int sdk = new Integer(Build.VERSION.SDK).intValue();
		   // This runs every time the menu opens, so removing group 0 clears the items from the
		   // previous preparation.
		   menu.removeGroup(0);
		   // Refresh is offered only while the current list is not loading more rows.
		   if(!moreAdapter.subscribeForumAdapter.loadingMore){
			   MenuItem refreshItem = menu.add(0, 7, 0,mActivity.getString(R.string.forumnavigateactivity_menu_refresh));
			   if (sdk >= 9) {
				   refreshItem.setIcon(R.drawable.menu_refresh_new);
			   } else {
				   refreshItem.setIcon(R.drawable.menu_refresh);
			   }
		   }
		   // The class match is exact, so subclasses of SubForumAdapter get neither item. New
		   // topic also needs canPost, and mark-read needs the forum to support marking
		   // sub-forums.
		   if(moreAdapter.subscribeForumAdapter.getClass().getName().equals(SubForumAdapter.class.getName())){
				 if(((SubForumAdapter)moreAdapter.subscribeForumAdapter).canPost()){
					   MenuItem newTopicItem = menu.add(0,1, 0, mActivity.getString(R.string.forumnavigateactivity_menu_newtopic));
			           if (sdk >= 9) {
			               newTopicItem.setIcon(R.drawable.menu_edit_new);
		                } else {
		                   newTopicItem.setIcon(R.drawable.menu_edit);
		                }
				 }
				 	if(forumStatus.isMarkSubForum()){
				 		MenuItem markReadItem = menu.add(0, 17, 0,mActivity.getString(R.string.forumnavigateactivity_menu_markread));
		                if (sdk >= 9)
		                    markReadItem.setIcon(R.drawable.menu_mark_read_new);
		                else
		                    markReadItem.setIcon(R.drawable.menu_mark_read);
				 }
		   }
			return super.onPrepareOptionsMenu(menu);
		}
		
		public void tabChangeAction(){
		}
		@Override
		public void updateDialog(int dlgType) {
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean result = true;
			// The ids match those added in onPrepareOptionsMenu: 1 starts a new topic, 17 marks
			// the current forum read, and 7 refreshes.
			switch (item.getItemId()) {
			    case 1:
			    	((SubForumAdapter)moreAdapter.subscribeForumAdapter).startNewTopic();
			    	break;
				case 17:
					if(moreAdapter.subscribeForumAdapter!=null){
						moreAdapter.subscribeForumAdapter.getMForum().markForumRead(moreAdapter.subscribeForumAdapter,mActivity);
					}
					break;
				case 7:
					if (getCurAdapter() instanceof SubscribeForumAdapter||getCurAdapter() instanceof SubscribeTopicAdapter){
						if (((SubscribeForumAdapter) moreAdapter.subscribeForumAdapter)
								.mListView.getFooterViewsCount() == 0)
							moreAdapter.subscribeForumAdapter
									.mListView
									.addFooterView(((SubscribeForumAdapter) moreAdapter.subscribeForumAdapter).footLay);
					}
					getCurAdapter().refresh();
					break;
				
				default:
					result = super.onOptionsItemSelected(item);
					break;
				}
			return result;
		}

		@Override
		public void setTabAdapter(ForumRootAdapter adapter) {
			// Reporting the list already shown pushes nothing, so it adds no extra back step.
			if(adapter!=moreAdapter.subscribeForumAdapter){
				subscribeforumStack.push(moreAdapter.subscribeForumAdapter);
				moreAdapter.subscribeForumAdapter=adapter;	
			}
		}

		@Override
		public void setActiveAdapter(ForumRootAdapter activeAdapter) {
		}

	public Topic getLongClickTopic() {
		// On tab 0 the position comes from the getter, on other tabs from the field; both read
		// subscribeForumAdapter.
		return ((Topic)getItem(((SubscribeForumAdapter) moreAdapter.subscribeForumAdapter).mTabHost.getCurrentTab()==0 ? moreAdapter.subscribeForumAdapter.getmLongclickItemPosition():moreAdapter.subscribeForumAdapter.mLongclickItemPosition));
	}
	public Object getItem(int position) {
		// Tab 0 reads from the forum list itself; any other tab reads the same position from its
		// mSubscribeTopicAdapter.
		return ((SubscribeForumAdapter) moreAdapter.subscribeForumAdapter).mTabHost.getCurrentTab()==0 ? moreAdapter.subscribeForumAdapter.getItem(position):((SubscribeForumAdapter) moreAdapter.subscribeForumAdapter).mSubscribeTopicAdapter.getItem(position);
	}
	public ForumRootAdapter getCurAdapter(){
		ForumRootAdapter adapter=null;
		// Only these four list types are returned; any other current adapter yields null.
		if(moreAdapter.subscribeForumAdapter instanceof SubscribeForumAdapter
				|| moreAdapter.subscribeForumAdapter instanceof SubscribeTopicAdapter
				|| moreAdapter.subscribeForumAdapter instanceof SubForumAdapter
				|| moreAdapter.subscribeForumAdapter instanceof SubOnlyForumAdapter){
			adapter=moreAdapter.subscribeForumAdapter;
		}
		return adapter;
	}

}
