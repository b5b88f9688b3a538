/*
 * Builds a full-screen prompt fragment whose button and images are sized and placed from the
 * screen size in DeviceConfig and the intrinsic sizes of two drawables. Once the view exists,
 * setConnectBtn looks up views by ViewIds and configures the connect button. It then picks an
 * online or offline look from the current network state and positions each element through
 * LayoutHelper.initParams. Frame and close-icon clicks arrive through onClick, and connect-button
 * taps through onButtonClick; both report to the host's CustomAdsListener, which onAttach obtains
 * by casting the context.
 */
package com.syvinor.nurseryrhymespro.dialog

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.layout.LayoutHelper
import app.layout.SubscriptionManager
import app.resources.ViewIds
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomButtonView
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper
import logging.Logger
import listener.ButtonClickListener

class CustomAdsDialog : BaseFragment2(), View.OnClickListener, ButtonClickListener {

    /**
     * Set by the onAttach cast and checked for null by both click handlers before they report.
     */
    private var callBackListener: CustomAdsListener? = null
    /**
     * Activity captured in onCreate and used to load drawables, configure the button and check the
     * network; it stays null if the fragment has no activity at that point.
     */
    private var hostActivity: Activity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the host context does not implement CustomAdsListener, so
        // every host of this fragment must implement it.
        callBackListener = context as CustomAdsListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.custom_ads_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because setConnectBtn depends on requireView(), which throws until
        // onCreateView has returned a view.
        setConnectBtn()
    }


    /**
     * All sizes derive from DeviceConfig.Height and DeviceConfig.Width; the worked numbers below
     * assume a 1920x1080 screen.
     */
    fun setConnectBtn() {
        var mViewsBg: Drawable? = null
        var mButtonBg: Drawable? = null
        // With no host activity both drawables stay null, and the !! on mButtonBg further down
        // then throws NullPointerException.
        if (hostActivity != null) {
            mViewsBg = ContextCompat.getDrawable(hostActivity!!, R.drawable.spotify_proplayer)
        }
        if (hostActivity != null) {
            mButtonBg =
                ContextCompat.getDrawable(hostActivity!!, R.drawable.app_connect_tablet)
        }
        Logger.info(TAG, "height:: " + mViewsBg?.intrinsicHeight + "  width:: " + mViewsBg?.intrinsicWidth)

        val mViewsBgHeight: Int = DeviceConfig.Height
        // Scales the background to the full screen height while keeping its aspect ratio: an
        // 800x600 drawable on a 1080 px high screen gives 1080 / 600 * 800 = 1440. A null drawable
        // makes the 0 fallbacks give Infinity * 0 = NaN, which converts to 0.
        val mViewsBgWidth: Int = (mViewsBgHeight / (mViewsBg?.intrinsicHeight ?: 0).toFloat() * (mViewsBg?.intrinsicWidth ?: 0)).toInt()

        Logger.info(TAG, "Device Metrics Width:" + DeviceConfig.Width + ", Height:" + DeviceConfig.Height + ", mViewsBgWidth: " + mViewsBgWidth + ", mViewsBgHeight:" + mViewsBgHeight)

        // The button is about a fifth of the screen height, 217 px at 1080, and its width keeps
        // the button drawable's aspect ratio. A 300x100 drawable gives 651 px, and the last
        // setAttributes argument becomes 651 * 0.075 = 48.8.
        val mButtonHeight: Int = (mViewsBgHeight * 0.201).toInt()
        val mButtonWidth: Int = (mButtonHeight / mButtonBg!!.intrinsicHeight.toFloat() * mButtonBg.intrinsicWidth).toInt()

        Logger.info(TAG, "mButtonWidth " + mButtonWidth + ", " + mButtonHeight)

        val mButton = requireView().findViewById<CustomButtonView>(ViewIds.id_app_btn)

        // The button is configured here regardless of network state, then configured again with
        // the same sizes by whichever branch below runs.
        mButton?.setAttributes(
            hostActivity,
            mButtonWidth,
            mButtonHeight,
            this,
            getString(R.string.spotify_connect_btn),
            R.array.btn_ads_states,
            mButtonWidth * 0.075f
        )

        // Online, the button is fully opaque, its fourth setAttributes argument is this fragment,
        // and the install message is hidden. Offline, it is dimmed to 40% opacity, gets null in
        // that place, and the message is shown. The state is read only when setConnectBtn runs.
        if (NetworkInfoHelper.getInstance().checkInternetConnection(hostActivity)) {
            requireView().findViewById<CustomButtonView>(ViewIds.id_app_btn)
                .setAlpha(1.0f)
            val mButton = requireView().findViewById<CustomButtonView>(ViewIds.id_app_btn)

            mButton?.setAttributes(hostActivity, mButtonWidth, mButtonHeight, this, getString(R.string.spotify_connect_btn), R.array.btn_ads_states,
                mButtonWidth * 0.075f)

             requireView().findViewById<CustomTextView>(ViewIds.id_app_install_msg).visibility = View.GONE
        } else {
             requireView().findViewById<CustomButtonView>(ViewIds.id_app_btn)
                .setAlpha(0.4f)
            val mCustomButtonView = requireView().findViewById<CustomButtonView>(ViewIds.id_app_btn)

            mCustomButtonView?.setAttributes(
                hostActivity,
                mButtonWidth,
                mButtonHeight,
                null,
                getString(R.string.spotify_connect_btn),
                R.array.btn_ads_states,
                mButtonWidth * 0.075f
            )

            requireView().findViewById<CustomTextView>(ViewIds.id_app_install_msg).visibility =
                View.VISIBLE
        }

        // The two bands split the screen height, since 0.412 + 0.5879 = 0.9999; at 1080 px they
        // truncate to 444 and 634.
        val mBottomBgHeight: Int = (DeviceConfig.Height * 0.412f).toInt()
        val mBottomBottomBgHeight: Int = (DeviceConfig.Height * 0.5879f).toInt()

        Logger.info(TAG, "bottomBgHeight " + mBottomBgHeight + ", " + mBottomBottomBgHeight + ", " + mButtonWidth)

        // At 1080 px this is (634 - 217) / 1.75 + 444 = 682.3; the subtraction is done in integers
        // before the float division.
        var mBottomMsgPositionY: Float = ((mBottomBottomBgHeight - mButtonHeight) / 1.75f) + mBottomBgHeight
        // At 1080 px this is 634 * 0.8 + 444 = 951.2, passed on as 951.
        val mBottomMsgTextSize: Float = mBottomBottomBgHeight * 0.8f + mBottomBgHeight

        // The message gets the button's position argument plus one button height, 682 + 217 = 899
        // at 1080 px, so it is offset from the button by exactly the button's height.
        LayoutHelper.initParams(
            requireView().findViewById<CustomTextView>(ViewIds.id_app_install_msg),
            0,
            0,
            0,
            mBottomMsgPositionY.toInt()+mButtonHeight,
            0,
            mBottomMsgTextSize.toInt()
        )

        // Above API 23 the size is 2.2% of the lower band (13.9 at 1080 px); otherwise it is 3.5%
        // (22.2).
        requireView().findViewById<CustomTextView>(ViewIds.id_app_install_msg).setTextSize(
            if ((Build.VERSION.SDK_INT) > 23) {
                mBottomBottomBgHeight * 0.022F
            } else {
                mBottomBottomBgHeight * 0.035F
            }
        )

        // Half of the 10% of width left over by a 90% element, which is 96 px on a 1920 px wide
        // screen.
        LayoutHelper.initParams(
            (requireView().findViewById<ImageView>(ViewIds.id_spotify_top)),
            0,
            0,
            ((DeviceConfig.Width - DeviceConfig.Width * 0.9f) / 2.0f).toInt()
        )

        // Both width-derived arguments are 16% of the screen width, 307 px at 1920. The vertical
        // argument lies 10% into the lower band, 63.4 + 444 = 507 at 1080.
        LayoutHelper.initParams(
            (requireView().findViewById<ImageView>(ViewIds.id_center_logo)),
            0,
            0,
            (DeviceConfig.Width * 0.16f).toInt(),
            ((mBottomBottomBgHeight * 0.1f) + mBottomBgHeight).toInt(),
            (DeviceConfig.Width * 0.16f).toInt(), 0
        )

        // Half the width the button leaves free: (1920 - 651) / 2 = 634 for the example button.
        val mConnectBtnMarginLeft: Int = ((DeviceConfig.Width - mButtonWidth) / 2.0f).toInt()

        LayoutHelper.initParams(
            (requireView().findViewById<CustomButtonView>(ViewIds.id_app_btn)),
            0,
            0,
            mConnectBtnMarginLeft,
            mBottomMsgPositionY.toInt()
        )

        // The lower background spans the full width and the lower band's height, with the upper
        // band's height as its position argument.
        LayoutHelper.initParams(
            (requireView().findViewById<ImageView>(ViewIds.id_spotify_bottom_bg)),
            DeviceConfig.Width,
            mBottomBottomBgHeight,
            0,
            mBottomBgHeight
        )

        // 98.4% of the scaled background width, 1416 px for the 1440 example. Its horizontal
        // argument is (1920 - 1416) / 2 = 252, and its vertical argument lies 85% into the lower
        // band, 444 + 538.9 = 982.
        val mBottomSpotifyWidth: Int = (mViewsBgWidth * 0.984f).toInt()
        LayoutHelper.initParams(
            (requireView().findViewById<ImageView>(ViewIds.id_spotify_bottom)),
            mBottomSpotifyWidth,
            (mViewsBgHeight * 0.066f).toInt(),
            ((DeviceConfig.Width - mBottomSpotifyWidth) / 2.0f).toInt(),
            (mBottomBgHeight + (mBottomBottomBgHeight * 0.85f)).toInt()
        )

        // Close-icon clicks arrive in onClick, which reports them to the host as a close.
        requireView().findViewById<ImageView>(ViewIds.id_close_btn)?.setOnClickListener(this)
        requireView().findViewById<CustomButtonView>(ViewIds.id_app_btn)?.setOnClickListener(this)

        // The close icon is 105% of LayoutHelper.iconSize() on each side, and 10% of the icon size
        // is passed twice as position arguments.
        val mCancelMargin: Int = (LayoutHelper.iconSize() * 0.1f).toInt()

        LayoutHelper.initParams(
            (requireView().findViewById<ImageView>(ViewIds.id_close_btn)),
            (LayoutHelper.iconSize() * 1.05f).toInt(),
            (LayoutHelper.iconSize() * 1.05f).toInt(),
            0,
            mCancelMargin,
            mCancelMargin
        )

    }

    /**
     * R.id.frame and the close button report a close to the listener; every other id just plays
     * the click sound.
     */
    override fun onClick(view: View) {
        SoundManager.playSound(R.raw.button_click)
        // The same log text is written for every clicked view, not only the app button.
        Logger.info(TAG, "onClick id_app_btn")
        when (view.id) {
            R.id.frame, R.id.id_close_btn -> {
                if (callBackListener != null) {
                    callBackListener!!.OnCustomAdsBtnClicked(true, this)
                }
            }

        }
    }

    /**
     * Only R.id.id_app_btn is handled. The connection is checked again at tap time, against the
     * application instance rather than the host activity.
     */
    override fun onButtonClick(resId: Int) {
        SoundManager.playSound(R.raw.button_click)
        when (resId) {
            R.id.id_app_btn -> {
                if (!NetworkInfoHelper.getInstance()
                        .checkInternetConnection(AppController.getInstance())
                ) {
                    // Offline, a no-internet view is shown for the host; the safe cast passes null
                    // when the host is not a FragmentActivity.
                    SubscriptionManager.getInstance().subscriptionValidation
                        .setActiveInternetView(
                            hostActivity as? FragmentActivity,
                            getString(R.string.hw_no_internet_error),
                            "",
                            getString(R.string.kp_intro_retry),
                            getString(R.string.gen_msg_close),
                            "",
                            null,
                            1029
                        )
                } else {
                    if (callBackListener != null) {
                        // The app button always reports isRetryBtn as false, while a frame click
                        // or close click reports true.
                        callBackListener!!.OnCustomAdsBtnClicked(false, this)
                    }
                }
            }
        }
    }


    /**
     * Implemented by the host context, which onAttach casts to this type.
     */
    interface CustomAdsListener {
        fun OnCustomAdsBtnClicked(isRetryBtn: Boolean, dialog: CustomAdsDialog)
    }

    companion object {
        /**
         * Holds the same text as PromotionDialog.TAG, so log lines from both classes share one
         * tag.
         */
        val TAG = "CustomAdsDisplayDialog"
    }
}
