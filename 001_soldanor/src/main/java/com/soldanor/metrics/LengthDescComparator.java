package com.soldanor.metrics;

import java.util.Comparator;

final class LengthDescComparator implements Comparator<String> {
 @Override
 public int compare(String s1, String s2) {
  /* Ordina per:
   * - lunghezza, decrescente
   * - ordine alfabetico, crescente
   * 
   * Le stringhe nulle non sono gestite.
   */
  int res = s2.length() - s1.length();
  
  return res != 0
         ? res 
         : s1.compareTo(s2);
 }
}
