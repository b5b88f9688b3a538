package com.spotify.sdk.android.auth;

import java.io.Serializable;

/**
 * Stand-in for AuthorizationResponse of Spotify's Android auth SDK (com.spotify.sdk.android.auth),
 * which no registry serves here: the answer of the sign-in, an authorization code, or EMPTY when
 * the sign-in gave nothing back.
 */
public class AuthorizationResponse implements Serializable {

    public enum Type {
        CODE,
        EMPTY
    }

    private final Type mType;
    private final String mCode;
    private final String mError;

    AuthorizationResponse(Type type, String code, String error) {
        mType = type;
        mCode = code;
        mError = error;
    }

    public String getCode() {
        return mCode;
    }

    public String getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "AuthorizationResponse{type=" + mType + "}";
    }
}
