/*
 * Takes the particle settings and emit calls the app makes but keeps none of them: each setter
 * only returns this, and emit and oneShot do nothing, whereas Leonids' particle system stores the
 * settings and draws the particles.
 */
package com.syvinor.nurseryrhymespro.partical;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import modifier.ParticleScaleModifier;

/**
 * Stand-in for the particle system of the Leonids library, which no registry serves here. It
 * takes the settings the app makes and draws no particles, so the screens run without it.
 */
public class ParticleEmitter {

    public ParticleEmitter(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive, int parentViewId) {
    }

    public ParticleEmitter(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive, int parentViewId, int flags) {
    }

    public ParticleEmitter(int maxParticles, Bitmap bitmap, long timeToLive, ViewGroup parentView, int flags) {
    }

    public ParticleEmitter setScaleRange(float minScale, float maxScale) {
        return this;
    }

    public ParticleEmitter setSpeedRange(float speedMin, float speedMax) {
        return this;
    }

    public ParticleEmitter setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        return this;
    }

    public ParticleEmitter setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        return this;
    }

    public ParticleEmitter setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        return this;
    }

    public ParticleEmitter setRotationSpeed(float rotationSpeed) {
        return this;
    }

    public ParticleEmitter setInitialRotationRange(int minAngle, int maxAngle) {
        return this;
    }

    public ParticleEmitter setAcceleration(float acceleration, int angle) {
        return this;
    }

    public ParticleEmitter setFadeOut(long milisecondsBeforeEnd, Interpolator interpolator) {
        return this;
    }

    public ParticleEmitter setFadeOut(long duration) {
        return this;
    }

    public ParticleEmitter addModifier(ParticleScaleModifier modifier) {
        return this;
    }

    public void emit(View emitter, int particlesPerSecond, int emittingTime) {
    }

    public void emit(int emitterX, int emitterY, int particlesPerSecond) {
    }

    public void emit(int emitterX, int emitterY, int particlesPerSecond, int emittingTime) {
    }

    public void oneShot(int emitterX, int emitterY, int numParticles) {
    }
}
