/*
 * A stake of fixed amount on the pass or don't pass side, with an id from a shared counter, the
 * amount won once settled and a flag for whether it can still be taken back.
 */
package com.ralmetix.craps.model;

public class Wager {

	private static long nextId = 0;

	private final long id;
	private final int amount;
	/**
	 * True for pass-side wagers, false for don't pass and don't come.
	 */
	private final boolean positive;
	/**
	 * Zero until a win sets it; a loss leaves it at zero.
	 */
	private int wonAmount;
	/**
	 * GameUnit sets this true on creation and false at each roll.
	 */
	private boolean canRemove;

	public Wager(int amount, boolean positive) {
		id = nextId++;
		this.amount = amount;
		this.positive = positive;
	}

	public long getId() {
		return id;
	}

	public int getAmount() {
		return amount;
	}

	public boolean isPositive() {
		return positive;
	}

	public int getWonAmount() {
		return wonAmount;
	}

	public void setWonAmount(int wonAmount) {
		this.wonAmount = wonAmount;
	}

	public boolean canRemove() {
		return canRemove;
	}

	public void setCanRemove(boolean canRemove) {
		this.canRemove = canRemove;
	}

	@Override
	public String toString() {
		return "Wager{" +
				"id=" + id +
				", amount=" + amount +
				", positive=" + positive +
				'}';
	}
}
