/*
 * Plays a one-second removal effect on a chip node, then removes it from the scene. The node needs
 * a RigidBodyControl and children named chip, onBet and explosion. activate hides two children,
 * fires a flame burst, plays the sound and starts timing. doUpdating does nothing, so the base
 * class only times the effect until handleFinished calls removeFromScene.
 */
package com.ralmetix.craps.controls;

import com.jme3.audio.AudioNode;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.effect.shapes.EmitterSphereShape;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.ralmetix.craps.CrapsApplication;

public class RemovingChipControl extends BaseAnimationControl {

    private static final long DURATION = 1000;
    
    private final CrapsApplication app;
    private ParticleEmitter flame;
    
    public RemovingChipControl(CrapsApplication app) {
        super(DURATION);
        
        // Unlike the other animation controls, this one is not disabled here, so activate must run
        // before its first update. Otherwise partDuration is still 0 and that update would finish
        // at once.
        this.app = app;
    }
    
    @Override
    public void activate() {
        super.activate();
        
        Node node = (Node) spatial;
        node.getControl(RigidBodyControl.class).setPhysicsRotation(Quaternion.IDENTITY);
        
        flame = new ParticleEmitter("Flame", ParticleMesh.Type.Triangle, 32);
        flame.setSelectRandomImage(true);
        flame.setStartColor(new ColorRGBA(1f, 0.4f, 0.05f, 1f));
        flame.setEndColor(new ColorRGBA(.4f, .22f, .12f, 0f));
        flame.setStartSize(.8f);
        flame.setEndSize(1.3f);
        flame.setShape(new EmitterSphereShape(Vector3f.ZERO, 1f));
        // A rate of zero means nothing is emitted continuously, and emitAllParticles below
        // releases all 32 particles in one burst.
        flame.setParticlesPerSec(0);
        flame.setGravity(0, -5, 0);
        flame.setLowLife(.4f);
        flame.setHighLife(.5f);
        flame.getParticleInfluencer().setInitialVelocity(new Vector3f(0, 7, 0));
        flame.getParticleInfluencer().setVelocityVariation(1);
        flame.setImagesX(2);
        flame.setImagesY(2); // 2x2 texture animation
        Material mat = new Material(app.getAssetManager(), "Common/MatDefs/Misc/Particle.j3md");
        mat.setTexture("Texture", app.getAssetManager().loadTexture("Effects/flame.png"));
        mat.setBoolean("PointSprite", true);
        flame.setMaterial(mat);
        
        node.attachChild(flame);
        
        flame.emitAllParticles();

        // Culling hides these children without detaching them, so the node stays in place while
        // the flame and sound play.
        node.getChild("chip").setCullHint(Spatial.CullHint.Always);
        node.getChild("onBet").setCullHint(Spatial.CullHint.Always);
        
        ((AudioNode) node.getChild("explosion")).playInstance();
    }
    
    @Override
    protected void doUpdating(float delta) {
    }
    
    @Override
    protected void handleFinished() {
        app.removeFromScene(spatial);
    }
    
}
