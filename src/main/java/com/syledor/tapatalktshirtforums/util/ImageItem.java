/*
 * Identifies an image format by reading up to twelve leading bytes and comparing them, as text,
 * with each format's signature; one static method with no state.
 */
package com.syledor.tapatalktshirtforums.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sniffs the MIME type of an image stream from its first bytes; null when it is no known image.
 * The stream is marked first where it can be, so the caller's reset() rewinds it.
 */
public class ImageItem {

	public static String getImageType(InputStream stream) {
		byte[] head = new byte[12];
		int n = 0;
		try {
			if (stream.markSupported())
				stream.mark(head.length);
			int read;
			while (n < head.length && (read = stream.read(head, n, head.length - n)) > 0)
				n += read;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// ISO-8859-1 maps each byte to the char of the same value, so the escaped chars in the
		// prefixes below match raw byte values. A short read, say 3 bytes, fails every longer
		// prefix and ends in null.
		String text = new String(head, 0, n, java.nio.charset.Charset.forName("ISO-8859-1"));
		if (text.startsWith("GIF8"))
			return "image/gif";
		if (text.startsWith("\u0089PNG"))
			return "image/png";
		if (text.startsWith("\u00ff\u00d8\u00ff"))
			return "image/jpeg";
		if (text.startsWith("BM"))
			return "image/bmp";
		// This check needs the RIFF tag at offset 0 and WEBP at offset 8, so all twelve bytes must
		// have been read.
		if (text.startsWith("RIFF") && text.startsWith("WEBP", 8))
			return "image/webp";
		return null;
	}
}
