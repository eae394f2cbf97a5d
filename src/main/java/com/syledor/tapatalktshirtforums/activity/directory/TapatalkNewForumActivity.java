package com.syledor.tapatalktshirtforums.activity.directory;

import android.app.Activity;

/**
 * The "active/new forums" list opened from EntryActivity.
 */
public class TapatalkNewForumActivity extends Activity {
}
