package com.synoza;

/**
 * Parameters of the five preview levels. A level indexes both arrays.
 */
public class ImageProcessing {
	// Level used for a new document: the middle of the five
	public static final int CONTRAST_BASE_INDEX = 2;
	// Contrast factors around mid gray; 1 keeps the image, the middle level adds a slight boost
	public static final float[] CONTRAST_PARAMS = {1.0f, 1.1f, 1.2f, 1.35f, 1.5f};
	// Odd window sizes of the black and white adaptive threshold
	public static final int[] BLUR_SIZE_PARAMS = {11, 21, 31, 41, 51};
}
