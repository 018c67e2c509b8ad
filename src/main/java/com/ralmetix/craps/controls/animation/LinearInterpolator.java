/*
 * Passes animation progress through unchanged, giving constant speed.
 */
package com.ralmetix.craps.controls.animation;

public class LinearInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		return input;
	}

}
