/*
 * Shows one level of the Tapatalk directory's category tree, with a header row at position 0. The
 * one-argument constructor asks the directory for the whole nested tree. callBack checks the
 * success flag and converts each returned map recursively through getCatBean. It then replaces the
 * list and starts icon downloads, or passes an error message to the activity instead. The
 * two-argument constructor shows the children of a category that is already loaded, taking that
 * category's forum count and name for the header. The isOpCancel flag, set through cancel or
 * setOpCancel, makes downloadIcons skip its work until getCategories resets it.
 */
package com.syledor.tapatalktshirtforums.adapter.directory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.directory.TapatalkNetworkActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.bean.BaseBean;
import com.syledor.tapatalktshirtforums.bean.TapatalkCategory;
import com.syledor.tapatalktshirtforums.util.TapatalkEngine;
import com.syledor.tapatalktshirtforums.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TapatalkCategoryAdapter extends BaseAdapter implements CallBackInterface {

    public static final String CALLBACKTAG = "TabCategoryAdapter";
    private static final int ICONSIZE = 50;
    private TapatalkEngine engine = null;
    private TapatalkNetworkActivity mContext = null;
    private ArrayList<TapatalkCategory> mDatas = new ArrayList<TapatalkCategory>();
    private boolean isOpCancel = false;
    private Util.BitMapLoader bmLoader;
    /**
     * This is the same object as this, and updateIcons uses it.
     */
    private BaseAdapter mThis;

    /**
     * The parent whose children are listed. It is null at the top level, which leaves the header
     * without a " @ name" suffix.
     */
    TapatalkCategory mItem = null;
    /**
     * The forum count shown in the header. It comes from "total_public_num" at the top level, or
     * from the parent category otherwise.
     */
    Integer numOfForumsOnNetwork;

    public TapatalkCategoryAdapter(TapatalkNetworkActivity mActivity) {
        mContext = mActivity;
        mThis = this;
        bmLoader = new Util.BitMapLoader();
        engine = new TapatalkEngine("http://directory.example/directory/sxmlrpc.php", this, TapPreferenceActivity.getSFR(mContext));
        // The request is sent immediately, and the list fills only when callBack runs.
        getCategories(false);
    }

    public TapatalkCategoryAdapter(TapatalkNetworkActivity mActivity, TapatalkCategory item) {
        mContext = mActivity;
        mThis = this;
        bmLoader = new Util.BitMapLoader();
        engine = new TapatalkEngine("http://directory.example/directory/sxmlrpc.php", this, TapPreferenceActivity.getSFR(mContext));
        mDatas.add(new TapatalkCategory()); // placeholder for section title
        // Position 0 is the header placeholder, and the parent's children follow from position 1.
        mDatas.addAll(item.getChildCat());

        for (int i = 0; i < item.getChildCat().size(); i++) {

            TapatalkCategory cat = item.getChildCat().get(i);
            if (cat.getIconURL() != null && cat.getIconURL().length() > 0) {
                bmLoader.addElement(cat, cat.getIconURL());
            }
        }
        downloadIcons();
        mItem = item;
        numOfForumsOnNetwork = mItem.getNumberOfForums();
        // The adapter attaches itself to the activity and then signals code 0.
        mContext.setAdapter(mThis);
        mContext.updateUI(0, null);
    }

    public boolean isOpCancel() {
        return isOpCancel;
    }

    public void setOpCancel(boolean isOpCancel) {
        this.isOpCancel = isOpCancel;
    }

    public void cancel(boolean isCancel) {
        isOpCancel = isCancel;
    }

    public void callBack(ArrayList result) {
        // Index 2 of the result must hold a non-null Boolean, because it is unboxed in the
        // comparison below.
        Boolean retSuccess = (Boolean) result.get(2);
        if (retSuccess == true) {
            result.get(0).toString();

            Map map = (Map) result.get(1);

            // The header count is replaced by the directory's "total_public_num".
            numOfForumsOnNetwork = (Integer) map.get("total_public_num");

            Object[] data = (Object[]) (map.get("list"));

            formatResponseData(data);

        } else {
            // On failure, index 1 holds a message string. It is wrapped under "errormessage" and
            // passed to the activity with code 3.
            String errorMsg = (String) result.get(1);

            HashMap data = new HashMap();
            data.put("errormessage", errorMsg);
            mContext.updateUI(3, data);
        }
    }

    public TapatalkCategory getCatBean(HashMap item) {
        TapatalkCategory cat = null;
        // A null map yields null, and the child loop below skips such entries.
        if (item == null)
            return null;
        cat = new TapatalkCategory();
        try {
            // The name arrives as UTF-8 bytes. If that charset were unsupported, the name is left
            // unset.
            cat.setName(new String((byte[]) item.get("category_name"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        cat.setValue((String) item.get("category_value"));
        Integer total_forums_num = (Integer) item.get("total_forums_num");
        cat.setIconURL((String) item.get("icon_url"));

        if (total_forums_num != null) {
            cat.setNumberOfForums(total_forums_num);
        }
        // it may be nested_category
        if (item.containsKey("public_num")) {
            // "public_num" overrides "total_forums_num" when both are present: with 40 and 35, the
            // category ends up with 35.
            cat.setNumberOfForums((Integer) item.get("public_num"));
        }
        if (item.containsKey("category_id")) {
            cat.setId((String) item.get("category_id"));
        }

        // child_list
        if (item.containsKey("child_list")) {
            // Each child map is converted by the same method, so trees of any depth are built.
            // Entries that come back null are not added.
            Object[] list = (Object[]) item.get("child_list");
            if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    HashMap childItem = (HashMap) list[i];
                    TapatalkCategory child = getCatBean(childItem);
                    if (child != null) {
                        cat.addChildCat(child);
                    }
                }
            }
        }

        return cat;
    }

    private void formatResponseData(Object[] data) {
        // The list and the loader are cleared first, so a refresh replaces the previous categories
        // instead of appending to them.
        mDatas.clear();
        bmLoader.clearDatas();
        mDatas.add(new TapatalkCategory()); // placeholder for section title

        for (int i = 0; i < data.length; i++) {
            HashMap dataMap = (HashMap) data[i];

            TapatalkCategory cat = getCatBean(dataMap);

            // Only categories with a non-empty icon URL are registered for download.
            if (cat.getIconURL() != null && cat.getIconURL().length() > 0) {
                bmLoader.addElement(cat, cat.getIconURL());
            }
            mDatas.add(cat);
        }
        downloadIcons();

    }

    private void downloadIcons() {
        // While cancelled, neither the updateUI(0) signal nor any download happens.
        if (!isOpCancel) {
            mContext.updateUI(0, null);
            if (bmLoader.getCount() > 0) {
                bmLoader.startDownload();
                new Thread() {
                    @Override
                    public void run() {
                        // The thread waits, then sends updateUI(2), repeating at least once until
                        // the loader reports that it has finished.
                        do {
                            bmLoader.waitForDownload();
                            mContext.updateUI(2, null);
                            if (bmLoader.isDownloadFinished()) {
                                ArrayList<BaseBean> datas = bmLoader.getDatas();
                                for (int i = 0; i < datas.size(); i++) {

                                    try {
                                        TapatalkCategory tabCategoryBean = (TapatalkCategory) datas.get(i);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } while (!bmLoader.isDownloadFinished());
                    }
                }.start();
            }
        }
    }

    public void updateIcons() {
        mThis.notifyDataSetChanged();
    }

    public void getCategories(boolean useCache) {
        // Clearing the flag lets this request's results be shown even after an earlier cancel.
        isOpCancel = false;
        ArrayList<Object> para = new ArrayList<Object>();
        // A single boolean true is sent with "get_nested_category".
        para.add(true);
        engine.call("get_nested_category", para);

    }

    public void refresh() {
        getCategories(false);
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public boolean isEnabled(int position) {
        return position == 0 ? false : true;
    }

    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {

            TextView txttitle = (TextView) LayoutInflater.from(mContext).inflate(R.layout.sectiontitle, null);
            String name = String.format(mContext.getString(R.string.category_total), numOfForumsOnNetwork + "");

            // The parent's name is appended only for a sub-level.
            if (mItem != null) {
                name += " @ " + mItem.getName();
            }
            txttitle.setText(name);

            return txttitle;
        } else {
            ViewHolder holder;
            // Because there are two view types, a recycled convertView here is always a tagged
            // category row.
            if (convertView == null) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.categoryitem, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) ((LinearLayout) convertView).getChildAt(0);
                holder.text = (TextView) ((LinearLayout) convertView).getChildAt(1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(mDatas.get(position).getName());

            if (mDatas.get(position).getLocalIconUri() != null && mDatas.get(position).getLocalIconUri().length() > 0) {
                // The bitmap is decoded once from the local URI and then cached on the category.
                if (mDatas.get(position).getIcon() == null) {
                    mDatas.get(position).setIcon(Util.getRemotePic(mDatas.get(position).getLocalIconUri(), 1));
                }
                holder.icon.setImageBitmap(mDatas.get(position).getIcon());
                holder.icon.setBackgroundResource(android.R.drawable.picture_frame);
            } else {
                holder.icon.setAdjustViewBounds(true);
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.icon.setImageResource(R.drawable.default_category);
                holder.icon.setBackgroundDrawable(null);
            }
            return convertView;

        }
    }

    public void clearAll() {
        // Removes every entry, including the header placeholder, and refreshes the list.
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addItem(TapatalkCategory item) {
        // Does not notify the list, so the item shows only after a later notifyDataSetChanged.
        // Position 0 is always drawn as the header, so after clearAll the first item added takes
        // that slot.
        mDatas.add(item);
    }

    public void recyleBitmap() {
        if (bmLoader != null) {
            // The loader is destroyed first, then each cached bitmap is recycled. The recycled
            // bitmaps stay on the items and cannot be drawn, so the list must not be displayed
            // afterwards.
            bmLoader.destory();
        }
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getIcon() != null)
                mDatas.get(i).getIcon().recycle();
        }
    }

    private static class ViewHolder {
        TextView text;
        ImageView icon;
    }

    @Override
    public void updateSubclassDialog(int type) {
        mContext.updateDialog(type);

    }

}
