/*
 * Maps a subscription plan type name ("Basic", "Monthly", "Quarterly", "Half Yearly", "Yearly") to
 * display colours, drawable resource ids, and localized duration and plan titles. It also works
 * out per-plan discount labels and previous-price strings on a list of SubsProductObj. All logic
 * sits in stateless methods on the Companion instance. updateMonthlyOffer walks the product list
 * in order and carries the monthly price from one iteration to the next, so the order of the list
 * affects its results. It can also consult a bundled JSON price table keyed by product id,
 * currency code and formatted price.
 */
package app.subscription;

import android.content.Context;
import android.graphics.Color;

import app.billing.model.PurchaseInfo;
import config.AppConfig;
import logging.Logger;
import app.ui.ResourceManager;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.learning.manager.LanguageDataLoader;
import com.syvinor.nurseryrhymespro.subscription.model.SkuDetails;
import com.syvinor.nurseryrhymespro.subscription.model.SubsProductObj;
import com.syvinor.nurseryrhymespro.utility.AppUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import com.google.gson.Gson;

import kotlin.text.StringsKt;

import com.google.gson.internal.LinkedTreeMap;

public final class SubscriptionUtil {
    /**
     * Single shared instance through which callers reach every helper, e.g.
     * SubscriptionUtil.Companion.getPrimaryColor(type).
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Divisor from micro-units to whole currency units, e.g. 4,990,000 micros becomes 4.99.
     * updateMonthlyOffer uses the same value as a literal.
     */
    private static final float CURRENCY_UNIT = 1000000.0f;
    /**
     * Plan-name strings compared against inAppType and SubsProductObj.getName() in the switches
     * below. They match exactly and are case-sensitive.
     */
    public static final String IN_APP_TYPE_FREE_TRIAL = "Basic";
    private static final String IN_APP_TYPE_HALF_YEARLY = "Half Yearly";
    private static final String IN_APP_TYPE_MONTHLY = "Monthly";
    private static final String IN_APP_TYPE_QUARTERLY = "Quarterly";
    private static final String IN_APP_TYPE_YEARLY = "Yearly";
    public static final String TAG = "SubscriptionUtil";

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns the softer accent colour for a plan. Null, "Monthly", "Basic" and any
         * unrecognised name all fall through to the same default purple. Each branch first
         * compares the string's hash code against a constant, then confirms with equals, so a hash
         * collision still cannot select the wrong plan.
         */
        public final int getSecondaryColor(String inAppType) {
            if (inAppType == null) {
                return Color.parseColor("#9282D7");
            }
            int hashCode = inAppType.hashCode();
            if (hashCode != -1692358889) {
                // Nested ternary covering the two remaining named plans. Any hash or equals
                // mismatch ends in the default colour.
                return hashCode != -1650694486 ? (hashCode == 937940249 && inAppType.equals("Quarterly")) ? Color.parseColor("#849EF3") : Color.parseColor("#9282D7") : inAppType.equals("Yearly") ? Color.parseColor("#CF71B2") : Color.parseColor("#9282D7");
            }
            if (inAppType.equals("Half Yearly")) {
                return Color.parseColor("#6EA386");
            }
            return Color.parseColor("#9282D7");
        }

        /**
         * Main colour for a plan card. "Quarterly" parses to the same colour as the default
         * because Color.parseColor reads hex digits regardless of case. Only "Yearly" and "Half
         * Yearly" differ from the default.
         */
        public final int getPrimaryColor(String inAppType) {
            if (inAppType == null) {
                return Color.parseColor("#437bee");
            }
            int hashCode = inAppType.hashCode();
            if (hashCode != -1692358889) {
                return hashCode != -1650694486 ? (hashCode == 937940249 && inAppType.equals("Quarterly")) ? Color.parseColor("#437BEE") : Color.parseColor("#437bee") : inAppType.equals("Yearly") ? Color.parseColor("#ffffff") : Color.parseColor("#437bee");
            }
            if (inAppType.equals("Half Yearly")) {
                return Color.parseColor("#078337");
            }
            return Color.parseColor("#437bee");
        }

