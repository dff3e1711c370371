package com.soldanor.metrics;

/** An MBean whose figures are refreshed by {@link #takeSample()}, called at every sampling period. */
public abstract class SampledMBean extends BasicMBean {
    public abstract void takeSample();
}
