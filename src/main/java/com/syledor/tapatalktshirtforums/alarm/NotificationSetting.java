package com.syledor.tapatalktshirtforums.alarm;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;
import com.syledor.tapatalktshirtforums.sqlhelper.FavoriateSqlHelper;

import java.util.ArrayList;

/**
 * Notification settings screen: notification flag, check interval and per-account switches
 * (favourite forums with a saved user name), kept in the default preferences under the keys
 * FavoriateForumAdapter reads. Every change schedules or cancels the alarm again.
 */
public class NotificationSetting extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String NOTIFICATIONFLAG = "notification_flag";
    public static final String CHECKRATE = "notification_checkrate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notification_setting);
        setPreferenceScreen(createPreferenceHierarchy());
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    private PreferenceScreen createPreferenceHierarchy() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        CheckBoxPreference flagPref = new CheckBoxPreference(this);
        flagPref.setKey(NOTIFICATIONFLAG);
        flagPref.setTitle(R.string.notification_flag_title);
        flagPref.setSummary(R.string.notification_flag);
        flagPref.setDefaultValue(false);
        root.addPreference(flagPref);

        ListPreference rateChoices = new ListPreference(this);
        rateChoices.setKey(CHECKRATE);
        rateChoices.setEntries(R.array.entries_checkrate_choices);
        rateChoices.setEntryValues(R.array.entries_checkrate_choices);
        rateChoices.setDefaultValue(getString(R.string.notification_checkrate_3));
        rateChoices.setTitle(R.string.notification_choices_title);
        rateChoices.setDialogTitle(R.string.notification_choices_title);
        rateChoices.setSummary(prefs.getString(CHECKRATE, getString(R.string.notification_checkrate_3)));
        rateChoices.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(newValue.toString());
                return true;
            }
        });
        root.addPreference(rateChoices);

        // One group per saved account. The PM switch starts from the older url-keyed value, as
        // FavoriateForumAdapter falls back to it while the id key is unset.
        SharedPreferences accounts = getSharedPreferences(
                "com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity", MODE_PRIVATE);
        FavoriateSqlHelper helper = new FavoriateSqlHelper(this, getString(R.string.database_name), null,
                Integer.parseInt(getString(R.string.database_version)));
        ArrayList<TapatalkForum> forums = helper.getFavrivate();
        for (int i = 0; i < forums.size(); i++) {
            TapatalkForum forum = forums.get(i);
            String userName = accounts.getString(forum.getId() + "|username", null);
            if (userName == null || userName.length() == 0)
                userName = accounts.getString(forum.getUrl() + "|username", null);
            if (userName == null || userName.length() == 0)
                continue;
            PreferenceCategory accountGroup = new PreferenceCategory(this);
            accountGroup.setTitle(forum.getName() + " (" + userName + ")");
            root.addPreference(accountGroup);
            CheckBoxPreference pmPref = new CheckBoxPreference(this);
            pmPref.setKey(forum.getId() + "|notification");
            pmPref.setTitle(R.string.notification_privatemessage);
            pmPref.setDefaultValue(prefs.getBoolean(forum.getUrl() + "|notification", true));
            accountGroup.addPreference(pmPref);
            CheckBoxPreference topicPref = new CheckBoxPreference(this);
            topicPref.setKey(forum.getId() + "|sub_notification");
            topicPref.setTitle(R.string.notification_subscribe_topic);
            topicPref.setDefaultValue(true);
            accountGroup.addPreference(topicPref);
        }
        return root;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        NotificationAlarmService.setupPings(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
