/*
 * Shows saved favorite forums through FavoriateForumAdapter, opens one on click, offers deletion
 * on long press and reloads the list after the settings screen returns. mUIhandler reacts to three
 * message codes: 4 rebuilds and shows the ListView, 31 updates the progress dialog text, and 3
 * closes that dialog and shows an error. A forum_id extra in the starting intent opens the
 * matching favorite at once. Each onCreate also raises a launch counter, and the rate prompt
 * appears when it reaches 20.
 */
package com.syledor.tapatalktshirtforums.activity.directory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.adapter.directory.FavoriateForumAdapter;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;

import java.util.HashMap;

public class FavoriateForumActivity extends NetworkBaseActivity {

    /**
     * Group, id and order of the single settings menu item.
     */
    private static final int SETTING = 0;
    
    private FavoriateForumActivity mActivity;
    
    /**
     * OPEN_FORUM and DIALOG_DELETE share the value 1; only DIALOG_DELETE is used as a dialog id
     * here, and it must differ from 0 (progress) and DIALOG_RATE_US.
     */
    public static final int OPEN_FORUM = 1;
    public static final int DIALOG_DELETE = 1;
    
    public static final int RESULT_SETTING = 0;
    /**
     * Message code on which mUIhandler rebuilds the list and sets it as the content view.
     */
    public static final int UPDATEFAVORIATE = 4;
    
    public static final int DIALOG_WIDGET = 2;

    /**
     * Position of the last long-pressed row, read by the delete dialog when its button is pressed.
     */
    public int mFocusItemPosition;
    
    private static final int DIALOG_RATE_US = 3;


    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removing the group before adding keeps a single settings item, and API level 9 picks the
        // newer icon.
        int sdk = new Integer(Build.VERSION.SDK).intValue();
        menu.removeGroup(SETTING);
        MenuItem galleryItem = menu.add(SETTING, SETTING, SETTING, getString(R.string.menu_setting));
        if (sdk >= 9) {
            galleryItem.setIcon(R.drawable.menu_preferences_new);
        } else {
            galleryItem.setIcon(R.drawable.menu_preferences);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned activity with result code 0 or 1 reloads favorites, whatever the request
        // code. 0 equals Activity.RESULT_CANCELED, which a screen that finishes without setResult
        // returns, while RESULT_OK (-1) skips the reload.
        if (resultCode == RESULT_SETTING) {
            ((FavoriateForumAdapter) mNetworkAdapter).getFavoriateForum();
        } else if (resultCode == 1) {
            ((FavoriateForumAdapter) mNetworkAdapter).getFavoriateForum();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case SETTING:
            Intent intent = new Intent(this, TapPreferenceActivity.class);
            // Started for a result so onActivityResult can reload favorites when settings close.
            mActivity.startActivityForResult(intent, RESULT_SETTING);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity = this;
        mActivity.setTitle(getString(R.string.favroiate_title));
        // The handler is assigned before the adapter is created below, so it is in place for any
        // message that follows.
        mUIhandler = new Handler() {
            public void handleMessage(Message msg) {
                // 3: request error, 4: data loaded, 31: connection progress
                if (3 == msg.what) {
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    String errorMsg = (String) result.get("errormessage");
                    mActivity.dismissDialog(0);
                    Toast toast = Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG);
                    toast.show();
                } else if(UPDATEFAVORIATE == msg.what){
                    // A new ListView with both click and long-click listeners becomes the content
                    // view each time message 4 arrives; an empty adapter also shows a
                    // nothing-to-update toast.
                    networkItemList = new ListView(mActivity);
                    networkItemList.setAdapter(mNetworkAdapter);
                    networkItemList.setOnItemClickListener(new NetworkOnItemClickListener());
                    networkItemList.setOnItemLongClickListener(new NetworkOnItemLongClickListener());
                    mActivity.setContentView(networkItemList);
                    if (mNetworkAdapter.getCount() == 0) {
                        Toast.makeText(mActivity,mActivity.getString(R.string.favoriteactivity_nothing_to_update), Toast.LENGTH_LONG).show();
                    }
                }else if(msg.what == 31){
                	// Stages 0 to 3 map to connecting, sending, receiving and processing, and any
                	// other value sets an empty message; this only runs once dialog 0 has been
                	// created.
                	if(mProgressDialog != null){
                		int message = (Integer)msg.obj;
                		String notice = "";
                		if(message == 0){
                			notice = getString(R.string.connecting_to_server);
                		}else if(message == 1){
                			notice = getString(R.string.sending_request_to_server);
                		}else if(message == 2){
                			notice = getString(R.string.receiving_from_server);
                		}else if(message == 3){
                			notice = getString(R.string.processing);
                		}
                		mProgressDialog.setMessage(notice);
                	}
                }
            }
        };
        mNetworkAdapter = new FavoriateForumAdapter(mActivity);
        // This first list gets only the click listener; long press is wired when message 4
        // rebuilds the list.
        networkItemList = new ListView(this);
        networkItemList.setAdapter(mNetworkAdapter);
        networkItemList.setOnItemClickListener(new NetworkOnItemClickListener());
        // A notification's click names the forum to open (NotificationAlarmService).
        String forumId = getIntent().getStringExtra("forum_id");
        // The loop runs only when the extra is present and checks the items already in the adapter
        // at this point; every TapatalkForum whose id equals the extra is opened.
        for (int i = 0; forumId != null && i < mNetworkAdapter.getCount(); i++) {
            if (mNetworkAdapter.getItem(i) instanceof TapatalkForum
                    && forumId.equals(((TapatalkForum) mNetworkAdapter.getItem(i)).getId())) {
                ((TapatalkForum) mNetworkAdapter.getItem(i)).openTapatalkForum(mActivity);
            }
        }
        // getPreferences is keyed by activity, so this counter is separate from the start screen's
        // counter with the same key. The prompt shows only when it becomes exactly 20 and
        // should_rate is not false.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        int rate_count = prefs.getInt("start_count_for_rate", 0);
        rate_count++;
        editor.putInt("start_count_for_rate", rate_count);
        editor.commit();
        if(rate_count == 20){
            SharedPreferences settings = getSharedPreferences("com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity", MODE_PRIVATE);
            boolean should_rate = settings.getBoolean("should_rate", true);
            if(should_rate){
                mActivity.showDialog(DIALOG_RATE_US);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0: {
        	// Kept in mProgressDialog so message 31 can change its text; indeterminate because the
        	// stages carry no percentage.
        	ProgressDialog progress = new ProgressDialog(this);
        	mProgressDialog = progress;
        	mProgressDialog.setMessage(mActivity.getString(R.string.connecting_to_server));
        	mProgressDialog.setIndeterminate(true);
        	mProgressDialog.setCancelable(true);
        	// back key cancels the running request
        	mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        			// The back key cancels the adapter's request; returning false leaves the key
        			// to default handling, so the cancelable dialog also closes.
        			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        				((FavoriateForumAdapter) mNetworkAdapter).cancel(true);
        			}
        			return false;
        		}
        	});
        	
