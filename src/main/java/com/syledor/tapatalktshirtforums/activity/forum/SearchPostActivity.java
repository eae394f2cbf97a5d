/*
 * Runs a post search within one forum. onCreate reads the query from a search intent and records
 * it as a recent suggestion. It then passes the query, with the forum id and name from the
 * intent's app_data bundle, to a SearchController that fills a ViewSwitcher used as the whole
 * screen. The controller reports back through the ForumActivityStatus methods, and updateUI
 * forwards each report as a Message to a Handler. For DISPLAYERROR, that Handler drops the
 * progress dialog and shows a generic error toast.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.adapter.forum.SearchController;
import com.syledor.tapatalktshirtforums.adapter.forum.SearchPostProvider;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.util.CustomTracker;

import java.util.HashMap;

public class SearchPostActivity extends Activity implements ForumActivityStatus {
    public static final int DISPLAYERROR=3;
    public static final int UPDATEPOST = 1;
    static public final int DIALOG_PROGRESS = 0; 
    private Handler mUIhandler;
    private SearchController mSearchController;
    private ForumStatus forumStatus;
    private SearchPostActivity mActivity;
    private String queryString;
    private ListView searchPost = null;
    private String mProgressDlgTitle = "";
    ProgressDialog mProgressDialog = null;
    String forumId;
    String forumName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The theme has to be set before super.onCreate so the window is built with it.
    	if(TapPreferenceActivity.isLightTheme(this)){
    		setTheme(R.style.BlueLight);
    	}
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which happens further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent queryIntent = getIntent();
        String queryAction = queryIntent.getAction();
        forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
        mActivity = this;
        queryString = queryIntent.getStringExtra(SearchManager.QUERY);
        
        // Search intents are checked and recorded first; the forum id and name are read afterwards
        // from the app_data bundle attached to the search.
        if (Intent.ACTION_SEARCH.equals(queryAction)){	
        	doSearchQuery(queryIntent,"onCreate()");
        }
        Bundle b = getIntent().getBundleExtra("app_data");
        if (null != b) {
            forumId = b.getString("forum_id");
            forumName = b.getString("forum_name");
        }
        // Without a forum id there is nothing to search in, so the activity finishes instead of
        // building a controller.
        if(null != forumId){
        	ViewSwitcher ll = new ViewSwitcher(this);
        	mSearchController = new SearchController(mActivity,forumStatus.getUrl(),queryString,
        			ll,forumStatus,forumId,forumName);
        	setContentView(ll);
        }else{
        	finish();
        }
        
        // Created in onCreate on the main thread, so messages sent through updateUI from any
        // thread are handled there.
        mUIhandler = new Handler(){
        	public void handleMessage(Message msg) {
        		switch(msg.what){
        		case DISPLAYERROR:
        			HashMap m = (HashMap) msg.obj;
        			String errorinfo = (String) m.get("errormessage");
        			mActivity.removeDialog(DIALOG_PROGRESS);
					Toast.makeText(mActivity, mActivity.getString(R.string.forum_error_msg), Toast.LENGTH_LONG).show();
        			
        		}
        	};
        };
    }

    
    
    
    private void doSearchQuery(Intent queryIntent,String fromAction) {
    	ForumStatus.isSearch=true;
    	// Example: with a minimum of 3, the query "ab" (length 2) shows the length error and
    	// finishes, while "abc" becomes the shared static search query.
    	if(queryString.length()<forumStatus.getMinSearchLength()){
    		Toast.makeText(mActivity, String.format(mActivity.getString(R.string.SearchDirectoryActivity_querystr_error),forumStatus.getMinSearchLength()), Toast.LENGTH_LONG).show();
    		mActivity.finish();
    	}else{
    		ForumStatus.searchQuery=queryString;
    	}
   	 // Authority and mode are the ones the provider was set up with.
   	 SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					SearchPostProvider.AUTHORITY, SearchPostProvider.MODE);
			suggestions.saveRecentQuery(queryString, null);
		}

	@Override
    protected Dialog onCreateDialog(int id) {
        return null;
    }


	/**
	 * Lets the controller report from any thread: the action type and payload travel to mUIhandler
	 * as msg.what and msg.obj.
	 */
	public void updateUI(int actionType, Object data) {
		Message msg = mUIhandler.obtainMessage();
		msg.what = actionType;
		msg.obj = data;
		mUIhandler.sendMessage(msg);
	}

	public void updateDialog(int id) {

	}



	/**
	 * The title is kept in a field and is applied directly only when a progress dialog already
	 * exists.
	 */
	public void showProgressDlg(String Title) {
		mProgressDlgTitle = Title;
		if(mProgressDialog!=null){
			mProgressDialog.setTitle(mProgressDlgTitle);
		}
		mActivity.showDialog(DIALOG_PROGRESS);
	}

	public void showProgress() {
	}

	public void closeProgress() {
		mActivity.removeDialog(DIALOG_PROGRESS);
	}

	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	public CustomTracker getTracker() {
		return null;
	}

	
}
