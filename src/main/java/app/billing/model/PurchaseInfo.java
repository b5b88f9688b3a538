/*
 * Holds one purchase's store and product details as a mutable, Serializable bean in which every
 * field is written by a setter and read by a getter with no checks or conversion. Java
 * serialization includes all of these fields because none is transient. Free trial is off by
 * default, while the trial period starts as the text "3". Text and numeric fields stay
 * independent: nothing links the purchase date string to the purchase time, or the price text to
 * the numeric price.
 */
package app.billing.model;

import java.io.Serializable;

public class PurchaseInfo implements Serializable {

    /**
     * Null until set; getters hand back whatever the setters stored, including null.
     */
    private String mDescription, mName, mTitle;
    private String mID;
    private String mPriceText, mCurrency;
    private String mPurchaseToken, mGracePeriod, mPurchaseDate, mDeveloperPayload, mStoreDescription;
    /**
     * Boxed, so it stays null until setPrice is called, and unboxing it to a double before then
     * throws NullPointerException.
     */
    private Double mPrice;
    /**
     * Primitive times read 0 until set, so 0 cannot be told apart from "never set".
     */
    private long mPurchaseTime, mExpiryTime, mGracePeriodExpiryTime;
    private int mPurchaseState;
    private boolean isAutoRenewing, isSubscription, isOfferCode;
    private int paymentState;
    /**
     * Off by default, so the trial period below has no meaning until a caller enables it.
     */
    private boolean isFreeTrialPeriodEnable = false;
    /**
     * Stored as text and never parsed, so any string, including one that is not a number, is kept
     * as given.
     */
    private String freeTrialPeriod = "3";

    public String getCurrency() {
        return mCurrency;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public long getExpiryTime() {
        return mExpiryTime;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public String getGracePeriod() {
        return mGracePeriod;
    }

    public long getGracePeriodExpiryTime() {
        return mGracePeriodExpiryTime;
    }

    public String getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public int getPaymentState() {
        return paymentState;
    }

    public String getPriceText() {
        return mPriceText;
    }

    public String getPurchaseDate() {
        return mPurchaseDate;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getStoreDescription() {
        return mStoreDescription;
    }

    /**
     * Returns the value stored by setPrice; the getter and setter names differ but share the one
     * field.
     */
    public Double getSubscriptionPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isAutoRenewing() {
        return isAutoRenewing;
    }

    public boolean isFreeTrialPeriodEnable() {
        return isFreeTrialPeriodEnable;
    }

    public boolean isOfferCode() {
        return isOfferCode;
    }

    public boolean isSubscription() {
        return isSubscription;
    }

    public void print() {
    }

    public void setCurrency(String mCurrency) {
        this.mCurrency = mCurrency;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setDeveloperPayload(String mDeveloperPayload) {
        this.mDeveloperPayload = mDeveloperPayload;
    }

    public void setExpiryTime(long mExpiryTime) {
        this.mExpiryTime = mExpiryTime;
    }

    /**
     * Independent of the enable flag; setting a period does not turn the trial on.
     */
    public void setFreeTrialPeriod(String freeTrialPeriod) {
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public void setFreeTrialPeriodEnable(boolean freeTrialPeriodEnable) {
        isFreeTrialPeriodEnable = freeTrialPeriodEnable;
    }

    public void setGracePeriod(String mGracePeriod) {
        this.mGracePeriod = mGracePeriod;
    }

    public void setGracePeriodExpiryTime(long mGracePeriodExpiryTime) {
        this.mGracePeriodExpiryTime = mGracePeriodExpiryTime;
    }

    public void setID(String mID) {
        this.mID = mID;
    }

    public void setIsAutoRenewing(boolean isAutoRenewing) {
        this.isAutoRenewing = isAutoRenewing;
    }

    /**
     * Only sets the flag; it does not change any price or expiry fields to match.
     */
    public void setIsSubscription(boolean subscription) {
        isSubscription = subscription;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setOfferCode(boolean offerCode) {
        isOfferCode = offerCode;
    }

    public void setPaymentState(int paymentState) {
        this.paymentState = paymentState;
    }

    /**
     * Accepts null, which makes getSubscriptionPrice return null again.
     */
    public void setPrice(Double mPrice) {
        this.mPrice = mPrice;
    }

    public void setPriceText(String mPriceText) {
        this.mPriceText = mPriceText;
    }

    public void setPurchaseDate(String mPurchaseDate) {
        this.mPurchaseDate = mPurchaseDate;
    }

    public void setPurchaseState(int mPurchaseState) {
        this.mPurchaseState = mPurchaseState;
    }

    public void setPurchaseTime(long mPurchaseTime) {
        this.mPurchaseTime = mPurchaseTime;
    }

    public void setPurchaseToken(String mPurchaseToken) {
        this.mPurchaseToken = mPurchaseToken;
    }

    public void setStoreDescription(String mStoreDescription) {
        this.mStoreDescription = mStoreDescription;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
