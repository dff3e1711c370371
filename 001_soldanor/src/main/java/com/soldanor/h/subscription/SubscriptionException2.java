/*
 * Server error tied to the subscription group it concerns, if there is one. The message-only
 * constructor leaves the group null, so getGroup callers must handle null.
 */
package com.soldanor.h.subscription;

import com.soldanor.common.ServerException;

public class SubscriptionException2 extends ServerException {

	private final SubscriptionGroup group;
	
	public SubscriptionException2(String message, SubscriptionGroup group) {
		super(message);
		this.group = group;
	}
	
	public SubscriptionException2(String message) {
		super(message);
		this.group = null;
	}

	public SubscriptionGroup getGroup() {
		return this.group;
	}
}