        /**
         * Same lookup as getPrimaryColor except for the "Yearly" result, so callers pick this
         * variant where the Yearly card needs a coloured rather than white tone.
         */
        public final int getPrimaryColor1(String inAppType) {
            if (inAppType == null) {
                return Color.parseColor("#437bee");
            }
            int hashCode = inAppType.hashCode();
            if (hashCode != -1692358889) {
                return hashCode != -1650694486 ? (hashCode == 937940249 && inAppType.equals("Quarterly")) ? Color.parseColor("#437BEE") : Color.parseColor("#437bee") : inAppType.equals("Yearly") ? Color.parseColor("#C1218A") : Color.parseColor("#437bee");
            }
            if (inAppType.equals("Half Yearly")) {
                return Color.parseColor("#078337");
            }
            return Color.parseColor("#437bee");
        }

        /**
         * Returns a drawable id per plan using the same hash-then-equals dispatch. Null and
         * unknown names share the final fallback constant.
         */
        public final int getCardResId(String inAppType) {
            if (inAppType == null) {
                return 2131231766;
            }
            int hashCode = inAppType.hashCode();
            if (hashCode != -1692358889) {
                if (hashCode != -1650694486) {
                    if (hashCode == 937940249 && inAppType.equals("Quarterly")) {
                        return 2131232031;
                    }
                } else if (inAppType.equals("Yearly")) {
                    return 2131231768;
                }
            } else if (inAppType.equals("Half Yearly")) {
                return 2131232032;
            }
            return 2131231766;
        }

        /**
         * Larger card variant. Each of the four named paid plans gets its own id, and everything
         * else falls back to the first constant.
         */
        public final int getLargeCardResId(String inAppType) {
            if (inAppType == null) {
                return 2131232026;
            }
            int hashCode = inAppType.hashCode();
            if (hashCode != -1692358889) {
                if (hashCode != -1650694486) {
                    if (hashCode == 937940249 && inAppType.equals("Quarterly")) {
                        return 2131232027;
                    }
                } else if (inAppType.equals("Yearly")) {
                    return 2131232029;
                }
            } else if (inAppType.equals("Half Yearly")) {
                return 2131232028;
            }
            return 2131232026;
        }

        /**
         * Character artwork per plan, with the same fallback rule: null and unmatched names return
         * the constant used for the null case.
         */
        public final int getCharacterResId(String inAppType) {
            if (inAppType == null) {
                return 2131232034;
            }
            int hashCode = inAppType.hashCode();
            if (hashCode != -1692358889) {
                if (hashCode != -1650694486) {
                    if (hashCode == 937940249 && inAppType.equals("Quarterly")) {
                        return 2131232035;
                    }
                } else if (inAppType.equals("Yearly")) {
                    return 2131232037;
                }
            } else if (inAppType.equals("Half Yearly")) {
                return 2131232036;
            }
            return 2131232034;
        }

        /**
         * The argument is ignored; every plan gets the same id.
         */
        public final int getOfferResId(String inAppType) {
            return 2131232038;
        }

        /**
         * "Quarterly" and "Yearly" return the identical id here, while "Half Yearly" and the
         * fallback each have their own.
         */
        public final int getBuyResId(String inAppType) {
            if (inAppType == null) {
                return 2131232041;
            }
            int hashCode = inAppType.hashCode();
            if (hashCode != -1692358889) {
                if (hashCode != -1650694486) {
                    if (hashCode == 937940249 && inAppType.equals("Quarterly")) {
                        return 2131232042;
                    }
                } else if (inAppType.equals("Yearly")) {
                    return 2131232042;
                }
            } else if (inAppType.equals("Half Yearly")) {
                return 2131232043;
            }
            return 2131232041;
        }

