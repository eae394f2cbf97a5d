package com.syledor.tapatalktshirtforums.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Thumbnail holder of an in-thread image.
 */
public class CustomImageViewLayout extends LinearLayout {

	public CustomImageViewLayout(Context context) {
		super(context);
	}

	public CustomImageViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
