package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;

/**
 * User-profile screen hosting UserTopicAdapter and UserPostAdapter.
 */
public class DisplayUserInfoActivity extends Activity {
}
