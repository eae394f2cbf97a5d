package com.syledor.tapatalktshirtforums.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.ForumActivityStatus;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalktshirtforums.sqlhelper.SubscribeForumSqlHelper;
import com.syledor.tapatalktshirtforums.util.TapatalkEngine;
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

	/** Names of the subscription modes a forum may offer (config subscribe_forum_mode), by mode. */
	private static final int[] MODES = { R.string.notification_mode_0, R.string.notification_mode_1,
			R.string.notification_mode_2, R.string.notification_mode_3 };

	/**
	 * Subscribing to this forum, or changing the subscription: the forum's subscription modes to
	 * choose from (one plain entry where it offers none). A forum the site cannot subscribe to (a
	 * category, or a site without forum subscriptions) is kept in the local database instead.
	 */
	public AlertDialog getSubscribeDialog(ForumRootAdapter adapter, final Activity activity) {
		final ForumStatus forumStatus = ((ForumActivityStatus) activity).getForumStatus();
		final boolean local = subOnly || forumStatus.getApiLevel() < 3 || !forumStatus.isSubscribeForum();
		final ArrayList<String> modes = local ? new ArrayList<String>() : forumStatus.getSubscribeForumMode();
		String[] names = new String[Math.max(1, modes.size())];
		names[0] = activity.getString(R.string.forumnavigateactivity_dlg_item_subscribeforum);
		for (int i = 0; i < modes.size(); i++) {
			names[i] = activity.getString(MODES[Integer.parseInt(modes.get(i))]);
		}
		return new AlertDialog.Builder(activity).setTitle(name).setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (local) {
					subscribeForumSql(activity).save(forumStatus.getUrl(), Forum.this);
					Toast.makeText(activity, activity.getString(R.string.SubscribeForum_success), Toast.LENGTH_LONG)
							.show();
				} else {
					sendSubscription(activity, "subscribe_forum", id, modes.isEmpty() ? null : Integer.valueOf(modes
							.get(which)), activity.getString(R.string.SubscribeForum_success), null);
				}
			}
		}).create();
	}

	static SubscribeForumSqlHelper subscribeForumSql(Activity activity) {
		return new SubscribeForumSqlHelper(activity, activity.getString(R.string.database_name), null,
				Integer.parseInt(activity.getString(R.string.database_version)));
	}

	/**
	 * Sends a subscription change (the id, and the mode where given). When the forum agrees, done
	 * runs and the message shows (each if any); otherwise the forum's reason shows.
	 */
	static void sendSubscription(final Activity activity, String method, String id, Integer mode,
			final String message, final Runnable done) {
		ForumStatus forumStatus = ((ForumActivityStatus) activity).getForumStatus();
		ArrayList params = new ArrayList();
		params.add(id);
		if (mode != null) {
			params.add(mode);
		}
		new TapatalkEngine(forumStatus.getUrl(), new CallBackInterface() {
			public void callBack(ArrayList result) {
				Object answer = result.get(1);
				boolean ok = Boolean.TRUE.equals(result.get(2))
						&& (Boolean.TRUE.equals(answer) || answer instanceof HashMap
								&& Boolean.TRUE.equals(((HashMap) answer).get("result")));
				Object reason = answer instanceof HashMap ? ((HashMap) answer).get("result_text") : answer;
				if (ok && done != null) {
					done.run();
				}
				if (!ok || message != null) {
					Toast.makeText(activity, ok ? message : reason != null ? Topic.text(reason) : activity
							.getString(R.string.forum_error_msg), Toast.LENGTH_LONG).show();
				}
			}

			public boolean isOpCancel() {
				return false;
			}

			public void setOpCancel(boolean opCancel) {
			}

			public void updateSubclassDialog(int op) {
			}
		}, TapPreferenceActivity.getSFR(activity), forumStatus).call(method, params);
	}

	public ArrayList<Forum> getChildForums() {
		return childForums;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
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

	/** Ends the subscription: a forum of the local database is removed from it, any other is sent. */
	public void unSubscribeForum(ForumRootAdapter adapter, Activity activity) {
		ForumStatus forumStatus = ((ForumActivityStatus) activity).getForumStatus();
		if (!subscribeForumSql(activity).delete(forumStatus.getUrl(), id)) {
			sendSubscription(activity, "unsubscribe_forum", id, null, null, null);
		}
	}
}
