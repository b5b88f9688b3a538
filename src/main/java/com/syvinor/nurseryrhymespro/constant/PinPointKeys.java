package com.syvinor.nurseryrhymespro.constant;

import androidx.annotation.Keep;

/**
 * Members here are implicitly public, static and final, and are inlined into callers.
 */
@Keep
public interface PinPointKeys {


    // Pin point track key event and value
    String newvideodetails = "newvideodetails";


}
