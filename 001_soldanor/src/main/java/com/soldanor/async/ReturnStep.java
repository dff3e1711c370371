package com.soldanor.async;

/**
 * Step that starts an operation within a dispatcher.
 */
class ReturnStep
  implements Step
{
  final Dispatcher context;
  final Operation operation;

  ReturnStep(Dispatcher context, Operation operation)
  {
    this.context = context;
    this.operation = operation;
  }

  @Override
public Outcome
    evaluate()
  {
    assert !Dispatcher.isDone(context);
    // An operation starts once only; startWith asserts it was not started before.
    return operation.startWith(context);
  }
}
