/*
 * Renders one forum post through MessageContentAdapter under Robolectric and checks the view tree
 * it builds, then checks how ImageItem tells image types apart by their leading bytes. The render
 * test gives the adapter a raw data map, with author and content as UTF-8 byte arrays. It then
 * reads the result from the PostData the adapter fills: its content group and its list of image
 * holders. Two helpers do the shared work: smiley pulls the single image span out of a text view,
 * and copy writes a drawable resource to a cache file so the image holder can be given a path.
 */
package com.syledor.tapatalktshirtforums.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.gif.GifDrawable;
import com.syledor.gif.GifView;
import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.adapter.forum.MessageContentAdapter;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.ImageInThread;
import com.syledor.tapatalktshirtforums.bean.PostData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;

/** A post rendered by MessageContentAdapter: quote, spoiler, smilies, image holder; image sniffing. */
@RunWith(RobolectricTestRunner.class)
public class PostRenderTest {

	/**
	 * The content holds a quote, a spoiler and an image tag, one per line, and the assertions
	 * expect exactly three top-level children, read by index in that order.
	 */
	@Test
	public void postRendersQuotesSpoilersSmiliesAndImages() throws Exception {
		// setup() drives the activity through its lifecycle so the adapter gets a live context to
		// build views in.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ForumStatus status = new ForumStatus();
		status.setUrl("http://forum.example");
		status.setmVersion("vb4", activity);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("post_id", "7");
		data.put("post_author_name", "ann".getBytes("UTF-8"));
		data.put("post_content", ("[quote=bob]hi :)[/quote]\n[spoiler]secret ;)[/spoiler]\n"
				+ "[img]http://forum.example/pic.gif[/img]").getBytes("UTF-8"));
		PostData post = new PostData();
		// The returned view is ignored: the test reads only what the call put into post, with
		// rendered views in post.content and image holders in post.mBeans.
		new MessageContentAdapter(activity, null, status, new Util.BitMapLoader()).getThreadView(post, data, null, 0);

		assertEquals(3, post.content.getChildCount());
		// Child 0 is the quote block, and its second child holds the quote itself: first the name
		// taken from [quote=bob], then the quoted text.
		ViewGroup quote = (ViewGroup) ((ViewGroup) post.content.getChildAt(0)).getChildAt(1);
		assertEquals("bob", ((TextView) quote.getChildAt(0)).getText().toString());
		// The ':)' must have become one image span whose drawable keeps vb_smile's own intrinsic
		// width.
		Drawable smile = smiley((TextView) quote.getChildAt(1));
		assertEquals(activity.getResources().getDrawable(R.drawable.vb_smile).getIntrinsicWidth(), smile.getIntrinsicWidth());

		View spoiler = post.content.getChildAt(1);
		View hidden = spoiler.findViewById(R.id.spoiler_content);
		// The spoiler body starts GONE, and one click on its button makes it VISIBLE.
		assertEquals(View.GONE, hidden.getVisibility());
		((Button) spoiler.findViewById(R.id.spoiler_button)).performClick();
		assertEquals(View.VISIBLE, hidden.getVisibility());
		// The wink is an animated GIF resource, drawn at its own 16x16 size.
		TextView winkText = (TextView) ((ViewGroup) hidden).getChildAt(0);
		Drawable wink = smiley(winkText);
		assertTrue(wink instanceof GifDrawable);
		assertEquals(16, wink.getIntrinsicWidth());
		assertEquals(16, wink.getIntrinsicHeight());
		// Drawing its first frame schedules the second, which redraws the text holding it.
		shadowOf(winkText).clearWasInvalidated();
		// Invalidations from earlier work were cleared just above, so only the one the animation
		// schedules is seen. The redraw must come at exactly 800 ms: idling 799 ms leaves the text
		// untouched, and 1 ms more invalidates it.
		wink.draw(new Canvas(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799));
		assertFalse(shadowOf(winkText).wasInvalidated());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(shadowOf(winkText).wasInvalidated());

		// The [img] tag becomes a holder that keeps its URL and shows its progress bar until a
		// picture is set.
		ImageInThread image = post.mBeans.get(0);
		assertEquals("http://forum.example/pic.gif", image.sourceUrl);
		assertEquals(View.VISIBLE, image.pb.getVisibility());
		// Once fetched, the holder shows a GIF in a GifView and any other picture in an ImageView.
		image.iv.setImage(copy(activity, R.drawable.vb_wink, "wink.gif"));
		// With at most 400 px of width and unbounded height, the 16x16 GIF keeps its own 16 px
		// height.
		image.iv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
		assertTrue(image.iv.getChildAt(0) instanceof GifView);
		assertEquals(16, image.iv.getChildAt(0).getMeasuredHeight());
		// Setting a PNG afterwards replaces the GifView rather than adding a view beside it, so
		// the holder keeps one child.
		image.iv.setImage(copy(activity, R.drawable.vb_smile, "smile.png"));
		assertTrue(image.iv.getChildAt(0) instanceof ImageView);
		assertEquals(1, image.iv.getChildCount());
	}

	/**
	 * Expects GIF, PNG, JPEG (FF D8 FF) and WebP (RIFF, four size bytes, WEBP) to be recognised,
	 * and a two-byte stream that cannot match to give null.
	 */
	@Test
	public void imageTypeIsSniffedAndTheStreamRewinds() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		InputStream gif = activity.getResources().openRawResource(R.drawable.vb_wink);
		assertEquals("image/gif", ImageItem.getImageType(gif));
		// Reading 'G' after reset() shows the stream can still be rewound to its start after
		// sniffing, so a caller can decode the picture from the same stream.
		gif.reset();
		assertEquals('G', gif.read());
		assertEquals("image/png", ImageItem.getImageType(activity.getResources().openRawResource(R.drawable.vb_smile)));
		assertEquals("image/jpeg", ImageItem.getImageType(new ByteArrayInputStream(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, 0 })));
		assertEquals("image/webp", ImageItem.getImageType(new ByteArrayInputStream("RIFF\0\0\0\0WEBPVP8 ".getBytes("ISO-8859-1"))));
		assertNull(ImageItem.getImageType(new ByteArrayInputStream("GI".getBytes("ISO-8859-1"))));
	}

	/**
	 * Fails the test unless the text holds exactly one image span, and returns that span's
	 * drawable.
	 */
	private static Drawable smiley(TextView text) {
		ImageSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		return spans[0].getDrawable();
	}

	/**
	 * Copies a raw resource byte for byte into the activity's cache directory under the given name
	 * and returns the absolute path, the form setImage is given here.
	 */
	private static String copy(Activity activity, int id, String name) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		InputStream in = activity.getResources().openRawResource(id);
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int n;
		// read returns -1 at the end of the stream and 0 only for an empty buffer, so with a
		// 1024-byte buffer the loop stops only at the end.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		out.close();
		return file.getAbsolutePath();
	}
}
