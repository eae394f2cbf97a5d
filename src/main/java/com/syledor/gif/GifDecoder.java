/*
 * Turns a whole GIF byte stream into one full-canvas ARGB snapshot per image, plus one delay per
 * snapshot, for GifDrawable to turn into bitmaps. read() buffers the stream, parses the header and
 * global colour table, then walks the blocks in stream order. A graphic-control extension sets the
 * disposal, delay and transparent index for the next image only. Each image is LZW-expanded,
 * painted onto a shared canvas, copied, and then disposed as its code asks. All parsing moves the
 * shared cursor pos over data, so the helpers must be called in stream order.
 */
package com.syledor.gif;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a GIF stream into full-size ARGB frames and their delays, for GifDrawable.
 */
class GifDecoder {
	int width;
	int height;
	ArrayList<int[]> frames = new ArrayList<int[]>();
	ArrayList<Integer> delays = new ArrayList<Integer>();
	private byte[] data;
	private int pos;

	void read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			bytes.write(buffer, 0, n);
		data = bytes.toByteArray();
		// Under 13 bytes there is no room for the 6-byte signature and version plus the 7-byte
		// screen descriptor; a rejected stream leaves no frames and a 0 by 0 size.
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F')
			return;
		pos = 6;
		width = u16();
		height = u16();
		int packed = u8();
		// Skips the background colour index and the pixel aspect ratio.
		pos += 2;
		// The low three bits give the table size: 0 gives 2 entries, 7 gives 256.
		int[] global = (packed & 0x80) != 0 ? colors(2 << (packed & 7)) : null;
		int[] canvas = new int[width * height];
		int delay = 100, disposal = 0, transparent = -1;
		while (pos < data.length) {
			int block = u8();
			if (block == 0x21) {
				int label = u8();
				if (label == 0xf9) {
					pos++;
					int flags = u8();
					disposal = (flags >> 2) & 7;
					// Delays are stored in hundredths of a second, so a stored 5 becomes 50 ms.
					delay = u16() * 10;
					transparent = (flags & 1) != 0 ? u8() : -1;
					// Without transparency the index byte is still present and is skipped.
					if (transparent < 0)
						pos++;
				}
				// After a graphic control only its terminator is left; any other extension has all
				// its sub-blocks skipped.
				skipBlocks();
			} else if (block == 0x2c) {
				int left = u16(), top = u16(), w = u16(), h = u16();
				int flags = u8();
				int[] table = (flags & 0x80) != 0 ? colors(2 << (flags & 7)) : global;
				byte[] pixels = lzw(u8(), w * h);
				int[] before = disposal == 3 ? canvas.clone() : null;
				for (int i = 0; i < h; i++) {
					int row = (flags & 0x40) != 0 ? interlaced(i, h) : i;
					for (int x = 0; x < w; x++) {
						int index = pixels[i * w + x] & 0xff;
						int cx = left + x, cy = top + row;
						// Transparent pixels keep what the canvas already shows; indexes past the
						// table and pixels beyond the screen are dropped.
						if (index != transparent && table != null && index < table.length && cx < width && cy < height)
							canvas[cy * width + cx] = table[index];
					}
				}
				frames.add(canvas.clone());
				// Delays under 20 ms, such as a stored 0 or 1, are shown for 100 ms.
				delays.add(Integer.valueOf(delay < 20 ? 100 : delay));
				// Disposal 2 clears only this image's rectangle to 0, fully transparent, after the
				// copy, so the next frame starts from that.
				if (disposal == 2) {
					for (int y = top; y < Math.min(top + h, height); y++)
						for (int x = left; x < Math.min(left + w, width); x++)
							canvas[y * width + x] = 0;
				} else if (before != null) {
					canvas = before;
				}
				// Graphic-control values last for one image; a following image without its own
				// control gets these defaults.
				delay = 100;
				disposal = 0;
				transparent = -1;
			} else {
				break;
			}
		}
	}

	private int u8() {
		// Past the end it returns 0, which ends the sub-block loops on truncated data instead of
		// throwing.
		return pos < data.length ? data[pos++] & 0xff : 0;
	}

	private int u16() {
		return u8() | (u8() << 8);
	}

	private int[] colors(int count) {
		int[] table = new int[count];
		for (int i = 0; i < count; i++)
			table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
		return table;
	}

	private void skipBlocks() {
		int size;
		while ((size = u8()) > 0)
			pos += size;
	}

	/** The image row that the i-th stored row of an interlaced image of height h is. */
	private static int interlaced(int i, int h) {
		int[] start = { 0, 4, 2, 1 };
		int[] step = { 8, 8, 4, 2 };
		for (int pass = 0; pass < 4; pass++) {
			// Rows in this pass, rounded up: for h = 10 the passes hold 2, 1, 2 and 5 rows, so i =
			// 3 is the first row of the third pass, image row 2.
			int rows = (h - start[pass] + step[pass] - 1) / step[pass];
			if (i < rows)
				return start[pass] + i * step[pass];
			i -= rows;
		}
		return 0;
	}

	/** Reads the image's data sub-blocks and expands their LZW codes into count colour indexes. */
	private byte[] lzw(int minSize, int count) {
		ByteArrayOutputStream blocks = new ByteArrayOutputStream();
		int size;
		while ((size = u8()) > 0) {
			blocks.write(data, pos, Math.min(size, data.length - pos));
			pos += size;
		}
		byte[] in = blocks.toByteArray();
		byte[] pixels = new byte[count];
		// For minSize 8: clear is 256, end-of-information 257, and new entries start at 258 with
		// 9-bit codes.
		int clear = 1 << minSize;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++)
			suffix[i] = (byte) i;
		int codeSize = minSize + 1, mask = (1 << codeSize) - 1, avail = clear + 2, old = -1, first = 0;
		int bits = 0, datum = 0, bi = 0, top = 0, pi = 0;
		while (pi < count) {
			if (top == 0) {
				while (bits < codeSize && bi < in.length) {
					// Codes are packed least-significant bit first, so each new byte goes above
					// the bits already held.
					datum |= (in[bi++] & 0xff) << bits;
					bits += 8;
				}
				if (bits < codeSize)
					break;
				int code = datum & mask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = minSize + 1;
					mask = (1 << codeSize) - 1;
					avail = clear + 2;
					old = -1;
					continue;
				}
				if (code == clear + 1)
					break;
				if (old == -1) {
					stack[top++] = suffix[code];
					old = first = code;
					continue;
				}
				int current = code;
				// A code not yet in the table stands for old's string plus that string's first
				// byte.
				if (code >= avail) {
					stack[top++] = (byte) first;
					code = old;
				}
				while (code >= clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				if (avail < 4096) {
					prefix[avail] = (short) old;
					suffix[avail] = (byte) first;
					avail++;
					// When avail reaches the next power of two the code width grows: at 9 bits,
					// mask 511 with avail 512 becomes mask 1023 and 10 bits; growth stops at 12
					// bits.
					if ((avail & mask) == 0 && avail < 4096) {
						codeSize++;
						mask += avail;
					}
				}
				old = current;
			}
			pixels[pi++] = stack[--top];
		}
		return pixels;
	}
}
