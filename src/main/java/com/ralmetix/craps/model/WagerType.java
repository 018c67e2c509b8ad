/*
 * The four line bets; the first two are open on come out and the last two while a point is on.
 */
package com.ralmetix.craps.model;

public enum WagerType {
	PASS_LINE,
	DONT_PASS_BAR,
	COME,
	DONT_COME_BAR
}
