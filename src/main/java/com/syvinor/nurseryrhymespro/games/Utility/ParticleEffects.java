/*
 * Plays short particle bursts around views, and also builds one emitter that emits at a point and
 * is returned to the caller. Each burst method decodes one drawable, hands it to a JniBitmapHolder
 * and recycles the decoded bitmap. It then builds four emitters from the holder's bitmap and frees
 * the holder once all four have started emitting. The four emitters differ only by the index i,
 * which pairs angles[i] with angles2[i] as the rotation-speed bound and the acceleration angle. A
 * burst method returns without effect when the activity, its resources or the view is null, and a
 * shared instance comes from getInstance.
 */
package com.syvinor.nurseryrhymespro.games.Utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.nativejnibridge.JniBitmapHolder;
import com.syvinor.nurseryrhymespro.partical.ParticleEmitter;
import com.syvinor.nurseryrhymespro.partical.ParticleEmitterBase;
import modifier.ParticleScaleModifier;

public class ParticleEffects {

	private static ParticleEffects mInstance;


	/**
	 * Indexed together with angles2 by the loop counter 0 to 3, giving the pairs (45, 90), (135,
	 * 180), (225, 270) and (315, 360).
	 */
	private int[] angles = {45, 135, 225, 315};
	private int[] angles2 = {90, 180, 270, 360};

