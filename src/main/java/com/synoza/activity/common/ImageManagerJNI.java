package com.synoza.activity.common;

import com.synoza.JniBitmapHolder;

/**
 * Shared holder of the image being processed, from capture to preview.
 */
public class ImageManagerJNI {
	public static JniBitmapHolder originalImage;
}
