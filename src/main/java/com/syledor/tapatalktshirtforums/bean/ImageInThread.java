package com.syledor.tapatalktshirtforums.bean;

import android.widget.ProgressBar;

import com.syledor.tapatalktshirtforums.ui.CustomImageViewLayout;

// this bean model is for information required for images thumbnail display in the thread
public class ImageInThread extends BaseBean implements Comparable<ImageInThread> {
    public int position;
    public String sourceUrl;
    public ProgressBar pb;
    public CustomImageViewLayout iv;
    public int floor;
    
    @Override
    public int compareTo(ImageInThread another) {
        // Orders thumbnails by ascending position.
        return this.position - another.position;
    }
}
