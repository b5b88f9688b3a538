/*
 * Shows a full-screen dialog that gates an action behind a small arithmetic question with three
 * numeric answer buttons. After the view is created, initialize sizes each view from DeviceConfig
 * screen dimensions and drawable aspect ratios. It then calls setButtonOption, which draws the
 * operands, stores the correct result in totValue and places two distinct wrong answers. A click
 * on an option goes to Validate: a match dismisses the dialog and notifies the listeners, and a
 * miss flashes the error text and draws a new question. An empty ParentalControlType argument
 * gives an addition question and any other value gives multiplication, while isShown keeps one
 * instance from being shown twice.
 */
package com.syvinor.nurseryrhymespro.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.layout.LayoutHelper;
import app.ui.ResourceManager;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import listener.DownloadListener2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Parental control dialog that asks an arithmetic question and shows three answer options.
 */

public class ParentalControlDialog2 extends BaseDialogFragment implements View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {


    /**
     * Callback for the outcome: it receives mScreenCode after a correct answer and 0 when the
     * close button is used.
     */
    public interface SubmitListener {
        void OnSubmitBtnClickListener(int downloadRequest);
    }

    public final String mDialogTag = "ParentalControlFragment";
    /**
     * True from a successful show until onDismiss, so a second show call on the same instance
     * returns early.
     */
    public boolean isShown = false;
    /**
     * Dialog background height in pixels, set in initialize before setButtonOption, which derives
     * the question text size from it.
     */
    private int mHeight;
    private String mVideoTitle;
    private DownloadListener2 mDialogDownloadListener;
    private SubmitListener mDialogListener;
    private View mRootView;
    /**
     * View id of the last wrongly chosen option; setButtonOption keeps the next correct answer off
     * that button.
     */
    private int mLastClickedButton;
    private CategoryAdapter.VideoViewHolder viewHolder;
    private Button mOption1Button, mOption2Button, mOption3Button;
    private TextView mErrorTxtView;
    private int mPercentageVal;
    /**
     * Correct result of the current question, compared with the tapped button's parsed text in
     * Validate.
     */
    private int totValue;
    /**
     * Value passed to the submit listener on a correct answer, set by setDialogListener.
     */
    private int mScreenCode;

    /**
     * Empty means an addition question; any other value read from the ParentalControlType argument
     * means multiplication.
     */
    private String mParentalType = "";


    public ParentalControlDialog2() {
    }

    /**
     * A match dismisses the dialog before notifying whichever listeners are set. A mismatch or
     * empty text records the button id, fades the error text out and draws a fresh question with
     * reshuffled options.
     */
    private void Validate(String TextVal, int id) {

        try {
            int val;
            if (TextVal.length() > 0) {
                val = Integer.parseInt(TextVal);
                // For example, the question 12 and 15 as an addition gives totValue 27: a button
                // showing "27" passes and one showing "31" fails.
                if (totValue == val) {
                    dismiss();
                    if (mDialogDownloadListener != null) {
                        mDialogDownloadListener.onVerified(viewHolder, 40002, mVideoTitle, mPercentageVal);
                    }
                    if (mDialogListener != null)
                        mDialogListener.OnSubmitBtnClickListener(mScreenCode);
                } else {
                    mLastClickedButton = id;
                    mErrorTxtView.setVisibility(View.VISIBLE);
                    mErrorTxtView.setAlpha(1);
                    // The error text starts fully opaque and fades to alpha 0 over 2000 ms, and
                    // the end action then sets it to GONE.
                    mErrorTxtView.animate()
                            .alpha(0)
                            .setDuration(2000)
                            .withLayer()
                            .withEndAction(new Runnable() {
                                public void run() {
                                    mErrorTxtView.setVisibility(View.GONE);
                                }
                            }).start();
                    // Every wrong pick replaces the question, so the other two buttons no longer
                    // hold the old options.
                    setButtonOption();
                }
            } else {
                mLastClickedButton = id;
                mErrorTxtView.setVisibility(View.VISIBLE);
                mErrorTxtView.setAlpha(1);
                mErrorTxtView.animate()
                        .alpha(0)
                        .setDuration(2000)
                        .withLayer()
                        .withEndAction(new Runnable() {
                            public void run() {
                                mErrorTxtView.setVisibility(View.GONE);
                            }
                        }).start();
                setButtonOption();
            }

        } catch (Exception e) {
            // This path shows the same error but leaves mLastClickedButton unchanged, so the next
            // answer may land on any button.
            mErrorTxtView.setVisibility(View.VISIBLE);
            mErrorTxtView.setAlpha(1);
            mErrorTxtView.animate()
                    .alpha(0)
                    .setDuration(2000)
                    .withLayer()
                    .withEndAction(new Runnable() {
                        public void run() {
                            mErrorTxtView.setVisibility(View.GONE);
                        }
                    }).start();
            setButtonOption();

        }


    }

