/*
 * Hosts the conversation list tab. onCreate builds a TabConvAdapter for the current forum URL, and
 * the options menu offers a new-conversation item that opens CreateConversationActivity for a
 * result. A RESULT_NEW answer makes the adapter refresh. The remaining ForumActivityStatus and
 * TabActivityInterface methods do nothing here.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.TabActivityInterface;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.adapter.forum.TabConvAdapter;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.util.CustomTracker;

public class TabConvActivity extends Activity implements ForumActivityStatus, TabActivityInterface {

	private static final int requestCode = 3;
	private static final int NEW_CONVERSATION = 0;
	private static final int REPLY_CONVERSATION = 1;
	private static final int INVITE_PARTICIPANT = 2;
	private TabConvActivity mActivity;

	private ForumStatus forumStatus;
	TabConvAdapter tabConvAdapter = null;
	private boolean IS_REPLY = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be chosen before super.onCreate to take effect.
		if(TapPreferenceActivity.isLightTheme(this)){
    		setTheme(R.style.BlueLight);
    	}
		super.onCreate(savedInstanceState);

		mActivity = this;
        
        forumStatus = ((Tapatalkpro)getApplication()).getForumStatus();
        String url = forumStatus.getUrl();
        tabConvAdapter = new TabConvAdapter(this,url);
	}


	public void closeProgress() {
		
	}
	
	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	public CustomTracker getTracker() {
		return null;
	}

	public void showProgress() {
	}

	public void updateDialog(int id) {
	}

	public void updateUI(int actionType, Object data) {
	}
	
	public void tabChangeAction(){
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs each time the menu is about to show, so group 0 is cleared first to keep the
		// item from being added again.
		menu.removeGroup(0);
		menu.add(0, NEW_CONVERSATION, 0, mActivity.getString(R.string.new_conversation)).setIcon(R.drawable.menu_edit_new);
		
        return true;
    }
  
	
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case NEW_CONVERSATION:
			Intent intent = new Intent(mActivity,CreateConversationActivity.class);
			// IS_REPLY is never set in this class, so a new conversation is always started with
			// is_reply false.
			intent.putExtra("is_reply", IS_REPLY);
			startActivityForResult(intent,requestCode);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so RESULT_NEW refreshes the list whichever request
		// produced it.
		switch (resultCode) {
		case CreateConversationActivity.RESULT_NEW:
			tabConvAdapter.refresh();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
}
