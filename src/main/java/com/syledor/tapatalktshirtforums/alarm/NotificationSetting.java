package com.syledor.tapatalktshirtforums.alarm;

import android.preference.PreferenceActivity;

/**
 * Notification settings screen: notification flag, check interval and per-account switches.
 */
public class NotificationSetting extends PreferenceActivity {
}
