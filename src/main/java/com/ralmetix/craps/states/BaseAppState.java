/*
 * Gives subclassed app states a typed CrapsApplication reference, captured when the state manager
 * initializes them.
 */
package com.ralmetix.craps.states;

import com.jme3.app.Application;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.ralmetix.craps.CrapsApplication;

public abstract class BaseAppState extends AbstractAppState {

    protected CrapsApplication app;

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        // The cast throws ClassCastException if the state is attached to any other Application
        // type.
        this.app = (CrapsApplication)app;
    }
}
