/*
 * Carries one pack's display name, id, URL, thumbnail URL and free flag, all as strings, so the
 * pack can be passed between Android components as a Parcelable. writeToParcel writes the five
 * strings in a fixed order, and the Parcel constructor reads them back in that same order, with
 * the URL before the id in both.
 */
package com.syvinor.nurseryrhymespro.coloringbook.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PackInfo implements Parcelable{

	public static final Creator<PackInfo> CREATOR = new Creator<PackInfo>() {
		public PackInfo createFromParcel(Parcel in) {
			return new PackInfo(in);
		}

		public PackInfo[] newArray(int size) {
			return new PackInfo[size];
		}
	
	};
	private String mPackName;
	private String PackId;
	private String PackUrl;
	private String mPackThumbUrl;
	private String packFree;
	
	
	/**
	 * Takes name, id, URL here, which differs from the parcel order of name, URL, id.
	 */
	public PackInfo(String mPackName,String PackId,String PackUrl, String mPackThumbUrl,String packFree) {
		this.mPackName = mPackName;
		this.PackId    = PackId;
		this.PackUrl   = PackUrl;
		this.mPackThumbUrl = mPackThumbUrl;
		this.packFree=packFree;
	}
	/**
	 * Because every field is a String, swapping two reads would exchange their values with no
	 * error, so this order must match writeToParcel exactly.
	 */
	protected PackInfo(Parcel in) {
		this();
		mPackName      = in.readString();
		PackUrl        = in.readString();
		PackId         = in.readString();
		mPackThumbUrl  = in.readString();
		packFree       = in.readString();
		
	}
	
	/**
	 * Reached only through this() in the Parcel constructor, and it leaves every field null until
	 * the reads fill them.
	 */
	private PackInfo(){
		
	}
	public String getPackFree() {
		return packFree;
	}
	public String getPackId() {
		return PackId;
	}
	public String getPackThumbUrl() {
		return mPackThumbUrl;
	}
	public String getPackUrl() {
		return PackUrl;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	public String getPackDisplayName(){
		return mPackName;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// same order as read in PackInfo(Parcel)
		dest.writeString(mPackName);
		dest.writeString(PackUrl);
		dest.writeString(PackId);
		dest.writeString(mPackThumbUrl);
		dest.writeString(packFree);
					
	}
}
