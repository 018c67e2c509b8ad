/*
 * Moves the two dice through a drag-then-throw cycle. dragDices hands both dice from physics to
 * their drag controls. handleTouchEnded throws them back into physics with the drag velocity plus
 * a fixed spin and starts number detection. A new drag is refused while either die's detection
 * control is still enabled, so one throw must settle before the next. initialize needs the dice1
 * and dice2 nodes in the scene graph, with BulletAppState and GameAppState already attached.
 */
package com.ralmetix.craps.states;

import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;
import com.ralmetix.craps.controls.DiceNumDetectionControl;
import com.ralmetix.craps.controls.DiceRigidBodyControl;
import com.ralmetix.craps.controls.DragSpatialControl;

/**
 * Responsible for the dices roll.
 *
 */
public class DicesAppState extends BaseAppState {

    /**
     * Fixed spins, different for each die, so the two dice tumble differently.
     */
    private static final Vector3f ANGULAR_VELOCITY_1 = new Vector3f(20, 0, 20);
    private static final Vector3f ANGULAR_VELOCITY_2 = new Vector3f(-10, 0, 20);
    private Spatial dice1;
    private Spatial dice2;
    /**
     * True from an allowed dragDices until the next touch end, so a touch end without a drag does
     * not roll.
     */
    private boolean dragging;

    public DicesAppState() {
        setEnabled(true);
    }

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        dice1 = this.app.getRootNode().getChild("dice1");
        initDice(dice1, -0.5f);
        dice2 = this.app.getRootNode().getChild("dice2");
        initDice(dice2, 0.5f);
    }

    private void initDice(Spatial dice, float offset) {
        // rigid body
        dice.addControl(new DiceRigidBodyControl());
        // The rigid body control is added before the node joins the physics space, so the space
        // gets the die's body.
        app.getStateManager().getState(BulletAppState.class).getPhysicsSpace().add(dice);
        // moving dice control
        dice.addControl(new DragSpatialControl(app.getInputManager(), app.getCamera(), offset, 0.87f));
        // number detection control
        dice.addControl(new DiceNumDetectionControl(app.getStateManager().getState(GameAppState.class)));
    }

    public void handleTouchEnded() {
        if (dragging) {
            rollDices();
        }
    }

    public void dragDices() {
        if (isAllowDragAndDrop()) {
            deactivateDice(dice1);
            deactivateDice(dice2);
            dragging = true;
        }
    }

    private void deactivateDice(Spatial dice) {
        // deactivating the rigid body control, reactivating the drag control
        dice.getControl(DragSpatialControl.class).setEnabled(true);
        dice.getControl(RigidBodyControl.class).setEnabled(false);
    }

    private void rollDices() {
        rollDice(dice1, ANGULAR_VELOCITY_1);
        rollDice(dice2, ANGULAR_VELOCITY_2);
        dragging = false;
        // The rolling tip stays shown until GameAppState has received both dice values and hides
        // it.
        app.showRollingTip();
    }

    /**
     * The throw velocity comes from the drag control's calculateLinearVector. It is applied along
     * with the spin before physics is turned back on. Starting detection then blocks further drags
     * until detection is disabled again.
     */
    private void rollDice(Spatial dice, Vector3f angularVelocity) {
        DragSpatialControl diceMoveControl = dice.getControl(DragSpatialControl.class);
        diceMoveControl.setEnabled(false);
        RigidBodyControl rigidBodyControl = dice.getControl(RigidBodyControl.class);
        Vector3f vector = diceMoveControl.calculateLinearVector();
        rigidBodyControl.setLinearVelocity(vector);
        rigidBodyControl.setAngularVelocity(angularVelocity);
        rigidBodyControl.setEnabled(true);
        dice.getControl(DiceNumDetectionControl.class).activate();
    }

    private boolean isAllowDragAndDrop() {
        return !dice1.getControl(DiceNumDetectionControl.class).isEnabled()
                && !dice2.getControl(DiceNumDetectionControl.class).isEnabled();
    }

}
