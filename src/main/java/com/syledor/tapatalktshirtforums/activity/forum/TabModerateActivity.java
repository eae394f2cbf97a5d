/*
 * Shows the moderation topic list inside a ViewAnimator that a ModerateTopicAdapter fills, and
 * serves the dialogs that the adapter and its items request by id. showProgress and closeProgress
 * open and dismiss managed dialog 0. updateDialog restyles that same ProgressDialog, which is kept
 * in mProgressDlg once it is first built. Background work reports back through updateUI, which
 * posts to a Handler so the icon update runs on the thread that created the activity. Every
 * long-click dialog reads the item at the adapter's long-click position, so that position must be
 * set before showDialog is called.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ViewAnimator;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumMenuAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.ModerateTopicAdapter;
import com.syledor.tapatalktshirtforums.adapter.forum.TopicInterface;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.Post;
import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.util.CustomTracker;
import com.syledor.tapatalktshirtforums.util.DialogUtil;

public class TabModerateActivity extends Activity implements ForumActivityStatus,TopicInterface{
	private TabModerateActivity mActivity;
	private ModerateTopicAdapter mModerateTopicAdapter = null;
	private ProgressDialog mProgressDlg;
	private ViewAnimator moderateSwitcher=null;
	private ForumStatus forumStatus;
	private CustomTracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or the views are built
		// with the default theme.
		if(TapPreferenceActivity.isLightTheme(this)){
			setTheme(R.style.BlueLight);
		}
		super.onCreate(savedInstanceState);
		mActivity = this;
		forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		tracker = CustomTracker.getInstance();
	    tracker.start(getString(R.string.analytics_code), 20, this);
		if(moderateSwitcher==null){
			moderateSwitcher = new ViewAnimator(this);
		}
		setContentView(moderateSwitcher);
		// First load: updateLatestTopic creates the adapter and hands it the switcher to fill.
		updateLatestTopic(true);
	}

	public void updateLatestTopic(boolean forceRefresh) {
		// The spinner appears only when there is nothing to show yet, either on first load or with
		// an empty list; refreshing a filled list keeps the list on screen.
		if (mModerateTopicAdapter == null|| mModerateTopicAdapter.getCount()==0) showProgress();
		if (mModerateTopicAdapter == null) {
			mModerateTopicAdapter = new ModerateTopicAdapter(mActivity,forumStatus.getUrl());
			mModerateTopicAdapter.setView(moderateSwitcher);
			// A new adapter always loads once, whatever forceRefresh says; later calls reload only
			// when forceRefresh is true.
			mModerateTopicAdapter.refresh();
		}else if (forceRefresh)	mModerateTopicAdapter.refresh();
	}

	public void showProgress() {
			try{
				// Any exception from showDialog is printed and dropped, so a failed spinner never
				// stops the load that follows.
				mActivity.showDialog(0);
			}catch(Exception e){
				e.printStackTrace();
			}
			
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Build.VERSION.SDK holds the API level as text; level 9 and above get the newer icon set.
		int sdk = new Integer(Build.VERSION.SDK).intValue();
		// The menu is prepared again each time it opens, so removing group 0 first keeps items
		// from piling up.
		menu.removeGroup(0);
        MenuItem refreshItem = menu.add(0, 6, 0,mActivity.getString(R.string.forumnavigateactivity_menu_refresh));
        if (sdk >= 9) {
        	refreshItem.setIcon(R.drawable.menu_refresh_new);
        } else {
        	refreshItem.setIcon(R.drawable.menu_refresh);
        }
        
        // Mark-read is offered only when logged in and the adapter's runtime class is exactly
        // ForumAdapter; class names are compared, so subclasses do not match.
        if(forumStatus.isLogin() && mModerateTopicAdapter.getClass().getName().equals(ForumAdapter.class.getName())){
        	MenuItem markReadItem = menu.add(0, 17, 0,mActivity.getString(R.string.forumnavigateactivity_menu_markread));
            if (sdk >= 9)
            	markReadItem.setIcon(R.drawable.menu_mark_read_new);
            else
            	markReadItem.setIcon(R.drawable.menu_mark_read);
        }
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The item ids match those added in onPrepareOptionsMenu: 6 refreshes and 17 opens dialog
		// 23.
		switch (item.getItemId()) {
			case 17:
				showDialog(23);
				break;
			case 6:
				showProgress();
				updateLatestTopic(true);
				break;
			default:
				result = super.onOptionsItemSelected(item);
			}
		return result;
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog=null;
        switch (id) {
        case 0:
        	// Dialog 0 is the shared progress spinner. It is cancelable, so back both closes it
        	// and, through the key listener, flags the adapter's running operation as cancelled.
        	ProgressDialog d = new ProgressDialog(this);
 			d.setMessage(mActivity.getString(R.string.connecting_to_server));
 			d.setIndeterminate(true);
 			d.setCancelable(true);
 			d.setOnKeyListener(new DialogInterface.OnKeyListener() {
 				
 				@Override
 				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
 					if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
 						// Only ACTION_DOWN sets the flag, so one press flags the operation once
 						// rather than on both down and up.
 						if (mModerateTopicAdapter != null
 								&& event.getAction() == KeyEvent.ACTION_DOWN) {
 							mModerateTopicAdapter.setOpCancel(true);
 						}
 					}
 					// Returning false leaves the key to the dialog's default handling, so the back
 					// press still dismisses it.
 					return false;
 				}
 			});
 			mProgressDlg = d;
 			dialog=mProgressDlg;
        	break;
        case 5:
        	Post post;
        	Topic topic;
    		// The item at the long-click position decides which dialog is built; anything that is
    		// not a Topic is treated as a Post.
    		if(mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition()) instanceof Topic){
    			topic = (Topic)mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition());
        		dialog = topic.getLongClickDialog(mModerateTopicAdapter,mActivity);
    		}else{
    			post = (Post)mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition());
        		dialog = post.getLongClickDialog(mModerateTopicAdapter,mActivity);
    		}
        	break;
        case ForumMenuAdapter.MODERATE:
        	if(mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition()) instanceof Topic){
        		topic = (Topic)mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition());
        		dialog = DialogUtil.getModerateDialog(mActivity, forumStatus,mModerateTopicAdapter,topic);
        	}else{
        		// a post gets the ban dialog instead
        		post = (Post)mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition());
        		dialog = DialogUtil.getBanDialog(mActivity,post.getRealName(),mModerateTopicAdapter);
        	}
        	break;
        case ForumMenuAdapter.DELETE:
        	if(mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition()) instanceof Topic){
        		topic = (Topic)mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition());
        		dialog = DialogUtil.getDeleteDialog(mActivity, topic,mModerateTopicAdapter);
        	}else{
        		// a post gets the moderator login dialog instead
        		post = (Post)mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition());
        		dialog = DialogUtil.getLoginModDialog(mActivity, forumStatus,mModerateTopicAdapter);
        	}	
        	break;
        case ForumMenuAdapter.BAN:
        	// Both branches ban the item's author by real name; only the source of the name
        	// differs.
        	if(mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition()) instanceof Topic){
        		topic = (Topic)mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition());
     		    dialog = DialogUtil.getBanDialog(mActivity,topic.getRealName(),mModerateTopicAdapter);
        	}else{
        		post = (Post)mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition());
     		    dialog = DialogUtil.getBanDialog(mActivity,post.getRealName(),mModerateTopicAdapter);
        	}	
     		break;
        case ForumMenuAdapter.DELETE_ALL_POSTS:
        	if(mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition()) instanceof Topic){
        		topic = (Topic)mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition());
        	    dialog = DialogUtil.getDeleteAllPostDialog(mActivity,topic.getRealName());
        	}else{
        		post = (Post)mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition());
        	    dialog = DialogUtil.getDeleteAllPostDialog(mActivity,post.getRealName());
        	}
        	break;
        case ForumMenuAdapter.LOGIN_MOD:
         	// This case needs no item, so it works without a long-clicked row.
         	dialog =DialogUtil.getLoginModDialog(mActivity, forumStatus,mModerateTopicAdapter);
         	break;
        }
        // The Activity keeps each returned dialog per id and reuses it on later showDialog calls
        // with the same id; a null result shows nothing.
        return dialog;
    }

	@Override
	public void closeProgress() {
		try{
			// dismissDialog throws IllegalArgumentException when dialog 0 was never shown. The
			// empty catch lets callers close it without first checking whether it opened.
			mActivity.dismissDialog(0);
		}catch(Exception e){}
		
	}

	@Override
	public ForumStatus getForumStatus() {
		
		return forumStatus;
	}

	@Override
	public CustomTracker getTracker() {
		
		return tracker;
	}

	/**
	 * Left empty: this activity keeps its one moderation adapter, so adapter changes reported
	 * through the interface have no effect.
	 */
	@Override
	public void setTabAdapter(ForumRootAdapter adapter) {
		
	}

	@Override
	public void updateDialog(int dlgType) {
		// mProgressDlg is only set once dialog 0 has been built through showProgress.
		DialogUtil.updateProgressDialog(mProgressDlg, dlgType, mActivity);
	}

	/**
	 * The Handler is created during construction on the main thread, so messages run there. Only
	 * what 14 is acted on, refreshing the adapter's icons; other codes are dropped.
	 */
	private Handler mUIhandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if(msg.what == 14){
    			if(mModerateTopicAdapter!=null){
    				mModerateTopicAdapter.updateIcons();
    			}
    		}
    	}
    };
    
	@Override
	public void updateUI(int actionType, Object data) {
		// This can be called from worker threads. obtainMessage takes a pooled Message, and the
		// handler processes queued messages in order.
		Message msg = mUIhandler.obtainMessage();
	    msg.what=actionType;
	    msg.obj=data;
	    mUIhandler.sendMessage(msg);
	}
	
	protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		// Request 8 only redraws the list from its current data.
		if(requestCode == 8){
		    	if(mModerateTopicAdapter!=null){
		    		mModerateTopicAdapter.notifyDataSetChanged();
		    	}
		    }else{
			    try{
			    	// Request 21 needs RESULT_OK and a forum_name extra. The name is written into
			    	// the long-clicked item, taken as a Topic, and the list is redrawn; any
			    	// exception, such as the item being a Post, is dropped.
			    	if(requestCode == 21&&resultCode==RESULT_OK&&data!=null&&data.hasExtra("forum_name")){
						String forumName = data.getStringExtra("forum_name");
						((Topic)mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition())).setForumName(forumName);
						mModerateTopicAdapter.notifyDataSetChanged();
			    	}
			    }catch(Exception e){
				}
		    }
	}

	/**
	 * Also left empty, for the same reason as setTabAdapter.
	 */
	@Override
	public void setActiveAdapter(ForumRootAdapter activeAdapter) {
		
	}
}
