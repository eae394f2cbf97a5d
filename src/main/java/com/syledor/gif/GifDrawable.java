/*
 * Shows decoded GIF frames as bitmaps and animates them by a self-renewing chain: draw() posts
 * next after the current frame's delay, next advances the frame and invalidates the container, and
 * the container's redraw calls draw() again. The running flag keeps at most one post pending, and
 * without a container nothing is posted. recycle() breaks the chain and frees the bitmaps.
 */
package com.syledor.gif;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Animated GIF drawable (smilies) that redraws its container view as its frames advance. Its
 * size is the GIF's, scaled by the screen density of the static context like other drawables.
 */
public class GifDrawable extends Drawable {
	/**
	 * Used only for the screen density; when null the size is left unscaled.
	 */
	public static Activity context;
	private Bitmap[] frames;
	private int[] delays;
	private int current;
	private int width;
	private int height;
	private View container;
	private boolean running;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Bound to the main looper, so run() and its invalidate() happen on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	// Shows the next frame; the redraw that follows schedules the one after.
	private final Runnable next = new Runnable() {
		public void run() {
			// Cleared so that the redraw this triggers may post the following step.
			running = false;
			if (frames != null) {
				current = (current + 1) % frames.length;
				if (container != null)
					container.invalidate();
			}
		}
	};

	public GifDrawable() {
	}

	public void setGifImage(InputStream stream) {
		GifDecoder decoder = new GifDecoder();
		try {
			decoder.read(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A stream that fails to read or is not a GIF gives zero frames, which draw() skips.
		frames = new Bitmap[decoder.frames.size()];
		delays = new int[frames.length];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = Bitmap.createBitmap(decoder.frames.get(i), decoder.width, decoder.height, Bitmap.Config.ARGB_8888);
			delays[i] = decoder.delays.get(i).intValue();
		}
		float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
		// For example, a 20 by 20 GIF at density 1.5 is 30 by 30.
		width = Math.round(decoder.width * density);
		height = Math.round(decoder.height * density);
		current = 0;
	}

	public void setContainerView(View view) {
		container = view;
	}

	/** Stops the animation and frees the frames. */
	void recycle() {
		container = null;
		// With the container cleared and the pending step removed nothing triggers another redraw,
		// and frames set to null makes draw() return at once.
		handler.removeCallbacks(next);
		if (frames != null)
			for (int i = 0; i < frames.length; i++)
				frames[i].recycle();
		frames = null;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void draw(Canvas canvas) {
		if (frames == null || frames.length == 0)
			return;
		canvas.drawBitmap(frames[current], null, getBounds(), paint);
		// A single frame needs no animation; running stops repeated draws from stacking posts,
		// which would speed the animation up.
		if (!running && frames.length > 1 && container != null) {
			running = true;
			handler.postDelayed(next, delays[current]);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Frames may hold transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}
}
