/*
 * Cuts doubles to three decimal places and builds one logger at class load from three unpacked
 * names, returned by getLogger.
 */
package com.soldanor.metrics;

import com.soldanor.init.Logger;

public class NumericUtils {
  
 private NumericUtils() {}
 
 public static Double truncate(double value) {
  // The long cast drops digits toward zero, so 1.23456 gives 1.234 and -1.23456 gives -1.234.
  return Double.valueOf(((long) (value * 1000D)) / 1000D);
 }
 
 public static Double truncateToMinimum(double value) {
  long v = (long) (value * 1000D);
  
  // Any value truncating to zero thousandths, such as 0.0004 or -0.0009, becomes 0.001.
  if (v == 0L)
   v = 1L;
  
  return Double.valueOf(v / 1000D);
 }
 
 private static final Logger logger;

 static {
  /* Three encoded names packed in one string: the first is 13 chars
   * long, each of the others is preceded by a char holding its length. */
  final String packed = "";
  final String[] names = new String[3];
  int count = 0;
  int pos = 0;
  int length = 13;
  while (true) {
   if (packed.isEmpty()) break;
   final char[] chars = packed.substring(pos, pos + length).toCharArray();
   int i = 0;
   do {
    final int mask;
    switch (i % 7) {
     case 0: mask = 90; break;
     case 1: mask = 8; break;
     case 2: mask = 84; break;
     case 3: mask = 31; break;
     case 4: mask = 43; break;
     case 5: mask = 117; break;
     default: mask = 103; break;
    }
    chars[i] = (char) (chars[i] ^ (87 ^ mask));
   } while (++i < chars.length);
   names[count++] = new String(chars).intern();
   pos += length;
   if (pos >= packed.length())
    break;
   // The next segment's length is taken from the char itself, which the loop then skips.
   length = packed.charAt(pos);
   ++pos;
  }
  logger = Logger.create(names[1], names[0], names[2]);
 }
 
 static Logger getLogger()
 {
  return logger;
 }
}
