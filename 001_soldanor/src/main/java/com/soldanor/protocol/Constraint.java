package com.soldanor.protocol;

/** A constraint on an {@link Option}, turned on or off. */
enum Constraint {
  LIMIT,
  STATE,
  MODE;

  /** This constraint with the given flag. */
  record Flag(Constraint constraint, boolean value) implements Option.Rule {
  }

  Flag of(final boolean value) {
    return new Flag(this, value);
  }
}
