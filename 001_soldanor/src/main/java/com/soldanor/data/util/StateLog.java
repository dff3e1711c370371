package com.soldanor.data.util;

/** The state an event handler keeps of what it received. */
public class StateLog {
}
