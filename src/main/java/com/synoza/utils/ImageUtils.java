/*
 * Decodes the image behind a content uri into an ARGB_8888 bitmap, downsampled by a factor the
 * caller gives.
 */
package com.synoza.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class ImageUtils {

	/**
	 * Decodes the image behind the uri, downsampled by sampleSize. Returns null on failure.
	 */
	public static Bitmap getBitmap(Uri uri, int sampleSize, ContentResolver resolver) {
		InputStream in = null;
		try {
			in = resolver.openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A factor of 2 halves each side, so 4000x3000 decodes to 2000x1500; 1 keeps the full
			// size.
			options.inSampleSize = sampleSize;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on both the success and the failure path.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
