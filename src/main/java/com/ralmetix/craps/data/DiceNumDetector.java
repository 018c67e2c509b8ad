package com.ralmetix.craps.data;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

/**
 * Reads the face of a die from its rotation; opposite faces sum to 7.
 */
public class DiceNumDetector {

	/**
	 * The local axis of each face, from 1 to 6.
	 */
	private static final Vector3f[] FACE_AXES = { Vector3f.UNIT_Y, Vector3f.UNIT_X, Vector3f.UNIT_Z,
			Vector3f.UNIT_Z.negate(), Vector3f.UNIT_X.negate(), Vector3f.UNIT_Y.negate() };

	private final Vector3f axis = new Vector3f();

	/**
	 * Returns the face whose axis points most nearly up (world +Y) after the rotation.
	 */
	public int detect(Quaternion rotation) {
		int face = 1;
		float highest = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < FACE_AXES.length; i++) {
			float up = rotation.mult(FACE_AXES[i], axis).y;
			if (up > highest) {
				highest = up;
				face = i + 1;
			}
		}
		return face;
	}
}
