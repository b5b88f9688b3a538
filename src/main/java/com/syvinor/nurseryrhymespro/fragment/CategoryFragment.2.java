package com.syvinor.nurseryrhymespro.fragment;

import notification.InProgressVideoStore;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.syvinor.nurseryrhymespro.AsyncTask.DownloadVideoTask;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.adapter.SearchViewAdapter;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView;
import com.syvinor.nurseryrhymespro.customview.CustomEditText;
import com.syvinor.nurseryrhymespro.customview.CustomPanelView;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.customview.RippleBackground;
import com.syvinor.nurseryrhymespro.dialog.DataUsageDialogFragment;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.model.AppConfig;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.CategoryProperty;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.model.VideoDataClass;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.GlideImageLoader;
import com.syvinor.nurseryrhymespro.utility.LockedVideoFilter;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;
import com.syvinor.nurseryrhymespro.volley.BaseUrlUpdater;
import com.syvinor.nurseryrhymespro.volley.ServerConfig;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;
import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import app.layout.PlistManager;
import app.layout.SubscriptionManager;
import logging.Logger;
import state.AppState;

import listener.ButtonClickListener;
import listener.DownloadListener;
import listener.DownloadInitiateListener;
import listener.DialogButtonListener;
import listener.DownloadListener2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BasePermissionFragment implements DownloadInitiateListener,
        DownloadListener, DialogButtonListener, View.OnClickListener, View.OnTouchListener, VolleyRequestManager.VolleyCallback, DownloadListener2, BaseUrlUpdater.OnBaseUrlUpdatedListener, SearchViewAdapter.SearchClickListener, RippleBackground.MicIconListener, CustomEditText.EditTextListener, DataUsageDialogFragment.DownloadSizeDialogListener, ButtonClickListener, ParentalControlDialog2.SubmitListener, CustomDropDownTextView.DropDownListener {

    private boolean isManageDownload, isPlayerCalled, singleTimeChecked;

    private ArrayList<String> mDownloadVideos;
    private ArrayList<String> mCategoriesList;
    private ArrayList<String> mPlayList;
    private ArrayList<String> mCurrentDownloadCollection;

    private RelativeLayout mBackgroundView;

    public String mMyDownloadDeleteVideoId;

    private int mCateIconWidth, mCateIconHeight, CategoriesViewHeight,
            mCatIconLayoutWidth, mIndicatorTopMargin;

    private Drawable mIndicatorDrawable;

    private RelativeLayout mCatItemsLyt;

    private int mAnimHeaderHeight;

    private int languageSelectedPos;// used in filter videos

    private int mCatSearchLayoutHeight;

    private int mCatSearchWidth, mCatSearchHeight;

    public ParentalControlDialog2 mParentalControlFragment;

    private CustomPanelView autoCompleteView;

    private SpeechRecognizer sr;

    private RecyclerView searchTxtRecyclerView;
    private CustomTextView mMostWatchedTxt;
    private SearchViewAdapter searchTxtAdapter;

    private RippleBackground rippleBackground;

    /**
     * Rebuilds mDownloadVideos from scratch. Position 0 means all languages; any other position is
     * shifted down by one to index languageIdsList.
     */
    private void FilterLockedVideos() {
        mDownloadVideos.clear();

        if (languageSelectedPos == 0) {
            if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                mDownloadVideos.addAll(AppDataStore.getInstance().getDownloadedVideoList());
            }
        } else {
            if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                mDownloadVideos.addAll(VideoCatalog.INSTANCE.getFilterDownload(LanguageVO.getInstance().languageIdsList[languageSelectedPos - 1]));
            }
        }

        // The field is replaced by the filtered list rather than filtered in place.
        mDownloadVideos = LockedVideoFilter.INSTANCE.removeLockedVideos(mDownloadVideos);
    }

    /**
     * Cleans the stored in-progress list, persists it, then returns the locked-filtered view for
     * the selected language.
     */
    private ArrayList<String> FilterLockedVideosFromInProgress() {
        ArrayList<String> removeDownloadedVideo = new ArrayList<>();

        for (String videoId : AppDataStore.getInstance().getInProgressVideoList()) {
            // Entries of one character or fewer are skipped.
            if ((videoId.length() > 1) && (!AppUtils.isNullOrEmpty(videoId))) {
                if (!removeDownloadedVideo.contains(videoId)) {
                    // The stored id has surrounding and inner spaces removed.
                    removeDownloadedVideo.add(videoId.trim().replaceAll(" ", ""));
                }
            }
        }

        Logger.log("setCategoryPage1", "1  " + removeDownloadedVideo.toString());

        // A video that finished downloading must not be listed as in progress as well.
        if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
            for (String videoId : AppDataStore.getInstance().getDownloadedVideoList()) {
                if (removeDownloadedVideo.contains(videoId)) {
                    removeDownloadedVideo.remove(videoId);
                }
            }
        }

        // The store receives the cleaned list before any language filtering, so what is persisted
        // covers all languages.
        AppDataStore.getInstance().setInProgressVideoList(removeDownloadedVideo);

        Logger.log("setCategoryPage1", "3  " + AppDataStore.getInstance().getInProgressVideoList().toString());

        // A failed file write is only logged; the in-memory list is already updated.
        try {
            InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());
            Logger.log("setCategoryPage2", "4  " + InProgressVideoStore.getInstance().GetInProgressVideoListFromFile(getActivity()));
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        ArrayList<String> inProgressVideoList;

        if (languageSelectedPos == 0) {
            inProgressVideoList = LockedVideoFilter.INSTANCE.removeLockedVideos(removeDownloadedVideo);
        } else {
            // For a specific language the list is read back from the store, which by now holds the
            // cleaned list.
            inProgressVideoList = LockedVideoFilter.INSTANCE.removeLockedVideos(AppDataStore.getInstance().getCurrentInProgressVideos(LanguageVO.getInstance().languageIdsList[languageSelectedPos - 1]));
        }

        Logger.log("setCategoryPage2", "5  " + inProgressVideoList.toString());

        return inProgressVideoList;
    }

    /**
     * The free-category string array is read by the language's position in languageIdsList, so
     * both must be in the same order.
     */
    private String FreeOrRecentCategoryTxt() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.addAll(Arrays.asList(getActivity().getResources().getStringArray(R.array.list_free_category_txt)));
        int index = Arrays.asList(LanguageVO.getInstance().languageIdsList).indexOf(ActiveUserType.getLanguage());
        // Free-forever users with free videos get the localized free label; everyone else gets the
        // display name of the second category.
        return (ActiveUserType.isFREE_FOR_EVER() && AppDataStore.getInstance().getmOnlyForFreeUserVideoList().size() > 0) ? arrayList.get(index) : VideoCatalog.INSTANCE.getCategoryDisplayName(ActiveUserType.getLanguage(), mCategoriesList.get(1));
    }

    private void InitializeDrawable() {
        mIndicatorDrawable = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.white_indicator, null);

        // Icon width is 95% of one eighth of the screen width, truncated twice; with a width of
        // 1920 that is 240, then 228.
        mCatIconLayoutWidth = (int) (((int) (DeviceConfig.Width / 8f)) * 0.95f);

        int[] ratios = GlideImageLoader.getInstance().getDrawableSize(getActivity(), R.drawable.nursery_playlist_icon_normal);

        // The icon keeps the drawable's aspect ratio: 228 / 1.4 gives 162, and a 200x160 drawable
        // would then give a height of 129.
        mCateIconWidth = (int) (mCatIconLayoutWidth / 1.4f);

        mCateIconHeight = (int) ((mCateIconWidth / (float) ratios[0]) * ratios[1]);

        // The category row is the icon height plus 90% of it, so 129 gives 245 before the
        // indicator is taken off.
        CategoriesViewHeight = (int) (mCateIconHeight + (mCateIconHeight * 0.9));

        // This uses the row height before the indicator reduction below, so moving that reduction
        // above this line changes the header height.
        mAnimHeaderHeight = (int) (LayoutHelper.INSTANCE.headerHeight() + (CategoriesViewHeight * 0.95));

        // Ratios below 1.4 keep the full header height; ratios from 1.4 up to 1.5 lose 10%.
        if (DeviceConfig.DeviceRatio < 1.5) {
            mAnimHeaderHeight = (int) (mAnimHeaderHeight * ((DeviceConfig.DeviceRatio < 1.4) ? 1 : 0.9));
        }

        CategoriesViewHeight = (int) (CategoriesViewHeight - (mIndicatorDrawable.getIntrinsicHeight() / 4.5f));

        // The indicator margin is measured from the already reduced row height.
        mIndicatorTopMargin = (int) (CategoriesViewHeight - (mIndicatorDrawable.getIntrinsicHeight() / 4.4f));

        // The search layout is 13% of the screen height.
        mCatSearchLayoutHeight = (int) (DeviceConfig.Height * 0.13);

    }

    /**
     * isPlayerCalled blocks a second launch from repeated taps; the flag is set before the list
     * checks.
     */
    private void PlayDownloadedVideoList(String selectedVideo) {
        Logger.log("CategoryFragment", "Call Player PlayDownloadedVideoList -> " + isPlayerCalled());
        if (isPlayerCalled()) return;

        setPlayerCalled(true);

        if (mDownloadVideos.size() >= 1) {
            ArrayList<String> myPlaylist = new ArrayList<>();

            // Free-forever users always get the downloaded free videos, not the filtered download
            // list.
            if (ActiveUserType.isFREE_FOR_EVER()) {
                myPlaylist.addAll(VideoCatalog.INSTANCE.getDownloadFreeVideo());
            } else {
                myPlaylist.addAll(mDownloadVideos);
            }

            ArrayList<String> UnlockedVideoList = LockedVideoFilter.INSTANCE.removeLockedVideos(myPlaylist);

            if (UnlockedVideoList.size() >= 1) {
                Bundle bundle = new Bundle();

                String playingFrom = String.format(Locale.ENGLISH, getActivity().getString(R.string.playing_from_alphabetically), getActivity().getString(R.string.play_list_txt));

                bundle.putStringArrayList("myPlaylist", UnlockedVideoList);

                // If the tapped video is locked or absent, playback starts at the first unlocked
                // video.
                bundle.putString("videoId", !(UnlockedVideoList.contains(selectedVideo)) ? UnlockedVideoList.get(0) : selectedVideo);

                bundle.putString("playingFromKey", playingFrom);

                bundle.putBoolean("isRecommendedList", false);

                bundle.putString("player_language", ActiveUserType.getLanguage());

                NavigationManager.getInstance().setVideoPlayerActivity(getActivity(), bundle);
            } else {
                // Every candidate is locked, so the subscription screen is shown instead of the
                // player.
                NavigationManager.getInstance().setSubscriptionActivity(getActivity(), true);
            }
        }
    }

    private void ReadAndWriteVideoQuality(String videoId) {// Read video quality and write it to file

        try {
            String videoQualityKey = videoId + "@selected_video_quality";

            String qualityValue = PreferenceData.getInstance().getStringData(videoId + "@selected_video_quality");

            Logger.log("VIDEO_QUALITY 1 ", videoQualityKey + ", " + qualityValue + ", " + videoId);

            // The key is "<id>@selected_video_quality", so myKey[0] is the video id as long as the
            // id holds no "@".
            String[] myKey = videoQualityKey.split("@");

            // An existing file is merged into; otherwise a new object holding only this entry is
            // written.
            if (PlistManager.getInstance().readFile(getActivity()) != null) {
                JSONObject jsonObject = new JSONObject(PlistManager.getInstance().readFile(getActivity()));

                jsonObject.put(myKey[0], qualityValue);

                PlistManager.getInstance().writeFile(getActivity(), jsonObject.toString());

            } else {
                JSONObject obj = new JSONObject();

                obj.put(myKey[0], qualityValue);

                Logger.log("VIDEO_QUALITY 2 ", obj.toString());

                PlistManager.getInstance().writeFile(getActivity(), obj.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void ResetPlaylistAndWriteVideoQuality(String videoId) { // resets the play list and writes the video quality to file

        try {
            // Remove Task from asyncMapTask
            AppState.mDownloadVideoTaskAsync.remove(videoId);

            // reset the mPlayList
            if ((mPlayList != null) && (mPlayList.size() <= 0)) {
                getMyPlaylist(true, true);
            }

            ReadAndWriteVideoQuality(videoId);// Read video quality and write it to file

            if (mCurrentDownloadCollection != null && mCurrentDownloadCollection.size() > 0 && mCurrentDownloadCollection.contains(videoId)) {
                mCurrentDownloadCollection.remove(videoId);
            }

        } catch (Exception exe) {
            exe.printStackTrace();
        }

    }

    private void SetSearchEditTxtParams(View itemView) {
        // The search box height follows its width at 1 : 2.85, and the text is 8.5% of that
        // height; a width of 570 gives 200, text 17 and padding 26.
        mCatSearchHeight = (int) (mCatSearchWidth / 2.85f);
        int mTxtSize = (int) (mCatSearchHeight * 0.085f);

        autoCompleteView = itemView.findViewById(R.id.autoCompleteTxt);
        autoCompleteView.setAttributes(mCatSearchWidth, mCatSearchHeight, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The last offset is negative: 40% of the search layout height below ratio 1.5, 35%
        // otherwise.
        LayoutHelper.INSTANCE.setRelativeParams(autoCompleteView, 0, 0, 0, (int) (-mCatSearchLayoutHeight * ((DeviceConfig.DeviceRatio < 1.5) ? 0.4f : 0.35f)));

        mMostWatchedTxt = itemView.findViewById(R.id.most_watched_txt);
        mMostWatchedTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);

        int padding = (int) (mCatSearchHeight * 0.13f);
        LayoutHelper.INSTANCE.setRelativeParams(mMostWatchedTxt, (mCatSearchWidth - padding), padding, (padding / 2), (padding / 3));

        // search sub category view
        searchTxtRecyclerView = itemView.findViewById(R.id.search_txt_recycler);
        LayoutHelper.INSTANCE.setRelativeParams(searchTxtRecyclerView, (mCatSearchWidth - padding), (int) (mCatSearchHeight - (mCatSearchHeight * 0.16f)), (padding / 2), padding / 4);
        searchTxtRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        searchTxtAdapter = new SearchViewAdapter(getActivity(), this, mTxtSize, padding);
        searchTxtRecyclerView.setAdapter(searchTxtAdapter);
    }

    /**
     * With no in-progress videos left after filtering, the empty-download message is shown.
     */
    private void UserPauseOrDownload() {
        ArrayList<String> mInProgressVideoList = FilterLockedVideosFromInProgress();

        if (mInProgressVideoList != null && mInProgressVideoList.size() > 0) {
            setMyDownloadList(mInProgressVideoList, false);
        } else {
            EmptyDownloadMessage(false);
        }
    }

    /**
     * Appends to the given list and returns that same list; ids without valid properties are
     * skipped.
     */
    private ArrayList<VideoDataClass> addVideoDataFormat(ArrayList<String> mVideoList, ArrayList<VideoDataClass> mVideoDataList) {

        for (String id : mVideoList) {

            if (AppDataStore.getInstance().getVideoPropertyKeyValid(id)) {
                CategoryProperty mCategoryProperty;

                mCategoryProperty = AppDataStore.getInstance().getVideoPropertyList(id);

                String mVideoThumbUrl = AppDataStore.getInstance().getVideoThumbUrl(id);
                boolean mIsFree = AppDataStore.getInstance().getmOnlyForFreeUserVideoList().contains(id);
                boolean mIsLatest = ServerConfig.getInstance().getLatest_Video().contains(id);
                boolean mIsDownloading = false;
                String type = "-%-";

                int mDownloadSize = 0;

                // Progress is stored under "<id>-%-original".
                String key = id + type + "original";

                if (PreferenceData.getInstance().IsKeyContains(key)) {
                    // The preference value is copied into the shared progress map on first read,
                    // and later reads come from the map.
                    if (!AppState.mVideoDownloadProgressMap.containsKey(key)) {
                        AppState.mVideoDownloadProgressMap.put(key, PreferenceData.getInstance().getData(key));
                    }

                    mDownloadSize = AppState.mVideoDownloadProgressMap.get(key);
                }

                mVideoDataList.add(new VideoDataClass(id, mCategoryProperty.getmDisplayName(), mCategoryProperty.getVideoCategoryName(), mVideoThumbUrl, mCategoryProperty.getVideoSizes(), mCategoryProperty.getmYoutubeId(),
                        mCategoryProperty.getmCompilationYoutubeId(), mCategoryProperty.getSearchTag(), mDownloadSize, mIsFree, mIsLatest, mIsDownloading));
            }

        }
        return mVideoDataList;
    }

    /**
     * Does nothing once the fragment is detached.
     */
    private void allowUserTouch() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    private void backMethod() {
        if (!isManageDownload) {
            insertSearchText(); // After press the back from search view
            ScrollDown();
            mBackgroundView.clearFocus();
        }
    }

    private void callParentalDialog(int index) {
        // A value of 0 means parental control is off, so the result is applied with no dialog.
        if (PreferenceData.getInstance().getData("parental_control") == 0) {
            parentalResult(index);
        } else {
            mParentalControlFragment = SubscriptionManager.getInstance().getParentalControlDialog();

            FragmentManager fm = getFragmentManager();

            // When no dialog is available nothing happens.
            if (mParentalControlFragment != null) {
                mParentalControlFragment.setDialogListener(this, index);

                Objects.requireNonNull(mParentalControlFragment).show(fm, "ParentalControlFragment");
            }
        }
    }

    private void callSpeechMethod() {
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra("calling_package", getClass().getPackage().getName());
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        int pos = 0;

        String[] languages = LanguageVO.getInstance().languageIdsList;

        String language = ActiveUserType.getLanguage();

        // If the active language is not found, position 0 is used.
        for (int j = 0; j < languages.length; j++) {
            if (language.equals(languages[j])) {
                pos = j;
                break;
            }

        }

        String lang;
        Locale def = Locale.getDefault();

        // When the device locale already speaks this language, the device locale is passed so its
        // region is kept; this needs a speech code of at least two characters.
        if (def.getLanguage().equals(LanguageVO.getInstance().languageSpeechCode[pos].substring(0, 2))) {
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        } else {
            lang = LanguageVO.getInstance().languageSpeechCode[pos];
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
        }

        i.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        sr.startListening(i);

        rippleBackground.setText(false);
        rippleBackground.startRippleAnimation();
    }

    /**
     * Each child must be a LinearLayout whose first child is a LinearLayout holding the label
     * TextView at index 1.
     */
    private void changeColor(int itemPos) {
        if (mCatItemsLyt != null) {

            if (mCatItemsLyt.getChildCount() > 0) {
                for (int i = 0; i < mCatItemsLyt.getChildCount(); i++) {
                    LinearLayout itemLyt = (LinearLayout) mCatItemsLyt.getChildAt(i);
                    TextView videoItemTxt = (TextView) ((LinearLayout) itemLyt.getChildAt(0)).getChildAt(1);

                    // The selected label takes a color resource named after its category,
                    // lower-cased with spaces removed plus "_color", so "Popular Songs" reads
                    // "popularsongs_color"; other labels are grey.
                    videoItemTxt.setTextColor((itemPos == i) ? (freeUserWithPopular(itemPos) ? ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor) : Color.parseColor(getStringResourceByName(mCategoriesList.get(itemPos).toString().trim().replace(" ", "").toLowerCase() + "_color"))) : Color.parseColor("#B7B1CB"));
                }
            }
        }

        languageselected((mCategoriesList != null && mCategoriesList.get(itemPos).toString().trim().toLowerCase().equals(recentOrPopular())) ? ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor) : Color.parseColor("#B7B1CB"));
    }

    /**
     * Picks the next download to run: in-progress order first, then the task map, always skipping
     * the video being deleted. Returns "" when none is left.
     */
    private String checNextkDownloadQueue() {
        if (AppDataStore.getInstance().getInProgressVideoList().size() > 0) {
            Logger.log("CategoryFragment", "checNextkDownloadQueue from inProgress " + AppState.mDownloadVideoTaskAsync.size() + ", " + mMyDownloadDeleteVideoId);

            for (String inProgressVideoId : AppDataStore.getInstance().getInProgressVideoList()) {
                // Only ids that still have a download task can be picked.
                if (AppState.mDownloadVideoTaskAsync.containsKey(inProgressVideoId)) {
                    if (!AppUtils.isNullOrEmpty(mMyDownloadDeleteVideoId)) {
                        if (!mMyDownloadDeleteVideoId.equals(inProgressVideoId)) {
                            return inProgressVideoId;
                        }
                    } else {
                        return inProgressVideoId;
                    }
                }
            }
        } else {
            Logger.log("CategoryFragment", "checNextkDownloadQueue from hashmap " + AppState.mDownloadVideoTaskAsync.size() + ", " + mMyDownloadDeleteVideoId);

            for (Map.Entry<String, DownloadVideoTask> entry : AppState.mDownloadVideoTaskAsync.entrySet()) {
                if (!AppUtils.isNullOrEmpty(mMyDownloadDeleteVideoId)) {
                    if (!mMyDownloadDeleteVideoId.equals(entry.getKey())) {
                        return entry.getKey();
                    }
                } else {
                    return entry.getKey();
                }
            }
        }

        return "";
    }

    /**
     * Without a connection nothing is sent.
     */
    private void checkAndUpdateVideoWatchCountToServer() {

        if (!NetworkUtils.getInstance().checkInternetConnection(getActivity()))
            return;

        if (AppConfig.getInstance().isVideoAnanlyticsBySession()) {
            sendDataToMostViewedCountServerBySession();
        } else {
            // On the first run the time is stored and the count is sent at once.
            if (!PreferenceData.getInstance().IsKeyContains("***viewedcounttimestamkey*&&&*")) {
                PreferenceData.getInstance().setTimeStamp("***viewedcounttimestamkey*&&&*", System.currentTimeMillis());
                VolleyRequestManager.getInstance().sendWatchCountToServer();
            } else {
                // 86400000 ms is one day; integer division means the count is sent again only
                // after at least 24 hours have passed.
                long mTimeDiff = (System.currentTimeMillis() - PreferenceData.getInstance().getTimeStamp("***viewedcounttimestamkey*&&&*")) / 86400000L;
                if (mTimeDiff > 0L) {
                    PreferenceData.getInstance().setTimeStamp("***viewedcounttimestamkey*&&&*", System.currentTimeMillis());
                    VolleyRequestManager.getInstance().sendWatchCountToServer();
                }
            }
        }
    }

    /**
     * Runs once per fragment instance, but only after a non-empty list has been found; an empty
     * list is checked again next time.
     */
    private void checkOfflineVideo() {
        if (!singleTimeChecked) {
            ArrayList<String> mAllDownloadedVideoList = VideoCatalog.INSTANCE.getFilterDownload(ActiveUserType.getLanguage());

            if (mAllDownloadedVideoList.size() > 0) {
                singleTimeChecked = true;

                for (String id : mAllDownloadedVideoList) {
                    // A downloaded video whose file is gone is marked deleted, its progress reset
                    // and its keys removed, so it no longer shows as downloaded.
                    if (!PlistManager.getInstance().IsFileExist(getActivity(), AppDataStore.getInstance().getVideoPropertyList(id).getmVideoUrl())) {
                        if (!PlistManager.getInstance().IsFileExist(getActivity(), AppDataStore.getInstance().getVideoPropertyList(id).getmVideoUrl())) {
                            PreferenceData.getInstance().setStringData(id + "_deleted_video_playlist_key", "deleted_video_playlist_key");

                            AppState.cicularProgressBarKeyMap.put(id, 0);
                            AppState.mVideoDownloadProgressMap.put(id + "-%-original", 0);
                            PreferenceData.getInstance().removeKey(id + "-%-downloading-mb-int");
                            PreferenceData.getInstance().removeKey(id + "@selected_video_quality");

                            AppDataStore.getInstance().getDownloadedVideoList().remove(id);
                        }
                    }
                }
            }
        }

        // The adapter is refreshed even when no check ran.
        setMyAdapter();
    }
}
