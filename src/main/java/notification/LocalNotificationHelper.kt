/*
 * Routes a local-notification video to the player and posts system notifications.
 * LocalVideoNotifyPlayVideo drops a video whose notification language differs from the user's
 * language, and otherwise shows a PushDialog. playVideoPushDialog either shows an oops dialog for
 * locked ids or builds a playlist and hands it to navigatePlayerScreen. For users other than
 * FREE_FOR_EVER, navigatePlayerScreen may start a RecommendedVideosTask, whose result comes back
 * through RecommendedValues using the category stored in mCategoryName. AppState supplies the
 * notification language, id and video type; sendNotification stands apart and posts a notification
 * that opens SplashActivity.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.AsyncTask.RecommendedVideosTask
import com.syvinor.nurseryrhymespro.activity.SplashActivity
import com.syvinor.nurseryrhymespro.activity.VideoPlayerActivity
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.dialog.PushDialog
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.CategoryProperty
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.CategoryRepository
import app.layout.NavigationManager
import app.layout.SubscriptionManager
import listener.DialogButtonListener
import state.AppState
import logging.Logger
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.Locale
import java.util.Random

/**
 * Serves as the button listener for the oops dialogs and as the result listener for
 * RecommendedVideosTask, so the shared instance from getInstance receives both kinds of callback.
 */
