/*
 * Defines one action that works on the running application when it is executed.
 */
package com.ralmetix.craps.command;

import com.ralmetix.craps.CrapsApplication;

public interface ICommand {

    public void execute(CrapsApplication app);
    
}
