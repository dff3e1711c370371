package com.soldanor.protocol;

/** A constraint on an {@link Option} that names the key it stands under. */
enum KeyedConstraint {
  DEFAULT;

  /** This constraint for the given key. */
  record Keyed(KeyedConstraint constraint, String key) implements Option.Rule {
  }

  Keyed forKey(final String key) {
    return new Keyed(this, key);
  }
}
