/*
 * Holds the data for one fill: parallel x and y pixel-coordinate lists, a colour list with an
 * index and a target colour, plus one point with its target and bitmap colours. Either the list
 * constructor or setPathPixels fills the lists, and setPathPixels1 sets the single-point fields.
 */
package com.syvinor.nurseryrhymespro.coloringbook.utility;

import android.content.Context;

import java.util.ArrayList;

public class PathPixels {
	private int mTargetColor;
	public ArrayList<Integer> x			=		new ArrayList<Integer>();
	public ArrayList<Integer> y			=		new ArrayList<Integer>();
	private ArrayList<Integer> color	=		new ArrayList<Integer>();
	private int mColorIndex;
	public int mXPixels;
	public int mYPixels;
	public int mTargetClr;
	public int mBitmapClr;
	private Context context;
	
	public PathPixels(Context context){
		this.context=context;
	}
	
	public PathPixels(ArrayList<Integer> x_pixels, ArrayList<Integer> y_pixels, ArrayList<Integer> color, int colorindex){
		try{
			// Only the size of x_pixels is checked; at 676094 entries or more nothing is stored,
			// and any exception, such as a NullPointerException from a null list, is caught the
			// same way, leaving the lists empty.
			if(x_pixels.size()<676094){
				// addAll copies the coordinates, so later changes to the caller's lists do not
				// reach these, while the colour list is kept by reference.
				x.addAll(x_pixels);
				y.addAll(y_pixels);
				this.color=color;
				mColorIndex=colorindex;
			}
		}catch(Exception e){
			
		}
	}
	
	
	public int getmTargetColor() {
		return mTargetColor;
	}

	public ArrayList<Integer> getColor() {
		return color;
	}

	public ArrayList<Integer> getX() {
		return x;
	}

	public ArrayList<Integer> getY() {
		return y;
	}
	

	public int getmColorIndex() {
		return mColorIndex;
	}
	

	public int getmXPixels() {
		return mXPixels;
	}

	public int getmYPixels() {
		return mYPixels;
	}

	public int getmTargetClr() {
		return mTargetClr;
	}

	public int getmBitmapClr() {
		return mBitmapClr;
	}

	public void setColor(ArrayList<Integer> color) {
		this.color = color;
	}
	

	public void setX(ArrayList<Integer> x) {
		this.x = x;
	}

	public void setY(ArrayList<Integer> y) {
		this.y = y;
	}

	public void setmColorIndex(int mColorIndex) {
		this.mColorIndex = mColorIndex;
	}
	
	public void setPathPixels(ArrayList<Integer> x_pixels, ArrayList<Integer> y_pixels, ArrayList<Integer> color, int colorindex, int mTargetColor){
		try{
			// Uses the same size limit as the constructor, and addAll appends to any coordinates
			// already held instead of replacing them.
			if(x_pixels.size()<676094){
				x.addAll(x_pixels);
				y.addAll(y_pixels);
				this.color=color;
				mColorIndex=colorindex;
				this.mTargetColor=mTargetColor;
		}
		}catch(Exception e){
			
		}
	}
	
	public void setPathPixels1(int xpixels, int ypixels, int targetclr, int bitmapClr){
		this.mXPixels=xpixels;
		this.mYPixels=ypixels;
		this.mTargetClr=targetclr;
		this.mBitmapClr=bitmapClr;
	}
	
	
	

}