            return progress;
        }
        case DIALOG_RATE_US: {
            return new AlertDialog.Builder(this).setTitle(getString(R.string.rate_title)).setMessage(getString(R.string.rate_message)).setPositiveButton(R.string.rate_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                Intent web_intent = new Intent(Intent.ACTION_VIEW);
                                web_intent.setData(Uri.parse(mActivity.getString(R.string.rate_url)));
                                startActivity(web_intent);
                            } catch (Exception e) {
                            }
                        }
                    }).setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            }).create();
        }
        case DIALOG_DELETE:{
            return new AlertDialog.Builder(this)
            .setTitle(mActivity.getString(R.string.favoriteactivity_remove_notice))
            .setPositiveButton(mActivity.getString(R.string.dlg_positive_button), new DialogInterface.OnClickListener() {
                // mFocusItemPosition is read at click time, so the cached dialog always deletes
                // the row from the latest long press.
                public void onClick(DialogInterface dialog, int whichButton) {
                    ((FavoriateForumAdapter)mNetworkAdapter).deleteFavoriateForum(mFocusItemPosition);
                    
                }
            }).setNegativeButton(mActivity.getString(R.string.dlg_negative_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    
                }
            }).create();
        }
        }
        return null;
    }
    class NetworkOnItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Forum rows open the forum; a non-forum row at position 1 shows the progress dialog
        	// and asks the adapter to fetch a forum by id.
        	if(mNetworkAdapter.getItem(position) instanceof TapatalkForum){
        		TapatalkForum item = (TapatalkForum) mNetworkAdapter.getItem(position);
        		item.openTapatalkForum(mActivity);
        	}else if(position == 1){
        		mActivity.showDialog(0);
        		((FavoriateForumAdapter) mNetworkAdapter).getForumById();
            }
        }
    }
    class NetworkOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Any row, forum or not, records its position and opens the delete dialog; returning
            // true consumes the press so no click follows.
            mFocusItemPosition = position;
            mActivity.showDialog(DIALOG_DELETE);
            return true;
        }
    }

}
