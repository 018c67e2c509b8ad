/*
 * Drives CrapsGame directly with chosen dice totals and records each listener callback as a
 * string, so every test asserts the exact order of settlements, come moves and puck changes.
 * Wagers go in pairs, a positive one of 1 and a negative one of 5, which tells them apart in the
 * log.
 */
package com.ralmetix.craps.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CrapsGameTest {

	private final List<String> events = new ArrayList<String>();
	private final CrapsGame game = new CrapsGame(new IGameListener() {

		@Override
		public void wagerWon(Wager wager) {
			events.add("won " + wager.getAmount() + " pays " + wager.getWonAmount());
		}

		@Override
		public void wagerLost(Wager wager) {
			events.add("lost " + wager.getAmount());
		}

		@Override
		public void puckChanged(boolean onPoint, int point) {
			events.add("puck " + onPoint + " " + point);
		}

		@Override
		public void wagerMovedToCome(Wager wager, int value, boolean passWager) {
			events.add("moved " + wager.getAmount() + " to " + value + " " + passWager);
		}
	});

	/**
	 * A positive wager of 1 and a negative one of 5.
	 */
	private void bet(WagerType positive, WagerType negative) {
		game.createWager(positive, 1);
		game.createWager(negative, 5);
	}

	private void roll(int value) {
		// Splits a total into two dice: 11 becomes 5 and 6, and 7 becomes 3 and 4.
		game.handleDices(value / 2, value - value / 2);
	}

	@Test
	public void lineWagersOpenOnComeOutAndComeWagersWithPointOn() {
		assertTrue(game.isActiveWager(WagerType.PASS_LINE));
		assertTrue(game.isActiveWager(WagerType.DONT_PASS_BAR));
		// Come bets are refused with null until a point is on, and line bets are refused once it
		// is.
		assertNull(game.createWager(WagerType.COME, 5));
		assertNull(game.createWager(WagerType.DONT_COME_BAR, 5));
		roll(6);
		assertEquals(GameState.POINT, game.getState());
		assertNull(game.createWager(WagerType.PASS_LINE, 5));
		assertNull(game.createWager(WagerType.DONT_PASS_BAR, 5));
		assertTrue(game.createWager(WagerType.COME, 5).isPositive());
		assertFalse(game.createWager(WagerType.DONT_COME_BAR, 5).isPositive());
	}

	@Test
	public void comeOutNaturalsWinPassAndCrapsWinDontPassButTwelve() {
		bet(WagerType.PASS_LINE, WagerType.DONT_PASS_BAR);
		roll(11);
		// Even money: the winning 1 is paid 1.
		assertEquals(List.of("won 1 pays 1", "lost 5"), events);

		events.clear();
		bet(WagerType.PASS_LINE, WagerType.DONT_PASS_BAR);
		roll(3);
		assertEquals(List.of("lost 1", "won 5 pays 5"), events);

		events.clear();
		bet(WagerType.PASS_LINE, WagerType.DONT_PASS_BAR);
		roll(12);
		// 12 on the come-out loses the pass line but leaves don't pass standing.
		assertEquals(List.of("lost 1"), events);
		// The don't pass wager still stands, and the 7 takes it.
		roll(7);
		assertEquals(List.of("lost 1", "lost 5"), events);
		assertEquals(GameState.COME_OUT, game.getState());
	}

	@Test
	public void pointMadeWinsPassAndSevenOutWinsDontPass() {
		bet(WagerType.PASS_LINE, WagerType.DONT_PASS_BAR);
		roll(8);
		roll(6);
		roll(8);
		// The 6 between setting the point and repeating it settles nothing; making the point
		// settles the line bets, then the puck goes off.
		assertEquals(List.of("puck true 8", "won 1 pays 1", "lost 5", "puck false 0"), events);

		events.clear();
		bet(WagerType.PASS_LINE, WagerType.DONT_PASS_BAR);
		roll(4);
		roll(7);
		assertEquals(List.of("puck true 4", "lost 1", "won 5 pays 5", "puck false 0"), events);
	}

	@Test
	public void comeWagersMoveToTheirNumberAndSettleThere() {
		roll(5);
		bet(WagerType.COME, WagerType.DONT_COME_BAR);
		roll(9);
		// 9 carries each come wager to 9 with its polarity, and the puck stays on 5.
		assertEquals(List.of("puck true 5", "moved 1 to 9 true", "moved 5 to 9 false"), events);

		events.clear();
		roll(9);
		// A second 9 settles the come wagers on their number without touching the puck.
		assertEquals(List.of("won 1 pays 1", "lost 5"), events);

		events.clear();
		bet(WagerType.COME, WagerType.DONT_COME_BAR);
		roll(10);
		roll(7);
		// On a seven-out the puck goes off before the come wagers settle.
		assertEquals(List.of("moved 1 to 10 true", "moved 5 to 10 false", "puck false 0", "lost 1", "won 5 pays 5"),
				events);
	}

	@Test
	public void wagersAreLockedAfterRollAndCleanedFromEitherUnit() {
		Wager pass = game.createWager(WagerType.PASS_LINE, 1);
		assertTrue(pass.canRemove());
		// A wager that is still removable is cleaned before any roll, so the 7 settles nothing.
		game.cleanWager(pass);
		roll(7);
		assertEquals(List.of(), events);

		pass = game.createWager(WagerType.PASS_LINE, 1);
		roll(6);
		assertFalse(pass.canRemove());
		Wager come = game.createWager(WagerType.COME, 5);
		roll(8);
		// Both wagers are cleaned after being locked, one of them after moving to 8, and neither
		// appears when 8 and then the 6 point come.
		game.cleanWager(pass);
		game.cleanWager(come);
		roll(8);
		roll(6);
		assertEquals(List.of("puck true 6", "moved 5 to 8 true", "puck false 0"), events);
	}
}
