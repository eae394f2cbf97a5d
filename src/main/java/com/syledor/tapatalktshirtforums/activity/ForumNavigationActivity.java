package com.syledor.tapatalktshirtforums.activity;

import android.app.TabActivity;

/**
 * Tab host of a forum session; mViewScribedTopic tells the subscription screens to open on their topics tab.
 */
public class ForumNavigationActivity extends TabActivity {
	public boolean mViewScribedTopic;
}
