package com.soldanor.scheduling;

/** The owner of lock sections (see {@link LockSectionBase}); the first commit uses it only as that owner. */
class Queue {
}
