package com.soldanor.session2;

/** The binding of a session to the connection that currently serves it. */
public interface Binding {
}
