package com.soldanor.async2;

/** Tag type of the accessor constructor of {@link CallCounter}. */
final class IndexedTask {
    private IndexedTask() {
    }
}
