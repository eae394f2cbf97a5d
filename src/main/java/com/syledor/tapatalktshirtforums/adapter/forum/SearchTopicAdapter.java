/*
 * Runs a forum topic search through engine.saxcall and shows the parsed topics in a list, one page
 * of postPerPage results per request. The constructor routes every parser callback into Messages
 * for mUIHandler, builds that handler, and only then sends the first request, so callbacks always
 * find a handler. The handler appends topics, queues their icons, updates the section title
 * through the controller and drops the footer once no pages remain. mStart, total_num, searchId
 * and loadingMore carry paging state between requests.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.saxparser.TopicSaxParser;
import com.syledor.tapatalktshirtforums.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchTopicAdapter extends ForumRootAdapter  implements AdapterView.OnItemClickListener{
	private ArrayList<Topic> mDatas;
    Activity mContext;
    /**
     * The message codes are compared by value in handleMessage, so each must stay distinct.
     */
    private int SAX_CLOSE_PROGRESS  = 0;
    private int SAX_UPDATE_ITEM     = 1;
    private int SAX_UPDATE_END      = 2;
    private int SAX_UPDATE_BEGIN    = 3;
    private int SAX_DISPLAY_ERROR   = 8;
    private int postPerPage;
    private Handler mUIHandler;
    private TopicSaxParser mTopicParser;
    TextView tv;
    private int mStart;
    private int total_num;
    private String searchQuery;
    private String forumId;
    private String forumName;
    private String searchId;
    private SearchController mController;
    public SearchTopicAdapter (Activity context, String resid,String query,SearchController controller,String forum_id) {
        super(context,resid);
        mDatas=new ArrayList<Topic>();
        postPerPage=20;
        bmLoader=new Util.BitMapLoader();
        mContext=context;
        searchQuery=query;
        mTopicParser=new TopicSaxParser(mContext,forumStatus);
        mController=controller;
        forumId=forum_id;
        this.forumName=forumName;
        // parser callbacks run off the UI thread, so results are forwarded to mUIHandler
        mTopicParser.setCallback(new TopicSaxParser.ICallback() {
            public void onGetTopicNum(int num) {
                Message msg = mUIHandler.obtainMessage();                                                                                               
                msg.what = SAX_CLOSE_PROGRESS;
                msg.obj  = num;
                mUIHandler.sendMessage(msg);
            }                       

            public void onDocEnd() {
                Message msg = mUIHandler.obtainMessage();                                                                                               
                msg.what = SAX_UPDATE_END;
                mUIHandler.sendMessage(msg);
            }

            public void onDocBegin() {
                Message msg = mUIHandler.obtainMessage();                                                                                               
                msg.what = SAX_UPDATE_BEGIN;
                mUIHandler.sendMessage(msg);
            }

            public void onAddItem(Topic item) {
                Message msg = mUIHandler.obtainMessage();                                                                                               
                msg.what = SAX_UPDATE_ITEM;
                msg.obj  = item;
                mUIHandler.sendMessage(msg);
            }
            public void onGetResultText(String text){
            	Message msg = mUIHandler.obtainMessage();                                                                                               
                msg.what = SAX_DISPLAY_ERROR;
                msg.obj  = text;
                mUIHandler.sendMessage(msg);
            	
            }
            public void onGetSearchID(String id){
            	// The id is not passed to the UI thread. It is only read by the next
            	// getSearchTopic call, which then sends it in place of the forum filter.
            	searchId=id;
            }

        });                 

        mUIHandler = new Handler() {
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                if( msg.what == SAX_CLOSE_PROGRESS ){
                    // The total arrives before the items. It drives the section title and
                    // isFootNeeded.
                    total_num = (Integer)msg.obj;
                    mController.setSectionTitle(total_num);
                }
                if (msg.what == SAX_UPDATE_ITEM) {
                	mDatas.add((Topic)msg.obj);
                	// The topic is added even without an icon. Only a non-empty icon URL is queued
                	// on bmLoader.
                	if(msg.obj instanceof Topic && ((Topic)msg.obj).getIconUrl()!=null&&((Topic)msg.obj).getIconUrl().length()>0){
                		bmLoader.addElement((Topic)msg.obj,((Topic)msg.obj).getIconUrl());
                	}
                   
                    notifyDataSetChanged();
                }

                if( msg.what == SAX_UPDATE_END ){
                	// When search ids are off, the title is set again at document end with the
                	// stored total_num.
                	if(!forumStatus.isSearchIDEnabled()){
            			mController.setSectionTitle(total_num);
            		}
            		if(!isFootNeeded()){
            	    	mController.removeFootLay();
            	    }
                	// Clearing loadingMore lets the next page be requested. The icons queued
                	// during the parse are then downloaded in one pass.
                	loadingMore = false;
                	downLoadIconsTopic();
                	notifyDataSetChanged();

                }

                if( msg.what == SAX_UPDATE_BEGIN ){
                    // mStart moves ahead as soon as a response begins. For example, the first
                    // request asks for 0 to 19, and mStart becomes 20 before its items arrive.
                    mStart+=postPerPage;
                    notifyDataSetChanged();
                    // The icon queue is emptied at the start of each page, so downLoadIconsTopic
                    // at the end only fetches this page's icons.
                    bmLoader.clearDatas();
                }
                if( msg.what == SAX_DISPLAY_ERROR ){
                   String error=(String)msg.obj;
                   Toast.makeText(mContext, error,Toast.LENGTH_LONG).show();
                   
                }

            }
        };
        getSearchTopic();          
    }
   public int  getTotalNum(){
	   return total_num;
   }
    public void cancel(boolean isCancel){
    	isOpCancel = isCancel;
    }

	public boolean isFootNeeded(){
    	
    	// Paging needs a server search id. With total_num 45, the footer stays after the first and
    	// second pages (mStart 20 and 40) and goes after the third (mStart 60).
    	return forumStatus.isSearchIDEnabled()&&mStart < total_num ;
    }
	
	
	 void getSearchTopic(){
	    	// Parameters are positional: query bytes, first index, last index, then either the
	    	// search id or an api-level-4 slot followed by an optional forum filter.
	    	ArrayList parameters = new ArrayList();
	    	loadingMore = true;
	    	byte[] searchByte = null;
	    	try{
	    		// UTF-8 is requested explicitly. The default charset is only the fallback if that
	    		// encoding is unavailable.
	    		searchByte = searchQuery.getBytes("UTF-8");                
            }catch(UnsupportedEncodingException e){
	    		searchByte = searchQuery.getBytes();
	    	}
	    	parameters.add(searchByte);
	    	parameters.add(mStart);
	    	// The end index is inclusive. With mStart 20 and 20 per page, it asks for 20 to 39.
	    	parameters.add(mStart + postPerPage - 1 );
	    	if(forumStatus.isSearchIDEnabled()&&searchId!=null){
	    		parameters.add(searchId);
	    	}else if(forumStatus.getApiLevel()>=4){
	    		// The empty string keeps the filter map in its expected position even when no
	    		// forum id is given.
	    		parameters.add("");
	        	if(forumId!=null){
	        		HashMap<String,String[]> hashMap=new HashMap<String, String[]>();
	            	String[] id={forumId};
	            	// The value is a one-element array that limits results to the adapter's forum.
	            	hashMap.put("only_in", id);
	            	parameters.add(hashMap);
	        	}
	    	}
	    	engine.saxcall(mTopicParser, "search_topic", parameters);
	    }

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		// Only the first row gets view type 0, which matches the two types declared above.
		return position == 0 ? 0 : 1;
	} 
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getCount() {
		return mDatas.size();
	}
	@Override
	public Object getItem(int arg0) {
		// Positions past the data return null instead of throwing.
		return arg0 < mDatas.size() ? mDatas.get(arg0) : null;
	}
	void parseCallBack(List calllback){
		
	}
	public void refresh(){
		
	}
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		return ((Topic)getItem(arg0)).getTopicView(arg1, arg2,  forumStatus, mContext,this,true);
	}
	
	 class topicListLongClickListener implements AdapterView.OnItemLongClickListener {

	        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
	            // The position is stored for the dialog to read. removeDialog discards the
	            // Activity's cached instance, so showDialog builds it again for this item.
	            mLongclickItemPosition = position;
	            mContext.removeDialog(5);
	            mContext.showDialog(5);
	            return true;
	        }

	    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The instanceof test also rejects the null that getItem returns for positions past the
		// data, such as a footer row.
		if(getItem(position) instanceof Topic){
		Topic data=(Topic)getItem(position);
		data.openThread(mContext,false,forumStatus);
		}
		
	}


}
