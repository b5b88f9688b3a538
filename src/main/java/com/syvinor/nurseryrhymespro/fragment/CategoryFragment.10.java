package com.syvinor.nurseryrhymespro.fragment;

import notification.InProgressVideoStore;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.AsyncTask.DownloadVideoTask;
import com.syvinor.nurseryrhymespro.AsyncTask.StartEncryption;
import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;
import com.syvinor.nurseryrhymespro.adapter.SearchViewAdapter;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView;
import com.syvinor.nurseryrhymespro.customview.CustomEditText;
import com.syvinor.nurseryrhymespro.customview.CustomPanelView;
import com.syvinor.nurseryrhymespro.customview.RippleBackground;
import com.syvinor.nurseryrhymespro.dialog.DataUsageDialogFragment;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.learning.customview.AnimatedRelativeLayout;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.volley.BaseUrlUpdater;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import listener.ButtonClickListener;
import listener.DialogButtonListener;
import listener.DownloadInitiateListener;
import listener.DownloadListener;
import listener.DownloadListener2;

import logging.Logger;

import state.AppState;

import app.layout.PlistManager;
import app.layout.SubscriptionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * This fragment is the category screen. It maps touches over category images to selections, drives
 * the search field and speech input, and reacts to download callbacks by updating the shared
 * AppState maps and showing dialogs.
 */
