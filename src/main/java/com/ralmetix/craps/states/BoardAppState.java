/*
 * Adds invisible static physics walls around the table, then prepares four named wager areas in
 * the loaded scene as hidden translucent overlays. Each frame, update hides the previous highlight
 * and casts a ray from the cursor into the wagers node, revealing the hit area only if
 * GameAppState reports that wager as active. initialize needs the scene nodes it looks up by name
 * and an attached BulletAppState, and every update needs GameAppState, or the lookups fail with
 * NullPointerException. getActiveWagerType reads the area highlighted by the last update, so it is
 * non-null only while showAreas is on and the cursor is over an active wager.
 */
package com.ralmetix.craps.states;

import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.collision.CollisionResults;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Box;
import com.ralmetix.craps.model.WagerType;

public class BoardAppState extends BaseAppState {

    //jMonkey
    private Node wagers;

    //Internals
    private final CollisionResults collisionResults = new CollisionResults();
    /**
     * Reused as the output vector for getWorldCoordinates each frame instead of allocating new
     * ones.
     */
    private Vector3f click3d = new Vector3f();
    private Vector3f dir = new Vector3f();
    /**
     * Area currently made visible; it is the only area whose cull hint is not Always.
     */
    private Spatial activeArea;
    /**
     * False by default, so nothing is highlighted until setShowAreas(true) is called.
     */
    private boolean showAreas;

    public BoardAppState() {
        this.setEnabled(true);
    }

