/*
 * Hosts one GifDrawable, takes its intrinsic size shrunk to fit the offered width, and draws it
 * stretched over the view; as the drawable's container, this view's redraws drive the animation.
 */
package com.syledor.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.io.InputStream;

/**
 * A view showing an animated GIF, scaled down to the width it is given; close() stops it and
 * frees its frames.
 */
public class GifView extends View {
	private GifDrawable gif;

	public GifView(Context context) {
		super(context);
	}

	public void setGifImage(InputStream stream) {
		gif = new GifDrawable();
		gif.setGifImage(stream);
		gif.setContainerView(this);
		// The new size needs a new layout, and invalidating draws the first frame, which starts
		// the animation.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = gif == null ? 0 : gif.getIntrinsicWidth();
		int h = gif == null ? 0 : gif.getIntrinsicHeight();
		int max = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && w > max) {
			// Keeps the aspect ratio: 300 by 150 with a maximum of 200 becomes 200 by 100; it
			// never scales up, and the height spec is ignored.
			h = h * max / w;
			w = max;
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (gif != null) {
			gif.setBounds(0, 0, getWidth(), getHeight());
			gif.draw(canvas);
		}
	}

	public void close() {
		if (gif != null) {
			gif.recycle();
			gif = null;
		}
	}
}
