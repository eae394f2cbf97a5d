/*
 * Pages the user's subscribed topics from the server through engine.call("get_subscribed_topic")
 * and shows them under a count title row, in the ListView passed in by SubscribeForumAdapter. When
 * the forum supports ranged loading, each request asks for the next 20 topics starting at mStart.
 * parseCallBack appends them and advances mStart, and isFootNeeded tells the forum adapter's
 * scroll listener and tab switch whether another page remains. refresh resets the list and the
 * offset and starts again from the first page.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TabMoreActivity;
import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A paged list of subscribed topics. Element 0 is the TopicSectionView title row, added by the
 * constructor and by refresh().
 */
public class SubscribeTopicAdapter extends ForumRootAdapter {
	
	Activity mContext;
	ArrayList<Object> mDatas = new ArrayList<Object>();
	/**
	 * Hides the loadingMore inherited from ForumRootAdapter. SubscribeForumAdapter's paging
	 * checks this one.
	 */
	public boolean loadingMore = false;
	private int mStart = 0;
	private int mCountPerpage = 20;
	private int total_topic_count;


	public SubscribeTopicAdapter(final Activity c, String url,ListView list) {
		super(c,url);
		mContext = c;
		mListView = list;
		bmLoader = new Util.BitMapLoader();
		mDatas.add(new TopicSectionView());
		get_subscribe_topic();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	void parseCallBack(List pList) {
		String methodName = pList.get(0).toString();
		bmLoader.clearDatas();
		if (methodName.equals("get_subscribed_topic")) {
			HashMap<String, Object> map = ((HashMap<String, Object>) pList.get(1));
			// A reply with result false removes the footer and returns before the list changes.
			if(map.containsKey("result") && !(Boolean)map.get("result")){
		    	((TabMoreActivity) mContext).removeFootView();
				return;
			}
			Object[] topics_raw = (Object[]) map
					.get("topics");
			total_topic_count = (Integer) map.get("total_topic_num");
			// mStart moves one full page per reply, whatever the number of topics returned. With
			// 45 topics it goes to 20, then to 40 with more remaining, then to 60, where
			// isFootNeeded turns false.
			mStart+=mCountPerpage;
			
			if (topics_raw!=null && topics_raw.length > 0) {
				for (int i = 0; i < topics_raw.length; i++) {
					HashMap<String, String> item = (HashMap<String, String>) topics_raw[i];
					Topic topic = Topic.createTopicBean(item, bmLoader, null, mContext,forumStatus);
					topic.setSubscribe(true);
					mDatas.add(topic);
				}
	
			}else{
				Toast.makeText(mContext,
						mContext.getString(R.string.SubscribeTopicAdapter_errormsg),
						Toast.LENGTH_LONG).show();
			}
			
			this.notifyDataSetChanged();
			if (!isFootNeeded() || !forumStatus.isSubscribeLoad()) {
				((TabMoreActivity) mContext).removeFootView();
			}
			// Without ranged loading everything arrives in one reply, so the total becomes the row
			// count minus the title row.
			if(!forumStatus.isSubscribeLoad()){
				total_topic_count = mDatas.size() - 1;
			}
			loadingMore = false;
		}
		downLoadIconsTopic();
	}
	
	public boolean isFootNeeded(){
		return  (mStart < total_topic_count);
	}

	@Override
	public void refresh() {

		// The title row is re-added after mDatas.clear() removes it, before the refetch.
		mDatas.clear();
		mDatas.add(new TopicSectionView());
		mStart = 0;
		this.notifyDataSetChanged();
		refreshTopic();
	}
	
	/**
	 * With paging, params are the inclusive start and end indexes, such as [0, 19] first and [20,
	 * 39] next; otherwise the call goes out with no parameters.
	 */
	public void get_subscribe_topic(){
		loadingMore = true;
		tryTwice = false;
		ArrayList<Integer> params = new ArrayList<Integer>();
		if(forumStatus.isSubscribeLoad()){
			params.add(mStart);
			params.add(mStart+mCountPerpage-1);
		}
		engine.call("get_subscribed_topic", params);
	}

	public void refreshTopic() {
		this.setOpCancel(false);
		get_subscribe_topic();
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
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public boolean isEnabled(int pos) {
		return getItem(pos) instanceof Topic;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return getItem(position) instanceof Topic ? ((Topic) getItem(position))
				.getTopicView(convertView, parent, forumStatus, mContext, this,
						true)
				: ((IItemView) getItem(position)).getItemView();
	}

	public void clearAll() {
		mDatas.clear();
		this.notifyDataSetChanged();

	}

	@Override
	public void removeItem(int position) {
		mDatas.remove(position);
		this.notifyDataSetChanged();
	}

	/**
	 * Unlike removeItem(int), removing by object also lowers the total shown in the title row.
	 */
	public void removeItem(Object o) {
		mDatas.remove(o);
		total_topic_count -- ;
		this.notifyDataSetChanged();
	}

	
	private class TopicSectionView implements IItemView {
		TextView categorySectionView;
		@Override
		public View getItemView() {
			if(categorySectionView == null){
				categorySectionView = (TextView)mContext.getLayoutInflater().inflate(R.layout.sectiontitle, null);
			}
			// The title shows total_topic_count followed by a localized string.
			categorySectionView.setText(total_topic_count +" "+ mContext.getString(R.string.FavoriateTopic_add_as_favorite));
			categorySectionView.setGravity(Gravity.RIGHT);
			return categorySectionView;
		}

	}
}
