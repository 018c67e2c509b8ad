/*
 * Command that holds an array of balance items and, when executed, passes it to ChipsAppState's
 * updateFreeChips.
 */
package com.ralmetix.craps.command;

import com.ralmetix.craps.CrapsApplication;
import com.ralmetix.craps.data.BalanceItem;
import com.ralmetix.craps.states.ChipsAppState;

public class UpdateFreeChipsCommand implements ICommand {

    private final BalanceItem[] balanceItems;
    
    public UpdateFreeChipsCommand(BalanceItem[] balanceItems) {
        this.balanceItems = balanceItems;
    }

    @Override
    public void execute(CrapsApplication app) {
        // Needs ChipsAppState to be attached, because getState returns null when it is absent.
        app.getStateManager().getState(ChipsAppState.class).updateFreeChips(balanceItems);
    }

}
