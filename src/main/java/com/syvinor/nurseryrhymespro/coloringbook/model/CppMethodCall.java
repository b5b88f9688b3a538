package com.syvinor.nurseryrhymespro.coloringbook.model;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CppMethodCall {
	
	/**
	 * Paints targetColour over the region around (x, y): every pixel reachable through its four
	 * neighbours whose channels each differ from the tapped pixel's by at most tolerence. Pixels of
	 * the outline colour paintColrtobeAppiled are never painted, so the fill stops at the lines.
	 */
	public static void floodFill(Bitmap bitmap, int x, int y, int targetColour,
                                        int paintColrtobeAppiled, int tolerence) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (x < 0 || y < 0 || x >= width || y >= height)
			return;
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int seed = pixels[y * width + x];
		if (seed == paintColrtobeAppiled)
			return;
		boolean[] seen = new boolean[pixels.length];
		int[] stack = new int[pixels.length];
		int top = 0;
		stack[top++] = y * width + x;
		seen[y * width + x] = true;
		while (top > 0) {
			int p = stack[--top];
			pixels[p] = targetColour;
			int px = p % width;
			int[] next = {px > 0 ? p - 1 : -1, px < width - 1 ? p + 1 : -1, p - width, p + width};
			for (int n : next) {
				if (n >= 0 && n < pixels.length && !seen[n] && pixels[n] != paintColrtobeAppiled
						&& isNear(pixels[n], seed, tolerence)) {
					seen[n] = true;
					stack[top++] = n;
				}
			}
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}

	private static boolean isNear(int colour, int seed, int tolerance) {
		return Math.abs(Color.alpha(colour) - Color.alpha(seed)) <= tolerance
				&& Math.abs(Color.red(colour) - Color.red(seed)) <= tolerance
				&& Math.abs(Color.green(colour) - Color.green(seed)) <= tolerance
				&& Math.abs(Color.blue(colour) - Color.blue(seed)) <= tolerance;
	}

	/**
	 * The fill keeps nothing between calls, so there is nothing to set up before a new picture.
	 */
	public static void constructor() {
	}
}
