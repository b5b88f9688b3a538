package contracts;

import com.syvinor.nurseryrhymespro.subscription.model.SubsProductObj;

/**
 * The user's actions on the subscription screen.
 */
public interface TimeStampListener {
    void onSubscribed(SubsProductObj product);

    void onRestoreBtnClicked(boolean fromButton);

    void onAutoRenewalClicked();
}
