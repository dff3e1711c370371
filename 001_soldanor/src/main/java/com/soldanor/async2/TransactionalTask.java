package com.soldanor.async2;

/** The class whose assertion status the timer callbacks follow. */
final class TransactionalTask {
    private TransactionalTask() {
    }
}
