/*
 * Base for time-driven animations: activate splits the duration into equal parts, and each update
 * turns elapsed wall-clock time into progress within the current part, passes it through the
 * interpolator to doUpdating, then advances. When a part ends, handleNextPart runs and timing
 * restarts; after the last part, the control disables itself and calls handleFinished. tpf is
 * ignored, so speed does not depend on frame rate.
 */
package com.ralmetix.craps.controls;

import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;
import com.ralmetix.craps.controls.animation.Interpolator;
import com.ralmetix.craps.controls.animation.LinearInterpolator;

public abstract class BaseAnimationControl extends AbstractControl {
    
    private int partsNum;
    private int currentPart;
    
    private long partDuration;
    private long partStartTime;
    
    private final long duration;
    private Interpolator interpolator;
    
    public BaseAnimationControl(long duration) {
        this.partsNum = 1;
        this.interpolator = new LinearInterpolator();
        
        this.duration = duration;
    }

    public void setPartsNum(int partsNum) {
        this.partsNum = partsNum;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
    
    /**
     * Call setPartsNum before this, since the part length is fixed here, and partsNum must be
     * positive. Integer division truncates, so 1000 ms over 3 parts gives 333 ms each.
     */
    public void activate() {
        partStartTime = System.currentTimeMillis();
        currentPart = 0;
        partDuration = duration / partsNum;
        
        this.enabled = true;
    }
    
    @Override
    protected void controlUpdate(float tpf) {
    
        long currentTime = System.currentTimeMillis();
        float f;
        // A duration shorter than partsNum makes partDuration 0, so each part completes on its
        // first update.
        if (partDuration > 0) {
            f = (float) (currentTime - partStartTime) / partDuration;
        } else {
            f = 1;
        }
        
        if (f >= 1) {
            f = 1;
        }
        
        doUpdating(interpolator.getInterpolation(f));

        updateState(f);
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }
    
    protected void handleNextPart() {
    }
    
    protected void handleFinished() {
    }
    
    private void updateState(float f) {
        if (f >= 1) {
            currentPart ++;
            
            if (currentPart >= partsNum) {
                this.enabled = false;
                
                handleFinished();
            } else {
                handleNextPart();
                
                partStartTime = System.currentTimeMillis();
            }
        }
    }
    
    protected abstract void doUpdating(float delta);

}
