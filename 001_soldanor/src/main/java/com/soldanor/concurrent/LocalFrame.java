package com.soldanor.concurrent;

/** The frame flag of the timer tasks: 0, the tasks run only when due. */
final class LocalFrame {
    private static volatile int frame;

    private LocalFrame() {
    }

    static int is() {
        return frame;
    }
}
