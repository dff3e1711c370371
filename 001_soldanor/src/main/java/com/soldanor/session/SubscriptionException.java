package com.soldanor.session;

/** Thrown when a session cannot take a request any more. */
public class SubscriptionException extends Exception {

    public SubscriptionException(String message) {
        super(message);
    }

    private com.soldanor.session.scheduling.RequestStatus status;
    private String itemName;

    /** A refusal of a subscription, with the status that refused it. */
    public SubscriptionException(com.soldanor.session.scheduling.RequestStatus status, String message, String itemName) {
        this(status, message, itemName, null);
    }

    public SubscriptionException(com.soldanor.session.scheduling.RequestStatus status, String message, String itemName,
            String info) {
        super(message + itemName + (info == null ? "" : " " + info));
        this.status = status;
        this.itemName = itemName;
    }

    public com.soldanor.session.scheduling.RequestStatus getStatus() {
        return status;
    }

    public String getItemName() {
        return itemName;
    }
}
