package com.soldanor.text;

import com.soldanor.util.MimeType;
import com.soldanor.util.collections.LookupMap;

import java.util.Locale;

/**
 * Registry of type definitions, for the purpose of parsing. Types are identified, and obtained, by name. There is a default type, which is used when the specific type is not in the registry.
 */
public class TypeRegistry {

    /** The type map. */
    private static final LookupMap registry;

    /** Name of the default type. */
    private static final String lookupKey;

    /*--------------------------------------------------------------------------------*/

    static {
        char[] _charArray = "".toCharArray();
        int _len = _charArray.length;
        int _idx = 0;
        // With at most one char, the first one is decoded before the length check.
        boolean _flag = _len <= 1;
        while (_len > 0 && (_flag || _idx < _len)) {
            int _num;
            switch (_idx % 7) {
                case 0:
                    _num = 111;
                    break;
                case 1:
                    _num = 24;
                    break;
                case 2:
                    _num = 4;
                    break;
                case 3:
                    _num = 5;
                    break;
                case 4:
                    _num = 79;
                    break;
                case 5:
                    _num = 74;
                    break;
                default:
                    _num = 98;
                    break;
            }
            _charArray[_idx] = (char) (_charArray[_idx] ^ (118 ^ _num));
            _idx++;
            _flag = false;
        }
        lookupKey = new String(_charArray).intern();
        registry = new TypeMap();
    }

    /**
     * Look up the type definition with the specified name. Returns the default type definition when the specified type is unknown.
     */
    public static TypeDefinition lookup(MimeType type) {
        TypeDefinition out = (TypeDefinition) registry.lookup(type.toLowerCase(Locale.ENGLISH));

        if (null == out) {
            return (TypeDefinition) registry.get(lookupKey);
        } else {
            return out;
        }

    }
    
    /**
     * Look up the type definition with the specified name, given as a plain string.
     */
    public static TypeDefinition lookupByName(String name) {
        return lookup(MimeType.of(name));
    }

}