    /**
     * Must run after mRootView is inflated, which is why onViewCreated calls it.
     */
    private void initialize() {

        int step_1_width, step_1_height;

        Drawable bg_Step_1_Image = ResourceManager.helper.getDrawable(getActivity(), R.drawable.parentalcontrol_new_bg);
        Drawable bg_Image = ResourceManager.helper.getDrawable(getActivity(), R.drawable.button_bg);

        // Wider-than-default screens are height-bound: Height 1080 gives mHeight 830, and the
        // width follows the background image's aspect ratio. Otherwise the width is two thirds of
        // the screen width and the height follows.
        if (DeviceConfig.DeviceRatio > DeviceConfig.mDefaultRatio) {
            mHeight = (int) (DeviceConfig.Height / 1.3f);
            step_1_width = (int) (((float) mHeight / (float) bg_Step_1_Image.getIntrinsicHeight()) * bg_Step_1_Image.getIntrinsicWidth());
        } else {
            step_1_width = (int) (DeviceConfig.Width / 1.5f);
            mHeight = (int) (((float) step_1_width / (float) bg_Step_1_Image.getIntrinsicWidth()) * bg_Step_1_Image.getIntrinsicHeight());
        }


        // Runs after mHeight is known because the question text size is derived from it.
        setButtonOption();

        // dialog background and content layout
        int paddingLR = (int) (step_1_width / 8.31f);
        int paddingBottom = (int) (mHeight / 6.24f);
        // These margins centre the background on screen, and the inner layouts are offset from the
        // same origin.
        int leftMargin = (int) ((DeviceConfig.Width - step_1_width) / 2f);
        int topMargin = (int) ((DeviceConfig.Height - mHeight) / 2f);

        ImageView bgImageView =  mRootView.findViewById(R.id.main_bg);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(bgImageView, step_1_width, mHeight, leftMargin, topMargin);


        RelativeLayout step_1_layout =  mRootView.findViewById(R.id.step_1_layout);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(step_1_layout, (int) (step_1_width / 1.32f), (int) (mHeight / 2.06f), leftMargin + paddingLR, topMargin + (int) (mHeight / 3.12f), paddingLR);


        // error text
        mErrorTxtView =  mRootView.findViewById(R.id.txtError);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mErrorTxtView, (int) (step_1_width / 1.43f));
        mErrorTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((float) mHeight * 0.042f));
        LayoutHelper.INSTANCE.addRule(mErrorTxtView, RelativeLayout.CENTER_IN_PARENT, -1);

        // close button
        Drawable close_btn_drawable = ResourceManager.helper.getDrawable(getActivity(), R.drawable.close_general_btn);
        // The close button is 10% of the screen height, and its width keeps the drawable's aspect
        // ratio.
        int close_btn_height = (int) (DeviceConfig.Height * 0.1f);
        int close_btn_width = (int) ((float) close_btn_height / (float) AppUtils.setDrawableHeight(close_btn_drawable) * AppUtils.setDrawableWidth(close_btn_drawable));
        int margin_top = (int) ((mHeight / 6.15f) - (close_btn_height / 2.24f));

        ImageButton close_btn =  mRootView.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(this);
        // The x position puts the button's centre paddingLR in from the dialog's right edge, so it
        // straddles the frame.
        LayoutHelper.INSTANCE.setRelativeLayoutParams(close_btn, close_btn_width, close_btn_height, (int) ((step_1_width - paddingLR - ((float) close_btn_width / (float) 2f)) + leftMargin), topMargin + margin_top);

        // answer option buttons
        LinearLayout ll_buttons =  mRootView.findViewById(R.id.option_layout);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(ll_buttons, (int) (step_1_width / 1.32f), 0, 0, 0, 0, (int) ((float) paddingBottom / (float) (2f)));
        for (int i = 0; i < ll_buttons.getChildCount(); i++) {
            Button btn = (Button) ll_buttons.getChildAt(i);

            // Each option is a 5.6th of the content width (step_1_width / 1.32). Its height
            // follows the button_bg aspect ratio and its text is 45% of that height.
            int width = (int) ((int) (step_1_width / 1.32f) / 5.6f);
            int height = (int) (((float) width / (float) bg_Image.getIntrinsicWidth()) * bg_Image.getIntrinsicHeight());

            LayoutHelper.INSTANCE.setLinearLayoutParams(btn, width, height);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((float) height * 0.45f));
            TextViewCompat.setTextAppearance(btn, R.style.Ternaryoptions);
        }


        mOption1Button =  mRootView.findViewById(R.id.option1);
        mOption2Button =  mRootView.findViewById(R.id.option2);
        // option2 and option3 are passed one twelfth of the content width as an extra layout
        // value, which option1 is not given.
        LayoutHelper.INSTANCE.setLinearLayoutParams(mOption2Button, 0, 0, (int) (step_1_width / 1.32f) / 12);
        mOption3Button =  mRootView.findViewById(R.id.option3);
        LayoutHelper.INSTANCE.setLinearLayoutParams(mOption3Button, 0, 0, (int) (step_1_width / 1.32f) / 12);

        LinearLayout question_layout =  mRootView.findViewById(R.id.question_layout);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(question_layout, (int) (step_1_width / 1.32f), (int) (mHeight / 4.26f), 0, 2);

        CustomTextView question = mRootView.findViewById(R.id.question);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(question, (int) (step_1_width / 1.32f), (int) (mHeight / 5.79f), leftMargin + paddingLR, topMargin + (int) (mHeight / 5.83f));
        // The question text size is 35% of the question box height.
        question.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35f * (int) (mHeight / 5.79f)));


        mRootView.findViewById(R.id.option1).setOnClickListener(this);
        mRootView.findViewById(R.id.option2).setOnClickListener(this);
        mRootView.findViewById(R.id.option3).setOnClickListener(this);


    }

    /**
     * Draws a new question and puts its answer and two decoys on the three option buttons in
     * random order. Addition uses operands 10 to 25 with a cap of 50, and multiplication uses 4 to
     * 10 with a cap of 99.
     */
    private void setButtonOption() {

        Random rand = new Random();

        int min = mParentalType.isEmpty()? 10 : 4;
        int max = mParentalType.isEmpty()? 25 : 10;
        int totalMax = mParentalType.isEmpty()? 50 : 99;
        // nextInt(max - min + 1) + min yields min to max inclusive, such as 10 to 25 for addition.
        int n1 = rand.nextInt((max - min) + 1) + min;
        int n2 = rand.nextInt((max - min) + 1) + min;
        int val = mParentalType.isEmpty()?n1+n2:n1*n2;
        // only the second operand is redrawn until the result fits
        while (val > totalMax) {
            n2 =rand.nextInt((max - min) + 1) + min;
            val = mParentalType.isEmpty()?n1+n2:n1*n2;
        }
        totValue = (int) val;


        // nextInt(totalMax - 9) + 10 gives decoys from 10 to totalMax: 10 to 50 for addition and
        // 10 to 99 for multiplication.
        int optionRange = (totalMax - 9);

        int o1;
        int o2;
        do {
            o1 = rand.nextInt(optionRange)+10;
            o2 = rand.nextInt(optionRange)+10;
        } while (o1 == totValue || o2 == totValue || o1 == o2);

        int[] idList = {R.id.option1, R.id.option2, R.id.option3};
        List<Button> buttonList = new ArrayList<>();
        List<Integer> intList = new ArrayList<>();

        // Builds a random permutation of 0 to 2 by rejecting repeats. Entry 0 picks the answer's
        // button and the other two pick the decoys' buttons.
        int i = 0;
        while (i < 3) {
            int r = rand.nextInt(3);
            if (!intList.contains(r)) {
                intList.add(r);
                i++;
            }
        }

        for (int resId : idList) {
            buttonList.add((Button) mRootView.findViewById(resId));
        }

        CustomTextView questionTextView = (CustomTextView) mRootView.findViewById(R.id.question_text);

        String specialValue = mParentalType.isEmpty()?getString(R.string.parental_control_deactivate_asked):getString(R.string.parental_control_activate_asked);
        // The format string receives n1 then n2, and Locale.ENGLISH keeps the digits ASCII for
        // later parsing.
        String finalValue = String.format(Locale.ENGLISH, specialValue, n1, n2);
        SpannableStringBuilder sp = new SpannableStringBuilder(finalValue);
        StyleSpan bss = new StyleSpan(Typeface.NORMAL);
        sp.setSpan(bss, 0, finalValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        questionTextView.setText(sp);
        questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mHeight / 4.26f * 0.35f));

        // keep the correct answer off the button that was clicked last
        while (buttonList.get(intList.get(0)).getId() == mLastClickedButton) {
            Collections.shuffle(intList);
        }

        // Validate later parses these texts, so they must stay plain integers.
        buttonList.get(intList.get(0)).setText(String.format(Locale.ENGLISH, "%d", totValue));
        buttonList.get(intList.get(1)).setText(String.format(Locale.ENGLISH, "%d", o1));
        buttonList.get(intList.get(2)).setText(String.format(Locale.ENGLISH, "%d", o2));


    }


    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    /**
     * Plays the click sound for any click. Close dismisses the dialog if it is showing and reports
     * 0, and each option passes its current text to Validate.
     */
    @Override
    public void onClick(View v) {
        SoundManager.playSound(R.raw.bubble_btn_click);
        String btnValue;
        int id = v.getId();
        switch (id) {
            case R.id.close_btn:
                if (getDialog() != null && getDialog().isShowing())
                    getDialog().dismiss();
                if (mDialogListener != null)
                    mDialogListener.OnSubmitBtnClickListener(0);
                break;
            case R.id.option1:
                btnValue = mOption1Button.getText().toString();
                Validate(btnValue, id);
                break;
            case R.id.option2:
                btnValue = mOption2Button.getText().toString();
                Validate(btnValue, id);
                break;
            case R.id.option3:
                btnValue = mOption3Button.getText().toString();
                Validate(btnValue, id);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.parental_controldialog2, container, false);

        if (getArguments() != null) {
            // This is read before onViewCreated runs initialize, so setButtonOption already sees
            // the question type.
            mParentalType = getArguments().getString("ParentalControlType");
        }

        return mRootView;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag lets show display this instance again.
        isShown = false;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false so the editor action keeps its default handling; reading the key code has
        // no effect.
        if (event != null) {
            event.getKeyCode();
        }
        return false;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any focus change hides the error text.
        mErrorTxtView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {

        try {
            // Window animations are turned off before super.onStart shows the dialog. Afterwards
            // the window becomes transparent, full-screen and non-cancelable, and exceptions are
            // only logged.
            getDialog().getWindow().setWindowAnimations(0);

            super.onStart();
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCancelable(false);
            if (getDialog() != null) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so touches continue to normal handling.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize();
    }



    /**
     * Also clears the download listener, so a correct answer only reaches the submit callback.
     */
    public void setDialogListener(SubmitListener listener, int id) {
        mDialogListener = listener;
        mScreenCode = id;
        mDialogDownloadListener = null;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            if (isShown) {
                return;
            }
            super.show(manager, tag);
            isShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
