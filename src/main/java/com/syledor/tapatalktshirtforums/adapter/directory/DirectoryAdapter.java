/*
 * Lists forums from the directory service for one category as a paged list, fronted by a count
 * title row and a progress footer. The constructor picks the request: the "POP", "NAME" and "DATE"
 * modes fetch page 1 and install a scroll listener that fetches later pages, while an empty mode
 * makes one popular-forums request. Each reply comes back through callBack, which updates the
 * totals, drops the footer on the last page and appends rows via formatResponseData. Queued icons
 * are then downloaded on a background thread that asks the activity to refresh the list.
 */
package com.syledor.tapatalktshirtforums.adapter.directory;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.directory.DirectoryActivityInterface;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;
import com.syledor.tapatalktshirtforums.sqlhelper.FavoriateSqlHelper;
import com.syledor.tapatalktshirtforums.util.TapatalkEngine;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter and engine callback in one object; the row at index 0 is always the title, so forum rows
 * start at index 1.
 */
public class DirectoryAdapter extends BaseAdapter implements CallBackInterface {
    private ListView mListView;
    Activity _mContext;
    TapatalkEngine engine = null;
    String _identify;
    /**
     * When set, replies are still stored, but icon download and list refresh are skipped.
     */
    private boolean isOpCancel = false;
    private String _categoryId;
    /**
     * One-based page number; it is sent as the start argument, not as an item offset.
     */
    public int page = 1;
    public int totalPage;
    private int totalNumber;
    public int pageSize = 10;
    /**
     * Set when a request is sent and cleared in callBack, so scroll events during a request never
     * fire a second one.
     */
    public boolean isLoadingMore = false;
    DirectoryAdapter _mThis;
    String _categoryName;
    Util.BitMapLoader bmLoader;

    private LinearLayout bottomProgress = null;

    private static class ViewHolder {
        ImageView icon;
        TextView text;
        TextView description;
    }

    private ArrayList<TapatalkForum> mDatas = new ArrayList<TapatalkForum>();

