package com.syledor.tapatalktshirtforums.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Forum bean built from a forum struct (forum_id, forum_name, description, logo_url, url for a
 * link forum, sub_only, is_protected, new_post, child: the sub-forums), with its child forums;
 * renders its row and marks itself read. Serializable, as topic lists are cached with their
 * sub-forum rows.
 */
public class Forum extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String description;
	private String logoURL;
	private String url;
	private boolean subOnly;
	private boolean isProtected;
	private ArrayList<Forum> childForums = new ArrayList<Forum>();

	/**
	 * A forum and its sub-forums from a forum struct; forums with new posts are noted in the
	 * forum status; logos not yet in the icon cache are queued on the loader.
	 */
	public static Forum createForumBean(HashMap<String, Object> map, ForumStatus forumStatus, Activity activity,
			Util.BitMapLoader loader, String cacheFileIcon, Object extra) {
		Forum forum = new Forum();
		forum.id = String.valueOf(map.get("forum_id"));
		forum.name = Topic.text(map.get("forum_name"));
		forum.description = Topic.text(map.get("description"));
		forum.logoURL = (String) map.get("logo_url");
		forum.url = (String) map.get("url");
		forum.subOnly = Boolean.TRUE.equals(map.get("sub_only"));
		forum.isProtected = Boolean.TRUE.equals(map.get("is_protected"));
		if (Boolean.TRUE.equals(map.get("new_post"))) {
			forumStatus.addNewPostForForum(forum.id);
		}
		Object[] child = (Object[]) map.get("child");
		for (int i = 0; child != null && i < child.length; i++) {
			forum.childForums.add(createForumBean((HashMap<String, Object>) child[i], forumStatus, activity, loader,
					cacheFileIcon, extra));
		}
		if (loader != null && forum.logoURL != null && forum.logoURL.length() > 0) {
			String local = cacheFileIcon + Util.getMD5(forum.logoURL);
			if (Util.checkCacheData(local)) {
				forum.setLocalIconUri(local);
			} else {
				loader.addElement(forum, forum.logoURL);
			}
		}
		return forum;
	}

	/** A forum row: logo, name (bold while it has new posts) and description. */
	public static View getForumView(Forum forum, View convertView, ViewGroup parent, ForumStatus forumStatus,
			Activity activity) {
		if (convertView == null || convertView.findViewById(R.id.forum_item_text) == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.foruminfo, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.forum_item_text);
		name.setText(forum.getName());
		name.setTypeface(null, forumStatus.checkNewPost(forum.getId()) ? Typeface.BOLD : Typeface.NORMAL);
		TextView description = (TextView) convertView.findViewById(R.id.description);
		description.setText(forum.description);
		description.setVisibility(forum.description != null && forum.description.length() > 0 ? View.VISIBLE
				: View.GONE);
		if (forum.getIcon() == null && forum.getLocalIconUri() != null) {
			forum.setIcon(Util.getRemotePic(forum.getLocalIconUri(), 1));
		}
		ImageView logo = (ImageView) convertView.findViewById(R.id.forum_item_image);
		if (forum.getIcon() != null) {
			logo.setImageBitmap(forum.getIcon());
		} else {
			logo.setImageResource(R.drawable.default_forum);
		}
		return convertView;
	}

	public AlertDialog getSubscribeDialog(ForumRootAdapter adapter, Activity activity) {
		throw new UnsupportedOperationException();
	}

	public ArrayList<Forum> getChildForums() {
		return childForums;
	}

	public String getId() {
		return id;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public boolean isSubOnly() {
		return subOnly;
	}

	public boolean isProtected() {
		return isProtected;
	}

	/** Marks this forum read through the list that shows it. */
	public void markForumRead(ForumRootAdapter adapter, Activity activity) {
		adapter.markForumRead();
	}

	public void unSubscribeForum(ForumRootAdapter adapter, Activity activity) {
		throw new UnsupportedOperationException();
	}
}
