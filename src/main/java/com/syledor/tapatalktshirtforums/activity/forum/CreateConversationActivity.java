package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;

/**
 * Compose screen for a new conversation or a reply.
 */
public class CreateConversationActivity extends Activity {
}
