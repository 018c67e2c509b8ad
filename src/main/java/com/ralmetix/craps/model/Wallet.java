/*
 * Keeps the player's chips in one list and changes them between the denominations 1, 5, 50 and 500
 * as the balance moves. A chip is free until linked to a wager. A loss removes the wager's chip
 * and then keeps at least one 1 chip by breaking up the smallest larger free chip. A win frees the
 * staked chip, adds the winnings and then combines small free chips into larger ones. Every chip
 * created or removed is reported to the listener.
 */
package com.ralmetix.craps.model;

import com.ralmetix.craps.data.BalanceItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Wallet {

	/**
	 * The values must stay ascending: the break-up and combine steps take the neighbouring entry
	 * as the next smaller or larger denomination.
	 */
	public static final int[] VALUES = { 1, 5, 50, 500 };

	private final List<Chip> chips = new ArrayList<Chip>();
	private final IWalletListener listener;

	public Wallet(IWalletListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds chips greedily from the largest denomination without touching existing chips, then
	 * ensures a 1 chip; 57 gives 50, 5, 1 and 1.
	 */
	public void updateTotal(int value) {
		int total = value;
		for (int i = VALUES.length - 1; i >= 0; i--) {
			int valuePart = VALUES[i];
			while (total >= valuePart) {
				createChip(valuePart, false);
				total -= valuePart;
			}
		}
		ensureMinChipExists();
	}

	public int getTotal() {
		return getTotal(chips);
	}

	/**
	 * Counts only chips that are linked to a wager.
	 */
	public int getTotalOnBets() {
		int total = 0;
		for (Chip chip : chips) {
			if (chip.getWager() != null) {
				total += chip.getAmount();
			}
		}
		return total;
	}

	private int getTotal(List<Chip> chips) {
		int total = 0;
		for (Chip chip : chips) {
			total += chip.getAmount();
		}
		return total;
	}

	/**
	 * Does nothing on an empty wallet; otherwise, if no 1 chip exists anywhere, including on the
	 * board, one free larger chip is broken down.
	 */
	private void ensureMinChipExists() {
		if (getTotal() == 0) {
			return;
		}
		int minChipValue = VALUES[0];
		int minChipsCount = getChipsCountByAmount(minChipValue);
		if (minChipsCount == 0) {
			exchangeBigger(minChipValue);
		}
	}

	private int getChipsCountByAmount(int amount) {
		int count = 0;
		for (Chip chip : chips) {
			if (chip.getAmount() == amount) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Appends to out, creating a list when it is null, so that a caller can reuse one list.
	 */
	private List<Chip> getFreeChipsByAmount(int amount, List<Chip> out) {
		if (out == null) {
			out = new ArrayList<Chip>();
		}
		for (Chip chip : chips) {
			if (!chip.isOnBoard()) {
				if (chip.getAmount() == amount) {
					out.add(chip);
				}
			}
		}
		return out;
	}

	/**
	 * Picks the smallest free chip larger than amount; when every larger chip is on the board,
	 * nothing changes.
	 */
	private void exchangeBigger(int amount) {
		Chip exchangeChip = null;
		for (Chip chip : chips) {
			if (!chip.isOnBoard()) {
				int chipAmount = chip.getAmount();
				if (chipAmount > amount) {
					if (exchangeChip == null) {
						exchangeChip = chip;
					} else {
						if (exchangeChip.getAmount() > chipAmount) {
							exchangeChip = chip;
						}
					}
				}
			}
		}
		if (exchangeChip != null) {
			exchangeOnSeveral(exchangeChip);
		}
	}

	/**
	 * Replaces the chip with chips of the next lower denomination, then breaks the last new chip
	 * again, down to 1s; a 50 ends as nine 5s and five 1s.
	 */
	private void exchangeOnSeveral(Chip chip) {
		int amount = 0;
		for (int i = VALUES.length - 1; i > 0; i--) {
			int value = VALUES[i];
			if (value == chip.getAmount()) {
				amount = VALUES[i - 1];
				break;
			}
		}
		// The loop never checks the lowest denomination, so a 1 chip, or an amount not listed,
		// ends the recursion here.
		if (amount == 0) {
			return;
		}

		removeChip(chip, false);
		int total = chip.getAmount();
		Chip chipOut = null;
		// Creates the chip's amount divided by the lower value, rounding up; 500 gives ten 50s.
		while (total > 0) {
			chipOut = createChip(amount, false);
			total -= amount;
		}
		if (chipOut != null) {
			exchangeOnSeveral(chipOut);
		}
	}

	private Chip createChip(int amount, boolean animate) {
		Chip chip = new Chip(amount);
		chips.add(chip);
		listener.chipAdded(chip, animate);
		return chip;
	}

	private void removeChip(Chip chip, boolean animate) {
		chips.remove(chip);
		listener.chipRemoved(chip, animate);
	}

	public Chip getChipById(long chipId) {
		for (Chip chip : chips) {
			if (chip.getId() == chipId) {
				return chip;
			}
		}
		return null;
	}

	/**
	 * Removes only the first chip linked to the wager, with animation, then restores a 1 chip if
	 * none is left.
	 */
	public void wagerLost(Wager wager) {
		Iterator<Chip> iter = chips.iterator();
		while (iter.hasNext()) {
			Chip chip = iter.next();
			if (chip.getWager() == wager) {
				iter.remove();
				listener.chipRemoved(chip, true);
				break;
			}
		}
		ensureMinChipExists();
	}

	/**
	 * The staked chip is freed in place rather than recreated, and one new chip carries the whole
	 * won amount before adjustChips regroups.
	 */
	public void wagerWon(Wager wager) {
		for (Chip chip : chips) {
			if (chip.getWager() == wager) {
				chip.setWager(null);
				listener.chipRemovedFromBoard(chip);
				break;
			}
		}
		// Runs even when no chip was linked to the wager.
		createChip(wager.getWonAmount(), true);
		adjustChips();
	}

	/**
	 * Returns the first chip linked to the wager, or null.
	 */
	public Chip getChipByWager(Wager wager) {
		for (Chip chip : chips) {
			if (chip.getWager() == wager) {
				return chip;
			}
		}
		return null;
	}

	/**
	 * For each denomination below the top, while its free chips total more than twice the next
	 * value, chips taken from the front are swapped for one chip of the next value. Seventeen free
	 * 1s exceed 10, so two 5s are made and seven 1s stay. Chips made at one step are counted at
	 * the next step. Each value divides the next, so a batch reaches the next value exactly.
	 */
	private void adjustChips() {
		// This local list shadows the field and holds only the free chips of the denomination
		// being checked.
		List<Chip> chips = new ArrayList<Chip>();
		List<Chip> exchangingChips = new ArrayList<Chip>();
		for (int i = 0; i < VALUES.length - 1; i++) {
			chips.clear();
			int chipAmount = VALUES[i];
			int chipNextAmount = VALUES[i + 1];
			chips = getFreeChipsByAmount(chipAmount, chips);
			while (getTotal(chips) > chipNextAmount * 2) {
				exchangingChips.clear();
				while (getTotal(exchangingChips) < chipNextAmount) {
					exchangingChips.add(chips.remove(0));
				}
				if (!exchangingChips.isEmpty()) {
					exchangeOnOne(exchangingChips, chipNextAmount);
				}
			}
		}
	}

	/**
	 * The merged chips go without animation and one chip of the given amount replaces them.
	 */
	private void exchangeOnOne(List<Chip> chips, int amount) {
		for (Chip chip : chips) {
			removeChip(chip, false);
		}
		createChip(amount, false);
	}

	/**
	 * Replaces all free chips with the counts in the balance items, but only when the item totals
	 * equal the free total; otherwise nothing changes. Old chips are removed with animation and
	 * new chips added without it.
	 */
	public void updateFreeChips(BalanceItem[] balanceItems) {
		List<Chip> chips = getFreeChips();
		int total = getTotal(chips);
		int newTotal = 0;
		for (BalanceItem balanceItem : balanceItems) {
			newTotal += balanceItem.getTotal();
		}
		if (newTotal != total) {
			return;
		}
		for (Chip chip : chips) {
			removeChip(chip, true);
		}
		for (BalanceItem balanceItem : balanceItems) {
			int amount = balanceItem.getAmount();
			int count = balanceItem.getCount();
			while (count > 0) {
				createChip(amount, false);
				count--;
			}
		}
	}

	private List<Chip> getFreeChips() {
		List<Chip> chips = new ArrayList<Chip>();
		for (Chip chip : this.chips) {
			if (!chip.isOnBoard()) {
				chips.add(chip);
			}
		}
		return chips;
	}
}
