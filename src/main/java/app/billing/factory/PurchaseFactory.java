package app.billing.factory;

import billing.Billing;

/**
 * Builds purchases: an empty one, or one from its data and options.
 */
public interface PurchaseFactory {
    Billing.Purchase createDefault();

    Billing.Purchase create(PurchaseData data, PurchaseOptions options);
}
