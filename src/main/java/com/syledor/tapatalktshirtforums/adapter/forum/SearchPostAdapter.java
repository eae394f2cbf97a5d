/*
 * Loads post search results page by page through a SAX-parsed search_post call and exposes them as
 * list rows for SearchController. Parser callbacks only package events into Messages. mUIHandler
 * then applies them in order on the thread that built the adapter: adding posts, queuing author
 * icons, advancing the page start, recording the total and clearing loadingMore at document end.
 * The controller's scroll listener calls getSearchPost for the next page while isFootNeeded is
 * true. This adapter calls back into the controller to update the title and drop the progress
 * footer.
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

import com.syledor.tapatalktshirtforums.bean.Post;
import com.syledor.tapatalktshirtforums.saxparser.PostItemSaxParser;
import com.syledor.tapatalktshirtforums.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPostAdapter extends ForumRootAdapter implements AdapterView.OnItemClickListener{
    Activity mContext;
    /**
     * Rows in arrival order across all pages; nothing here clears them, so each new page appends.
     */
    private ArrayList<Object> mDatas = new ArrayList<Object>();
    private SearchController mController;
    private PostItemSaxParser mPostParser;
   
    private Handler mUIHandler;
    private String searchQuery;
    /**
     * Message codes passed from the parser callbacks to mUIHandler.
     */
    private int SAX_CLOSE_PROGRESS = 0;
	private int SAX_UPDATE_ITEM = 1;
	private int SAX_UPDATE_END = 2;
	private int SAX_UPDATE_BEGIN = 3;
	private int SAX_DISPLAY_ERROR = 8;
	
	private int total_num;
	/**
	 * Index of the first result of the next page, advanced by postPerPage when each response
	 * begins.
	 */
	private int mStart;
	private int postPerPage = 20;
	private String forumId;
	private String searchId;

	
	TextView tv; 
	
	public SearchPostAdapter(Activity context, String url, String searchQuery, SearchController controller,String forumId){
		super(context,url);
		this.bmLoader = new Util.BitMapLoader();
		mContext = context;
		this.searchQuery = searchQuery;
		mController = controller;
		mPostParser = new PostItemSaxParser(mContext);
		this.forumId = forumId;
	
		// The callback reads mUIHandler only when invoked, and the first request starts only after
		// the handler is assigned below.
		mPostParser.setCallback(new PostItemSaxParser.ICallback() {
			@Override
			public void onGetTopicNum(int num) {
				Message msg = mUIHandler.obtainMessage();
				msg.what = SAX_CLOSE_PROGRESS;
				msg.obj = num;
				mUIHandler.sendMessage(msg);
	
				}
			
			@Override
			public void onDocEnd() {
				Message msg = mUIHandler.obtainMessage();
				msg.what = SAX_UPDATE_END;
				mUIHandler.sendMessage(msg);
			}
	
			@Override
			public void onDocBegin() {
				Message msg = mUIHandler.obtainMessage();
				msg.what = SAX_UPDATE_BEGIN;
				mUIHandler.sendMessage(msg);
			}
			
			@Override
			public void onGetSearchID(String id){
				// Stored straight from the parser, not through the handler; later page requests
				// send it in place of the forum filter.
				searchId =id;
			}
	
			@Override
			public void onAddItem(Post post) {
				Message msg = mUIHandler.obtainMessage();
				msg.what = SAX_UPDATE_ITEM;
				msg.obj = post;
				mUIHandler.sendMessage(msg);
			}
		});
		
		// Handler() binds to the looper of the constructing thread, so list changes and
		// notifyDataSetChanged run there rather than inside the parser callbacks.
		mUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SAX_CLOSE_PROGRESS){
					total_num = (Integer) msg.obj;
					mController.setSectionTitle(total_num);
				}
	
				if (msg.what == SAX_UPDATE_ITEM) { 
				    mDatas.add(msg.obj); 
			        if (msg.obj instanceof Post) { 
			            if ((((Post) msg.obj).getAuthorIconUrl()!=null) 
			        		&&(((Post) msg.obj).getAuthorIconUrl().length()>0)){
			            	bmLoader.addElement((Post)msg.obj,((Post) msg.obj).getAuthorIconUrl());
			            }
			        }
					notifyDataSetChanged();
				}
	
				if (msg.what == SAX_UPDATE_END) {
					if(!isFootNeeded())	{
						mController.removeFootLay();	
					}
					if(! forumStatus.isSearchIDEnabled())
						mController.setSectionTitle(total_num);
					
					// Clearing loadingMore lets the controller's scroll listener ask for the next
					// page.
					loadingMore =false;
					downLoadIconsTopic();
					notifyDataSetChanged();
				}
	
				if (msg.what == SAX_UPDATE_BEGIN) {
					// The start advances before the items arrive: after the first page mStart is
					// 20, so isFootNeeded compares 20 with the total.
					mStart += postPerPage;
					notifyDataSetChanged();
					bmLoader.clearDatas();
				}
				
				if (msg.what == SAX_DISPLAY_ERROR){
					String message = (String) msg.obj;
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				}
			}
	
		};
	
		getSearchPost();
	}
	
	public int getTotalNum(){
    	return total_num;
    }
	
	public void cancel(boolean b){
		isOpCancel =b;
	}
	
	public void getSearchPost(){
		ArrayList<Object> para = new ArrayList<Object>();
		// Set before the call so scroll events cannot start an overlapping request.
		loadingMore =true;
		byte searchByte[];
		try
		{
			// Falls back to the platform default charset if UTF-8 is reported unsupported.
			searchByte = searchQuery.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{	
			searchByte = searchQuery.getBytes();
		}
		para.add(searchByte);
		// The range is inclusive: mStart 0 with a page size of 20 requests results 0 to 19.
		para.add(mStart);
		para.add(mStart + postPerPage - 1);	
		
		// Once the server has returned a search ID, that ID identifies the result set. Otherwise,
		// API level 4 and up gets an empty placeholder, then an only_in condition limiting results
		// to forumId when one is set. Below level 4, only the query and range are sent.
		if (forumStatus.isSearchIDEnabled() && searchId != null ){
			para.add(searchId);
		} else if (forumStatus.getApiLevel()>=4){
			para.add("");
			if (forumId != null) {
				Map<String, Object> searchForumCondition = new HashMap<String, Object>();
				String[] forumIds =new String[]{forumId};

				searchForumCondition.put("only_in", forumIds);
				
				para.add(searchForumCondition);
			}
	
		}
		
			
			engine.saxcall(mPostParser, "search_post", para);
	}
	
	@Override
	public long getItemId(int position){
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2; 
	 }
	
	@Override
	public int getItemViewType(int position) { 
		// Row 0 gets its own view type, so a convertView from other rows is never reused for it.
		return (position == 0) ? 0 : 1; 
	 }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return ((Post)getItem(position)).getPostView(convertView,parent,forumStatus,mContext,this,true);    
	}

	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	void parseCallBack(List result) { 
		
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	
	public boolean isFootNeeded() {
		// With a total of 45, mStart values of 20 and 40 keep paging and 60 stops it. Without
		// search IDs this is always false, so the footer is removed at the first document end.
		if( forumStatus.isSearchIDEnabled() &&mStart < total_num) return true;
		else return false;
	}
	
	
	private static class ViewHolder{  
		TextView text;
	}
	
	class topicListLongClickListener implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// removeDialog before showDialog makes the activity build dialog 5 again instead of
			// reusing the last instance.
			mLongclickItemPosition = position;
			mContext.removeDialog(5);
			mContext.showDialog(5);
			return true;
		}	
	}
	
	@Override
    public void refresh() {
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			if (getItem(position) instanceof Post) {
				Post data = (Post) getItem(position);
		        data.openThread(mContext,forumStatus);    
		    }
	}
}
