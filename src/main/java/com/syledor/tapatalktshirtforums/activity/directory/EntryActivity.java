/*
 * Runs the app's start screen: a list menu with a header row, five entries and a footer showing
 * the version, plus a settings menu item, one-time translation thanks dialogs and a rate prompt.
 * When the favorites database already holds forums, onCreate opens the favorites screen at once
 * and builds the menu beneath it. Otherwise a splash layout shows for two seconds before startApp
 * builds the menu and counts the start. startApp fills mStrings, MyListAdapter turns those slots
 * into rows, and entryItemClickListener maps clicks back to actions by the same positions. The
 * tracker started in onCreate is dispatched and stopped in onDestroy.
 */
package com.syledor.tapatalktshirtforums.activity.directory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.alarm.NotificationAlarmService;
import com.syledor.tapatalktshirtforums.sqlhelper.FavoriateSqlHelper;
import com.syledor.tapatalktshirtforums.util.CustomTracker;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.HashMap;
import java.util.Locale;

public class EntryActivity extends NetworkBaseActivity{
    /**
     * Serves as group id, item id and order of the single settings menu item; it shares the value
     * 0 with DIALOG_MESSAGE, but the two are read in different callbacks.
     */
    private static final int SETTING= 0;
    private static final int DIALOG_MESSAGE= 0 ;
    /**
     * Reference to this activity, so anonymous listeners and the inner adapter can call it without
     * a qualified this.
     */
    private EntryActivity mActivity;
    /**
     * Inflated in startApp and returned by MyListAdapter as row 0; footLay is returned as the last
     * row.
     */
    private LinearLayout headerLay;
    private LinearLayout footLay;
    /**
     * Holds the last row view handed out by MyListAdapter.getView, so each call overwrites it.
     */
    private TextView tv;
    /**
     * Seven slots that match the adapter rows: slot 0 (header) and slot 6 (footer) stay empty, and
     * slots 1 to 5 get their labels in startApp. The length sets getCount, so a new entry needs
     * this array, the branches in getView and the click listener to grow together.
     */
    private String[] mStrings = { "", "", "", "", "","" , "" };
    /**
     * Filled from the package's versionName in both onCreate and startApp; it stays empty if the
     * lookup fails.
     */
    private String version = "";
    private static final int DIALOG_SPANISH_THANKS = 1;
    private static final int DIALOG_RATE_US = 2;
    private static final int DIALOG_ITALAIN_THANKS = 3;
    private static final int DIALOG_FRENCH_THANKS = 4;
    private ListView entryList;
    private CustomTracker tracker;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Build.VERSION.SDK is a string, parsed here so it can be compared against API level 9.
        int sdk = new Integer(Build.VERSION.SDK).intValue();
        // Removing the group first stops the item from being added again each time the menu is
        // prepared.
        menu.removeGroup(SETTING);
        MenuItem galleryItem = menu.add(SETTING, SETTING, SETTING, getString(R.string.menu_setting));
        if(sdk>= 9){
            galleryItem.setIcon(R.drawable.menu_preferences_new);
        }else{
            galleryItem.setIcon(R.drawable.menu_preferences);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case SETTING:
            Intent intent = new Intent(this, TapPreferenceActivity.class); 
            mActivity.startActivity(intent);
            return true;
        }
        // Other item ids are reported as unhandled so the framework can process them.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only while the splash may be showing; startApp hands orientation back
        // to the user's setting.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity = this;
        tracker = CustomTracker.getInstance();
        tracker.start(getString(R.string.analytics_code), 20, this); 
        tracker.trackEvent("Forum", "Entry", "Initial", 1);

        // The database name and version both come from string resources, and the version is parsed
        // with Integer.parseInt, so a non-numeric resource throws NumberFormatException here.
        FavoriateSqlHelper mFavoriateForumSqlHelper = new FavoriateSqlHelper(mActivity,
                mActivity.getString(R.string.database_name), null,
                Integer.parseInt(mActivity.getString(R.string.database_version)));
    
