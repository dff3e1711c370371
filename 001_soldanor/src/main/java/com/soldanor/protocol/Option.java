package com.soldanor.protocol;

import java.util.ArrayList;
import java.util.List;

/** A setting of the protocol: its default value and the constraints put on it. */
abstract class Option<T> {

  /** A constraint that an option carries. */
  interface Rule {
  }

  private final T defaultValue;

  private final List<Rule> rules = new ArrayList<>();

  Option(final T defaultValue) {
    this.defaultValue = defaultValue;
  }

  final void add(final Rule rule) {
    this.rules.add(rule);
  }
}
