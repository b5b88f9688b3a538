/*
 * Shows a web page inside a sized, rounded content area once the fragment's view exists.
 * onViewCreated calls init, which first sizes the content area and WebView from the device
 * dimensions, then configures the WebView and loads the URL held in a string resource. Every link
 * tapped afterwards leaves the WebView: the support-mail link goes to ShareHelper and any other
 * link is opened by an external VIEW intent.
 */
package com.syvinor.nurseryrhymespro.fragment;

import app.layout.LayoutHelper;
import app.resources.ViewIds;
import app.ui.ResourceManager;
import app.ui.ShapeDrawables;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.ShareHelper;

public final class AboutFragment extends BaseFragment2 {
    public static final String TAG = "AboutFragment";
    public static final Companion Companion = new Companion();

    /**
     * Both steps look views up through getView(), so this must run only after onCreateView has
     * returned the inflated layout.
     */
    private final void init() {
        setContentParams();
        loadContent();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private final void loadContent() {
        // Settings are applied only when the WebView is found; the calls below cast and use it
        // without that check.
        WebView webView = (WebView) getView().findViewById(ViewIds.webView);
        WebSettings settings = webView != null ? webView.getSettings() : null;
        if (settings != null) {
            settings.setDomStorageEnabled(true);
        }
        if (settings != null) {
            settings.setAllowFileAccess(true);
        }
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
        }
        if (settings != null) {
            // LOAD_DEFAULT, so cached pages follow normal HTTP cache rules.
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        ((WebView) getView().findViewById(ViewIds.webView)).setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((WebView) getView().findViewById(ViewIds.webView)).loadUrl(ResourceManager.ResourceHelper.getString$default(ResourceManager.helper, getContext(), Integer.valueOf(R.string.about_url), null, 4, null));
        ((WebView) getView().findViewById(ViewIds.webView)).setWebViewClient(new WebViewClient() {
            // Newer overload, which gets a WebResourceRequest; it compares the request Uri with
            // the support-mail string parsed into a Uri.
            @Override
            @TargetApi(24)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                if (url != null) {
                    boolean handled = false;
                    // The support mail link opens the mail composer instead of a browser
                    if (url.equals(Uri.parse(ResourceManager.ResourceHelper.getString$default(ResourceManager.helper, AboutFragment.this.getContext(), Integer.valueOf(R.string.supportMailID), null, 4, null)))) {
                        ShareHelper.Companion.sendSupportMail(AboutFragment.this.getActivity());
                    } else {
                        Context activity = AboutFragment.this.getActivity();
                        // getActivity() is null once the fragment is detached; the link then opens
                        // nothing, yet true is still returned, so the WebView does not load it
                        // either.
                        if (activity != null) {
                            activity.startActivity(new Intent("android.intent.action.VIEW", url));
                        }
                    }
                    handled = true;
                    return handled;
                }
                return false;
            }

            // Older overload, taking the raw URL string, which is compared with the support-mail
            // string as plain text.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String str) {
                if (str != null) {
                    boolean handled = false;
                    if (str.equals(ResourceManager.ResourceHelper.getString$default(ResourceManager.helper, AboutFragment.this.getContext(), Integer.valueOf(R.string.supportMailID), null, 4, null))) {
                        ShareHelper.Companion.sendSupportMail(AboutFragment.this.getActivity());
                    } else {
                        Context activity = AboutFragment.this.getActivity();
                        if (activity != null) {
                            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
                        }
                    }
                    handled = true;
                    return handled;
                }
                return false;
            }
        });
    }

    private final void setContentParams() {
        // Content is 95% of the space below the header and 95% of the width, with half the
        // leftover as each offset. With Width 1080, Height 2000 and a 200 header: available 1800,
        // height 1710, width 1026, offsets 27 and 45.
        int availableHeight = DeviceConfig.Height - LayoutHelper.INSTANCE.headerHeight();
        int height = (int) (availableHeight * 0.95f);
        int width = (int) (DeviceConfig.Width * 0.95f);
        LayoutHelper.INSTANCE.setRelativeParams((RelativeLayout) getView().findViewById(ViewIds.content_area), width, height, (int) ((DeviceConfig.Width - width) / 2.0f), (int) ((availableHeight - height) / 2.0f));
        // The WebView takes 90% of the content area, giving 923 by 1539 in the example above.
        LayoutHelper.INSTANCE.setRelativeParams((WebView) getView().findViewById(ViewIds.webView), (int) (0.9f * width), (int) (0.9f * height));
        ((WebView) getView().findViewById(ViewIds.webView)).setBackground(ShapeDrawables.ShapeFactory.createRounded$default(ShapeDrawables.factory, ResourceManager.helper.getColor(getContext(), R.color.double_black), (float) (((DeviceConfig.Width * 0.95d) * 0.42f) + 0.0f), null, 4, null));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs after super so the view passed in is already set as the fragment's view.
        init();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
