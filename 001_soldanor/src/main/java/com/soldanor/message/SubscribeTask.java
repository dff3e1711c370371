/*
 * Timer task that rebuilds a session's only subscription group from a subscription request,
 * keeping the same group id. It moves state from the old item to the new one, swaps the groups,
 * commits to the session output and sends a command. The session's subscriptions must hold exactly
 * one group, and that group's single item must be non-null. Failures go to the matching session
 * listener method by exception type and are reported against the request given at construction. An
 * AbortedException is swallowed without any notification.
 */
package com.soldanor.message;

import com.soldanor.common.ConfigException;
import com.soldanor.util.MimeType;
import com.soldanor.scheduler.BaseTimer;
import com.soldanor.mpn.MpnException;
import com.soldanor.mpn.MpnRequest;
import com.soldanor.mpn.SubscriptionRequest;
import com.soldanor.client.net.AbortedException;
import com.soldanor.map.ClientContext;
import com.soldanor.registry.map.FormatParser;
import com.soldanor.map.ItemUpdate;
import com.soldanor.h.subscription.SubscriptionGroup;
import com.soldanor.h.subscription.TableSubscription;
import com.soldanor.subscriptions.SubscriptionBuilder;
import com.soldanor.protocol.errors.KeyFieldException;
import com.soldanor.protocol.errors.SubscriptionException;

import java.util.Iterator;

class SubscribeTask extends BaseTimer {
  final SessionState session;
  final SubscriptionRequest subscription;
  final MpnRequest request;

  SubscribeTask(SessionState session, SubscriptionRequest subscription, MpnRequest request) {
    this.session = session;
    this.subscription = subscription;
    this.request = request;
  }

  @Override
  public void run() {
    SubscriptionGroup subscriptionGroup;
    Iterator iterator = session.subscriptions.iterator();

    // Exactly one group is expected
    subscriptionGroup = (SubscriptionGroup) iterator.next();
    // Checked only when assertions are enabled; with an empty collection, the next() call above
    // has already thrown NoSuchElementException.
    assert !iterator.hasNext();

    TableSubscription expired = subscriptionGroup.getSingleItem();
    assert expired != null;

    try {
      // This local shadows the request field. The local is the one CommandSender sends, while
      // every error callback below reports this.request.
      MpnRequest request = MpnRequest.create(
              session.id,
              subscription.requestId,
              subscription.origin);

      // Build the replacement group with the same id
      SubscriptionGroup newGroup =
              SubscriptionGroup.create(
                      subscriptionGroup.getGroupId(),
                      SubscriptionBuilder.EMPTY,
                      MimeType.of(subscription.mode),
                      MimeType.of(subscription.group),
                      subscription.adapter,
                      subscription.selector,
                      subscription.bufferSize,
                      MimeType.of(subscription.schema),
                      subscription.frequency,
                      ClientContext.of(
                              FormatParser.parse(subscription.format),
                              subscription.trigger),
                      null,
                      false,
                      false,
                      null,
                      false,
                      null,
                      false,
                      session.owner);

      // Copies from the expired item to the new group's single item, while the old group is still
      // in the collection and before the replace.
      SessionState.transfer(session, expired, newGroup.getSingleItem());

      // Replace the old group with the new one
      session.subscriptions.replace(subscriptionGroup,
              newGroup);

      // The commit runs before CommandSender.send, and both use the same session output.
      session.subscriptions.commit(session.output);
      CommandSender.send(
              request,
              session.options,
              session.output,
              session.subscriptions,
              session.tables,
              session.listener,
              session.metadata);
    } catch (MpnException e) {
      session.listener.onRequestError(this.request, e);
    } catch (SubscriptionException e) {
      // A SubscriptionException is not expected here. With assertions on, this line fails;
      // otherwise the error is reported as a ConfigException carrying the original message, with
      // true as its second argument.
      assert false;
      session.listener.onConfigError(this.request, new ConfigException(e.getMessage(), true));
    } catch (KeyFieldException e) {
      session.listener.onKeyFieldError(this.request, e);
    } catch (ConfigException e) {
      session.listener.onConfigError(this.request, e);
    } catch (ItemUpdate e) {
      session.listener.onItemUpdateError(this.request, e);
    } catch (AbortedException e) {
    }
  }
}
