/*
 * Reveals a string one character at a time by reposting one Runnable on a Handler, can then delete
 * it again character by character, and finally calls the registered listener. animateRemoverText
 * resets the counters, clears any pending step and starts the chain, and each run schedules the
 * next one after mDelay.
 */
package com.syvinor.nurseryrhymespro.games.Utility;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.syvinor.nurseryrhymespro.R;

public class TypewriterTextView extends AppCompatTextView {

  private CharSequence mText;
  private int mIndex;
  private int reverseIndex;
  private long mDelay = 500;
  private boolean mReverse = false;
  private boolean shouldReverse = false;
  private Handler mHandler = new Handler();
  private RevealAnimationListener mListener;

  public TypewriterTextView(Context context) {
    super(context);
    init();
  }

  public TypewriterTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    setTypeface(ResourcesCompat.getFont(getContext(), R.font.comic_font), 0);
  }

  public void animateRemoverText(CharSequence revealText, boolean shouldReverse) {
    mText = revealText;
    mIndex = 0;
    reverseIndex = revealText.length();
    this.shouldReverse = shouldReverse;
    mReverse = false;
    setText("");
    mHandler.removeCallbacks(characterAdder);
    mHandler.postDelayed(characterAdder, mDelay);
  }

  /**
   * Forward steps show prefixes from length 0 to the full text, so "abc" shows "", "a", "ab",
   * "abc"; a reverse pass then waits 1000 ms once and shows "abc", "ab", "a", "" at 80 ms each
   * before the listener fires.
   */
  private Runnable characterAdder =
      new Runnable() {
        @Override
        public void run() {
          if (mReverse) {
            // mDelay stays at 80 after a reversed run, so a later reveal runs at that speed unless
            // setCharacterDelay is called again.
            setCharacterDelay(80);
            setText(mText.subSequence(0, reverseIndex--));

            if (reverseIndex >= 0) {
              mHandler.postDelayed(characterAdder, mDelay);
              return;
            }
          } else {
            setText(mText.subSequence(0, mIndex++));
            if (mIndex <= mText.length()) {
              mHandler.postDelayed(characterAdder, mDelay);

              return;
            } else if (shouldReverse) {
              mReverse = true;
              setCharacterDelay(1000);
              mHandler.postDelayed(characterAdder, mDelay);
              return;
            }
          }
          // The listener is called without a null check, so it must be set before any animation
          // finishes.
          mListener.onRevealAnimEnd();
        }
      };

  @Override
  protected void onDetachedFromWindow() {
    // Removing the pending step stops the chain, so the listener is not called after the view
    // leaves the window.
    mHandler.removeCallbacks(characterAdder);
    super.onDetachedFromWindow();
  }

  public void setCharacterDelay(long m) {
    mDelay = m;
  }

  public void setRevealAnimationListener(RevealAnimationListener listener) {
    mListener = listener;
  }

  public interface RevealAnimationListener {

    void onRevealAnimEnd();
  }
}
