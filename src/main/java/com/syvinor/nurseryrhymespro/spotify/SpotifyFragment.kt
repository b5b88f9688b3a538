/*
 * Shows a Spotify playlist screen. It first exchanges an access code, or a stored refresh token,
 * for an access token through a server endpoint. It then loads the playlist, pages through its
 * tracks, fetches the user profile and checks whether the user follows the playlist. Every request
 * goes through SpotifyApiManager with this fragment as the listener, and OnSuccessResponse
 * switches on the request-type string, with most branches firing the next request: token
 * ("playlist") → "playlist_track" → "playlist_next_track" pages, and loadSpotifyPlaylistTracks →
 * "user_profile" → "user_playlist_follow". Track taps and the close and minimize buttons act on
 * the SpotifyAudioController found by its tag, and refreshItem and checkAvailableUri map a track
 * URI to a list index.
 */
package com.syvinor.nurseryrhymespro.spotify

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CircledBgLayout
import com.syvinor.nurseryrhymespro.customview.CustomTextDesign
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.customview.ProgressWheel
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.SpotifyDataHolder
import com.google.gson.Gson
import androidx.recyclerview.widget.DividerItemDecoration
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import app.layout.SubscriptionManager
import listener.ItemClickListener
import logging.Logger
import org.jetbrains.anko.doAsync
import app.ui.ResourceManager
import app.ui.ShapeDrawables
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is its own listener for every SpotifyApiManager request and for the track adapter's
 * clicks, so all request results and track taps come back to this one object.
 */
