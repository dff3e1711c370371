package com.soldanor.session.control;

/** What runs the control tasks of a session; a task keeps the controller it was made for. */
public interface Controller {
}
