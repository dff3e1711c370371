package com.soldanor.scheduler;

/** Tag type of the accessor constructor of {@link PeriodicTask}. */
final class PeriodicTaskAccess {
    private PeriodicTaskAccess() {
    }
}
