/*
 * Moves the puck in two decelerating 500 ms segments. It goes from its current transform to a
 * higher middle pose turned a quarter turn about z, then to a fixed pose at (-5, -2.5, -3) turned
 * a half turn. handleNextPart swaps the segment endpoints between parts, and doUpdating writes the
 * interpolated transform straight to the spatial.
 */
package com.ralmetix.craps.controls;

import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Transform;
import com.jme3.math.Vector3f;
import com.ralmetix.craps.controls.animation.DecelerateInterpolator;

public class PuckOffControl extends BaseAnimationControl {
    
    private static final int DURATION = 1000;
    
    private Transform first;
    private Transform second;
    
    private final Transform destTransform = new Transform(new Vector3f(-5f, -2.5f, -3), new Quaternion(new float[] {0, 0, FastMath.PI}));
    private final Transform middleTransform = new Transform(new Vector3f(-5f, 0, -3), new Quaternion(new float[] {0, 0, FastMath.HALF_PI}));

    private Transform startTransform = new Transform(new Vector3f(), new Quaternion());

    private Transform current = new Transform(new Vector3f(), new Quaternion());
    
    public PuckOffControl() {
        super(DURATION);
        
        this.enabled = false;
        
        setPartsNum(2);
        setInterpolator(new DecelerateInterpolator());
    }
    
    @Override
    public void activate() {
        if (!enabled) {
            // Expects a PuckOnControl on the same spatial, and stopping it keeps two controls from
            // writing the transform in the same frame.
            PuckOnControl puckOn = spatial.getControl(PuckOnControl.class);
            if (puckOn.isEnabled()) {
                puckOn.setEnabled(false);
            }
            
            // startTransform is reused and set returns it, so first refers to that field.
            first = startTransform.set(spatial.getLocalTransform());
            second = middleTransform;

            super.activate();
        }
    }
    
    @Override
    protected void doUpdating(float delta) {
        current.interpolateTransforms(first, second, delta);
        spatial.setLocalTransform(current);
    }

    @Override
    protected void handleNextPart() {
        first = middleTransform;
        second = destTransform;
    }
    
}
