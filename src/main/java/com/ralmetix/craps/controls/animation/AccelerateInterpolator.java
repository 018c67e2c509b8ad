/*
 * Eases progress with a power curve that starts slow and speeds up, more steeply as the factor
 * grows.
 */
package com.ralmetix.craps.controls.animation;

public class AccelerateInterpolator implements Interpolator {

	private final float mFactor;
    private final double mDoubleFactor;

    public AccelerateInterpolator() {
        mFactor = 1.0f;
        mDoubleFactor = 2.0;
    }

    public AccelerateInterpolator(float factor) {
    	mFactor = factor;
        // The exponent is twice the factor, so factor 1.5 turns input 0.5 into 0.5 cubed, 0.125.
        mDoubleFactor = 2 * mFactor;
    }

	@Override
	public float getInterpolation(float input) {
		// Factor 1 skips pow and just squares the input.
		return (mFactor == 1.0f) ? input * input : (float) Math.pow(input, mDoubleFactor);
	}

}
