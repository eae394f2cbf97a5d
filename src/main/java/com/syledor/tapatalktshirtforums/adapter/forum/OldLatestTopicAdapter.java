/*
 * Loads a page of topics with a SAX parser for the "get_new_topic" call and shows them in the
 * inherited list. The parser callbacks only post messages to mUIHandler, and the handler applies
 * each change to mDatas, the icon loader and the activity's total text. getTopic depends on
 * initialLatestTopicParser having run first, because it passes mOldTopicParser to the engine. The
 * callbacks and the handler share total_num, loadingMoreLatest and mLastStart.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TabLatestActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.saxparser.OldTopicSaxParser;

import java.util.ArrayList;

public class OldLatestTopicAdapter  extends LatestTopicAdapter{
	protected OldTopicSaxParser mOldTopicParser;	

	public OldLatestTopicAdapter(Activity context, String url, String flag) {
		super(context, url, flag);
		
	}
	
	/**
	 * Builds the parser and the handler together; the callbacks look up mUIHandler only when they
	 * fire, so assigning it after setCallback works as long as parsing has not started.
	 */
	protected void initialLatestTopicParser(){
		mOldTopicParser=new OldTopicSaxParser(baseContext);
		mOldTopicParser.setCallback(new OldTopicSaxParser.ICallback(){
			

			@Override
			public void onGetTopicNum(int num) {
				// total_num is saved before posting, so the SAX_UPDATE_END handler can show it for
				// the UNREAD and PARTICIPATED totals.
				total_num=num;
				Message msg=mUIHandler.obtainMessage();
				msg.what=SAX_CLOSE_PROGRESS;
				mUIHandler.sendMessage(msg);
			}

			@Override
			public void onDocEnd() {
				Message msg=mUIHandler.obtainMessage();
				msg.what=SAX_UPDATE_END;
				loadingMoreLatest=false;
				// Moves the paging offset forward one page; for example, with mCountPerpage 20 it
				// goes from 0 to 20 after the first document.
				mLastStart+=mCountPerpage;
				mUIHandler.sendMessage(msg);
			}

			@Override
			public void onDocBegin() {
				Message msg=mUIHandler.obtainMessage();
				msg.what=SAX_UPDATE_BEGIN;
				mUIHandler.sendMessage(msg);				
			}

			@Override
			public void onAddItem(Topic topic) {
				Message msg=mUIHandler.obtainMessage();
				msg.what=SAX_UPDATE_ITEM;
				msg.obj=topic;
				mUIHandler.sendMessage(msg);				
			}
			
			
			
		});
		mUIHandler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==SAX_CLOSE_PROGRESS){
					
					notifyDataSetChanged();
				}
				if (msg.what==SAX_UPDATE_ITEM){
					mDatas.add((Topic)msg.obj);
					if (TapPreferenceActivity.isShowAvatar(baseContext)){
						if((msg.obj instanceof Topic) && ((Topic)msg.obj).getIconUrl() != null && ((Topic)msg.obj).getIconUrl().length()>0){
						bmLoader.addElement((Topic)msg.obj, ((Topic)msg.obj).getIconUrl());
						}
					}
					notifyDataSetChanged();	
					// Tells the parser that this item is now in mDatas.
					mOldTopicParser.setIsAddFinished(true);
				}
				if (msg.what==SAX_UPDATE_END){
					
					loadingMoreLatest = false;
					// UNREAD and PARTICIPATED show the server count total_num, while LATEST shows
					// how many items are loaded, mDatas.size().
					if(mFlag.equals(UNREAD)){
						((TabLatestActivity)baseContext).tv.setText(baseContext.getString(R.string.forumnavigateactivity_string_unread_total, total_num));
					}
					if(mFlag.equals(LATEST)){
						((TabLatestActivity)baseContext).tv.setText(baseContext.getString(R.string.forumnavigateactivity_string_latest_total,mDatas.size()));
					}
					if(mFlag.equals(PARTICIPATED)){
						((TabLatestActivity)baseContext).tv.setText(baseContext.getString(R.string.forumnavigateactivity_string_participated_total, total_num));
					}
					downLoadIconsTopic();
					notifyDataSetChanged();
					
				}
				if (msg.what==SAX_UPDATE_BEGIN){
				    // A new document clears the icon loader so that queued requests from the
				    // previous load are dropped.
				    bmLoader.clearDatas();
				}
				if (msg.what==SAX_DISPLAY_ERROR){
					// This message carries its text in obj as a String.
					String s=(String) msg.obj;
					Toast.makeText(baseContext, s, Toast.LENGTH_LONG).show();
				}
			}
		};
	}
	
	public void getTopic() {	
		// The flag set here is cleared again when the SAX_UPDATE_END message is sent and handled.
		loadingMoreLatest = true;
		tryTwice = false;
		ArrayList para = new ArrayList();
		engine.saxcall(mOldTopicParser, "get_new_topic", para);		
	}

}
