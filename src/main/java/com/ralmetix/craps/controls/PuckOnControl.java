/*
 * Moves the puck in two decelerating 500 ms segments. It goes from its current transform to the
 * same middle pose PuckOffControl uses, then to one of six fixed poses chosen by the point number.
 * A running PuckOffControl is stopped first, so only one control writes the transform.
 */
package com.ralmetix.craps.controls;

import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Transform;
import com.jme3.math.Vector3f;
import com.ralmetix.craps.controls.animation.DecelerateInterpolator;

public class PuckOnControl extends BaseAnimationControl {
   
    private static final int DURATION = 1000;
    
    private Transform first;
    private Transform second;

    /**
     * Chosen by activate(int), and it must be set before the second segment begins.
     */
    private Transform destTransform;
    
    /**
     * The six poses share y -2.5, z -3.2 and identity rotation and differ only in x.
     */
    private final Transform fourTransform = new Transform(new Vector3f(-1.4f, -2.5f, -3.2f), Quaternion.IDENTITY);
    private final Transform fiveTransform = new Transform(new Vector3f(-0.1f, -2.5f, -3.2f), Quaternion.IDENTITY);
    private final Transform sixTransform = new Transform(new Vector3f(1.2f, -2.5f, -3.2f), Quaternion.IDENTITY);
    
    private final Transform eightTransform = new Transform(new Vector3f(2.5f, -2.5f, -3.2f), Quaternion.IDENTITY);
    private final Transform nineTransform = new Transform(new Vector3f(3.7f, -2.5f, -3.2f), Quaternion.IDENTITY);
    private final Transform tenTransform = new Transform(new Vector3f(5f, -2.5f, -3.2f), Quaternion.IDENTITY);
    
    private final Transform middleTransform = new Transform(new Vector3f(-5f, 0, -3), new Quaternion(new float[] {0, 0, FastMath.HALF_PI}));

    private Transform startTransform = new Transform(new Vector3f(), new Quaternion());
    
    private Transform current = new Transform(new Vector3f(), new Quaternion());
    
    public PuckOnControl() {
        super(DURATION);
        
        this.enabled = false;
        
        setPartsNum(2);
        setInterpolator(new DecelerateInterpolator());
    }
    
    public void activate(int point) {
        // While the animation runs, calls are ignored, so the destination cannot change mid-move.
        if (!enabled) {
            // Only 4, 5, 6, 8, 9 and 10 are accepted; 8, for example, gives (2.5, -2.5, -3.2). Any
            // other value throws before anything starts.
            switch (point) {
                case 4:
                    destTransform = fourTransform;
                    break;
                case 5:
                    destTransform = fiveTransform;
                    break;
                case 6:
                    destTransform = sixTransform;
                    break;
                case 8:
                    destTransform = eightTransform;
                    break;
                case 9:
                    destTransform = nineTransform;
                    break;
                case 10:
                    destTransform = tenTransform;
                    break;
                default:
                    throw new RuntimeException("Must not be here.");
            }
            
            activate();
        }
    }
    
    @Override
    public void activate() {
        // Expects a PuckOffControl on the same spatial. Unlike activate(int), this has no running
        // check, so a direct call restarts from the current pose toward the last chosen
        // destination.
        PuckOffControl puckOff = spatial.getControl(PuckOffControl.class);
        if (puckOff.isEnabled()) {
            puckOff.setEnabled(false);
        }
        
        super.activate();
        
        // The segments are set after super.activate, which is harmless because they are only read
        // on the next update.
        first = startTransform.set(spatial.getLocalTransform());
        second = middleTransform;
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
