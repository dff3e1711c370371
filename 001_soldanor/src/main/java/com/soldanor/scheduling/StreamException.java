/*
 * A pending result typed over String, TransportException, ConfigException and ItemUpdate, whose
 * message is a fixed prefix followed by the caller's text. StreamOpener attaches completion and
 * failure callbacks to it.
 */
package com.soldanor.scheduling;

import com.soldanor.core.ConfigException;
import com.soldanor.core.async.PendingResult;
import com.soldanor.map.ItemUpdate;
import com.soldanor.session2.TransportException;

public class StreamException extends PendingResult<String, TransportException, ConfigException, ItemUpdate> {
    private static final String prefix;
    static {
        // decodes the obfuscated constant in place
        char[] chars = "".toCharArray();
        int index = 0;
        // Without this guard the do-while would index an empty array; each character is XORed with
        // a key chosen by its position modulo 7.
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 126;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 86;
                    break;
                case 4:
                    mask = 73;
                    break;
                case 5:
                    mask = 17;
                    break;
                default:
                    mask = 12;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (91 ^ mask));
            index++;
        } while (index < chars.length);
        prefix = new String(chars).intern();
    }

    public StreamException(String message) {
        // StringBuilder.append writes the text null for a null message, so a null argument still
        // yields the prefix followed by those four letters.
        super(new StringBuilder(prefix).append(message).toString());
    }

}