public class CategoryFragment extends BasePermissionFragment implements DownloadInitiateListener, DownloadListener,
        DialogButtonListener, View.OnClickListener, View.OnTouchListener,
        VolleyRequestManager.VolleyCallback, DownloadListener2,
        BaseUrlUpdater.OnBaseUrlUpdatedListener, SearchViewAdapter.SearchClickListener,
        RippleBackground.MicIconListener, CustomEditText.EditTextListener,
        DataUsageDialogFragment.DownloadSizeDialogListener, ButtonClickListener, ParentalControlDialog2.SubmitListener, CustomDropDownTextView.DropDownListener {

    public RecyclerView mRecyclerView;
    public String mCurrentCategoryName;
    public String mMyDownloadDeleteVideoId;
    public boolean isSwipe;
    private boolean isPlayerCalled;
    private boolean isDownloadingDisturbed;
    private boolean isManageDownload;
    private boolean mKeyBoardMode;
    private boolean mVoiceMode;
    private boolean noNeedToSearch;
    private RelativeLayout mBackgroundView;
    private CustomEditText mSearchEditText;
    private int mAnimHeaderHeight;
    private final Handler handler;
    private final Runnable input_finish_checker;

    private int tempId;
    private ArrayList<RectF> mRectList;
    private ArrayList<ImageView> mCatImgList;
    private PopupWindow popupWindow;
    private RippleBackground rippleBackground;
    private CustomDropDownTextView mCustomDropDownTxt;
    private CustomPanelView autoCompleteView;
    private int languageSelectedPos;


    @Override
    public void onFileNotFound(String videoId) {
        Logger.c("CategoryFragment", "fileEncrypt Downloading onFileNotFound");
        // A task must be registered under videoId here, since get() is dereferenced directly; it
        // is cancelled first and then removed from the map.
        AppState.mDownloadVideoTaskAsync.get(videoId).cancel(true);
        AppState.mDownloadVideoTaskAsync.remove(videoId);
        AppState.cicularProgressBarKeyMap.put(videoId, 0);
        AppState.OriginalVideoCurrentlyDownloading = "";
        // Progress keys have the form videoId + "-%-original"; for example video "abc" uses
        // "abc-%-original".
        AppState.mVideoDownloadProgressMap.put(videoId + "-%-original", 0);
        String name = AppDataStore.getInstance().getVideoPropertyList(videoId).getmDisplayName();
        String mDialogMsg = String.format(Locale.ENGLISH,
                getString(R.string.active_connection_dialog_description), name);

        if (AppState.IsAppInForeground) {

            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SubscriptionManager.getInstance().getSubscriptionValidation()
                            .setActiveInternetView(getActivity(), getResources().getString(R.string.active_connection_dialog_title),
                                    "", mDialogMsg, getResources().getString(R.string.btn_ok), "",
                                    null, 1029);
                    if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }

                }
            }, 10);

        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logger.c("CustomCognitoEditTexView", "onFocusChange " + hasFocus);
        if (hasFocus) {
            mKeyBoardMode = true;
            // In swipe mode, mCurrentCategoryName must be non-null when focus is gained.
            if (isSwipe && mCurrentCategoryName.toLowerCase().equals("search")) {
                editTextClick(mBackgroundView, mAnimHeaderHeight,true);
            }
            if (!isSwipe && ViewVisibilityUtils.WidgetVisible(rippleBackground)) {
                keyboardMode(false);
            }
        }
    }

    @Override
    public void onItemChanged(int itemPosition, int languageSelectedPos, String searchString) {
        SoundManager.playSound(R.raw.menu_select_sound);
        Logger.c("tesss", ">>> " + searchString + "---" + languageSelectedPos);
        this.languageSelectedPos = languageSelectedPos;
        // languageSelectedPos indexes languageNamesWithAll and must be within its bounds.
        mCustomDropDownTxt.setDrawableLeft(LanguageVO.getInstance()
                        .getLangFlag(getActivity(), LanguageVO.getInstance().languageNamesWithAll[languageSelectedPos],"oval"),
                0.6f);
        // The list is refilled with an empty query after the language changes.
        RefreshListFromBottomPop("");
    }

    @Override
    public void onKeyboardHide(int keyboardType, int notificationSource) {
        // Keyboard type 6 goes back instead of only hiding the suggestion panel.
        if (keyboardType != 6) {
            ViewVisibilityUtils.showHideView(autoCompleteView, false);
        } else {
            backMethod();
        }

    }

    @Override
    public void onKeyboardShow(int keyboardType, int notificationSource) {

    }

    @Override
    public void onListItemClicked(int position) {
        if (mSearchEditText != null)
            mSearchEditText.hideKeyboardLogic(-1);
    }

    @Override
    public void onNoSpaceException(String videoId, long availableSpaceInLong) {

        Logger.c("CategoryFragment", "DownloadingFileSize onNoSpaceException");
        // The explicit iterator lets entries be removed during traversal without a
        // ConcurrentModificationException. Every queued download is dropped and its circular
        // progress reset to 0, not only the one for videoId.
        Iterator<Map.Entry<String, DownloadVideoTask>> iterator = AppState.mDownloadVideoTaskAsync.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadVideoTask> entry = iterator.next();
            AppState.cicularProgressBarKeyMap.put(entry.getKey(), 0);
            iterator.remove();
        }
        AppState.OriginalVideoCurrentlyDownloading = "";

        if (AppState.IsAppInForeground) {
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Bytes are turned into whole megabytes, rounding down; for example 5,767,168
                    // bytes gives 5 MB.
                    int mb = (int) (availableSpaceInLong / (1024L * 1024L));
                    Logger.c("CategoryFragment", "DownloadingFileSize onNoSpaceException " + mb);
                    if (getActivity() != null && isAdded()) {
                        SubscriptionManager.getInstance().getSubscriptionValidation()
                                .setActiveInternetView(getActivity(), getResources().getString(R.string.dialog_no_space_title), "",
                                        String.format(Locale.ENGLISH, getString(R.string.dialog_no_space_description), mb), getResources().getString(R.string.btn_ok), "",
                                        null, 1029);
                    }
                    if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }

                }
            }, 10);

        }
    }

    @Override
    public void onNumberFormatException(String videoId) {
        try {

            mMyDownloadDeleteVideoId = "";
            String fileKey = videoId + "-%-original";
            // Unboxing throws when no progress was stored for this key; the outer catch then
            // swallows it, and nothing is changed for this video.
            int Progress = AppState.mVideoDownloadProgressMap.get(fileKey);

            Logger.c("CategoryFragment", "ConstantData.mDownloadVideoTaskAsync start " + videoId + ", " + Progress);

            // A progress value from 95 up to PERCENTAGE_VALUE counts as a finished download, so a
            // transfer that stopped near the end is completed here instead of being retried.
            if (Progress == AppState.PERCENTAGE_VALUE || (Progress <= AppState.PERCENTAGE_VALUE && Progress >= 95)) {
                try {

                    String[] files = PlistManager.getInstance().getOriginalVideoTempDir(AppController.getInstance().getApplicationContext()).list();

                    if (files != null && files.length > 0) {
                        // Only the first file in the temporary directory is examined, and it is
                        // handled only when its name without the extension equals videoId.
                        String fileName = files[0];
                        if (fileName.replace(getResources().getString(R.string.ziplok_extn), "").equals(videoId)) {

                            File enc_file = new File(PlistManager.getInstance().getOriginalVideoTempDir(AppController.getInstance().getApplicationContext()) + "/" + fileName);
                            File dec_file = new File(PlistManager.getInstance().getOriginalVideoDir(getActivity()), fileName);
                            StartEncryption task = new StartEncryption(enc_file, dec_file);
                            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
                            // instead of waiting in the default serial queue.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            if (fileName.endsWith(getString(R.string.ziplok_extn))) {
                                fileName = fileName.replaceFirst("[.][^.]+$", "");
                                if (!AppUtils.isNullOrEmpty(videoId)) {
                                    AppState.mVideoDownloadProgressMap.put(fileKey, AppState.PERCENTAGE_VALUE);
                                    PreferenceData.getInstance().setData(fileKey, AppState.PERCENTAGE_VALUE);
                                    if (!AppDataStore.getInstance().getDownloadedVideoList().contains(videoId))
                                        AppDataStore.getInstance().addDownloadedVideo(videoId);
                                    Logger.c("BasePermissionFragment", "PREFERENCE_DATA_PLAYLIST_KEY postInit " +
                                            AppDataStore.getInstance().getDownloadedVideoList().size() + ", "
                                            + AppDataStore.getInstance().getDownloadedVideoList().toString());
                                    // update play list
                                    if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                                        PlistManager.getInstance().writeVideoIdArrayFile(getActivity(),
                                                AppDataStore.getInstance().getDownloadedVideoList().toString(),
                                                PlistManager.getInstance().mDownloadVideoIdList);
                                    }
                                }
                            }

                        }
                    }

                    // The download task may already be gone, so it is cancelled and removed only
                    // when present.
                    if (AppState.mDownloadVideoTaskAsync.containsKey(videoId)) {
                        AppState.mDownloadVideoTaskAsync.get(videoId).cancel(true);
                        AppState.mDownloadVideoTaskAsync.remove(videoId);
                    }
                    if (!AppDataStore.getInstance().getDownloadedVideoList().contains(videoId))
                        AppDataStore.getInstance().addDownloadedVideo(videoId);

                    // These steps record the video as done: it leaves the in-progress list, the
                    // downloaded list is written out, and progress is stored in memory and in
                    // preferences.
                    AppDataStore.getInstance().getInProgressVideoList().remove(videoId);
                    InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());
                    if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                        PlistManager.getInstance().writeVideoIdArrayFile(AppController.getInstance().getApplicationContext(),
                                AppDataStore.getInstance().getDownloadedVideoList().toString(),
                                PlistManager.getInstance().mDownloadVideoIdList);
                    }
                    AppState.mVideoDownloadProgressMap.put(fileKey, AppState.PERCENTAGE_VALUE);
                    PreferenceData.getInstance().setData(fileKey, AppState.PERCENTAGE_VALUE);
                    // State 2 is set here, while the failure handlers reset the same map to 0.
                    AppState.cicularProgressBarKeyMap.put(videoId, 2);
                    ResetPlaylistAndWriteVideoQuality(videoId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup is dismissed so it is not left attached to a window that may be going away.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // During download management the keyboard and speech are left as they are when the screen
        // pauses.
        if (!isManageDownload) {
            if (mSearchEditText != null)
                mSearchEditText.hideKeyboardLogic(-1);
            if (!isSwipe)
                stopSpeech(false);
        }

    }

    @Override
    public void onPermissionsFailed(int requestCode) {
        if (requestCode == 900) {
            // This fragment is passed as the dialog listener with the same code 900, so the
            // dialog's buttons report back here.
            SubscriptionManager.getInstance().getSubscriptionValidation()
                    .setActiveInternetView(getActivity(), getResources().getString(R.string.permission_failed_ok_title), "",
                            getResources().getString(R.string.permission_failed_ok_description),
                            getResources().getString(R.string.permission_failed_allow),
                            getString(2131951698), this, 900);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        if (requestCode == 900) {
            if (getView() != null && getView().findViewById(R.id.btn_grid_view) != null) {
                ThreadHelper.invokeOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the permission is granted, the grid button click is replayed after
                        // 100 ms, so the action that needed it continues.
                        getView().findViewById(R.id.btn_grid_view).callOnClick();
                    }
                }, 100);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag re-enables category touches after returning from the player.
        setPlayerCalled(false);

        // The list refreshes on resume only while no original video is downloading and the
        // "CategoryFirstTime" flag is not set.
        if (AppUtils.isNullOrEmpty(AppState.OriginalVideoCurrentlyDownloading)
                && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            if (!PreferenceData.getInstance().getBooleanData("CategoryFirstTime"))
                mRecyclerView.getAdapter().notifyDataSetChanged();
        }

        if (!isManageDownload && mVoiceMode) {
            // Voice mode resumes speech input, and music is paused 50 ms later.
            callSpeechMethod();
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MusicPlayerManager.getInstance().pauseMusic();
                }
            }, 50);
        }
    }

    @Override
    public void onSSLException(String videoId) {
        Logger.c("CategoryFragment", "fileEncrypt Downloading onSSLException");
        Iterator<Map.Entry<String, DownloadVideoTask>> iterator = AppState.mDownloadVideoTaskAsync.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadVideoTask> entry = iterator.next();
            AppState.cicularProgressBarKeyMap.put(entry.getKey(), 0);
            iterator.remove();
        }
        AppState.OriginalVideoCurrentlyDownloading = "";
        if (AppState.IsAppInForeground) {
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog appears only when this fragment's activity is the current one, so
                    // a background screen does not show it.
                    if (AppController.getInstance().getCurrentActivity() == getActivity()) {
                        SubscriptionManager.getInstance().getSubscriptionValidation()
                                .setActiveInternetView(getActivity(), getResources().getString(R.string.dialog_server_limit_title),
                                        "", getResources().getString(R.string.dialog_server_limit_description), getResources().getString(R.string.btn_ok), "",
                                        null, 1029);
                        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }, 10);

        }
    }

    @Override
    public void onSocketException(String videoId) {
        Logger.c("CategoryFragment", "fileEncrypt Downloading onSocketException");
        Iterator<Map.Entry<String, DownloadVideoTask>> iterator = AppState.mDownloadVideoTaskAsync.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadVideoTask> entry = iterator.next();
            AppState.cicularProgressBarKeyMap.put(entry.getKey(), 0);
            iterator.remove();
        }
        AppState.OriginalVideoCurrentlyDownloading = "";
        // This flag is set only by the socket failure, not by the other network errors.
        isDownloadingDisturbed = true;
        if (AppState.IsAppInForeground) {
            if (getActivity() != null && isAdded()) {
                // Unlike the other failure handlers, this dialog is shown on the calling thread;
                // only the list refresh is posted.
                SubscriptionManager.getInstance().getSubscriptionValidation()
                        .setActiveInternetView(getActivity(), getResources().getString(R.string.dialog_server_limit_title),
                                "", getResources().getString(R.string.dialog_server_limit_description), getResources().getString(R.string.btn_ok), "",
                                null, 1029);
            }
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }

                }
            }, 10);
        }
    }

    @Override
    public void onStateChange(int state, boolean intent) {

    }

    @Override
    public void onTapped(int text) {
        SoundManager.playSound(R.raw.menu_select_sound);
    }

    @Override
    public void onTextChanged(View v, CharSequence s, int start, int before, int count) {
        Logger.c("BasePermissionFragment", "filterPublishResult onTextChanged noNeedToSearch " + noNeedToSearch);
        // While noNeedToSearch is set, edits are ignored entirely, including the removal of the
        // pending input check below.
        if (noNeedToSearch) {
            return;
        }
        // Text that starts with a space is cleared, so a query can never begin with a blank.
        if (s.toString().startsWith(" "))
            mSearchEditText.setText("");
        if (isSwipe && s.length() == 0)
            setSearchIcon(true);


        // Each edit drops any pending run of input_finish_checker.
        handler.removeCallbacks(input_finish_checker);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // While the player is being opened or the layout is animating, touches are left
                // unconsumed and the selection does not change.
                if (isPlayerCalled() || AnimatedRelativeLayout.Companion.isAnimating()) {
                    return false;
                }

                float xLocation = event.getX();
                float yLocation = event.getY();
                // tempId remembers the last rectangle under the finger, so the category sound
                // plays only on entering a new rectangle, not on every move event. Every rectangle
                // not under the finger gets its unselected background back.
                for (int i = 0; i < mRectList.size(); i++) {
                    if (mRectList.get(i).contains((int) xLocation, (int) yLocation)) {
                        if (tempId != i) {
                            if (mCatImgList != null && mCatImgList.size() > 0)
                                mCatImgList.get(i).setBackground(setSelectorForCategory(i, true, true));

                            playCategorySound(i);
                        }
                        tempId = i;
                    } else {
                        if (mCatImgList != null && mCatImgList.size() > 0)
                            mCatImgList.get(i).setBackground(setSelectorForCategory(i, true, false));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release selects a category only in swipe mode; otherwise the touch is consumed
                // without selecting.
                if (tempId < mCatImgList.size()) {
                    if (!isSwipe) {
                        return true;
                    }

                    if (isPlayerCalled() || AnimatedRelativeLayout.Companion.isAnimating()) {
                        return false;
                    }

                    if (mCatImgList != null && mCatImgList.size() > 0 && tempId >= 0)
                        mCatImgList.get(tempId).setBackground(setSelectorForCategory(tempId, true, true));

                    previousClick(tempId, 0, false, true, false);
                }
                // fall through: the touched category is reset after release too
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 makes the next press count as a new entry even on the same
                // category, so its sound plays again.
                tempId = -1;
                break;
        }
        return true;
    }

    @Override
    public void onUnknownHostException(String videoId) {
        Logger.c("CategoryFragment", "fileEncrypt Downloading onConnectionTimeOut");
        Iterator<Map.Entry<String, DownloadVideoTask>> iterator = AppState.mDownloadVideoTaskAsync.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadVideoTask> entry = iterator.next();
            AppState.cicularProgressBarKeyMap.put(entry.getKey(), 0);
            iterator.remove();
        }
        AppState.OriginalVideoCurrentlyDownloading = "";

        // The updater reports back through this fragment as its OnBaseUrlUpdatedListener.
        new BaseUrlUpdater(getActivity(), this);
    }

    @Override
    public void onVerified(CategoryAdapter.VideoViewHolder holder, int position, String video_id, int bitRate) {
        // The verified video goes to setDownloadInitiate with the final flag set to true.
        setDownloadInitiate(holder, position, video_id, bitRate, true);
    }
}
