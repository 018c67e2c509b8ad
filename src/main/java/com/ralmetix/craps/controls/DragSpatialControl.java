/*
 * Makes a spatial follow the mouse: each update projects the cursor into the world at a fixed
 * screen depth, shifts it by xOffset, clamps it to a fixed x/z area and moves the spatial there.
 * It also keeps a reference point refreshed every 200 ms, so calculateLinearVector can return a
 * vector of length 15 along the recent drag direction.
 */
package com.ralmetix.craps.controls;

import com.jme3.input.InputManager;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

public class DragSpatialControl extends AbstractControl {

    private static final float MAX_X = 5;
    private static final float MIN_X = -5;
    private static final float MAX_Z = 3;
    private static final float MIN_Z = -3;

    private Vector3f click3d;
    private Vector3f click3dOut = new Vector3f();

    private long lastUpdated = -1;

    private final InputManager inputManager;
    private final Camera cam;
    private final float xOffset;
    private final float projectionZPos;

    public DragSpatialControl(InputManager inputManager, Camera cam, float xOffset, float projectionZPos) {
        this.inputManager = inputManager;
        this.cam = cam;
        this.xOffset = xOffset;
        this.projectionZPos = projectionZPos;

        this.enabled = false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Dropping the old timestamp makes the first update after enabling take a fresh reference
        // point instead of one left from the previous drag.
        if (enabled) {
            lastUpdated = -1;
        }
    }

    public Vector3f calculateLinearVector() {
        calculateClick3d();

        if (lastUpdated < 0) {
            click3dOut.set(click3d);
        }
        // The result is written into click3dOut itself, so the returned vector is shared and the
        // reference point stays overwritten until the next refresh.
        return click3d.subtract(click3dOut, click3dOut).normalizeLocal().multLocal(15f);
    }

    @Override
    protected void controlUpdate(float tpf) {
        calculateClick3d();

        if (lastUpdated < 0 || (System.currentTimeMillis() - lastUpdated) > 200) {
            click3dOut.set(click3d);

            lastUpdated = System.currentTimeMillis();
        }

        spatial.setLocalTranslation(click3d);
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    private void calculateClick3d() {
        Vector2f click2d = inputManager.getCursorPosition();
        click3d = cam.getWorldCoordinates(click2d, projectionZPos, click3d);
        click3d.x += xOffset;

        // Only x and z are clamped, so an x of 7.2 becomes 5, while y keeps its projected value.
        click3d.x = Math.min(click3d.x, MAX_X);
        click3d.x = Math.max(click3d.x, MIN_X);
        click3d.z = Math.min(click3d.z, MAX_Z);
        click3d.z = Math.max(click3d.z, MIN_Z);
    }
}
