/*
 * Watches a physics-driven die after activate and reports its face once. A report happens when
 * linear and angular velocity both read exactly zero for five updates in a row, or after 20
 * seconds regardless. The local rotation then goes to DiceNumDetector, the result goes to
 * GameAppState.handleValue, and the control disables itself.
 */
package com.ralmetix.craps.controls;

import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;
import com.ralmetix.craps.data.DiceNumDetector;
import com.ralmetix.craps.states.GameAppState;

public class DiceNumDetectionControl extends AbstractControl {

    private final DiceNumDetector diceNumDetector = new DiceNumDetector();
    private final long DETECTION_TIME = 20000;
    
    private long startTime;
    private int count;
    private Vector3f linearVelocity = new Vector3f();
    private Vector3f angularVelocity = new Vector3f();
    
    private final GameAppState gameAppState;
    
    public DiceNumDetectionControl(GameAppState gameAppState) {
        this.gameAppState = gameAppState;
        
        // Starts disabled, so controlUpdate does not run and nothing is reported until activate.
        this.enabled = false;
    }
    
    public void activate() {
        this.enabled = true;
        startTime = System.currentTimeMillis();
    }
    
    @Override
    protected void controlUpdate(float tpf) {

        spatial.getControl(RigidBodyControl.class).getLinearVelocity(linearVelocity);
        spatial.getControl(RigidBodyControl.class).getAngularVelocity(angularVelocity);
        // The velocity vectors are reused as output buffers on every frame, and any motion resets
        // the streak of still updates.
        if (linearVelocity.equals(Vector3f.ZERO) && angularVelocity.equals(Vector3f.ZERO)) {
            count ++;
            
            if (count >= 5) {
                handleNum();   
            }   
        } else {
            count = 0;
        }
        
        // The enabled check stops a second report in the same update when the stillness branch has
        // already handled the value.
        if (enabled && System.currentTimeMillis() - startTime > DETECTION_TIME) {
            handleNum();
        }
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    private void handleNum() {
        gameAppState.handleValue(diceNumDetector.detect(spatial.getLocalRotation()));
        this.enabled = false;
    }
    
}
