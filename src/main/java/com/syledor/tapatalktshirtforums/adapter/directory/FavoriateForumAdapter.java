/*
 * Shows the saved favourite forums in one list: a header row, a refresh row, then forums with a
 * stored user name under one section title and forums without one under a second.
 * getFavoriateForum rebuilds every row from the favourites database and the login preferences.
 * When more than 48 hours have passed it also requests fresh data for every saved forum id.
 * callBack parses that reply, updateIcons stores each forum with its icon and rebuilds the rows
 * again, and a background thread repeats that once the queued icons are downloaded. Deleting a
 * favourite removes its database entry and stored login keys, then rebuilds the same way.
 */
package com.syledor.tapatalktshirtforums.adapter.directory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.directory.FavoriateForumActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;
import com.syledor.tapatalktshirtforums.sqlhelper.FavoriateSqlHelper;
import com.syledor.tapatalktshirtforums.util.TapatalkEngine;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavoriateForumAdapter extends BaseAdapter implements CallBackInterface {

    private static class ViewHolder {
        ImageView icon;
        TextView text;
        TextView description;
        TextView notification;
        ImageView btn;
    }

    /**
     * These empty classes only mark row kinds; getView and isEnabled tell them apart with
     * instanceof.
     */
    private class headerField {
    }

    private class section1 {
    }

    private class section2 {
    }

    private class refreshField {
    }

    /**
     * Ids of every saved favourite, sent as the single argument of get_forums_by_id.
     */
    private ArrayList ids = new ArrayList();
    /**
     * Mixed list of marker objects and TapatalkForum rows, in display order.
     */
    private ArrayList mDatas = new ArrayList();
    private boolean isOpCancel = false;
    private TapatalkEngine engine = null;
    private FavoriateForumActivity mContext;
    private Util.BitMapLoader bmLoader;
    SharedPreferences preferences;
    SharedPreferences defaultPreferences;

    ArrayList<TapatalkForum> guestForums = new ArrayList<TapatalkForum>();

    /**
     * Forums parsed from the last get_forums_by_id reply, waiting for updateIcons to store them.
     */
    private ArrayList<TapatalkForum> tempDatas = new ArrayList<TapatalkForum>();

    public FavoriateForumAdapter(Activity mContext) {
        this.mContext = (FavoriateForumActivity) mContext;
        preferences = mContext.getSharedPreferences("com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity",
                Context.MODE_PRIVATE);
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        bmLoader = new Util.BitMapLoader();
        engine = new TapatalkEngine("http://directory.example/directory/sxmlrpc.php",
                this, TapPreferenceActivity.getSFR(this.mContext));
        getFavoriateForum();
    }

    public void cancel(boolean flag) {
        isOpCancel = flag;
    }

    public int getCount() {
        return mDatas.size();
    }

    /**
     * Rebuilds from scratch: header at index 0 and refresh at index 1 are always present, even
     * when there are no favourites.
     */
    public void getFavoriateForum() {
        mDatas.clear();
        guestForums.clear();
        ids.clear();
        bmLoader.clearDatas();
        mDatas.add(new headerField());
        mDatas.add(new refreshField());
        FavoriateSqlHelper favsqh = new FavoriateSqlHelper(mContext, mContext.getString(R.string.database_name),
                null, Integer.parseInt(mContext.getString(R.string.database_version)));
        ArrayList<TapatalkForum> temp = favsqh.getFavrivate();
        SharedPreferences prefs = mContext.getSharedPreferences(
                "com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity", Context.MODE_PRIVATE);
        // With no favourites the method returns here, leaving only the header and refresh rows and
        // skipping the timed refresh.
        if (temp.size() != 0) {
            mDatas.add(new section1());
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_favorite_message), Toast.LENGTH_LONG).show();
            mContext.updateUI(FavoriateForumActivity.UPDATEFAVORIATE, null);
            return;
        }
        for (int i = 0; i < temp.size(); i++) {
            ids.add(temp.get(i).getId());
            // A user name stored under the forum id wins; the forum URL is the fallback key.
            String userName = prefs.getString(temp.get(i).getId() + "|username", null);
            if (userName == null || userName.length() == 0)
                userName = prefs.getString(temp.get(i).getUrl() + "|username", null);
            if (userName != null && userName.length() > 0) {
                temp.get(i).setUserName(userName);
                mDatas.add(temp.get(i));
            } else {
                guestForums.add(temp.get(i));
            }
        }
        if (guestForums.size() > 0) {
            // More than 3 rows means at least one account follows the header, refresh and first
            // title. Otherwise the last row is that first title, which is replaced, so 2 guests
            // and no accounts give header, refresh, second title and 2 guests.
            if (mDatas.size() > 3) {

                mDatas.add(new section2());
            } else {
                mDatas.remove(mDatas.size() - 1);
                mDatas.add(new section2());
            }
            mDatas.addAll(guestForums);
        }
        Long cacheTime = preferences.getLong("favUpdateTime", 0L);
        Long currenttime = System.currentTimeMillis();
        // 1000*60*60*48 = 172,800,000 ms, within int range. The new time is stored before the
        // request is sent, so the next refresh waits 48 hours whatever the reply.
        if (currenttime - cacheTime > 1000 * 60 * 60 * 48) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("favUpdateTime", currenttime);
            editor.commit();
            // Dialog 0 is dismissed in callBack when the reply arrives.
            mContext.showDialog(0);
            getForumById();
        }

        mContext.updateUI(FavoriateForumActivity.UPDATEFAVORIATE, null);
    }

    /**
     * Keys are removed under both the URL and the id prefix because login lookups read either one.
     */
    public void deleteFavoriateForum(int position) {
        TapatalkForum forum = (TapatalkForum) mDatas.get(position);
        FavoriateSqlHelper favsqh = new FavoriateSqlHelper(mContext, mContext.getString(R.string.database_name),
                null, Integer.parseInt(mContext.getString(R.string.database_version)));
        favsqh.deleteFavoriate(forum);

        defaultPreferences.edit().remove(forum.getUrl() + "|notification").commit();
        preferences.edit().remove(forum.getUrl() + "|username").commit();
        preferences.edit().remove(forum.getUrl() + "|password").commit();

        defaultPreferences.edit().remove(forum.getId() + "|notification").commit();
        preferences.edit().remove(forum.getId() + "|username").commit();
        preferences.edit().remove(forum.getId() + "|password").commit();

        getFavoriateForum();
    }

    /**
     * Only the rows and guests are cleared; ids stays until the next getFavoriateForum.
     */
    public void clearAll() {
        mDatas.clear();
        guestForums.clear();
        notifyDataSetChanged();
    }

    /**
     * Forum rows and the refresh row at index 1 take clicks; the header and section titles do not.
     */
    public boolean isEnabled(int position) {
        return (mDatas.get(position) instanceof TapatalkForum || position == 1);
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void refresh() {
        isOpCancel = false;
    }

    /**
     * getItemViewType returns 2 for forums without a user name. The count stays 3 as such forums
     * come and go, since the list reads it only once.
     */
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * 0 for marker rows, 1 for forums with a user name, 2 for guests.
     */
    public int getItemViewType(int position) {
        if (mDatas.get(position) instanceof TapatalkForum) {
            if (((TapatalkForum) mDatas.get(position)).getUserName() != null) {
                return 1;
            } else
                return 2;
        } else
            return 0;

    }

    /**
     * Marker rows are inflated anew on each call and never use convertView; forum rows reuse it
     * only through the view types that keep markers apart.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View theconvertView = null;
        if (mDatas.get(position) instanceof headerField) {
            theconvertView = LayoutInflater.from(mContext).inflate(R.layout.entryheader, null);
        } else if (mDatas.get(position) instanceof refreshField) {
            theconvertView = LayoutInflater.from(mContext).inflate(R.layout.refreshfavorites, null);
        } else if (mDatas.get(position) instanceof section1) {
            TextView title = (TextView) LayoutInflater.from(mContext).inflate(R.layout.sectiontitle, null);
            theconvertView = title;
            // Accounts equal all rows minus header, refresh, first title, guests and the second
            // title when present: 2 accounts and 1 guest give 7-3-1-1 = 2.
            title.setText((mDatas.size() - 3 - guestForums.size() - (guestForums.size() > 0 ? 1 : 0)) + " " + mContext.getString(R.string.favoriate_accounts));
        } else if (mDatas.get(position) instanceof section2) {
            TextView title = (TextView) LayoutInflater.from(mContext).inflate(R.layout.sectiontitle, null);
            theconvertView = title;
            title.setText(guestForums.size() + " " + mContext.getString(R.string.favoriate_others));
        } else {
            ViewHolder holder;
            if (convertView == null) {
                theconvertView = mContext.getLayoutInflater().inflate(R.layout.favoriatedirectoryitem, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) theconvertView.findViewById(R.id.directoryimage);
                holder.text = (TextView) theconvertView.findViewById(R.id.directorytext);
                holder.description = (TextView) theconvertView.findViewById(R.id.description);
                holder.notification = (TextView) theconvertView.findViewById(R.id.notification);
                holder.btn = (ImageView) theconvertView.findViewById(R.id.del_fav);
                theconvertView.setTag(holder);

            } else {
                theconvertView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            if (((TapatalkForum) mDatas.get(position)).getUserName() != null) {
                holder.text.setText(((TapatalkForum) mDatas.get(position)).getUserName());
                // With the global flag off, every account shows notifications off.
                if (defaultPreferences.getBoolean("notification_flag", false)) {
                    String notification_type = "";
                    // An id-keyed PM setting wins. Without it, a missing URL-keyed setting counts
                    // as on and a present one is read as stored.
                    if (defaultPreferences.contains(((TapatalkForum) mDatas.get(position)).getId() + "|notification")) {
                        if (defaultPreferences.getBoolean(((TapatalkForum) mDatas.get(position)).getId()
                                + "|notification", false)) {
                            notification_type = "PM";
                        }
                    } else if (!defaultPreferences.contains(((TapatalkForum) mDatas.get(position)).getUrl() + "|notification")) {
                        notification_type = "PM";
                    } else if (defaultPreferences.getBoolean(
                            ((TapatalkForum) mDatas.get(position)).getUrl() + "|notification", false)) {
                        notification_type = "PM";
                    }
                    // Topic notifications default to on when no id-keyed setting exists, and are
                    // joined to PM as "PM / Topic".
                    if (defaultPreferences.getBoolean(((TapatalkForum) mDatas.get(position)).getId() + "|sub_notification", true)) {
                        if (notification_type == null || notification_type.length() <= 0) {
                            notification_type = "Topic";
                        } else {
                            notification_type = notification_type + " / " + "Topic";
                        }
                    }
                    if (notification_type != null && notification_type.length() > 0) {
                        holder.notification.setText(notification_type + " Notification");
                    } else {
                        holder.notification.setText("Notification Off ");
                    }
                } else {
                    holder.notification.setText("Notification Off ");
                }
                holder.notification.setVisibility(View.VISIBLE);
                // The notification label is hidden when the stored version string for the forum id
                // starts with "bb".
                if (preferences.getString(((TapatalkForum) mDatas.get(position)).getId() + "|version", "")
                        .startsWith("bb")) {
                    holder.notification.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.notification.setVisibility(View.INVISIBLE);
                holder.text.setText("Guest");
            }

            holder.description.setText("@ " + ((TapatalkForum) mDatas.get(position)).getName());
            if (((TapatalkForum) mDatas.get(position)).getIcon() != null) {
                holder.icon.setImageBitmap(((TapatalkForum) mDatas.get(position)).getIcon());
                holder.icon.setBackgroundResource(android.R.drawable.picture_frame);
            } else {
                holder.icon.setAdjustViewBounds(true);
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.icon.setImageResource(R.drawable.default_forum);
                // The background is cleared as well, so a recycled row does not keep the picture
                // frame set for an icon.
                holder.icon.setBackgroundDrawable(null);
            }

            final int itemPosition = position;
            // A fresh listener is set on each bind, so the captured position always matches the
            // row now shown.
            holder.btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The row index is left in the activity field before the delete dialog opens.
                    mContext.mFocusItemPosition = itemPosition;
                    mContext.showDialog(FavoriateForumActivity.DIALOG_DELETE);
                }
            });
        }

        return theconvertView;
    }

    public void getForumById() {
        ArrayList<Object> a = new ArrayList<Object>();
        a.add(ids);
        engine.call("get_forums_by_id", a);
    }

    /**
     * The first call is the dismissal paired with showDialog(0). TapatalkForum.getForum receives
     * bmLoader, whose count then decides whether downLoadIcons starts a thread.
     */
    public void callBack(ArrayList result) {
        mContext.dismissDialog(0);
        Map forumDatas = (Map) result.get(1);
        tempDatas.clear();
        Object[] list = (Object[]) forumDatas.get("list");
        for (int i = 0; i < list.length; i++) {
            HashMap tempData = (HashMap) list[i];
            tempDatas.add(TapatalkForum.getForum(tempData, bmLoader));
        }
        // updateIcons runs here at once, and again once the queued icons are downloaded.
        downLoadIcons();
        updateIcons();
    }

    /**
     * Unlike the directory list, this thread refreshes only once, after the loader reports it is
     * finished, and does so on the UI thread.
     */
    public void downLoadIcons() {
        if (bmLoader.getCount() > 0) {
            bmLoader.startDownload();
            new Thread() {

                public void run() {
                    do {
                        bmLoader.waitForDownload();
                    } while (!bmLoader.isDownloadFinished());
                    // The rows are rebuilt on the UI thread, which lays the list out from them.
                    mContext.runOnUiThread(new Runnable() {
                        public void run() {
                            updateIcons();
                        }
                    });
                }
            }.start();
        }

    }

    /**
     * Each fetched forum gets its icon read through its local URI and is saved back to the
     * database before the rows are rebuilt. The timestamp stored earlier keeps this rebuild from
     * sending a second request.
     */
    public void updateIcons() {
        for (int i = 0; i < tempDatas.size(); i++) {
            TapatalkForum item = tempDatas.get(i);
            FavoriateSqlHelper favsqh = new FavoriateSqlHelper(mContext, mContext.getString(R.string.database_name),
                    null, Integer.parseInt(mContext.getString(R.string.database_version)));
            item.setIcon(Util.getRemotePic(item.getLocalIconUri(), 1));
            favsqh.saveFavoriate(item);
        }
        getFavoriateForum();
    }

    /**
     * CallBackInterface member that returns a constant false whatever cancel or refresh have set;
     * the two members below do nothing.
     */
    public boolean isOpCancel() {
        return false;
    }

    public void setOpCancel(boolean isOpCancel) {
    }

    public void updateSubclassDialog(int op) {
    }
}
