/*
 * Runs a directory search for one query string and lists the forums that match. The constructor
 * sends the UTF-8 encoded query through a TapatalkEngine that is given this adapter as its
 * callback target. callBack then reads the "list" array from the result map and turns each entry
 * into a TapatalkForum. Unless the operation was cancelled, it then starts icon downloads,
 * dismisses the activity's dialog 0 and refreshes the list. Position 0 holds an empty placeholder
 * that is drawn as a header showing the match count, and each row decodes and caches its icon the
 * first time it is shown.
 */
package com.syledor.tapatalktshirtforums.adapter.directory;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.directory.SearchDirectoryActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;
import com.syledor.tapatalktshirtforums.sqlhelper.FavoriateSqlHelper;
import com.syledor.tapatalktshirtforums.util.TapatalkEngine;
import com.syledor.tapatalktshirtforums.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchDirectoryAdapter extends BaseAdapter implements CallBackInterface {
    public static String   CALLBACKTAG       = "TabSearchAdapter";
    private TapatalkEngine engine            = null;
    /**
     * Must be a SearchDirectoryActivity: the constructor casts the given Activity, so any other
     * activity throws ClassCastException.
     */
    private SearchDirectoryActivity     mContext;
    /**
     * Index 0 is the header placeholder, so forums start at index 1.
     */
    private ArrayList<TapatalkForum>        mDatas           = new ArrayList<TapatalkForum>();
    private boolean        isOpCancel        = false;
    private Util.BitMapLoader   bmLoader          = null;
    private BaseAdapter    mThis;
    private String         searchQuery;

    public SearchDirectoryAdapter(Activity c, String q) {
        mContext = (SearchDirectoryActivity) c;
        mThis = this;
        engine = new TapatalkEngine("http://directory.example/directory/sxmlrpc.php", this, TapPreferenceActivity.getSFR(mContext));
        bmLoader = new Util.BitMapLoader();
        searchQuery = q;
        // The search request goes out as soon as the adapter is built, so the activity must
        // already be usable at construction time.
        getSearchForum();
    }

    public boolean isOpCancel() {
        return isOpCancel;
    }

    public void setOpCancel(boolean isOpCancel) {
        this.isOpCancel = isOpCancel;
    }

    public void callBack(ArrayList result) {
        result.get(0).toString();
        try {
            // Entries from any earlier response are dropped from the loader before the new forums
            // are parsed.
            bmLoader.clearDatas();
            // Index 1 of the result must be a Map whose "list" entry is an array of forum maps.
            // Any failed cast or lookup lands in the catch, which shows the directory error toast
            // instead.
            Map map = (Map) result.get(1);

            Object[] data = (Object[]) (map.get("list"));

            formatResponseData(data);


        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg = mContext.getResources().getString(R.string.directory_error_msg);

            Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();

        }
    }

    private void formatResponseData(Object[] data) {
        TapatalkForum[] directoryData = null;
        directoryData = new TapatalkForum[data.length];
        mDatas.add(new TapatalkForum()); // placeholder for section title

        for (int i = 0; i < directoryData.length; i++) {
            HashMap item = (HashMap) data[i];
            // Each forum is built with the shared bmLoader passed in, and the download step below
            // relies on that loader.
            directoryData[i] = TapatalkForum.getForum(item, bmLoader);
            mDatas.add(directoryData[i]);
        }
        // When cancelled, the forums are still stored, but no icons are fetched, the dialog stays
        // up and the list is not refreshed.
        if (!isOpCancel) {
            downLoadIcons();
            mContext.dismissDialog(0);
            notifyDataSetChanged();
        }

    }

    public void saveFavoriate(int position, Context context) {
        TapatalkForum item = mDatas.get(position);
        // The database_version string resource must parse as an integer, or this throws
        // NumberFormatException.
        FavoriateSqlHelper sqlHelper = new FavoriateSqlHelper(mContext, mContext.getString(R.string.database_name), null, Integer.parseInt(mContext.getString(R.string.database_version)));
        // Nothing is stored unless the auto-add favourites preference is on.
        boolean isSetting = TapPreferenceActivity.isAutoAddFav(mContext);
        if (isSetting) {
            sqlHelper.saveFavoriate(item);
        }

    }

    public void cancel(boolean isCancel) {
        // Has the same effect as setOpCancel.
        isOpCancel = isCancel;
    }

    public int getCount() {
        return mDatas.size();
    }

    public void downLoadIcons() {
        // The download thread starts only when the loader holds at least one entry.
        if (bmLoader.getCount() > 0) {
            bmLoader.startDownload();
            new Thread() {
                @Override
                public void run() {

                    // The do-while sends updateUI(2) to the activity after each wait, at least
                    // once, until the loader reports that it has finished.
                    do {
                        bmLoader.waitForDownload();
                        mContext.updateUI(2, null);
                    } while (!bmLoader.isDownloadFinished());
                }
            }.start();
        }

    }

    public Object getItem(int position) {
        Object o = null;
        try {
            // An out-of-range position is caught here and yields null instead of throwing.
            o = mDatas.get(position);
        } catch (Exception e) {

        }
        return o;

    }

    private void getSearchForum() {
        ArrayList<Object> para = new ArrayList<Object>();
        byte[] searchByte;
        try {
            searchByte = searchQuery.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 is reported as unsupported.
            searchByte = searchQuery.getBytes();
        }
        // The query travels as raw bytes, as the single parameter of the "search" method.
        para.add(searchByte);
        engine.call("search", para);
    }

    public long getItemId(int position) {
        return position;
    }

    public void updateIcons() {
        // mThis is this same adapter.
        mThis.notifyDataSetChanged();
    }

    public boolean isEnabled(int position) {
        // The header row cannot be clicked.
        return position == 0 ? false : true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TapatalkForum item = mDatas.get(position);

        if (position == 0) {
            TextView txttitle = (TextView) LayoutInflater.from(mContext).inflate(R.layout.sectiontitle, null);
            // The count leaves out the placeholder: with 5 forums, mDatas holds 6 entries and the
            // header reads "5 …".
            txttitle.setText(mDatas.size() - 1 + " " + mContext.getString(R.string.SearchAdapter_matched_forums));

            return txttitle;
        } else {
            ViewHolder holder;
            // getViewTypeCount is not overridden, so the header TextView can come back as
            // convertView. It carries no tag, so this check inflates a fresh row instead of
            // casting a null tag.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mContext.getLayoutInflater().inflate(R.layout.directoryitem1, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.directoryimage);
                holder.text = (TextView) convertView.findViewById(R.id.directorytext);
                holder.description = (TextView) convertView.findViewById(R.id.description);
                convertView.setTag(holder);
            }

            holder.text.setText(mDatas.get(position).getName());
            holder.description.setText(mDatas.get(position).getDescription());
            if (item.getLocalIconUri() != null) {
                // The bitmap is decoded from the local URI only once and then cached on the item.
                if (item.getIcon() == null) {

                    item.setIcon(Util.getRemotePic(item.getLocalIconUri(), 1));
                }

                holder.icon.setImageBitmap(item.getIcon());
                holder.icon.setBackgroundResource(android.R.drawable.picture_frame);

            } else {
                // Without a local icon, the frame background is cleared and the default forum
                // image is shown centred.
                holder.icon.setBackgroundResource(0);
                holder.icon.setAdjustViewBounds(true);
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.icon.setImageResource(R.drawable.default_forum);
            }
            return convertView;

        }
    }

    private static class ViewHolder {
        TextView text;
        ImageView icon;
        TextView description;
    }

    @Override
    public void updateSubclassDialog(int type) {
        mContext.updateDialog(type);

    }

}
