/*
 * Handles come and don't come wagers: new wagers sit in the manager's own lists until a point
 * number is rolled, then move into a child unit kept for that number, which settles them on that
 * number or a seven. Each roll goes first to every child and then to the manager's own come-out
 * logic. Wins and losses from the manager and from its children go straight to the game listener,
 * and state changes are not reported.
 */
package com.ralmetix.craps.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ComeWagersManager extends GameUnit implements GameUnit.IEventListener {

	private final Map<Integer, GameUnit> gameUnits = new HashMap<Integer, GameUnit>();
	private final IGameListener gameListener;

	public ComeWagersManager(IGameListener gameListener) {
		// A listener built here cannot be handed to the superclass constructor, so it is set just
		// after that constructor returns.
		super(null);
		this.gameListener = gameListener;
		setEventListener(new IEventListener() {

			@Override
			public void stateChanged(GameUnit gameUnit) {}

			@Override
			public void wagerWon(Wager wager) {
				gameListener.wagerWon(wager);
			}

			@Override
			public void wagerLost(Wager wager) {
				gameListener.wagerLost(wager);
			}
		});
	}

	/**
	 * Children settle before the manager moves its fresh wagers, so a wager moved to a child on
	 * this roll is not also settled by this roll; rolling 6 pays the existing 6 child first and
	 * then moves new wagers into it.
	 */
	@Override
	public void handleValue(int value) {
		for (GameUnit gameUnit : gameUnits.values()) {
			gameUnit.handleValue(value);
		}
		super.handleValue(value);
	}

	/**
	 * Unlike the base, this never sets a point, so the manager's point stays -1 and every roll is
	 * a come-out roll for its fresh wagers; a point number moves all of them to that number's
	 * child and reports each move, flagging pass wagers true.
	 */
	@Override
	protected void handlePoint(int value) {
		if (hasWagers()) {
			GameUnit gameUnit = getGameUnit(value);
			Iterator<Wager> iter = passWagers.iterator();
			while (iter.hasNext()) {
				Wager wager = iter.next();
				gameUnit.passWagers.add(wager);
				gameListener.wagerMovedToCome(wager, value, true);
			}
			passWagers.clear();
			iter = dontPassWagers.iterator();
			while (iter.hasNext()) {
				Wager wager = iter.next();
				gameUnit.dontPassWagers.add(wager);
				gameListener.wagerMovedToCome(wager, value, false);
			}
			dontPassWagers.clear();
		}
	}

	@Override
	public boolean cleanWager(Wager wager) {
		boolean result = super.cleanWager(wager);
		if (result) {
			return true;
		}
		for (GameUnit gameUnit : gameUnits.values()) {
			if (gameUnit.cleanWager(wager)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void stateChanged(GameUnit gameUnit) {}

	/**
	 * Children are created with the manager as their listener, so their wins and losses arrive
	 * here.
	 */
	@Override
	public void wagerWon(Wager wager) {
		gameListener.wagerWon(wager);

	}

	@Override
	public void wagerLost(Wager wager) {
		gameListener.wagerLost(wager);
	}

	/**
	 * Creates a child per point lazily and fixes its point at creation, without a state event; the
	 * map keeps one child per number.
	 */
	private GameUnit getGameUnit(int point) {
		GameUnit gameUnit = gameUnits.get(point);
		if (gameUnit == null) {
			gameUnit = new ComeGameUnit(this);
			gameUnit.setPoint(point);
			gameUnits.put(point, gameUnit);
		}
		return gameUnit;
	}

	/**
	 * The no-op clearPoint means a child keeps its point after a win or a seven and goes on
	 * serving that number for later wagers.
	 */
	private static class ComeGameUnit extends GameUnit {

		public ComeGameUnit(IEventListener eventListener) {
			super(eventListener);
		}

		@Override
		protected void clearPoint() {}
	}
}
