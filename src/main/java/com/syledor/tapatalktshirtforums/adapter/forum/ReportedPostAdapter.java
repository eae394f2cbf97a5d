/*
 * Shows reported posts in a ListView owned by a TabReportActivity. getReportedPost issues
 * "m_get_report_post" through the engine, and parseCallBack turns the response into Post beans.
 * updatePost then attaches this adapter to the list that setView created. setView has to run
 * before a response arrives; otherwise postList is null, the exception in updatePost is printed,
 * and closeProgress is skipped.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TabReportActivity;
import com.syledor.tapatalktshirtforums.bean.Post;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportedPostAdapter extends ForumRootAdapter implements AdapterView.OnItemClickListener {

	private ArrayList<Post> mDatas = new ArrayList();
	
	LinearLayout ll;
	LinearLayout lay;
	LinearLayout footlay;
	TextView tv;
	
	LinearLayout container;
	private ListView postList = null;

  	TabReportActivity mContext; 

  	
	public  ReportedPostAdapter(Activity context, String url) {
		super(context, url);
		this.mContext = (TabReportActivity)context;
		bmLoader=new Util.BitMapLoader();
		setOpCancel(false);
	}
	
	/**
	 * Expects result[0] to be the method name and result[1] to be a map whose "reports" entry is
	 * an array of post maps. An empty array shows a toast but still clears the list and refreshes
	 * it, and other method names skip straight to the icon download.
	 */
	public void parseCallBack(List result) {
		// Cleared before the beans are built, because each createPostBean call receives this same
		// loader.
		bmLoader.clearDatas();
		if (result.get(0).toString().equals("m_get_report_post")){
			Object[] posts=(Object[])((HashMap)result.get(1)).get("reports");
			if(posts.length ==0){
				Toast.makeText(mContext, mContext.getString(R.string.reported_no_post), Toast.LENGTH_LONG).show();
			}
			mDatas.clear();
			for(int i=0; i< posts.length; i++){
	 		 	HashMap item = (HashMap) posts[i];
	 			mDatas.add(Post.createPostBean (item,bmLoader,mContext));
	 		}
			
			updatePost();
			
		}
		downLoadIconsTopic();
	}
	
	@Override
	public void refresh() {		
		setOpCancel(false);
		getReportedPost();
	}
	
	/**
	 * The ID is the position, so IDs are not stable across reloads.
	 */
	public  long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}
	
	/**
	 * Each Post builds its own row view from forumStatus and this adapter.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return ((Post) getItem(position)).getPostView(convertView, parent, forumStatus, mContext, this, true);
	}
 	
    public void getReportedPost(){
    	tryTwice = false;
	    ArrayList para = new ArrayList();
	    engine.call("m_get_report_post", para);
	    
    }
    
	public boolean isEnabled(int position) {
		return true;
	}

	class topicListLongClickListener implements AdapterView.OnItemLongClickListener {
		//longclick event
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			// Records which item the dialog acts on; removing dialog 5 before showing it rebuilds
			// the dialog each time instead of reusing the cached one.
			mLongclickItemPosition = position;
			mContext.removeDialog(5);
			mContext.showDialog(5);
			return true;
		}
	}
	
	    public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
		 	
			Post data = (Post) getItem(position);
			data.openThread(mContext, forumStatus);
	    }
	
	    
	public void setView(LinearLayout view){
		container = view;
		postList  = new ListView(mContext);
		container.addView(postList);
	}
	
	private void updatePost(){
		
		try{
			
			// This runs after every response, so the adapter and both listeners are attached again
			// on each reload.
			postList.setAdapter(this);
			postList.setOnItemLongClickListener(new topicListLongClickListener());
		    
			postList.setOnItemClickListener(this);
			mContext.closeProgress();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
