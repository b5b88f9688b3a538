/*
 * Holds one subscription product's details for display and purchase state as a mutable bean whose
 * setters store values unchanged and whose getters return them. Unlike PurchaseInfo it is not
 * Serializable, keeps the price as a primitive long that reads 0 until set, and adds a feature
 * list, an offer text and a show flag. Free trial is on by default with the text "3", and the show
 * flag also starts true. The feature list is shared by reference in both directions, so changes
 * made through getmFeatures or to a list passed to setmFeatures show up in this object.
 */
package app.billing.model;

import java.util.ArrayList;

public class SubscriptionInfo {

    private String mDescription, mName, mTitle;
    private String mID;
    private String mPriceText, mCurrency;
    /**
     * Primitive, so a price never set reads 0; both getPrice and getSubscriptionPrice return this
     * one field.
     */
    private long mPrice;
    private String mPurchaseToken, mGracePeriod, mPurchaseDate, mDeveloperPayload, mStoreDescription;
    /**
     * There is no grace-period expiry time here, only the grace period text.
     */
    private long mPurchaseTime, mExpiryTime;
    private int mPurchaseState;
    private boolean isAutoRenewing, isSubscription;
    private int paymentState;
    /**
     * Starts as an empty list so addFeatures works before setmFeatures is ever called.
     */
    private ArrayList<String> mFeatures= new ArrayList<>();
    /**
     * Defaults to true, the opposite of PurchaseInfo, so a caller that never sets it sees the
     * trial as enabled.
     */
    private boolean isFreeTrialPeriodEnable = true;
    private String freeTrialPeriod = "3";
    /**
     * True by default; only setSubscriptionShow changes it.
     */
    private boolean isSubscriptionShow = true;
    /**
     * Null until setSubscriptionOffer is called.
     */
    private String mSubscriptionOffer;

    /**
     * Appends to the end in call order and keeps duplicates; adding "A" twice gives a list of two
     * entries.
     */
    public void addFeatures(String feature) {
        mFeatures.add(feature);
    }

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

    public String getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public int getPaymentState() {
        return paymentState;
    }

    /**
     * Returns the same field as getSubscriptionPrice, so either getter gives the same value.
     */
    public long getPrice() {
        return mPrice;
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

    public String getSubscriptionOffer() {
        return mSubscriptionOffer;
    }

    public long getSubscriptionPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the live list rather than a copy, so a caller's add or clear changes this object's
     * features.
     */
    public ArrayList<String> getmFeatures() {
        return mFeatures;
    }

    public boolean isAutoRenewing() {
        return isAutoRenewing;
    }

    public boolean isFreeTrialPeriodEnable() {
        return isFreeTrialPeriodEnable;
    }

    public boolean isSubscription() {
        return isSubscription;
    }

    public boolean isSubscriptionShow() {
        return isSubscriptionShow;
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

    public void setFreeTrialPeriod(String freeTrialPeriod) {
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public void setFreeTrialPeriodEnable(boolean freeTrialPeriodEnable) {
        isFreeTrialPeriodEnable = freeTrialPeriodEnable;
    }

    public void setGracePeriod(String mGracePeriod) {
        this.mGracePeriod = mGracePeriod;
    }

    public void setID(String mID) {
        this.mID = mID;
    }

    public void setIsAutoRenewing(boolean isAutoRenewing) {
        this.isAutoRenewing = isAutoRenewing;
    }

    public void setIsSubscription(boolean subscription) {
        isSubscription = subscription;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setPaymentState(int paymentState) {
        this.paymentState = paymentState;
    }

    /**
     * Takes a whole long, so any fractional part must be dropped or scaled by the caller before it
     * is stored.
     */
    public void setPrice(long mPrice) {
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

    public void setSubscriptionOffer(String mSubscriptionOffer) {
        this.mSubscriptionOffer = mSubscriptionOffer;
    }

    public void setSubscriptionShow(boolean subscriptionShow) {
        isSubscriptionShow = subscriptionShow;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Stores the given list itself, so later addFeatures calls write into the caller's list, and
     * passing null makes the next addFeatures throw NullPointerException.
     */
    public void setmFeatures(ArrayList<String> mFeatures) {
        this.mFeatures = mFeatures;
    }
}
