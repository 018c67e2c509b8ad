/*
 * Command that holds a total and, when executed, updates the application balance with it and then
 * refreshes the ChipsAppState.
 */
package com.ralmetix.craps.command;

import com.ralmetix.craps.CrapsApplication;
import com.ralmetix.craps.states.ChipsAppState;

public class UpdateTotalCommand implements ICommand {

    private final int total;
    
    public UpdateTotalCommand(int total) {
        this.total = total;
    }
    
    @Override
    public void execute(CrapsApplication app) {
        app.updateBalance(total,  0);
        app.getStateManager().getState(ChipsAppState.class).updateBalanceFromTotal();
    }

}
