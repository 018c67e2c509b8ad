/*
 * Runs one craps table: a main unit settles pass and don't pass wagers and a come manager settles
 * come and don't come wagers, and both receive the sum of each roll. The main unit's point decides
 * which wager types can be placed and is passed on to the listener as puck updates. The main unit
 * reports through this class, while the come manager reports to the listener directly.
 */
package com.ralmetix.craps.model;

import java.util.logging.Logger;

public class CrapsGame implements GameUnit.IEventListener {

	private static final Logger LOGGER = Logger.getLogger(CrapsGame.class.getName());

	/**
	 * Built before the constructor body runs, but it only fires events during rolls, and by then
	 * gameListener is set.
	 */
	private final GameUnit mainGameUnit = new GameUnit(this);
	private final IGameListener gameListener;
	private final ComeWagersManager comeWagersManager;

	public CrapsGame(IGameListener gameListener) {
		this.gameListener = gameListener;
		comeWagersManager = new ComeWagersManager(gameListener);
	}

	/**
	 * Returns null when the type is not open in the current state, for example a pass line wager
	 * while a point is on.
	 */
	public Wager createWager(WagerType wagerType, int amount) {
		Wager wager = null;

		if (isActiveWager(wagerType)) {
			switch (wagerType) {
			case PASS_LINE:
				wager = mainGameUnit.createWager(amount, true);
				break;
			case DONT_PASS_BAR:
				wager = mainGameUnit.createWager(amount, false);
				break;
			case COME:
				wager = comeWagersManager.createWager(amount, true);
				break;
			case DONT_COME_BAR:
				wager = comeWagersManager.createWager(amount, false);
				break;
			}
		}
		return wager;
	}

	/**
	 * Only the sum drives the rules; the main unit's events come before the come manager's.
	 */
	public void handleDices(int rnd1, int rnd2) {
		System.out.println("roll: (" + rnd1 + ", " + rnd2 + ")");
		int value = rnd1 + rnd2;
		mainGameUnit.handleValue(value);
		comeWagersManager.handleValue(value);
	}

	public GameState getState() {
		// The main point is -1 when off and one of 4, 5, 6, 8, 9 or 10 when on.
		return (mainGameUnit.getPoint() > 0) ? GameState.POINT : GameState.COME_OUT;
	}

	/**
	 * Line wagers open only on come out, and come wagers only while a point is on.
	 */
	public boolean isActiveWager(WagerType wagerType) {
		boolean result = false;
		GameState state = getState();
		switch (wagerType) {
		case PASS_LINE:
		case DONT_PASS_BAR:
			result = state == GameState.COME_OUT;
			break;
		case COME:
		case DONT_COME_BAR:
			result = state == GameState.POINT;
			break;
		}
		return result;
	}

	@Override
	public void stateChanged(GameUnit gameUnit) {
		GameState state = getState();
		switch (state) {
		case COME_OUT: {
			gameListener.puckChanged(false, 0);
			break;
		}
		case POINT: {
			gameListener.puckChanged(true, mainGameUnit.getPoint());
			break;
		}
		}
	}

	@Override
	public void wagerWon(Wager wager) {
		gameListener.wagerWon(wager);
	}

	@Override
	public void wagerLost(Wager wager) {
		gameListener.wagerLost(wager);
	}

	/**
	 * The wager is removed from whichever unit holds it; a wager in neither unit is ignored.
	 */
	public void cleanWager(Wager wager) {
		mainGameUnit.cleanWager(wager);
		comeWagersManager.cleanWager(wager);
	}
}
