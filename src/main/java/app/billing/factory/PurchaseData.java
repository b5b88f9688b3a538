package app.billing.factory;

/**
 * The data of a purchase handed to PurchaseFactory.create.
 */
public final class PurchaseData {
}
