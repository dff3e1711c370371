package com.soldanor.data.map;

/** A session as the tables it subscribes see it: its id and its user. */
public class Session {

    public final String id;
    public final String user;

    public Session(String id, String user) {
        this.id = id;
        this.user = user;
    }

    @Override
    public String toString() {
        return id;
    }
}
