/*
 * Wraps one ExoPlayer: init builds the player, registers this object as its listener and attaches
 * it to a view, then setSource prepares a progressive media source from a path string and starts
 * playback. The contentPosition field carries a resume point across reset, which records where
 * playback stood and then releases the player. Playback state changes become calls on a single
 * PlayerStateListener. Both release and reset leave player null, so init must run again before the
 * next setSource.
 */
package com.syvinor.nurseryrhymespro.player;

import logging.Logger;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Keep;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class PlayerManager implements Player.Listener {

  private final String logTag = "PlayerManager";
  /**
   * Resume point in milliseconds. reset stores it and the next setSource uses it once: a reset at
   * 12000 makes that setSource seek to 12000, and any later call starts from 0.
   */
  private long contentPosition = 0;
  private PlayerStateListener callBackListener;
  public ExoPlayer player;

  @Keep
  private MediaSource buildMediaSource(Uri uri, Context context) {
    Logger.log(logTag, "buildMediaSource uri ");

    // The package name is passed as the user-agent string for HTTP requests made by this source.
    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, context.getPackageName());

    return new ProgressiveMediaSource.Factory(dataSourceFactory)
      .createMediaSource(MediaItem.fromUri(uri));

  }

  public ExoPlayer getPlayer() {
    return player;
  }


  public void init(Context context, StyledPlayerView playerView) {
    player = new ExoPlayer.Builder(context).build();
    player.addListener(this);
    playerView.setPlayer(player);
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
  }

  @Override
  public void onPositionDiscontinuity(int reason) {
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // Only READY and ENDED reach the listener; every other state, including buffering and idle, is
    // dropped, and a null listener means no callbacks at all.
    switch (playbackState) {
      case Player.STATE_READY:
        if (callBackListener != null) callBackListener.OnPlayerStateReady();
        break;
      case Player.STATE_ENDED:
        if (callBackListener != null) callBackListener.OnPlayerStateEnd();
        break;
      default:
        break;
    }
  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {
  }

  public void onSeekProcessed() {
  }

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
  }

  public void release() {
    if (player != null) {
      player.release();
      player = null;
    }
  }

  public void reset() {
    if (player != null) {
      // The position is read before release because the released player can no longer be queried.
      contentPosition = player.getCurrentPosition();
      player.release();
      player = null;

    }
  }

  public void setCallBackListener(PlayerStateListener callBackListener) {
    this.callBackListener = callBackListener;
  }


  public void setSource(Context context, String videoPath, boolean isRepeat) {
    // The seek is issued before prepare so the new source starts at the saved position.
    player.seekTo(contentPosition);
    contentPosition = 0;

    Uri uri = Uri.parse(videoPath);
    MediaSource mediaSource = buildMediaSource(uri,
      context);
    // Passing false for resetPosition keeps the seek above instead of starting from the default
    // position.
    player.prepare(mediaSource, false, false);

    player.setPlayWhenReady(true);

    if (isRepeat) {
      player.setRepeatMode(Player.REPEAT_MODE_ALL);
    }

  }


  //player state listener
  public interface PlayerStateListener {
    void OnPlayerStateReady();

    void OnPlayerStateEnd();

    void OnPlayerStateBuffering();

    void OnPlayerStateIdle();

  }


}
