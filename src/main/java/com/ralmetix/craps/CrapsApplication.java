/*
 * Runs the craps table as a jME application: it loads the balance from the platform, builds a
 * placeholder scene of named nodes, attaches the physics and game states, and routes each
 * left-button press that hits something to either a dice drag or a chip drag through a pick ray,
 * and each release to both states. It also serves as the game's listener, forwarding won, lost and
 * moved wagers to ChipsAppState and point changes to the puck controls. The platform support sits
 * in a static field set by the constructor, so getPlatformSupport answers only after an instance
 * exists, and the last constructed instance wins. The balance is cached in total, pushed to the
 * platform on each update and saved on destroy.
 */
package com.ralmetix.craps;

import com.jme3.app.SimpleApplication;
import com.jme3.audio.AudioData;
import com.jme3.audio.AudioListenerState;
import com.jme3.audio.AudioNode;
import com.jme3.bullet.BulletAppState;
import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.input.MouseInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Cylinder;
import com.ralmetix.craps.controls.DiceRigidBodyControl;
import com.ralmetix.craps.controls.PuckOffControl;
import com.ralmetix.craps.controls.PuckOnControl;
import com.ralmetix.craps.model.IGameListener;
import com.ralmetix.craps.model.Wager;
import com.ralmetix.craps.model.WagerType;
import com.ralmetix.craps.platform.IPlatformSupport;
import com.ralmetix.craps.platform.SimplePlatformSupport;
import com.ralmetix.craps.states.BoardAppState;
import com.ralmetix.craps.states.ChipsAppState;
import com.ralmetix.craps.states.CommandsAppState;
import com.ralmetix.craps.states.DicesAppState;
import com.ralmetix.craps.states.GameAppState;

/**
 * Builds the table, attaches the states and turns the left mouse button into chip and dice drags.
 */
public class CrapsApplication extends SimpleApplication implements IGameListener, ActionListener {

    /**
     * Mapping name shared by addMapping and addListener; both must use the same string or presses
     * never reach onAction.
     */
    private static final String TOUCH = "Touch";

    private static IPlatformSupport platformSupport;

    /**
     * The cached balance: set from loadBalance at init, replaced by updateBalance and saved in
     * destroy.
     */
    private int total;
    /**
     * The puck node built in initializeScene; puckChanged reads it, so it is null until
     * initializeScene has run.
     */
    private Spatial puck;

    public CrapsApplication(IPlatformSupport platformSupport) {
        // No fly camera: the mouse drags chips and dice.
        super(new AudioListenerState());
        CrapsApplication.platformSupport = platformSupport;
    }

    /**
     * Null until a CrapsApplication has been constructed.
     */
    public static IPlatformSupport getPlatformSupport() {
        return platformSupport;
    }

    public static void main(String[] args) {
        CrapsApplication app = new CrapsApplication(new SimplePlatformSupport());
        app.setShowSettings(false);
        app.start();
    }

    @Override
    public void simpleInitApp() {
        // Loaded before the states are attached below, so getTotal already holds the stored
        // balance by the time any of them is initialized on the update loop.
        total = platformSupport.loadBalance();
        // Built before the states attach, so every named node is in the graph when a state looks
        // for it.
        initializeScene();
        // The camera stays inside the invisible walls of BoardAppState, or every pick ray hits a
        // wall first.
        cam.setLocation(new Vector3f(0, 10, 3.5f));
        cam.lookAt(new Vector3f(0, -2.7f, -0.2f), Vector3f.UNIT_Y);
        // BoardAppState and DicesAppState need BulletAppState, DicesAppState GameAppState, attached
        // before them.
        stateManager.attachAll(new BulletAppState(), new GameAppState(), new BoardAppState(), new DicesAppState(),
                new ChipsAppState(), new CommandsAppState());
        // A touch on a phone arrives as the left button too.
        inputManager.addMapping(TOUCH, new MouseButtonTrigger(MouseInput.BUTTON_LEFT));
        inputManager.addListener(this, TOUCH);
    }

