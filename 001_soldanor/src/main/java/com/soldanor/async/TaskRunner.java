/*
 * Completion hook that runs a step with the chain's current error, which may be null. Any
 * RuntimeException or Error the step throws becomes the chain's new error.
 */
package com.soldanor.async;

class TaskRunner implements Completable {
    
    final AsyncChain owner;
    
    final CompletionStep handler;
    
    TaskRunner(AsyncChain owner, CompletionStep handler) {
      this.owner = owner;
      this.handler = handler;
    }

    @Override
    public void complete() {
      // The chain must be ready before the step runs; this is only checked when assertions are
      // enabled.
      assert AsyncChain.isReady(owner);
      try {
        handler.run(AsyncChain.getError(owner));
      } catch (RuntimeException rex) {
        AsyncChain.setError(owner, rex);
      } catch (Error er) {
        AsyncChain.setError(owner, er);
      }
    }

  }
