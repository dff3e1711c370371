/*
 * A Long option that starts from its default and adds one limit constraint.
 */
package com.soldanor.protocol;

final class LongOption extends Option<Long> {

  LongOption(final Long defaultValue) {
    super(defaultValue);
    this.add(Constraint.LIMIT.of(true));
  }
}
