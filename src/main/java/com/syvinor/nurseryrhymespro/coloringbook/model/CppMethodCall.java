package com.syvinor.nurseryrhymespro.coloringbook.model;

import android.graphics.Bitmap;

public class CppMethodCall {
	
	public static native void floodFill(Bitmap bitmap, int x, int y, int targetColour,
                                        int paintColrtobeAppiled, int tolerence);

	static {
		// Runs once when the class loads; the native methods cannot link without it.
		System.loadLibrary("jnibitmap");
	}
	
	public static native void constructor();
}
