package com.soldanor.data;

/** The text a client sent in a message of its session. */
public class ItemMessage {

    private final String content;

    public ItemMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /** The text cut to at most {@code max} characters, for the log. */
    public String describe(int max) {
        return content.length() <= max ? content : content.substring(0, max) + "...";
    }
}
