/*
 * A Boolean option that starts from the given default and registers one keyed constraint, whose
 * key string is rebuilt once when the class loads.
 */
package com.soldanor.protocol;

final class BooleanOption extends Option<Boolean> {

  private static final String booleanKey;

  static {
    // The key is stored XOR-encoded with a rolling key.
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 84;
          break;
        case 1:
          mask = 56;
          break;
        case 2:
          mask = 76;
          break;
        case 3:
          mask = 104;
          break;
        case 4:
          mask = 9;
          break;
        case 5:
          mask = 117;
          break;
        default:
          mask = 108;
      }
      // Each char is XORed with 51 ^ mask, and mask cycles through seven values by index. At index
      // 0 the factor is 51 ^ 84 = 103, and index 7 reuses it.
      chars[i] = (char) (chars[i] ^ (51 ^ mask));
    }
    booleanKey = new String(chars).intern();
  }

  BooleanOption(final Boolean defaultValue) {
    super(defaultValue);
    this.add(KeyedConstraint.DEFAULT.forKey(booleanKey));
  }
}
