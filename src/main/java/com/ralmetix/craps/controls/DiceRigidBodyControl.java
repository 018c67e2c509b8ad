/*
 * Rigid body for a die with a box collision shape and mass 0.4 that listens to collisions in its
 * physics space and plays a sound on impact. Contacts are tracked by the other object's name with
 * a timestamp. The sound plays on first contact with a name, and again only after more than a
 * second without contact with that name.
 */
package com.ralmetix.craps.controls;

import com.jme3.audio.AudioNode;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.PhysicsCollisionEvent;
import com.jme3.bullet.collision.PhysicsCollisionListener;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.ralmetix.craps.CrapsConstants;

import java.util.HashMap;
import java.util.Map;

public class DiceRigidBodyControl extends RigidBodyControl implements PhysicsCollisionListener {
   
    private Map<String, CollisionTime> collisions = new HashMap<String, CollisionTime>();
    
    public DiceRigidBodyControl() {
        super(new BoxCollisionShape(CrapsConstants.DICE_COLLISION_SIZE), 0.4f);
        
        // A small CCD threshold turns on continuous collision detection, so a fast die is less
        // likely to pass through thin geometry between steps.
        setCcdMotionThreshold(0.001f);
    }

    @Override
    public void setPhysicsSpace(PhysicsSpace space) {
        super.setPhysicsSpace(space);
        
        space.addCollisionListener(this);
    }
    
    @Override
    public void collision(PhysicsCollisionEvent event) {
        // The listener receives collisions between any objects in the space, so only events
        // involving this die's spatial are handled.
        if (event.getNodeA().equals(spatial)) {
            handleCollision(event.getNodeB());
        } else if (event.getNodeB().equals(spatial)) {
            handleCollision(event.getNodeA());
        }
    }
    
    private void handleCollision(Spatial node) {
        String name = node.getName();
        CollisionTime collisionTime = collisions.get(name);
        if (collisionTime == null) {
            collisionTime = new CollisionTime();
            collisions.put(name, collisionTime);
            
            playCollisionSound();
        } else {
            if (collisionTime.isOutdated()) {
                playCollisionSound();
            }
            
            // Refreshing the time on every contact keeps a die rolling or resting on a surface
            // from replaying the sound. For example, contacts at 0, 600 and 1500 ms play it only
            // once, since each gap is at most 1000 ms.
            collisionTime.updateTime();
        }
    }

    /**
     * Expects the spatial to be a Node with an AudioNode child named collision; playInstance lets
     * overlapping hits sound together.
     */
    private void playCollisionSound() {
        ((AudioNode) ((Node) spatial).getChild("collision")).playInstance();
    }
    
    private static class CollisionTime {
        
        private long time;
        
        public CollisionTime() {
            time = System.currentTimeMillis();
        }
        
        public void updateTime() {
            time = System.currentTimeMillis();
        }
        
        public boolean isOutdated() {
            return System.currentTimeMillis() - time > 1000;
        }
    }
}
