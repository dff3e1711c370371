package com.soldanor.util.buffer;

/** The value of a field that is written together with the name of the field. */
public class NamedDescriptor extends ValueItem {
    private final String name;

    public NamedDescriptor(String name, byte[] bytes) {
        super(bytes);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
