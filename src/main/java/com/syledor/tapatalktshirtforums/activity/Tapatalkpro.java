/*
 * Shares session state across screens: the Application instance holds the chosen forum's
 * ForumStatus, which ForumNavigationActivity reads when it is created, while static fields hold
 * the current tab host and tab activities, reachable without a Context. Each setter replaces the
 * previous holder.
 */
package com.syledor.tapatalktshirtforums.activity;

import android.app.Application;

import com.syledor.tapatalktshirtforums.activity.forum.TabFavoritesActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TabMoreActivity;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;

/**
 * Application object holding the open forum's ForumStatus and the running tab host and tab
 * activities.
 */
public class Tapatalkpro extends Application {
	/**
	 * Must be set before ForumNavigationActivity starts, since its onCreate reads it.
	 */
	private ForumStatus forumStatus;
	private static ForumNavigationActivity tabHostActivity;
	private static TabFavoritesActivity tabFavActivity;
	private static TabMoreActivity tabMoreActivity;

	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	public void setForumStatus(ForumStatus forumStatus) {
		this.forumStatus = forumStatus;
	}

	public static ForumNavigationActivity getTabHostActivity() {
		return tabHostActivity;
	}

	public static void setTabHostActivity(ForumNavigationActivity activity) {
		tabHostActivity = activity;
	}

	public static void setTabFavActivity(TabFavoritesActivity activity) {
		tabFavActivity = activity;
	}

	public static void setTabMoreActivity(TabMoreActivity activity) {
		tabMoreActivity = activity;
	}
}
