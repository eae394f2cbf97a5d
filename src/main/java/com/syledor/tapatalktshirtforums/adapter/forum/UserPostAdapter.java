/*
 * Fetches one user's reply posts through the forum engine and serves them as list rows. The
 * constructor sends "get_user_reply_post" at once. parseCallBack then reads a result list whose
 * first element names the method, second holds the payload and third is a success flag. On success
 * each returned map becomes a Post in mDatas, replacing earlier rows, and getCount, getItem and
 * getView serve from that list.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.DisplayUserInfoActivity;
import com.syledor.tapatalktshirtforums.bean.Post;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPostAdapter extends ForumRootAdapter {

    private ArrayList<Post> mDatas = new ArrayList<Post>();
    private Activity mContext = null;
    private String userName;
    private String mDisplayName;
    private String mLocalUrl;
    private static int MAXTITLELEN = 20;
    private static int MAXSHORTCONTENTLEN = 54;

    /**
     * The context must be a DisplayUserInfoActivity, or the cast throws ClassCastException; the
     * request goes out before construction ends.
     */
    public UserPostAdapter(Activity context, String url, ArrayList params, String username, String displayName, String localUri) {
        super(context, url);
        userName = username;
        mDisplayName = displayName;
        mContext = (DisplayUserInfoActivity) context;
        bmLoader = new Util.BitMapLoader();
        mLocalUrl = localUri;
        tryTwice = false;
        engine.call("get_user_reply_post", params);
    }

    @Override
    void parseCallBack(List result) {
        Boolean retSuccess = (Boolean) result.get(2);

        if (retSuccess) {
            if (result.get(0).toString().equals("get_user_reply_post")) {
                    try {
                        Object[] topics = (Object[]) result.get(1);

                        if (topics != null) {
                            // Clearing before refilling means a repeated reply replaces the rows
                            // rather than appending to them.
                            mDatas.clear();
                            for (int i=0; i<topics.length; i++) {
                                HashMap topic = (HashMap) topics[i];
                                Post data = Post.createPostBean(topic, null, mContext);
                                // Author name and icon are overwritten with the constructor's
                                // values, so every row shows the same user.
                                data.setAuthorName(mDisplayName);
                                data.setLocalIconUri(mLocalUrl);
                                mDatas.add(data);
                            }

                            mStatus.updateUI(18, null);
                        }
                        else
                            mStatus.updateUI(18, null);

                    } catch (Exception e) {
                        // Any exception raised while casting or building beans, such as a payload
                        // that is not an Object array, is passed to updateUI with code 13 and a
                        // localized text under "errormessage".
                        Map mapData = new HashMap();
                        mapData.put("errormessage", mContext.getString(R.string.UserPostAdapter_errorstring));
                        mStatus.updateUI(13, mapData);
                    }
            }

        } else {
            // On failure the payload slot holds the error text, which is shown as a long toast
            // after the progress indicator closes.
            String errorMsg = (String) result.get(1);
            mStatus.closeProgress();
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
        }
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

    public View getView(int position, View convertView, ViewGroup parent) {
        Post data = mDatas.get(position);
		return data.getPostView(convertView, parent, forumStatus, mContext, this, true);
    }

    public void clearAll() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the current time in milliseconds as text, so each call yields a different tag.
     */
    public String getCallBackTag() {
        return ""+System.currentTimeMillis();
    }

    @Override
    public void refresh() {
    }

    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final Post data = (Post)getItem(position);
        data.openThread(mContext, forumStatus);
    }

}
