package com.soldanor.push.delivery;

/** Contents that are not updates but mark a point of the sequence of updates. */
final class UpdateMarkers {

    /** Ends the updates that make up a snapshot */
    static final Object END = new Object() {
        @Override
        public String toString() {
            return "END";
        }
    };

    private UpdateMarkers() {
    }
}