class SpotifyFragment : BaseFragment2(), SpotifyApiManager.SpotifyApiListener,
    ItemClickListener<PlaylistTrack> {

    /**
     * Created in init() over playlistTracks. It stays null until the first playlist page is shown,
     * so notify calls made before then do nothing.
     */
    private var mAdapter: TrackThumbAdapter? = null
    /**
     * Set from the "user_playlist_follow" answer and flipped by "follow_success". It chooses the
     * follow button's text and color and is passed to followPlaylist as the current state.
     */
    private var isUserFollowPlaylist = false
    /**
     * Read from the "accessCode" argument in onCreate. When it is empty, the stored refresh token
     * is used instead.
     */
    private var mAccessCode: String? = null
    private var mAccessToken: String? = null
    private var mRefreshToken: String? = null
    /**
     * Playlist id used in the playlist and follow URLs. onCreate replaces it with the id held by
     * SpotifyDataHolder and falls back to this same value when none is held.
     */
    private var spotifyID: String = "5uZqyHm5dvolfecFPtFkNw"
    /**
     * totalTracksCount is the playlist's track total reported with the first page, and
     * currentTracksCount counts the items received so far across pages. Paging stops once current
     * reaches total. For example, a total of 250 with 100-item pages gives counts of 100, 200 and
     * 250 over three requests.
     */
    private var totalTracksCount: Long = 0
    private var currentTracksCount: Long = 0
    private var spotifyUserID: String? = null
    /**
     * OnErrorResponse sets it to 100, 101 or 102, and any successful response resets it to 0.
     * Other code reads it through getErrorCode.
     */
    private var SpotifyConnectErrorCode = 0;
    /**
     * 1 when the close button left the screen and 0 when the minimize button did. Other code reads
     * it through isSpotifyClosed().
     */
    private var isSpotifyClosed = 0;

    @Transient
    private var jsonObject: JSONObject? = null
    private var spotifyPlaylist: SpotifyPlaylist? = null
    private var spotifyPlaylistID: String? = ""
    /**
     * Evaluated once when the fragment is constructed. In onViewCreated it picks the smaller
     * follow-button text size.
     */
    private val isTamilLanguage = ActiveUserType.getLocaleLanguage() == "ta"

    /**
     * Built once per fragment instance, so the rand value stays at the construction time in
     * milliseconds for the fragment's whole life. The code or refresh token is appended to it as a
     * further query parameter.
     */
    private val SERVER_REQUEST_URL: String =
        "https://api.example/kidsong/SpotifyWebAPI/proapicall.php?requestFor=android&rand=" +
                System.currentTimeMillis()
    /**
     * The list the adapter shows, in playlist order. Tracks from the first page are added here
     * directly, while later pages are first gathered in tempTracks.
     */
    private var playlistTracks = ArrayList<PlaylistTrack>()
    /**
     * Collects tracks from the second and later pages. They are appended to playlistTracks only
     * when paging ends, so the shown list grows in one step with a single notifyDataSetChanged.
     */
    private var tempTracks = ArrayList<PlaylistTrack>()

    private fun getAccessToken() = mAccessToken

    private fun setAccessToken(accessToken: String?) {
        mAccessToken = accessToken
    }

    private fun getRefreshToken() = mRefreshToken

    private fun setRefreshToken(refreshToken: String?) {
        mRefreshToken = refreshToken
    }

    private fun setSpotifyUserID(userID: String?) {
        spotifyUserID = userID
    }

    /**
     * Forwards a track tap to the SpotifyAudioController found in the fragment manager by its tag.
     * If no fragment with that tag is found, or it is another type, the tap is ignored. Only
     * playerPos reaches the controller, and itemIndex is not used.
     */
    override fun onItemClick(
        itemIndex: Int,
        playerPos: Int,
        item: PlaylistTrack
    ) {
        Log.v("onItemClick ", "playerUri pos:: $playerPos spotify.Tracks:: ${item.uri}")
        val audioController =
            fragmentManager?.findFragmentByTag(SpotifyAudioController.TAG)
        // let runs on the fragment itself here. The block only narrows the found fragment to
        // SpotifyAudioController or null, so the safe call skips refresh when there is no
        // controller.
        let {
            if (audioController is SpotifyAudioController) {
                audioController
            } else null
        }?.refresh(playerPos)
    }

    /**
     * Builds request URLs from string resources. "playlist" formats spotifyID into its template,
     * "user_profile" takes no argument, and any other type gives an empty string.
     */
    private fun getRequestUrl(type: String): String {
        val spotifyRequestUrl: String
        when (type) {
            "playlist" -> spotifyRequestUrl =
                String.format(Locale.ENGLISH, ResourceManager.helper.getString(context, R.string.spotify_url_playlist, null), spotifyID)
            "user_profile" -> spotifyRequestUrl = ResourceManager.helper.getString(context, R.string.spotify_url_me, null)
            else -> spotifyRequestUrl = ""
        }
        return spotifyRequestUrl
    }

    /**
     * Called once the first track page is stored. It binds the header and list through init(),
     * shows the header and close row, hides the progress wheel, and starts the "user_profile"
     * request that leads to the follow-state check. Because it uses view!!, it needs the
     * fragment's view to exist.
     */
    private fun loadSpotifyPlaylistTracks(playlist: SpotifyPlaylist?) {
        Log.v(TAG, "loadSpotifyPlaylistTracks playlisttracks::" + playlist?.tracks?.items?.size)
        init()
        view!!.findViewById<LinearLayout>(R.id.title_header_lyt).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.id_close_lyt)?.visibility = View.VISIBLE
        view!!.findViewById<ProgressWheel>(R.id.spotify_progress_wheel).visibility = View.GONE
        SpotifyApiManager.Companion.getInstance()
            ?.getSpotifyAPIData(
                this,
                getRequestUrl("user_profile"),
                getAccessToken(),
                "user_profile"
            )
    }

    /**
     * Posts to the UI thread because it is reached from request callbacks. The button text and
     * color follow isUserFollowPlaylist.
     */
    private fun setFollowButtonText() {
        activity?.runOnUiThread {
            if (isUserFollowPlaylist) {
                view!!.findViewById<CustomTextView>(R.id.btn_follow)?.setTextColor(
                    ResourceManager.helper.getColor(context, R.color.spotify_following_text)
                )
                view!!.findViewById<CustomTextView>(R.id.btn_follow)?.text =
                    ResourceManager.helper.getString(context, R.string.spotify_following, null)
            } else {
                view!!.findViewById<CustomTextView>(R.id.btn_follow)?.setTextColor(
                    ResourceManager.helper.getColor(context, R.color.spotify_follow_text)
                )
                view!!.findViewById<CustomTextView>(R.id.btn_follow)?.text =
                    ResourceManager.helper.getString(context, R.string.spotify_follow, null)
            }
        }
    }

    private fun showLog(message: String) {
        Logger.log(TAG, " Message::$message")
    }

    /*
     * Method to handle Error Response
     */
    override fun OnErrorResponse(responseCode: Int, response: String?) {
        // Only codes 100, 101 and 102 are acted on. The code is stored, any attached audio
        // controller is paused, marked disconnected and disconnected in that order, and the screen
        // is left with a back press. Any other code is only logged.
        showLog(" OnErrorResponse Failed to fetch data Error Response: $responseCode=>$response")
        SpotifyApiManager.Companion.getInstance()?.removeListener()

        when (responseCode) {
            100, 101, 102 -> {
                setErrorCode(responseCode);
                val audioController =
                    fragmentManager?.findFragmentByTag(SpotifyAudioController.TAG)

                let {
                    if (audioController is SpotifyAudioController) audioController else null
                }.apply {
                    this?.pauseSpotify()
                    this?.onDisconnected()
                    this?.disconnectSpotify()
                }

                activity?.onBackPressed()
            }
        }
    }

    /*
     * Method to handle Success Response
     * @param response
     */
    override fun OnSuccessResponse(response: String?, requestType: String?) {
        // Any success clears an earlier error code before the response is handled.
        SpotifyConnectErrorCode = 0;
        SpotifyApiManager.Companion.getInstance()?.removeListener()

        try {
            showLog(" OnSuccessResponse requestType==$requestType")

            // These two answers are not JSON objects: one is an array and the other is plain text
            // read as a boolean. Parsing them here would throw, so their branches read response
            // directly and jsonObject keeps the previous body.
            if (requestType != "user_playlist_follow" && requestType != "follow_success") {
                jsonObject = JSONObject(response)
            }

            // Each branch handles one request type, and most of them start the next request in the
            // chain with this fragment as the listener.
            when (requestType) {
                "playlist", "playlist_follow", "album" -> {

                    // Token answers always replace the access token. The refresh token is taken
                    // and saved to preferences only when none is held yet, so refresh-based calls
                    // keep the existing one. A missing key makes getString throw, and the catch at
                    // the end stops the chain.
                    setAccessToken(jsonObject?.getString("access_token"))

                    if (getRefreshToken() == null) {
                        setRefreshToken(jsonObject?.getString("refresh_token"))
                        PreferenceData.getInstance().setStringData(
                            ResourceManager.helper.getString(context, R.string.spotify_refresh_token_key, null),
                            mRefreshToken
                        )
                    }

                    // The request type given to the token call decides the next step.
                    // "playlist_follow" toggles the follow state, "album" requests "artist_album",
                    // and "playlist" fetches the playlist answered as "playlist_track".
                    if (requestType == "playlist_follow") {
                        val path = String.format(
                            Locale.ENGLISH,
                            ResourceManager.helper.getString(context, R.string.spotify_url_follow, null),
                            spotifyID
                        )
                        SpotifyApiManager.Companion.getInstance()
                            ?.followPlaylist(
                                this,
                                path,
                                getAccessToken(),
                                "follow_success",
                                isUserFollowPlaylist
                            )
                    } else if(requestType == "album"){
                        SpotifyApiManager.Companion.getInstance()?.getSpotifyAPIData(
                            this,
                            getRequestUrl("artist_album"),
                            getAccessToken(),
                            "artist_album"
                        )

                    }else {
                        SpotifyApiManager.Companion.getInstance()?.getSpotifyAPIData(
                            this,
                            getRequestUrl("playlist"),
                            getAccessToken(),
                            "playlist_track"
                        )
                    }

                    // The log shows only whether each token is null. The token values themselves
                    // are masked.
                    showLog(
                        "OnSuccessResponse Response Data Access Token1::" +
                                (if (getAccessToken() == null) "null" else "***") +
                                " mRefreshToken <> " + (if (mRefreshToken == null) "null" else "***")
                    )
                }

                "playlist_track" -> {
                    // toString(3) only adds indentation, so Gson reads the same fields into a
                    // SpotifyPlaylist.
                    val spotifyPlaylist = Gson().fromJson(
                        jsonObject?.toString(3),
                        SpotifyPlaylist::class.java
                    )
                    showLog(" OnSuccessResponse spotifyID<> $spotifyID, playlisttracks<> $spotifyPlaylist")
                    // If the first page is empty, nothing is stored, the list is never bound, and
                    // the progress wheel stays visible.
                    spotifyPlaylist?.tracks?.items?.let { items ->
                        if (items.isNotEmpty()) {
                            this.spotifyPlaylist = spotifyPlaylist
                            // Example: a total of 250 with a first page of 100 items leaves
                            // currentTracksCount at 100, which is below 250, so the page's next
                            // URL is requested below.
                            totalTracksCount = spotifyPlaylist?.tracks?.total ?: 0
                            currentTracksCount += this.spotifyPlaylist?.tracks?.items?.size ?: 0
                            for (i in items.indices){
                                val spotify = items[i]
                                Logger.log("SpotifyFragment", "$i")
                                // Each page item wraps a track, and only the inner track is kept
                                // for the adapter.
                                playlistTracks.add(spotify.track)
                            }
                            loadSpotifyPlaylistTracks(this.spotifyPlaylist)
                            // The later pages are fetched and merged by "playlist_next_track"
                            if (currentTracksCount < totalTracksCount) SpotifyApiManager.Companion.getInstance()
                                ?.getSpotifyAPIData(this, spotifyPlaylist.tracks.next, getAccessToken(), "playlist_next_track")
                        }
                    }
                }

                "playlist_next_track" -> {
                    // Later pages parse as SpotifyPlaylistTracks, which carries that page's items
                    // and the URL of the following page.
                    val nextSpotifyPlaylistTracks = Gson().fromJson(
                        jsonObject?.toString(3),
                        SpotifyPlaylistTracks::class.java
                    )
                    showLog(" OnSuccessResponse spotifyID<> $spotifyID, spotifyPlaylist<> $spotifyPlaylist")
                    nextSpotifyPlaylistTracks?.items?.let { items ->
                        if (items.isNotEmpty()) {
                            currentTracksCount += items.size
                            // The items are also appended to the stored playlist, so
                            // spotifyPlaylist ends up holding every page.
                            spotifyPlaylist?.tracks?.items?.addAll(items)

                            items.forEachIndexed { i, trackItem ->
                                Logger.log("SpotifyFragment", "$i")
                                tempTracks.add(trackItem.track)
                            }

                            // Another page is requested only while the count is short and the
                            // answer names a next URL. Either check failing ends paging. Example:
                            // total 250 gives 200 after the second page, so a third page is
                            // requested; that page brings the count to 250 and the buffered tracks
                            // are merged.
                            if (currentTracksCount < totalTracksCount &&
                                !nextSpotifyPlaylistTracks.next.isNullOrEmpty()
                            ) {

                                // Request the next page of tracks in the background
                                doAsync {
                                    Logger.log(
                                        TAG,
                                        " playlisttracks currentTracksCount $currentTracksCount, $totalTracksCount"
                                    )
                                    // This request is started from doAsync's background thread
                                    // with the fragment as the listener. The same branch handles
                                    // it again when it returns.
                                    SpotifyApiManager.Companion.getInstance()?.getSpotifyAPIData(
                                        this@SpotifyFragment,
                                        nextSpotifyPlaylistTracks.next,
                                        getAccessToken(),
                                        "playlist_next_track"
                                    )
                                }

                            } else {
                                // The adapter holds playlistTracks itself, so appending the buffer
                                // and one notify are enough to refresh the list. A later page that
                                // arrives empty skips this block, and the buffered tracks are not
                                // merged.
                                if (!tempTracks.isEmpty()) playlistTracks.addAll(tempTracks)
                                mAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }

                "user_profile" -> {
                    // The chain continues only when the profile has a non-empty id. That id is
                    // formatted into the follow-check URL together with spotifyID, and the answer
                    // comes back as "user_playlist_follow".
                    val user = Gson().fromJson(
                        jsonObject?.toString(3),
                        SpotifyUser::class.java
                    )
                    showLog(" OnSuccessResponse users<> " + user)
                    if ((user?.id ?: "").isNotEmpty()) {

                        setSpotifyUserID(user?.id)

                        val path = String.format(
                            Locale.ENGLISH,
                            ResourceManager.helper.getString(context, R.string.spotify_url_follow_contains, null),
                            spotifyID, spotifyUserID
                        )
                        SpotifyApiManager.Companion.getInstance()
                            ?.getSpotifyAPIData(this, path, getAccessToken(), "user_playlist_follow")
                    }
                }

                "user_playlist_follow" -> {
                    val tokens = JSONArray(response)
                    // The answer is a JSON array. Only a first element that is exactly boolean
                    // true counts as following, so a missing element or any other value gives
                    // false.
                    isUserFollowPlaylist = tokens.opt(0) == true
                    setFollowButtonText()
                    showLog(" OnSuccessResponse playlistfollow<> $response")
                }

                "follow_success" -> {
                    if (response != null) {
                        // The response text is read as a boolean, case-insensitively, and then
                        // negated. "true" sets not-following and any other text sets following.
                        // The snack bar then shows "followed" or "unfollowed" based on the new
                        // state.
                        isUserFollowPlaylist = !response.toBoolean()
                        val followText = String.format(
                            Locale.ENGLISH,
                            ResourceManager.helper.getString(context, R.string.spotify_follow_result, null),
                            (if (isUserFollowPlaylist) "followed" else "unfollowed")
                        )
                        showSnackBar(
                            followText,
                            ContextCompat.getColor(requireContext(), R.color.spotify_snack_bg)
                        )
                        setFollowButtonText()
                    }
                    showLog(" OnSuccessResponse Follow Success::${response?.toBoolean()},$response")
                }

                "follow_playlist_status" -> {
                    showLog(" OnSuccessResponse playlist_follow_status")
                    // the refreshed token replaces the one that may have expired
                    setAccessToken(jsonObject?.getString("access_token"))
                    // With the refreshed token, the chain rejoins at "user_profile" and reaches
                    // the follow check without reloading the playlist.
                    SpotifyApiManager.Companion.getInstance()?.getSpotifyAPIData(
                        this@SpotifyFragment,
                        getRequestUrl("user_profile"),
                        getAccessToken(),
                        "user_profile"
                    )
                }
                else -> {
                }
            }

        } catch (e: JSONException) {
            // A JSON error in any branch is only logged, so the request chain stops at that step.
            showLog("OnSuccessResponse Failed to parse data: $e")
        }
    }

    /**
     * Returns the index of the first track whose uri equals selURI, or -1 when none does.
     * return@loop leaves the labelled run block, so the scan stops at the first match. The
     * nullable return type never holds null here.
     */
    fun checkAvailableUri(selURI: String?): Int? {
        var pos: Int? = -1
        Logger.log("SpotifyActivity", "checkAvailableUri<>$selURI")
        run loop@{
            playlistTracks.forEachIndexed { i, element ->
                if (element?.uri == selURI) {
                    pos = i
                    return@loop
                }
            }
        }
        return pos
    }

    fun getErrorCode() : Int{
        return  SpotifyConnectErrorCode;
    }

    /**
     * The header is bound only when the stored playlist has a non-empty id; otherwise just the
     * list is set up. Each call builds a new adapter over the same playlistTracks list.
     */
    fun init() {
        if ((spotifyPlaylist?.id ?: "").isNotEmpty()) {
            spotifyPlaylistID = spotifyPlaylist?.id
            // The corner radius is 2% of the device height, so a height of 1080 gives 21 px.
            view!!.findViewById<GlideImageView>(R.id.album_image_view)?.let { view ->
                view.setCornerRadius((DeviceConfig.Height * 0.02).toInt())
            }
            view!!.findViewById<GlideImageView>(R.id.album_image_view)?.load(spotifyPlaylist?.images?.get(0)?.url)

            view!!.findViewById<CustomTextDesign>(R.id.album_title)?.let { view ->
                view.setSingleLine(true, false);
                // The title text size is 5.6% of the height, so 1080 gives 60 px.
                view.SetAttributes(
                    view.context,
                    (DeviceConfig.Height * 0.056f).toInt(), spotifyPlaylist?.name,
                    R.color.spotify_album_title
                )
            }

            // The count shown is the playlist's track total (all pages), together with the
            // playlist's follower total.
            view!!.findViewById<CustomTextView>(R.id.album_songs_count)?.let { view ->
                view.text = String.format(
                    Locale.ENGLISH,
                    view.resources.getString(R.string.spotify_songs_followers),
                    totalTracksCount,
                    spotifyPlaylist?.followers?.total
                )
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Height * 0.03f)
            }

            // Without a connection, the follow button shows the no-internet dialog. Otherwise it
            // asks for a fresh access token as "playlist_follow", and that answer triggers the
            // follow toggle. If no refresh token is held, no request is made.
            view!!.findViewById<CustomTextView>(R.id.btn_follow)?.let { view ->
                view.setOnClickListener {
                    if (!NetworkInfoHelper.getInstance()
                            .checkInternetConnection(AppController.getInstance())
                    ) {
                        SubscriptionManager.getInstance()
                            .subscriptionValidation.setActiveInternetView(
                                activity,
                                getString(R.string.spotify_no_internet_title),
                                "",
                                getString(R.string.spotify_no_internet_body),
                                getString(R.string.spotify_dlg_ok),
                                "",
                                null,
                                1029
                            )
                    } else {
                        SoundManager.playSound(R.raw.sfx_click)
                        setAccessTokenFromRefreshToken("playlist_follow")
                    }
                }
            }
        }

        // context!! and view!! require the fragment to be attached and its view to exist.
        mAdapter = TrackThumbAdapter(context!!, playlistTracks, this)
        view!!.findViewById<RecyclerView>(R.id.recycler)?.apply {
            layoutManager = LinearLayoutManager(this@SpotifyFragment.context)
        }
        view!!.findViewById<RecyclerView>(R.id.recycler)?.adapter = mAdapter
        mAdapter?.notifyDataSetChanged()
    }

    fun isSpotifyClosed(): Int {
        return isSpotifyClosed
    }

    /**
     * The token step starts as soon as the fragment is created. The playlist URL is built only
     * later, in the token's success branch, from spotifyID as it stands at that time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mAccessCode = it.getString("accessCode")
        }

        // Only an empty string counts as no code. A null code fails both checks and takes the code
        // path with the same "playlist" type.
        if (mAccessCode?.isEmpty() == true || mAccessCode.equals("")) {
            setRefreshToken(
                PreferenceData.getInstance()
                    .getStringData(getString(R.string.spotify_refresh_token_key))
            )
            setAccessTokenFromRefreshToken("playlist")
        } else setAccessTokenFromCode("playlist")

        val spotifyData = SpotifyDataHolder.INSTANCE.getSpotifyData()
        spotifyID = spotifyData?.ID ?: "5uZqyHm5dvolfecFPtFkNw"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_spotify, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears both tokens and removes the saved refresh token. A later screen opened without an
        // access code then finds no refresh token and sends no token request.
        resetTokens()
        Log.v(TAG, "onDestroy pauseUri")
    }

    override fun onPause() {
        super.onPause()
        Log.v(TAG, "onPause pauseUri")
    }

    override fun onResume() {
        super.onResume()
        // The system UI is hidden again on every resume.
        AppController.getInstance().hideSystemUI(activity?.window?.decorView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Draws the album area's background from three colors, before the sizing below is applied.
        view.findViewById<CircledBgLayout>(R.id.albums).drawDefaultBg(
            ContextCompat.getColor(activity!!, R.color.spotify_bg_top),
            ContextCompat.getColor(activity!!, R.color.spotify_bg_mid),
            ContextCompat.getColor(activity!!, R.color.spotify_bg_circle)
        )

        // Every size below is a fraction of DeviceConfig's height or width. For example, the album
        // area is 82.5% of the height on phones and 87.25% on tablets, so a 1080-high phone gives
        // 891 px.
        LayoutHelper.initParams(
            view.findViewById<CircledBgLayout>(R.id.albums),
            0, if (DisplayHelper.isTablet()) (DeviceConfig.Height * .8725f).toInt()
            else (DeviceConfig.Height * .825).toInt()
        )

        LayoutHelper.initParams(
            view.findViewById<LinearLayout>(R.id.title_header_lyt),
            0, (DeviceConfig.Width * 0.156f).toInt()
        )
        // Example with a width of 1920: the button is 326 px wide and 106 px high, the phone
        // margin is 15 px, and the album image is 293 px square.
        val followButtonWidth = (DeviceConfig.Width * 0.170f).toInt()
        val margin = (DeviceConfig.Width * if (DisplayHelper.isTablet()) 0.005f else 0.008f).toInt()
        LayoutHelper.initParams(
            view.findViewById<CustomTextView>(R.id.btn_follow),
            followButtonWidth, (0.326f * followButtonWidth).toInt(), 0, margin
        )
        view.findViewById<CustomTextView>(R.id.btn_follow)
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, (DeviceConfig.Width * if (isTamilLanguage) 0.015f else 0.020f).toFloat())
        val imageSize = followButtonWidth * 0.9f
        LayoutHelper.initParams(
            view.findViewById<GlideImageView>(R.id.album_image_view),
            imageSize.toInt(),
            imageSize.toInt(),
            margin,
            margin,
            margin,
            margin
        )
        // The header info block takes the width left after the image, two margins and about one
        // icon's width. For example, 1920 − 293.4 − 30 − 1.05 × icon size.
        LayoutHelper.initParams(
            view.findViewById<LinearLayout>(R.id.id_header_info_lyt),
            (DeviceConfig.Width - imageSize - margin * 2
                    - LayoutHelper.iconSize() * 1.05f).toInt()
        )
        LayoutHelper.initParams(
            view.findViewById<RelativeLayout>(R.id.title_lyt),
            0, (DeviceConfig.Height * 0.108f).toInt()
        )
        LayoutHelper.padding(
            view.findViewById<CustomTextView>(R.id.album_songs_count),
            margin, 0, 0, margin
        )

        LayoutHelper.initParams(
            view.findViewById<View>(R.id.id_header_bottom_line),
            (DeviceConfig.Width * 0.538f).toInt()
        )
        // The close padding is 10% of the icon size and the close margin is 1.36 times that
        // padding, so a 100 px icon gives 10 px and 13 px.
        val closePadding = (LayoutHelper.iconSize() * 0.1f).toInt()
        val closeMargin = (closePadding * 1.36f).toInt()
        LayoutHelper.initParams(
            view.findViewById<RelativeLayout>(R.id.id_close_lyt),
            0, 0, 0, closeMargin,
            closeMargin
        )
        val minimizeIcon = R.drawable.spotify_minimize_btn
        view.findViewById<ImageView>(R.id.id_minimize_btn)
            .setImageDrawable(
                ShapeDrawables.factory.createStateListFromDrawables(
                    view.findViewById<ImageView>(
                        R.id.id_minimize_btn
                    ).context,
                    minimizeIcon,
                    minimizeIcon - 1,
                    null,
                    null
                )
            )
        LayoutHelper.initParams(
            view.findViewById<ImageView>(R.id.id_minimize_btn),
            (LayoutHelper.iconSize() * 1f).toInt(),
            (LayoutHelper.iconSize() * 1f).toInt(),
            0,
            0,
            closePadding
        )

        view.findViewById<ImageView>(R.id.id_minimize_btn).setOnClickListener {
            // Minimize leaves the screen with isSpotifyClosed set to 0 and keeps the shared
            // playing position.
            isSpotifyClosed = 0;
            SoundManager.playSound(R.raw.sfx_click)
            activity?.onBackPressed()
        }
        val closeIcon = R.drawable.spotify_close_btn
        view.findViewById<ImageView>(R.id.id_close_btn)
            .setImageDrawable(
                ShapeDrawables.factory.createStateListFromDrawables(
                    view.findViewById<ImageView>(
                        R.id.id_close_btn
                    ).context,
                    closeIcon,
                    closeIcon - 2,
                    null,
                    null
                )
            )
        LayoutHelper.initParams(
            view.findViewById<ImageView>(R.id.id_close_btn),
            (LayoutHelper.iconSize() * 1f).toInt(), (LayoutHelper.iconSize() * 1f).toInt()
        )
        view.findViewById<ImageView>(R.id.id_close_btn).setOnClickListener {
            SoundManager.playSound(R.raw.sfx_click)
            // Close sets isSpotifyClosed to 1 and resets the shared playing position to the first
            // track before leaving.
            isSpotifyClosed = 1;
            SPOTIFY_PLAYING_TRACK_URI_POS = 0;
            activity?.onBackPressed()
        }
        context?.let {
            view.findViewById<RecyclerView>(R.id.recycler)?.let { recycler ->
                val decoration = DividerItemDecoration(it, 1)
                decoration.setDrawable(
                    ShapeDrawables.factory.createRect(
                        (DeviceConfig.Height * 0.0028).toInt(),
                        ResourceManager.helper.getColor(
                            it,
                            R.color.spotify_list_divider
                        )
                    )
                )
                recycler.addItemDecoration(decoration)
            }
            view.findViewById<RecyclerView>(R.id.recycler)
                ?.setBackgroundColor(
                    ResourceManager.helper.getColor(context, R.color.spotify_list_bg)
                )
        }

    }

    /**
     * Unlike checkAvailableUri, this scans the whole list and keeps the last match, and it
     * defaults to 0 when nothing matches, so an unknown uri selects the first row. The position is
     * stored in the shared companion field, and the adapter is updated while the fragment is
     * visible or added.
     */
    fun refreshItem(selURI: String?) {
        Logger.log("SpotifyActivity", "refreshItem<>$selURI")
        var pos = 0;
        run {
            playlistTracks.forEachIndexed { i, element ->
                if (element?.uri == selURI) {
                    pos = i
                }
            }
        }
        Logger.log("SpotifyActivity", "refreshItem<>"+Unit+"  "+pos)
        SPOTIFY_PLAYING_TRACK_URI_POS = pos;
        if (isVisible || isAdded) {
            mAdapter?.setSelPos(pos)
        }
    }

    /**
     * The default argument of 0 clears the error code.
     */
    fun setErrorCode(errorCode : Int = 0) {
        this.SpotifyConnectErrorCode = errorCode;
    }

    fun setSpotifyClosed(closed: Int) {
        this.isSpotifyClosed = closed;
    }

    companion object {
        const val TAG = "SpotifyFragment"
        /**
         * The access code passed here is stored in the arguments, and onCreate reads it back to
         * choose the token path.
         */
        fun newInstance(accessCode: String?): SpotifyFragment {
            val fragment =  SpotifyFragment()
            val bundle = Bundle()
            bundle.putString("accessCode", accessCode)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * A single playing-track position shared by every instance. refreshItem sets it and the
         * close button resets it to 0.
         */
        var SPOTIFY_PLAYING_TRACK_URI_POS: Int = 0

    }

    /**
     * When a refresh token is stored, this requests a fresh access token as
     * "follow_playlist_status", which leads on to the profile and follow check. In every case, any
     * attached audio controller receives playlistScreenController(true).
     */
    fun validateFollowPlaylist() {
        val storeToken = PreferenceData.getInstance().getStringData(getString(R.string.spotify_refresh_token_key))
        if (storeToken != null) {
            setRefreshToken(storeToken)
            setAccessTokenFromRefreshToken("follow_playlist_status")
        }

        let {
            fragmentManager?.findFragmentByTag(SpotifyAudioController.TAG)
                ?.let {
                    if (it is SpotifyAudioController) it else null
                }
        }?.playlistScreenController(true)
    }

    /**
     * Clears the tokens and access code held in memory, and removes the saved refresh-token key.
     */
    private fun resetTokens() {
        setRefreshToken(null)
        setAccessToken(null)
        mAccessCode = null
        PreferenceData.getInstance()
            .removeKey((ResourceManager.helper.getString(context, R.string.spotify_refresh_token_key, null)))
    }

    /**
     * Exchanges the access code at the server endpoint with no bearer token. The answer arrives
     * with the given type and is handled by the token branch of OnSuccessResponse.
     */
    private fun setAccessTokenFromCode(spotifyType: String) {
        Log.v(TAG, "mAccessCode::" + (if (mAccessCode == null) "null" else "***"))
        SpotifyApiManager.Companion.getInstance()
            ?.getSpotifyAPIData(
                this,
                "$SERVER_REQUEST_URL&code=$mAccessCode",
                null,
                spotifyType
            )

    }

    private fun setAccessTokenFromRefreshToken(spotifyType: String) {
        // Does nothing when the refresh token is null or empty. In that case no request is sent
        // and no callback follows, so the caller's chain does not start.
        if (getRefreshToken()?.isNotEmpty() == true) {
            Log.v(TAG, "mRefreshToken::***")
            SpotifyApiManager.Companion.getInstance()
                ?.getSpotifyAPIData(
                    this,
                    "$SERVER_REQUEST_URL&refresh_token=${getRefreshToken()}",
                    null,
                    spotifyType
                )
        }
    }
}
