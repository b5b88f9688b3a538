/*
 * Shows a horizontal list of coloring-book packs, or the user's saved free drawings when the
 * "isCBPack" argument is false, and drives pack downloads. Pack data come from the CBReference
 * argument or are parsed from a local plist file in onCreate, and the list is built in
 * onViewCreated. A tap in onClickView reads the stored percentage and the per-title progress state
 * in the static ColoringDownloadState maps (0 idle, 1 downloading, 2 finished) to start, cancel or
 * open a pack. ColorPackDownloadTask reports back through the DownloadProgressListener callbacks.
 * In kid mode the list is hidden behind a full-screen progress view, while in parent mode progress
 * is drawn on the row itself, and dialog results return through integer codes.
 */
package com.syvinor.nurseryrhymespro.coloringbook.fragment;

import app.ui.ResourceManager;

import logging.Logger;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvinor.commons.view.InterceptorBouncyRecyclerView;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.coloringbook.activity.CBHomeActivity;
import com.syvinor.nurseryrhymespro.coloringbook.adapter.ColoringPackAdapter;
import com.syvinor.nurseryrhymespro.coloringbook.async.ColorPackDownloadTask;
import com.syvinor.nurseryrhymespro.coloringbook.model.CBPack;
import com.syvinor.nurseryrhymespro.coloringbook.model.CBReference;
import com.syvinor.nurseryrhymespro.coloringbook.model.PackRegistry;
import com.syvinor.nurseryrhymespro.coloringbook.utility.FileLastModifiedComparator;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.learning.customview.CCircularLoaderView;
import com.syvinor.nurseryrhymespro.learning.customview.LearningHeaderView;
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj;
import com.syvinor.nurseryrhymespro.learning.util.TileBitmapHelper;
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.nativejnibridge.JniBitmapHolder;
import com.syvinor.nurseryrhymespro.service.SoundService;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.GlideImageLoader;
import com.syvinor.nurseryrhymespro.utility.ListConverter;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import coloring.ColoringDownloadState;
import listener.DownloadProgressListener;
import state.AppState;
import listener.DialogButtonListener;
import com.google.gson.Gson;

