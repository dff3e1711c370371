package com.soldanor.protocol;

/** The factory of the {@link ItemFilter}s of one kind (1: by handshake, 2: by login). */
final class IndexedFilterFactory implements FilterFactory {

    final int variant;

    IndexedFilterFactory(int variant) {
        this.variant = variant;
    }
}