    @Override
    public void onAction(String name, boolean isPressed, float tpf) {
        // On release both states are told, since nothing here records which of them the press
        // started.
        if (!isPressed) {
            stateManager.getState(ChipsAppState.class).handleTouchEnded();
            stateManager.getState(DicesAppState.class).handleTouchEnded();
            return;
        }
        Vector2f click2d = inputManager.getCursorPosition();
        // The pick ray starts at the cursor on the near plane (depth 0) and points toward the same
        // cursor point on the far plane (depth 1), normalized, giving the ray through the pixel
        // under the pointer.
        Vector3f click3d = cam.getWorldCoordinates(click2d, 0f);
        Vector3f dir = cam.getWorldCoordinates(click2d, 1f).subtractLocal(click3d).normalizeLocal();
        CollisionResults results = new CollisionResults();
        rootNode.collideWith(new Ray(click3d, dir), results);
        // Only the nearest hit counts, so a chip lying on a bet area is picked rather than the
        // area box beneath it.
        CollisionResult collision = results.getClosestCollision();
        // A press on empty space does nothing, and its release still reaches both handleTouchEnded
        // calls.
        if (collision == null) {
            return;
        }
        // The die geometry is the box child of the die node, so the control is looked up on the
        // parent node; any other geometry takes the chip branch.
        if (collision.getGeometry().getParent().getControl(DiceRigidBodyControl.class) != null) {
            stateManager.getState(DicesAppState.class).dragDices();
        } else {
            // Ignored unless the geometry belongs to a chip.
            stateManager.getState(ChipsAppState.class).dragChip(collision);
        }
    }

    // Plain placeholder scene: the nodes the states look up by name
    private void initializeScene() {
        Node mainScene = new Node("MainScene");
        rootNode.attachChild(mainScene);
        // Its top is at y = -2.7, on the physics floor of BoardAppState.
        mainScene.attachChild(createBox("table", new Vector3f(5.68f, 0.05f, 3.79f), new Vector3f(0, -2.75f, 0),
                new ColorRGBA(0, 0.4f, 0.15f, 1)));

        // Bet areas inside the board area of ChipsAppState (x > -3, z > -2.5), clear of the point
        // boxes.
        Node wagers = new Node("wagers");
        rootNode.attachChild(wagers);
        // Each area is a node named for its bet holding a thin box named box, 7 wide along x and
        // centred at x 0.9; passLine, for example, spans z 2.05 to 2.85.
        wagers.attachChild(createWagerArea("come", 0.5f, -0.1f));
        wagers.attachChild(createWagerArea("dontComeBar", 0.3f, 0.75f));
        wagers.attachChild(createWagerArea("dontPassBar", 0.3f, 1.5f));
        wagers.attachChild(createWagerArea("passLine", 0.4f, 2.45f));

        // The dice start at x 5 beside the table, with the centre at -2.4 and the 0.3 half size
        // putting the bottom at -2.7, on the table top.
        rootNode.attachChild(createDice("dice1", new Vector3f(5, -2.4f, -0.3f)));
        rootNode.attachChild(createDice("dice2", new Vector3f(5, -2.4f, 0.5f)));

        // The disc lies flat in the puck node, which the puck controls move.
        Geometry disc = new Geometry("disc", new Cylinder(2, 24, 0.35f, 0.1f, true));
        // The cylinder's axis runs along local Z; a quarter turn about X lays it flat so the disc
        // faces up.
        disc.setLocalRotation(new Quaternion().fromAngleAxis(FastMath.HALF_PI, Vector3f.UNIT_X));
        disc.setMaterial(createMaterial(ColorRGBA.White));
        Node puckNode = new Node("puck");
        puckNode.attachChild(disc);
        puckNode.addControl(new PuckOnControl());
        puckNode.addControl(new PuckOffControl());
        // PuckOffControl's lowered pose.
        puckNode.setLocalTranslation(-5f, -2.5f, -3);
        // The float-array Quaternion constructor takes Euler angles; a roll of PI about Z turns
        // the puck over.
        puckNode.setLocalRotation(new Quaternion(new float[] {0, 0, FastMath.PI}));
        rootNode.attachChild(puckNode);
        puck = puckNode;
    }

