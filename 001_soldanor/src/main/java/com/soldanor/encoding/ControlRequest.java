/*
 * Builds a control command for one subscription and sends it on the session's channel. The command
 * holds the command token, the subscription name, an item group made from the subscription id and,
 * when the session carries payloads, an escaped payload. execute forwards to sendControl, and
 * logPrefix is used only in the warning for a payload the session will not carry.
 */
package com.soldanor.encoding;

import com.soldanor.util.buffer.MessageBuffer;
import com.soldanor.core.util.ControllerTask;
import com.soldanor.core.util.Escaper;
import com.soldanor.d.s.ItemGroup;
import com.soldanor.init.Counter;
import com.soldanor.session.listener.ActiveSubscription;
import com.soldanor.session.control.Controller;
import com.soldanor.subscriptions.Subscription;

/**
 * Builds a control command for a subscription and hands it to the session.
 */
class ControlRequest extends ControllerTask
{
	private final static String logPrefix;
    final Session session;
	final Subscription subscription;
    
	static {
		// decodes the log prefix; a string of at most one char is decoded before the length check
		char[] cs = "".toCharArray();
		int length = cs.length;
		int i = 0;
		boolean decode = length == 1;
		while (true) {
			if (decode) {
				// Each char is XORed with 94 combined with one of seven keys, picked by its index
				// modulo 7.
				cs[i] = (char) (cs[i] ^ (94 ^ (i % 7 != 0 ? i % 7 != 1 ? i % 7 != 2 ? i % 7 != 3 ? i % 7 != 4 ? i % 7 != 5 ? 99 : 77 : 14
						: 63 : 91 : 41 : 24)));
				i++;
			}
			if (length <= i) {
				break;
			}
			decode = true;
		}
		logPrefix = new String(cs).intern();
	}

	ControlRequest(Session session, Controller controller, Subscription subscription)
	{
		super(controller);
		this.session = session;
		this.subscription = subscription;
	}

	/**
	 * Builds the control command for the subscription and sends it through the session.
	 */
	public void sendControl(String str)
	{
		Counter[] initflags = TaskBatch.getInitFlags();
		String payload;
		// With payload support, a non-null str is escaped and kept while the init flags exist, and
		// a null str gives an empty payload. Without payload support, a non-null str is dropped
		// with a warning that names the subscription id.
		build: {
			if (Session.hasPayload(session)) {
				if (str != null) {
					payload = Escaper.escape(str);
					if (initflags != null) {
						break build;
					}
				}
				payload = "";
				if (initflags != null) {
					break build;
				}
			}
			if (null != str) {
				subscription.logger.warn(logPrefix + subscription.getId());
			}
			payload = "";
		}
		// The initial capacity covers the name and the payload plus 20 for the rest, so a 6-char
		// name and a 10-char payload give 36.
		MessageBuffer b = new MessageBuffer(20 + subscription.getName().length() + payload.length());
		b.appendToken(Session.getCommand());
		b.appendDelimiter(Session.getSeparator());
		b.appendString(subscription.getName());
		b.appendDelimiter(Session.getSeparator());
		b.appendToken(new ItemGroup(subscription.getId().intValue()));
		if (Session.hasPayload(session)) {
			b.appendDelimiter(Session.getSeparator());
			b.appendString(payload);
		}
		session.getChannel().send(new ActiveSubscription(b, true));
		// When Counter reports zero, the shared init flags are replaced by a one-element array,
		// which keeps them non-null.
		if (Counter.getCount() == 0) {
			TaskBatch.setInitFlags(new Counter[1]);
		}
	}

	@Override
	public void execute(Object str)
	{
		// A non-String argument fails the cast with ClassCastException.
		sendControl((String) str);
	}

}
