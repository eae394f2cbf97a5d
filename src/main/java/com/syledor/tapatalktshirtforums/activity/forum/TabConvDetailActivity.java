/*
 * Shows one conversation's messages in a list, under a custom title bar with page and message
 * counts. onCreate reads the Conversation from the intent and gets the ForumStatus from the
 * application, falling back to an intent extra. It hands both to a TabConvDetailAdapter whose page
 * counters feed updateTitle. The menu either opens CreateConversationActivity as a reply, whose
 * RESULT_REPLY refreshes the adapter, or opens ConversationInviteActivity for the same
 * conversation.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.adapter.forum.TabConvDetailAdapter;
import com.syledor.tapatalktshirtforums.bean.Conversation;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.util.CustomTracker;

public class TabConvDetailActivity extends Activity implements ForumActivityStatus {


	private static final int REPLY_CONVERSATION = 1;
	private static final int INVITE_PARTICIPANT = 2;
	private ForumStatus forumStatus;

	private TabConvDetailAdapter tabConvDetailAdapter = null;

	private ListView listview = null;
	private TabConvDetailActivity mContext = null;

	Conversation conv;

	
	private boolean IS_REPLY = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// As in the other forum screens, the theme is applied before super.onCreate builds the
		// window.
		if(TapPreferenceActivity.isLightTheme(this)){
    		setTheme(R.style.BlueLight);
    	}
		super.onCreate(savedInstanceState); 
		mContext = this;
		// FEATURE_CUSTOM_TITLE must be requested before setContentView, or the request fails.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.threadview);
		conv = (Conversation)mContext.getIntent().getSerializableExtra("conv");
		listview = (ListView) findViewById(R.id.list);
		// If the application lookup throws, the ForumStatus passed under the "forumStatus" extra
		// is used instead.
		try{
			forumStatus = ((Tapatalkpro)getApplication()).getForumStatus();
			}catch (Exception e) {
				e.printStackTrace();
				forumStatus = (ForumStatus) getIntent().getSerializableExtra("forumStatus");
			}
			
			tabConvDetailAdapter = new TabConvDetailAdapter(mContext, forumStatus.getUrl(),conv);
	        listview.setAdapter(tabConvDetailAdapter);
			// The title is filled right away from the adapter's counters as they stand just after
			// construction.
			updateTitle(tabConvDetailAdapter.currentPage,tabConvDetailAdapter.totalPage,tabConvDetailAdapter.totalCount);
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
	
	public void updateTitle(int mPage,int totalPage,int mPost){
    	// Installs thread_title as the custom title layout so that page_text and post_text can be
    	// found in it. Example: page 2 of 5 with 37 messages gives "2/5 " and "37 ", each followed
    	// by its localized label.
    	mContext.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.thread_title);
        TextView pageText = (TextView) mContext.findViewById(R.id.page_text);
        pageText.setText(mPage + "/" + totalPage +" "+ mContext.getString(R.string.ThreadActivity_currentpage_4));
        TextView postText = (TextView) mContext.findViewById(R.id.post_text);
        postText.setText(mPost + " " + mContext.getString(R.string.ThreadActivity_currentpage_3));
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt on each menu preparation; clearing group 0 first keeps the reply and invite
		// items from piling up.
		menu.removeGroup(0);
		menu.add(0, REPLY_CONVERSATION, 0, mContext.getString(R.string.reply_post)).setIcon(R.drawable.pm_reply);
		menu.add(0, INVITE_PARTICIPANT, 1, mContext.getString(R.string.conversation_invite)).setIcon(R.drawable.appicon);
		
        return true;
    }
  
	
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent;
    	Bundle b;
		switch (item.getItemId()) {
		case REPLY_CONVERSATION:
			intent = new Intent(mContext,CreateConversationActivity.class);
			b = new Bundle();
			b.putSerializable("conv", conv);
			intent.putExtras(b);
			// Reply mode travels both as the conv bundle and as the is_reply flag; once set,
			// IS_REPLY stays true for the life of this activity.
			IS_REPLY = true;
			intent.putExtra("is_reply", IS_REPLY);
			startActivityForResult(intent,0);
			break;
		case INVITE_PARTICIPANT:
			intent = new Intent(mContext,ConversationInviteActivity.class);
			b = new Bundle();
			b.putSerializable("conv", conv);
			intent.putExtras(b);
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_REPLY refreshes the list. The invite screen is started without a result, so it
		// never reaches this method.
		switch (resultCode) {
		case CreateConversationActivity.RESULT_REPLY:
			tabConvDetailAdapter.refresh();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
