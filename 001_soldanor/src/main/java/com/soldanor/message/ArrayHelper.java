package com.soldanor.message;

import com.soldanor.init.Logger;

/** What a request handler is handed with the request it serves: the logger the request is traced on. */
public class ArrayHelper {
  private final Logger logger;

  public ArrayHelper(Logger logger) {
    this.logger = logger;
  }

  public Logger getLogger() {
    return logger;
  }
}
