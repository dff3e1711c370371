/*
 * Callbacks for a status text, a key-value pair, a list of strings, a subscription request that
 * may fail with SessionException, and deletion or removal by id.
 */
package com.soldanor.session.listener;

import com.soldanor.subscriptions.SubscriptionBuilder;
import com.soldanor.subscriptions.SubscriptionOptions;

import java.util.List;

public interface SessionCallbacks
{
  public void onStatus(String status);

  public void onPair(String key, String value);

  public void onList(List<String> items);

  public void onSubscribe(SubscriptionBuilder builder, SubscriptionOptions options) throws SessionException;

  public void onDelete(String id);

  public void onRemove(String id);

}
