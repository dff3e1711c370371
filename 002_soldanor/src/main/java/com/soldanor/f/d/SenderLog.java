/*
 * Wraps a Logger2 as a SourceLogger and hands out SenderWriter objects, each built with this log,
 * that tie messages to a sender. The log methods check the level first, then make or adapt a
 * writer and write through it.
 */
package com.soldanor.f.d;

public class SenderLog {

	private final SourceLogger<LogSource> logger;
	
	public SenderLog(com.soldanor.init.Logger2 logger) {
		this.logger = SourceLogger.of(logger);
	}
	
	public SenderLog child(String name) {
		return new SenderLog(logger.child(name));
	}
	
	public SenderWriter writer(String name) {
		return new NamedWriter(this, name);
	}
	
	/**
	 * An AttributedSender's attributes are gathered into a fresh SenderAttributes kept with the
	 * writer. Any other SenderInfo trips the assertion when assertions are on, otherwise it falls
	 * back to a plain named writer.
	 */
	public SenderWriter writer(String name, SenderInfo meta) {
		if (meta instanceof AttributedSender) {
			final AttributedSender attributed = (AttributedSender) meta;
			// collect the attributes of the sender
			final SenderAttributes attributes = new SenderAttributes();
			attributed.addAttributes(attributes);
			return new AttributedWriter(this, name, attributes, attributed);
		} else {
			assert(false);
			return writer(name);
		}
	}

	// conversion from one face to another
	public SenderWriter adopt(SenderWriter from) {
		// Only a NamedSenderWriter is wrapped for this log. Any other writer trips the assertion
		// or falls back to an anonymous writer.
		if (from instanceof NamedSenderWriter) {
			final NamedSenderWriter smart = (NamedSenderWriter) from;
			return new ForeignSenderWriter(this, smart);
		} else {
			assert(false);
			return anonymousWriter();
		}
	}
	
	public SenderWriter anonymousWriter() {
		return new AnonymousWriter(this);
	}
	
	public com.soldanor.init.Logger2 logger() {
		return logger;
	}
	
	public void log(com.soldanor.init.LogLevel level, String message, Throwable t, String sender) {
		// The level check comes first, so no writer is built for a disabled level.
		if (isEnabled(level)) {
			writer(sender).write(level, message, t);
		}
	}
	
	public void log(com.soldanor.init.LogLevel level, String message, String sender) {
		if (isEnabled(level)) {
			writer(sender).write(level, message);
		}
	}
	
	public void log(com.soldanor.init.LogLevel level, String message, Throwable t, SenderWriter meta) {
		if (isEnabled(level)) {
			adopt(meta).write(level, message, t);
		}
	}
	
	public void log(com.soldanor.init.LogLevel level, String message, SenderWriter meta) {
		if (isEnabled(level)) {
			adopt(meta).write(level, message);
		}
	}

	public boolean isEnabled(com.soldanor.init.LogLevel level) {
		return logger.isEnabledFor(level);
	}
}
