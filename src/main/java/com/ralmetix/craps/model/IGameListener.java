/*
 * Callbacks from the game for settled wagers, puck moves and come wagers moved onto a point
 * number.
 */
package com.ralmetix.craps.model;

public interface IGameListener {

	void wagerWon(Wager wager);

	void wagerLost(Wager wager);

	void puckChanged(boolean onPoint, int point);

	void wagerMovedToCome(Wager wager, int value, boolean passWager);
}