    /**
     * Any identify value other than the four handled here leaves the list empty, because no
     * request is sent. The footer is attached before any reply arrives.
     */
    public DirectoryAdapter(Activity mContext, String identify, ListView mListView, String categoryId, String name) {
        this._identify = identify;
        this._mContext = mContext;
        _mThis = this;
        this._categoryId = categoryId;
        this._categoryName = name;
        bottomProgress = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.bottomprogress, null);
        engine = new TapatalkEngine("http://directory.example/directory/sxmlrpc.php",
                _mThis, TapPreferenceActivity.getSFR(_mContext));
        bmLoader = new Util.BitMapLoader();
        this.mListView = mListView;
        this.mListView.addFooterView(bottomProgress);
        if (_identify.equals("POP") || _identify.equals("NAME") || _identify.equals("DATE")) {
            loadingMore();
            getDirectoryForum(page, pageSize, _categoryId, true);
        } else if (_identify.equals("")) {
            getPopularForum(_identify,categoryId);
        }
    }

    /**
     * Fetches the next page once the last list child, footer included, is on screen. With 25
     * forums and page 1, scrolling to the end requests page 2 while page < totalPage (3).
     */
    public void loadingMore() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                                          public void onScrollStateChanged(AbsListView view, int scrollState) {

                                          }

                                          public void onScroll(AbsListView view, int firstVisibleItem,
                                                               int visibleItemCount, int totalItemCount) {
                                              int lastItem = firstVisibleItem + visibleItemCount;
                                              if (lastItem == totalItemCount) {
                                                  if (!isLoadingMore && page < totalPage) {
                                                      page = page + 1;
                                                      getDirectoryForum(page, pageSize, _categoryId, true);
                                                  }
                                              }
                                          }

                                      }
        );
    }

    /**
     * result.get(1) must be a Map holding a "list" Object[] of forum maps and an Integer
     * "total_forums_num"; any other shape throws ClassCastException.
     */
    public void callBack(ArrayList result) {
        result.get(0).toString();
        bmLoader.clearDatas();
        Map forumDatas = (Map) result.get(1);
        Object[] list = (Object[]) forumDatas.get("list");
        totalNumber = (Integer) forumDatas.get("total_forums_num");
        // Integer division plus one: 25 forums give 25/10+1 = 3 pages, and 20 forums also give 3.
        totalPage = totalNumber / pageSize + 1;
        // On page 3 of 25 forums, 3*10 = 30 > 25, so the footer goes. The footer count check keeps
        // a later reply from removing it twice.
        if ((page * pageSize > totalNumber || _identify.equals("")) && mListView.getFooterViewsCount() > 0)
            this.mListView.removeFooterView(bottomProgress);
        formatResponseData(list);
        isLoadingMore = false;
    }


    public boolean isOpCancel() {
        return isOpCancel;
    }

    public void setOpCancel(boolean isOpCancel) {
        this.isOpCancel = isOpCancel;
    }


    public void updateSubclassDialog(int op) {
        ((DirectoryActivityInterface) _mContext).updateDialog(op);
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

    /**
     * Index 0 holds the empty placeholder forum, so it is drawn as the title and its data is not
     * read.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final TapatalkForum forum = mDatas.get(position);
        View theconvertView = null;
        if (position == 0) {
            TextView title = (TextView) LayoutInflater.from(_mContext)
                    .inflate(com.syledor.tapatalktshirtforums.activity.R.layout.sectiontitle, null);
            theconvertView = title;
            title.setText(_mContext.getString(com.syledor.tapatalktshirtforums.activity.R.string.forumnavigateactivity_string_total_1) + " " +
                    totalNumber +
                    " " + _mContext.getString(com.syledor.tapatalktshirtforums.activity.R.string.SearchAdapter_forums) +
                    " @ " +
                    _categoryName);
        } else {
            ViewHolder holder;

            // The title view carries no tag, so when the list recycles it here a new item view is
            // inflated instead of casting a null holder.
            if (convertView == null || convertView.getTag() == null) {
                theconvertView = _mContext.getLayoutInflater()
                        .inflate(com.syledor.tapatalktshirtforums.activity.R.layout.directoryitem1, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) theconvertView.findViewById(com.syledor.tapatalktshirtforums.activity.R.id.directoryimage);
                holder.text = (TextView) theconvertView.findViewById(com.syledor.tapatalktshirtforums.activity.R.id.directorytext);
                holder.description = (TextView) theconvertView.findViewById(com.syledor.tapatalktshirtforums.activity.R.id.description);
                theconvertView.setTag(holder);
            } else {
                theconvertView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(mDatas.get(position).getName());
            holder.description.setText(mDatas.get(position).getDescription());
            // The bitmap loaded here is kept on the forum, so later binds of the same row reuse
            // it.
            if (forum.getLocalIconUri() != null) {
                if (forum.getIcon() == null) {
                    forum.setIcon(Util.getRemotePic(forum.getLocalIconUri(), 1));
                }
                holder.icon.setImageBitmap(forum.getIcon());
                holder.icon.setBackgroundResource(android.R.drawable.picture_frame);
            } else {
                holder.icon.setAdjustViewBounds(true);
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.icon.setImageResource(com.syledor.tapatalktshirtforums.activity.R.drawable.default_forum);
            }
        }
        return theconvertView;
    }

    public void updateIcons() {
        _mThis.notifyDataSetChanged();
    }

    /**
     * Arguments go in a fixed order (start, limit, keywords, flag, mode); the constructor and
     * scroll listener pass the category id as keywords.
     */
    public void getDirectoryForum(int start, int limit, String keywords, boolean isSearchContent) {
        ArrayList<Object> a = new ArrayList<Object>();
        a.add(Integer.valueOf(start));
        a.add(Integer.valueOf(limit));
        a.add(keywords);
        a.add(isSearchContent);
        a.add(_identify);
        engine.call("get_directory", a);
        isLoadingMore = true;
    }

    public void getPopularForum(String keywords, String categoryId){
        ArrayList<Object> a = new ArrayList<Object>();
        a.add(keywords);
        a.add(categoryId);
        engine.call("get_popular", a);
        isLoadingMore = true;
    }

    /**
     * The placeholder is added only while the list is empty, so later pages are appended after the
     * forums already shown.
     */
    private void formatResponseData(Object datas[]) {
        if (mDatas.size() == 0) mDatas.add(new TapatalkForum());
        for (int i = 0; i < datas.length; i++) {
            HashMap tempData = (HashMap) datas[i];
            mDatas.add(TapatalkForum.getForum(tempData, bmLoader));
        }
        // mDatas.size() includes the placeholder, so it is left out: 5 forums give 5.
        if (totalNumber == 0) totalNumber = mDatas.size() - 1;
        if (!isOpCancel) {
            downLoadIcons();
            notifyDataSetChanged();
        }
    }

    /**
     * The thread blocks on the loader and asks the activity for update 2 after each wait, until
     * the loader reports it is finished.
     */
    public void downLoadIcons() {
        if(bmLoader.getCount()>0){
            bmLoader.startDownload();
            new Thread() {
                public void run() {
                    do {
                        bmLoader.waitForDownload();
                        ((DirectoryActivityInterface)_mContext).updateUI(2, null);
                    } while (!bmLoader.isDownloadFinished());
                }
            }.start();
        }

    }

    /**
     * Nothing is written unless the auto-add favourite preference is on.
     */
    public void saveFavoriate(int position, Context context) {
        TapatalkForum forum = mDatas.get(position);
        FavoriateSqlHelper favsqh = new FavoriateSqlHelper(_mContext,
                _mContext.getString(com.syledor.tapatalktshirtforums.activity.R.string.database_name),
                null, Integer.parseInt(_mContext.getString(com.syledor.tapatalktshirtforums.activity.R.string.database_version)));
        if (TapPreferenceActivity.isAutoAddFav(_mContext)) {
            favsqh.saveFavoriate(forum);
        }
    }


}
