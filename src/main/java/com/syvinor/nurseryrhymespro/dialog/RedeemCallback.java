/*
 * Receives redeem results: a success message, an error message, or a close-button click.
 */
package com.syvinor.nurseryrhymespro.dialog;

public interface RedeemCallback {
    public abstract void OnRedeemActivationSuccess(String message);
    public abstract void OnRedeemError(String message);
    public abstract void OnRedeemCloseButtonClicked();
}
