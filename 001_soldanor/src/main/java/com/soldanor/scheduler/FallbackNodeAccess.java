package com.soldanor.scheduler;

/** Tag type of the accessor constructor of {@link FallbackNode}. */
final class FallbackNodeAccess {
    private FallbackNodeAccess() {
    }
}
