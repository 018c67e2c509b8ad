/*
 * Keeps the 3D chips on the table in step with a Wallet. The wallet reports changes through
 * chipAdded, chipRemoved and chipRemovedFromBoard, and each call builds, drops or moves a
 * physics-driven chip node that carries the chip's id as "chipId" user data. Touch input arrives
 * through two methods. dragChip hands a chip from its rigid body to its drag control.
 * handleTouchEnded hands it back, then either places a wager on the active board area or sends the
 * chip to its home stack. Game results arrive through wagerWon, wagerLost and wagerMovedToCome,
 * and each change pushes the wallet's totals to the application through updateCurrentBalance.
 */
package com.ralmetix.craps.states;

import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.asset.AssetManager;
import com.jme3.audio.AudioNode;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.collision.shapes.CylinderCollisionShape;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.collision.CollisionResult;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.Spatial.CullHint;
import com.jme3.scene.shape.Cylinder;
import com.ralmetix.craps.BalanceState;
import com.ralmetix.craps.CrapsApplication;
import com.ralmetix.craps.CrapsConstants;
import com.ralmetix.craps.controls.DragSpatialControl;
import com.ralmetix.craps.controls.MoveRigidBodyControl;
import com.ralmetix.craps.controls.RemovingChipControl;
import com.ralmetix.craps.data.BalanceItem;
import com.ralmetix.craps.model.Chip;
import com.ralmetix.craps.model.IWalletListener;
import com.ralmetix.craps.model.Wager;
import com.ralmetix.craps.model.WagerType;
import com.ralmetix.craps.model.Wallet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This state creates, deletes and updates chips on the main screen and manages all related logic.
 *
 */
public class ChipsAppState extends BaseAppState implements IWalletListener {

    /**
     * Home stacks, one per chip value in Wallet.VALUES order; getChipPlace maps a value to its
     * stack, and each stack hands out rising heights.
     */
    private final ChipPlace chipPlace1 = new ChipPlace(new Vector3f(-4.6f, -1f, -0.5f));
    private final ChipPlace chipPlace2 = new ChipPlace(new Vector3f(-4.6f, -1f, 0.5f));
    private final ChipPlace chipPlace3 = new ChipPlace(new Vector3f(-4.6f, -1f, 1.5f));
    private final ChipPlace chipPlace4 = new ChipPlace(new Vector3f(-4.6f, -1f, 3));
    /**
     * Come-bet spots for each point number: getPointPlace uses index 0 when pass is true and index
     * 1 otherwise.
     */
    private final ChipPlace[] point4Places = {new ChipPlace(new Vector3f(-1.4f, -1f, -1.3f)),
            new ChipPlace(new Vector3f(-1.4f, -1f, -2.3f))};
    private final ChipPlace[] point5Places = {new ChipPlace(new Vector3f(-0.06f, -1f, -1.3f)),
            new ChipPlace(new Vector3f(-0.06f, -1f, -2.3f))};
    private final ChipPlace[] point6Places = {new ChipPlace(new Vector3f(1.2f, -1f, -1.3f)),
            new ChipPlace(new Vector3f(1.2f, -1f, -2.3f))};
    private final ChipPlace[] point8Places = {new ChipPlace(new Vector3f(2.4f, -1f, -1.3f)),
            new ChipPlace(new Vector3f(2.4f, -1f, -2.3f))};
    private final ChipPlace[] point9Places = {new ChipPlace(new Vector3f(3.8f, -1f, -1.3f)),
            new ChipPlace(new Vector3f(3.8f, -1f, -2.3f))};
    private final ChipPlace[] point10Places = {new ChipPlace(new Vector3f(4.9f, -1f, -1.3f)),
            new ChipPlace(new Vector3f(4.9f, -1f, -2.3f))};
    /**
     * Chip nodes created here and not yet removed; every lookup between a Chip and its node scans
     * this list by the chipId user data.
     */
    private final List<Spatial> chipSpatials = new ArrayList<Spatial>();
    /**
     * Chip materials keyed by chip value, filled on first use by getChipMaterial so each material
     * file is loaded once.
     */
    private final Map<Integer, Material> materials = new HashMap<Integer, Material>();
    /**
     * update moves this from REGULAR to ZERO_BALANCE, so the platform's zero-balance handler runs
     * once; updateBalanceFromTotal sets it back to REGULAR.
     */
    private BalanceState balanceState = BalanceState.REGULAR;
    /**
     * The node now held by its drag control; dragChip sets it and handleTouchEnded clears it, and
     * it is null while no chip is held.
     */
    private Spatial draggedChip;
    private Wallet wallet;
    private Material positiveBetMaterial;
    private Material negativeBetMaterial;

