package com.soldanor.metadata.remote;

import com.soldanor.interfaces.metadata.MpnDeviceInfo;
import com.soldanor.interfaces.metadata.TableInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The forms of the provider's methods that only some providers have: the delegate method that
 * stands for each, and the name and parameters of the provider's method.
 */
enum PlaceholderMethod {
    GETITEMS_PH1("getItemsPlaceholder", "getItems", String.class, String.class, String.class, String.class),
    NOTIFYNEWTABLES_PH1(null, "notifyNewTables", String.class, String.class, TableInfo[].class, String.class),
    NOTIFYMPNTRIGGERFIRED_PH1("notifyMpnTriggerFired", "notifyMpnTriggerFired", MpnDeviceInfo.class, String.class,
            String.class, List.class, List.class, String.class, String.class, boolean.class),
    ASYNCNOTIFYUSER_PH1("asyncNotifyUser", "notifyUser", String.class, String.class, Map.class, String.class,
            CompletableFuture.class),
    ASYNCNOTIFYUSERMESSAGE_PH1("asyncNotifyUserMessage", "notifyUserMessage", String.class, String.class,
            String.class, CompletableFuture.class);

    /** The name of the MetadataDelegate method that calls it (null: none). */
    final String delegateName;
    final String name;
    final Class<?>[] parameterTypes;

    PlaceholderMethod(String delegateName, String name, Class<?>... parameterTypes) {
        this.delegateName = delegateName;
        this.name = name;
        this.parameterTypes = parameterTypes;
    }

    /** The placeholders by the name of their delegate method (the first of a name, as values() gives them). */
    private static final Map<String, PlaceholderMethod> BY_DELEGATE;

    static {
        Map<String, PlaceholderMethod> byDelegate = new HashMap<>();
        for (PlaceholderMethod m : values()) {
            if (m.delegateName != null) {
                byDelegate.putIfAbsent(m.delegateName, m);
            }
        }
        // Map.copyOf: get(null) throws NullPointerException, as the former delegateName.equals did
        BY_DELEGATE = Map.copyOf(byDelegate);
    }

    /** The placeholder that the delegate method stands for, or null. */
    static PlaceholderMethod forDelegate(String delegateName) {
        return BY_DELEGATE.get(delegateName);
    }
}
