package com.syledor.gif;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.InputStream;

/**
 * Animated GIF drawable (smilies) that redraws its container view.
 */
public class GifDrawable extends Drawable {
	public static Activity context;

	public GifDrawable() {
		throw new UnsupportedOperationException();
	}

	public void setGifImage(InputStream stream) {
		throw new UnsupportedOperationException();
	}

	public void setContainerView(View view) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void draw(Canvas canvas) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setAlpha(int alpha) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getOpacity() {
		throw new UnsupportedOperationException();
	}
}
