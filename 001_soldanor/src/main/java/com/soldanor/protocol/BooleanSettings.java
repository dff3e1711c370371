/*
 * A Boolean option that starts from its default and adds two fixed constraints.
 */
package com.soldanor.protocol;

final class BooleanSettings extends Option<Boolean> {

  BooleanSettings(final Boolean defaultValue) {
    super(defaultValue);
    this.add(Constraint.STATE.of(false));
    this.add(Constraint.MODE.of(true));
  }
}
