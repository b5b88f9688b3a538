/*
 * Records a canvas point together with a rotation angle, and is Parcelable so it can be passed
 * between Android components.
 */
package com.syvinor.nurseryrhymespro.coloringbook.utility;

import android.os.Parcel;
import android.os.Parcelable;

public class RotatePoint implements Parcelable {
	public static final Creator<RotatePoint> CREATOR = new Creator<RotatePoint>() {
		public RotatePoint createFromParcel(Parcel in) {
			return new RotatePoint(in);
		}

		public RotatePoint[] newArray(int size) {
			return new RotatePoint[size];
		}
	};
	public float px,py, degree;
	
	public RotatePoint(){}
	/**
	 * The arguments come in the order angle, x, y, not x, y, angle.
	 */
	public RotatePoint(float f, float g, float h){
		this.degree=f;     /// Rotate Angle with respect to Canvas
		this.px=g;	 /// x of coordinate in canvas
		this.py=h;    /// y of coordinate in canvas
	}
	/**
	 * Reads angle, x, y in the order writeToParcel writes them; since all three are floats,
	 * changing one side without the other would silently mix up the values.
	 */
	protected RotatePoint(Parcel in) {
		this();
		degree  = in.readFloat();  
		px      = in.readFloat();	
		py      = in.readFloat();		
	}
	@Override
	public int describeContents() {

		return 0;
	}
	public float getDegree() {
		return degree;
	}
	public float getPx() {
		return px;
	}
	public float getPy() {
		return py;
	}
	public void setDegree(float f) {
		this.degree = f;
	}
	public void setPx(float f) {
		this.px = f;
	}
	public void setPy(float f) {
		this.py = f;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(degree);
		dest.writeFloat(px);
		dest.writeFloat(py);
		
	}
}
