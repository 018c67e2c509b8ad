/*
 * Checks how BalanceItem counts chips of one amount: how an amount splits into whole chips, how
 * one chip breaks into smaller ones and when smaller chips join into a larger one.
 */
package com.ralmetix.craps.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BalanceItemTest {

	@Test
	public void initializeCountsWholeAmountsAndReturnsTheRest() {
		BalanceItem fives = new BalanceItem(5);
		// 17 holds three whole 5s (15), and the 2 left over is returned.
		assertEquals(2, fives.initialize(17));
		assertEquals(3, fives.getCount());
	}

	@Test
	public void exchangeBreaksOneChipIntoSmallerOnes() {
		BalanceItem fives = new BalanceItem(5);
		BalanceItem ones = new BalanceItem(1);
		fives.initialize(10);
		fives.exchangeTo(ones);
		assertEquals(1, fives.getCount());
		assertEquals(5, ones.getCount());
	}

	@Test
	public void joinsIntoAnEqualOrLargerAmountOnly() {
		BalanceItem ones = new BalanceItem(1);
		BalanceItem fives = new BalanceItem(5);
		ones.initialize(6);
		assertTrue(ones.canJoinTo(5));
		assertFalse(ones.canJoinTo(7));
		ones.joinTo(fives);
		assertEquals(1, ones.getCount());
		assertEquals(1, fives.getCount());

		// Joining a 5 into 1s changes nothing.
		fives.joinTo(ones);
		assertEquals(1, ones.getCount());
		assertEquals(1, fives.getCount());
	}
}