    public void setShowAreas(boolean showAreas) {
        this.showAreas = showAreas;
    }

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        this.initializeBox();
        this.initializeWagers();
    }

    private void initializeWagers() {
        Node rootNode = app.getRootNode();

        // One material is shared by all four areas; alpha 0.7 with Alpha blend mode makes the
        // highlight translucent.
        Material material = new Material(app.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        material.setColor("Color", new ColorRGBA(0.4f, 0.6f, 0.0f, 0.7f));
        material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);

        wagers = (Node)rootNode.getChild("wagers");

        // The enum name is stored as a string user data and turned back with WagerType.valueOf;
        // CullHint.Always keeps the area hidden until hovered.
        Node passLine = (Node)rootNode.getChild("passLine");
        passLine.setUserData("wagerType", WagerType.PASS_LINE.name());
        passLine.setCullHint(Spatial.CullHint.Always);
        Geometry passLineGeom = (Geometry)passLine.getChild("box");
        // The Transparent bucket is needed for the alpha blending to draw over the table.
        passLineGeom.setQueueBucket(RenderQueue.Bucket.Transparent);
        passLineGeom.setMaterial(material);

        Node dontPassBar = (Node)rootNode.getChild("dontPassBar");
        dontPassBar.setUserData("wagerType", WagerType.DONT_PASS_BAR.name());
        dontPassBar.setCullHint(Spatial.CullHint.Always);
        Geometry dontPassBarGeom = (Geometry)dontPassBar.getChild("box");
        dontPassBarGeom.setQueueBucket(RenderQueue.Bucket.Transparent);
        dontPassBarGeom.setMaterial(material);

        Node come = (Node)rootNode.getChild("come");
        come.setUserData("wagerType", WagerType.COME.name());
        come.setCullHint(Spatial.CullHint.Always);
        Geometry comeGeom = (Geometry)come.getChild("box");
        comeGeom.setQueueBucket(RenderQueue.Bucket.Transparent);
        comeGeom.setMaterial(material);

        Node dontComeBar = (Node)rootNode.getChild("dontComeBar");
        dontComeBar.setUserData("wagerType", WagerType.DONT_COME_BAR.name());
        dontComeBar.setCullHint(Spatial.CullHint.Always);
        Geometry dontComeBarGeom = (Geometry)dontComeBar.getChild("box");
        dontComeBarGeom.setQueueBucket(RenderQueue.Bucket.Transparent);
        dontComeBarGeom.setMaterial(material);
    }

    @Override
    public void update(float tpf) {
        if(isEnabled()) {
            // Hiding first means the highlight is recomputed every frame, so it disappears once
            // the cursor leaves the area or showAreas is turned off.
            this.hideActiveArea();
            this.showActiveAreas();
        }
    }

    public WagerType getActiveWagerType() {
        WagerType type;
        if (activeArea == null) {
            type = null;
        } else {
            String wagerType = activeArea.getUserData("wagerType");
            type = WagerType.valueOf(wagerType);
        }
        return type;
    }

    private void showActiveAreas() {
        if(showAreas) {
            Vector2f click2d = app.getInputManager().getCursorPosition();
            Camera cam = app.getCamera();
            click3d = cam.getWorldCoordinates(click2d, 0f, click3d);
            // Unprojecting the cursor at depth 0 and 1 gives near and far points; far minus near,
            // normalized, is the ray direction.
            dir = cam.getWorldCoordinates(click2d, 1f, dir).subtractLocal(click3d).normalizeLocal();
            Ray ray = new Ray(click3d, dir);
            // Without clearing, hits from earlier frames would accumulate and index 0 could be
            // stale.
            collisionResults.clear();
            wagers.collideWith(ray, collisionResults);
            if(collisionResults.size() > 0) {
                // The hit is a geometry named box, and its parent node is where the wagerType user
                // data was set.
                Node result = collisionResults.getCollision(0).getGeometry().getParent();
                String wagerType = result.getUserData("wagerType");
                // Hits whose parent has no wagerType are ignored, as are wagers GameAppState says
                // are not active, leaving activeArea null.
                if(wagerType != null && isActiveWager(wagerType)) {
                    activeArea = result;
                    // Inherit lifts the Always hint so the overlay renders.
                    activeArea.setCullHint(Spatial.CullHint.Inherit);
                }
            }
        }
    }

    private void hideActiveArea() {
        if(activeArea != null) {
            activeArea.setCullHint(Spatial.CullHint.Always);
            activeArea = null;
        }
    }

    private boolean isActiveWager(String wagerType) {
        // Converts the stored name back to the enum and delegates to GameAppState.
        return app.getStateManager().getState(GameAppState.class).isActiveWager(WagerType.valueOf(wagerType));
    }

    // Invisible static floor and walls that keep physics objects inside the table
    private void initializeBox() {
        Node mainScene = (Node)(app.getRootNode().getChild("MainScene"));
        BulletAppState bulletAppState = app.getStateManager().getState(BulletAppState.class);

        // Box takes half-extents, so this floor is 20 by 2 by 200; at y -3.7 its top face sits at
        // y -2.7.
        Box floor = new Box(10, 1, 100);
        Geometry floorGeometry = new Geometry("floor", floor);
        floorGeometry.setLocalTranslation(0, -3.7f, 0);
        // The collision shape uses the same half-extents as the mesh, and mass 0 makes the body
        // static.
        floorGeometry.addControl(new RigidBodyControl(new BoxCollisionShape(new Vector3f(10, 1, 100)), 0));
        bulletAppState.getPhysicsSpace().add(floorGeometry);
        // Hidden from rendering but still present in the physics space, so dice collide with it
        // without it being drawn.
        floorGeometry.setCullHint(Spatial.CullHint.Always);
        mainScene.attachChild(floorGeometry);

        Box left = new Box(1, 100, 10);
        Geometry leftGeometry = new Geometry("left", left);
        // Half-width 1 at x -6.68 puts the inner face at x -5.68; the right wall mirrors it at
        // 5.68.
        leftGeometry.setLocalTranslation(-6.68f, 0, 0);
        leftGeometry.addControl(new RigidBodyControl(new BoxCollisionShape(new Vector3f(1, 100, 10)), 0));
        bulletAppState.getPhysicsSpace().add(leftGeometry);
        leftGeometry.setCullHint(Spatial.CullHint.Always);
        mainScene.attachChild(leftGeometry);

        Box right = new Box(1, 100, 10);
        Geometry rightGeometry = new Geometry("right", right);
        rightGeometry.setLocalTranslation(6.68f, 0 ,0);
        rightGeometry.addControl(new RigidBodyControl(new BoxCollisionShape(new Vector3f(1, 100, 10)), 0));
        bulletAppState.getPhysicsSpace().add(rightGeometry);
        rightGeometry.setCullHint(Spatial.CullHint.Always);
        mainScene.attachChild(rightGeometry);

        Box bottom = new Box(10, 100, 1);
        Geometry bottomGeometry = new Geometry("bottom", bottom);
        // Half-depth 1 at z 4.79 puts the inner face at z 3.79; the top wall mirrors it at -3.79.
        bottomGeometry.setLocalTranslation(0, 0, 4.79f);
        bottomGeometry.addControl(new RigidBodyControl(new BoxCollisionShape(new Vector3f(10, 100, 1)), 0));
        bulletAppState.getPhysicsSpace().add(bottomGeometry);
        bottomGeometry.setCullHint(Spatial.CullHint.Always);
        mainScene.attachChild(bottomGeometry);

        Box top = new Box(10, 100, 1);
        Geometry topGeometry = new Geometry("top", top);
        topGeometry.setLocalTranslation(0, 0, -4.79f);
        topGeometry.addControl(new RigidBodyControl(new BoxCollisionShape(new Vector3f(10, 100, 1)), 0));
        bulletAppState.getPhysicsSpace().add(topGeometry);
        topGeometry.setCullHint(Spatial.CullHint.Always);
        mainScene.attachChild(topGeometry);
    }
}
