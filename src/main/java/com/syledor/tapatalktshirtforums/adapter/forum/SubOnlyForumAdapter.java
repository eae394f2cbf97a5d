/*
 * Lists a parent forum's child forums under a heading row, and puts that list on screen either
 * inside a guest frame with login, register and browser buttons, or on its own for a logged-in
 * user. The constructor copies the children after a placeholder at index 0 and either sets cached
 * logos at once or queues them for loading. It then builds the ListView, wires itself in as
 * adapter and click listener, and lets showView choose the layout. getView draws row 0 as a title
 * with the parent's name and every other row through Forum.getForumView.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;
import com.syledor.tapatalktshirtforums.bean.Forum;
import com.syledor.tapatalktshirtforums.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SubOnlyForumAdapter extends ForumRootAdapter implements
        AdapterView.OnItemClickListener {


    private ArrayList<Forum> mDatas = new ArrayList<Forum>();
    Activity mContext;
    
    RelativeLayout guestForumContainer;
    RelativeLayout guestView;
    
    private LinearLayout  buttonmenu;
    Button loginButton;
    Button registerButton;
    Button viewinbroswerButton;

    public SubOnlyForumAdapter(Activity c, String forumUrl, Forum parentForum) {

        super(c, forumUrl);
        mForum = parentForum;
        mContext = c;
        mDatas = new ArrayList<Forum>();
        // The empty Forum fills index 0 so that data positions match list positions, where row 0
        // is the title; getItem(0) returns this placeholder.
        mDatas.add(new Forum());
        bmLoader = new Util.BitMapLoader();
        for (int i = 0; i < parentForum.getChildForums().size(); i++) {
            Forum forum = parentForum.getChildForums().get(i);
            mDatas.add(forum);
            
            if (forum.getLogoURL() != null && forum.getLogoURL().length() > 0) {
                // A logo whose file is already cached is scaled and set now, and only when the
                // forum has no icon yet; a logo not in the cache goes to bmLoader instead.
                if (Util.checkCacheData(getLogoNameFromUrl(forum.getLogoURL()))) {
                    if (forum.getIcon() == null) {
                        forum.setIcon(Util.getForumScaledIcon(forum.getLogoURL(), mContext,
                            cacheFileIcon));
                        forum.setLocalIconUri(getLogoNameFromUrl(forum.getLogoURL()));
                    }
                } else if (forum.getLogoURL() != null && forum.getLogoURL().length() != 0) {
                    bmLoader.addElement(forum, forum.getLogoURL());
                }
            }
            
        }

        // The list and its listeners are set up only when mListView is still null, so a list
        // supplied by the superclass is left as it is.
        if (mListView == null) {
            mListView = (ListView) mContext.getLayoutInflater().inflate(R.layout.forummainview,
                null);
            mListView.setAdapter(this);
            mListView.setOnItemClickListener(this);
            showView();
            // Long clicks are wired only if the user is logged in at construction; logging in
            // later does not add the listener here.
            if (forumStatus.isLogin()) {
                mListView.setOnItemLongClickListener(new topicListLongClickListener());
            }
        }

    }
    
    public void showView() {
        // The guest frame is inflated once and reused, but every call sets the content view again,
        // so calling this after the login state changes swaps the layout.
        if (!forumStatus.isLogin()) {
            if (guestView == null) {
                if (!forumStatus.isLogin()) {
                    guestView = (RelativeLayout) mContext.getLayoutInflater().inflate(
                            R.layout.guestview, null);
                    guestForumContainer = (RelativeLayout) guestView
                            .findViewById(R.id.maincontainer);
                    buttonmenu = (LinearLayout) guestView.findViewById(R.id.buttonmenu);
                    loginButton = (Button) buttonmenu.findViewById(R.id.login);
                    loginButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // login dialog
                            mContext.showDialog(3);

                        }
                    });

                    // These handlers cast mContext to TabForumActivity, so any other host activity
                    // would throw a ClassCastException when the button is tapped.
                    registerButton = (Button) buttonmenu.findViewById(R.id.register);
                    registerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((TabForumActivity) mContext).openRegisterPage();
                        }
                    });
                   
                    viewinbroswerButton = (Button) buttonmenu.findViewById(R.id.viewinbroswer);
                    viewinbroswerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           ((TabForumActivity) mContext).openInBroswer();
                        }
                    });
                }

                // The list is added to the guest container only when that container is first
                // built; a list shown bare before is taken off the screen first.
                if (mListView.getParent() != null)
                    ((ViewGroup) mListView.getParent()).removeView(mListView);
                guestForumContainer.addView(mListView);
            }
            mContext.setContentView(guestView);
        } else {
            // A list built for a guest still sits in the guest container.
            if (mListView.getParent() != null)
                ((ViewGroup) mListView.getParent()).removeView(mListView);
            mContext.setContentView(mListView);
        }
    }
    public void refresh() {
        
    }

    /**
     * Disabling row 0 keeps the title from being selected, so a tap never hands the placeholder to
     * onItemClick.
     */
    public boolean isEnabled(int position) {
        if (position != 0)
            return true;
        else
            return false;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    void parseCallBack(List result) {
        
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }
    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled title views apart from forum rows; the title row ignores
        // convertView and inflates a fresh view each time.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        if (position == 0) {
            TextView titleView = (TextView) LayoutInflater.from(mContext).inflate(
                    R.layout.sectiontitle, null);
            view = titleView;
            titleView.setText(mForum.getName());
            return titleView;
        }

        view = Forum.getForumView((Forum) getItem(position), convertView, parent, forumStatus,
                mContext);

        return view;
    }

    /**
     * This also removes the index-0 placeholder, so getCount drops to 0 and the title row goes
     * away as well.
     */
    public void clearAll() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Forum forum = (Forum) getItem(position);
        forumItemClicked(forum, false);
    }


    class topicListLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // The position is kept in a shared field for the handler of dialog 12 to read.
            mLongclickItemPosition = position;
            if(forumStatus.isLogin()){
                // long-click options dialog
                mContext.removeDialog(12);
                // removeDialog comes first so Android builds dialog 12 again instead of reusing
                // the cached one with stale content.
                mContext.showDialog(12);
            }
            // Returning true consumes the long press even when no dialog opens, so no item click
            // follows it.
            return true;
        }
    }

  

 
}
