package app.layout;

import app.subscription.SubscriptionValidationOnScreen;
import app.subscription.SubscriptionValidator;

import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;

/**
 * Holds the app's one subscription validator of each kind, made on first use, and hands out
 * the parental gate dialog.
 */
public class SubscriptionManager {

    private static SubscriptionManager mInstance;
    private SubscriptionValidator mSubscriptionValidation;
    private SubscriptionValidationOnScreen mSubscriptionValidationOnScreen;
    private ParentalControlDialog2 mParentalControlDialog;

    public static synchronized SubscriptionManager getInstance() {
        if (mInstance == null) {
            mInstance = new SubscriptionManager();
        }
        return mInstance;
    }

    public SubscriptionValidator getSubscriptionValidation() {
        if (mSubscriptionValidation == null) {
            mSubscriptionValidation = new SubscriptionValidator();
        }
        return mSubscriptionValidation;
    }

    public SubscriptionValidationOnScreen getSubscriptionValidationOnScreen() {
        if (mSubscriptionValidationOnScreen == null) {
            mSubscriptionValidationOnScreen = new SubscriptionValidationOnScreen();
        }
        return mSubscriptionValidationOnScreen;
    }

    /** A new parental gate, or null while the one handed out last is still shown. */
    public ParentalControlDialog2 getParentalControlDialog() {
        if (mParentalControlDialog != null && mParentalControlDialog.isAdded()) {
            return null;
        }
        mParentalControlDialog = new ParentalControlDialog2();
        return mParentalControlDialog;
    }

    /** Drops the validators, so the next use starts from a new one. */
    public void ClearInstance() {
        mSubscriptionValidation = null;
        mSubscriptionValidationOnScreen = null;
    }
}
