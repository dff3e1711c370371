/*
 * Response callback that can log each reply. Then, if the owning cache's settings are enabled, it
 * builds a subscription for the context's name and id and dispatches it as pending through the
 * cache's dispatcher.
 */
package com.soldanor.session.cache;

import com.soldanor.d.s.ItemGroup;
import com.soldanor.data.protocol.ResponseCallback;
import com.soldanor.data.protocol.Subscription;
import com.soldanor.session.listener.ActiveSubscription;
import com.soldanor.scheduling.StreamException;

class PageLoader extends ResponseCallback
{
  final PageCache owner;
  final com.soldanor.subscriptions.Subscription context;

  PageLoader(PageCache owner, StreamException stream, com.soldanor.subscriptions.Subscription context)
  {
    super(stream);
    this.owner = owner;
    this.context = context;
  }

  @Override
  public void onResponse(Object response)
  {
    // A response that is not a String throws ClassCastException here, while a null response passes
    // on as a null message.
    loadPage((String)response);
  }

  public void loadPage(String message)
  {
    if (message != null)
    {
      this.context.logger.info(logPrefix + this.context.getId());
    }
    if (PageCache.settingsOf(this.owner).enabled)
    {
      // Through string concatenation a null name becomes the text "null" rather than failing.
      ItemGroup group = new ItemGroup("" + this.context.getName() + "");
      // A null context id throws NullPointerException from intValue before anything is dispatched.
      Subscription subscription = RequestFactory.create(PageCache.getTarget(), group, new ItemGroup(this.context.getId().intValue()), 0, 0, -2, -2);
      this.owner.getDispatcher().dispatch(new ActiveSubscription(subscription, true));
    }
  }

  static private final String logPrefix = "";

}
