/*
 * Connects an Activity to the Play Billing client, loads subscription plans from AppDataStore,
 * fetches their store prices, and reports results to a NetworkChangeListener. init builds the
 * client, fills subsProductObjs from the stored plan table, and starts the connection. A
 * successful setup triggers querySkuDetails, and its async response writes title, price and
 * currency into each plan's SubscriptionInfo and keeps the ProductDetails for later billing flows.
 * launchSubscription uses those cached details to open the purchase sheet. onPurchasesUpdated
 * acknowledges completed purchases, and destroy releases the client, callback and Activity.
 */
package com.syvinor.nurseryrhymespro.subscription.presenter;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.PlistAdConfig;
import com.syvinor.nurseryrhymespro.subscription.model.SkuDetails;
import com.syvinor.nurseryrhymespro.subscription.model.SubsProductObj;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import config.AppConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import contracts.NetworkChangeListener;

import app.billing.model.PurchaseInfo;
import app.billing.model.SubscriptionInfo;

import app.subscription.SubscriptionUtil;

import kotlin.text.Regex;

import logging.Logger;

public final class SubscriptionPresenter implements PurchasesUpdatedListener, BillingClientStateListener {
    public static final String TAG = "SubscriptionPresenter111";
    /**
     * Kotlin-style companion holder with no members; the presenter exposes it only as this static
     * field.
     */
    public static final Companion Companion = new Companion(null);
    private BillingClient billingClient;
    /**
     * Receiver of every outcome: progress hiding, product lists, purchase records and timestamp
     * checks; each use is null-checked, so nulling it in destroy silences later async replies.
     */
    private NetworkChangeListener callback;
    private Activity context;
    /**
     * Set to true only in onBillingSetupFinished, after an OK setup result has dispatched the
     * product query.
     */
    private boolean isBillingSetupFinished;
    /**
     * Becomes true once a product-details response arrives with an OK code and a non-empty list.
     */
    private boolean isPriceLoaded;
    /**
     * Plans offered to the user, appended by initInAppProducts and later given SkuDetails by
     * onProductDetailsResponse; cleared in destroy.
     */
    private final ArrayList<SubsProductObj> subsProductObjs;
    /**
     * Raw Play ProductDetails from every OK response; launchSubscription searches this list, so a
     * plan cannot be bought until its details have arrived.
     */
    private final List<ProductDetails> skuDetailsObjs;

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Listener for one acknowledgePurchase call; it holds the presenter and the full list of
     * completed purchases from the same update.
     */
    public static final class ResAfterAck implements AcknowledgePurchaseResponseListener {
        final SubscriptionPresenter presenter;
        final List<Purchase> purchases;


        public ResAfterAck(SubscriptionPresenter subscriptionPresenter, List<Purchase> list) {
            this.presenter = subscriptionPresenter;
            this.purchases = list;
        }