import app.layout.AnalyticsTracker;
import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import app.layout.PlistManager;
import app.layout.SubscriptionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class ColorPackFragment extends BaseFragment2 implements View.OnClickListener,ColoringPackAdapter.PackClickListener, DownloadProgressListener, DialogButtonListener, ParentalControlDialog2.SubmitListener, LearningHeaderView.BackButtonListener {
    public static final String TAG = "ColorPackFragment";
    /**
     * Receives the tiled background in kid pack mode; mainContentArea below is the container the
     * download screen is added to and removed from.
     */
    private RelativeLayout mainContentAreaLayout;
    private RelativeLayout mainContentArea;
    /**
     * Inflated by addDownloadView and set back to null when onCBDownloadBackClick removes it, so
     * it is non-null only while the kid-mode download screen is attached.
     */
    private View cbDownloadView;
    /**
     * Stored in onAttach and used where a Context is needed for colors, inflation and
     * SoundService, independent of getActivity().
     */
    private Activity activity;
    private RelativeLayout mWhiteBgLyt;
    private LinearLayout mColoringBookTabLayout;
    private CustomTextView mFreeDrawBtn;
    private CustomTextView mDesignPackBtn;
    /**
     * Set to true when a delete dialog opens in onPackDelete; cleared when the user confirms
     * (codes 10001 and 10002) or cancels.
     */
    public boolean isDeleteIconClicked = false;
    /**
     * Position of the free drawing awaiting delete confirmation; deleteFile reads it when dialog
     * code 10002 is confirmed.
     */
    private int index;
    private InterceptorBouncyRecyclerView recyclerView;
    private CCircularLoaderView progressView;
    private CustomTextView progressText;
    /**
     * Set only by addDownloadView; the back, network and finish handlers use it to find the title
     * key of the pack on the download screen.
     */
    private int mCurrentDownloadPos;
    /**
     * elapsedRealtime of the last accepted tap in onClickView; a tap arriving less than 100 ms
     * after it is ignored.
     */
    private long mLastClickTimeDownload;
    /**
     * Together with mDesignPackChoose, this keeps setFreeDrawList and setColoringBookList from
     * rebuilding an adapter that is already showing.
     */
    private boolean mFreeDrawChoose = false;
    private CustomTextView mFreeDrawMsg;
    /**
     * Assigned only in runThread when isCBPack is true; every position-based lookup in the
     * download flow indexes into this list.
     */
    private ArrayList<CBPack> mPacksList;
    private CBReference mCBRefData;
    /**
     * Row chosen for deletion in onPackDelete; the initial -1 makes onDeleteVideo return without
     * touching anything.
     */
    private int mAdapterPos = -1;
    /**
     * Rebuilt from the saved-drawing files in onViewCreated and again after each drawing is
     * deleted, so it follows what is on disk.
     */
    private ArrayList<CBPack> freeDrawObjects = new ArrayList<>();
    /**
     * Created by runThread only when null, so a view recreated while the fragment lives keeps the
     * same adapter; cleared in onDestroy.
     */
    private ColoringPackAdapter mColorPackAdapter = null;
    /**
     * Set when dialog code 1030 sends the user to the subscription screen; onResume refreshes the
     * list once the user is subscribed.
     */
    private boolean subscribeCalled = false;
    private boolean mDesignPackChoose = false;
    /**
     * Defaults to true, so a missing argument bundle or a missing "isCBPack" key both select pack
     * mode.
     */
    private boolean isCBPack = true;

    /**
     * Keeps the attaching Activity in the field so later code can use it without going through
     * getActivity().
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pack_layout, container, false);
        return rootView;
    }
    /**
     * Dropping the adapter means the next runThread on this instance builds a fresh
     * ColoringPackAdapter rather than reusing the old one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mColorPackAdapter = null;
    }

    /**
     * Hides the host's bookmark and parent-mode layouts, which onBackButtonClicked shows again
     * before popping, then reads the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            ViewVisibilityUtils.showInvisibleView(getActivity().findViewById(R.id.bookmarklyt), false);
            ViewVisibilityUtils.showInvisibleView(getActivity().findViewById(R.id.parent_mode_lyt), false);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            isCBPack = bundle.containsKey("isCBPack") ? bundle.getBoolean("isCBPack") : true;
            mCBRefData = bundle.containsKey("mCBRefData") ? (CBReference) bundle.getSerializable("mCBRefData") : null;
        }

        // Must run before onViewCreated, because runThread and setProgressPack dereference
        // mCBRefData and the pack list built from it.
        if (isCBPack) readJsonFromLocal();
    }
    /**
     * Registers with CBHomeActivity as its current fragment. subscribeCalled is cleared only when
     * an adapter exists, so a resume without an adapter leaves the refresh pending for a later
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof CBHomeActivity) {
            ((CBHomeActivity) getActivity()).setCurrentFragment(this);
        }
        if (subscribeCalled) {
            if (ActiveUserType.isSubscribedUser()) {
                if (mColorPackAdapter != null) {
                    subscribeCalled = false;
                    mColorPackAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The free-draw list is reloaded each time a view is created, so drawings saved or removed
     * elsewhere appear here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        freeDrawObjects.clear();
        freeDrawObjects.addAll(initChildFreeDraw());
        Logger.log("pckFragmnt ", ", -- freeDrawObjects- " + freeDrawObjects.size() + " , obj->" + freeDrawObjects.toString());
        Logger.log("CBPackFragment ", " mCbViewModel data " + mCBRefData + ", -- freeDrawObjects- " + freeDrawObjects.size());
        setHeaderParams(view);
        runThread(view);
        // Has to come after runThread, which is where mPacksList is assigned.
        if (isCBPack) setProgressPack();
    }

    /**
     * Seeds 0 for any title missing from the progress map so the `== 0` comparison in onClickView
     * finds a value to unbox; existing entries such as 1 for a running download are left alone.
     */
    private void setProgressPack() {
        for (int j = 0; j < mPacksList.size(); j++) {
            if (!ColoringDownloadState.mCircularProgressPack.containsKey(mPacksList.get(j).getPackTitle())) {
                ColoringDownloadState.mCircularProgressPack.put(mPacksList.get(j).getPackTitle(), 0);
            }
        }
    }

    /**
     * Loads the downloaded-pack titles from the "packlist_key" preference into PackRegistry;
     * onDownloadFinished and onDeleteVideo write the same key with list2String, so the format is
     * whatever ListConverter round-trips.
     */
    private void getPackList() {
        String packList = "";
        if (PreferenceData.getInstance().IsKeyContains("packlist_key")) {
            packList = PreferenceData.getInstance().getStringData("packlist_key");
            if (packList != null) {
                PackRegistry.getInstance().setDownloadedPackList(ListConverter.getInstance().String2List(packList));
            }
        }
    }

    /**
     * In child mode the header shows the uppercased title and reports back presses to this
     * fragment as its BackButtonListener; in parent mode the header is hidden.
     */
    private void setHeaderParams(View view) {
        mFreeDrawMsg = view.findViewById(R.id.free_draw_msg);
        LearningHeaderView learning_header_view = view.findViewById(R.id.learning_header_view);
        if (!ActiveUserType.isParentMode()) {
            String titleMsg = getString(R.string.coloring_book);
            learning_header_view.init(this, false);
            learning_header_view.setTitle(titleMsg.toUpperCase());
        } else {
            ViewVisibilityUtils.showHideView(learning_header_view, false);
        }
    }


    /**
     * Runs entirely on the calling thread and starts no thread. It sizes the work area, sets up a
     * horizontal recycler, and then fills it with packs or with saved drawings.
     */
    private void runThread(View view) {
        setWorkAreaParams(view);
        recyclerView = view.findViewById(R.id.recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        if (isCBPack) {
            // The cast to ArrayList lets the same list be sorted in place below and be handed to
            // the adapter.
            mPacksList = (ArrayList<CBPack>) mCBRefData.component1().component1();
            if (ActiveUserType.isFREE_FOR_EVER()) {
                // The comparator takes o2 before o1, so a pack whose free tag is "FREE" sorts
                // ahead of one without it: with o1 FREE and o2 not, Boolean.compare(false, true)
                // gives -1. Collections.sort is stable, so each group keeps its original order.
                Collections.sort(mPacksList, (o1, o2) -> Boolean.compare(Objects.equals(o2.getCBPackFree(), "FREE"), Objects.equals(o1.getCBPackFree(), "FREE")));
            }
            Logger.log("setColoringBookList runThread", "::" + mPacksList.toString());
            // When this is a recreated view, the adapter that already exists is reattached instead
            // of being replaced.
            if (mColorPackAdapter == null) {
                mColorPackAdapter = new ColoringPackAdapter(getActivity(), mPacksList, this, "FUN COLORING");
            }
            recyclerView.setAdapter(mColorPackAdapter);
        } else {
            setFreeDrawList(view);
        }
        // In parent mode the recycler's touch interceptor is removed.
        if (ActiveUserType.isParentMode()) {
            recyclerView.unregisterTouchInterceptor();
        }
    }

    /**
     * The content area takes the full width and the screen height minus the header height, for
     * example 1080 - 120 = 960 px.
     */
    private void setWorkAreaParams(View view) {
        int areaHeight = DeviceConfig.Height - LayoutHelper.INSTANCE.headerHeight();
        mainContentArea = view.findViewById(R.id.content_area);
        mainContentAreaLayout = view.findViewById(R.id.content_area_layout);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mainContentArea, DeviceConfig.Width, areaHeight);
        if(!ActiveUserType.isParentMode() && isCBPack) {
            // storeBitmap runs before bmp.recycle(), and the bitmap passed to tiles2 comes from
            // getBitmapAndFree rather than from bmp itself.
            JniBitmapHolder jniBitmapHolder = new JniBitmapHolder();
            Bitmap bmp = Bitmap.createBitmap(DeviceConfig.Width, DeviceConfig.Height, Bitmap.Config.ARGB_8888);
            jniBitmapHolder.storeBitmap(bmp);
            bmp.recycle();
            mainContentAreaLayout.setBackground(TileBitmapHelper.tiles2(65, getContext(), Color.parseColor("#072e7c"), jniBitmapHolder.getBitmapAndFree(), R.drawable.ic_background_overlay, false, true));
        }
    }

    /**
     * Builds the FREEDRAW adapter once per fragment instance because of the mFreeDrawChoose guard;
     * an empty drawing list shows the free-draw message instead.
     */
    private void setFreeDrawList(View view) {
        if (!mFreeDrawChoose) {
            if (freeDrawObjects.size() > 0) {
                mDesignPackChoose = false;
                mFreeDrawChoose = true;
                mColorPackAdapter = null;
                mColorPackAdapter = new ColoringPackAdapter(getActivity(), freeDrawObjects, this, "FREEDRAW");
                recyclerView.setAdapter(mColorPackAdapter);
            } else {
                showFreeDrawMsg();
            }
        }
    }

    /**
     * While the kid-mode download screen is up with a task registered, back cancels the download
     * instead of leaving, and in parent mode it does nothing. Otherwise it restores the host
     * layouts hidden in onCreate and pops the back stack, but only when bookmarklyt is present.
     */
    @Override
    public void onBackButtonClicked() {
        if (isPackDownloading()) {
            if (!ActiveUserType.isParentMode()) {
                onCBDownloadBackClick(true);
            }
            return;
        }
        if (getActivity() != null) {
            if (getActivity().findViewById(R.id.bookmarklyt) != null) {
                SoundManager.playSound(R.raw.click);
                ViewVisibilityUtils.showHideView(getActivity().findViewById(R.id.bookmarklyt), true);
                ViewVisibilityUtils.showHideView(getActivity().findViewById(R.id.parent_mode_lyt), true);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * True only when the recycler is INVISIBLE, which marks the download screen as shown, and at
     * least one task sits in the task map.
     */
    public boolean isPackDownloading() {
        return getRecycleViewInvisible() && ColoringDownloadState.mDownloadPackTaskAsyn.size() > 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The down arrow on the download screen behaves like back: the download is cancelled
            // and the list returns.
            case R.id.iv_down_arrow:
                onCBDownloadBackClick(true);
                break;
        }
    }

    /**
     * With back true, it cancels the current pack's task, resets its state to 0, clears the
     * current pack and shows the list. With back false (after a finished download) it opens the
     * pack and leaves the list invisible; visibleRecycleView can show it again. When no download
     * screen is up, it falls through to the activity's back press.
     */
    private void onCBDownloadBackClick(boolean back) {
        if (recyclerView.getVisibility() == View.INVISIBLE) {
            mainContentArea.removeViewInLayout(cbDownloadView);
            cbDownloadView = null;
            if(back) {
                SoundManager.playSound(R.raw.click);
                String key = "";
                // Depends on mCurrentDownloadPos, which addDownloadView set when the screen was
                // shown.
                key = mPacksList.get(mCurrentDownloadPos).getPackTitle();

                if (ColoringDownloadState.mDownloadPackTaskAsyn.containsKey(key)) {
                    ColoringDownloadState.mDownloadPackTaskAsyn.get(key).cancel(true);
                    ColoringDownloadState.mDownloadPackTaskAsyn.remove(key);
                }

                ColoringDownloadState.mCircularProgressPack.put(key, 0);
                ColoringDownloadState.mCurrentlyDownLoadingPack = "";

                recyclerView.setVisibility(View.VISIBLE);
            } else {
                SoundService.Companion.playSound(activity, R.raw.navigation_next_item);
                SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveDialogView(getActivity());
                Gson gsonParser = new Gson();
                // The learn_pack_layout string resource is parsed as a JSON template; only its id,
                // set to the pack URL, and its title are changed before navigating.
                LearnPackObj learnPackObj = gsonParser.fromJson(getString(R.string.learn_pack_layout), LearnPackObj.class);
                learnPackObj.setId(mPacksList.get(mCurrentDownloadPos).getPackUrl());
                learnPackObj.setTitle(getString(R.string.title_fun_learning_new));
                NavigationManager.getInstance().setLearnChildPacksActivity(getActivity(), learnPackObj, 20195, "fn_coloring");
            }
        } else {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Checks the pack's saved percentage first and then its progress state to decide whether to
     * start, cancel or open the pack. In free-draw mode, when no snackbar is already up, a notice
     * is shown and the tap ends there.
     */
    @Override
    public void onClickView(ColoringPackAdapter.PackViewHolder holder, int position) {
        if (!isCBPack && !isSnackBarShowing()) {
            showSnackBar(getString(R.string.coloring_book_unavailable_alert), ResourceManager.helper.getColor(getActivity(), R.color.pcvColorGreen));
            return;
        }

        if (position < 0) return;
        try {
            // Debounce example: taps at 1000 ms and 1060 ms drop the second one; a tap at 1150 ms
            // is accepted and becomes the new reference.
            if (SystemClock.elapsedRealtime() - mLastClickTimeDownload < 100) {
                return;
            }
            mLastClickTimeDownload = SystemClock.elapsedRealtime();
            // Free-forever users who tap a pack with a null free tag are sent to the subscription
            // screen.
            if (ActiveUserType.isFREE_FOR_EVER()) {
                if (mPacksList.get(position).getCBPackFree() == null) {
                    NavigationManager.getInstance().setSubscriptionActivity(activity, true);
                    return;
                }

            }
            String key = mPacksList.get(position).getPackTitle();
            String titleMsg = holder.mTittleText.getText().toString();


            // The saved percentage is keyed by title plus "-%-pack_key" and seeded with 0 so it
            // can be unboxed. Below PACK_PERCENTAGE means not complete, equal means complete, and
            // a value above it matches neither branch, so the tap does nothing.
            if (!ColoringDownloadState.mOriginalPackDownloadProgressMap.containsKey(key + "-%-pack_key")) {
                ColoringDownloadState.mOriginalPackDownloadProgressMap.put(key + "-%-pack_key", 0);
            }
            int downloadedPercentage = ColoringDownloadState.mOriginalPackDownloadProgressMap.get(key + "-%-pack_key");

            if (downloadedPercentage < ColoringDownloadState.PACK_PERCENTAGE) {
                // State 0 starts a download, state 1 cancels the one running, and any other value
                // (2 after onDownloadFinished) hides the download button.
                if (ColoringDownloadState.mCircularProgressPack.get(key) == 0) {
                    // When offline, parent mode shows dialog 10006. Kid mode still registers the
                    // task (assignDownloadValues will not execute it offline) and shows the
                    // download screen with a failure message; OnNetworkChanged(true) later calls
                    // assignDownloadValues again.
                    if (!NetworkInfoHelper.getInstance().checkInternetConnection(getActivity())) {
                        if (ActiveUserType.isParentMode()) {
                            SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.no_internet_failed_alert), "", getString(R.string.network_failed_msg), getString(R.string.okay), "", this, 10006);
                        } else {
                            assignDownloadValues(holder, key, position);
                            addDownloadView(position);
                            setNetworkFailMessage();
                        }
                        return;
                    }

                    // Parent mode only swaps the row button image and logs the event; the progress
                    // is then drawn on the row through OnDownloadProgressBar.
                    if (ActiveUserType.isParentMode()) {
                        Drawable img = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.ic_setting_download_click_button, null);
                        holder.mPackDownLoadBtn.setBackground(img);
                        AnalyticsTracker.Companion.getInstance().setEventName("Fun_Coloring").setId(titleMsg)
                                .setCategory("Download Initiated")
                                .setVariant("Design Packs")
                                .setLocation("ParentMode")
                                .startTracking();
                    }

                    // Registers and, when online, starts the task; in kid mode the full-screen
                    // progress view is added right after.
                    assignDownloadValues(holder, key, position);
                    if (!ActiveUserType.isParentMode()) {
                        AnalyticsTracker.Companion.getInstance().setEventName("Fun_Coloring").setId(titleMsg)
                                .setCategory("Download Initiated")
                                .setVariant("Design Packs")
                                .setLocation("KidMode")
                                .startTracking();
                        addDownloadView(position);
                    }
                } else if (ColoringDownloadState.mCircularProgressPack.get(key) == 1) {

                    // Cancelling resets the button image, cancels and unregisters the task, and
                    // returns the state to 0 so the next tap starts over.
                    Drawable img = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.ic_setting_download_normal_up_button, null);
                    holder.mPackDownLoadBtn.setBackground(img);

                    if (ColoringDownloadState.mDownloadPackTaskAsyn.containsKey(key)) {
                        ColoringDownloadState.mDownloadPackTaskAsyn.get(key).cancel(true);
                        ColoringDownloadState.mDownloadPackTaskAsyn.remove(key);
                    }

                    ColoringDownloadState.mCircularProgressPack.put(key, 0);
                    ColoringDownloadState.mCurrentlyDownLoadingPack = "";

                } else {
                    holder.mPackDownLoadBtn.setVisibility(View.GONE);
                }
            } else if (downloadedPercentage == ColoringDownloadState.PACK_PERCENTAGE) {
                if (!ActiveUserType.isParentMode()) {
                    Gson gsonParser = new Gson();
                    LearnPackObj learnPackObj = gsonParser.fromJson(getString(R.string.learn_pack_layout), LearnPackObj.class);
                    learnPackObj.setId(mPacksList.get(position).getPackUrl());
                    learnPackObj.setTitle(getString(R.string.title_fun_learning_new));
                    NavigationManager.getInstance().setLearnChildPacksActivity(getActivity(), learnPackObj, 20195, "fn_coloring");

                } else {
                    if (getView() == null) {
                        return;
                    }
                    ViewGroup viewGroup = (ViewGroup) getView().findViewById(R.id.main_alert_view);
                    if (viewGroup.getVisibility() == View.GONE) {
                        if (!isSnackBarShowing()) {
                            showSnackBar(String.format(getString(R.string.pack_snack_msg_1), titleMsg), ResourceManager.helper.getColor(getActivity(), R.color.pcvColorGreen));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void visibleRecycleView() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the state to 1, registers ColorPackDownloadTask.getInstance() under the title, and
     * stores the holder in the static mSingleTonPacksHolder, which parent-mode progress and
     * OnNetworkChanged reuse. Example URL for pack URL "animals" on a small hdpi screen: base +
     * "coloringbook/packs/animals/animals_LOW_1x.zip". The task is executed on SERIAL_EXECUTOR
     * only when a connection is present.
     */
    private void assignDownloadValues(ColoringPackAdapter.PackViewHolder holder, String key, int position) {


        ColoringDownloadState.mCircularProgressPack.put(key, 1);
        ColoringDownloadState.mDownloadPackTaskAsyn.put(key, ColorPackDownloadTask.getInstance());
        ColoringDownloadState.mSingleTonPacksHolder = holder;
        ColorPackDownloadTask downloadTaskAsyn = ColoringDownloadState.mDownloadPackTaskAsyn.get(key);
        downloadTaskAsyn.setZipDownloadListener(this);
        downloadTaskAsyn.setViewHolder(holder);
        downloadTaskAsyn.setPosition(position);
        downloadTaskAsyn.setPackId(key);
        String testUrl = AppDataStore.getInstance().getmBaseActivityCBUrl() + "coloringbook/packs" + "/" + mPacksList.get(position).getPackUrl() + "/" + getAssetsFileName(mPacksList.get(position).getPackUrl()) + ".zip";
        Logger.log("LOGG ", "testurl ListFrag " + testUrl);
        downloadTaskAsyn.setUrl(testUrl);
        downloadTaskAsyn.setFileDir(PlistManager.getInstance().getColorPackDir(getActivity()));
        downloadTaskAsyn.setFileName(mPacksList.get(position).getPackUrl());
        if (NetworkInfoHelper.getInstance().checkInternetConnection(getActivity())) {
            downloadTaskAsyn.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * In parent mode only a lost connection matters, and it is reported only while a pack is
     * marked as downloading. In kid mode, with the download screen up, a regained connection
     * restarts the same pack through assignDownloadValues, and a lost one cancels the task and
     * shows the failure message.
     */
    public void OnNetworkChanged(boolean internetAvailable) {
        if (ActiveUserType.isParentMode()) {
            if (!internetAvailable) {
                if (!AppUtils.isNullOrEmpty(ColoringDownloadState.mCurrentlyDownLoadingPack)) {
                    SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.no_internet_failed_alert), "", getString(R.string.internet_connection_off), getString(R.string.okay), "", null, 1029);
                }
            }
        } else {
            if (getRecycleViewInvisible()) {
                if (internetAvailable) {
                    assignDownloadValues(ColoringDownloadState.mSingleTonPacksHolder, mPacksList.get(mCurrentDownloadPos).getPackTitle(), mCurrentDownloadPos);
                } else {
                    // The size check keeps mCurrentDownloadPos within the list before it is used
                    // as an index.
                    if (mPacksList.size() > mCurrentDownloadPos) {
                        String key = mPacksList.get(mCurrentDownloadPos).getPackTitle();
                        // The cancelled task stays in the map, so isPackDownloading stays true and
                        // back still goes through the cancel path.
                        if (ColoringDownloadState.mDownloadPackTaskAsyn.containsKey(key)) {
                            ColoringDownloadState.mDownloadPackTaskAsyn.get(key).cancel(true);
                        }

                    }
                    setNetworkFailMessage();
                }
            }
        }
    }

    /**
     * packName is treated as the same title key that assignDownloadValues used. It removes the
     * task and the unzip entry, adds the title to the registry once, sets state 2 and persists the
     * list. Parent mode then hides the row's spinner, kid mode opens the pack through
     * onCBDownloadBackClick(false), and the row is rebound.
     */
    @Override
    public void onDownloadFinished(ColorPackDownloadTask downloadTaskAsyn, String url, String packName, ColoringPackAdapter.PackViewHolder holder, int position) {
        downloadTaskAsyn.cancel(true);
        ColoringDownloadState.mPackDownloadAndUnZipList.remove(packName);
        if (ColoringDownloadState.mDownloadPackTaskAsyn.containsKey(packName)) {
            ColoringDownloadState.mDownloadPackTaskAsyn.get(packName).cancel(true);
            ColoringDownloadState.mDownloadPackTaskAsyn.remove(packName);
        }
        if (!PackRegistry.getInstance().getDownloadedPackList().contains(packName)) {
            PackRegistry.getInstance().addDownloadedPackList(packName);
        }
        ColoringDownloadState.mCircularProgressPack.put(packName, 2);
        PreferenceData.getInstance().setStringData("packlist_key", ListConverter.getInstance().list2String(PackRegistry.getInstance().getDownloadedPackList()));
        if (ActiveUserType.isParentMode()) {
            holder.mCircularProgressBar.setVisibility(View.GONE);
        } else {
            onCBDownloadBackClick(false);
        }
        if (mColorPackAdapter != null) {

            mColorPackAdapter.notifyItemChanged(position);
        }
    }

    /**
     * The percentage arrives as a string and is parsed as an integer. In kid mode it drives the
     * circular loader and its label, for example "42 %", and at 100 the label switches to the
     * decompressing text.
     */
    @Override
    public void OnDownloadProgressBar(String percentage, String url, ColoringPackAdapter.PackViewHolder holder, int position) {
        String key = mPacksList.get(position).getPackTitle();
        Logger.log("fdfdfdf tttttedd ", " onProgressUpdate " + Integer.parseInt(percentage) + " -- " +
                percentage + " ------ " + ActiveUserType.isParentMode());

        if (!ActiveUserType.isParentMode()) {
            int percent = Integer.parseInt(percentage);
            progressView.setProgress(Integer.parseInt(percentage));
            progressText.setText(percent == 100 ? getString(R.string.coloring_book_decompressing) : percentage + " %");


        } else {
            // Falls back to the callback's holder when no holder was stored for the parent-mode
            // row.
            if (ColoringDownloadState.mSingleTonPacksHolder == null) {
                ColoringDownloadState.mSingleTonPacksHolder = holder;
            }

            // When the stored holder's visible title matches this pack, its bar is updated in
            // place. Otherwise mCurrentlyDownLoadingPack ends up equal to url and the row at
            // position is rebound.
            if (ColoringDownloadState.mSingleTonPacksHolder.mTittleText.getText().toString().equals(key)) {
                ColoringDownloadState.mSingleTonPacksHolder.mCircularProgressBar.setVisibility(View.VISIBLE);
                ColoringDownloadState.mSingleTonPacksHolder.mCircularProgressBar.setProgress(Integer.parseInt(percentage));
            } else {
                if (ColoringDownloadState.mCurrentlyDownLoadingPack.equals("")) {
                    ColoringDownloadState.mCurrentlyDownLoadingPack = url;
                }
                if (!ColoringDownloadState.mCurrentlyDownLoadingPack.equals(url)) {
                    ColoringDownloadState.mCurrentlyDownLoadingPack = url;
                }

                mColorPackAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * A timeout resets every registered task, not only packName: each title in the task map
     * returns to state 0 and is removed through the iterator. The dialog about a slow connection
     * appears only when a connection exists and the app is in the foreground; the list is
     * refreshed either way.
     */
    @Override
    public void onConnectionTimeOut(String packName, int position) {
        try {
            Iterator iterator = ColoringDownloadState.mDownloadPackTaskAsyn.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry element = (Map.Entry) iterator.next();
                ColoringDownloadState.mCircularProgressPack.put((String) element.getKey(), 0);
                iterator.remove(); // avoids a ConcurrentModificationException
            }
            ColoringDownloadState.mCurrentlyDownLoadingPack = "";
            ColoringDownloadState.mPackDownloadAndUnZipList.remove(packName);
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (NetworkInfoHelper.getInstance().checkInternetConnection(getActivity()) && AppState.IsAppInForeground) {
                        SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(ColorPackFragment.this.getActivity(), getString(R.string.network_failed_alert), "", getString(R.string.internet_is_slow), getString(R.string.okay), "", null, 1029);
                    }
                    if (mColorPackAdapter != null) {
                        mColorPackAdapter.notifyDataSetChanged();
                    }
                }
            }, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all registered tasks the same way as a timeout but shows no dialog, only refreshing
     * the list on the UI thread.
     */
    @Override
    public void onUnknownHostException(String packName) {
        try {
            Iterator iterator = ColoringDownloadState.mDownloadPackTaskAsyn.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry element = (Map.Entry) iterator.next();
                ColoringDownloadState.mCircularProgressPack.put((String) element.getKey(), 0);
                iterator.remove(); // avoids a ConcurrentModificationException
            }
            ColoringDownloadState.mCurrentlyDownLoadingPack = "";
            ColoringDownloadState.mPackDownloadAndUnZipList.remove(packName);
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mColorPackAdapter != null) {
                        mColorPackAdapter.notifyDataSetChanged();
                    }
                }
            }, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Affects only packName: it cancels and drops that task, resets its state, and clears both the
     * in-memory and the saved percentage so the next tap downloads it again. It then reports the
     * missing file by pack name when the app is in the foreground.
     */
    @Override
    public void onFileNotFound(String packName, int position) {
        try {
            ColoringDownloadState.mDownloadPackTaskAsyn.get(packName).cancel(true);
            ColoringDownloadState.mDownloadPackTaskAsyn.remove(packName);
            ColoringDownloadState.mCircularProgressPack.put(packName, 0);
            ColoringDownloadState.mCurrentlyDownLoadingPack = "";
            ColoringDownloadState.mPackDownloadAndUnZipList.remove(packName);
            ColoringDownloadState.mOriginalPackDownloadProgressMap.put(packName + "-%-pack_key", 0);
            PreferenceData.getInstance().removeKey(packName + "-%-pack_key");
            final String mDialogMsg = String.format(getString(R.string.file_upload_err_msg), packName);
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppState.IsAppInForeground) {
                        SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.file_upload_failed), "", mDialogMsg, getString(R.string.okay), "", null, 1029);
                    }
                    if (mColorPackAdapter != null) {
                        mColorPackAdapter.notifyDataSetChanged();
                    }
                }
            }, 10);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The remaining space is converted to whole megabytes with integer division: 52,428,800 bytes
     * gives 50 and 1,000,000 gives 0. Both the dialog and the list refresh are posted only while
     * the app is in the foreground.
     */
    @Override
    public void onNoSpaceException(String packName, long bytesRemaining) {
        try {
            Iterator iterator = ColoringDownloadState.mDownloadPackTaskAsyn.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry element = (Map.Entry) iterator.next();
                ColoringDownloadState.mCircularProgressPack.put((String) element.getKey(), 0);
                iterator.remove(); // avoids a ConcurrentModificationException
            }
            ColoringDownloadState.mCurrentlyDownLoadingPack = "";
            ColoringDownloadState.mPackDownloadAndUnZipList.remove(packName);
            if (AppState.IsAppInForeground) {
                ThreadHelper.invokeOnUiThread(() -> {
                    int mSize = (int) (bytesRemaining / (1024 * 1024));
                    SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.coloring_book_storage_low), "", String.format(getString(R.string.coloring_book_insert_msg_1), mSize), getString(R.string.okay), "", null, 1029);
                    if (mColorPackAdapter != null) {
                        mColorPackAdapter.notifyDataSetChanged();
                    }
                }, 10);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all registered tasks and states, then refreshes the list.
     */
    @Override
    public void onCancel(String packName) {
        try {
            Iterator iterator = ColoringDownloadState.mDownloadPackTaskAsyn.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry element = (Map.Entry) iterator.next();
                ColoringDownloadState.mCircularProgressPack.put((String) element.getKey(), 0);
                iterator.remove(); // avoids a ConcurrentModificationException
            }
            ColoringDownloadState.mCurrentlyDownLoadingPack = "";
            ColoringDownloadState.mPackDownloadAndUnZipList.remove(packName);
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mColorPackAdapter != null) {
                        mColorPackAdapter.notifyDataSetChanged();
                    }
                }
            }, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "FUN COLORING" type targets a downloaded pack and opens dialog 10001; any other type
     * targets a saved drawing, records its index, and opens dialog 10002. The answers arrive in
     * onDialogDownloadBtnClickListener or onCancelBtnClickListener.
     */
    @Override
    public void onPackDelete(ColoringPackAdapter.PackViewHolder holder, int pos, String type) {
        String titleMsg = "";
        isDeleteIconClicked = true;

        if (type.equals("FUN COLORING")) {
            titleMsg = getString(R.string.select_dialog_delete);
            mAdapterPos = pos;
            SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getResources().getString(R.string.delete_msg), "", titleMsg, getResources().getString(R.string.yes), getResources().getString(R.string.no), this, 10001);
        } else {
            index = pos;
            titleMsg = getString(R.string.free_draw_dialog_msg);
            mAdapterPos = pos;
            SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getResources().getString(R.string.delete_msg), "", titleMsg, getResources().getString(R.string.yes), getResources().getString(R.string.no), this, 10002);
        }
    }

    /**
     * Dispatches on the code given when the dialog was opened: 10001 deletes a pack, 10002 deletes
     * a drawing, 10006 confirms the offline notice, and 1030 goes to subscription. Any other code,
     * such as 1029, does nothing here.
     */
    @Override
    public void onDialogDownloadBtnClickListener(int type) {
        Logger.log("CBPackFragment test ", " onDialogDownloadBtnClickListener  mAdapterPos " + mAdapterPos + " ColorConstantKeys.PACK_DELETE_DIALOG_KEY 10001 type " + type);
        switch (type) {
            case 10001:
                isDeleteIconClicked = false;
                Logger.log("CBPackFragment test ", " onDialogDownloadBtnClickListener  mAdapterPos " + mAdapterPos);
                onDeleteVideo();
                break;
            case 10006:
                if (!ActiveUserType.isParentMode()) {
                    onCBDownloadBackClick(true);
                }
                break;
            case 10002:
                AnalyticsTracker.Companion.getInstance().setEventName("Fun_Coloring").setId("Free Draw")
                        .setCategory("Download Deleted")
                        .setVariant("Design Packs")
                        .setLocation("ParentMode")
                        .startTracking();
                isDeleteIconClicked = false;
                deleteFile(index);
                break;
            case 1030:
                // Set before navigating so onResume can refresh the list when the user returns
                // subscribed.
                subscribeCalled = true;
                if (getActivity() != null) {
                    NavigationManager.getInstance().setSubscriptionActivity(getActivity(), true);
                } else if (AppController.getInstance().getCurrentActivity() != null) {
                    NavigationManager.getInstance().setSubscriptionActivity(AppController.getInstance().getCurrentActivity(), true);
                }
                break;
        }
    }

    /**
     * Switches to the pack adapter once and colors the tab text; mDesignPackChoose stops this from
     * repeating.
     */
    private void setColoringBookList() {
        if (!mDesignPackChoose) {
            mColoringBookTabLayout.setSelected(true);
            mFreeDrawBtn.setTextColor(ContextCompat.getColor(activity, R.color.pcvColorBlue));
            mDesignPackBtn.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
            mDesignPackChoose = true;
            mFreeDrawChoose = false;
            mColorPackAdapter = null;
            mColorPackAdapter = new ColoringPackAdapter(getActivity(), mPacksList, this, "FUN COLORING");
            recyclerView.setAdapter(mColorPackAdapter);
        }
    }

    @Override
    public void OnSubmitBtnClickListener(int type) {

    }

    /**
     * The suffix depends on the screen-size class and the current_drawable string, which resolves
     * differently per resource qualifier. Small screens with mdpi, hdpi or xhdpi give "_LOW_1x",
     * other small screens give "_LOW_2x", and all other sizes give "_HIGH_1x"; for example
     * "animals" becomes "animals_HIGH_1x". The += changes only the local parameter.
     */
    private String getAssetsFileName(String packName) {
        String mDrawableName = getResources().getString(R.string.current_drawable);
        if (DeviceConfig.DeviceScreenSize.equals("small")) {
            switch (mDrawableName) {
                case "valuesmdpi":
                case "valueshdpi":
                case "valuesxhdpi":
                    return packName += "_LOW_1x";

                default:
                    return packName += "_LOW_2x";
            }
        } else {
            return packName += "_HIGH_1x";
        }

    }


    /**
     * Undoes a download for the row chosen in onPackDelete. It resets the saved percentages and
     * the state, removes the title from the registry and persists the list. It then deletes both
     * the extracted pack folder and that pack's saved colorings before rebinding the row.
     */
    private void onDeleteVideo() {
        Logger.log("CBPackFragment test ", " onDeleteVideo  mAdapterPos " + mAdapterPos);
        try {
            if (mAdapterPos < 0) return;

            String packTitle = mPacksList.get(mAdapterPos).getPackTitle();
            AnalyticsTracker.Companion.getInstance().setEventName("Fun_Coloring").setId(packTitle)
                    .setCategory("Download Deleted")
                    .setVariant("Design Packs")
                    .setLocation("ParentMode")
                    .startTracking();
            ColoringDownloadState.mOriginalPackDownloadProgressMap.put(packTitle + "-%-pack_key", 0);
            PreferenceData.getInstance().removeKey(packTitle + "-%-pack_key");

            ColoringDownloadState.mCircularProgressPack.put(packTitle, 0);

            // The "-%-original" entry is reset together with the "-%-pack_key" entry.
            ColoringDownloadState.mOriginalPackDownloadProgressMap.put(packTitle + "-%-original", 0);
            PreferenceData.getInstance().removeKey(packTitle + "-%-pack_key");

            Logger.log("CBPackFragment test ", " onDeleteVideo  mAdapterPos " + mAdapterPos);
            Logger.log("CBPackFragment test ", " onDeleteVideo  ColorPackPropertyVO.getInstance().getDownloadedPackList() " + PackRegistry.getInstance().getDownloadedPackList());
            ColoringDownloadState.mCurrentlyDownLoadingPack = "";
            PackRegistry.getInstance().getDownloadedPackList().remove(packTitle);
            Logger.log("CBPackFragment test ", " onDeleteVideo 1  PreferenceData.getInstance(). " + PreferenceData.getInstance().getStringData("packlist_key"));
            Logger.log("CBPackFragment test ", " onDeleteVideo  mAdapterPos " + mAdapterPos);
            PreferenceData.getInstance().setStringData("packlist_key", ListConverter.getInstance().list2String(PackRegistry.getInstance().getDownloadedPackList()));
            Logger.log("CBPackFragment test ", " onDeleteVideo after  PreferenceData.getInstance(). " + PreferenceData.getInstance().getStringData("packlist_key"));
            PlistManager.getInstance().deleteRecursive(new File(PlistManager.getInstance().getColorPackDir(getActivity()), mPacksList.get(mAdapterPos).getPackUrl()));
            PlistManager.getInstance().deleteRecursive(new File(PlistManager.getInstance().getAppRootPath(getActivity(), PlistManager.getInstance().CB_SavedColoring, mPacksList.get(mAdapterPos).getPackUrl())));
            if (mColorPackAdapter != null) {
                mColorPackAdapter.notifyItemChanged(mAdapterPos);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the flag is cleared; mAdapterPos and index keep the last chosen row.
     */
    @Override
    public void onCancelBtnClickListener(int type) {
        isDeleteIconClicked = false;
        Logger.log("CBPackFragment test ", " onCancelBtnClickListener  mAdapterPos " + mAdapterPos);
    }

    public void refreshAdapter() {
        if (mColorPackAdapter != null) mColorPackAdapter.notifyDataSetChanged();
    }

    /**
     * An INVISIBLE recycler marks the kid-mode download screen as showing; isPackDownloading,
     * onCBDownloadBackClick and OnNetworkChanged all rely on this.
     */
    private boolean getRecycleViewInvisible() {
        return recyclerView.getVisibility() == View.INVISIBLE;
    }

    /**
     * Title text size is Height / 25.76, so 1080 px gives about 41.9 px. The progress text is 4.4%
     * of the height when the ratio is above 1.5, otherwise 3.5% (1080 gives 47.5 or 37.8 px). The
     * preview jpg sits beside the pack zip, and its corner radius is 4% of the height, so 1080
     * gives 43 px.
     */
    private void addDownloadView(int position) {
        recyclerView.setVisibility(View.INVISIBLE);
        mCurrentDownloadPos = position;
        CBPack cbPackObj = mPacksList.get(position);
        cbDownloadView = LayoutInflater.from(activity).inflate(R.layout.cb_download_layout, mainContentArea, false);
        String packName = cbPackObj.getPackUrl();
        ImageView back = cbDownloadView.findViewById(R.id.iv_pack_image);
        progressView = cbDownloadView.findViewById(R.id.circular_loader_view);
        progressView.setPrimaryColor(ResourceManager.helper.getColor(activity, R.color.colorWhite));
        progressText = cbDownloadView.findViewById(R.id.progressText);
        CustomTextView titleTextView = cbDownloadView.findViewById(R.id.tv_title);
        titleTextView.setText(cbPackObj.getPackTitle());
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Height / 25.76f);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Height * ((DeviceConfig.DeviceRatio > 1.5) ? 0.044f : 0.035f));
        int color = ContextCompat.getColor(activity, R.color.text_shadow_color);
        titleTextView.setShadow(color);

        String base_url = AppDataStore.getInstance().getmBaseActivityCBUrl() + "coloringbook/packs" + "/" + packName + File.separator + packName + ".jpg";

        GlideImageLoader.getInstance().loadRoundedImageCorner(base_url, back, null, (int) (DeviceConfig.Height * 0.04));
        mainContentArea.addView(cbDownloadView);
    }

    /**
     * Uses progressView and progressText, which addDownloadView creates, so it has to run after
     * that method.
     */
    private void setNetworkFailMessage() {
        progressText.setText(getString(R.string.network_failed_msg));
        progressView.intermediate();
    }

    /**
     * Without an argument, the plist file's text is parsed as JSON into CBReference. A saved
     * percentage is copied into memory only when the extracted folder or the zip is still present.
     * Every title's state is then set to 0, even one that already held another value, and the
     * downloaded list is loaded. Exceptions are printed and swallowed.
     */
    private void readJsonFromLocal() {
        try {
            if (mCBRefData == null) {
                String mPlistName = PlistManager.getInstance().readPlistDataFromFile(getActivity(), PlistManager.getInstance().mPlistFileName);
                Logger.log("readJsonFromLocal", " mPlistName " + mPlistName);
                mCBRefData = new Gson().fromJson(mPlistName, CBReference.class);
            }

            Logger.log("readJsonFromLocal", " mCBDataClass " + mCBRefData);
            for (CBPack data : mCBRefData.getColoringBook().getCBPacks()) {

                if (PreferenceData.getInstance().IsKeyContains(data.getPackTitle() + "-%-pack_key")) {
                    if (PlistManager.getInstance().IsZipFileExist(getActivity(), PlistManager.getInstance().getColorPackDir(getActivity()).toString() + "/" + data.getPackUrl())) {
                        ColoringDownloadState.mOriginalPackDownloadProgressMap.put(data.getPackTitle() + "-%-pack_key", PreferenceData.getInstance().getData(data.getPackTitle() + "-%-pack_key"));
                    } else if (PlistManager.getInstance().IsZipFileExist(getActivity(), PlistManager.getInstance().getColorPackDir(getActivity()).toString() + "/" + data.getPackUrl() + ".zip")) {
                        ColoringDownloadState.mOriginalPackDownloadProgressMap.put(data.getPackTitle() + "-%-pack_key", PreferenceData.getInstance().getData(data.getPackTitle() + "-%-pack_key"));
                    }
                }
                ColoringDownloadState.mCircularProgressPack.put(data.getPackTitle(), 0);
            }
            getPackList();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text size is 4% of the height for ratios below 1.5 and 4.8% otherwise; for 1080 px that
     * gives 43 or 51 after truncation.
     */
    private void showFreeDrawMsg() {
        double mRatio = DeviceConfig.DeviceRatio;
        float mTextProperty = (mRatio < 1.5) ? 0.04f : 0.048f;
        mFreeDrawMsg.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (DeviceConfig.Height * mTextProperty));
        mFreeDrawMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Each regular file in the saved-drawing folder becomes a FREE pack whose title and URL are
     * both the file name, ordered by FileLastModifiedComparator.LAST_MODIFIED_REVERSE. Subfolders
     * are skipped, and a missing folder gives an empty list.
     */
    private ArrayList<CBPack> initChildFreeDraw() {
        ArrayList<CBPack> freeDrawObjects = new ArrayList<>();
        File myDir = new File(PlistManager.getInstance().getAppRootPath(getActivity(), PlistManager.getInstance().CB_SavedDrawing));
        if (myDir.exists()) {
            if (myDir.isDirectory()) {
                File[] listFile = myDir.listFiles();
                Arrays.sort(listFile, FileLastModifiedComparator.LAST_MODIFIED_REVERSE);
                for (File folder : listFile) {
                    if (folder.isFile()) {
                        freeDrawObjects.add(new CBPack(folder.getName(), "FREE DRAW", folder.getName(), "FREE"));
                        Logger.log("FreeDrawDir", "::->name  -> " + folder.getName() + ", " + folder.lastModified());
                    }
                }
            }
        }
        return freeDrawObjects;
    }

    /**
     * The file name comes from the adapter's personNames entry at index, so index must match the
     * adapter's current order. The row is removed and the list reloaded from disk only when the
     * file exists, and the empty-state message appears once no drawings remain.
     */
    private void deleteFile(int index) {
        try {
            File myDir = new File(PlistManager.getInstance().getAppRootPath(getActivity(), PlistManager.getInstance().CB_SavedDrawing));
            File file = new File(myDir, mColorPackAdapter.personNames.get(index).getPackUrl());

            String path = file.getAbsolutePath();
            File myFile = new File(path);
            Logger.log("ColorDrawFragment", " :: " + path);
            if (myFile.exists()) {
                PlistManager.getInstance().deleteFile(myFile);

                if (mColorPackAdapter != null) {
                    mColorPackAdapter.personNames.remove(index);
                    mColorPackAdapter.notifyDataSetChanged();
                }
                freeDrawObjects.clear();
                freeDrawObjects.addAll(initChildFreeDraw());
                if (freeDrawObjects.size() <= 0) {
                    showFreeDrawMsg();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Draws a white rounded rectangle with a radius of 90, inset 1 px on each side and running
     * from 7.5% to 95% of the height; for 400x200 the rectangle is (1, 15, 399, 190).
     */
    private Drawable whiteBgDrawable(int width, int height) {
        Paint mWhiteBgLytPaint = new Paint();
        mWhiteBgLytPaint.setColor(Color.WHITE);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rectF = new RectF(1, (int) (height * 0.075), width - 1, (int) (height * 0.95));

        canvas.drawRoundRect(rectF, 90, 90, mWhiteBgLytPaint);
        return new BitmapDrawable(this.getResources(), bitmap);
    }

    /**
     * With no saved drawings, it repositions the tab layout with 10% of the height as margins,
     * hides the white background, and switches to the pack list if that is not already chosen.
     */
    private void checkTabHeaders() {
        if (freeDrawObjects.size() <= 0) {
            Logger.log("checkTabHeaders", "::");
            LayoutHelper.INSTANCE.setRelativeLayoutParams(mColoringBookTabLayout, 0, (int) (DeviceConfig.Height * 0.1f), 0, (int) (DeviceConfig.Height * 0.1f), 0, 0);
            mWhiteBgLyt.setVisibility(View.GONE);
            if (!mDesignPackChoose) setColoringBookList();

        }
    }


}
