/*
 * Holds one video's catalogue details and lets them cross Android component boundaries as a
 * Parcelable. writeToParcel writes seven strings in a fixed order, and CREATOR reads them back in
 * that same order into an instance made by the no-argument constructor. The two YouTube ids are
 * not parcelled, so a copy rebuilt from a parcel has them null until setYoutubeId or
 * setmCompilationYoutubeId is called. The rest of the class is plain getters and setters, plus
 * getmVideoUrl, which derives a file name from the id.
 */
package com.syvinor.nurseryrhymespro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryProperty implements Parcelable {

	private String mVideoId = null; // video name
	private String mDisplayName = null; // video name
	private String mVideoCategoryName = null; // category of the video
	private String mThumbnailName = null; // thumbnail image name
	private String mYoutubeId = null;
	private String mCompilationYoutubeId = null;
	private String mVideoSizes = null;
	private String mSearchTag = null;
	private String mSubtitleUrl = null;

	private final static String LOG = "CategoryPropertyVO";
	/**
	 * Rebuilds an instance from a parcel written by writeToParcel; each readString must line up
	 * with one writeString, or every later field shifts into the wrong slot.
	 */
	public static final Parcelable.Creator<CategoryProperty> CREATOR = new
			Parcelable.Creator<CategoryProperty>() {

				@Override
				public CategoryProperty createFromParcel(Parcel source) {

					CategoryProperty videoObj = new CategoryProperty();

					videoObj.mVideoId = source.readString();
					videoObj.mDisplayName = source.readString();
					videoObj.mVideoCategoryName = source.readString();
					videoObj.mThumbnailName = source.readString();


					// Video sizes follow the thumbnail directly because writeToParcel writes no
					// YouTube ids between them.
					videoObj.mVideoSizes = source.readString();
					videoObj.mSearchTag = source.readString();
					videoObj.mSubtitleUrl = source.readString();
					return videoObj;
				}

				@Override
				public CategoryProperty[] newArray(int size) {
					return new CategoryProperty[size];
				}

			};

	/**
	 * The YouTube ids always start null here and can only be filled in through their setters; note
	 * that the tags argument comes before the video size.
	 */
	public CategoryProperty(String videoId, String displayname, String videoCategoryName,
			String thumbnailName, String tags,String mVideoSize, String subtitleUrl) {
		mVideoId = videoId;
		mDisplayName = displayname;
		mVideoCategoryName = videoCategoryName;
		mThumbnailName = thumbnailName;
		mYoutubeId = null;
		mCompilationYoutubeId = null;
		mVideoSizes = mVideoSize;
		mSearchTag = tags;
		mSubtitleUrl = subtitleUrl;
		setmThumbnailName(thumbnailName);
	}

	public CategoryProperty() {
	}

	@Override
	public int describeContents() {
		// Returns 0 because only strings are written, with no file descriptors.
		return 0;
	}

	public String getSearchTag() {
		return mSearchTag;
	}

	public String getSubtitleUrl() {
		return mSubtitleUrl;
	}

	public String getVideoCategoryName() {
		return mVideoCategoryName;
	}

	public String getVideoSizes() {
		return mVideoSizes;
	}

	public String getmCompilationYoutubeId() {
		return mCompilationYoutubeId;
	}

	public String getmDisplayName() {
		return mDisplayName;
	}

	public String getmThumbnailName() {
		return mThumbnailName;
	}

	public String getmVideoId() {
		return mVideoId;
	}

	public String getmVideoUrl() {
		// Appends the extension to the id, so id "abc" gives "abc.mp4", and a null id gives
		// "null.mp4" by string concatenation.
		return mVideoId + ".mp4";
	}

	public String getmYoutubeId() {
		return mYoutubeId;
	}

	public void setDisplayName(String displayname) {
		this.mDisplayName = displayname;
	}

	public void setSearchTag(String tags) {
		this.mSearchTag = tags;
	}

	public void setSubtitleUrl(String subtitleurl) {
		this.mSubtitleUrl = subtitleurl;
	}

	public void setVideoSizes(String videoSizes) {
		this.mVideoSizes = videoSizes;
	}

	public void setYoutubeId(String youtubeId) {
		mYoutubeId = youtubeId;
	}

	public void setmCompilationYoutubeId(String compilationYoutubeId) {
		mCompilationYoutubeId = compilationYoutubeId;
	}

	public void setmThumbnailName(String thumbNailName) {
		mThumbnailName = thumbNailName;

	}

	public void setmVideoCategoryName(String videoCategoryName) {
		mVideoCategoryName = videoCategoryName;
	}

	public void setmVideoId(String videoId) {
		mVideoId = videoId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Adding or reordering a field means changing both this method and createFromParcel in
		// step.
		dest.writeString(mVideoId);
		dest.writeString(mDisplayName);
		dest.writeString(mVideoCategoryName);
		dest.writeString(mThumbnailName);
		dest.writeString(mVideoSizes);
		dest.writeString(mSearchTag);
		dest.writeString(mSubtitleUrl);
	}

}
