/*
 * Returns a new AudioFocusRequest.Builder for the given focus gain value.
 */
package com.syvinor.nurseryrhymespro.fragment;

import android.media.AudioFocusRequest;

public abstract class AudioFocusRequests {
    public static AudioFocusRequest.Builder createAudioFocusBuilder(int gain) {
        return new AudioFocusRequest.Builder(gain);
    }
}
