package com.syledor.gif;

import android.content.Context;
import android.view.View;

/**
 * Animated GIF icon view; close() releases it.
 */
public class GifView extends View {

	public GifView(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}

	public void close() {
		throw new UnsupportedOperationException();
	}
}
