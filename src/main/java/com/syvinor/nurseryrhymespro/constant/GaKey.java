/*
 * Declares no members, so it holds no constants and no behavior.
 */
package com.syvinor.nurseryrhymespro.constant;

import androidx.annotation.Keep;

@Keep
public interface GaKey {

}
