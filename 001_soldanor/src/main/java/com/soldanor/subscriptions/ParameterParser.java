package com.soldanor.subscriptions;

import com.soldanor.util.MimeType;
import com.soldanor.protocol.RequestData;
import com.soldanor.protocol.errors.KeyFieldException;

/** Reads the typed parameters of a control request. */
final class ParameterParser {

    private ParameterParser() {
    }

    /** The parameter as a decimal integer; null if absent and not required. */
    static Integer getInteger(RequestData request, String name, boolean required) throws KeyFieldException {
        MimeType value = request.getParameter(name);
        if (value == null) {
            if (required) {
                throw new KeyFieldException("missing parameter " + name, ErrorCodes.SUBSCRIPTION_ERROR);
            }
            return null;
        }
        try {
            return Integer.valueOf(value.getValue().trim());
        } catch (NumberFormatException e) {
            throw new KeyFieldException("not a number: " + value.abbreviate(30), ErrorCodes.SUBSCRIPTION_ERROR);
        }
    }
}
