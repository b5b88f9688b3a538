/*
 * Holds AES key text and cipher settings; CTR mode works as a stream cipher, so no padding is
 * needed.
 */
package com.syvinor.nurseryrhymespro.constant;

import androidx.annotation.Keep;

@Keep
public class EncryptKey {
    public static final String AES_PASSWORD = "AES_KEY_16_BYTES";
    public static final String AES_TRANSFORMATION = "AES/CTR/NoPadding";
    public static final String AES_ALGORITHM = "AES";

}
