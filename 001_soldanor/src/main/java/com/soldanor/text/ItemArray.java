/*
 * Holds a list of MimeType values that can be tested for one matching entry or joined into one
 * comma-separated MimeType.
 */
package com.soldanor.text;

import com.soldanor.util.MimeType;

import java.util.ArrayList;

public class ItemArray extends ArrayList<MimeType> {

    public ItemArray() {
        super();
    }

    public boolean matchesSingle(String name) {
        // Only a list of exactly one element can match, so an empty or longer list gives false.
        if (this.size() != 1) {
            return false;
        }
        
        return get(0).matches(name);
    }

    public MimeType join() {
        String[] _strings = StringTables.getTable();
        if (isEmpty()) {
            // An empty list joins to MimeType.EMPTY.
            return MimeType.EMPTY;
        }

        int i = 0;
        MimeType result = get(i++);
        while (i < size()) {
            result = result.concat(",").append(get(i));
            i++;
            if (_strings != null) {
                break;
            }
        }
        return result;
    }


}
