package app.billing.factory;

import billing.Billing;

/**
 * A purchase as PurchaseFactoryImpl builds it: its data and options, both null for the default one.
 */
public final class PurchaseRecord implements Billing.Purchase {
    private final PurchaseData data;
    private final PurchaseOptions options;

    public PurchaseRecord() {
        this(null, null);
    }

    public PurchaseRecord(PurchaseData data, PurchaseOptions options) {
        this.data = data;
        this.options = options;
    }
}
