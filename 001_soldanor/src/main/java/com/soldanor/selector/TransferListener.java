package com.soldanor.selector;

/**
 * Notified of the bytes that a connection moves; the static methods accept a null listener.
 */
public interface TransferListener {
    /** Before a write of the given number of bytes. */
    void beforeWrite(int bytes);

    /** After bytes were read or written. */
    void transferred(int bytes);

    /** When input already buffered is handed over without a read. */
    void bufferedInput();

    /** When the work on the connection advanced without moving application bytes. */
    void progress();

    static void onTransferred(TransferListener l, int bytes) {
        if (l != null) {
            l.transferred(bytes);
        }
    }

    static void notifyTransferred(TransferListener l, int bytes) {
        onTransferred(l, bytes);
    }

    static void onBufferedInput(TransferListener l) {
        if (l != null) {
            l.bufferedInput();
        }
    }

    static void notifyProgress(TransferListener l) {
        if (l != null) {
            l.progress();
        }
    }
}
