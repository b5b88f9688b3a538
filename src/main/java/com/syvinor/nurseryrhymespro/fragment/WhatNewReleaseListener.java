/*
 * Callback interface with one method for when a what's-new release view is dismissed.
 */
package com.syvinor.nurseryrhymespro.fragment;

public interface WhatNewReleaseListener {
    void onWhatNewReleaseDismissed();
}
