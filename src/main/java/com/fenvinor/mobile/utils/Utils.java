package com.fenvinor.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap and file helpers.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * Decodes the file at the largest power-of-two reduction that still covers reqWidth by
	 * reqHeight, so a large photo is not loaded whole.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			final int halfHeight = options.outHeight / 2;
			final int halfWidth = options.outWidth / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Copies the stream into the file in 1 KB chunks and closes both. A copy that fails leaves no
	 * partial file, which would later be taken for the whole one.
	 */
	public static void copy(InputStream in, File to) throws IOException {
		boolean copied = false;
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at the end of the stream.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				copied = true;
			} finally {
				out.close();
			}
		} finally {
			in.close();
			if (!copied) {
				to.delete();
			}
		}
	}
}
