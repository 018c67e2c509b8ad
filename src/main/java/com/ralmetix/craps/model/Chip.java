/*
 * A chip of fixed amount with an id from a counter shared by all chips; it is on the board while
 * linked to a wager.
 */
package com.ralmetix.craps.model;

public class Chip {

	/**
	 * Shared by every chip and read without synchronization.
	 */
	private static long nextId = 0;

	private final long id;
	private final int amount;
	private Wager wager;

	public Chip(int amount) {
		id = nextId++;
		this.amount = amount;
	}

	public long getId() {
		return id;
	}

	public int getAmount() {
		return amount;
	}

	public boolean isOnBoard() {
		return wager != null;
	}

	/**
	 * Passing null takes the chip off the board.
	 */
	public void setWager(Wager wager) {
		this.wager = wager;
	}

	public Wager getWager() {
		return wager;
	}

}
