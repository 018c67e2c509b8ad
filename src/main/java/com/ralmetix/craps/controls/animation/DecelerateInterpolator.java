/*
 * Eases progress with an inverted power curve that starts fast and slows toward the end.
 */
package com.ralmetix.craps.controls.animation;

public class DecelerateInterpolator implements Interpolator {

    private float mFactor = 1.0f;

    public DecelerateInterpolator() {
    }

    public DecelerateInterpolator(float factor) {
    	mFactor = factor;
    }

	@Override
	public float getInterpolation(float input) {
		float result;
        if (mFactor == 1.0f) {
        	result = (1.0f - (1.0f - input) * (1.0f - input));
        } else {
        	// The exponent is twice the factor; with factor 1 the squared branch above turns input
        	// 0.5 into 0.75.
        	result = (float) (1.0f - Math.pow((1.0f - input), 2 * mFactor));
        }
        return result;
	}

}
