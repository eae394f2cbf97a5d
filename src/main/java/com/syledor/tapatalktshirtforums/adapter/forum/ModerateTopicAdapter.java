/*
 * refresh starts a chain of two calls. The topic answer fills topics and then requests the posts;
 * only the post answer marks the adapter loaded and redraws, so the list stays empty until both
 * answers arrive. Rows form one flat index over two sections, and only topic and post rows accept
 * presses. setView puts the list on screen, and refresh loads it.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.bean.Post;
import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Moderation queue of topics and posts awaiting approval, shown in the host's switcher: the
 * topics (m_get_moderate_topic) under their section title, then the posts (m_get_moderate_post)
 * under theirs. A long-press on a topic or post shows the host's dialog 5, its menu.
 */
public class ModerateTopicAdapter extends ForumRootAdapter {
	private Activity mContext;
	private ArrayList<Topic> topics = new ArrayList<Topic>();
	private ArrayList<Post> posts = new ArrayList<Post>();
	private int topicNum;
	private int postNum;
	private boolean loaded;

	public ModerateTopicAdapter(Activity activity, String url) {
		super(activity, url);
		mContext = activity;
		// Topic and post beans queue their avatars on this loader.
		bmLoader = new Util.BitMapLoader();
	}

	public void setView(ViewAnimator switcher) {
		mListView = new ListView(mContext);
		mListView.setAdapter(this);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Section titles are not enabled, so a long-press on one does nothing.
				if (!isEnabled(position)) {
					return false;
				}
				// Stored before the dialog shows, so it names the row that was pressed.
				mLongclickItemPosition = position;
				// Removed first, so dialog 5 is created again for this row.
				mContext.removeDialog(5);
				mContext.showDialog(5);
				return true;
			}
		});
		switcher.addView(mListView);
		switcher.setDisplayedChild(switcher.indexOfChild(mListView));
	}

	/** The topics' answer asks for the posts; the posts' answer shows the queue. */
	void parseCallBack(List data) {
		// A failure in either call closes the progress and shows the error text. loaded keeps its
		// previous value.
		if (!Boolean.TRUE.equals(data.get(2))) {
			mStatus.closeProgress();
			Toast.makeText(mContext, String.valueOf(data.get(1)), Toast.LENGTH_LONG).show();
			return;
		}
		HashMap answer = (HashMap) data.get(1);
		if ("m_get_moderate_topic".equals(data.get(0))) {
			topics.clear();
			// The total can exceed the 20 rows listed, and the section title shows the total.
			topicNum = (Integer) answer.get("total_topic_num");
			for (Object item : (Object[]) answer.get("topics")) {
				topics.add(Topic.createTopicBean((HashMap) item, bmLoader, null, mContext, forumStatus));
			}
			// The posts are requested only after the topics have been parsed.
			engine.call("m_get_moderate_post", page());
			return;
		}
		posts.clear();
		postNum = (Integer) answer.get("total_post_num");
		for (Object item : (Object[]) answer.get("posts")) {
			posts.add(Post.createPostBean((HashMap) item, bmLoader, mContext));
		}
		// Set only here, so getCount stays 0 until the posts have arrived too.
		loaded = true;
		mStatus.closeProgress();
		notifyDataSetChanged();
		downLoadIconsTopic();
	}

	/** The first 20 of each. */
	private ArrayList page() {
		ArrayList params = new ArrayList();
		params.add(Integer.valueOf(0));
		params.add(Integer.valueOf(19));
		return params;
	}

	public void refresh() {
		setOpCancel(false);
		bmLoader.clearDatas();
		engine.call("m_get_moderate_topic", page());
	}

	/** None until loaded; then the two section titles and the items under them. */
	public int getCount() {
		// With 2 topics and 3 posts there are 7 rows.
		return loaded ? topics.size() + posts.size() + 2 : 0;
	}

	/** A section title (a String), a Topic or a Post. */
	public Object getItem(int position) {
		// With 2 topics, row 0 is the topics' title, rows 1 and 2 are topics, row 3 is the posts'
		// title, and rows from 4 on are posts. For example, row 5 is posts.get(1).
		if (position == 0) {
			return topicNum > 0 ? mContext.getString(R.string.ModerationActivity_total_moderate_topic, topicNum)
					: mContext.getString(R.string.moderate_no_topic);
		}
		if (position <= topics.size()) {
			return topics.get(position - 1);
		}
		if (position == topics.size() + 1) {
			return postNum > 0 ? mContext.getString(R.string.ModerationActivity_total_moderate_post, postNum)
					: mContext.getString(R.string.moderate_no_post);
		}
		return posts.get(position - topics.size() - 2);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Titles are the only String items, so type 0 is a title and type 1 is a topic or post.
		// The two types keep recycled views from crossing over.
		return getItem(position) instanceof String ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item instanceof Topic) {
			return ((Topic) item).getTopicView(convertView, parent, forumStatus, mContext, this, true);
		}
		if (item instanceof Post) {
			return ((Post) item).getPostView(convertView, parent, forumStatus, mContext, this, true);
		}
		// A recycled view here is always a title, since only type-0 rows reach this point.
		TextView title = convertView != null ? (TextView) convertView : (TextView) LayoutInflater.from(mContext)
				.inflate(R.layout.sectiontitle, parent, false);
		title.setText((String) item);
		return title;
	}
}
