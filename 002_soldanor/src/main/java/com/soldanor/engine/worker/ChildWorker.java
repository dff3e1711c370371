package com.soldanor.engine.worker;

/**
 * A non-threaded WorkerBase that is owned by another WorkerBase.
 */
class ChildWorker extends WorkerBase {

    private ChildWorker(String protName, Protocol protType, boolean secure,
            boolean enc, WorkerBase parent) {
        super(protName, protType, secure, enc, parent);
    }

    /**
     * Returns {@code false}, as a ChildWorker is not threaded.
     */
    @Override
    public boolean isThreaded() {
        return false;
    }

    /**
     * Returns the Worker of the parent WorkerBase, or {@code null} if there
     * is no parent.
     */
    @Override
    public Worker asWorker() {
        return parent != null ? parent.asWorker() : null;
    }

}
