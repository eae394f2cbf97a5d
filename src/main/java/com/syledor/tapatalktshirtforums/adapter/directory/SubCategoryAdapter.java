/*
 * Lists a given set of subcategories under a header row, and makes no network request of its own.
 * The constructor puts a placeholder at position 0, copies the categories after it and registers
 * each category that has a non-empty icon URL in a BitMapLoader. It then starts a background
 * thread that waits for the downloads and signals the activity. The CallBackInterface members do
 * nothing here. getView decodes each row's icon from its local URI the first time the row is
 * shown.
 */
package com.syledor.tapatalktshirtforums.adapter.directory;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.directory.SubCategoryActivity;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.bean.BaseBean;
import com.syledor.tapatalktshirtforums.bean.TapatalkCategory;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;

public class SubCategoryAdapter extends BaseAdapter implements CallBackInterface {
    /**
     * Must be a SubCategoryActivity, because the constructor casts to it. The header reads its
     * numOfForumsOnNetwork.
     */
    SubCategoryActivity _mActivity;
    private Util.BitMapLoader bmLoader;
    ArrayList<TapatalkCategory> mDatas = new ArrayList<TapatalkCategory>();
    private String name;

    public SubCategoryAdapter(Activity activity, ArrayList<TapatalkCategory> currentSubCategorys, String name) {
        _mActivity = (SubCategoryActivity) activity;
        this.name = name;
        bmLoader = new Util.BitMapLoader();
        mDatas.add(new TapatalkCategory()); // placeholder for section title
        mDatas.addAll(currentSubCategorys);
        // The scan starts at index 0, so the placeholder is checked too. Only entries with a
        // non-empty icon URL are registered.
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getIconURL() != null && mDatas.get(i).getIconURL().length() != 0) {
                bmLoader.addElement(mDatas.get(i), mDatas.get(i).getIconURL());
            }
        }
        downloadIcons();
    }

    public void updateIcons() {
        notifyDataSetChanged();
    }

    private void downloadIcons() {
        // updateUI(0) is sent before any download starts, even when no icon was registered.
        _mActivity.updateUI(0, null);
        if (bmLoader.getCount() > 0) {
            bmLoader.startDownload();
            new Thread() {
                @Override
                public void run() {
                    // The thread waits, then sends updateUI(3), repeating at least once until the
                    // loader reports that it has finished.
                    do {
                        bmLoader.waitForDownload();
                        _mActivity.updateUI(3, null);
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

    public boolean isOpCancel() {
        return false;
    }

    public void setOpCancel(boolean value) {

    }

    public void updateSubclassDialog(int id) {

    }

    public void callBack(ArrayList result) {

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
        // Two view types keep header and category rows from being recycled into each other. As a
        // result, a non-null convertView in the row branch always carries a ViewHolder tag.
        return 2;
    }

    public boolean isEnabled(int position) {
        return position == 0 ? false : true;
    }

    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        TapatalkCategory item = mDatas.get(position);
        if (position == 0) {
            TextView txttitle = (TextView) LayoutInflater.from(_mActivity).inflate(R.layout.sectiontitle, null);
            // Example: with a network count of 12 and name "Sports", the header reads as the
            // formatted category_total text followed by " @ Sports". The suffix is omitted when
            // name is null or empty.
            String title = String.format(_mActivity.getString(R.string.category_total),
                    _mActivity.numOfForumsOnNetwork + "");
            if (this.name != null && this.name.length() != 0) {
                title += " @ " + this.name;
            }
            txttitle.setText(title);
            return txttitle;
        } else {
            ViewHolder holder;
            if (convertView == null) {
                convertView = _mActivity.getLayoutInflater().inflate(R.layout.categoryitem, null);
                holder = new ViewHolder();
                // The categoryitem root must be a LinearLayout whose first child is the ImageView
                // and whose second child is the TextView.
                holder.icon = (ImageView) ((LinearLayout) convertView).getChildAt(0);
                holder.text = (TextView) ((LinearLayout) convertView).getChildAt(1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(item.getName());
            if (item.getLocalIconUri() != null && item.getLocalIconUri().length() > 0) {
                // The bitmap is decoded once from the local URI and then kept on the item.
                if (item.getIcon() == null) {
                    item.setIcon(Util.getRemotePic(item.getLocalIconUri(), 1));
                }
                holder.icon.setImageBitmap(item.getIcon());
                holder.icon.setBackgroundResource(android.R.drawable.picture_frame);
            } else {
                // Without a local icon, the default category image is shown centred and the frame
                // background is removed.
                holder.icon.setAdjustViewBounds(true);
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.icon.setImageResource(R.drawable.default_category);
                holder.icon.setBackgroundDrawable(null);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView text;
        ImageView icon;
        TextView description;
    }

}
