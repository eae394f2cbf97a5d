/*
 * Replaces the holder's content with one view built from an image file. The file's type is sniffed
 * from its first bytes; a GIF is streamed into a GifView, and anything else is decoded to a Bitmap
 * shown in an ImageView. Earlier children are closed and removed first, so repeated calls leave
 * only the latest picture.
 */
package com.syledor.tapatalktshirtforums.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syledor.gif.GifView;
import com.syledor.tapatalktshirtforums.util.ImageItem;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holder of an in-thread image: once the BitMapLoader has fetched the picture, setImage shows
 * it, an animated GIF in a GifView, any other picture down-sampled to the screen width.
 */
public class CustomImageViewLayout extends LinearLayout {

	public CustomImageViewLayout(Context context) {
		super(context);
	}

	public CustomImageViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the downloaded picture at path in place of whatever this holder showed. */
	public void setImage(String path) {
		// GifView children are closed before removeAllViews drops them, so an earlier animation is
		// shut down rather than left behind.
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof GifView)
				((GifView) getChildAt(i)).close();
		removeAllViews();
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			if ("image/gif".equals(ImageItem.getImageType(in))) {
				// Rewinds the buffered stream to its mark, so the GifView also reads the bytes the
				// type check already consumed.
				in.reset();
				GifView gif = new GifView(getContext());
				gif.setGifImage(in);
				addView(gif);
				return;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only the picture's size is read into outWidth; no
			// pixels are decoded.
			BitmapFactory.decodeFile(path, options);
			int screen = getResources().getDisplayMetrics().widthPixels;
			options.inSampleSize = 1;
			// Doubles the sample size until the decoded width fits the screen. For example, a 3000
			// px picture on a 1080 px screen goes through 1 (3000), 2 (1500) and 4 (750), so it is
			// decoded at sample 4. A display width of 0 keeps the sample at 1.
			while (screen > 0 && options.outWidth / options.inSampleSize > screen)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			// A file the decoder can't read gives null, and the holder stays empty.
			if (bitmap != null) {
				ImageView image = new ImageView(getContext());
				image.setAdjustViewBounds(true);
				image.setImageBitmap(bitmap);
				addView(image);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}
}
