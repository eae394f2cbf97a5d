/*
 * Loads the whole forum tree in one get_forum call and lists its top level after a placeholder
 * row. Sub-forums stay inside each Forum bean and open through the inherited forumItemClicked.
 * refresh keeps the placeholder and loads the tree again.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;

import com.syledor.tapatalktshirtforums.activity.forum.ForumActivityStatus;
import com.syledor.tapatalktshirtforums.bean.Forum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Root list of a forum's tree (get_forum): the top forums under the forum's name, shown as a
 * SubOnlyForumAdapter (guest view, clicks) of a root standing for the whole forum. Once the tree is
 * loaded, the forum named by the activity's extra sub_forum_id is opened directly.
 */
public class ForumAdapter extends SubOnlyForumAdapter {
	/** The rows, a placeholder for the title first; null while the super constructor runs. */
	private ArrayList<Forum> forums;

	public ForumAdapter(Activity activity, String url) {
		// root is static because it must run before this object exists. It reads only the forum's
		// name from the activity's status.
		super(activity, url, root(activity));
		forums = new ArrayList<Forum>();
		// Row 0 is the placeholder, and refresh keeps it.
		forums.add(new Forum());
		getForum();
	}

	private static Forum root(Activity activity) {
		Forum root = new Forum();
		root.setName(((ForumActivityStatus) activity).getForumStatus().getforumName());
		return root;
	}

	private void getForum() {
		loadingMore = true;
		engine.call("get_forum", new ArrayList());
	}

	@Override
	void parseCallBack(List data) {
		loadingMore = false;
		// data holds the answer or error at index 1 and the success flag at index 2. On failure
		// the text reaches the activity as updateUI(13).
		if (!Boolean.TRUE.equals(data.get(2))) {
			HashMap<String, Object> error = new HashMap<String, Object>();
			error.put("errormessage", data.get(1));
			mStatus.updateUI(13, error);
			return;
		}
		// Drops icons queued for the previous tree before the new beans queue theirs.
		bmLoader.clearDatas();
		Object[] tree = (Object[]) data.get(1);
		for (int i = 0; i < tree.length; i++) {
			forums.add(Forum.createForumBean((HashMap<String, Object>) tree[i], forumStatus, baseContext, bmLoader,
					cacheFileIcon, null));
		}
		notifyDataSetChanged();
		downLoadIconsTopic();
		String id = baseContext.getIntent().getStringExtra("sub_forum_id");
		// find searches depth first through getChildForums, so a sub_forum_id at any depth is
		// found, and the first match wins.
		Forum forum = id == null ? null : find(forums, id);
		if (forum != null) {
			forumItemClicked(forum, false);
		}
	}

	private static Forum find(List<Forum> forums, String id) {
		for (Forum forum : forums) {
			Forum found = id.equals(forum.getId()) ? forum : find(forum.getChildForums(), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Override
	public void refresh() {
		// Removes everything after the placeholder before the tree is reloaded.
		forums.subList(1, forums.size()).clear();
		forumStatus.cleanNewPost();
		notifyDataSetChanged();
		getForum();
	}

	@Override
	public int getCount() {
		return forums == null ? super.getCount() : forums.size();
	}

	@Override
	public Object getItem(int position) {
		return forums == null ? super.getItem(position) : forums.get(position);
	}
}
