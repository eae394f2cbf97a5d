/*
 * Builds the app's settings screen in code and exposes static readers that the rest of the app
 * uses to get those settings back. onCreate starts the analytics tracker and then installs the
 * hierarchy from createPreferenceHierarchy. Each preference gets a key constant so the framework
 * saves its value in the default SharedPreferences. The static getters read the same keys and turn
 * the saved display strings into ints, booleans or resolved text. List choices are saved as their
 * label text, so the getters' equalsIgnoreCase checks against resource strings must stay in step
 * with the entry arrays. Change listeners keep each summary in line with the new value, and
 * onPreferenceClick handles the two items that only trigger actions.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.adapter.directory.SearchDirectoryProvider;
import com.syledor.tapatalktshirtforums.alarm.NotificationSetting;
import com.syledor.tapatalktshirtforums.util.CustomTracker;

/**
 * Acts as its own click listener for the notification and clear-history items. onPreferenceClick
 * tells them apart by key, so each clickable item must have its key set.
 */
public class TapPreferenceActivity extends PreferenceActivity implements
        Preference.OnPreferenceClickListener {
    /**
     * The keys below, FONTSIZE, BBCODE and SMILIES aside, are built from this prefix. Each key is the
     * name under which its value is persisted, so changing any key string leaves existing users' stored settings unreachable.
     */
    public static final String PREFERENCE = "com.syledor.tapatalktshirtforums.activity.prefernece";
    
    /**
     * Marks the notification item so onPreferenceClick can recognise it; the item saves no value
     * of its own.
     */
    public static final String NOTIFICATION = PREFERENCE + ".notification";
    /**
     * Holds free text from the download-location field; getDownloadLocation reads it and falls
     * back to the tapatalk_download_location resource.
     */
    public static final String DOWNLOADLOCATION = PREFERENCE + ".download";
    
    /**
     * Holds the label of the chosen thread theme. Only the dark and light labels are ever accepted
     * by the change listener, and isLightTheme treats anything except dark as light.
     */
    public static final String THREADTHEME = PREFERENCE + ".threadtheme";
    /**
     * Holds one of the prefix_1 to prefix_3 labels, which isShowTopicPrefix and isShowThreadPrefix
     * turn into two independent booleans.
     */
    public static final String PREFIX = PREFERENCE + ".prefix";
    /**
     * getFontSize maps the saved label under this key to a text size number.
     */
    public static final String FONTSIZE = "com.syledor.tapatalktshirtforums.activity" + ".preference.fontsize";

    /**
     * Written by the jump-unread list and by setLandBehavior; getLandBehavior reads it back.
     */
    public static final String JUMPUNREAD = PREFERENCE + ".jumpunread";
    /**
     * Like NOTIFICATION, this key only identifies a clickable action item and stores nothing.
     */
    public static final String CLEANSEARCHHISTORY = PREFERENCE + ".cleansearchhistory";
    /**
     * No preference on this screen writes this key; isAdsOpen reads it with a default of true.
     */
    public static final String AD = PREFERENCE + ".openad";
    /**
     * Holds the raw signature choice string, which getSingature resolves into the text to attach.
     */
    public static final String SIGNPREFENCE = PREFERENCE + ".signature";
    /**
     * Holds the user's own signature text, returned by getSingature when the custom choice is
     * saved.
     */
    public static final String CUSTOMERSIGNPREFENCE = PREFERENCE + ".customersignature";
    /**
     * Boolean with default false in both the checkbox and getSFR.
     */
    public static final String SFRPREF = PREFERENCE + ".sfr";
    /**
     * Boolean defaulting to true both in the checkbox and in isAutoAddFav; the two defaults must
     * agree or an unset value reads differently in each place.
     */
    public static final String AUTOADDFAV = PREFERENCE + ".autoaddfav";
    public static final String BBCODE = "com.syledor.tapatalktshirtforums.activity" + ".preference.bbcode";
    public static final String SMILIES = "com.syledor.tapatalktshirtforums.activity" + ".preference.smilies";
    /**
     * Defaults to true in both the avatar checkbox and isShowAvatar.
     */
    public static final String SHOWAVATAR = PREFERENCE + ".showavatar";
    /**
     * Holds the user's 24-hour choice, which is_24TimeFormat honours only once TIMEFORMATDEFAULT
     * is true.
     */
    public static final String TIMEFORMAT = PREFERENCE + ".timeformat";
    /**
     * Flag set to true the first time the time-format checkbox changes. Nothing here clears it, so
     * after that the saved choice always wins over the system setting.
     */
    public static final String TIMEFORMATDEFAULT = PREFERENCE + ".default";

    /**
     * Holds the posts-per-page label, which getPostPerPageChoice converts to one of the
     * POST_PER_PAGE_CHOICE numbers.
     */
    public static final String POSTCOUNTPREF = PREFERENCE + ".postcount";
    /**
     * Holds the label of the starting tab, which getInitialTab normalises to a resource string.
     */
    public static final String TABPREF = PREFERENCE + ".tab";
    private TapPreferenceActivity mActivity;
    CheckBoxPreference adPref;
    ToggleButton sign_toggle;
    Button post_count_change;
    TextView postCountText;
    int post_count_pref;
    PreferenceScreen root;
    /**
     * Dialog id passed to showDialog in onPreferenceClick and matched in onCreateDialog.
     */
    public final static int CLEAR_SHORTCUTS_CONFIRM_DIALOG = 1;
    public final static int AD_BANNER_CONFIRM_DIALOG = 2;

    public final static int POST_COUNT = 0;

    /**
     * No preference on this screen writes this key; getUploadQuality maps its saved label to a
     * number.
     */
    public static final String UPLOADQUALITYPREF = PREFERENCE + ".uploadquality";

    /**
     * The page sizes returned by getPostPerPageChoice. The first one is also the fallback for a
     * missing or unknown value.
     */
    public static final int POST_PER_PAGE_CHOICE_1 = 10;
    public static final int POST_PER_PAGE_CHOICE_2 = 20;
    public static final int POST_PER_PAGE_CHOICE_3 = 30;
    public static final int POST_PER_PAGE_CHOICE_4 = 40;
    public static final int POST_PER_PAGE_CHOICE_5 = 50;

    public static final String NOTIFICATION_CHECK_CHOICE_4 = "notification_checkrate_4";

    /**
     * Started in onCreate and stopped in onDestroy, so both lifecycle methods depend on this
     * field.
     */
    CustomTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before createPreferenceHierarchy runs, because the categories and listeners
        // built there use mActivity as their Context.
        mActivity = this;
        tracker = CustomTracker.getInstance();
        // start has to come before trackPageView so the page view goes through a started tracker.
        tracker.start(getString(R.string.analytics_code), 20, this);
        tracker.trackPageView("/TapatalkSettingsView");
        setPreferenceScreen(createPreferenceHierarchy());
    }

    /**
     * Builds six categories in display order: general, layout, image, signatures, threads and
     * miscellaneous. Each summary is filled once here from the saved value and again in that
     * item's change listener. Both paths must produce the same text, or the summary will change
     * after the first edit.
     */
    private PreferenceScreen createPreferenceHierarchy() {
        // Root
        root = getPreferenceManager().createPreferenceScreen(this);
        // Reads the same default SharedPreferences that the preferences save into, so the initial
        // summaries show what is actually stored.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // general option
        PreferenceCategory generalGroup = new PreferenceCategory(mActivity);
        generalGroup.setTitle(R.string.TapPreferenceActivity_general);
        root.addPreference(generalGroup);

        ListPreference threadThemeChoices = new ListPreference(this);
        // Applies only while no value is saved. The summary fallback below uses the same string,
        // so an untouched screen shows the light label.
        threadThemeChoices.setDefaultValue(getString(R.string.TapPreferenceActivity_thread_theme_light));
        threadThemeChoices.setEntries(R.array.thread_theme);
        // Entries and values come from the same array, so the saved value is the visible label
        // itself. This is why isLightTheme and getTheme compare against label resource strings.
        threadThemeChoices.setEntryValues(R.array.thread_theme);
        threadThemeChoices.setDialogTitle(R.string.TapPreferenceActivity_thread_theme_title);
        threadThemeChoices.setKey(THREADTHEME);
        threadThemeChoices.setTitle(R.string.TapPreferenceActivity_thread_theme_title);
        threadThemeChoices.setSummary(prefs.getString(THREADTHEME,
                getString(R.string.TapPreferenceActivity_thread_theme_light)));
        threadThemeChoices.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean acceptChange = true;
                // Only the dark and light labels are accepted and saved. Every other theme label
                // takes the store-page branch instead.
                if (newValue.toString().equalsIgnoreCase(
                        mActivity.getString(R.string.TapPreferenceActivity_thread_theme_dark))
                        || newValue.toString()
                                .equalsIgnoreCase(
                                        mActivity
                                        .getString(R.string.TapPreferenceActivity_thread_theme_light))) {
                    Toast.makeText(mActivity,
                            getText(R.string.Preference_Change_Message).toString(),
                            Toast.LENGTH_LONG).show();
                    preference.setSummary(newValue.toString());
                } else {
                    // other themes are separate apps, open their market page instead
                    String marketUrl = "";

                    if (newValue.toString().equalsIgnoreCase(mActivity.getString(R.string.TapPreferenceActivity_thread_theme_blue))) {
                        marketUrl = "market://details?id=com.syledor.tapatalkblue.activity";
                    } else if (newValue.toString().equalsIgnoreCase(mActivity.getString(R.string.TapPreferenceActivity_thread_theme_red))) {
                        marketUrl = "market://details?id=com.syledor.tapatalkred.activity";
                    } else if (newValue.toString().equalsIgnoreCase(mActivity.getString(R.string.TapPreferenceActivity_thread_theme_green))) {
                        marketUrl = "market://details?id=com.syledor.tapatalkgreen.activity";
                    } else if (newValue.toString().equalsIgnoreCase(mActivity.getString(R.string.TapPreferenceActivity_thread_theme_pink))) {
                        marketUrl = "market://details?id=com.syledor.tapatalkpink.activity";
                    } else if (newValue.toString().equalsIgnoreCase(mActivity.getString(R.string.TapPreferenceActivity_thread_theme_purple))) {
                        marketUrl = "market://details?id=com.syledor.tapatalkpurple.activity";
                    } else if (newValue.toString().equalsIgnoreCase(mActivity.getString(R.string.TapPreferenceActivity_thread_theme_cyan))) {
                        marketUrl = "market://details?id=com.syledor.tapatalkcyan.activity";
                    }

                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(marketUrl));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app-store app to show the theme's page.
                    }
                    // Returning false stops the framework from saving the value, so THREADTHEME
                    // only ever holds dark, light or nothing.
                    acceptChange = false;
                }
                return acceptChange;
            }
        });
        generalGroup.addPreference(threadThemeChoices);

        ListPreference tabChoices = new ListPreference(this);
        tabChoices.setDefaultValue(getString(R.string.forumnavigateactivity_string_TOPICTITLE));
        tabChoices.setEntries(R.array.tapatalk_tab);
        tabChoices.setEntryValues(R.array.tapatalk_tab);
        tabChoices.setDialogTitle(R.string.TapPreferenceActivity_tab_title);
        tabChoices.setKey(TABPREF);
        tabChoices.setTitle(R.string.TapPreferenceActivity_tab_title);
        // Uses the TOPICTITLE label as the fallback, which matches the default value above and the
        // fallback in getInitialTab.
        tabChoices.setSummary(prefs.getString(TABPREF,
                getString(R.string.forumnavigateactivity_string_TOPICTITLE)));
        tabChoices.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(newValue.toString());
                return true;
            }
        });
        generalGroup.addPreference(tabChoices);

        //push
        Preference notificationSearch = new Preference(this);
        notificationSearch.setTitle(getString(R.string.notification_setting));
        notificationSearch.setSummary(getString(R.string.notification_summary));
        // Click handling goes to onPreferenceClick, which recognises this item by the NOTIFICATION
        // key set on the next line.
        notificationSearch.setOnPreferenceClickListener(this);
        notificationSearch.setKey(NOTIFICATION);
        generalGroup.addPreference(notificationSearch);

        // layout option
        PreferenceCategory layoutGroup = new PreferenceCategory(mActivity);
        layoutGroup.setTitle(R.string.TapPreferenceActivity_layout);
        root.addPreference(layoutGroup);
        // font size
        ListPreference fontChoices = new ListPreference(this);
        fontChoices.setEntries(R.array.font_size_array);
        fontChoices.setEntryValues(R.array.font_size_array);
        fontChoices.setDialogTitle(R.string.TapPreferenceActivity_font_title);
        fontChoices.setKey(FONTSIZE);
        fontChoices.setDefaultValue(getString(R.string.font_size_normal));
        fontChoices.setTitle(R.string.TapPreferenceActivity_font_title);
        // Fallback matches setDefaultValue above, and it is the label that getFontSize maps to 0.
        fontChoices.setSummary(prefs.getString(FONTSIZE,
                getString(R.string.font_size_normal)));
        fontChoices.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(newValue.toString());
                return true;
            }
        });
        layoutGroup.addPreference(fontChoices);

        //bbcode
        CheckBoxPreference bbcodePref = new CheckBoxPreference(this);
        bbcodePref.setKey(BBCODE);
        bbcodePref.setTitle(R.string.TapPreferenceActivity_bbcode);
        // Default true matches the fallback in isEnableBBCode.
        bbcodePref.setDefaultValue(true);
        layoutGroup.addPreference(bbcodePref);
        //smilies
        CheckBoxPreference smiliesPref = new CheckBoxPreference(this);
        smiliesPref.setKey(SMILIES);
        smiliesPref.setTitle(R.string.TapPreferenceActivity_smilies);
        smiliesPref.setDefaultValue(true);
        layoutGroup.addPreference(smiliesPref);
        //show avatar
        CheckBoxPreference avatarPref = new CheckBoxPreference(this);
        avatarPref.setKey(SHOWAVATAR);
        avatarPref.setTitle(R.string.show_avatar);
        avatarPref.setDefaultValue(true);
        layoutGroup.addPreference(avatarPref);
        // 24 time format
        CheckBoxPreference timeformatPref = new CheckBoxPreference(this);
        timeformatPref.setKey(TIMEFORMAT);
        timeformatPref.setTitle(R.string.TapPreferenceActivity_timeforumat_title);
        // The summary comes from is24TimeFormat rather than the checkbox's own value, so it
        // reflects the system setting until the user has changed this item.
        if(is24TimeFormat(this)) {
            timeformatPref.setSummary(mActivity.getString(R.string.TapPreferenceActivity_timeforumat_sample1));
        } else {
            timeformatPref.setSummary(mActivity.getString(R.string.TapPreferenceActivity_timeforumat_sample2));
        }
        
        // The default follows the system 24-hour setting. An untouched checkbox therefore agrees
        // with is24TimeFormat, which also uses the system setting until TIMEFORMATDEFAULT is set.
        if (DateFormat.is24HourFormat(this)) {
            timeformatPref.setDefaultValue(true);
        } else {
            timeformatPref.setDefaultValue(false);
        }
        timeformatPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(mActivity);
                final SharedPreferences.Editor editor = prefs.edit();
                // from now on the stored choice overrides the system time format
                editor.putBoolean(TIMEFORMATDEFAULT, true);
                // commit writes the flag straight away. The framework saves the new TIMEFORMAT
                // value only after this listener returns true.
                editor.commit();
                // CheckBoxPreference supplies its new value as a Boolean, which makes this cast
                // valid.
                if ((Boolean) newValue) {
                    preference.setSummary(mActivity.getString(R.string.TapPreferenceActivity_timeforumat_sample1));
                } else {
                    preference.setSummary(mActivity.getString(R.string.TapPreferenceActivity_timeforumat_sample2));
                }
                return true;
            }
            
        });
        layoutGroup.addPreference(timeformatPref);
        
        // thread_show_prefix
        ListPreference prefixChoices = new ListPreference(this);
        prefixChoices.setEntries(R.array.tapatalk_prefix);
        prefixChoices.setEntryValues(R.array.tapatalk_prefix);
        prefixChoices.setDialogTitle(R.string.TapPreferenceActivity_prefix_title);
        prefixChoices.setKey(PREFIX);
        // prefix_3 is the default. With it, isShowThreadPrefix returns true and isShowTopicPrefix
        // returns false.
        prefixChoices.setDefaultValue(getString(R.string.prefix_3));
        prefixChoices.setTitle(R.string.TapPreferenceActivity_prefix_title);
        prefixChoices.setSummary(prefs.getString(PREFIX,
                getString(R.string.prefix_3)));
        prefixChoices.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(newValue.toString());
                return true;
            }
        });
        layoutGroup.addPreference(prefixChoices);

        // image option
        PreferenceCategory imageGroup = new PreferenceCategory(mActivity);
        imageGroup.setTitle(R.string.TapPreferenceActivity_image);
        root.addPreference(imageGroup);
        EditTextPreference download=new EditTextPreference(this);
        download.setDefaultValue(getString(R.string.tapatalk_download_location));
        download.setKey(DOWNLOADLOCATION);
        download.setTitle(R.string.download_location);
        download.setDialogTitle(R.string.download_location);
        // getDownloadLocation returns the saved text, or the same resource string used as the
        // default.
        download.setSummary(getDownloadLocation(mActivity));
        download.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // getLandBehavior returns a non-null key unchanged, so the summary simply becomes
                // the typed path; for example, typing a folder path shows that path.
                preference.setSummary(getLandBehavior(mActivity, newValue.toString()));
                return true;
            }
        });
        imageGroup.addPreference(download);
        // signature option
        PreferenceCategory signGroup = new PreferenceCategory(mActivity);
        signGroup.setTitle(getText(R.string.Signatures).toString());
        root.addPreference(signGroup);
        ListPreference isSignOpen = new ListPreference(this);
        isSignOpen.setDefaultValue(getString(R.string.tapatalk_singature_2));
        isSignOpen.setKey(SIGNPREFENCE);
        isSignOpen.setTitle(R.string.perfernence_sign_flag_title);
        isSignOpen.setDialogTitle(R.string.perfernence_sign_flag_title);
        // Passing this activity as the context makes getSingature return the custom choice's label
        // instead of the custom text. Any other choice resolves to the formatted signature or to
        // null.
        isSignOpen.setSummary(getSingature(mActivity, 1));
        // Entries are the labels formatted with the device model, while entry values are the raw
        // tapatalk_signature strings. The raw string is what gets saved and what getSingature
        // compares.
        isSignOpen.setEntries(getSingatureList());
        isSignOpen.setEntryValues(R.array.tapatalk_signature);
        isSignOpen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // When the saved choice is tapatalk_singature_1, getSingature returns null, so the
                // summary is cleared.
                preference.setSummary(getSingature(mActivity, newValue.toString(), 1));
                return true;
            }
        });
        signGroup.addPreference(isSignOpen);
        EditTextPreference custmoerSign = new EditTextPreference(this);
        custmoerSign.setKey(CUSTOMERSIGNPREFENCE);
        custmoerSign.setTitle(R.string.perfernence_sign_customer_flag_title);
        custmoerSign.setDialogTitle(R.string.perfernence_sign_customer_flag_title);
        // An empty string is the fallback, so an unset custom signature shows a blank summary.
        custmoerSign.setSummary(prefs.getString(CUSTOMERSIGNPREFENCE, ""));
        custmoerSign.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(newValue.toString());
                return true;
            }
        });
        signGroup.addPreference(custmoerSign);
        // post page

        PreferenceCategory postsGroup = new PreferenceCategory(mActivity);
        // A literal title, unlike the other categories, which use string resources.
        postsGroup.setTitle("Threads");
        root.addPreference(postsGroup);

        // post per page
        ListPreference postPerPageChoices = new ListPreference(this);
        postPerPageChoices.setDefaultValue(getString(R.string.post_per_page_1));
        postPerPageChoices.setEntries(R.array.post_per_page);
        postPerPageChoices.setEntryValues(R.array.post_per_page);
        postPerPageChoices.setDialogTitle(R.string.postperpage_choices_title);
        postPerPageChoices.setKey(POSTCOUNTPREF);
        postPerPageChoices.setTitle(R.string.postperpage_choices_title);
        // The summary is the saved label, a space, then the postperpage_summery text. The listener
        // below builds the same form.
        postPerPageChoices.setSummary(prefs
                .getString(POSTCOUNTPREF, getString(R.string.post_per_page_1)) + " "
                + getString(R.string.postperpage_summery));
        postPerPageChoices.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(newValue.toString() + " "
                        + mActivity.getString(R.string.postperpage_summery));
                return true;
            }
        });
        postsGroup.addPreference(postPerPageChoices);
        // jump unread
        ListPreference jumpunread = new ListPreference(this);
        jumpunread.setDefaultValue(getString(R.string.jump_unread_first_unread));
        jumpunread.setKey(JUMPUNREAD);
        jumpunread.setTitle(R.string.jump_unread_title);
        jumpunread.setDialogTitle(R.string.jump_unread_title);
        // getLandBehavior with no key reads JUMPUNREAD and falls back to the same first-unread
        // label set as the default above.
        jumpunread.setSummary(getLandBehavior(mActivity));
        jumpunread.setEntries(R.array.landing_behavior);
        jumpunread.setEntryValues(R.array.landing_behavior);
        jumpunread.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(getLandBehavior(mActivity, newValue.toString()));
                return true;
            }
        });
        postsGroup.addPreference(jumpunread);

        // miscellaneous option
        PreferenceCategory miscellaneousGroup = new PreferenceCategory(mActivity);
        miscellaneousGroup.setTitle(R.string.TapPreferenceActivity_miscellaneous);
        root.addPreference(miscellaneousGroup);
        CheckBoxPreference sfrPref = new CheckBoxPreference(this);
        sfrPref.setKey(SFRPREF);
        sfrPref.setTitle(R.string.TapPreferenceActivity_sfr_title);
        // Default false matches getSFR.
        sfrPref.setDefaultValue(false);
        miscellaneousGroup.addPreference(sfrPref);
        // auto add favourite
        CheckBoxPreference autoAddFav = new CheckBoxPreference(this);
        autoAddFav.setKey(AUTOADDFAV);
        autoAddFav.setTitle(R.string.TapPreferenceActivity_auto_add_fav_title);
        autoAddFav.setSummary(R.string.TapPreferenceActivity_auto_add_fav_summary);
        // Default true matches isAutoAddFav.
        autoAddFav.setDefaultValue(true);
        miscellaneousGroup.addPreference(autoAddFav);
        // clean search history
        Preference clearSearch = new Preference(this);
        clearSearch.setTitle(getString(R.string.clear_shortcuts));
        clearSearch.setSummary(getString(R.string.clear_shortcuts_summary));
        // A plain action item whose click opens the clear-history confirmation through
        // onPreferenceClick.
        clearSearch.setOnPreferenceClickListener(this);
        clearSearch.setKey(CLEANSEARCHHISTORY);
        miscellaneousGroup.addPreference(clearSearch);
        return root;
    }

    /**
     * Always returns exactly four labels and needs the chosen array to have at least four items.
     * Item 1 gets the device model, plus the app title when is_rebranding is true. Item 2 gets the
     * device model. Items 0 and 3 are used as they are.
     */
    public String[] getSingatureList() {
        String[] signature = new String[4];
        if (getResources().getBoolean(R.bool.is_rebranding)) {
            String[] rawSignature = mActivity.getResources().getStringArray(
                    R.array.rebranding_signature);
            signature[0] = rawSignature[0];
            signature[1] = String.format(rawSignature[1], Build.MODEL, getString(R.string.app_title));
            signature[2] = String.format(rawSignature[2], Build.MODEL);
            signature[3] = rawSignature[3];
        } else {
            String[] rawSignature = mActivity.getResources().getStringArray(
                    R.array.tapatalk_signature);
            signature[0] = rawSignature[0];
            signature[1] = String.format(rawSignature[1], Build.MODEL);
            signature[2] = String.format(rawSignature[2], Build.MODEL);
            signature[3] = rawSignature[3];
        }
        return signature;
    }

    public static boolean getSFR(Context context) {
        // Each reader gets the default SharedPreferences afresh, so it sees values saved by this
        // screen from any Context.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(SFRPREF, false);
    }

    public static boolean isAutoAddFav(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(AUTOADDFAV, true);
    }

    public static boolean isEnableBBCode(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(BBCODE, true);
    }
    /**
     * If TIMEFORMATDEFAULT is set, returns the saved choice, else the system setting. For example,
     * with the flag false and the system on 24-hour, it returns true whatever TIMEFORMAT holds.
     */
    public static boolean is24TimeFormat(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs.getBoolean(TIMEFORMATDEFAULT, false))
            return prefs.getBoolean(TIMEFORMAT, false);
        return DateFormat.is24HourFormat(context);
    }
    public static boolean isEnableSmilies(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(SMILIES, true);
    }

    public static boolean isShowAvatar(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(SHOWAVATAR, true);
    }

    @Override
    public void onDestroy() {
        // Any exception from stop is swallowed, so super.onDestroy always runs.
        try {
            tracker.stop();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Missing or empty values count as light. Only a saved value equal to the dark label, ignoring
     * case, returns false.
     */
    public static boolean isLightTheme(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String choice = prefs.getString(THREADTHEME, "");
        if (choice.equalsIgnoreCase(context.getResources().getString(
                R.string.TapPreferenceActivity_thread_theme_dark))) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isAdsOpen(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getBoolean(AD, true);
    }

    /**
     * Returns the saved label, or the light label if nothing is saved.
     */
    public static String getTheme(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(THREADTHEME,
                context.getString(R.string.TapPreferenceActivity_thread_theme_light));
    }

    /**
     * Resolves the signature text to attach. A null choice means the saved one is read, with "" as
     * the fallback. The first choice returns null for no signature. An empty or unmatched choice
     * falls through to the formatted default, item 1 of the raw array. With is_rebranding, item 1
     * also gets the app title, and it is compared against tapatalk_singature_5 instead of
     * tapatalk_singature_2.
     */
    public static String getSingature(Context context, String choice, int type) {
        if (context.getResources().getBoolean(R.bool.is_rebranding)) {
            String[] rawSignature = context.getResources().getStringArray(
                    R.array.rebranding_signature);
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            if (choice == null)
                choice = prefs.getString(SIGNPREFENCE, "");
            if (choice.equalsIgnoreCase(context.getResources().getString(
                    R.string.tapatalk_singature_1))) {
                return null;
            } else if (choice.equalsIgnoreCase(context.getResources().getString(
                    R.string.tapatalk_singature_5))) {
                return String.format(rawSignature[1], Build.MODEL,
                        context.getString(R.string.app_title));
            } else if (choice.equalsIgnoreCase(context.getResources().getString(
                    R.string.tapatalk_singature_3))) {
                return String.format(rawSignature[2], Build.MODEL);
            } else if (choice.equalsIgnoreCase(context.getResources().getString(
                    R.string.tapatalk_singature_4))) {
                // Inside the settings screen, the custom choice returns its own label for the
                // summary. Elsewhere it returns the saved custom text, or "" if there is none.
                if (context instanceof TapPreferenceActivity)
                    return choice;
                return prefs.getString(CUSTOMERSIGNPREFENCE, "");
            } else {
                return String.format(rawSignature[1], Build.MODEL,
                        context.getString(R.string.app_title));
            }

        } else {
            String[] rawSignature = context.getResources().getStringArray(
                    R.array.tapatalk_signature);
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            if (choice == null)
                choice = prefs.getString(SIGNPREFENCE, "");
            if (choice.equalsIgnoreCase(context.getResources().getString(
                    R.string.tapatalk_singature_1))) {
                return null;
            } else if (choice.equalsIgnoreCase(context.getResources().getString(
                    R.string.tapatalk_singature_2))) {
                return String.format(rawSignature[1], Build.MODEL);
            } else if (choice.equalsIgnoreCase(context.getResources().getString(
                    R.string.tapatalk_singature_3))) {
                return String.format(rawSignature[2], Build.MODEL);
            } else if (choice.equalsIgnoreCase(context.getResources().getString(
                    R.string.tapatalk_singature_4))) {
                if (context instanceof TapPreferenceActivity)
                    return choice;
                // Outside the settings screen, type 2 with the custom choice gives the formatted
                // default signature instead of the custom text. In this branch no other case reads
                // type.
                if (type == 2)
                    return String.format(rawSignature[1], Build.MODEL);
                return prefs.getString(CUSTOMERSIGNPREFENCE, "");
            } else {
                return String.format(rawSignature[1], Build.MODEL);
            }

        }

    }

    /**
     * Convenience form that always resolves the saved choice.
     */
    public static String getSingature(Context context, int type) {
        return getSingature(context, null, type);
    }

    public static int getUploadQuality(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String choice = prefs.getString(UPLOADQUALITYPREF, "");
        // A missing or unmatched label keeps 2, the same value as the better-quality choice. Fast
        // transfer gives 3 and full gives 1.
        int imageType = 2;
        if (choice.equalsIgnoreCase(
                context.getResources().getString(R.string.TapPreferenceActivity_upload_better_quality))) {
            imageType = 2;
        } else if (choice.equalsIgnoreCase(context.getResources().getString(
                R.string.TapPreferenceActivity_upload_fast_transfer))) {
            imageType = 3;
        } else if (choice.equalsIgnoreCase(context.getResources().getString(
                R.string.TapPreferenceActivity_upload_full))) {
            imageType = 1;
        }
        return imageType;
    }

    /**
     * Returns the resource text rather than the saved string, so case differences are removed. An
     * empty or unknown value gives the TOPICTITLE text.
     */
    public static String getInitialTab(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String choice = prefs.getString(TABPREF, "");
        if (choice.equalsIgnoreCase(context.getResources().getString(
                R.string.forumnavigateactivity_string_TOPICTITLE))) {
            return context.getText(R.string.forumnavigateactivity_string_TOPICTITLE).toString();
        } else if (choice.equalsIgnoreCase(context.getResources().getString(
                R.string.forumnavigateactivity_string_FORUMTITLE))) {
            return context.getText(R.string.forumnavigateactivity_string_FORUMTITLE).toString();
        } else if (choice.equalsIgnoreCase(context.getResources().getString(
                R.string.forumnavigateactivity_string_SUBSCRIBETITLE))) {
            return context.getText(R.string.forumnavigateactivity_string_SUBSCRIBETITLE).toString();
        } else if (choice.equalsIgnoreCase(context.getResources().getString(
                R.string.PM_Title))) {
            return context.getText(R.string.PM_Title).toString();
        } else {
            return context.getText(R.string.forumnavigateactivity_string_TOPICTITLE).toString();
        }
    }

    public static int getFontSize(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String choice = prefs.getString(FONTSIZE, "");
        // Normal size and any missing or unmatched label give 0. Large gives 17 and very large
        // gives 21.
        int textSize = 0;
        if (choice.equalsIgnoreCase(context.getResources().getString(
                R.string.font_size_normal))) {
            textSize = 0;
        } else if (choice.equalsIgnoreCase(context.getResources().getString(
                R.string.font_size_large))) {
            textSize = 17;
        } else if (choice.equalsIgnoreCase(context.getResources().getString(
                R.string.font_size_very_large))) {
            textSize = 21;
        }
        return textSize;
    }

    /**
     * Returns false for prefix_1 and prefix_3 and true for prefix_2 or any other value. A missing
     * key uses prefix_3, so topics hide the prefix by default.
     */
    public static boolean isShowTopicPrefix(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String choice = prefs.getString(PREFIX, context.getResources()
                .getString(R.string.prefix_3));
        boolean isShow = true;
        if (choice
                .equalsIgnoreCase(context.getResources().getString(R.string.prefix_1))) {
            isShow = false;
        } else if (choice.equalsIgnoreCase(context.getResources().getString(
                R.string.prefix_2))) {
            isShow = true;
        } else if (choice.equalsIgnoreCase(context.getResources().getString(
                R.string.prefix_3))) {
            isShow = false;
        } else {
            isShow = true;
        }
        return isShow;
    }

    /**
     * Returns true for prefix_3 and for unknown values and false for prefix_1 and prefix_2.
     * Together with isShowTopicPrefix, prefix_1 hides both, prefix_2 shows only topic prefixes and
     * prefix_3 shows only thread prefixes.
     */
    public static boolean isShowThreadPrefix(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String choice = prefs.getString(PREFIX, context.getResources()
                .getString(R.string.prefix_3));
        boolean isShow = true;
        if (choice
                .equalsIgnoreCase(context.getResources().getString(R.string.prefix_1))) {
            isShow = false;
        } else if (choice.equalsIgnoreCase(context.getResources().getString(
                R.string.prefix_2))) {
            isShow = false;
        } else if (choice.equalsIgnoreCase(context.getResources().getString(
                R.string.prefix_3))) {
            isShow = true;
        } else {
            isShow = true;
        }
        return isShow;
    }

    public static int getPostPerPageChoice(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // An empty fallback matches no label, so an unset value returns POST_PER_PAGE_CHOICE_1
        // (10). For example, the post_per_page_3 label returns 30.
        String choice = prefs.getString(POSTCOUNTPREF, "");
        int postPerPage = POST_PER_PAGE_CHOICE_1;
        if (choice.equalsIgnoreCase(
                context.getResources().getString(R.string.post_per_page_1))) {
            postPerPage = POST_PER_PAGE_CHOICE_1;
        } else if (choice.equalsIgnoreCase(
                context.getResources().getString(R.string.post_per_page_2))) {
            postPerPage = POST_PER_PAGE_CHOICE_2;
        } else if (choice.equalsIgnoreCase(
                context.getResources().getString(R.string.post_per_page_3))) {
            postPerPage = POST_PER_PAGE_CHOICE_3;
        } else if (choice.equalsIgnoreCase(
                context.getResources().getString(R.string.post_per_page_4))) {
            postPerPage = POST_PER_PAGE_CHOICE_4;
        } else if (choice.equalsIgnoreCase(
                context.getResources().getString(R.string.post_per_page_5))) {
            postPerPage = POST_PER_PAGE_CHOICE_5;
        }
        return postPerPage;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the two items that register this listener reach here, and both have keys set, so
        // key is not null.
        String key = preference.getKey();
        if (key.equals(CLEANSEARCHHISTORY)) {
            // Goes through the managed-dialog path: the first call builds the dialog in
            // onCreateDialog and the Activity reuses it afterwards.
            showDialog(CLEAR_SHORTCUTS_CONFIRM_DIALOG);
        }else if(key.equals(NOTIFICATION)){
            final Intent notifyIntent = new Intent(this, NotificationSetting.class);
            startActivity(notifyIntent);
        }
        // Returns true for any key, so every click counts as handled.
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than CLEAR_SHORTCUTS_CONFIRM_DIALOG returns null.
        Dialog dialog = null;
        switch (id) {
            case CLEAR_SHORTCUTS_CONFIRM_DIALOG:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.clear_shortcuts)
                        .setMessage(R.string.clear_shortcuts_prompt)
                        .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The authority and mode must match the ones SearchDirectoryProvider
                                // registers.
                                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                                        mActivity,
                                        SearchDirectoryProvider.AUTHORITY,
                                        SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
                                // Runs only after the user agrees. The negative button has a null
                                // listener, so it just dismisses without clearing anything.
                                suggestions.clearHistory();
                            }
                        }).setNegativeButton(R.string.disagree, null).create();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * A non-null key is returned unchanged, which lets the change listeners show a new value
     * before it is saved. Only a null key reads JUMPUNREAD, with the first-unread label as the
     * fallback.
     */
    public static String getLandBehavior(Context context, String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (key == null) {
            key = prefs.getString(JUMPUNREAD, context.getString(R.string.jump_unread_first_unread));
        }
        return key;
    }

    /**
     * Writes JUMPUNREAD synchronously with commit, so a getLandBehavior call straight afterwards
     * sees the new value.
     */
    public static void setLandBehavior(Context context, String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(JUMPUNREAD, key);
        editor.commit();
    }
    /**
     * Reads the saved landing behaviour, or the first-unread label if none is saved.
     */
    public static String getLandBehavior(Context context){
        return getLandBehavior(context, null);
    }
    /**
     * The fallback is the same resource string the download preference uses as its default, so
     * both agree before anything is saved.
     */
    public static String getDownloadLocation(Context context){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(DOWNLOADLOCATION, context.getString(R.string.tapatalk_download_location));
    }
}
