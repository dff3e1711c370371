package com.soldanor.metrics;

/** The shared state of a {@link NamedGauge}: a {@link TimedGauge} of the gauge's name. */
public class TimedGaugeEntry extends TimedGauge {
    public TimedGaugeEntry(String name, TimedGauge parent) {
        super(name);
    }
}
