/*
 * Feeds the detector rotations about one axis and checks which face it reads as up.
 */
package com.ralmetix.craps.data;

import static org.junit.Assert.assertEquals;

import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import org.junit.Test;

public class DiceNumDetectorTest {

	private final DiceNumDetector detector = new DiceNumDetector();

	private int detect(float angle, Vector3f axis) {
		return detector.detect(new Quaternion().fromAngleAxis(angle, axis));
	}

	@Test
	public void eachFaceUpForItsRotation() {
		assertEquals(1, detect(0, Vector3f.UNIT_X));
		// A quarter turn about Z carries the local X axis of face 2 onto world +Y.
		assertEquals(2, detect(FastMath.HALF_PI, Vector3f.UNIT_Z));
		assertEquals(3, detect(-FastMath.HALF_PI, Vector3f.UNIT_X));
		assertEquals(4, detect(FastMath.HALF_PI, Vector3f.UNIT_X));
		assertEquals(5, detect(-FastMath.HALF_PI, Vector3f.UNIT_Z));
		assertEquals(6, detect(FastMath.PI, Vector3f.UNIT_X));
	}

	@Test
	public void tiltedDieReadsItsMostUpwardFace() {
		// At 30 degrees face 1 still points up by 0.87 against 0.5 for face 2; at 60 degrees the
		// two values swap.
		assertEquals(1, detect(FastMath.PI / 6, Vector3f.UNIT_Z));
		assertEquals(2, detect(FastMath.PI / 3, Vector3f.UNIT_Z));
	}
}
