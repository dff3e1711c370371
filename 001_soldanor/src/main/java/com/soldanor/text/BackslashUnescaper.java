package com.soldanor.text;

import com.soldanor.util.Unescaper;

/**
*
* Unescapes STRINGs with BACKSLASH as escape char.
*
*/
final class BackslashUnescaper implements Unescaper {

    /**
     * Unescapes given STRING with BACKSLASH as escape char.
     * 
     * @param value the STRING to un-escape.
     * @return the un-escaped STRING.
     */
    @Override
    public String unescape(String value) {
        StringBuilder sb = new StringBuilder(value.length());

        int offset = 0;
        for (;;) {
            int i = value.indexOf('\\', offset);
            if (i == -1) {
                break;
            }
            sb.append(value.substring(offset, i));
            sb.append(value.charAt(i + 1));
            offset = i + 2;
        }
        sb.append(value.substring(offset));
        return sb.toString();
    }
}
