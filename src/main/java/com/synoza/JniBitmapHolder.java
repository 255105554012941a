package com.synoza;

import android.graphics.Bitmap;

/**
 * Holds an image as ARGB pixels and runs the scanner's image processing on it.
 * It started as a JNI wrapper; the same work is now done in plain Java.
 * Corner points are 8 ints: top-left, top-right, bottom-right, bottom-left as x,y pairs, in
 * pixel-edge coordinates, so the whole image is (0,0),(w,0),(w,h),(0,h).
 */
public class JniBitmapHolder {
	// Subtracted from the local mean in black and white mode, so flat areas stay white
	private static final int BW_OFFSET = 10;
	private static final int BLACK = 0xFF000000, WHITE = 0xFFFFFFFF;

	private int[] pixels;
	private int width;
	private int height;

	public JniBitmapHolder() {
	}

	public JniBitmapHolder(Bitmap bitmap) {
		storeBitmap(bitmap);
	}

	/**
	 * Copies the bitmap's pixels, replacing what was held. A null bitmap only frees.
	 */
	public void storeBitmap(Bitmap bitmap) {
		freeBitmap();
		if (bitmap == null) {
			return;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		set(px, w, h);
	}

	public Bitmap getBitmap() {
		return toBitmap(pixels, width, height);
	}

	public Bitmap getBitmapAndFree() {
		Bitmap bitmap = getBitmap();
		freeBitmap();
		return bitmap;
	}

	public void freeBitmap() {
		set(null, 0, 0);
	}

	public int getImageWidth() {
		return width;
	}

	public int getImageHeight() {
		return height;
	}

	/**
	 * Rotates clockwise by 90, 180 or 270 degrees; other angles do nothing.
	 */
	public void rotateImage(int degrees) {
		int d = (degrees % 360 + 360) % 360;
		if (pixels == null || d % 90 != 0 || d == 0) {
			return;
		}
		int[] out = rotate(pixels, width, height, d);
		if (d == 180) {
			set(out, width, height);
		} else {
			set(out, height, width);
		}
	}

	public void rotateBitmapCw90() {
		rotateImage(90);
	}

	public void resizeImage(int newWidth, int newHeight) {
		if (pixels == null || newWidth <= 0 || newHeight <= 0) {
			return;
		}
		int[] out = resize(pixels, width, height, newWidth, newHeight);
		set(out, newWidth, newHeight);
	}

	/**
	 * Finds the page: the 8 corner ints described above, or the whole image when none is found.
	 */
	public int[] detectEdges() {
		if (pixels == null) {
			return new int[8];
		}
		return detectEdges(pixels, width, height);
	}

	public Bitmap getOriginalBitmapWithContrast(float contrast) {
		return pixels == null ? null : toBitmap(contrast(pixels, contrast, false), width, height);
	}

	public Bitmap getGrayscaleBitmapWithContrast(float contrast) {
		return pixels == null ? null : toBitmap(contrast(pixels, contrast, true), width, height);
	}

	public Bitmap getBlackAndWhiteBitmapWithBlurSize(int blurSize) {
		return pixels == null ? null : toBitmap(blackAndWhite(pixels, width, height, blurSize), width, height);
	}

	/**
	 * Replaces the image with the quadrilateral of points (order above) straightened into a
	 * rectangle. Bad or degenerate points leave the image as it is.
	 */
	public void cropImage(int[] points) {
		if (pixels == null || points == null || points.length != 8) {
			return;
		}
		int[] size = cropSize(points);
		int[] out = warp(pixels, width, height, points, size[0], size[1]);
		if (out != null) {
			set(out, size[0], size[1]);
		}
	}

	private void set(int[] px, int w, int h) {
		pixels = px;
		width = w;
		height = h;
	}

	private static Bitmap toBitmap(int[] px, int w, int h) {
		if (px == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(px, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// ---- Pixel algorithms on int arrays ----

	static int[] rotate(int[] px, int w, int h, int degrees) {
		int n = w * h;
		int[] out = new int[n];
		for (int y = 0, i = 0; y < h; y++) {
			for (int x = 0; x < w; x++, i++) {
				if (degrees == 90) {
					out[x * h + h - 1 - y] = px[i];
				} else if (degrees == 270) {
					out[(w - 1 - x) * h + y] = px[i];
				} else {
					out[n - 1 - i] = px[i];
				}
			}
		}
		return out;
	}

	static int[] resize(int[] px, int w, int h, int nw, int nh) {
		int[] out = new int[nw * nh];
		double sx = (double) w / nw, sy = (double) h / nh;
		for (int y = 0, i = 0; y < nh; y++) {
			double v = (y + 0.5) * sy - 0.5;
			for (int x = 0; x < nw; x++, i++) {
				out[i] = sample(px, w, h, (x + 0.5) * sx - 0.5, v);
			}
		}
		return out;
	}

	// Bilinear sample of all four channels, clamped to the image
	private static int sample(int[] px, int w, int h, double x, double y) {
		if (!(x > 0)) {
			x = 0;
		} else if (x > w - 1) {
			x = w - 1;
		}
		if (!(y > 0)) {
			y = 0;
		} else if (y > h - 1) {
			y = h - 1;
		}
		int x0 = (int) x, y0 = (int) y;
		int x1 = Math.min(x0 + 1, w - 1), y1 = Math.min(y0 + 1, h - 1);
		double fx = x - x0, fy = y - y0;
		int a = px[y0 * w + x0], b = px[y0 * w + x1], c = px[y1 * w + x0], d = px[y1 * w + x1];
		int out = 0;
		for (int s = 0; s < 32; s += 8) {
			double top = (a >> s & 255) + ((b >> s & 255) - (a >> s & 255)) * fx;
			double bottom = (c >> s & 255) + ((d >> s & 255) - (c >> s & 255)) * fx;
			out |= (int) (top + (bottom - top) * fy + 0.5) << s;
		}
		return out;
	}

	private static int gray(int p) {
		return ((p >> 16 & 255) * 77 + (p >> 8 & 255) * 150 + (p & 255) * 29) >> 8;
	}

	static int[] contrast(int[] px, float contrast, boolean grayscale) {
		int[] lut = new int[256];
		for (int v = 0; v < 256; v++) {
			lut[v] = Math.max(0, Math.min(255, Math.round((v - 128) * contrast + 128)));
		}
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			int p = px[i];
			if (grayscale) {
				int g = lut[gray(p)];
				out[i] = 0xFF000000 | g << 16 | g << 8 | g;
			} else {
				out[i] = (p & 0xFF000000) | lut[p >> 16 & 255] << 16 | lut[p >> 8 & 255] << 8 | lut[p & 255];
			}
		}
		return out;
	}

	/**
	 * Adaptive threshold: black where the gray is darker than the local mean minus an offset.
	 */
	static int[] blackAndWhite(int[] px, int w, int h, int blurSize) {
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			out[i] = gray(px[i]);
		}
		int[] ii = integral(out, w, h);
		int r = Math.max(1, blurSize / 2);
		for (int y = 0, i = 0; y < h; y++) {
			for (int x = 0; x < w; x++, i++) {
				out[i] = out[i] < boxMean(ii, w, h, x, y, r) - BW_OFFSET ? BLACK : WHITE;
			}
		}
		return out;
	}

	// Integral image of (w+1)*(h+1); int overflow is harmless as window sums fit in an int
	private static int[] integral(int[] g, int w, int h) {
		int[] ii = new int[(w + 1) * (h + 1)];
		for (int y = 0; y < h; y++) {
			int row = 0;
			for (int x = 0; x < w; x++) {
				row += g[y * w + x];
				ii[(y + 1) * (w + 1) + x + 1] = ii[y * (w + 1) + x + 1] + row;
			}
		}
		return ii;
	}

	// Mean over the (2r+1) square window around x,y, cut to the image
	private static int boxMean(int[] ii, int w, int h, int x, int y, int r) {
		int x0 = Math.max(x - r, 0), y0 = Math.max(y - r, 0);
		int x1 = Math.min(x + r + 1, w), y1 = Math.min(y + r + 1, h);
		int s = ii[y1 * (w + 1) + x1] - ii[y0 * (w + 1) + x1] - ii[y1 * (w + 1) + x0] + ii[y0 * (w + 1) + x0];
		return s / ((x1 - x0) * (y1 - y0));
	}

	/**
	 * Blurs the gray image, splits light from dark with Otsu's threshold and takes the largest
	 * light region as the page. Its corners are the extreme points along x+y and x-y.
	 */
	static int[] detectEdges(int[] px, int w, int h) {
		int n = w * h;
		int[] g = new int[n];
		for (int i = 0; i < n; i++) {
			g[i] = gray(px[i]);
		}
		int[] ii = integral(g, w, h);
		int[] hist = new int[256];
		for (int y = 0, i = 0; y < h; y++) {
			for (int x = 0; x < w; x++, i++) {
				g[i] = boxMean(ii, w, h, x, y, 1);
				hist[g[i]]++;
			}
		}
		ii = null;
		int t = otsu(hist, n);
		// -1 marks a light pixel not yet labelled, 0 a dark one
		for (int i = 0; i < n; i++) {
			g[i] = g[i] > t ? -1 : 0;
		}
		int[] queue = new int[n];
		int label = 0, best = 0, bestSize = 0;
		for (int i = 0; i < n; i++) {
			if (g[i] != -1) {
				continue;
			}
			label++;
			int head = 0, tail = 0;
			g[i] = label;
			queue[tail++] = i;
			while (head < tail) {
				int p = queue[head++], x = p % w;
				if (x > 0 && g[p - 1] == -1) {
					g[p - 1] = label;
					queue[tail++] = p - 1;
				}
				if (x < w - 1 && g[p + 1] == -1) {
					g[p + 1] = label;
					queue[tail++] = p + 1;
				}
				if (p >= w && g[p - w] == -1) {
					g[p - w] = label;
					queue[tail++] = p - w;
				}
				if (p + w < n && g[p + w] == -1) {
					g[p + w] = label;
					queue[tail++] = p + w;
				}
			}
			if (tail > bestSize) {
				bestSize = tail;
				best = label;
			}
		}
		// Too small, or the whole picture: no page to find
		if (bestSize < n / 10 || bestSize >= n - n / 50) {
			return new int[] {0, 0, w, 0, w, h, 0, h};
		}
		// Pixel indexes of the corners: min x+y, max x-y, max x+y, min x-y
		int[] c = new int[4];
		int minSum = Integer.MAX_VALUE, maxSum = Integer.MIN_VALUE;
		int minDiff = Integer.MAX_VALUE, maxDiff = Integer.MIN_VALUE;
		for (int y = 0, i = 0; y < h; y++) {
			for (int x = 0; x < w; x++, i++) {
				if (g[i] != best) {
					continue;
				}
				if (x + y < minSum) {
					minSum = x + y;
					c[0] = i;
				}
				if (x - y > maxDiff) {
					maxDiff = x - y;
					c[1] = i;
				}
				if (x + y > maxSum) {
					maxSum = x + y;
					c[2] = i;
				}
				if (x - y < minDiff) {
					minDiff = x - y;
					c[3] = i;
				}
			}
		}
		// The right and bottom sides take the far edge of their pixel
		return new int[] {c[0] % w, c[0] / w, c[1] % w + 1, c[1] / w, c[2] % w + 1, c[2] / w + 1,
				c[3] % w, c[3] / w + 1};
	}

	private static int otsu(int[] hist, int n) {
		long total = 0;
		for (int v = 0; v < 256; v++) {
			total += (long) v * hist[v];
		}
		long sumDark = 0;
		int dark = 0, t = 0;
		double bestVar = -1;
		for (int v = 0; v < 256; v++) {
			dark += hist[v];
			sumDark += (long) v * hist[v];
			if (dark == 0) {
				continue;
			}
			if (dark == n) {
				break;
			}
			double diff = (double) sumDark / dark - (double) (total - sumDark) / (n - dark);
			double var = (double) dark * (n - dark) * diff * diff;
			if (var > bestVar) {
				bestVar = var;
				t = v;
			}
		}
		return t;
	}

	// Output size: the longer of the top/bottom edges by the longer of the left/right edges
	static int[] cropSize(int[] p) {
		double top = Math.hypot(p[2] - p[0], p[3] - p[1]);
		double right = Math.hypot(p[4] - p[2], p[5] - p[3]);
		double bottom = Math.hypot(p[6] - p[4], p[7] - p[5]);
		double left = Math.hypot(p[0] - p[6], p[1] - p[7]);
		return new int[] {(int) Math.max(1, Math.round(Math.max(top, bottom))),
				(int) Math.max(1, Math.round(Math.max(left, right)))};
	}

	/**
	 * Maps the nw x nh rectangle onto the quadrilateral p with a homography and samples each
	 * output pixel centre bilinearly. Returns null when the points are degenerate.
	 */
	static int[] warp(int[] px, int w, int h, int[] p, int nw, int nh) {
		double[][] a = new double[8][];
		double[] b = new double[8];
		int[] rx = {0, nw, nw, 0}, ry = {0, 0, nh, nh};
		for (int k = 0; k < 4; k++) {
			double x = rx[k], y = ry[k], u = p[2 * k], v = p[2 * k + 1];
			a[2 * k] = new double[] {x, y, 1, 0, 0, 0, -x * u, -y * u};
			a[2 * k + 1] = new double[] {0, 0, 0, x, y, 1, -x * v, -y * v};
			b[2 * k] = u;
			b[2 * k + 1] = v;
		}
		double[] m = solve(a, b);
		if (m == null) {
			return null;
		}
		int[] out = new int[nw * nh];
		for (int y = 0, i = 0; y < nh; y++) {
			double cy = y + 0.5;
			for (int x = 0; x < nw; x++, i++) {
				double cx = x + 0.5;
				double d = m[6] * cx + m[7] * cy + 1;
				double u = (m[0] * cx + m[1] * cy + m[2]) / d;
				double v = (m[3] * cx + m[4] * cy + m[5]) / d;
				out[i] = sample(px, w, h, u - 0.5, v - 0.5);
			}
		}
		return out;
	}

	// Gaussian elimination with partial pivoting; null when singular
	private static double[] solve(double[][] a, double[] b) {
		int n = b.length;
		for (int c = 0; c < n; c++) {
			int piv = c;
			for (int r = c + 1; r < n; r++) {
				if (Math.abs(a[r][c]) > Math.abs(a[piv][c])) {
					piv = r;
				}
			}
			if (Math.abs(a[piv][c]) < 1e-9) {
				return null;
			}
			double[] row = a[c];
			a[c] = a[piv];
			a[piv] = row;
			double tmp = b[c];
			b[c] = b[piv];
			b[piv] = tmp;
			for (int r = c + 1; r < n; r++) {
				double f = a[r][c] / a[c][c];
				for (int k = c; k < n; k++) {
					a[r][k] -= f * a[c][k];
				}
				b[r] -= f * b[c];
			}
		}
		double[] x = new double[n];
		for (int r = n - 1; r >= 0; r--) {
			double s = b[r];
			for (int k = r + 1; k < n; k++) {
				s -= a[r][k] * x[k];
			}
			x[r] = s / a[r][r];
		}
		return x;
	}
}
