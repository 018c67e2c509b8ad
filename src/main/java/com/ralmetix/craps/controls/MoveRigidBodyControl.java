/*
 * Animates a physics body over 500 ms in a single part, from its current transform to a
 * destination, by setting the rigid body's physics location and rotation each frame. When it
 * finishes, it wakes the body so simulation resumes from there.
 */
package com.ralmetix.craps.controls;

import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.math.Quaternion;
import com.jme3.math.Transform;
import com.jme3.math.Vector3f;

public class MoveRigidBodyControl extends BaseAnimationControl {

    private static final int DURATION = 500;
    
    private final Transform startTransform = new Transform(new Vector3f(), new Quaternion());
    private final Transform destTransform = new Transform(new Vector3f(), new Quaternion());
    private final Transform current = new Transform(new Vector3f(), new Quaternion());
    
    public MoveRigidBodyControl() {
        super(DURATION);
        
        this.enabled = false;
    }

    public void activate(Vector3f destTranslation, Quaternion destRotation) {
        if (!isEnabled()) {
            // A null argument keeps the previous destination component, which is the zero vector
            // or identity rotation before any is set. Calls while running are ignored.
            if (destTranslation != null) {
                destTransform.setTranslation(destTranslation);
            }

            if (destRotation != null) {
                destTransform.setRotation(destRotation);
            }

            startTransform.set(spatial.getLocalTransform());

            activate();
        }
    }
    
    @Override
    protected void handleFinished() {
        spatial.getControl(RigidBodyControl.class).activate();
    }
    
    @Override
    protected void doUpdating(float delta) {
        current.interpolateTransforms(startTransform, destTransform, delta);
        // The physics body is moved instead of the spatial, because the rigid body control syncs
        // the spatial from physics.
        spatial.getControl(RigidBodyControl.class).setPhysicsLocation(current.getTranslation());
        spatial.getControl(RigidBodyControl.class).setPhysicsRotation(current.getRotation());
    }
    
}
