/*
 * Opens the device's mail apps from inside the app, either with caller-supplied content or with a
 * support message that carries device and account diagnostics. Both paths first ask the
 * PackageManager which activities handle a bare mailto: SENDTO. If none does, they show an alert
 * and stop. Otherwise they build one explicit SEND intent per chosen app and open a chooser. The
 * first intent is the chooser's target and the rest go in as initial intents. sendSupportMail also
 * composes an HTML report, using getRamSize for the memory figure, and offers only apps that
 * answer both SEND and mailto.
 */
package com.syvinor.nurseryrhymespro.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;

import app.layout.SubscriptionManager;
import config.AppConfig;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ShareHelper {

    /**
     * The single Companion instance through which callers reach the methods, as
     * ShareHelper.Companion.sendMail(...).
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only delegates to the private constructor; the marker argument is ignored and the outer
         * class passes null.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        // Shows an alert when no app handles mailto: links, otherwise offers a chooser of mail apps
        public final void sendMail(FragmentActivity fragmentActivity, String mailSubject, String mailMessage, String emailBodyHtml, String[] mailRecieverAddresses) {
            // Does nothing when the activity or subject is null, or when both bodies are null.
            // Either the plain or the HTML body alone is enough.
            if (fragmentActivity != null && mailSubject != null && (emailBodyHtml != null || mailMessage != null)) {
                // This SENDTO intent is only used to find which apps are mail clients; it is never
                // started.
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"));
                PackageManager packageManager = fragmentActivity.getPackageManager();
                List<ResolveInfo> arrayList = null;
                if (packageManager != null) {
                    arrayList = packageManager.queryIntentActivities(intent, 0);
                }
                // A missing PackageManager or a null query result both become an empty list, so
                // the single isEmpty check below covers every no-app case.
                if (arrayList == null) {
                    arrayList = new ArrayList<>();
                }
                if (arrayList.isEmpty()) {
                    // Shows the "no email app" alert through the subscription validation helper
                    // and returns without opening any chooser.
                    SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(fragmentActivity, fragmentActivity.getString(R.string.alert), "", fragmentActivity.getString(R.string.none_apps_send_email), fragmentActivity.getString(R.string.OK), "", null, 1029);
                    return;
                }
                ArrayList arrayList2 = new ArrayList();
                // Builds one explicit SEND intent per mailto handler, pinned by component and
                // package, so the chooser lists exactly those apps. Each optional extra is added
                // only when non-null. For example, mailMessage "Hi" with a null emailBodyHtml sets
                // EXTRA_TEXT and no HTML_TEXT.
                for (ResolveInfo resolveInfo : arrayList) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("package:: ");
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    sb.append(activityInfo == null ? null : activityInfo.packageName);
                    Log.d("ShareTest", sb.toString());
                    ActivityInfo activityInfo2 = resolveInfo.activityInfo;
                    String packageName = activityInfo2 == null ? null : activityInfo2.packageName;
                    Intent intent2 = new Intent("android.intent.action.SEND");
                    intent2.setType("text/email");
                    intent2.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    intent2.setPackage(packageName);
                    intent2.putExtra("android.intent.extra.SUBJECT", mailSubject);
                    if (mailRecieverAddresses != null) {
                        intent2.putExtra("android.intent.extra.EMAIL", mailRecieverAddresses);
                    }
                    if (emailBodyHtml != null) {
                        intent2.putExtra("android.intent.extra.HTML_TEXT", emailBodyHtml);
                    }
                    if (mailMessage != null) {
                        intent2.putExtra("android.intent.extra.TEXT", mailMessage);
                    }
                    arrayList2.add(intent2);
                }
                // The double negation reads as "if the list is empty".
                if (!(!arrayList2.isEmpty())) {
                    Toast.makeText(fragmentActivity, "No apps to share.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The removed first intent becomes the chooser target and the remaining ones go in
                // EXTRA_INITIAL_INTENTS, so it is not listed twice. For example, three handlers
                // give one target plus two initial intents.
                Intent createChooser = Intent.createChooser((Intent) arrayList2.remove(0), "Select");
                if (!arrayList2.isEmpty()) {
                    createChooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) arrayList2.toArray(new Parcelable[0]));
                }
                fragmentActivity.startActivity(createChooser);
            }
        }

        public final void sendSupportMail(FragmentActivity fragmentActivity) {
            if (fragmentActivity != null) {
                // Any exception raised while gathering details or starting the chooser is printed
                // and swallowed, so the user then gets no feedback.
                try {
                    Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"));
                    PackageManager packageManager = fragmentActivity.getPackageManager();
                    List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
                    if (queryIntentActivities == null) {
                        queryIntentActivities = new ArrayList<>();
                    }
                    // Same no-mail-app alert and early return as in sendMail.
                    if (queryIntentActivities.isEmpty()) {
                        SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(fragmentActivity, fragmentActivity.getString(R.string.alert), "", fragmentActivity.getString(R.string.none_apps_send_email), fragmentActivity.getString(R.string.OK), "", null, 1029);
                        return;
                    }
                    String versionName = fragmentActivity.getPackageManager().getPackageInfo(fragmentActivity.getPackageName(), 0).versionName;
                    String subject = "Sample Kids App: Android - V" + versionName;
                    // The installation date is formatted with format code 1, and the subscription
                    // expiry below uses code 2.
                    Long l = PreferenceData.getInstance().getTimeStamp("InstallationDate");
                    String convertTimeStampToDate = TimestampHelper.getInstance().convertTimeStampToDate(l.longValue(), 1);
                    // This label is kept whenever AppConfig has paid subscriptions switched off.
                    String str3 = "Free(Free User)";
                    if (AppConfig.PaidSubscriptionIsAvailable) {
                        String name = AppDataStore.getInstance().getActiveSubscriptionRecord().getName();
                        String convertTimeStampToDate2 = TimestampHelper.getInstance().convertTimeStampToDate(AppDataStore.getInstance().getActiveSubscriptionRecord().getExpiryTime(), 2);
                        // A payment state of 2 gives a trial label with the record's name.
                        // Otherwise a record named exactly "Basic" is reported as "Free Trial",
                        // and any other name as paid. For example, name "Gold" with state 1 gives
                        // "Gold, <expiry> (Paid User)".
                        if (AppDataStore.getInstance().getActiveSubscriptionRecord().getPaymentState() == 2) {
                            str3 = name + " , " + convertTimeStampToDate2 + " (Trial User) ";
                        } else if (name.contentEquals("Basic")) {
                            str3 = "Free Trial , " + convertTimeStampToDate2 + " (Trial User) ";
                        } else {
                            str3 = name + ", " + convertTimeStampToDate2 + " (Paid User)";
                        }
                    }
                    StringBuilder sb = new StringBuilder();
                    // The report is one HTML string with <br> line breaks. The same text is sent
                    // as HTML_TEXT and, converted by Html.fromHtml, as plain TEXT.
                    sb.append("<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></head><body>");
                    sb.append("<br><br><br><h3><b><span style='font-weight:bold;'>Additional device information for troubleshooting:</span></b></h3><br>");
                    sb.append("App Version : Android - V" + versionName + "<br>");
                    sb.append("Installation Date : " + convertTimeStampToDate + "<br>");
                    sb.append("Subscription Type & Date : " + str3 + "<br>");
                    sb.append("Brand & Model : " + Build.MANUFACTURER + " & " + Build.MODEL + "<br>");
                    sb.append("OS Type & Version : Android & " + Build.VERSION.RELEASE + "<br>");
                    sb.append("Network Type : " + NetworkInfoHelper.getInstance().getNetworkType(fragmentActivity) + "<br>");
                    // The operator line is added only when the network type is not exactly "Wifi";
                    // getNetworkType is queried a second time for this check.
                    if (!Intrinsics.areEqual(NetworkInfoHelper.getInstance().getNetworkType(fragmentActivity), "Wifi")) {
                        sb.append("Network Mode : " + NetworkInfoHelper.getInstance().getNetworkOperator(fragmentActivity) + "<br>");
                    }
                    sb.append("Available Device Space : " + StorageUtils.formatSize(StorageUtils.getInstance().getAvailableMemory()) + "<br>");
                    sb.append("RAM : " + StorageUtils.formatSize(getRamSize(fragmentActivity)) + "<br>");
                    // languageSupportMailNames gives display names for both language lookups, so
                    // it must line up index by index with LocalizationCode and with
                    // languageIdsList. An unknown code gives indexOf -1, getOrNull returns null
                    // and that line is left out.
                    List asList = ArraysKt.asList(LanguageVO.languageSupportMailNames);
                    String[] localizationCodes = LanguageVO.getInstance().LocalizationCode;
                    String appLanguageName = (String) CollectionsKt.getOrNull(asList, ArraysKt.indexOf(localizationCodes, ActiveUserType.getLocaleLanguage()));
                    if (appLanguageName != null) {
                        sb.append("App Language : " + appLanguageName + "<br>");
                    }
                    String[] languageIdsList = LanguageVO.getInstance().languageIdsList;
                    String videoLanguageName = (String) CollectionsKt.getOrNull(asList, ArraysKt.indexOf(languageIdsList, ActiveUserType.getLanguage()));
                    if (videoLanguageName != null) {
                        sb.append("Video Language : " + videoLanguageName + "<br>");
                    }
                    sb.append("</body></html>");
                    // On API 24 and above it uses the flags overload with 0, the legacy mode.
                    // Older devices use the one-argument form.
                    Spanned fromHtml = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(String.valueOf(sb), 0) : Html.fromHtml(String.valueOf(sb));
                    // The mailto handlers mark which apps are email clients, and the
                    // message/rfc822 SEND handlers supply the activities that can take a prefilled
                    // message.
                    Intent mailtoIntent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"));
                    Intent sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.setType("message/rfc822");
                    List<ResolveInfo> mailtoQuery = packageManager.queryIntentActivities(mailtoIntent, 0);
                    List<ResolveInfo> mailtoHandlers = mailtoQuery == null ? new ArrayList<>() : mailtoQuery;
                    List<ResolveInfo> sendHandlers = packageManager.queryIntentActivities(sendIntent, 0);
                    if (sendHandlers == null) {
                        sendHandlers = new ArrayList<>();
                    }
                    ArrayList intents = new ArrayList();
                    Iterable<ResolveInfo> iterable = sendHandlers;
                    HashSet hashSet = new HashSet();
                    ArrayList uniqueSendHandlers = new ArrayList();
                    // Keep only the first SEND handler of each package
                    for (ResolveInfo resolveInfo : iterable) {
                        ActivityInfo activityInfo = resolveInfo == null ? null : resolveInfo.activityInfo;
                        // HashSet.add returns false for a package already seen, so later
                        // activities of that package are dropped. A null package name also counts
                        // as a single key.
                        if (hashSet.add(activityInfo == null ? null : activityInfo.packageName)) {
                            uniqueSendHandlers.add(resolveInfo);
                        }
                    }
                    Iterator it = uniqueSendHandlers.iterator();
                    while (it.hasNext()) {
                        ResolveInfo sendHandler = (ResolveInfo) it.next();
                        Iterable<ResolveInfo> iterable2 = mailtoHandlers;
                        // An empty mailto list skips the inner loop, so no SEND handler can
                        // qualify.
                        if (!(iterable2 instanceof Collection) || !((Collection) iterable2).isEmpty()) {
                            // A SEND handler is kept only when some mailto handler has the same
                            // package name, and mailto entries without a package name are skipped.
                            // The break after the first match gives each package at most one
                            // intent.
                            for (ResolveInfo mailtoHandler : iterable2) {
                                String sendPackageName = null;
                                String mailtoPackageName = (mailtoHandler == null ? null : mailtoHandler.activityInfo) != null ? mailtoHandler.activityInfo.packageName : null;
                                if (mailtoPackageName != null) {
                                    if (Intrinsics.areEqual((mailtoHandler == null ? null : mailtoHandler.activityInfo) != null ? mailtoHandler.activityInfo.packageName : null, (sendHandler == null ? null : sendHandler.activityInfo) != null ? sendHandler.activityInfo.packageName : null)) {
                                        ActivityInfo activityInfo2 = sendHandler == null ? null : sendHandler.activityInfo;
                                        if (activityInfo2 != null) {
                                            sendPackageName = activityInfo2.packageName;
                                        }
                                        Log.d("ShareTest", "package:: " + sendPackageName);
                                        String packageName = (sendHandler == null ? null : sendHandler.activityInfo) != null ? sendHandler.activityInfo.packageName : null;
                                        // Each explicit intent carries the same recipient,
                                        // subject, HTML body and plain-text body; only the target
                                        // component differs.
                                        Intent composeIntent = new Intent("android.intent.action.SEND");
                                        composeIntent.setType("text/email");
                                        composeIntent.setComponent(new ComponentName(packageName, sendHandler.activityInfo.name));
                                        composeIntent.setPackage(packageName);
                                        composeIntent.putExtra("android.intent.extra.EMAIL", new String[]{"support@company.example"});
                                        composeIntent.putExtra("android.intent.extra.SUBJECT", subject);
                                        composeIntent.putExtra("android.intent.extra.HTML_TEXT", String.valueOf(sb));
                                        composeIntent.putExtra("android.intent.extra.TEXT", fromHtml.toString());
                                        intents.add(composeIntent);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Reached when SEND apps exist but none of them also answers mailto, and shows
                    // a toast instead of a chooser.
                    if (!(!intents.isEmpty())) {
                        Toast.makeText(fragmentActivity, "No apps to share.", Toast.LENGTH_LONG).show();
                    } else {
                        // Same chooser layout as sendMail: the first intent is the target and the
                        // rest are initial intents.
                        Intent createChooser = Intent.createChooser((Intent) intents.remove(0), "Select");
                        if (!intents.isEmpty()) {
                            createChooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) intents.toArray(new Parcelable[0]));
                        }
                        fragmentActivity.startActivity(createChooser);
                    }
                    // Resets the builder's length to zero once both text forms have been handed to
                    // the intents.
                    kotlin.text.StringsKt.clear(sb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns total device RAM in bytes from MemoryInfo.totalMem, which formatSize renders. It
         * returns 0 for a null activity, and also when the system service is unavailable, because
         * the MemoryInfo is then never filled.
         */
        private final long getRamSize(Activity activity) {
            if (activity == null) {
                return 0L;
            }
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
            }
            return memoryInfo.totalMem;
        }
    }
}
