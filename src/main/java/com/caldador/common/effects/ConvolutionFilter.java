/*
 * Applies a 3×3 kernel to the red, green and blue channels of a bitmap and returns a new bitmap of
 * the same size. Each written pixel is the weighted sum of its neighbourhood divided by divisor
 * plus offset, clamped to 0–255, and keeps the centre pixel's alpha. The kernel, divisor and
 * offset are public and are read when apply runs.
 */
package com.caldador.common.effects;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ConvolutionFilter {
	public static final int SIZE = 3;
	public double divisor = 1.0;
	public double offset = 1.0;
	/**
	 * Indexed [column][row], so kernel[2][0] weights the top-right neighbour.
	 */
	public double[][] kernel;
	
	public ConvolutionFilter() {
		kernel = new double[SIZE][SIZE];
	}
	
	public void fill(double value) {
		for (int x=0; x<SIZE; x++)
			for (int y=0; y<SIZE; y++)
				kernel[x][y] = value;
	}
	
	public void setKernel(double[][] kernel) {
		this.kernel = kernel;
	}
	
	public Bitmap apply(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, source.getConfig());
	
		int[][] aroundPixel = new int[SIZE][SIZE];
		
		// Only pixels with a full neighbourhood are written, at (x+1, y+1). A 5×4 source writes
		// columns 1–3 of rows 1–2, leaving a one-pixel border of the new bitmap unwritten.
		for (int y=0; y<(height-(SIZE-1)); y++) {
			for (int x=0; x<(width-(SIZE-1)); x++) {
				int alpha, red, green, blue;
				alpha = green = blue = red = 0;
				
				for (int ky=0; ky<SIZE; ky++) {
					for (int kx=0; kx<SIZE; kx++) {
						aroundPixel[kx][ky] = source.getPixel(x + kx, y + ky);
					}
				}
				
				alpha = Color.alpha(aroundPixel[SIZE>>1][SIZE>>1]);
				
				for (int ky=0; ky<SIZE; ky++) {
					for (int kx=0; kx<SIZE; kx++) {
						red += Color.red(aroundPixel[kx][ky]) * kernel[kx][ky];
						green += Color.green(aroundPixel[kx][ky]) * kernel[kx][ky];
						blue += Color.blue(aroundPixel[kx][ky]) * kernel[kx][ky];
					}
				}
				
				// Example: a sum of 300 with divisor 1.0 and offset 1.0 gives 301, which is
				// clamped to 255.
				red = (int)((double)red/divisor + offset);
				if (red < 0) {
					red = 0;
				}
				else if (red > 0xFF) {
					red = 0xFF;
				}
				
				green = (int)((double)green/divisor + offset);
				if (green < 0) {
					green = 0;
				}
				else if (green > 0xFF) {
					green = 0xFF;
				}
				
				blue = (int)((double)blue/divisor + offset);
				if (blue < 0) {
					blue = 0;
				}
				else if (blue > 0xFF) {
					blue = 0xFF;
				}
				
				output.setPixel(x+1, y+1, Color.argb(alpha, red, green, blue));
			}
		}
		
		return output;
	}
}
