package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads and decodes pictures for the picture action.
 */
final class ImageLoader2 {

	/**
	 * The context is not kept.
	 */
	public ImageLoader2(Context context) {
	}

	/**
	 * Decodes the picture at url with the given options; null when it can't be fetched or decoded.
	 */
	public final Bitmap getBitmap(String url, BitmapFactory.Options options) {
		try {
			InputStream stream = new URL(url).openStream();
			try {
				// With options.inJustDecodeBounds set, only the size is filled in and null comes
				// back.
				return BitmapFactory.decodeStream(stream, null, options);
			} finally {
				// Closed even when decoding throws.
				stream.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
