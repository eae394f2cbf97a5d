/*
 * Describes a forum from the directory or the favourites and turns it into a live ForumStatus for
 * opening. getForum builds one from a directory struct and may queue its icon. getForumStatus
 * copies the connection fields, reads the display settings and looks up the saved login.
 * openTapatalkForum hands that status to the application and starts the forum screen.
 */
package com.syledor.tapatalktshirtforums.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.HashMap;

/**
 * Directory or favourite forum with id, name, description, url, icon and API folder/extension,
 * and the user name saved for it; opens that forum.
 */
public class TapatalkForum extends BaseBean {
	private String id;
	private String name;
	private String description;
	private String url;
	private String iconUrl;
	private String folder;
	private String ext;
	private String userName;

	/**
	 * A forum from a directory struct (id, name, description, url, icon_url, folder, ext); its
	 * icon is queued on the loader.
	 */
	public static TapatalkForum getForum(HashMap map, Util.BitMapLoader loader) {
		TapatalkForum forum = new TapatalkForum();
		forum.setId(String.valueOf(map.get("id")));
		// Text fields go through Topic.text, so they may arrive as base64 bytes or plain strings;
		// url, icon_url, folder and ext are cast as strings.
		forum.setName(Topic.text(map.get("name")));
		forum.setDescription(Topic.text(map.get("description")));
		forum.setUrl((String) map.get("url"));
		forum.setIconUrl((String) map.get("icon_url"));
		forum.setFolder((String) map.get("folder"));
		forum.setExt((String) map.get("ext"));
		// Unlike topic avatars, forum icons are queued without checking the avatar setting.
		if (loader != null && forum.getIconUrl() != null && forum.getIconUrl().length() > 0) {
			loader.addElement(forum, forum.getIconUrl());
		}
		return forum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Builds the forum's ForumStatus with the account saved for it (under the forum id, else
	 * under its url), hands it to the application and starts the forum's tab host.
	 */
	public void openTapatalkForum(Activity activity) {
		((Tapatalkpro) activity.getApplication()).setForumStatus(getForumStatus(activity));
		// The status is set on the application before the start, so it is already there when the
		// forum screen is created.
		activity.startActivity(new Intent(activity, ForumNavigationActivity.class));
	}

	/** The forum's ForumStatus with the account saved for it (under the forum id, else its url). */
	public ForumStatus getForumStatus(Context context) {
		ForumStatus forumStatus = new ForumStatus();
		forumStatus.setUrl(url);
		forumStatus.setforumName(name);
		forumStatus.setforumId(id);
		// The forum id serves as both the forum id and the action id.
		forumStatus.setActionId(id);
		forumStatus.setFolder(folder);
		forumStatus.setExt(ext);
		forumStatus.setSFR(TapPreferenceActivity.getSFR(context));
		forumStatus.setTheme(TapPreferenceActivity.isLightTheme(context));
		// Logins are kept in the private preferences file named after ForumNavigationActivity,
		// under "<key>|username" and "<key>|password".
		SharedPreferences prefs = context.getSharedPreferences(
				"com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity", Context.MODE_PRIVATE);
		String key = id;
		String user = prefs.getString(id + "|username", null);
		// A missing or empty name under the id falls back to the url key; a login saved only under
		// the url is still found.
		if (user == null || user.length() == 0) {
			key = url;
			user = prefs.getString(url + "|username", null);
		}
		// The password is read under the same key that gave the name, so an id entry never mixes
		// with a url entry. With no name at all, no user or password is set.
		if (user != null && user.length() > 0) {
			forumStatus.setUser(user);
			forumStatus.setPassword(prefs.getString(key + "|password", null));
		}
		return forumStatus;
	}
}