    public ChipsAppState() {
        setEnabled(true);
    }

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        // Two translucent unshaded materials for the on-bet disc: green for positive wagers and
        // red for negative ones, chosen in makeWager; alpha blending lets the 0.7 alpha show.
        positiveBetMaterial = new Material(app.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        positiveBetMaterial.setColor("Color", new ColorRGBA(0.4f, 0.6f, 0, 0.7f));
        positiveBetMaterial.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        negativeBetMaterial = new Material(app.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        negativeBetMaterial.setColor("Color", new ColorRGBA(1, 0.3f, 0.3f, 0.7f));
        negativeBetMaterial.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        // The wallet gets this state as its listener before its total is set from the application,
        // and the display is then refreshed from it.
        wallet = new Wallet(this);
        wallet.updateTotal(this.app.getTotal());
        updateCurrentBalance();
    }

    private void updateCurrentBalance(){
        // The wallet exists only after initialize, so earlier calls do nothing; otherwise both the
        // free total and the amount on bets go to the application.
        if (wallet != null){
            app.updateBalance(wallet.getTotal(), wallet.getTotalOnBets());
        }
    }

    @Override
    public void update(float tpf) {
        // Checked every frame; the state test makes the zero-balance handler fire once per drop to
        // zero instead of on every frame.
        if (balanceState == BalanceState.REGULAR && app.getTotal() <= 0){
            balanceState = BalanceState.ZERO_BALANCE;
            CrapsApplication.getPlatformSupport().handleZeroBalance();
        }
    }

    /**
     * Sets the wallet from the application's total again and re-arms the zero-balance check in
     * update.
     */
    public void updateBalanceFromTotal(){
        wallet.updateTotal(app.getTotal());
        updateCurrentBalance();
        balanceState = BalanceState.REGULAR;
    }

    @Override
    public void chipAdded(Chip chip, boolean won) {
        // loading model
        final AssetManager assetManager = app.getAssetManager();
        // Each chip loads its own model; the chip id stored as user data is the only link from the
        // node back to its Chip.
        final Node chipModel = (Node) assetManager.loadModel("Models/chip.j3o");
        chipModel.setUserData("chipId", chip.getId());
        // rigid body
        RigidBodyControl rigidBodyControl = new RigidBodyControl(new CylinderCollisionShape(
                CrapsConstants.CHIP_COLLISION_SIZE, 1), 1);
        // A small CCD threshold keeps the thin chip cylinder from passing through other bodies
        // between physics steps; a mass of 1 makes it a dynamic body.
        rigidBodyControl.setCcdMotionThreshold(0.001f);
        rigidBodyControl.setFriction(1);
        chipModel.addControl(rigidBodyControl);
        // moving chip control
        chipModel.addControl(new DragSpatialControl(app.getInputManager(), app.getCamera(), 0, 0.9f));
        // move rigid body control
        chipModel.addControl(new MoveRigidBodyControl());
        // setting the location
        chipModel.getControl(RigidBodyControl.class).setPhysicsLocation(getChipPlace(chip.getAmount()).getLocation());
        // setting the material
        Geometry geometry = (Geometry) chipModel.getChild("chip");
        // Materials come from the per-value cache; a value outside Wallet.VALUES throws here and
        // in getChipPlace.
        Material material = getChipMaterial(chip.getAmount(), assetManager);
        geometry.setMaterial(material);
        // adding bets child
        Cylinder cylinder = new Cylinder(4, 16, 0.45f, 0.16f, true);
        // A flat disc marks a chip that carries a wager: a quarter turn about x lays it flat, the
        // transparent bucket lets it blend, and CullHint.Always hides it until makeWager shows it.
        Geometry onBetGeometry = new Geometry("onBet", cylinder);
        onBetGeometry.setLocalRotation(new Quaternion(new float[] {FastMath.HALF_PI, 0, 0}));
        onBetGeometry.setQueueBucket(RenderQueue.Bucket.Transparent);
        onBetGeometry.setCullHint(CullHint.Always);
        chipModel.attachChild(onBetGeometry);
        // attaching chip to the scene
        Node mainScene = (Node) app.getRootNode().getChild("MainScene");
        mainScene.attachChild(chipModel);
        // adding to the physics space
        BulletAppState bulletAppState = app.getStateManager().getState(BulletAppState.class);
        bulletAppState.getPhysicsSpace().add(chipModel);
        chipSpatials.add(chipModel);
        if (won) {
            // The win sound is a child of the loaded model named "win"; playInstance lets
            // overlapping wins play together.
            AudioNode win = (AudioNode) chipModel.getChild("win");
            win.playInstance();
        }
        updateCurrentBalance();
    }

    /**
     * Returns the cached material for a chip value, loading chip1 to chip4 for Wallet.VALUES[0] to
     * [3] on first use; any other value throws a RuntimeException.
     */
    private Material getChipMaterial(int amount, AssetManager assetManager) {
        Material material = materials.get(amount);
        if (material == null) {
            if (amount == Wallet.VALUES[0]) {
                material = assetManager.loadMaterial("Materials/chip1.j3m");
            } else if (amount == Wallet.VALUES[1]) {
                material = assetManager.loadMaterial("Materials/chip2.j3m");
            } else if (amount == Wallet.VALUES[2]) {
                material = assetManager.loadMaterial("Materials/chip3.j3m");
            } else if (amount == Wallet.VALUES[3]) {
                material = assetManager.loadMaterial("Materials/chip4.j3m");
            } else {
                throw new RuntimeException("Must not be here");
            }
            materials.put(amount, material);
        }
        return material;
    }

    /**
     * Maps a chip value to its home stack in Wallet.VALUES order. The caller then calls
     * getLocation, which moves that stack's counter on, so each chip sent there sits one step
     * higher.
     */
    private ChipPlace getChipPlace(int amount) {
        ChipPlace chipPlace;
        if (amount == Wallet.VALUES[0]) {
            chipPlace = chipPlace1;
        } else if (amount == Wallet.VALUES[1]) {
            chipPlace = chipPlace2;
        } else if (amount == Wallet.VALUES[2]) {
            chipPlace = chipPlace3;
        } else if (amount == Wallet.VALUES[3]) {
            chipPlace = chipPlace4;
        } else {
            throw new RuntimeException("Must not be here");
        }
        return chipPlace;
    }

    @Override
    public void chipRemoved(Chip chip, boolean animation) {
        // Stops at the first node whose chipId matches; going through the iterator lets that node
        // be taken out of chipSpatials during the scan.
        for (Iterator<Spatial> it = chipSpatials.iterator(); it.hasNext();) {
            Spatial spatial = it.next();
            Long chipId = spatial.getUserData("chipId");
            if (chipId != chip.getId()) {
                continue;
            }
            // With animation, the node is handed to a RemovingChipControl; without it, the node
            // leaves the scene at once. In both cases it leaves chipSpatials at once, so dragChip
            // can no longer find it.
            if (animation) {
                RemovingChipControl removingChipControl = new RemovingChipControl(app);
                spatial.addControl(removingChipControl);
                removingChipControl.activate();
            } else {
                app.removeFromScene(spatial);
            }
            it.remove();
            updateCurrentBalance();
            break;
        }
    }

    @Override
    public void chipRemovedFromBoard(Chip chip) {
        // Sends the matching chip to its home stack, hides its on-bet disc and refreshes the
        // balance.
        for (Spatial spatial : chipSpatials) {
            Long chipId = spatial.getUserData("chipId");
            if (chipId == chip.getId()) {
                removeChipFromBoard(spatial, chip);
                ((Node) spatial).getChild("onBet").setCullHint(CullHint.Always);
                updateCurrentBalance();
                break;
            }
        }
    }

    /**
     * Ends a chip drag. Velocities are zeroed before physics resumes, so the chip does not keep
     * motion from before it was picked up. Over an active wager area the chip becomes a wager;
     * otherwise a chip dropped inside the board region is sent home.
     */
    public void handleTouchEnded() {
        if (draggedChip == null) {
            return;
        }
        // deactivating the drag control, reactivating the rigid body control
        draggedChip.getControl(DragSpatialControl.class).setEnabled(false);
        RigidBodyControl control = draggedChip.getControl(RigidBodyControl.class);
        control.setLinearVelocity(Vector3f.ZERO);
        control.setAngularVelocity(Vector3f.ZERO);
        control.setEnabled(true);
        BoardAppState boardAppState = app.getStateManager().getState(BoardAppState.class);
        boardAppState.setShowAreas(false);
        WagerType wagerType = boardAppState.getActiveWagerType();
        if (wagerType != null) {
            makeWager(draggedChip, wagerType);
        } else if (onBoard(draggedChip)) {
            removeChipFromBoard(draggedChip);
        }
        draggedChip = null;
    }

    /**
     * Starts a drag only if the touched geometry's parent is one of this state's chip nodes and
     * its chip has no wager or one whose canRemove allows it. Any wager is cleared first, the
     * rigid body is turned off so the drag control can move the node, and its rotation is reset.
     */
    public void dragChip(CollisionResult collision) {
        Node parent = collision.getGeometry().getParent();
        for (Spatial chipSpatial : chipSpatials) {
            if (!chipSpatial.equals(parent)) {
                continue;
            }
            Chip chip = getChipBySpatial(chipSpatial);
            if (allowDrag(chip)) {
                cleanWager(chip);
                // deactivating the rigid body control, reactivating the drag control
                chipSpatial.getControl(DragSpatialControl.class).setEnabled(true);
                chipSpatial.getControl(RigidBodyControl.class).setEnabled(false);
                chipSpatial.setLocalRotation(Quaternion.IDENTITY);
                app.getStateManager().getState(BoardAppState.class).setShowAreas(true);
                draggedChip = chipSpatial;
            }
            break;
        }
    }

    /**
     * Sends a chip home only when a Chip exists for the node and that Chip reports it is not on
     * the board.
     */
    public void removeChipFromBoard(Spatial chipNode) {
        Chip chip = getChipBySpatial(chipNode);
        if (chip != null && !chip.isOnBoard()) {
            removeChipFromBoard(chipNode, chip);
        }
    }

    private void removeChipFromBoard(Spatial chipSpatial, Chip chip) {
        MoveRigidBodyControl control = chipSpatial.getControl(MoveRigidBodyControl.class);
        // A move already in progress returns early, so one chip does not take a second slot in its
        // stack.
        if (control.isEnabled()) {
            return;
        }
        control.activate(getChipPlace(chip.getAmount()).getLocation(), null);
    }

    /**
     * Asks the application for a wager of the chip's value. A null result leaves the chip without
     * a wager and its disc hidden; on success the disc is shown in green or red by the wager's
     * sign.
     */
    private void makeWager(Spatial chipModel, WagerType wagerType) {
        Long chipId = chipModel.getUserData("chipId");
        Chip chip = wallet.getChipById(chipId);
        if (chip != null) {
            Wager wager = app.createWager(wagerType, chip.getAmount());
            if (wager != null) {
                chip.setWager(wager);
                Spatial onBetSpatial = ((Node) chipModel).getChild("onBet");
                onBetSpatial.setCullHint(CullHint.Inherit);
                onBetSpatial.setMaterial(wager.isPositive() ? positiveBetMaterial : negativeBetMaterial);
                updateCurrentBalance();
            }
        }
    }

    /**
     * Wins and losses go to the wallet, which reports any chip changes back through the listener
     * methods above.
     */
    public void wagerWon(Wager wager) {
        wallet.wagerWon(wager);
    }

    public void wagerLost(Wager wager) {
        wallet.wagerLost(wager);
    }

    private Chip getChipBySpatial(Spatial chipSpatial) {
        Long chipId = chipSpatial.getUserData("chipId");
        return wallet.getChipById(chipId);
    }

    /**
     * Uses Long.equals because user data is read as an Object; returns null when no node holds the
     * chip's id.
     */
    private Spatial getSpatialByChip(Chip chip) {
        for (Spatial chipSpatial : chipSpatials) {
            Object chipId = chipSpatial.getUserData("chipId");
            if (Long.valueOf(chip.getId()).equals(chipId)) {
                return chipSpatial;
            }
        }
        return null;
    }

    /**
     * Moves a chip whose wager went to a come point onto that point's spot; a point other than 4,
     * 5, 6, 8, 9 or 10 throws in getPointPlace.
     */
    public void wagerMovedToCome(Wager wager, int point, boolean pass) {
        Chip chip = wallet.getChipByWager(wager);
        if (chip != null) {
            Spatial chipSpatial = getSpatialByChip(chip);
            if (chipSpatial != null) {
                MoveRigidBodyControl control = chipSpatial.getControl(MoveRigidBodyControl.class);
                control.activate(getPointPlace(point, pass).getLocation(), null);
            }
        }
    }

    private ChipPlace getPointPlace(int point, boolean pass) {
        ChipPlace chipPlace;
        switch (point) {
            case 4:
                chipPlace = point4Places[pass ? 0 : 1];
                break;
            case 5:
                chipPlace = point5Places[pass ? 0 : 1];
                break;
            case 6:
                chipPlace = point6Places[pass ? 0 : 1];
                break;
            case 8:
                chipPlace = point8Places[pass ? 0 : 1];
                break;
            case 9:
                chipPlace = point9Places[pass ? 0 : 1];
                break;
            case 10:
                chipPlace = point10Places[pass ? 0 : 1];
                break;
            default:
                throw new RuntimeException("Must not be here");
        }
        return chipPlace;
    }

    /**
     * Decides by position alone: x above -3 and z above -2.5 count as on the board. For example, a
     * home stack at x -4.6 is off the board.
     */
    private boolean onBoard(Spatial chip) {
        Vector3f location = chip.getLocalTranslation();
        return location.x > -3 && location.z > -2.5;
    }

    /**
     * Returns false for a null chip and for a chip whose wager does not allow removal.
     */
    private boolean allowDrag(Chip chip) {
        boolean allowed = false;
        if (chip != null) {
            Wager wager = chip.getWager();
            if (wager == null || wager.canRemove()) {
                allowed = true;
            }
        }
        return allowed;
    }

    /**
     * Removes the chip's wager from the game through GameAppState, detaches it from the chip,
     * hides the disc and refreshes the balance; a chip without a wager is left unchanged.
     */
    private void cleanWager(Chip chip) {
        Wager wager = chip.getWager();
        if (wager != null) {
            app.getStateManager().getState(GameAppState.class).cleanWager(wager);
            chip.setWager(null);
            Spatial chipSpatial = getSpatialByChip(chip);
            ((Node) chipSpatial).getChild("onBet").setCullHint(CullHint.Always);
            updateCurrentBalance();
        }
    }

    /**
     * Passes the balance items to the wallet, which reports any chips it adds or removes through
     * the listener methods.
     */
    public void updateFreeChips(BalanceItem[] balanceItems) {
        wallet.updateFreeChips(balanceItems);
    }

    /**
     * A stack position: each call to getLocation returns the base raised by 0.17 per chip and
     * starts again at the base after every 10 chips. The returned vector is the same object each
     * time and is overwritten by the next call.
     */
    private static class ChipPlace {

        private final Vector3f sourcePlace;

        private final Vector3f helpVector = new Vector3f();

        private int count;

        public ChipPlace(Vector3f sourcePlace) {
            this.sourcePlace = sourcePlace;
        }

        public Vector3f getLocation() {
            helpVector.set(sourcePlace);
            // For example, count 12 gives an offset of (12 % 10) * 0.17 = 0.34 above the base.
            float offset = (count % 10) * 0.17f;
            helpVector.y += offset;
            count++;
            return helpVector;
        }
    }

}
