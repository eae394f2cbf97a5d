package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;

/**
 * Invites participants to a conversation.
 */
public class ConversationInviteActivity extends Activity {
}