class LocalNotificationHelper : DialogButtonListener,
    RecommendedVideosTask.RecommendedResultListener {
    /**
     * Dialog last shown by LocalVideoNotifyPlayVideo, kept so the next call can dismiss it before
     * showing a new one.
     */
    private var pushDialog: PushDialog? = null
    /**
     * Category of the latest playlist built by playVideoPushDialog; RecommendedValues reads it
     * later because the task result carries only ids.
     */
    private var mCategoryName: String = ""

    /**
     * Yields 1000..9998: nextInt(8999) returns 0..8998, and 1000 is added; sendNotification uses
     * it as the request code on Android 12 and later.
     */
    private fun getRandom(): Int {
        val min = 1000
        val max = 9999
        val random = Random()
        return random.nextInt(max - min) + min
    }

    /**
     * Opens the video player with the given list, or refreshes the list when the player is already showing.
     */
    private fun navigatePlayerScreen(mVideoList: ArrayList<String>, mCategoryName: String?) {
        val mActivity = AppController.getInstance().getCurrentActivity()
        // An open player has its list refreshed in place; any other foreground activity leads to a
        // new player screen.
        if (mActivity is VideoPlayerActivity) {
            // FREE_FOR_EVER users get exactly the given list, passed with false; other users get a
            // recommended list fetched asynchronously, which arrives later in RecommendedValues.
            if (ActiveUserType.isFREE_FOR_EVER()) {
                (AppController.getInstance()
                    .getCurrentActivity() as VideoPlayerActivity).refreshLocalNotifyVideoList(
                    mVideoList,
                    false
                )
            } else {
                val recommendedVideosTask: RecommendedVideosTask = RecommendedVideosTask(this@LocalNotificationHelper)
                // The task is seeded with the first id, so the list must not be empty;
                // playVideoPushDialog calls here only when its size is above 0.
                recommendedVideosTask.execute(mVideoList[0], AppState.LocalNotificationVideoLanguage)
            }
        } else {
            val args: Bundle = Bundle()
            // Only FREE_FOR_EVER users pass a playlist; for everyone else myPlaylist is null and
            // isRecommendedList follows isSubscribedUser.
            if (ActiveUserType.isFREE_FOR_EVER()) {
                args.putStringArrayList("myPlaylist", mVideoList)
            } else {
                args.putStringArrayList("myPlaylist", null)
            }
            args.putString("videoId", mVideoList[0])
            // Locale.ENGLISH keeps the formatting of the category template independent of the
            // device locale; an empty category name still formats.
            val formattedString: String = String.format(
                Locale.ENGLISH,
                AppController.getInstance().getString(R.string.txt_certain_category),
                mCategoryName
            )
            args.putString("playingFromKey", formattedString)
            args.putBoolean("isRecommendedList", ActiveUserType.isSubscribedUser())
            args.putString("player_language", AppState.LocalNotificationVideoLanguage)
            NavigationManager.getInstance()
                .setVideoPlayerActivity(AppController.getInstance().getCurrentActivity(), args)
        }
    }


    /**
     * Does nothing unless the app is in the foreground or the type is one of the three constants.
     * Each type passes its own message, button text and request id, and that id comes back to the
     * listener callbacks below. PREMIUM_VIDEO shows the same message as FREE_VIDEO_OOPS_MSG but
     * adds the okay button text.
     */
    private fun showOopsDialog(type: Int) {
        Logger.log("CheckLocalNotification", "showOopsDialog type " + "" + type)
        if (AppState.IsAppInForeground) {
            when (type) {
                FREE_VIDEO_OOPS_MSG -> {
                    SubscriptionManager.getInstance().getSubscriptionValidation()
                        .setActiveInternetView(
                            AppController.getInstance().getCurrentActivity(),
                            AppController.getInstance().getString(R.string.oops_key),
                            "",
                            AppController.getInstance().getString(R.string.free_video_oops_msg_key),
                            "",
                            "",
                            (this@LocalNotificationHelper as DialogButtonListener?)!!,
                            29012018
                        )
                }

                LOCKED_VIDEO_OOPS_MSG -> {
                    SubscriptionManager.getInstance().getSubscriptionValidation()
                        .setActiveInternetView(
                            AppController.getInstance().getCurrentActivity(),
                            AppController.getInstance().getString(R.string.oops_key),
                            "",
                            AppController.getInstance().getString(R.string.locked_video_oops_msg_key),
                            AppController.getInstance().getString(R.string.okay_line),
                            "",
                            (this@LocalNotificationHelper as DialogButtonListener?)!!,
                            30012018
                        )
                }

                PREMIUM_VIDEO -> {
                    SubscriptionManager.getInstance().getSubscriptionValidation()
                        .setActiveInternetView(
                            AppController.getInstance().getCurrentActivity(),
                            AppController.getInstance().getString(R.string.oops_key),
                            "",
                            AppController.getInstance().getString(R.string.free_video_oops_msg_key),
                            AppController.getInstance().getString(R.string.okay_line),
                            "",
                            (this@LocalNotificationHelper as DialogButtonListener?)!!,
                            30012019
                        )
                }

                else -> {}
            }
        }
    }

    /**
     * Both dialog callbacks only log the request id; pressing a button changes no state and
     * navigates nowhere.
     */
    override fun onCancelBtnClickListener(requestId: Int) {
        Logger.log("CheckLocalNotification", "showOopsDialog OnCancelBtnClickListener " + requestId)
    }

    override fun onDialogDownloadBtnClickListener(requestId: Int) {
        Logger.log(
            "CheckLocalNotification",
            "showOopsDialog OnDialogDownloadBtnClickListener " + requestId
        )
    }

    /**
     * Checks the language, picks a dialog type and shows a PushDialog for the given id.
     */
    fun LocalVideoNotifyPlayVideo(mLocalNotifyVideoId: String, mLockedVideo: Boolean) {
        // A notification in a language other than the user's is discarded, and the pending id in
        // AppState is cleared.
        if (ActiveUserType.getLanguage() != AppState.LocalNotificationVideoLanguage) {
            AppState.LocalNotificationVideoId = null
            return
        }

        // The type stays 1 unless a FREE_FOR_EVER user's free list lacks this id. For example, a
        // FREE_FOR_EVER user with id X outside the free list gets 2, while any other user always
        // gets 1.
        var type = 1
        if (ActiveUserType.isFREE_FOR_EVER()) {
            if (!AppDataStore.getInstance().getmOnlyForFreeUserVideoList().contains(mLocalNotifyVideoId)) {
                type = 2
            }
        }
        // Dismissing first means at most one PushDialog from this helper is on screen.
        if (pushDialog != null) {
            pushDialog!!.dismiss()
        }
        pushDialog = PushDialog.getPushDialogInstance(mLocalNotifyVideoId, type)
        // getPushDialogInstance can return null; in that case nothing is shown and pushDialog
        // stays null.
        if (pushDialog != null) {
            pushDialog!!.show(
                AppController.getInstance().getCurrentActivity().getSupportFragmentManager(),
                "PushDialog"
            )
        }
    }

    /**
     * Puts the tapped id first and then appends the rest of its category, or the free-only list
     * for FREE_FOR_EVER users, skipping the tapped id so it appears once.
     */
    fun playVideoPushDialog(mLocalNotifyVideoId: String) {
        try {
            // Clearing the pending id happens before anything else, so it stays cleared even when
            // a later step throws into the catch.
            AppState.LocalNotificationVideoId = null
            Logger.log(
                "CheckLocalNotification", "mLocalNotifyVideoId " + "" + mLocalNotifyVideoId + ", "
                        + ActiveUserType.isPromoCodeUser() + ", " + ActiveUserType.isSubscribedUser()
            )

            // Locked ids never reach the player; the locked oops dialog is shown instead.
            if (AppDataStore.getInstance().getmLockedIDList().contains(mLocalNotifyVideoId)) {
                Logger.log("CheckLocalNotification", "Notification videoId is locked video $mLocalNotifyVideoId")
                showOopsDialog(LOCKED_VIDEO_OOPS_MSG)
            } else {
                val videoPropertyData: CategoryProperty? =
                    AppDataStore.getInstance().getVideoPropertyList(mLocalNotifyVideoId)
                val mVideoList: ArrayList<String> = ArrayList()
                mVideoList.add(mLocalNotifyVideoId)
                val mVideoIdList: ArrayList<String> = ArrayList()
                // Without category data the list is cleared, so the size check below skips
                // navigation and nothing opens.
                if (videoPropertyData != null && videoPropertyData.getVideoCategoryName() != null) {
                    Logger.log(
                        "CheckLocalNotification",
                        "mVideoList LocalNotificationVideoLanguage = " + AppState.LocalNotificationVideoLanguage
                                + ",  = " + videoPropertyData.getVideoCategoryName() + " "
                    )
                    if (ActiveUserType.isFREE_FOR_EVER()) {
                        mVideoIdList.addAll(
                            AppDataStore.getInstance().getmOnlyForFreeUserVideoList()
                        )
                    } else {
                        // The !! throws if the repository returns null; the catch at the end then
                        // only prints the stack trace.
                        mVideoIdList.addAll(
                            CategoryRepository.getVideoWithCategory(
                                AppState.LocalNotificationVideoLanguage,
                                videoPropertyData.getVideoCategoryName()
                            )!!
                        )
                    }
                    if (mVideoIdList.size > 0) {
                        // For example, tapped B with category [A, B, C] gives the playlist [B, A,
                        // C].
                        for (mId: String in mVideoIdList) {
                            if (mId != mLocalNotifyVideoId) mVideoList.add(mId)
                        }
                    }
                } else {
                    mVideoList.clear()
                }

                Logger.log(
                    "CheckLocalNotification",
                    ("LocalNotificationVideoType....." + AppDataStore.getInstance().getmOnlyForFreeUserVideoList()
                            + ", " + mVideoList)
                )
                if (mVideoList.size > 0) {
                    Logger.log(
                        "CheckLocalNotification",
                        "LocalNotificationVideoType${AppState.LocalNotificationVideoType}, $mVideoList"
                    )
                    // Only video type "2" moves a random entry to the front; any other value keeps
                    // the tapped id first. For example, [B, A, C] with random index 2: C is
                    // removed to give [B, A], then inserted at 0 to give [C, B, A].
                    if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoType)) {
                        if (AppState.LocalNotificationVideoType.equals("2")) {
                            // move a randomly chosen video to the front
                            val shuffleValue: String = mVideoList.get(
                                Random().nextInt(
                                    mVideoList.size
                                )
                            )
                            mVideoList.remove(shuffleValue)
                            mVideoList.add(0, shuffleValue)
                        }
                    }
                    Logger.log(
                        "CheckLocalNotification",
                        "IsSubscribeScreenFromPlaylist " + false
                    )
                    // The category is both stored and passed on, because RecommendedValues needs
                    // it when the asynchronous result arrives.
                    val mCategoryName: String =
                        if (videoPropertyData != null && videoPropertyData.getVideoCategoryName() != null) videoPropertyData.getVideoCategoryName() else ""
                    this.mCategoryName = mCategoryName
                    navigatePlayerScreen(mVideoList, mCategoryName)
                }
            }
        } catch (mException: Exception) {
            // Any exception is only printed, and the user sees no error.
            mException.printStackTrace()
        }
    }

    /**
     * A null or empty result is ignored. If a player is in the foreground now, its list is
     * replaced with the flag true; otherwise the player opens with the category stored by the last
     * playVideoPushDialog.
     */
    override fun RecommendedValues(mRecommendedVideoId: ArrayList<String>?) {
        if (mRecommendedVideoId != null && mRecommendedVideoId.size > 0) {
            val mActivity = AppController.getInstance().getCurrentActivity()
            if (mActivity is VideoPlayerActivity) {
                (AppController.getInstance()
                    .getCurrentActivity() as VideoPlayerActivity).refreshLocalNotifyVideoList(
                    mRecommendedVideoId,
                    true
                )
            } else {
                navigatePlayerScreen(mRecommendedVideoId, mCategoryName)
            }
        }
    }

    /**
     * Posts a notification whose tap opens SplashActivity with the payload as extras. When
     * isNotifyWhenAppClosed is true, data goes under "aps"; otherwise data is the video id and
     * title is also sent as popupsubtitle. Every call notifies with id 1, so each notification
     * replaces the previous one.
     */
    fun sendNotification(
        mainTitle: String, title: String, subTitle: String,
        data: String, imageUrl: String, isNotifyWhenAppClosed: Boolean
    ) {
        val inst: AppController = AppController.getInstance()
        val intent: Intent = Intent(inst, SplashActivity::class.java)
        // SINGLE_TOP with CLEAR_TOP brings an existing SplashActivity forward and clears
        // activities above it, instead of stacking another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (isNotifyWhenAppClosed) {
            intent.putExtra("aps", data)
        } else {
            intent.putExtra("videoid", data)
            intent.putExtra("popupsubtitle", title)
        }
        intent.putExtra("popuptitle", mainTitle)
        intent.putExtra("popupmessage", subTitle)
        val notifyId: Int = 1
        var pendingIntent: PendingIntent? = null

        // Android 12 and later require an explicit mutability flag; there a random request code is
        // used. Earlier versions use the fixed code 1 with FLAG_UPDATE_CURRENT, so each call
        // overwrites the extras of that one PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(
                inst, getRandom(),
                intent, PendingIntent.FLAG_MUTABLE
            )
        } else {
            pendingIntent = PendingIntent.getActivity(
                inst, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        val notificationId: String = AppController.getInstance().getString(R.string.notification_channel_id)
        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        var bigPictureStyle: NotificationCompat.BigPictureStyle = NotificationCompat.BigPictureStyle()
        // The image is downloaded on the calling thread. An IOException leaves image null, and the
        // style is then applied with a null bitmap.
        if (!AppUtils.isNullOrEmpty(imageUrl)) {
            var image: Bitmap? = null
            try {
                val `in`: InputStream = URL(imageUrl).getContent() as InputStream
                image = `in`.use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            bigPictureStyle.bigPicture(image)
        }
        // Priority 1 is PRIORITY_HIGH, which affects devices before Android 8; from Android 8 on,
        // the channel importance applies.
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(inst, notificationId)
            .setSmallIcon(R.mipmap.ic_notification)
            .setStyle(bigPictureStyle)
            .setContentTitle(title).setContentText(subTitle)
            .setAutoCancel(true).setSound(defaultSoundUri)
            .setPriority(1)
            .setContentIntent(pendingIntent)

        val notificationManager: NotificationManager =
            AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist from Android 8. If a channel with this id already exists, the call does
        // not apply changed light or vibration settings to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName: String = AppController.getInstance().getString(R.string.default_notification)
            val notificationChannel =
                NotificationChannel(notificationId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableLights(true)
            notificationChannel.setLightColor(4)
            // Pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms, then vibrate 1000 ms.
            notificationChannel.setVibrationPattern(longArrayOf(0, 1000, 500, 1000))
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        notificationManager.notify(1, builder.build())
    }

    /**
     * getInstance creates one instance on its first call and returns it afterwards, so dialog and
     * category state carry over between notifications.
     */
    companion object {
        private var mInstance: LocalNotificationHelper? = null
        const val tag: String = "CheckLocalNotification"
        /**
         * Type codes accepted by showOopsDialog.
         */
        const val FREE_VIDEO_OOPS_MSG: Int = 1
        const val LOCKED_VIDEO_OOPS_MSG: Int = 2
        const val PREMIUM_VIDEO: Int = 3

        fun getInstance(): LocalNotificationHelper {
            if (mInstance == null) {
                mInstance = LocalNotificationHelper()
            }
            return mInstance!!
        }
    }
}
