package com.ralmetix.craps.states;

import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.ralmetix.craps.model.CrapsGame;
import com.ralmetix.craps.model.Wager;
import com.ralmetix.craps.model.WagerType;

/**
 * Responsible for the game logic related to bets and dice rolls.
 *
 */
public class GameAppState extends BaseAppState {

    private CrapsGame crapsGame;
    private Integer firstValue;

    public GameAppState() {
        setEnabled(true);
    }

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        crapsGame = new CrapsGame(this.app);
    }

    /**
     * Each die reports its value once per roll. The first value is held until the second arrives;
     * then both are passed to the game and the holder is cleared for the next roll.
     */
    public void handleValue(int value) {
        if (firstValue == null) {
            firstValue = value;
        } else {
            crapsGame.handleDices(firstValue, value);
            firstValue = null;
            app.hideRollingTip();
        }
    }

    /**
     * Checks if this wager type is active.
     * @return <code>true</code> if this wager type is active on the board
     */
    public boolean isActiveWager(WagerType wagerType) {
        return crapsGame.isActiveWager(wagerType);
    }

    /**
     * Creates a new wager on a table.
     */
    public Wager createWager(WagerType wagerType, int amount) {
        return crapsGame.createWager(wagerType, amount);
    }

    /**
     * Removes a wager from a board.
     */
    void cleanWager(Wager wager) {
        crapsGame.cleanWager(wager);
    }

}
