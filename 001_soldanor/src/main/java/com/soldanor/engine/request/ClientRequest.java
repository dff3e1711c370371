package com.soldanor.engine.request;

/** The client's part of a session request: the user it names and the adapter group it asks for. */
public class ClientRequest {
    private final String name;
    private final String group;

    public ClientRequest(String name, String group) {
        this.name = name;
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }
}
