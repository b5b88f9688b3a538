package com.syvinor.nurseryrhymespro.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import androidx.annotation.RawRes
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import logging.Logger

/**
 * Plays the short sound effects (raw resources) in a started service, one MediaPlayer per sound.
 * Nothing plays while the "Game_sound_key" setting is off; turning it off stops what is playing.
 */
class SoundService : Service() {

    private val mPlayers = HashMap<Int, MediaPlayer>()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val resId = intent?.getIntExtra(EXTRA_RES_ID, 0) ?: 0
        when (intent?.action) {
            ACTION_PLAY -> play(resId)
            ACTION_STOP_SOUND -> release(resId)
            ACTION_STOP -> stopSelf()
        }
        return START_NOT_STICKY
    }

    /**
     * A sound that is still playing starts again from the beginning.
     */
    private fun play(@RawRes resId: Int) {
        release(resId)
        try {
            val player = MediaPlayer.create(this, resId) ?: return
            player.setOnCompletionListener { release(resId) }
            mPlayers[resId] = player
            player.start()
        } catch (e: Exception) {
            Logger.debug(TAG, "play $resId failed: $e")
        }
    }

    private fun release(@RawRes resId: Int) {
        mPlayers.remove(resId)?.release()
    }

    override fun onDestroy() {
        for (player in mPlayers.values) player.release()
        mPlayers.clear()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "SoundService"
        private const val ACTION_PLAY = "com.syvinor.nurseryrhymespro.service.sound.play"
        private const val ACTION_STOP_SOUND = "com.syvinor.nurseryrhymespro.service.sound.stop_sound"
        private const val ACTION_STOP = "com.syvinor.nurseryrhymespro.service.sound.stop"
        private const val EXTRA_RES_ID = "resId"

        fun playSound(context: Context?, @RawRes resId: Int) {
            if (context == null || !PreferenceData.getInstance().getBooleanData("Game_sound_key")) return
            send(context, ACTION_PLAY, resId)
        }

        fun stopSound(context: Context?, @RawRes resId: Int) {
            if (context == null) return
            send(context, ACTION_STOP_SOUND, resId)
        }

        fun stop(context: Context?) {
            if (context == null) return
            send(context, ACTION_STOP, 0)
        }

        /**
         * The setting itself is stored by the settings switch; here switching off stops the sounds
         * that are playing.
         */
        fun toggleEffects(context: Context?, enabled: Boolean) {
            if (!enabled) stop(context)
        }

        private fun send(context: Context, action: String, @RawRes resId: Int) {
            try {
                context.startService(
                    Intent(context, SoundService::class.java).setAction(action).putExtra(EXTRA_RES_ID, resId)
                )
            } catch (e: IllegalStateException) {
                // a service can't be started while the app is in the background
                Logger.debug(TAG, "$action not sent: $e")
            }
        }
    }
}
