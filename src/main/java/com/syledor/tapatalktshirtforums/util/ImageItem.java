package com.syledor.tapatalktshirtforums.util;

import java.io.InputStream;

/**
 * Sniffs the MIME type of an image stream.
 */
public class ImageItem {

	public static String getImageType(InputStream stream) {
		throw new UnsupportedOperationException();
	}
}
