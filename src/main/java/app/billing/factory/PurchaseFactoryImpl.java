/*
 * Implements PurchaseFactory by constructing a new PurchaseRecord on each call, either with no
 * arguments or from the given data and options.
 */
package app.billing.factory;

import billing.Billing;

public final class PurchaseFactoryImpl implements PurchaseFactory {
    @Override
    public Billing.Purchase createDefault() {
        return new PurchaseRecord();
    }

    @Override
    public Billing.Purchase create(PurchaseData data,
                                   PurchaseOptions options) {
        return new PurchaseRecord(data, options);
    }
}
