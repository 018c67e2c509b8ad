/*
 * Settles pass and don't pass wagers for one point cycle. Wagers go into two lists, and each roll
 * first locks them against removal and then resolves either the come-out roll or, once a point is
 * set, only the point or a seven. Outcomes go to the listener one wager at a time, settled lists
 * are emptied, and setting or clearing the point is reported as a state change. Subclasses
 * override handlePoint and clearPoint to change what a point does.
 */
package com.ralmetix.craps.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameUnit {

	protected final List<Wager> passWagers = new ArrayList<Wager>();
	protected final List<Wager> dontPassWagers = new ArrayList<Wager>();
	/**
	 * -1 means no point; a positive value is the number that must repeat.
	 */
	private int point = -1;
	private IEventListener eventListener;

	public GameUnit(IEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setEventListener(IEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	/**
	 * A new wager stays removable until the next roll locks it.
	 */
	public Wager createWager(int amount, boolean pass) {
		Wager wager = new Wager(amount, pass);
		wager.setCanRemove(true);
		if (pass) {
			passWagers.add(wager);
		} else {
			dontPassWagers.add(wager);
		}
		return wager;
	}

	/**
	 * Locking every current wager first means any wager still in place after this roll can no
	 * longer be taken back.
	 */
	public void handleValue(int value) {
		Iterator<Wager> iter = passWagers.iterator();
		while (iter.hasNext()) {
			Wager wager = iter.next();
			wager.setCanRemove(false);
		}
		iter = dontPassWagers.iterator();
		while (iter.hasNext()) {
			Wager wager = iter.next();
			wager.setCanRemove(false);
		}

		if (point > 0) {
			handlePointValue(value);
		} else {
			handleComeOutRoll(value);
		}
	}

	public int getPoint() {
		return point;
	}

	public boolean hasWagers() {
		return !passWagers.isEmpty() || !dontPassWagers.isEmpty();
	}

	/**
	 * Rolls other than the point and 7 leave every wager in place.
	 */
	private void handlePointValue(int value) {
		if (value == point) {
			handlePointWin();
		} else if (value == 7) {
			handleSevenOut();
		}
	}

	/**
	 * Pass loses on 2, 3 and 12 and wins on 7 and 11, and any other sum sets the point; sums
	 * outside 2 to 12 throw.
	 */
	private void handleComeOutRoll(int value) {
		switch (value) {
		case 2:
		case 3:
		case 12: {
			handleLost(value);
			break;
		}

		case 4:
		case 5:
		case 6:
		case 8:
		case 9:
		case 10: {
			handlePoint(value);
			break;
		}
		case 7:
		case 11: {
			handleWon();
			break;
		}
		default: {
			throw new RuntimeException("Must not be here");
		}
		}
	}

	protected void handlePoint(int value) {
		point = value;
		eventListener.stateChanged(this);
	}

	/**
	 * Every pass wager loses; don't pass wagers win even money, except on 12, where they stay in
	 * their list unsettled.
	 */
	private void handleLost(int value) {
		Iterator<Wager> iter = passWagers.iterator();
		while (iter.hasNext()) {
			Wager wager = iter.next();
			eventListener.wagerLost(wager);
		}
		passWagers.clear();

		if (value != 12) {
			iter = dontPassWagers.iterator();
			while (iter.hasNext()) {
				Wager wager = iter.next();
				// The win equals the stake, so a wager of 10 wins 10.
				wager.setWonAmount(wager.getAmount());
				eventListener.wagerWon(wager);
			}
			dontPassWagers.clear();
		}
	}

	/**
	 * Pass wins even money and don't pass loses, on a come-out 7 or 11 and when the point repeats.
	 */
	private void handleWon() {
		Iterator<Wager> iter = passWagers.iterator();
		while (iter.hasNext()) {
			Wager wager = iter.next();
			wager.setWonAmount(wager.getAmount());
			eventListener.wagerWon(wager);
		}
		passWagers.clear();

		iter = dontPassWagers.iterator();
		while (iter.hasNext()) {
			Wager wager = iter.next();
			eventListener.wagerLost(wager);
		}
		dontPassWagers.clear();
	}

	private void handlePointWin() {
		handleWon();
		clearPoint();
	}

	private void handleSevenOut() {
		// The point is never 12, so every don't pass wager wins on a seven-out.
		handleLost(point);
		clearPoint();
	}

	protected void clearPoint() {
		point = -1;
		eventListener.stateChanged(this);
	}

	/**
	 * Matches by identity, checking pass and then don't pass, and reports whether the wager was
	 * found.
	 */
	public boolean cleanWager(Wager wager) {
		Iterator<Wager> iter = passWagers.iterator();
		while (iter.hasNext()) {
			Wager item = iter.next();
			if (item == wager) {
				iter.remove();
				return true;
			}
		}
		iter = dontPassWagers.iterator();
		while (iter.hasNext()) {
			Wager item = iter.next();
			if (item == wager) {
				iter.remove();
				return true;
			}
		}
		return false;
	}

	/**
	 * Receives each settled wager and each point set or clear.
	 */
	public interface IEventListener {
		void stateChanged(GameUnit gameUnit);
		void wagerWon(Wager wager);
		void wagerLost(Wager wager);
	}
}
