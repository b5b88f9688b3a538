/*
 * Passes this field's text, touch, focus and keyboard events to a single listener once init is
 * called. init runs destroy first, so calling it again replaces the watchers instead of adding a
 * second set. The keyboard state is inferred by a global layout listener on the activity's decor
 * view. mKeyboardShown is the flag that both that listener and hideKeyboardLogic update, so each
 * show or hide is reported only once.
 */
package com.syvinor.nurseryrhymespro.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field. After init it tells its listener about text edits, touches, focus, and
 * the soft keyboard: shown (with the keyboard's height) while this field has focus, and hidden,
 * whether by hideKeyboardLogic, an editor action (its action id is passed on) or the user.
 */
public class CustomEditText extends AppCompatEditText {

    /**
     * hideType is -1 when the layout check saw the keyboard close; otherwise it is the value
     * passed to hideKeyboardLogic, for example an editor action id.
     */
    public interface EditTextListener {
        void onKeyboardShow(int viewId, int keyboardHeight);

        void onKeyboardHide(int hideType, int viewId);

        void onBeforeTextChanged(View view, CharSequence s, int start, int count, int after);

        void onTextChanged(View view, CharSequence s, int start, int before, int count);

        void onAfterTextChanged(View view, Editable s);

        void onEditTouched(View view);

        void onFocusChange(View view, boolean hasFocus);
    }

    private Activity mActivity;
    private EditTextListener mListener;
    /**
     * Set when a show has been reported and cleared on a hide, so repeated layout passes do not
     * repeat either event.
     */
    private boolean mKeyboardShown = false;
    private TextWatcher mTextWatcher;
    /**
     * Kept so destroy can remove this exact listener instance from the decor view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Activity activity, EditTextListener listener) {
        // Removes the previous watchers and listener before new ones are added.
        destroy();
        mActivity = activity;
        mListener = listener;
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mListener != null) mListener.onBeforeTextChanged(CustomEditText.this, s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) mListener.onTextChanged(CustomEditText.this, s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) mListener.onAfterTextChanged(CustomEditText.this, s);
            }
        };
        addTextChangedListener(mTextWatcher);
        setOnFocusChangeListener((v, hasFocus) -> {
            if (mListener != null) mListener.onFocusChange(v, hasFocus);
        });
        // Returning true consumes every editor action, so the keyboard's default action does not
        // run and each action hides the keyboard instead.
        setOnEditorActionListener((v, actionId, event) -> {
            hideKeyboardLogic(actionId);
            return true;
        });
        if (activity != null) {
            final View root = activity.getWindow().getDecorView();
            mLayoutListener = () -> {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // For example, a root height of 2000 and a visible bottom of 1200 give a keyboard
                // height of 800, which is above the 300 threshold, so the keyboard counts as
                // shown.
                int keyboardHeight = root.getHeight() - visible.bottom;
                boolean shown = keyboardHeight > root.getHeight() * 0.15f;
                // A show is reported only while this field has focus, so other fields in the same
                // window stay silent. A hide is reported whenever a show was reported.
                if (shown && !mKeyboardShown && hasFocus()) {
                    mKeyboardShown = true;
                    if (mListener != null) mListener.onKeyboardShow(getId(), keyboardHeight);
                } else if (!shown && mKeyboardShown) {
                    mKeyboardShown = false;
                    if (mListener != null) mListener.onKeyboardHide(-1, getId());
                }
            };
            root.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports only ACTION_UP, so one touch gesture gives one onEditTouched; super still
        // handles every event.
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null)
            mListener.onEditTouched(this);
        return super.onTouchEvent(event);
    }

    /**
     * Focuses the field and opens the keyboard on it.
     */
    public void SetShowKeyboard() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Closes the keyboard and drops the focus for the host, without telling the listener (whose
     * onKeyboardHide may call this again).
     */
    public void SetHideKeyboard() {
        hideKeyboardLogic(-1, false);
    }

    public void hideKeyboardLogic(int hideType) {
        hideKeyboardLogic(hideType, true);
    }

    /**
     * Closes the keyboard and drops the focus; the listener hears hideType when notify is set.
     */
    public void hideKeyboardLogic(int hideType, boolean notify) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
        // Clearing the flag here stops the next layout pass from reporting the same hide a second
        // time.
        clearFocus();
        mKeyboardShown = false;
        if (notify && mListener != null) mListener.onKeyboardHide(hideType, getId());
    }

    /**
     * Detaches the listeners that init set up.
     */
    public void destroy() {
        if (mTextWatcher != null) removeTextChangedListener(mTextWatcher);
        // Removing the layout listener needs mActivity, so this happens before mActivity is
        // cleared below.
        if (mLayoutListener != null && mActivity != null)
            mActivity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        setOnFocusChangeListener(null);
        setOnEditorActionListener(null);
        mTextWatcher = null;
        mLayoutListener = null;
        mListener = null;
        mActivity = null;
    }
}
