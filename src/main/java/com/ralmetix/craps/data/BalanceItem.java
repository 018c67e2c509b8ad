/*
 * Tracks how many units of one fixed amount are held, and moves value between items of different
 * amounts by adjusting both counts.
 */
package com.ralmetix.craps.data;

public class BalanceItem {
	private int count;
	private final int amount;

	public BalanceItem(int amount) {
		this.amount = amount;
	}

	/**
	 * Greedily adds as many whole units as fit to the existing count and returns the remainder;
	 * amount 5 with total 23 adds 4 and returns 3.
	 */
	public int initialize(int countTotal) {
		int total = countTotal;
		while (total >= amount) {
			count++;
			total -= amount;
		}
		return total;
	}

	/**
	 * Breaks one unit into units of the other item, rounding up, so a 50 split into 5s adds 10.
	 */
	public void exchangeTo(BalanceItem item) {
		count--;
		int exchangeTotal = amount;
		int itemAmount = item.amount;
		while (exchangeTotal > 0) {
			exchangeTotal -= itemAmount;
			item.count++;
		}
	}

	public boolean canJoinTo(int joinTotal) {
		return getTotal() >= joinTotal;
	}

	/**
	 * Only acts when the target amount is at least this one; it spends units until they cover the
	 * target amount and adds one target unit, so canJoinTo is what shows there is enough value.
	 */
	public void joinTo(BalanceItem item) {
		int joinTotal = item.amount;
		if (item.amount >= amount) {
			int total = 0;
			while (total < joinTotal) {
				total += amount;
				count--;
			}

			item.count++;
		}
	}

	public int getAmount() {
		return amount;
	}

	public int getCount() {
		return count;
	}

	public int getTotal() {
		return count * amount;
	}
}