        /**
         * Logs the result, then reports the whole purchase list whatever the response code. One
         * listener is created per purchase, so two completed purchases give two productSubscribed
         * calls, each with both purchases.
         */
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Logger.log(SubscriptionPresenter.TAG, "onPurchasesUpdated:: onAcknowledgePurchaseResponse " + responseCode + ", " + debugMessage);
            NetworkChangeListener callback = this.presenter.getCallback();
            if (callback != null) {
                callback.productSubscribed(this.purchases);
            }
        }
    }

    /**
     * Only stores references and creates empty lists; no billing work starts until init is called.
     */
    public SubscriptionPresenter(Activity activity, NetworkChangeListener networkChangeListener) {
        this.context = activity;
        this.callback = networkChangeListener;
        ArrayList<SubsProductObj> arrayList = new ArrayList<>();
        this.subsProductObjs = arrayList;
        this.skuDetailsObjs = new ArrayList();
    }

    public final NetworkChangeListener getCallback() {
        return this.callback;
    }

    public final void setCallback(NetworkChangeListener networkChangeListener) {
        this.callback = networkChangeListener;
    }

    /**
     * Reached for any non-OK purchase update, including a user cancel. It only hides the progress
     * bar and logs the code; nothing is retried.
     */
    private final void handlingResponseCode(Integer num) {
        NetworkChangeListener networkChangeListener = this.callback;
        if (networkChangeListener != null) {
            networkChangeListener.hideProgressBar();
        }
        Logger.log(TAG, "handlingResponseCode " + num);
    }

    /**
     * Reads the plan table and appends one SubsProductObj per distinct plan name, leaving its
     * trailing fields null until prices arrive. A null table leaves the list unchanged. The method
     * never clears the list first, so each call appends another set.
     */
    private final void initInAppProducts() {
        Map<String, SubscriptionInfo> subscriptionPropertyTable = AppDataStore.getInstance().getSubscriptionPropertyTable();
        if (subscriptionPropertyTable != null) {
            // Every plan except "Basic" is offered for purchase
            Map<String, SubscriptionInfo> purchasableTable = new LinkedHashMap<>();
            for (Map.Entry<String, SubscriptionInfo> entry : subscriptionPropertyTable.entrySet()) {
                if (!Intrinsics.areEqual(entry.getValue().getName(), "Basic")) {
                    purchasableTable.put(entry.getKey(), entry.getValue());
                }
            }

            List<Pair<String, SubscriptionInfo>> list = MapsKt.toList(purchasableTable);
            if (list != null) {
                // Keep only the first product for each plan name
                HashSet<String> names = new HashSet<>();
                ArrayList<Pair<String, SubscriptionInfo>> distinctList = new ArrayList<>();
                for (Pair<String, SubscriptionInfo> pair : list) {
                    if (names.add(pair.getSecond().getName())) {
                        distinctList.add(pair);
                    }
                }
                for (Pair<String, SubscriptionInfo> directoryPair : distinctList) {
                    ArrayList<SubsProductObj> arrayList = this.subsProductObjs;
                    SubscriptionInfo subscriptionInfo = directoryPair.getSecond();
                    String id = subscriptionInfo.getID();
                    String name = subscriptionInfo.getName();
                    String description = subscriptionInfo.getDescription();
                    String gracePeriod = subscriptionInfo.getGracePeriod();
                    Boolean isFreeTrialPeriodEnable = subscriptionInfo.isFreeTrialPeriodEnable();
                    String freeTrialPeriod = subscriptionInfo.getFreeTrialPeriod();
                    Boolean isSubscriptionShow = subscriptionInfo.isSubscriptionShow();
                    String subscriptionOffer = subscriptionInfo.getSubscriptionOffer();
                    // The last five constructor arguments are passed as null; SkuDetails is set
                    // later through setSkuDetails when a matching ProductDetails arrives.
                    arrayList.add(new SubsProductObj(id, name, description, gracePeriod, isFreeTrialPeriodEnable, freeTrialPeriod, isSubscriptionShow, subscriptionOffer, null, null, null, null, null));
                }
            }
        }

        Logger.log(TAG, "initInAppProducts:: loadProducts");
    }

    /**
     * Callback of queryProductDetailsAsync. Response code 0 is BillingResponseCode.OK. Only an OK,
     * non-empty result changes state, and checkTimeStamp runs afterward in every case.
     */
    private static final void onProductDetailsResponse(SubscriptionPresenter presenter, BillingResult billingResult, List<ProductDetails> list) {
        Logger.log(TAG, "querySkuDetailsAsync billingResult?.responseCode " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == 0 && (!list.isEmpty())) {
            // Appended, not replaced, so each successful query adds its products to the cache used
            // by launchSubscription.
            presenter.skuDetailsObjs.addAll(list);
            Logger.log(TAG, "querySkuDetailsAsync result " + list);

            for (SubsProductObj subsProductObj : presenter.subsProductObjs) {
                // This first scan only builds the "any:: true/false" log line; the matching
                // details are looked up again just below.
                StringBuilder sb = new StringBuilder();
                sb.append("any:: ");
                boolean found = false;
                for (ProductDetails details : list) {
                    if (Intrinsics.areEqual(details.getProductId(), subsProductObj.getId())) {
                        found = true;
                        break;
                    }
                }
                sb.append(found);
                Logger.log(TAG, sb.toString());

                ProductDetails productDetails = null;
                for (ProductDetails details : list) {
                    if (Intrinsics.areEqual(details.getProductId(), subsProductObj.getId())) {
                        productDetails = details;
                        break;
                    }
                }
                if (productDetails != null) {
                    Logger.log(TAG, "assign skuDetails:: " + productDetails.getProductId());
                    subsProductObj.setSkuDetails(SkuDetails.Companion.getInstance(productDetails));
                    // The store record is fetched by product id and changed in place, so other
                    // readers of AppDataStore see the store title and price.
                    SubscriptionInfo subscriptionPropertyTable = AppDataStore.getInstance().getSubscriptionPropertyTable(productDetails.getProductId());
                    String title = productDetails.getTitle();
                    // Replaces each whitespace character (tab, newline, space) with a plain space,
                    // so a title split over lines shows on one line.
                    subscriptionPropertyTable.setTitle(new Regex("\\s").replace(title, " "));
                    // Price comes from the first pricing phase of the first offer; other offers
                    // and phases are ignored here.
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                    ProductDetails.PricingPhase pricingPhase = null;
                    if (subscriptionOfferDetails != null) {
                        ProductDetails.SubscriptionOfferDetails offerDetails = subscriptionOfferDetails.get(0);
                        if (offerDetails != null) {
                            ProductDetails.PricingPhases pricingPhases = offerDetails.getPricingPhases();
                            if (pricingPhases != null) {
                                List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
                                if (pricingPhaseList != null) {
                                    pricingPhase = pricingPhaseList.get(0);
                                }
                            }
                        }
                    }
                    String currency = "";
                    String priceText;
                    // Without a pricing phase the price text, currency and micros fall back to "",
                    // "" and 0. Example: a phase with "$4.99", 4990000 micros and "USD" stores
                    // those three values, since micros are millionths of the currency unit.
                    if (pricingPhase == null || (priceText = pricingPhase.getFormattedPrice()) == null) {
                        priceText = "";
                    }
                    long priceAmountMicros = pricingPhase != null ? pricingPhase.getPriceAmountMicros() : 0L;
                    if (pricingPhase != null) {
                        String currencyCode = pricingPhase.getPriceCurrencyCode();
                        if (currencyCode != null) {
                            currency = currencyCode;
                        }
                    }
                    subscriptionPropertyTable.setPriceText(priceText);
                    subscriptionPropertyTable.setCurrency(new Regex("\\s").replace(currency, " "));
                    subscriptionPropertyTable.setDescription(productDetails.getDescription());
                    subscriptionPropertyTable.setPrice(priceAmountMicros);
                }
            }
            // The monthly offer is updated only after every matched plan has its store prices.
            presenter.isPriceLoaded = true;
            SubscriptionUtil.Companion.updateMonthlyOffer(presenter.subsProductObjs);
            // When paid subscriptions are enabled, the product list is not pushed from here; init
            // already chose what to show from the active record.
            if (!AppConfig.PaidSubscriptionIsAvailable) {
                Activity context = presenter.context;
                if (context != null) {
                    // loadProducts is posted to the Activity's UI thread; it is skipped if destroy
                    // has already cleared the context.
                    context.runOnUiThread(() -> notifyProductsLoaded(presenter));
                }
            }
        }
        NetworkChangeListener callback = presenter.callback;
        if (callback != null) {
            callback.checkTimeStamp();
        }
    }

    /**
     * Hands the current plan list, with any SkuDetails attached so far, to the callback.
     */
    private static final void notifyProductsLoaded(SubscriptionPresenter subscriptionPresenter) {
        NetworkChangeListener callback = subscriptionPresenter.callback;
        if (callback != null) {
            callback.loadProducts(subscriptionPresenter.subsProductObjs);
        }
    }

    /**
     * Forwards the owned-purchase list from restoreHistory without checking the response code; the
     * callback gets whatever list the client returned.
     */
    private static final void onPurchasesResponse(SubscriptionPresenter subscriptionPresenter, BillingResult billingResult, List<Purchase> list) {
        NetworkChangeListener callback = subscriptionPresenter.callback;
        if (callback != null) {
            callback.queryPurchaseRecord(list);
        }
    }

    /**
     * Ends the billing connection and drops the Activity and callback, so pending async replies
     * find null references and do nothing. After this, init does nothing until setContext supplies
     * an Activity.
     */
    public final void destroy() {
        BillingClient billingClient3 = this.billingClient;
        if (billingClient3 != null) {
            billingClient3.endConnection();
        }
        this.billingClient = null;
        this.callback = null;
        this.context = null;
        this.subsProductObjs.clear();
        this.skuDetailsObjs.clear();
    }

    public final Activity getContext() {
        return this.context;
    }

    public final List<ProductDetails> getSkuDetailsObjs() {
        return this.skuDetailsObjs;
    }

    public final ArrayList<SubsProductObj> getSubsProductObjs() {
        return this.subsProductObjs;
    }

    /**
     * Call order: build the client, fill the plan list, report either the plan list or the active
     * subscription, then connect. Product prices follow later through onBillingSetupFinished. With
     * a null context nothing happens.
     */
    public final void init() {
        AppDataStore appDataStore;
        PurchaseInfo activeSubscriptionRecord;
        String activeId;
        Activity activity = this.context;
        if (activity != null) {
            if (activity != null) {
                // Registers this presenter as the PurchasesUpdatedListener, so purchase results
                // arrive in onPurchasesUpdated.
                this.billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
            }
            AppDataStore instance = AppDataStore.getInstance();
            PurchaseInfo record = instance != null ? instance.getActiveSubscriptionRecord() : null;
            Logger.log(TAG, "startConnection init " + (record != null ? record.getID() : null));


            initInAppProducts();

            // Shows the plan list (still without store prices) unless paid subscriptions are
            // enabled and an active record with a non-empty ID exists. In that case the callback
            // gets that ID through setExpiryDateAndTittle instead.
            if (!AppConfig.PaidSubscriptionIsAvailable || (appDataStore = AppDataStore.getInstance()) == null || (activeSubscriptionRecord = appDataStore.getActiveSubscriptionRecord()) == null || (activeId = activeSubscriptionRecord.getID()) == null || activeId.length() <= 0) {
                NetworkChangeListener networkChangeListener = this.callback;
                if (networkChangeListener != null) {
                    networkChangeListener.loadProducts(this.subsProductObjs);
                }
            } else {
                NetworkChangeListener networkChangeListener2 = this.callback;
                if (networkChangeListener2 != null) {
                    AppDataStore appDataStore2 = AppDataStore.getInstance();
                    String expiryId = null;
                    if (appDataStore2 != null) {
                        PurchaseInfo activeSubscriptionRecord2 = appDataStore2.getActiveSubscriptionRecord();
                        if (activeSubscriptionRecord2 != null) {
                            expiryId = activeSubscriptionRecord2.getID();
                        }
                    }
                    networkChangeListener2.setExpiryDateAndTittle(expiryId);
                }
            }
            startConnection();
        }
    }

    public final boolean isBillingSetupFinished() {
        return this.isBillingSetupFinished;
    }

    /**
     * Opens the Play purchase sheet for one product id using cached ProductDetails and its first
     * offer's token. Nothing happens when the pre-notice flag is set, when the id is not yet
     * cached, or when the context is null. Any exception ends the method quietly.
     */
    public final void launchSubscription(String productId) {
        ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails;
        if (!PlistAdConfig.INSTANCE.isShowPreNotice()) {
            try {
                ProductDetails productDetails = null;
                for (ProductDetails details : this.skuDetailsObjs) {
                    if (Intrinsics.areEqual(details.getProductId(), productId)) {
                        productDetails = details;
                        break;
                    }
                }
                if (productDetails != null && Intrinsics.areEqual(productDetails.getProductId(), productId)) {
                    BillingFlowParams.Builder newBuilder = BillingFlowParams.newBuilder();


                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails2 = productDetails.getSubscriptionOfferDetails();
                    BillingFlowParams.ProductDetailsParams productDetailsParams = null;
                    if (subscriptionOfferDetails2 != null) {
                        subscriptionOfferDetails = subscriptionOfferDetails2.get(0);
                    } else {
                        subscriptionOfferDetails = null;
                    }
                    if (subscriptionOfferDetails != null) {
                        productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setOfferToken(subscriptionOfferDetails.getOfferToken()).setProductDetails(productDetails).build();
                    }
                    // The billing flow takes a list; exactly one product's params are passed here.
                    BillingFlowParams build = newBuilder.setProductDetailsParamsList(CollectionsKt.listOf(productDetailsParams)).build();

                    Activity activity = this.context;
                    if (activity != null) {
                        BillingClient billingClient2 = this.billingClient;
                        if (billingClient2 != null) {
                            billingClient2.launchBillingFlow(activity, build);
                        }
                        return;
                    }
                }
                return;
            } catch (Exception e) {
                return;
            }
        }

    }

    /**
     * Nothing reconnects here; querySkuDetails restarts the connection when it finds the client
     * not ready.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * On an OK setup the product query is issued first, then the flag is set. On any other code,
     * only checkTimeStamp runs and no prices are fetched.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        NetworkChangeListener networkChangeListener;
        Logger.log(TAG, "onBillingSetupFinished:: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == 0) {
            querySkuDetails();
            this.isBillingSetupFinished = true;
        } else if ((networkChangeListener = this.callback) != null) {
            networkChangeListener.checkTimeStamp();
        }
    }

    /**
     * An OK result with a null or empty list does nothing; non-OK results go to
     * handlingResponseCode.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0) {

            if (purchases != null && purchases.size() > 0) {
                Logger.log(TAG, "onPurchasesUpdated:: responseJson " + CollectionsKt.joinToString(purchases, ", ", "", "", -1, "...", null));

                List<Purchase> completedPurchases = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    // Only PURCHASED entries are acknowledged; pending purchases are left until a
                    // later update reports them as purchased.
                    if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        completedPurchases.add(purchase);
                    }
                }

                for (Purchase purchase : completedPurchases) {
                    AcknowledgePurchaseParams.Builder newBuilder = AcknowledgePurchaseParams.newBuilder();
                    String purchaseToken = purchase.getPurchaseToken();
                    newBuilder.setPurchaseToken(purchaseToken);
                    Logger.log(TAG, "onPurchasesUpdated:: params " + newBuilder);


                    BillingClient billingClient3 = this.billingClient;
                    if (billingClient3 != null) {
                        AcknowledgePurchaseParams build = newBuilder.build();
                        // Each acknowledgement is asynchronous; ResAfterAck reports the purchases
                        // once a response comes back.
                        billingClient3.acknowledgePurchase(build, new ResAfterAck(this, completedPurchases));
                    }
                }
            }
        } else {
            handlingResponseCode(billingResult.getResponseCode());
        }
    }

    /**
     * If the client is missing or not ready, it tries to connect and returns without querying. The
     * query then runs from onBillingSetupFinished after a successful setup. With a null client the
     * connect call also does nothing.
     */
    public final void querySkuDetails() {
        BillingClient billingClient2 = this.billingClient;
        if (billingClient2 == null || (billingClient2 != null && !billingClient2.isReady())) {
            startConnection();
            return;
        }
        ArrayList arrayList = new ArrayList();

        // The initial capacity is the plan count, giving one product id per SubsProductObj,
        // duplicates included.
        List<String> arrayList2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.subsProductObjs, 10));

        for (SubsProductObj subsProductObj : this.subsProductObjs) {
            String str = subsProductObj.getId();
            arrayList2.add(str);

        }
        Logger.log(TAG, "skuList size :: " + arrayList2);

        for (String str1 : arrayList2) {
            // Each id is queried as a subscription product ("subs"); in-app one-time products
            // would not be found this way.
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(str1).setProductType("subs").build();
            arrayList.add(product);
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(arrayList).build();
        Logger.log(TAG, "skuList params :: " + queryProductDetailsParams);
        BillingClient billingClient3 = this.billingClient;
        if (billingClient3 != null) {
            SubscriptionPresenter presenter = this;
            billingClient3.queryProductDetailsAsync(queryProductDetailsParams, (result, list) -> onProductDetailsResponse(presenter, result, list));
        }

    }


    /**
     * Asks the client for subscriptions the account currently owns and passes them to
     * queryPurchaseRecord; without a client nothing is sent.
     */
    public final void restoreHistory() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType("subs").build();
        BillingClient billingClient2 = this.billingClient;
        if (billingClient2 != null) {
            SubscriptionPresenter presenter = this;
            billingClient2.queryPurchasesAsync(queryPurchasesParams, (result, list) -> onPurchasesResponse(presenter, result, list));
        }
    }

    /**
     * Registers this presenter as the state listener, so setup results arrive in
     * onBillingSetupFinished.
     */
    private final void startConnection() {
        Logger.log(TAG, "startConnection");
        BillingClient billingClient2 = this.billingClient;
        if (billingClient2 != null) {

            billingClient2.startConnection(this);

        }
    }

    /**
     * The stored Activity is used by init to build the client, by launchSubscription to show the
     * sheet, and for UI-thread posts.
     */
    public final void setContext(Activity activity) {
        this.context = activity;
    }
}
