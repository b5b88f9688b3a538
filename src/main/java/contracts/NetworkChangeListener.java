/*
 * Seven callbacks with no state of their own: products arrive as an ArrayList of SubsProductObj,
 * purchases as billing-library Purchase lists, and the expiry title is keyed by a product id
 * string.
 */
package contracts;

import com.android.billingclient.api.Purchase;
import com.syvinor.nurseryrhymespro.subscription.model.SubsProductObj;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscription screen as its presenter (SubscriptionPresenter) sees it.
 */
public interface NetworkChangeListener {
    void checkTimeStamp();

    void loadProducts(ArrayList<SubsProductObj> products);

    void productSubscribed(List<Purchase> purchases);

    void queryPurchaseRecord(List<Purchase> purchases);

    void hideProgressBar();

    void showProgressBar();

    void setExpiryDateAndTittle(String productId);
}
