/*
 * Replaces the list's edge glow with movement. A custom EdgeEffect for each edge shifts the
 * RecyclerView by translation while the user pulls past an end. A spring animation then brings the
 * translation back to zero on release, or when a fling reaches the edge. The constructor installs
 * the factory, so each edge RecyclerView asks for gets its own BounceEdgeEffect with its own
 * spring.
 */
package com.syvinor.commons.overscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that bounces at its ends: pulling past an edge moves the whole list by a part of
 * the pull, and on release (or a fling into the edge) a spring brings it back.
 */
public class RecyclerViewBouncy extends RecyclerView {
    /** Share of the view's size that a full pull moves the list. */
    private static final float OVERSCROLL_FRACTION = 0.2f;
    /** Share of a fling's velocity handed to the spring. */
    private static final float FLING_FRACTION = 0.5f;

    public RecyclerViewBouncy(Context context) {
        this(context, null);
    }

    public RecyclerViewBouncy(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEdgeEffectFactory(new EdgeEffectFactory() {
            @NonNull
            @Override
            protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                return new BounceEdgeEffect(view, direction);
            }
        });
    }

    private static final class BounceEdgeEffect extends EdgeEffect {
        private final RecyclerView view;
        private final boolean horizontal;
        private final int sign;
        private SpringAnimation spring;

        BounceEdgeEffect(RecyclerView view, int direction) {
            super(view.getContext());
            this.view = view;
            // Left and right edges move the list along X, and top and bottom along Y.
            horizontal = direction == EdgeEffectFactory.DIRECTION_LEFT || direction == EdgeEffectFactory.DIRECTION_RIGHT;
            // Bottom and right edges move the list the other way, so a pull at the bottom shifts
            // it up (negative Y) and a pull at the top shifts it down.
            sign = (direction == EdgeEffectFactory.DIRECTION_BOTTOM || direction == EdgeEffectFactory.DIRECTION_RIGHT) ? -1 : 1;
        }

        @Override
        public void onPull(float deltaDistance) {
            onPull(deltaDistance, 0.5f);
        }

        @Override
        public void onPull(float deltaDistance, float displacement) {
            // A new pull stops any running spring, so the drag and the animation do not both drive
            // the translation.
            if (spring != null) spring.cancel();
            // deltaDistance is the pull as a share of the view's size. For example, a 0.1 pull at
            // the top of a 1000 px tall list moves it 1000 × 0.1 × 0.2 = 20 px down.
            float delta = sign * (horizontal ? view.getWidth() : view.getHeight()) * deltaDistance * OVERSCROLL_FRACTION;
            if (horizontal) view.setTranslationX(view.getTranslationX() + delta);
            else view.setTranslationY(view.getTranslationY() + delta);
        }

        @Override
        public void onRelease() {
            // Springs back only when a pull has moved the list on this edge's axis.
            if ((horizontal ? view.getTranslationX() : view.getTranslationY()) != 0f) springBack(0f);
        }

        @Override
        public void onAbsorb(int velocity) {
            // Starts the spring with half the fling velocity, signed for this edge, so the list
            // overshoots past the edge and then settles back to zero.
            springBack(sign * velocity * FLING_FRACTION);
        }

        private void springBack(float startVelocity) {
            // Each call replaces the earlier animation, so one spring at most drives this edge's
            // translation.
            if (spring != null) spring.cancel();
            spring = new SpringAnimation(view, horizontal ? DynamicAnimation.TRANSLATION_X : DynamicAnimation.TRANSLATION_Y)
                    .setSpring(new SpringForce(0f)
                            .setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY)
                            .setStiffness(SpringForce.STIFFNESS_LOW))
                    .setStartVelocity(startVelocity);
            spring.start();
        }

        @Override
        public boolean draw(Canvas canvas) {
            // no glow: the movement is the feedback
            return false;
        }

        @Override
        public boolean isFinished() {
            // The effect counts as active for as long as its spring is running.
            return spring == null || !spring.isRunning();
        }
    }
}
