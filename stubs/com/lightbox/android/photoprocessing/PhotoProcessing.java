// Stand-in for the Lightbox photo-processing library (com.lightbox.android.photoprocessing): 11
// pixel filters done in Java on the pixel array instead of native code.
package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;

public class PhotoProcessing {

	/**
	 * Returns a new ARGB_8888 bitmap with filter 1..11 applied; the source is left as it is.
	 * 1 grayscale, 2 sepia, 3 invert, 4 warm, 5 cool, 6 high contrast, 7 brighten, 8 darken,
	 * 9 posterize, 10 vignette, 11 saturate.
	 */
	public static Bitmap filterPhoto(Bitmap source, int filterIndex) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);

		float cx = w / 2f, cy = h / 2f;
		float maxDist2 = cx * cx + cy * cy;

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				int p = pixels[i];
				int a = p >>> 24;
				int r = (p >> 16) & 0xff;
				int g = (p >> 8) & 0xff;
				int b = p & 0xff;
				int lum = (r * 299 + g * 587 + b * 114) / 1000;

				switch (filterIndex) {
				case 1:
					r = g = b = lum;
					break;
				case 2: {
					int sr = (r * 393 + g * 769 + b * 189) / 1000;
					int sg = (r * 349 + g * 686 + b * 168) / 1000;
					int sb = (r * 272 + g * 534 + b * 131) / 1000;
					r = sr; g = sg; b = sb;
					break;
				}
				case 3:
					r = 255 - r; g = 255 - g; b = 255 - b;
					break;
				case 4:
					r += 30; g += 10; b -= 20;
					break;
				case 5:
					r -= 20; g += 5; b += 30;
					break;
				case 6:
					// Stretches values away from the middle grey by 1.5.
					r = (r - 128) * 3 / 2 + 128;
					g = (g - 128) * 3 / 2 + 128;
					b = (b - 128) * 3 / 2 + 128;
					break;
				case 7:
					r += 40; g += 40; b += 40;
					break;
				case 8:
					r = r * 7 / 10; g = g * 7 / 10; b = b * 7 / 10;
					break;
				case 9:
					// Four levels per channel: 0, 85, 170, 255.
					r = r / 64 * 85; g = g / 64 * 85; b = b / 64 * 85;
					break;
				case 10: {
					// Darkens towards the corners, down to 30% at the very corner.
					float dx = x - cx, dy = y - cy;
					float f = 1f - 0.7f * (dx * dx + dy * dy) / maxDist2;
					r = (int) (r * f); g = (int) (g * f); b = (int) (b * f);
					break;
				}
				case 11:
					// Moves each channel away from the grey value by 1.6.
					r = lum + (r - lum) * 8 / 5;
					g = lum + (g - lum) * 8 / 5;
					b = lum + (b - lum) * 8 / 5;
					break;
				}

				pixels[i] = (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
			}
		}

		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
