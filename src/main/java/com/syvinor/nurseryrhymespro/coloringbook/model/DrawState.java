/*
 * Holds a set of drawing settings (crayon mode, brush size and current colour) together with two
 * point lists: plain PointF positions and RotatePoint entries that also carry an angle.
 */
package com.syvinor.nurseryrhymespro.coloringbook.model;

import android.graphics.PointF;

import com.syvinor.nurseryrhymespro.coloringbook.utility.RotatePoint;

import java.util.ArrayList;

public class DrawState {
	
	private boolean crayonMode;
	private int brushSize;
	private int currentColor;
	private ArrayList<RotatePoint> rotatePoints;
	private ArrayList<PointF> points;

	/**
	 * Both lists start empty here, so the getters return null only if a setter was given null.
	 */
	public DrawState(){
		rotatePoints = new ArrayList<RotatePoint>();
		points = new ArrayList<PointF>();
	}

	public int getBrushSize() {
		return brushSize;
	}
	public boolean getCrayonMode() {
		return crayonMode;
	}
	public int getCurrentColor() {
		return currentColor;
	}

	/**
	 * Returns the live list, so a caller adding to it changes this state directly.
	 */
	public ArrayList<PointF> getPoints() {
		return points;
	}

	public ArrayList<RotatePoint> getRotatePoints() {
		return rotatePoints;
	}

	public void setBrushSize(int brushSize) {
		this.brushSize = brushSize;
	}

	public void setCrayonMode(boolean crayonMode) {
		this.crayonMode = crayonMode;
	}

	public void setCurrentColor(int currentColor) {
		this.currentColor = currentColor;
	}

	public void setPoints(ArrayList<PointF> points) {
		this.points = points;
	}

	public void setRotatePoints(ArrayList<RotatePoint> rotatePoints) {
		this.rotatePoints = rotatePoints;
	}
	
	
}
