/*
 * Holds one video's catalogue entry: its ids, display name, category, thumbnail name, sizes,
 * YouTube and compilation ids, search tags, download progress, and free and new flags. HEADER_TYPE
 * defaults to false.
 */
package com.syvinor.nurseryrhymespro.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VideoDataClass (var mVideoId:String,
                           var mDisplayName:String?,
                           var mVideoCategoryName:String?,
                           var mThumbnailName:String?,
                           var mVideoSizes:String?,
                           var mYoutubeId:String?,
                           var mCompilationYoutubeId:String?,
                           var SearchTags:String?,
                           var mDownloadProgressVal: Int,
                           var isFreeVideo:Boolean,
                           var isNewVideo:Boolean,
                           var HEADER_TYPE:Boolean = false
) : Serializable
