/*
 * Callbacks from the wallet as chips are created, removed or freed from a wager.
 */
package com.ralmetix.craps.model;

public interface IWalletListener {

	void chipRemovedFromBoard(Chip chip);

	void chipRemoved(Chip chip, boolean animate);

	void chipAdded(Chip chip, boolean animate);
}
