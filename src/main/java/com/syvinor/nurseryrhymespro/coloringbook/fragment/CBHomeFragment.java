/*
 * Shows the coloring-book home screen, with two animated icons leading to free drawing and to
 * design packs. onCreate works out a density folder under the app's coloring assets path and
 * deletes it if it is empty. onViewCreated then either lays out the icons at once or shows a
 * progress bar and downloads that density's zip. A background task extracts the zip, and its
 * onPostExecute lays out the icons. An icon tap disables the icons while they animate and
 * navigates when the animation ends; nextScreenCalled blocks a second navigation until onResume
 * clears it.
 */
package com.syvinor.nurseryrhymespro.coloringbook.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.activity.CBHomeActivity;
import com.syvinor.nurseryrhymespro.coloringbook.customview.CbAssetsLoader;
import com.syvinor.nurseryrhymespro.coloringbook.customview.ProgressItem;
import com.syvinor.nurseryrhymespro.coloringbook.model.PackRegistry;
import com.syvinor.nurseryrhymespro.customview.CustomAnimatedView;
import com.syvinor.nurseryrhymespro.customview.CustomTextDesign;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.games.Utility.ZipExtractor;
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;

import app.layout.AnalyticsTracker;
import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import app.layout.PlistManager;
import app.layout.SubscriptionManager;

import listener.DialogButtonListener;
import callback.GameDialogListener;

