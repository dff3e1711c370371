/*
 * Builds metric keys for connection close reasons by joining each reason's category and detail
 * with a separator constant, which is produced once at class initialization by running a stored
 * string through decode, a per-character XOR keyed by position.
 */
package com.soldanor.jmx;

import com.soldanor.metrics.KeyProvider;
import com.soldanor.listener.CloseReason;

/**
 * Key provider for close reasons.
 */
class ConnectionKeyProvider extends KeyProvider<CloseReason>
{
    final ServerSocket$SocketHelper socketHelper;
    
    
    ConnectionKeyProvider(ServerSocket$SocketHelper socketHelper)
    {
        this.socketHelper = socketHelper;
    }
    
    
    @Override
    public String getKey(CloseReason r) 
    {
        // The separator sits between category and detail, so reasons in one category share a
        // common key prefix.
        return r.getCategory() + keySeparator + r.detail;
    }

    
    private final static String keySeparator = decode("");


    /** Decodes an obfuscated string constant. */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        // Returns early on empty input, since the do-while body runs before its test and would
        // otherwise index chars[0] of an empty array.
        if (chars.length == 0) return "";
        int i = 0;
        do
        {
            int mask;
            // The mask depends only on position and repeats every seven characters; XORing twice
            // with one value restores a character.
            switch (i % 7)
            {
                case 0:
                    mask = 11;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 18;
                    break;
                case 3:
                    mask = 13;
                    break;
                case 4:
                    mask = 96;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (18 ^ mask));
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }
}
