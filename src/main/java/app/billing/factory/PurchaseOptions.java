package app.billing.factory;

/**
 * The options of a purchase handed to PurchaseFactory.create.
 */
public final class PurchaseOptions {
}