import logging.Logger;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class CBHomeFragment extends BaseFragment2 implements DialogButtonListener, CustomAnimatedView.AnimationCallback {
    final int DESIGN_PACK = 0;
    final int FREE_DRAW = 1;

    private CustomTextDesign titTextLabel;
    private LinearLayout headerTitle;

    private CustomAnimatedView mIconLayout;

    private View mFullLayoutView;

    private RelativeLayout mCBAssetDownloadLyt;
    private CbAssetsLoader seekBar;
    private TextView mDownloadingTxtView;
    private TextView progressTxt;

    private String mFilePath;

    private GameDialogListener mCommonHeaderCallBack;

    private final String TAG = "CBHomeFragment";

    /**
     * Set on the first navigation from an icon and cleared in onResume, so repeated animation-end
     * callbacks cannot open the next screen twice.
     */
    private boolean nextScreenCalled = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        init(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        init(context);
    }

    private void init(Context context) {
    }

    /**
     * Sends a "Home_UI_Action" analytics event in the "Fun Coloring" category, with the tapped
     * option ("Free Draw" or "Design Packs") as its id.
     */
    private void HomeEvent(String data){
        AnalyticsTracker.Companion.getInstance()
                .setEventName("Home_UI_Action")
                .setId(data).setCategory("Fun Coloring")
                .startTracking();
    }

    /**
     * Sizes and fills the animated icon area below the title image. It is called from
     * onViewCreated when the assets folder already exists, or from onPostExecute after a download.
     */
    private void applyWorkAreaBg(View view) {
        try {
            boolean isTablet = getResources().getBoolean(R.bool.tablet);

            // The title image is 67% of screen width, with its height scaled from the drawable's
            // proportions. For example, on a phone with Height 1000 and icon_h 200, mLayoutHeight
            // is 500 and mLayoutTop is 200 + (800 * 0.26) = 408.
            int iconW = (int) (DeviceConfig.Width * 0.67f),
                    icon_h = LayoutHelper.INSTANCE.heightProportional(getContext(), R.drawable.paint_ideas_icon_title, iconW),
                    mLayoutHeight = isTablet ? (int) (DeviceConfig.Height * .64f) : (int) (DeviceConfig.Height * .50f),
                    mLayoutTop = icon_h + (isTablet ? (int) ((DeviceConfig.Height - icon_h) * 0.16f) : (int) ((DeviceConfig.Height - icon_h) * 0.26f));// Header Height Calculating from Top to its end.

            mIconLayout = view.findViewById(R.id.mAnimatedLayout);

            LayoutHelper.INSTANCE.initParams(mIconLayout, 0, mLayoutHeight, 0, mLayoutTop);
            // The callback must be set before refresh so that taps reach onIconAnimateStart and
            // onIconAnimateEnd on this fragment.
            mIconLayout.setCallback(this);
            mIconLayout.setItems(CustomAnimatedView.Companion.getColoringIcons(getContext()));
            mIconLayout.setViewHeight(mLayoutHeight);
            mIconLayout.refresh(CustomAnimatedView.Companion.getFROM_SCREEN_CB());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, " onCreateView called ");
        View view = inflater.inflate(R.layout.cb_home_fragment, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.log(TAG, " onResume called ");

        // Clears the navigation guard when the user returns from the screen an icon opened, so the
        // icons can navigate again.
        if (nextScreenCalled) {
            nextScreenCalled = false;
        }

        // Registers this fragment as the host activity's current fragment whenever it becomes
        // visible.
        if (getActivity() instanceof CBHomeActivity) ((CBHomeActivity) getActivity()).setCurrentFragment(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The density folder name becomes both the local folder and the zip name. An empty
        // folder left at that path is deleted so the assets are downloaded again.
        PackRegistry.getInstance().setResourceFolder(getAssetsFileName());
        // Root path + coloring assets path + density folder, for example ".../2x" when
        // getAssetsFileName returns "2x". onViewCreated and initiateDownload check this same path.
        mFilePath = PlistManager.getInstance().getAppRootPath(getActivity()) + PlistManager.getInstance().CB_AssetsPath + PackRegistry.getInstance().getResourceFolder();
        Logger.log(TAG, "mFilePath " + this.mFilePath + ", " + PlistManager.getInstance().IsFileExists(mFilePath));
        // File.list returns null when the path is not a readable directory, so both null and a
        // zero-length listing count as empty.
        String[] mAssetsEntries = new File(mFilePath).list();
        if (PlistManager.getInstance().IsFileExists(mFilePath) && (mAssetsEntries == null || mAssetsEntries.length == 0)) {
            PlistManager.removeDirectory(new File(mFilePath));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.log(TAG, " onViewCreated called ");

        // Kept so the download task's onPostExecute can lay out the icons on this view after
        // extraction.
        mFullLayoutView = view;

        // When a header callback is present, it switches the shared header to the fun-coloring
        // title image.
        if (mCommonHeaderCallBack != null) {
            mCommonHeaderCallBack.onHeaderChange(R.drawable.color_your_stuff_head_fun_coloring_a_text, true);
        }

        mCBAssetDownloadLyt = (RelativeLayout) view.findViewById(R.id.layout_progressBar);

        headerTitle = (LinearLayout) view.findViewById(R.id.mCommonHeader);
        titTextLabel = (CustomTextDesign) view.findViewById(R.id.titTextLabel);
        // Positions and styles the title before the icon area, whose top offset assumes the header
        // takes the upper part of the screen.
        setCommonHeaderLayout();

        // Without the density's assets folder, the loader downloads it and the task's
        // onPostExecute lays out the icons.
        if (PlistManager.getInstance().IsFileExists(mFilePath)) applyWorkAreaBg(view);
        else setDownloadLayout(view);
    }

    /**
     * Called from the no-internet dialog opened in initiateDownload; its download-labelled button
     * opens the Wi-Fi settings.
     */
    @Override
    public void onDialogDownloadBtnClickListener(int requestCode) {
        // 1) Go To Setting View
        NavigationManager.getInstance().setNavigation2wifiSettings(getActivity());
    }

    /**
     * Cancelling the no-internet dialog does nothing more, and the failure message stays on
     * screen.
     */
    @Override
    public void onCancelBtnClickListener(int requestCode) {
    }


    /**
     * Maps the resource-qualified folder name to a density label used as both folder and zip name.
     * For example, "valueshdpi" gives "1.5x", while an unlisted name such as one for xxhdpi falls
     * back to "3x".
     */
    private String getAssetsFileName() {
        String assetsFileDensity;
        String densityAssetsFileName = getResources().getString(R.string.mCBAssetsFolder);
        if (densityAssetsFileName.equals("valuesmdpi")) {
            assetsFileDensity = "1x";
        } else if (densityAssetsFileName.equals("valueshdpi")) {
            assetsFileDensity = "1.5x";
        } else if (densityAssetsFileName.equals("valuesxhdpi") || densityAssetsFileName.equals("values600dpimdpi")) {
            assetsFileDensity = "2x";
        } else {
            // xxhdpi, sw720dpi, xxxhdpi and any other folder
            assetsFileDensity = "3x";
        }
        return assetsFileDensity;
    }


    /**
     * Positions the title label inside the header: 26% of screen height as top padding, and text
     * height of Height/12.27 drawn in the given blue and upper-cased.
     */
    private void setCommonHeaderLayout() {
        double aspectRatio, ratio;

        ratio = DeviceConfig.DeviceRatio;
        if (ratio < 1.5) {
            aspectRatio = -1;
        } else if (ratio == 1.5) {
            aspectRatio = 0;
        } else {
            aspectRatio = 1;
        }

        int paddingTop = (int) (DeviceConfig.Height *.26f);

        LayoutHelper.INSTANCE.setRelativeLayoutParams(headerTitle, 0, (int) (DeviceConfig.Height / 6.35f), 0, paddingTop, 0, (int) (DeviceConfig.Height / 15.24f));

        LayoutHelper.INSTANCE.setLinearLayoutParams(titTextLabel, 0, (int) (DeviceConfig.Height / 12.27f * 1.5f));
        titTextLabel.SetAttributes(getActivity(), (int) (DeviceConfig.Height / 12.27f), getString(R.string.cb_title_name).toUpperCase(), Color.parseColor("#2119fc"));
    }


    /**
     * Disables the icons as soon as a tap animation begins, so a second icon cannot be started
     * until onIconAnimateEnd re-enables them.
     */
    @Override
    public void onIconAnimateStart(int index, String iIconName) {
        if (mIconLayout != null) mIconLayout.enable(false);
        Logger.log("cbhomefrag onIconClicked", "::" + index);
        SoundManager.playSound(R.raw.sfx_icon_tap);
    }

    @Override
    public void onIconAnimateEnd(int index, String iIconName) {
        // Runs only while the fragment is still attached and the activity is not finishing,
        // because the animation may end after the user has left.
        if (!isRemoving() && !isDetached() && !requireActivity().isFinishing()) {
            if (mIconLayout != null) mIconLayout.enable(true);
            // The icon name decides the target; a name other than these two only re-enables the
            // icons.
            switch (iIconName) {
                case "FREE_DRAW":
                    if (!nextScreenCalled) {
                        HomeEvent("Free Draw");
                        nextScreenCalled = true;
                        // Builds the free-draw pack from a JSON string resource and gives it the
                        // localized title before opening the child-pack activity with request code
                        // 20195 and the "fn_coloring" tag.
                        LearnPackObj obj = (LearnPackObj) new Gson().fromJson(getString(R.string.config_free_draw), LearnPackObj.class);
                        obj.setTitle(getResources().getString(R.string.draw_free_row_title));
                        NavigationManager.getInstance().setLearnChildPacksActivity(getActivity(), obj, 20195, "fn_coloring");
                    }
                    break;
                case "DESIGN_PACK":
                    if (!nextScreenCalled) {
                        nextScreenCalled = true;
                        HomeEvent("Design Packs");
                        ((CBHomeActivity) requireActivity()).callFragment(new ColorPackFragment());
                    }
                    break;
            }
        }
    }

    /**
     * Lays out the download progress bar, its percentage label and the status text relative to a
     * header band of 30% of screen height (35% when DeviceRatio is 1.5 or more), minus the shared
     * header height.
     */
    private void setAssetsLoaderParams(View view) {
        double ratio = DeviceConfig.DeviceRatio;
        int headerHeight = (int) ((ratio < 1.5 ? DeviceConfig.Height * 0.30f : DeviceConfig.Height * 0.35f) - LayoutHelper.INSTANCE.headerHeight());

        // Centres a bar 62% of screen width; for Width 1000, that gives a width of 620 and
        // marginLeft (1000 - 620) / 2 = 190.
        int marginLeft = (int) ((DeviceConfig.Width - (DeviceConfig.Width * 0.62f)) / 2f);
        int mWidth = (int) (DeviceConfig.Width * 0.62f);
        int mHeight = (int) (headerHeight * 0.28);

        seekBar = view.findViewById(R.id.mAssetsLoader);
        // Makes the seek bar's thumb transparent so only the coloured track shows progress.
        seekBar.getThumb().mutate().setAlpha(0);
        seekBar.setY(headerHeight / 2f - (mHeight / 2));
        seekBar.setX(marginLeft);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(seekBar, mWidth, mHeight);

        progressTxt = view.findViewById(R.id.progressTxt);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(progressTxt, 0, (int) (headerHeight * 0.35));
        seekBar.setHeight(marginLeft, mHeight);
        progressTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight * 0.30f);

        mDownloadingTxtView = (CustomTextView) view.findViewById(R.id.mDownloadingTxt);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mDownloadingTxtView, 0, (int) (headerHeight * 0.25f));
        mDownloadingTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight * 0.21f);

        // After 100 ms, paints the bar at the current progressStatus, normally 0, so the bar shows
        // its starting colour before any bytes arrive.
        ThreadHelper.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressItem progressItem = new ProgressItem();
                progressItem.progressItemPercentage = 0;
                // Integer division happens before Math.round, so progress 50 gives 50 * 99 / 100 =
                // 49 and progress 100 gives index 99.
                int index = Math.round(progressStatus * (MAX - MIN) / 100) + MIN;
                progressItem.color = colors[index];
                progressTxt.setText(String.format(Locale.ENGLISH, "%s%s", progressStatus, '%'));
                seekBar.update(progressItem, progressTxt);
                seekBar.invalidate();
            }
        }, 100);

    }

    /**
     * Hides the icon area if it exists, so only the loader shows until the assets are extracted.
     */
    private void setDownloadLayout(View view) {
        if (mIconLayout != null) mIconLayout.setVisibility(View.GONE);
        setAssetsLoaderParams(view);
        initiateDownload();
    }

    public void initiateDownload() {
        Logger.log(TAG, "initiateDownload");
        // Returns early when the assets folder already exists, so a repeated call does not
        // download again.
        if (PlistManager.getInstance().IsFileExists(mFilePath)) {
            return;
        }
        Handler fadeInHandler = new Handler();
        // After an 800 ms delay, checks that the fragment is still added before it touches
        // resources or shows a dialog.
        fadeInHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && getActivity() != null) {
                    boolean isNetworkAvail = NetworkInfoHelper.getInstance().checkInternetConnection(getActivity());
                    if (!isNetworkAvail) {

                        // Opens the no-internet dialog with this fragment as the button listener
                        // and request code 8201, clears the percentage and shows the failure text.
                        SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getResources().getString(R.string.no_internet_text), "", getResources().getString(R.string.result_string_no), getResources().getString(R.string.settingstxt), getResources().getString(R.string.configlogin_IACDontBtn), CBHomeFragment.this, 8201);
                        progressTxt.setText("");
                        setDownloadFailedTxt();
                    } else {
                        Logger.log(TAG, " startDownload called ");
                        startDownload();
                    }
                }
            }
        }, 800);
    }

    /**
     * MAX and MIN bound the colour index. mTempProgress keeps the last percentage drawn and starts
     * at -1, so the first report, even 0, is always drawn.
     */
    private int MAX = 99, MIN = 0, mTempProgress = -1;
    private int[] colors = new int[]{
            -7647786, -7647786, -7255601, -6863160, -6340160, -6079561, -5687120, -5425749, -5229659,
            -5164128, -5426019, -5491300, -5883491, -6340962, -7060575, -7648860, -8302681, -8956245, -9545042,
            -10198605, -10590795, -10983499, -11179850, -11180108, -11115086, -10853968, -10461781, -9939036,
            -9547361, -8762985, -8239984, -7520632, -6997632, -6277767, -5754256, -5164951, -4772255, -4379044,
            -3985321, -3591601, -3328950, -3065786, -2867903, -2669762, -2406086, -2338504, -2140107, -2072270,
            -1873872, -1805267, -1803220, -1669847, -1667544, -1599963, -1597406, -1595103, -1593568, -1657314,
            -1787106, -2047970, -2309088, -2636254, -3029212, -3422424, -4078036, -4602834, -5193167, -5914827,
            -6636743, -7424195, -8211648, -8999100, -9721018, -10574263, -11362227, -11953329, -12609967, -13004715,
            -13465000, -13794724, -14058401, -14191260, -14258585, -14325908, -14196367, -14067337, -13806213,
            -13610880, -13350011, -13088372, -12761197, -12434022, -12106335, -11778647, -11319374, -10925637,
            -10662462, -10465846, -10006063, -9874731
    };
    /**
     * Written by the download thread and read by the UI-thread runnables that draw the bar.
     */
    private int progressStatus = 0;

    private void startDownload() {
        Logger.log(TAG, "startDownload " + AppDataStore.getInstance().getmBaseActivityCBUrl());
        Logger.log(TAG, "startDownload coloringbook/assets/");
        Logger.log(TAG, "startDownload " + PackRegistry.getInstance().getResourceFolder());
        // Builds the archive URL from the shared base URL; for density folder "2x" it ends in
        // "coloringbook/assets/2x.zip".
        String mBaseUrl = AppDataStore.getInstance().getmBaseActivityCBUrl() + "coloringbook/assets/" + PackRegistry.getInstance().getResourceFolder() + ".zip";
        Logger.log(TAG, "startDownload " + mBaseUrl);
        new DownloadAssetsTask().execute(mBaseUrl);
    }


    /**
     * Downloads the density zip on a background thread, writes it next to the assets pack
     * directory and extracts it into that directory. When the task finishes without being
     * cancelled, AsyncTask runs onPostExecute on the UI thread.
     */
    private class DownloadAssetsTask extends AsyncTask<String, Integer, Void> {

        private final static String CONNECTION_METHOD_GET = "GET";
        private final static String CONNECTION_HEAD = "HEAD";

        @Override
        protected Void doInBackground(String... urls) {
            String mBaseUrl = urls[0];
            HttpURLConnection urlConnection = null;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // Spaces are encoded as %20 so that a folder or base URL containing spaces still
                // forms a valid request.
                URL url = new URL(mBaseUrl.replace(" ", "%20"));

                Logger.log(TAG, "mBaseUrl " + url);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod(CONNECTION_HEAD);
                urlConnection.setRequestMethod(CONNECTION_METHOD_GET);
                urlConnection.connect();
                Logger.log(TAG, "getResponseCode " + urlConnection.getResponseCode());
                // getContentLength is -1 when the server sends no length, and then no progress is
                // reported during the loop below.
                int lenghtOfFile = urlConnection.getContentLength();
                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream());

                // Output stream to write file
                File zipFile = new File(PlistManager.getInstance().getAssetsPackDir(getActivity()).toString() + ".zip");

                output = new FileOutputStream(zipFile);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Copies in 1 KB chunks; progress is total * 100 / length, so 512 of 2048 bytes
                // reports 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // reporting the progress
                    if (lenghtOfFile > 0) onProgressUpdate("" + (int) ((total * 100L) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // Extraction follows the copy, so the pack directory only exists once the whole
                // stream has been read.
                unzipFile(zipFile, PlistManager.getInstance().getAssetsPackDir(getActivity()));

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(TAG, "Exception " + e.getLocalizedMessage());
                // Cancelling the task means AsyncTask calls onCancelled instead of onPostExecute,
                // so the icons are not laid out after a failure.
                cancel(true);
                setDownloadFailedTxt();
            } finally {
                // Closing a second time after the normal path is harmless; each close is wrapped
                // so one failure does not skip the rest.
                try { if (output != null) output.close(); } catch (Exception ignored) { }
                try { if (input != null) input.close(); } catch (Exception ignored) { }
                if (urlConnection != null) urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Rebuilds the same path as the fragment's mFilePath and lays out the icons only if
            // extraction created the folder.
            String mFilePath = PlistManager.getInstance().getAppRootPath(getActivity()) + PlistManager.getInstance().CB_AssetsPath + PackRegistry.getInstance().getResourceFolder();
            Logger.log(TAG, "mFilePath " + mFilePath + ", " + PlistManager.getInstance().IsFileExists(mFilePath));
            if (PlistManager.getInstance().IsFileExists(mFilePath)) {
                applyWorkAreaBg(mFullLayoutView);
            }
        }

        /**
         * Called directly from doInBackground on the worker thread, so it stores the percentage
         * and posts drawing to the UI thread.
         */
        private void onProgressUpdate(String... progress) {
            progressStatus = Integer.parseInt(progress[0]);
            // Skips repeated percentages; with small chunks, many reads round to the same value.
            if (mTempProgress == progressStatus) return;
            mTempProgress = progressStatus;
            // Update the progress bar on the UI thread
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(1);
                    int index = Math.round(progressStatus * (MAX - MIN) / 100) + MIN;
                    // Guards the colour lookup, so an index past the end of the table leaves the
                    // bar as it is.
                    if (colors.length - 1 < index) return;
                    ProgressItem progressItem = new ProgressItem();
                    progressItem.progressItemPercentage = progressStatus;
                    progressItem.color = colors[index];
                    progressTxt.setText(String.format(Locale.ENGLISH, "%s%s", progressStatus, '%'));
                    seekBar.update(progressItem, progressTxt);
                    seekBar.invalidate();
                }
            });
        }

    }

    /**
     * Can be called from the worker thread or the UI thread, so the text change is always posted
     * to the UI thread, and only while an activity is attached.
     */
    private void setDownloadFailedTxt() {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> mDownloadingTxtView.setText(getResources().getString(R.string.cb_downloading_failed)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts the archive into packDir; the trailing separator makes the extractor treat the path
     * as a directory prefix for each entry.
     */
    public void unzipFile(File zipFile, File packDir) {
        ZipExtractor ze = new ZipExtractor(zipFile.getPath());
        ze.setFileDir(packDir.getPath() + File.separator);
        ze.unzip();
    }

}
