/*
 * Sizes and wires a full-screen, frameless dialog shown when a game is completed, with every size
 * derived from one panel size. onCreateView keeps the inflated root, and onViewCreated then runs
 * InitializeLayoutView. That method fits the congrats_dialog drawable to the screen and stores the
 * panel height and width. It then lays out the title text, the two buttons and an animated sprite
 * as fractions of those two numbers. The dialog cannot be cancelled, so only its two buttons close
 * it; each dismisses it and then reports to the optional CancelDialogListener.
 */
package com.syvinor.nurseryrhymespro.games.fragment;

import listeners.CancelDialogListener;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.layout.LayoutHelper;

import state.AppState;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.dialog.BaseDialogFragment;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;

import java.util.Objects;

public class GameUpDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String mDialogTag = "GameUpDialogFragment";
    /**
     * Panel size in pixels, set by InitializeLayoutView. setCongButtons and setGameHArlo read it,
     * so they must run after it is set.
     */
    private int mGameOverPanelBgHeight, mGameOverPanelBgWidth;
    private TextView mGameWonText;
    private View rootView;
    private CancelDialogListener mGameUpListener;

    /**
     * A null argument is ignored, so a listener that is already set cannot be cleared here.
     */
    public void setGameUpListener(CancelDialogListener gameUpListener) {
        if (gameUpListener != null)
            this.mGameUpListener = gameUpListener;
    }

    private void setCongButtons() {
        // Positions are fractions of the panel height. For a 1000 px panel this passes 602 as the
        // last argument, and the button container below gets 293 and 709.
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mGameWonText, 0, 0, 0, (int) (mGameOverPanelBgHeight / 1.66f));
        LinearLayout mGameUpButtonContainer = rootView.findViewById(R.id.congrats_button_container);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mGameUpButtonContainer, 0, (int) (mGameOverPanelBgHeight / 3.41f), 0, (int) (mGameOverPanelBgHeight / 1.41));
        // The button's size shall be adapted for Apps Launched with different Height and Different Width
        Drawable mDrawable = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.game_back_btn, null);
        ImageView resumeBtn = rootView.findViewById(R.id.congrats_resume_btn);
        resumeBtn.setOnClickListener(this);
        ImageView playAgainBtn = rootView.findViewById(R.id.congrats_play_again_btn);
        playAgainBtn.setOnClickListener(this);
        // Buttons are a quarter of the panel tall and keep the aspect ratio of game_back_btn, so
        // both get one size. For a 1000 px panel and a 120x100 drawable: height 250, scale 2.5,
        // width 300.
        int mNewHeight = (int) (mGameOverPanelBgHeight / 4.0f);
        float scale = (float) mNewHeight
                / (float) (mDrawable != null ? mDrawable.getIntrinsicHeight() : 0);
        Objects.requireNonNull(mDrawable);
        int newWidth = (int) (scale * mDrawable.getIntrinsicWidth());

        LayoutHelper.INSTANCE.setLinearLayoutParams(resumeBtn, newWidth, mNewHeight);
        // Only the play-again button gets the extra argument, panel width over 17.3, which is 92
        // for a 1600 px panel.
        LayoutHelper.INSTANCE.setLinearLayoutParams(playAgainBtn, newWidth, mNewHeight, (int) (mGameOverPanelBgWidth / 17.3f));
    }

    public void InitializeLayoutView() {
        mGameWonText = rootView.findViewById(R.id.game_won_text);
        Drawable gameOverBgDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.congrats_dialog, null);
        ImageView mGameOverPanelBg = rootView.findViewById(R.id.congrats_panel_bg);
        // When the screen ratio exceeds the default, the panel takes the full screen height and
        // its width follows the drawable's ratio; otherwise it takes the full width. For an
        // 800x500 drawable on a 1000 px tall screen, scale is 2 and width is 1600.
        if (DeviceConfig.DeviceRatio > DeviceConfig.mDefaultRatio) {
            mGameOverPanelBgHeight = DeviceConfig.Height;
            float scale = (float) mGameOverPanelBgHeight
                    / (float) (gameOverBgDrawable != null ? gameOverBgDrawable.getIntrinsicHeight() : 0);
            mGameOverPanelBgWidth = (int) (scale * gameOverBgDrawable.getIntrinsicWidth());
        } else {
            mGameOverPanelBgWidth = DeviceConfig.Width;
            float scale = (float) mGameOverPanelBgWidth
                    / (float) (gameOverBgDrawable != null ? gameOverBgDrawable.getIntrinsicWidth() : 0);
            mGameOverPanelBgHeight = (int) (scale * gameOverBgDrawable.getIntrinsicHeight());
        }

        RelativeLayout mGameWonTextContainer = rootView.findViewById(R.id.game_won_layout);
        CustomTextView mGameWonSubtitleText = rootView.findViewById(R.id.game_won_subtitle);
        // Subtitle size is 7.4% of panel height, or 5.8% when the locale language is "ta". The
        // title uses 90% of that, so a 1000 px panel gives 74 px and 66.6 px.
        float mGameWonTextSize = mGameOverPanelBgHeight * (ActiveUserType.getLocaleLanguage().equals("ta") ? 0.058f : 0.074f);
        mGameWonSubtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mGameWonTextSize);
        mGameWonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mGameWonTextSize * 0.9));

        // The text block is 45.3% of panel width, and the third value is half of the screen width
        // left over. A 1600 px panel on a 2000 px screen gives 724 and 638.
        int mGameWonTextContainerWidth = (int) (mGameOverPanelBgWidth * 0.453);
        LayoutHelper.INSTANCE.initParams(mGameWonTextContainer,
                mGameWonTextContainerWidth,
                (int) (mGameOverPanelBgHeight * 0.16),
                ((DeviceConfig.Width - mGameWonTextContainerWidth) / 2),
                (int) (mGameOverPanelBgHeight * 0.444f));
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mGameOverPanelBg, mGameOverPanelBgWidth, mGameOverPanelBgHeight);
        // Both helpers read the panel size computed above, so they must come after it.
        setCongButtons();
        setGameHArlo();
    }

    @Override
    public void onClick(View v) {
        SoundManager.playSound(R.raw.button_click);
        switch (v.getId()) {
            case R.id.congrats_resume_btn:
                // Resume sets the global unpause flag, dismisses, then reports
                // onGameBackToLevelsButtonClick. Play-again only dismisses and reports
                // onGameUpPlayAgainClick.
                AppState.mAppBgUnPause = true;
                dismiss();
                if (mGameUpListener != null)
                    mGameUpListener.onGameBackToLevelsButtonClick();
                break;
            case R.id.congrats_play_again_btn:
                dismiss();
                if (mGameUpListener != null)
                    mGameUpListener.onGameUpPlayAgainClick();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so that the no-frame style and CustomDialogTheme are in place when the
        // dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogTheme);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_up, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        try {
            // Animations are cleared before super.onStart shows the dialog, so it appears without
            // a window transition.
            getDialog().getWindow().setWindowAnimations(0);
            super.onStart();
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            // Back presses and outside touches do not close the dialog.
            getDialog().setCancelable(false);
            if (getDialog() != null) {
                getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
            // A failure here is printed and swallowed, which leaves whatever window settings were
            // applied before it.
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InitializeLayoutView();
    }

    public void setGameHArlo() {
        Drawable mHarlo = ResourcesCompat.getDrawable(getResources(), R.drawable.congrats_dialog_harlo_tree_sprite_animation, null);
        // The sprite is panel height over 2.48 tall and keeps its drawable's ratio. The last
        // position argument is panel height over 2.79 minus the sprite height over 1.13. For a
        // 1000 px panel: height 403, and 358.4 minus 356.6 truncates to 1.
        int mHarloNewHeight = (int) (mGameOverPanelBgHeight / 2.48f);
        float scale = (float) mHarloNewHeight / (float) (mHarlo != null ? mHarlo.getIntrinsicHeight() : 0);
        Objects.requireNonNull(mHarlo);
        int mHArloNewWidth = (int) (scale * mHarlo.getIntrinsicWidth());

        // The view's background must be an AnimationDrawable, or the cast below fails; start runs
        // its frames.
        ImageView mHarloIv = rootView.findViewById(R.id.game_harlo);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mHarloIv, mHArloNewWidth, mHarloNewHeight, 0, (int) (mGameOverPanelBgHeight / 2.79f - mHarloNewHeight / 1.13f));

        ((AnimationDrawable) mHarloIv.getBackground()).start();

        // This sound plays on every run of this method, which happens once per
        // InitializeLayoutView call.
        SoundManager.playSound(R.raw.ga_03_otherafx1_v);
    }


}
