/*
 * A filter provider that builds a named filter by appending a fixed suffix to the requested name
 * and normalizing the result. The suffix is rebuilt once when the class loads, before openSession
 * can run.
 */
package com.soldanor.protocol;

import com.soldanor.init.InitException;
import com.soldanor.init.Strings;

final class SessionFactory implements FilterProvider {

  private static final String suffix;

  static {
    // The suffix is stored XOR-encoded with a rolling key.
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 31;
          break;
        case 1:
          mask = 35;
          break;
        case 2:
          mask = 12;
          break;
        case 3:
          mask = 121;
          break;
        case 4:
          mask = 33;
          break;
        case 5:
          mask = 66;
          break;
        default:
          mask = 44;
      }
      // The XOR factor is 99 ^ mask, cycling over seven masks. At index 0 it is 99 ^ 31 = 124.
      chars[i] = (char) (chars[i] ^ (99 ^ mask));
    }
    suffix = new String(chars).intern();
  }

  @Override
  public ConnectionFilter openSession(String name) throws InitException {
    // String concatenation turns a null name into "null" followed by the suffix. The suffix is
    // appended before normalization, so Strings.normalize sees the combined text.
    name = name + suffix;
    return new NamedFilter(Strings.normalize(name));
  }
}