    // With at least one saved favorite, the favorites screen is launched and the menu is built at
    // once. On this path no splash is shown and the rate counter is not raised.
    if(mFavoriateForumSqlHelper.getFavrivate().size()>0){
        Intent intentForum = new Intent();
        intentForum.setClass(mActivity, FavoriateForumActivity.class);
           mActivity.startActivity(intentForum);
           startApp();
    }else{
        setContentView(R.layout.splash); 
        Handler handler = new Handler();
        // The task runs on the main thread after 2000 ms. startApp swaps in the menu layout, then
        // the start counter in this activity's own preferences file goes up by one.
        handler.postDelayed(new Runnable() {
                
                public void run() {
                    try {
                        startApp();
                        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                        int rate_count = prefs.getInt("start_count_for_rate", 0);
                        rate_count++;
                        editor.putInt("start_count_for_rate", rate_count);
                        editor.commit();
                        // Equality means the prompt can appear on one start only: a stored 19
                        // becomes 20 and shows it, while 20 becomes 21 and later starts never
                        // match again. It is still suppressed when the should_rate flag is false;
                        // a missing flag counts as true.
                        if(rate_count == 20){
                            SharedPreferences settings = getSharedPreferences("com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity", MODE_PRIVATE);
                            boolean should_rate = settings.getBoolean("should_rate", true);
                            if(should_rate){
                                mActivity.showDialog(DIALOG_RATE_US);
                            }
                        }
                        
                    } catch (Exception e) {
                        // Any exception inside the delayed task is printed rather than allowed to
                        // end the process.
                        e.printStackTrace();
                    }
                }
            }, 2000L);
    }
    // Notification pings are scheduled on both paths, with or without favorites.
    NotificationAlarmService.setupPings(this);
    PackageManager pm = getPackageManager();
    try {
        PackageInfo info = pm.getPackageInfo(mActivity.getPackageName(), 0);
        version = info.versionName;
        tracker.trackEvent("Forum", "Version", version, 1);
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }
    // Replaces the handler field of the network base class and acts only on what == 3, where
    // msg.obj must be a map holding an "errormessage" string.
    mUIhandler = new Handler() {
        public void handleMessage(Message msg) {
            // 3: a request reported an error
            if (3 == msg.what) {
                HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                String errorMsg = (String) result.get("errormessage");
                // Closes the dialog created for id 0 before the error toast appears.
                mActivity.dismissDialog(DIALOG_MESSAGE);
                Toast toast = Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    };
    }
    
    /**
     * Builds the menu screen; it is called either directly from onCreate or from the splash task,
     * and each call repeats every step, including the locale dialog checks and the cache reset.
     */
    public void startApp(){
        // The three-space prefix pads each label's text away from its left icon.
        String space = "   ";
        mStrings[1] = space + getString(R.string.entry_browse);
        mStrings[2] = space + getString(R.string.entry_search);
        mStrings[3] = space + getString(R.string.entry_favorites);
        mStrings[4] = space + getString(R.string.entry_active);
        mStrings[5] = space + getString(R.string.entry_follow_twitter);
        setTitle(getString(R.string.app_title));
        // Header and footer are inflated without a parent and later served as ordinary adapter
        // rows, not added through addHeaderView.
        headerLay = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.entryheader, null);
        footLay = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.entryfoot, null);
        TextView versionText = (TextView) footLay.findViewById(R.id.version);
        entryList = new ListView(this);
        setContentView(R.layout.entryview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER); 
        // findViewById searches the current content view, so entrylist can only be found after
        // entryview is set just above.
        entryList =(ListView)findViewById(R.id.entrylist); 
        entryList.setFooterDividersEnabled(false);
        // The cache directory is cleared and then created again, in that order, on every call.
        Util.cleanCache();
        Util.createCacheDir();
        entryList.setAdapter(new MyListAdapter(this));
      
