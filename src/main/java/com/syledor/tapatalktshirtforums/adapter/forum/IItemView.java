/*
 * Lets an adapter hold rows that supply their own view instead of data items.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.view.View;

/**
 * A non-data row (such as a section title) stored among adapter items; getView returns its view.
 */
public interface IItemView {
	public View getItemView();
}
