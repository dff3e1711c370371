package com.soldanor.scheduler;

/** Extra facilities that a host may offer; {@link ConnectionHost#getExtra()} gives none by default. */
public interface HostExtra {
}
