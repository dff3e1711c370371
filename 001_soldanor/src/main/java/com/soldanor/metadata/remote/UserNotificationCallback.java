package com.soldanor.metadata.remote;

import com.soldanor.interfaces.metadata.AccessException;
import com.soldanor.interfaces.metadata.CreditsException;

/** The end of an asynchronous user check: one of the methods is called, once. */
public interface UserNotificationCallback {
    void onSuccess();

    void onAccessException(AccessException e);

    void onCreditsException(CreditsException e);

    void onFailure(MetadataFailureException e);
}
