/*
 * Stores the chosen video quality and an auto-quality value as ints in PreferenceData under two
 * keys. The constants zero to three name the quality levels these values are compared against.
 */
package com.syvinor.nurseryrhymespro.model;

import com.syvinor.nurseryrhymespro.utility.PreferenceData;

public class VideoQualitySettings {

	public static boolean MOBILE_NET_TYPE;
	public static String mURL = "https://www.google.com";
	public static int VIDEO_QUALITY_CURRENT;
	public static String VIDEO_QUALITY_KEY = "videoQualityKey";
	public static String VIDEO_QUALITYAutoKey = "videoQualityAuto";

	public static final int VIDEO_QUALITY_AUTO = 0;
	public static final int VIDEO_QUALITY_LOW = 1;
	public static final int VIDEO_QUALITY_MEDIUM = 2;
	public static final int VIDEO_QUALITY_HIGH = 3;

	public static int getVideoQuality() {
		// Reads the same key that setVideoQualityCurrent writes.
		return PreferenceData.getInstance().getData(VIDEO_QUALITY_KEY);

	}

	public static void setVideoQualityCurrent(int videoQuality) {
		PreferenceData.getInstance().setData(VIDEO_QUALITY_KEY, videoQuality);
	}


	public static int getVideoQualityAuto() {
		// Reads the same key that setVideoQualityAuto writes; it is kept apart from the
		// current-quality key.
		return PreferenceData.getInstance().getData(VIDEO_QUALITYAutoKey);

	}

	public static void setVideoQualityAuto(int videoQuality) {
		 PreferenceData.getInstance().setData(VIDEO_QUALITYAutoKey, videoQuality);
	}


}
