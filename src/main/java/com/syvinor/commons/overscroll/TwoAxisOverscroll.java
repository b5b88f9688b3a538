/*
 * Drives a two-axis overscroll offset with two Rebound springs that come from one spring system
 * and share one config. The listener gets both rounded offsets on every update of either spring,
 * and it gets onSettled only once both springs are at rest. resetPosition jumps straight to an
 * offset with zero velocity, and springBack then animates both axes toward zero. Every callback to
 * the listener comes from spring events routed through this class, which registers itself on both
 * springs.
 */
package com.syvinor.commons.overscroll;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class TwoAxisOverscroll extends SimpleSpringListener {
    /**
     * Tension 1000 and friction 200 are used whenever the constructor receives a negative tension
     * or friction.
     */
    private static final SpringConfig defaultConfig = new SpringConfig(1000.0d, 200.0d);
    private final Spring springX;
    private final Spring springY;
    private OverscrollListener listener;

    public interface OverscrollListener {
        void onOffsetChanged(int x, int y);

        void onSettled();
    }

    @Override
    public void onSpringAtRest(Spring spring) {
        OverscrollListener overscrollListener = this.listener;
        // Each spring reports rest on its own, so isSettled holds the call back until the other
        // axis has also stopped. For example, if X rests while Y still moves, no onSettled is
        // sent.
        if (overscrollListener != null && isSettled()) {
            overscrollListener.onSettled();
        }
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        OverscrollListener overscrollListener = this.listener;
        if (overscrollListener != null) {
            // An update on either axis reports both offsets together, so the listener always sees
            // a consistent pair.
            overscrollListener.onOffsetChanged(getScrollX(), getScrollY());
        }
    }

    public int getScrollX() {
        // Math.round rounds half up, so 2.5 becomes 3 and -2.5 becomes -2, before the long is
        // narrowed to int.
        return (int) Math.round(this.springX.getCurrentValue());
    }

    public int getScrollY() {
        return (int) Math.round(this.springY.getCurrentValue());
    }

    public boolean isSettled() {
        return this.springX.isAtRest() && this.springY.isAtRest();
    }

    /**
     * Both velocities are cleared so that no momentum left over from an earlier animation carries
     * on from the new offset.
     */
    public void resetPosition(int x, int y) {
        this.springX.setCurrentValue(x);
        this.springY.setCurrentValue(y);
        this.springX.setVelocity(0.0d);
        this.springY.setVelocity(0.0d);
    }

    public void springBack() {
        // Both axes animate from their current offsets back to zero.
        this.springX.setEndValue(0.0d);
        this.springY.setEndValue(0.0d);
    }

    public TwoAxisOverscroll(double tension, double friction, OverscrollListener overscrollListener) {
        // Each instance creates its own SpringSystem, so the two springs animate apart from any
        // other overscroll instance.
        SpringSystem springSystem = SpringSystem.create();
        // Negative values fall back to the default config
        SpringConfig fileStorage = (tension < 0.0d || friction < 0.0d) ? defaultConfig : new SpringConfig(tension, friction);
        Spring xSpring = springSystem.createSpring().setSpringConfig(fileStorage);
        this.springX = xSpring;
        Spring ySpring = springSystem.createSpring().setSpringConfig(fileStorage);
        this.springY = ySpring;
        // Registering this object on both springs routes their updates and rest events into the
        // two overridden callbacks.
        xSpring.addListener(this);
        ySpring.addListener(this);
        this.listener = overscrollListener;
    }
}
