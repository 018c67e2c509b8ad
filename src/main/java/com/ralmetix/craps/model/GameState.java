/*
 * The two phases of a round: before a point is set and while one is on.
 */
package com.ralmetix.craps.model;

public enum GameState {
	COME_OUT,
	POINT
}
