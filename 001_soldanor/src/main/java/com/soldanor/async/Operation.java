/*
 * Tracks one operation's life. It is started once, either by createHandle or by startWith, which
 * binds a dispatcher. It is finished once by onComplete, onError or onFailure, each guarded by
 * assertions on the started and finished flags. Finishing reports to the stored dispatcher
 * context, and to the handle if there is one, under the object's lock. A static string table, set
 * at class load if absent, changes how completion and errors are signalled.
 */
package com.soldanor.async;

/**
 * Base class for operations that can complete without errors.
 * 
 */
public abstract class Operation
{
  private boolean started = false;
  private boolean finished = false;
  private Dispatcher context;
  private Handle handle;

  static
  {
    // Runs once at class load and keeps any table that is already set.
    if (Operation.getStringTable() == null) Operation.setStringTable(new String[3]);
  }

  AbstractInterceptor
    createHandle()
  {
    synchronized (this)
      {
        assert !started;
        started = true;
        handle = new Handle(this, null);
        return handle;
      }
  }

  Outcome
    startWith(Dispatcher dispatcher)
  {
    synchronized (this)
      {
        assert !started;
        started = true;
        this.context = dispatcher;
      }
    // onStart runs after the lock is released, and startWith returns DONE whether or not the
    // operation has finished by then.
    onStart();
    return Outcome.DONE;
  }

  abstract protected void
    onStart();

  protected void onComplete()
  {
    String[] table = getStringTable();
    synchronized(this)
    {
      assert started;
      assert !finished;
      finished = true;
      if (handle != null)
      {
        Handle.finish(handle);
        // without a string table the context is completed as well
        if (table == null)
        {
          context.complete();
        }
      }
      else
      {
        context.complete();
      }
    }
    if (com.soldanor.init.Startup.state() != 0)
    {
      setStringTable(new String[1]);
    }
  }
  
  protected void
    onError(Exception exception)
  {
    // Takes checked errors only; unchecked ones go through onFailure.
    assert !(exception instanceof RuntimeException);
    dispatchError(exception, true);
  }

  protected void
    onFailure(Throwable failure)
  {
    dispatchError(failure, false);
  }

  private void
    dispatchError(Throwable error, boolean checked)
  {
    String[] table = getStringTable();
    synchronized (this)
      {
        assert started;
        assert !finished;
        // finished is set before signalling, so a second finish trips the assertion.
        finished = true;
        if (checked)
          {
            context.signalError(error);
            // without a string table the error is also signalled as a failure
            if (table == null)
              {
                context.signalFailure(error);
              }
          }
        else
          {
            context.signalFailure(error);
          }
        context.complete();
      }
  }

  static Dispatcher
   setContext(Operation operation, Dispatcher disp)
  {
    operation.context = disp;
    return disp;
  }
  
  static Dispatcher
    getContext(Operation operation)
  {
    return operation.context;
  }

 public static void setStringTable(String[] stringTable) {
  Operation.stringTable = stringTable;
 }

 public static String[] getStringTable() {
  return stringTable;
 }

 /**
  * Shared by all operations and read without synchronization.
  */
 private static String[] stringTable;
}