        /**
         * Builds a human-readable duration. A null context returns "" with no log. Null or unknown
         * plan names log an error and return "". Otherwise it fills a string resource with the
         * month or year count.
         */
        public final String getDurationTxt(Context context, String inAppType) {
            String durationTitle = "";
            if (context == null) {
                return "";
            }
            if (inAppType != null) {
                switch (inAppType) {
                    case "Half Yearly": {
                        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                        Locale locale = Locale.ENGLISH;
                        String string = context.getString(2131952408);
                        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.subs_month_plural)");
                        // Formats the plural-month resource with 6. Locale.ENGLISH keeps the
                        // number in Western digits whatever the device locale.
                        String format = String.format(locale, string, Arrays.copyOf(new Object[]{6}, 1));
                        Intrinsics.checkNotNullExpressionValue(format, "format(locale, format, *args)");
                        return format;
                    }
                    case "Yearly": {
                        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                        Locale locale = Locale.ENGLISH;
                        String string = context.getString(2131952426);
                        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.subs_year)");
                        String format = String.format(locale, string, Arrays.copyOf(new Object[]{1}, 1));
                        Intrinsics.checkNotNullExpressionValue(format, "format(locale, format, *args)");
                        return format;
                    }
                    case "Monthly": {
                        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                        Locale locale = Locale.ENGLISH;
                        String string = context.getString(2131952407);
                        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.subs_month)");
                        String format = String.format(locale, string, Arrays.copyOf(new Object[]{1}, 1));
                        Intrinsics.checkNotNullExpressionValue(format, "format(locale, format, *args)");
                        return format;
                    }
                    case "Basic":
                        // The free-trial plan uses a fixed string with no count substituted.
                        durationTitle = context.getString(2131952396);
                        Intrinsics.checkNotNullExpressionValue(durationTitle, "context.getString(R.stri\u2026.subs_display_free_trial)");
                        return durationTitle;
                    case "Quarterly": {
                        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                        Locale locale = Locale.ENGLISH;
                        String string = context.getString(2131952408);
                        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.subs_month_plural)");
                        // Quarterly reuses the plural-month resource with 3, so Quarterly and Half
                        // Yearly differ only in the number.
                        String format = String.format(locale, string, Arrays.copyOf(new Object[]{3}, 1));
                        Intrinsics.checkNotNullExpressionValue(format, "format(locale, format, *args)");
                        return format;
                    }
                    default:
                        break;
                }
            }
            Logger.e("SubscriptionUtil", "InAppType is Unknown");
            return durationTitle;
        }

        /**
         * Plan title lookup through ResourceManager's helper, one string resource per plan. The
         * context-null and unknown-name rules are the same as getDurationTxt, including the error
         * log for unknown names.
         */
        public final String getPlanTxt(Context context, String inAppType) {
            String planTitle = "";
            if (context == null) {
                return "";
            }
            if (inAppType != null) {
                switch (inAppType) {
                    case "Half Yearly":
                        return ResourceManager.ResourceHelper.getString$default(ResourceManager.helper, context, 2131952397, null, 4, null);
                    case "Yearly":
                        return ResourceManager.ResourceHelper.getString$default(ResourceManager.helper, context, 2131952400, null, 4, null);
                    case "Monthly":
                        return ResourceManager.ResourceHelper.getString$default(ResourceManager.helper, context, 2131952398, null, 4, null);
                    case "Basic":
                        return ResourceManager.ResourceHelper.getString$default(ResourceManager.helper, context, 2131952396, null, 4, null);
                    case "Quarterly":
                        return ResourceManager.ResourceHelper.getString$default(ResourceManager.helper, context, 2131952399, null, 4, null);
                    default:
                        break;
                }
            }
            Logger.e("SubscriptionUtil", "InAppType is Unknown");
            return planTitle;
        }

        /**
         * Attaches a purchase to the matching product and returns that product. It returns null
         * when purchaseInfo is null or no product id equals the purchase id. A null list fails the
         * parameter check.
         */
        public final SubsProductObj refreshPurchased(ArrayList<SubsProductObj> l, PurchaseInfo purchaseInfo) {
            Object obj;
            Intrinsics.checkNotNullParameter(l, "l");
            if (purchaseInfo == null) {
                return null;
            }
            Iterator<SubsProductObj> iterator = l.iterator();
            // Linear search that stops at the first id match, so with duplicate ids only the
            // earliest entry gets the purchase.
            while (true) {
                if (!iterator.hasNext()) {
                    obj = null;
                    break;
                }
                obj = iterator.next();
                if (Intrinsics.areEqual(purchaseInfo.getID(), ((SubsProductObj) obj).getId())) {
                    break;
                }
            }
            SubsProductObj subsProductObj = (SubsProductObj) obj;
            if (subsProductObj == null) {
                return null;
            }
            // Mutates the element held in the caller's list in place; no copy is made.
            subsProductObj.setActiveSubDetails(purchaseInfo);
            return subsProductObj;
        }

        /**
         * Fills monthlyOffer, additionalOffer and prevPrice on each product that has SkuDetails.
         * Products without SkuDetails are skipped entirely. An empty list returns before the raw
         * JSON price table is loaded.
         */
        public final void updateMonthlyOffer(ArrayList<SubsProductObj> subsProductObjs) {
            Intrinsics.checkNotNullParameter(subsProductObjs, "subsProductObjs");
            if (!subsProductObjs.isEmpty()) {
                LanguageDataLoader loader = LanguageDataLoader.INSTANCE;
                AppController instance = AppController.getInstance();
                Intrinsics.checkNotNullExpressionValue(instance, "getInstance()");
                // Loads a bundled raw JSON resource. Gson parses it into nested maps: product id,
                // then currency code, then price string, then fields offerPercentage, oldPrice and
                // curPrice.
                String jsonStr = loader.loadJSONFromRaw(instance, 2131886146);
                Gson ps = new Gson();
                HashMap gmap = (HashMap) ps.fromJson(jsonStr, HashMap.class);
                // Holds the monthly plan price; the longer plans compare against it
                long yearPrice = 0;
                for (SubsProductObj subsProductObj : subsProductObjs) {
                    if (subsProductObj.getSkuDetails() == null) {
                        continue;
                    }
                    String name = subsProductObj.getName();
                    switch (name) {
                        case "Half Yearly": {
                            // Discount relative to paying monthly for six months. Example: monthly
                            // 5,000,000 micros and half-yearly 24,000,000 give 24/(5×6)×100 = 80,
                            // so offValue is 20 and the label is "20%".
                            float fullPercent = (float) 100;
                            SkuDetails skuDetails = subsProductObj.getSkuDetails();
                            // If no Monthly entry has been seen yet, yearPrice is 0 and the float
                            // division gives infinity. 100 minus infinity cast to int is not
                            // positive, so no label is set.
                            Float offer = skuDetails != null ? Float.valueOf((skuDetails.getPriceMicros() / (((float) yearPrice) * 6.0f)) * fullPercent) : null;
                            Intrinsics.checkNotNull(offer);
                            int offValue = (int) (fullPercent - offer.floatValue());
                            // Only a positive saving is shown. Plans priced at or above the
                            // monthly rate keep their existing monthlyOffer.
                            if (offValue > 0) {
                                subsProductObj.setMonthlyOffer(offValue + "%");
                            }
                            break;
                        }
                        case "Yearly": {
                            float fullPercent = (float) 100;
                            SkuDetails skuDetails = subsProductObj.getSkuDetails();
                            // Yearly compares against twelve monthly payments. Example: monthly
                            // 5,000,000 and yearly 45,000,000 give 45/60×100 = 75, so the label is
                            // "25%".
                            Float offer = skuDetails != null ? Float.valueOf((skuDetails.getPriceMicros() / (((float) yearPrice) * 12.0f)) * fullPercent) : null;
                            Intrinsics.checkNotNull(offer);
                            int offValue = (int) (fullPercent - offer.floatValue());
                            if (offValue > 0) {
                                subsProductObj.setMonthlyOffer(offValue + "%");
                            }
                            break;
                        }
                        case "Monthly": {
                            SkuDetails skuDetails = subsProductObj.getSkuDetails();
                            // Stores the monthly price for later entries. Only products after the
                            // Monthly one in the list see this value.
                            yearPrice = skuDetails != null ? skuDetails.getPriceMicros() : 0;
                            // When the new subscription page is on and a numeric server offer is
                            // set to show, Monthly displays that offer directly instead of a
                            // computed saving.
                            if (AppConfig.isNewSubscriptionPage && Intrinsics.areEqual(subsProductObj.getSubscriptionShow(), Boolean.TRUE) && !AppUtils.isNullOrEmpty(subsProductObj.getSubscriptionOffer()) && SubscriptionUtil.Companion.isStringInt(subsProductObj.getSubscriptionOffer())) {
                                subsProductObj.setMonthlyOffer(subsProductObj.getSubscriptionOffer() + '%');
                            }
                            break;
                        }
                        case "Quarterly": {
                            float fullPercent = (float) 100;
                            SkuDetails skuDetails = subsProductObj.getSkuDetails();
                            // Quarterly compares against three monthly payments, e.g. monthly
                            // 5,000,000 and quarterly 12,000,000 give 80, so the label is "20%".
                            Float offer = skuDetails != null ? Float.valueOf((skuDetails.getPriceMicros() / (((float) yearPrice) * 3.0f)) * fullPercent) : null;
                            Intrinsics.checkNotNull(offer);
                            int offValue = (int) (fullPercent - offer.floatValue());
                            if (offValue > 0) {
                                subsProductObj.setMonthlyOffer(offValue + "%");
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    Locale locale = Locale.ENGLISH;
                    SkuDetails priceDetails = subsProductObj.getSkuDetails();
                    // Converts micros to whole units. A product's own price string, e.g. "4.99",
                    // becomes both the lookup key into the JSON table and the parse input for
                    // prevPrice.
                    Float priceValue = priceDetails != null ? Float.valueOf(priceDetails.getPriceMicros() / 1000000.0f) : null;
                    String format = String.format(locale, "%.2f", Arrays.copyOf(new Object[]{priceValue, locale}, 2));
                    Intrinsics.checkNotNullExpressionValue(format, "format(locale, this, *args)");
                    // Forces a dot decimal separator so the key matches the table and
                    // Float.parseFloat can read it.
                    String str = StringsKt.replace(format, ",", ".", false);
                    // Server-driven offer path, taken only for whole-number offers below 100. The
                    // loop then continues, so the JSON-table path below never runs for these
                    // products.
                    if (AppConfig.isNewSubscriptionPage && Intrinsics.areEqual(subsProductObj.getSubscriptionShow(), Boolean.TRUE) && !AppUtils.isNullOrEmpty(subsProductObj.getSubscriptionOffer()) && SubscriptionUtil.Companion.isStringInt(subsProductObj.getSubscriptionOffer()) && Integer.parseInt(subsProductObj.getSubscriptionOffer()) < 100) {
                        subsProductObj.setAdditionalOffer(subsProductObj.getSubscriptionOffer() + "%");
                        if (Intrinsics.areEqual(subsProductObj.getName(), "Yearly")) {
                            // For Yearly, the crossed-out previous price becomes twelve monthly
                            // payments, e.g. 4.99 monthly gives 59.88. The other plans show their
                            // own price as the previous price.
                            String yearlyFormat = String.format(locale, "%.2f", Arrays.copyOf(new Object[]{Float.valueOf(yearPrice / 1000000.0f * 12.0f), locale}, 2));
                            str = StringsKt.replace(yearlyFormat, ",", ".", false);
                        }
                        if (StringsKt.contains(str, ",", false)) {
                            str = StringsKt.replace(str, ",", ".", false);
                        }
                        NumberFormat currencyFormat;
                        try {
                            currencyFormat = NumberFormat.getCurrencyInstance(locale);
                        } catch (Exception e) {
                            // Falls back to the device locale if an ENGLISH currency formatter
                            // cannot be created.
                            currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
                        }
                        Currency currency;
                        try {
                            SkuDetails currencyDetails = subsProductObj.getSkuDetails();
                            // Currency.getInstance throws for a null or unrecognised code, which
                            // the catch turns into US dollars.
                            currency = Currency.getInstance(currencyDetails != null ? currencyDetails.getCurrencyCode() : null);
                        } catch (Exception e2) {
                            currency = Currency.getInstance("USD");
                        }
                        currencyFormat.setCurrency(currency);
                        try {
                            subsProductObj.setPrevPrice(currencyFormat.format(Float.valueOf(Float.parseFloat(str))));
                        } catch (Exception e3) {
                            // A price string that does not parse leaves "." as the previous price.
                            subsProductObj.setPrevPrice(".");
                        }
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("pricewwww:: else::  ");
                    SkuDetails logDetails = subsProductObj.getSkuDetails();
                    sb.append(logDetails != null ? logDetails.getPrice() : null);
                    Logger.debug("SubscriptionUtil", sb.toString());
                    // JSON-table path: each lookup level that is missing skips this product and
                    // leaves its offers as they were.
                    if (gmap == null) {
                        continue;
                    }
                    LinkedTreeMap productPrices = (LinkedTreeMap) gmap.get(subsProductObj.getId());
                    if (productPrices == null) {
                        continue;
                    }
                    SkuDetails currencyDetails = subsProductObj.getSkuDetails();
                    LinkedTreeMap currencyPrices = (LinkedTreeMap) productPrices.get(currencyDetails != null ? currencyDetails.getCurrencyCode() : null);
                    if (currencyPrices == null) {
                        continue;
                    }
                    // The key is the locally formatted price, so the table entry must use the
                    // exact two-decimal, dot-separated form to match.
                    LinkedTreeMap priceStr = (LinkedTreeMap) currencyPrices.get(str);
                    if (priceStr == null) {
                        continue;
                    }
                    String offerPercentage = (String) priceStr.get("offerPercentage");
                    int intOffer;
                    if (offerPercentage != null) {
                        Integer parsedOffer = StringsKt.toIntOrNull(offerPercentage);
                        // A missing or non-numeric offerPercentage counts as 0, which blocks the
                        // update below.
                        intOffer = parsedOffer != null ? parsedOffer : 0;
                    } else {
                        intOffer = 0;
                    }
                    String oldPrice = (String) priceStr.get("oldPrice");
                    String newPrice = (String) priceStr.get("curPrice");
                    SkuDetails realPriceDetails = subsProductObj.getSkuDetails();
                    String realPrice = realPriceDetails != null ? realPriceDetails.getPrice() : null;
                    // Applies only when the store price string contains the table's current price.
                    // This stops a stale entry from labelling a price that has since changed.
                    if (newPrice == null || oldPrice == null || intOffer <= 0 || realPrice == null || !StringsKt.contains(realPrice, newPrice, false)) {
                        continue;
                    }
                    subsProductObj.setAdditionalOffer(intOffer + "%");
                    // Builds the previous price by swapping the number inside the store's
                    // formatted price, e.g. "$4.99" with curPrice "4.99" and oldPrice "9.99"
                    // becomes "$9.99", keeping the store's currency symbol and layout.
                    subsProductObj.setPrevPrice(StringsKt.replace(realPrice, newPrice, oldPrice, false));
                }
            }
        }

        /**
         * Reports whether a string parses as an int, e.g. "30" is true and "30.5" or "abc" is
         * false. A null value returns true, so callers check for null or empty before relying on
         * the result.
         */
        public final boolean isStringInt(String value) {
            if (value == null) {
                return true;
            }
            try {
                Integer.parseInt(value);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }
}
