/*
 * Fetches the topics one user started and serves them as list rows. The constructor sends
 * "get_user_topic" right away, and parseCallBack turns each map in the payload into a Topic,
 * replacing the old rows and calling updateUI with code 1. A null payload shows a toast instead,
 * and a malformed one is passed to updateUI with code 13 and an error message. Clicking a row
 * opens its thread and clears its new-post flag.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.DisplayUserInfoActivity;
import com.syledor.tapatalktshirtforums.bean.Topic;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserTopicAdapter extends ForumRootAdapter {

    private ArrayList<Topic> mDatas = new ArrayList<Topic>();
    private Activity mContext;

    public UserTopicAdapter(Activity context, String url, ArrayList params) {
        super(context, url);
        mContext = (DisplayUserInfoActivity) context;
        // bmLoader is handed to each Topic bean in parseCallBack, so it must be set before the
        // call is sent.
        bmLoader = new Util.BitMapLoader();
        tryTwice = false;
        engine.call("get_user_topic", params);
    }

    @Override
    void parseCallBack(List result) {
        // No success flag is read here; any payload that is not an Object array fails the cast and
        // is handled by the catch block.
        if (result.get(0).toString().equals("get_user_topic")) {
            try {
                Object[] topics = (Object[]) result.get(1);

                if (topics != null) {
                    mDatas.clear();
                    for (int i=0; i<topics.length; i++) {
                        HashMap topic = (HashMap) topics[i];
                        // Each bean gets the shared bitmap loader and forumStatus, while the list
                        // is cleared first so a repeated reply does not duplicate rows.
                        mDatas.add(Topic.createTopicBean(topic, bmLoader,null, mContext, forumStatus));
                    }
                    mStatus.updateUI(1, null);
                }
                else
                    Toast.makeText(mContext, mContext.getString(R.string.UserTopicAdapter_errorstring_1), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                Map mapData = new HashMap();
                mapData.put("errormessage", mContext.getString(R.string.UserTopicAdapter_errorstring_2));
                mStatus.updateUI(13, mapData);
            }
        }
    }

    /**
     * Does nothing, so rows can only come from parseCallBack.
     */
    public void addItem(HashMap data){}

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
        Topic data = (Topic)getItem(position);
		return data.getTopicView(convertView, parent, forumStatus,mContext,
				this, false);
    }

    public void clearAll() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public String getCallBackTag() {
        return ""+System.currentTimeMillis();
    }

    @Override
    public void refresh() {
    }

    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final Topic data = mDatas.get(position);
        // The thread is opened first, and only then is the topic marked as having no new posts.
        data.openThread(mContext,false, forumStatus);
		data.setNewPost(false);
    }

}
