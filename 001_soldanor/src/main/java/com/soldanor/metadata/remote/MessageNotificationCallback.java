package com.soldanor.metadata.remote;

import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;

/** The end of an asynchronous message notification: one of the methods is called, once. */
public interface MessageNotificationCallback {
    void onSuccess();

    void onCreditsException(CreditsException e);

    void onNotificationException(NotificationException e);

    void onFailure(MetadataFailureException e);
}
