/*
 * Completion hook that checks whether the owning chain holds an error and, if so, clears it and
 * hands it to the callback.
 */
package com.soldanor.async;

class ErrorNotifier implements Completable {
    
    final AsyncChain owner;
    
    final Callback handler;
    
    ErrorNotifier(AsyncChain owner, Callback handler) {
      this.owner = owner;
      this.handler = handler;
    }

    @Override
    public void complete() {
      if (AsyncChain.getError(owner) != null) {
        //In this case, operation completed with error: notify it
        Throwable error = AsyncChain.getError(owner);
        // The error is cleared before notifying, so a later complete() call does not deliver the
        // same error again.
        AsyncChain.setError(owner, null);
        handler.onError(error);
      }
    }

  }
