/*
 * Holds a prefix, a key and a marker, and joins the prefix and the marker into one string through
 * a separator fixed at class load.
 */
package com.soldanor.push.delivery;

import com.soldanor.common.subscription.Marker;

class ItemKey {

    public String prefix;
    public String key;
    public Marker marker;

    /**
     * Built once by the static block below and interned, so all instances share one separator
     * string.
     */
    private static final String separator;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        if (chars.length > 0)
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 82;
                    break;
                case 4:
                    key = 55;
                    break;
                case 5:
                    key = 60;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (36 ^ key));
            i++;
        } while (i < chars.length);
        separator = new String(chars).intern();
    }

    private ItemKey() {
    }

    public String toKeyString() {
        // String concatenation writes a null prefix or marker as "null"; the key field takes no
        // part in the result.
        return prefix + separator + marker;
    }
}
