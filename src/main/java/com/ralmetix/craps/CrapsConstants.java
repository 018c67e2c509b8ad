package com.ralmetix.craps;

import com.jme3.math.Vector3f;

/**
 * Half extents of the physics shapes; they match the die box and the chip disc of the scene.
 */
public final class CrapsConstants {

    public static final Vector3f DICE_COLLISION_SIZE = new Vector3f(0.3f, 0.3f, 0.3f);
    /**
     * The chip cylinder runs along Y: radius 0.45, as its onBet disc, and 0.17 thick, one step of a
     * chip stack.
     */
    public static final Vector3f CHIP_COLLISION_SIZE = new Vector3f(0.45f, 0.085f, 0.45f);

    private CrapsConstants() {
    }
}
