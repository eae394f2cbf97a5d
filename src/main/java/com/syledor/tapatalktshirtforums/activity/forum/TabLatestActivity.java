package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.widget.TextView;

/**
 * Latest/unread/participated tab hosting (Old)LatestTopicAdapter; tv shows the totals.
 */
public class TabLatestActivity extends Activity {
	public TextView tv;
}
