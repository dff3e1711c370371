package com.soldanor.core.util;

import com.soldanor.session.control.Controller;

/** A task that a controller runs with an argument of its own. */
public abstract class ControllerTask {

    protected final Controller controller;

    protected ControllerTask(Controller controller) {
        this.controller = controller;
    }

    /** Runs the task with the controller's argument. */
    public abstract void execute(Object arg);
}
