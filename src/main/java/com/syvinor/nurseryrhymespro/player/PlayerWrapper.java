/*
 * Owns one PlayerManager, created in the constructor and initialised against the given view, and
 * forwards source, listener and release calls to it.
 */
package com.syvinor.nurseryrhymespro.player;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public class PlayerWrapper {
  private PlayerManager playerManager;

  public PlayerWrapper(Context context, StyledPlayerView playerView) {
    this.playerManager = new PlayerManager();
    playerManager.init(context, playerView);
  }

  public ExoPlayer getExoPlayer() {
    return playerManager.getPlayer();
  }

  public PlayerManager getPlayerManager() {
    return playerManager;
  }

  public void setVideoSourcePath(Context context, String videoUri, boolean isRepeat) {
    if (playerManager != null) {
      playerManager.setSource(context, videoUri, isRepeat);
    }
  }

  public void setCallBackListener(PlayerManager.PlayerStateListener listener) {
    if (playerManager != null) {
      playerManager.setCallBackListener(listener);
    }
  }

  /**
   * Only the player is released; the manager is kept, so getExoPlayer returns null afterwards and
   * a new source can no longer be prepared.
   */
  public void releasePlayer() {
    if (playerManager != null) {
      playerManager.release();
    }
  }
}
