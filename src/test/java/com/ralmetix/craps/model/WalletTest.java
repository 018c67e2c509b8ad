/*
 * Runs Wallet against a listener that mirrors added and removed chips in a list, and compares the
 * sorted chip amounts after totals change, wagers settle and free chips are replaced.
 */
package com.ralmetix.craps.model;

import static org.junit.Assert.assertEquals;

import com.ralmetix.craps.data.BalanceItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WalletTest {

	private final List<Chip> chips = new ArrayList<Chip>();
	private final Wallet wallet = new Wallet(new IWalletListener() {

		@Override
		public void chipRemovedFromBoard(Chip chip) {
		}

		@Override
		public void chipRemoved(Chip chip, boolean animate) {
			chips.remove(chip);
		}

		@Override
		public void chipAdded(Chip chip, boolean animate) {
			chips.add(chip);
		}
	});

	private List<Integer> amounts() {
		List<Integer> amounts = new ArrayList<Integer>();
		for (Chip chip : chips) {
			amounts.add(chip.getAmount());
		}
		amounts.sort(null);
		return amounts;
	}

	@Test
	public void totalBreaksDownLargestFirst() {
		wallet.updateTotal(567);
		// 567 is 500, 50, three 5s and two 1s.
		assertEquals(List.of(1, 1, 5, 5, 5, 50, 500), amounts());
	}

	@Test
	public void largerChipBreaksWhenNoOneIsLeft() {
		wallet.updateTotal(100);
		assertEquals(List.of(1, 1, 1, 1, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 50), amounts());

		Wager wager = new Wager(1, true);
		for (Chip chip : chips) {
			if (chip.getAmount() == 1) {
				chip.setWager(wager);
			}
		}
		// Every 1 is on the board and lost, so a free 5 breaks.
		for (int i = 0; i < 5; i++) {
			wallet.wagerLost(wager);
		}
		// Five lost wagers of 1 leave 95: five 1s again, from a broken 5, beside eight 5s and the
		// 50.
		assertEquals(95, wallet.getTotal());
		assertEquals(List.of(1, 1, 1, 1, 1, 5, 5, 5, 5, 5, 5, 5, 5, 50), amounts());
	}

	@Test
	public void winningsAreConsolidated() {
		wallet.updateTotal(11);
		BalanceItem ones = new BalanceItem(1);
		ones.initialize(11);
		wallet.updateFreeChips(new BalanceItem[] {ones});
		Wager wager = new Wager(1, true);
		wager.setWonAmount(1);
		chips.get(0).setWager(wager);
		wallet.wagerWon(wager);
		// The won chip and its payout make 12, held as seven 1s and a 5 rather than twelve 1s.
		assertEquals(List.of(1, 1, 1, 1, 1, 1, 1, 5), amounts());
	}

	@Test
	public void freeChipsAreReplacedOnlyWhenTheTotalMatches() {
		wallet.updateTotal(10);
		BalanceItem ones = new BalanceItem(1);
		ones.initialize(9);
		wallet.updateFreeChips(new BalanceItem[] {ones});
		// Free chips worth 9 do not match the total of 10, so the wallet keeps five 1s and a 5.
		assertEquals(List.of(1, 1, 1, 1, 1, 5), amounts());

		ones.initialize(1);
		wallet.updateFreeChips(new BalanceItem[] {ones});
		// Once the free chips match the total, the wallet takes their breakdown, ten 1s.
		assertEquals(List.of(1, 1, 1, 1, 1, 1, 1, 1, 1, 1), amounts());
	}
}
