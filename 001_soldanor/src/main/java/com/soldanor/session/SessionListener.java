package com.soldanor.session;

import com.soldanor.session.listener.TimeoutListener;

/** The listener of a started session: told each time the session's keep-alive time passes. */
public interface SessionListener extends TimeoutListener {
}
