/*
 * An Integer option that starts from the given default and adds one keyed constraint, whose key
 * string is rebuilt once when the class loads.
 */
package com.soldanor.protocol;

final class IntegerOption extends Option<Integer> {

  private static final String integerKey;

  static {
    // The key is stored XOR-encoded with a rolling key.
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 77;
          break;
        case 1:
          mask = 90;
          break;
        case 2:
          mask = 95;
          break;
        case 3:
          mask = 114;
          break;
        case 4:
          mask = 96;
          break;
        case 5:
          mask = 23;
          break;
        default:
          mask = 71;
      }
      // Each char is XORed with 100 ^ mask, and the mask repeats every seven chars. At index 0 the
      // factor is 100 ^ 77 = 41, and index 7 uses it again.
      chars[i] = (char) (chars[i] ^ (100 ^ mask));
    }
    integerKey = new String(chars).intern();
  }

  IntegerOption(Integer defaultValue) {
    super(defaultValue);
    this.add(KeyedConstraint.DEFAULT.forKey(integerKey));
  }
}