        // The whole locale string is compared, so only it_IT (or fr_FR below) matches; it_CH or a
        // bare it does not.
        if (Locale.getDefault().toString().equalsIgnoreCase("it_IT")){
            // The default of true shows the thanks dialog on the first start in that locale; the
            // flag is then stored as false so the dialog does not return.
            if(getPreferences(MODE_PRIVATE).getBoolean("italain_thanks_dialog", true)){
                showDialog(DIALOG_ITALAIN_THANKS);
                SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                editor.putBoolean("italain_thanks_dialog", false);
                editor.commit();
            }
        }else if(Locale.getDefault().toString().equalsIgnoreCase("fr_FR")){
            if(getPreferences(MODE_PRIVATE).getBoolean("french_thanks_dialog", true)){
                showDialog(DIALOG_FRENCH_THANKS);
                SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                editor.putBoolean("french_thanks_dialog", false);
                editor.commit();
            }
        }
            entryList.setOnItemClickListener(new entryItemClickListener());
             PackageManager pm = getPackageManager();
             try {
                 PackageInfo info = pm.getPackageInfo(mActivity.getPackageName(), 0);
                 version = info.versionName;
             } catch (Exception e) {}
        // The footer reads the version_text string, a space, then versionName; if the lookup above
        // threw, the value from onCreate or an empty string remains.
        versionText.setText(getString(R.string.version_text) + " " + version);
    }
    
    
    /**
     * showDialog calls this the first time an id is used, and the framework keeps and reuses the
     * returned dialog for later calls with that id; unknown ids get null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id){
        case DIALOG_MESSAGE:{
            return new AlertDialog.Builder(this).setTitle(R.string.new_feature)
            .setMessage(R.string.PM_show_dialog_message)
            .setPositiveButton(R.string.Okay,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                } 
               }).create();
         }case DIALOG_RATE_US:{
             return new AlertDialog.Builder(this).setTitle(getString(R.string.rate_title))
             .setMessage(getString(R.string.rate_message))
             .setPositiveButton(R.string.rate_yes,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try{
                        Intent web_intent=new Intent(Intent.ACTION_VIEW);
                        // Opens the rate link from resources with a view intent; any failure, such
                        // as no app able to handle it, is swallowed.
                        web_intent.setData(Uri.parse(mActivity.getString(R.string.rate_url)));
                        startActivity(web_intent);
                    }catch(Exception e){}
               }})
             .setNegativeButton(R.string.rate_no,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                    
               }}).create();
            }case DIALOG_ITALAIN_THANKS:{
                return new AlertDialog.Builder(this).setTitle("Italain Translation")
                .setMessage("Italian  translation of Forumapp is brought to you by gamesite.example")
                .setPositiveButton("Visit gamesite",new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                          Uri uri = Uri.parse("http://www.gamesite.example");
                          Intent it = new Intent(Intent.ACTION_VIEW,uri); 
                          startActivity(it);  
                  }})
                .setNegativeButton("Close",new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
                       
                  }}).create();
               }case DIALOG_FRENCH_THANKS:{
            return new AlertDialog.Builder(this).setTitle("French Translation")
            .setMessage(getString(R.string.french_thanks))
            .setPositiveButton("Visit phonesite",new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
                      Uri uri = Uri.parse("http://www.phonesite.example");
                      Intent it = new Intent(Intent.ACTION_VIEW,uri); 
                      startActivity(it);    
              }})
            .setNegativeButton("Close",new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
                   
              }}).create();
            }default:break;
        }
            
  return null;  
    }
    
    /**
     * Position 0 returns the header layout, 1 to 5 return icon text rows, and any other position
     * (only 6, given mStrings' length) returns the footer layout. The constructor argument is
     * ignored.
     */
    private class MyListAdapter extends BaseAdapter{

        public MyListAdapter(Context ctx){
        }
        
        public int getCount() {
            return mStrings.length;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // A row is disabled only when its label starts with "-"; the empty header and footer
            // strings do not, so those rows stay enabled even though the click listener ignores
            // them.
            if(mStrings[position].startsWith("-"))
                return false;
            else
                return true;
        }

        /**
         * The position itself serves as both item and id.
         */
        public Object getItem(int index) {
            return index;
        }

        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
    
            // A recycled view is reused only if it is a TextView; header and footer are
            // LinearLayouts, so when one comes back as convertView a fresh row is inflated
            // instead.
            if(convertView instanceof TextView) {
                tv = (TextView)convertView;
            } else {
                tv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.entryitem, null);
            }
            if(position==0){
                convertView = headerLay;
            }else if(position ==1){
                tv.setText(mStrings[1]);
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.entry_broswer, 0,0, 0);
                convertView = tv;
            }else if(position ==2){
                tv.setText(mStrings[2]);
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_search, 0,0, 0);
                convertView = tv;
            }else if(position ==3){
                tv.setText(mStrings[3]);
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.entry_favorites, 0,0, 0);
                convertView = tv;
            }else if(position ==4){
                tv.setText(mStrings[4]);
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.entry_newforums, 0,0, 0);
                convertView = tv;
            }else if(position == 5){
            	tv.setText(mStrings[5]);
            	tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter, 0, 0, 0);
            	convertView=tv;
            }else {
                convertView = footLay;
            }
            return convertView;
        }
    }
    /**
     * Uses the same positions as getView: 1 categories, 2 search, 3 favorites, 4 new forums, 5 a
     * fixed web link in a viewer; 0 and 6 do nothing.
     */
    class entryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 1) {
                Intent intentBoard = new Intent();
                intentBoard.setClass(mActivity, CategoryActivity.class);
                mActivity.startActivity(intentBoard);
            } else if (position == 2) {
                // Opens this activity's search bar with no initial query, no app data, no
                // preselected text and no global search.
                startSearch(null, false, null, false);
           
            }else if(position == 3){
                Intent intentForum = new Intent();
                intentForum.setClass(mActivity, FavoriateForumActivity.class);
                mActivity.startActivity(intentForum);
            }else if(position == 4){
                Intent intentForum = new Intent();
                intentForum.setClass(mActivity, TapatalkNewForumActivity.class);
                mActivity.startActivity(intentForum);
            }else if (position == 5){
                Uri uri = Uri.parse("http://www.twitter.com/exampleapp");
                Intent it = new Intent(Intent.ACTION_VIEW,uri); 
                startActivity(it);  
            }
        }

    }
    
    

    /**
     * getCount comes from mImageIds' length, 3, while the stored values are not read. Every view
     * gets the background resource taken from the first attribute of the Gallery1 styleable.
     */
    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Integer[] mImageIds = { 
                0, 1, 2
            };

        public ImageAdapter(Context c) {
            TypedArray attr = obtainStyledAttributes(R.styleable.Gallery1);
            mGalleryItemBackground = attr.getResourceId(0, 0);
            // A TypedArray must be recycled once its values have been read.
            attr.recycle();
        }

        public int getCount() {
            return mImageIds.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call; convertView is not reused.
            ImageView imageView = (ImageView)LayoutInflater.from(mActivity).inflate(R.layout.propularimage, null);
            imageView.setBackgroundResource(mGalleryItemBackground);
            return imageView;
        }
    }
    @Override
    public void onDestroy() {
        // Pending tracker events are sent before the tracker stops and the activity is torn down.
        tracker.dispatch();
        tracker.stop();
        super.onDestroy();
    }
}