    private Node createWagerArea(String name, float halfDepth, float z) {
        Node area = new Node(name);
        area.attachChild(createBox("box", new Vector3f(3.5f, 0.01f, halfDepth), new Vector3f(0.9f, -2.7f, z),
                ColorRGBA.White));
        return area;
    }

    private Node createDice(String name, Vector3f location) {
        Node dice = new Node(name);
        // The visible box uses the collision half extents, so the die is 0.6 on a side.
        Geometry box = new Geometry("box", new Box(CrapsConstants.DICE_COLLISION_SIZE.x,
                CrapsConstants.DICE_COLLISION_SIZE.y, CrapsConstants.DICE_COLLISION_SIZE.z));
        // Colours each face by its normal, so the faces of the blank die differ.
        box.setMaterial(new Material(assetManager, "Common/MatDefs/Misc/ShowNormals.j3md"));
        dice.attachChild(box);
        // A buffered clip attached as a child of the die, so it sits wherever the die is.
        AudioNode collision = new AudioNode(assetManager, "Sounds/collision.wav", AudioData.DataType.Buffer);
        collision.setName("collision");
        dice.attachChild(collision);
        dice.setLocalTranslation(location);
        return dice;
    }

    private Geometry createBox(String name, Vector3f halfExtents, Vector3f location, ColorRGBA color) {
        // Box takes half extents, so the table's 5.68 gives a surface 11.36 wide.
        Geometry geometry = new Geometry(name, new Box(halfExtents.x, halfExtents.y, halfExtents.z));
        geometry.setLocalTranslation(location);
        geometry.setMaterial(createMaterial(color));
        return geometry;
    }

    private Material createMaterial(ColorRGBA color) {
        Material material = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        material.setColor("Color", color);
        return material;
    }

    public int getTotal() {
        return total;
    }

    /**
     * The new total is cached before the platform hears it, so getTotal matches what the platform
     * was told; at is passed through untouched.
     */
    public void updateBalance(int total, int at) {
        this.total = total;
        platformSupport.updateBalance(total, at);
    }

    public Wager createWager(WagerType wagerType, int amount) {
        // Delegates to GameAppState, so that state must be attached; the result is whatever the
        // game returns for this type and amount.
        return stateManager.getState(GameAppState.class).createWager(wagerType, amount);
    }

    public void showRollingTip() {
        platformSupport.showRollingTip();
    }

    public void hideRollingTip() {
        platformSupport.hideRollingTip();
    }

    public void removeFromScene(Spatial spatial) {
        // Detaching alone does not take a body out of the physics space, so the spatial is removed
        // from the space first and then from its parent.
        stateManager.getState(BulletAppState.class).getPhysicsSpace().remove(spatial);
        spatial.removeFromParent();
    }

    @Override
    public void wagerWon(Wager wager) {
        stateManager.getState(ChipsAppState.class).wagerWon(wager);
    }

    @Override
    public void wagerLost(Wager wager) {
        stateManager.getState(ChipsAppState.class).wagerLost(wager);
    }

    @Override
    public void puckChanged(boolean onPoint, int point) {
        // Only PuckOnControl receives the point; turning the puck off ignores the point value,
        // which CrapsGameTest shows the game sends as 0.
        if (onPoint) {
            puck.getControl(PuckOnControl.class).activate(point);
        } else {
            puck.getControl(PuckOffControl.class).activate();
        }
    }

    @Override
    public void wagerMovedToCome(Wager wager, int value, boolean passWager) {
        stateManager.getState(ChipsAppState.class).wagerMovedToCome(wager, value, passWager);
    }

    @Override
    public void destroy() {
        // Saved before super.destroy tears the application down, so the last total cached by
        // updateBalance is the one persisted.
        platformSupport.saveBalance(total);
        super.destroy();
    }
}