	/**
	 * Uses the particle6 drawable and the base emitter type, while the other overloads use
	 * particle3 unless noted. Which overload runs depends on the static type passed, so a view
	 * typed as ImageView or RelativeLayout goes to the later methods.
	 */
	public void particalFunction(View view, Activity context) {

		if(context == null)
			return;

		if(context.getResources() == null)
			return;

		if(view == null)
			return;

		JniBitmapHolder bitmapHolder = new JniBitmapHolder();
		Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.particle6);
		bitmapHolder.storeBitmap(tempBitmap);
		// The decoded bitmap is recycled right after storing, so the emitters take their bitmap
		// from the holder, not from tempBitmap.
		tempBitmap.recycle();
		for (int i = 0 ; i < 4 ; i++) {
			final ParticleEmitterBase emitter =
					new ParticleEmitterBase(context, 40, bitmapHolder.getBitmap(), 700 , 2);
			emitter.setScaleRange(0.1f, 0.8f);
			int x1 = angles[i];
			int x2 = angles2[i];
			emitter.setSpeedModuleAndAngleRange(0.07f, 0.160f, 0,360);
			// For i = 2, for example, the rotation range is 90 to 225 and the acceleration angle
			// is 270.
			emitter.setRotationSpeedRange(90, x1);
			emitter.setAcceleration(0.00013f, x2);
			emitter.setFadeOut(100, new AccelerateInterpolator());
			emitter.emit(view, 100 , 700);
		}
		// Freed after the loop, once every emitter has been built and started from the holder's
		// bitmap.
		bitmapHolder.freeBitmap();
	}

	/**
	 * Same settings as the View overload except for particle3, the emitter class and a last emit
	 * argument of 200 instead of 700.
	 */
	public void particalFunction(ImageView view, Activity context) {

		if(context == null)
			return;

		if(context.getResources() == null)
			return;

		if(view == null)
			return;

		JniBitmapHolder bitmapHolder = new JniBitmapHolder();
		Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.particle3);
		bitmapHolder.storeBitmap(tempBitmap);
		tempBitmap.recycle();
		for (int i = 0 ; i < 4 ; i++) {
			final ParticleEmitter emitter =
					new ParticleEmitter(context, 40, bitmapHolder.getBitmap(), 700 , 2);
			emitter.setScaleRange(0.1f, 0.8f);
			int x1 = angles[i];
			int x2 = angles2[i];
			emitter.setSpeedModuleAndAngleRange(0.07f, 0.160f, 0,360);
			emitter.setRotationSpeedRange(90, x1);
			emitter.setAcceleration(0.00013f, x2);
			emitter.setFadeOut(100, new AccelerateInterpolator());
			emitter.emit(view, 100 , 200);
		}
		bitmapHolder.freeBitmap();
	}

	/**
	 * Builds the emitters with the given parent ViewGroup instead of the activity, and also
	 * returns early when that parent is null.
	 */
	public void particalFunction(ImageView view, Activity context, ViewGroup parentViewGroup) {

		if(context == null)
			return;

		if(context.getResources() == null)
			return;

		if(view == null)
			return;

		if(parentViewGroup == null)
			return;

		JniBitmapHolder bitmapHolder = new JniBitmapHolder();
		Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.particle3);
		bitmapHolder.storeBitmap(tempBitmap);
		tempBitmap.recycle();
		for (int i = 0 ; i < 4 ; i++) {
			final ParticleEmitter emitter =
					new ParticleEmitter(40, bitmapHolder.getBitmap(), 700 , parentViewGroup, 2);
			emitter.setScaleRange(0.1f, 0.8f);
			int x1 = angles[i];
			int x2 = angles2[i];
			emitter.setSpeedModuleAndAngleRange(0.07f, 0.160f, 0,360);
			emitter.setRotationSpeedRange(90, x1);
			emitter.setAcceleration(0.00013f, x2);
			emitter.setFadeOut(100, new AccelerateInterpolator());
			emitter.emit(view, 100 , 700);
		}
		bitmapHolder.freeBitmap();
	}

	/**
	 * Matches the ImageView overload, including the emit argument of 200, but takes a
	 * RelativeLayout.
	 */
	public void particalFunction(RelativeLayout view, Activity context) {

		if(context == null)
			return;

		if(context.getResources() == null)
			return;

		if(view == null)
			return;

		JniBitmapHolder bitmapHolder = new JniBitmapHolder();
		Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.particle3);
		bitmapHolder.storeBitmap(tempBitmap);
		tempBitmap.recycle();
		for (int i = 0 ; i < 4 ; i++) {
			final ParticleEmitter emitter =
					new ParticleEmitter(context, 40, bitmapHolder.getBitmap(), 700 , 2);
			emitter.setScaleRange(0.1f, 0.8f);
			int x1 = angles[i];
			int x2 = angles2[i];
			emitter.setSpeedModuleAndAngleRange(0.07f, 0.160f, 0,360);
			emitter.setRotationSpeedRange(90, x1);
			emitter.setAcceleration(0.00013f, x2);
			emitter.setFadeOut(100, new AccelerateInterpolator());
			emitter.emit(view, 100 , 200);
		}
		bitmapHolder.freeBitmap();
	}

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static ParticleEffects getInstance() {
		if (mInstance == null)
			mInstance = new ParticleEffects();

		return mInstance;
	}

	/**
	 * color must not be null, because it is unboxed; true picks nexst_particle and false picks
	 * particle3. These emitters use component speed ranges of -0.5 to 0.5 on both axes and a scale
	 * modifier instead of a scale range.
	 */
	public void particalFunctionScale(ImageView view, Activity context, Boolean color) {

		if(context == null)
			return;

		if(context.getResources() == null)
			return;

		if(view == null)
			return;

		JniBitmapHolder bitmapHolder = new JniBitmapHolder();
		int drawable;
		if(color)
			drawable=R.drawable.nexst_particle;
		else
			drawable=R.drawable.particle3;
		Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
		bitmapHolder.storeBitmap(tempBitmap);
		tempBitmap.recycle();
		for (int i = 0 ; i < 4 ; i++) {
			final ParticleEmitter emitter =
					new ParticleEmitter(context, 15, bitmapHolder.getBitmap(), 1000 , 2);
			int x1 = angles[i];
			int x2 = angles2[i];
			emitter.setSpeedByComponentsRange(-0.5f, 0.5f, -0.5f, 0.5f);
			emitter.setRotationSpeedRange(90, x1);
			emitter.setAcceleration(0.00013f, x2);
			emitter.setFadeOut(100, new AccelerateInterpolator());
			emitter.addModifier(new ParticleScaleModifier(1.5f, 0.3f, 0, 1000));
			emitter.emit(view, 25, 500);
		}
		bitmapHolder.freeBitmap();
	}

	/**
	 * Same as particalFunctionScale except for the drawable choice: true picks particle3 and false
	 * picks particle6.
	 */
	public void particalFunctionScale1(ImageView view, Activity context, Boolean color) {

		if(context == null)
			return;

		if(context.getResources() == null)
			return;

		if(view == null)
			return;

		JniBitmapHolder bitmapHolder = new JniBitmapHolder();
		int drawable;
		if(color)
			drawable=R.drawable.particle3;
		else
			drawable=R.drawable.particle6;
		Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
		bitmapHolder.storeBitmap(tempBitmap);
		tempBitmap.recycle();
		for (int i = 0 ; i < 4 ; i++) {
			final ParticleEmitter emitter =
					new ParticleEmitter(context, 15, bitmapHolder.getBitmap(), 1000 , 2);
			int x1 = angles[i];
			int x2 = angles2[i];
			emitter.setSpeedByComponentsRange(-0.5f, 0.5f, -0.5f, 0.5f);
			emitter.setRotationSpeedRange(90, x1);
			emitter.setAcceleration(0.00013f, x2);
			emitter.setFadeOut(100, new AccelerateInterpolator());
			emitter.addModifier(new ParticleScaleModifier(1.5f, 0.3f, 0, 1000));
			emitter.emit(view, 25, 500);
		}
		bitmapHolder.freeBitmap();
	}

	/**
	 * Unlike the burst methods, this decodes straight into the emitter without a JniBitmapHolder,
	 * checks only the activity for null and returns the emitter so the caller keeps it. The float
	 * coordinates are truncated to int for emit.
	 */
	public ParticleEmitter setDrawLineParticle(Activity context , float x , float y) {
		if(context == null)
			return null;

		Bitmap particalImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.pencilparticle);
		ParticleEmitter emitter =
				new ParticleEmitter(context, 100, particalImage, 500, 2);
		emitter.setScaleRange(0.7f, 1.3f);
		emitter.setSpeedRange(0.05f, 0.1f);
		emitter.setRotationSpeedRange(90, 180);
		emitter.setFadeOut(200, new AccelerateInterpolator());
		emitter.emit((int) x, (int) y, 40);

		return emitter;
	}
}
