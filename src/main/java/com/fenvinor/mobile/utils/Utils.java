/*
 * Handles images on the device. It decodes a downsampled bitmap from a file and copies a stream, a
 * downloaded avatar or a content URI into a file. copy is the shared step: saveAvatar and
 * copyToCache both hand it a stream and rely on it to close the stream and delete a partial file.
 */
package com.fenvinor.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;

/**
 * Bitmap and file helpers.
 */
public final class Utils {

	private static final String TAG = Utils.class.getName();

	private Utils() {
	}

	/**
	 * Decodes the file at the largest power-of-two reduction that still covers reqWidth by
	 * reqHeight, so a large photo is not loaded whole.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only reads the image size into options without allocating pixels; the
		// second pass decodes with the chosen sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			final int halfHeight = options.outHeight / 2;
			final int halfWidth = options.outWidth / 2;
			// Doubles the sample size while an image halved once more would still cover both
			// sizes. For example, 4000x3000 requested at 500x500 gives halves of 2000x1500: size 1
			// and then size 2 pass, but at 4 the height is 375 < 500, so the loop stops at 4 and
			// decodes 1000x750.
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
				// This flag is set only after every byte is written, so an exception from read or
				// write leaves it false and the finally deletes the file.
				copied = true;
			} finally {
				out.close();
			}
		} finally {
			// The output is closed before this, so on failure the file is no longer open when it
			// is deleted.
			in.close();
			if (!copied) {
				to.delete();
			}
		}
	}

	/**
	 * Saves a downloaded avatar into the file, making its folder first. An error answer is not an
	 * avatar, so it is neither cached nor decoded: it throws an IOException instead.
	 */
	public static void saveAvatar(HttpResponse response, File to) throws IOException {
		// For example, a 404 answer throws here before any folder or file is created.
		if (response.getStatusLine().getStatusCode() >= 300) {
			throw new IOException("Avatar download failed: " + response.getStatusLine());
		}
		// mkdirs does nothing when the folder exists, and its result is not checked. A folder that
		// cannot be made surfaces as the IOException from opening the file.
		to.getParentFile().mkdirs();
		copy(response.getEntity().getContent(), to);
	}

	/**
	 * For providers, such as document or cloud pickers, that give no file path: copies the image
	 * into a new file in the cache folder and returns its path, or null when it cannot be read.
	 */
	public static String copyToCache(Context context, Uri uri, String prefix, String suffix) {
		try {
			// createTempFile inserts a unique name between prefix and suffix, so two picks never
			// overwrite each other.
			File copy = File.createTempFile(prefix, suffix, context.getCacheDir());
			copy(context.getContentResolver().openInputStream(uri), copy);
			return copy.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
