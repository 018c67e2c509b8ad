/*
 * Eases animation progress along a half cosine wave, slow at both ends; inputs 0, 0.5 and 1 map to
 * themselves.
 */
package com.ralmetix.craps.controls.animation;

public class AccelerateDecelerateInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
	}
}
