package com.soldanor.text;

import com.soldanor.init.Counter;
import com.soldanor.util.MimeType;

import java.util.ArrayList;

/**
 * 
 * Comma-separated list of values received for a given FIELD. <BR>
 * The items are split out of the stored value on each call.
 * 
 */
public class ItemList {

    static final boolean _assert = !StringTables.class.desiredAssertionStatus();

    /** The key of the FIELD. */
    private final String        key;

    /** The complete list of value received for the FIELD. */
    private final MimeType spec;

    /**
     * Default constructor.
     * 
     * @param key the key of the FIELD.
     * @param text the complete list of value received for the FIELD.
     */
    public ItemList(String key, MimeType text) {
        if (!_assert && text == null) {
            throw new AssertionError();
        }

        this.key = key;
        this.spec = text;
    }

    /**
     * Returns the first item whose leading ';'-separated token matches the
     * given name, or null if there is none.
     * 
     * @param field
     *            the name to look for.
     */
    public ItemEntry select(String field) {
        String[] _strings = StringTables.getTable();
        // Check list field plausibility.
        if (!_assert && !TypeRegistry.lookupByName(key).listValued) {
            throw new AssertionError();
        }
        if (!_assert && TypeRegistry.lookupByName(key).caseSensitive) {
            throw new AssertionError();
        }

        Tokenizer sp = new Tokenizer(spec);
        do {
            final MimeType item = sp.next(
                    ',', true, true);

            final Tokenizer fi = new Tokenizer(item);
            final MimeType key = fi.next(
                    ';', true, true);

            if (key.matches(field)) {
                return new ItemEntry(this.key, item);
            }
        } while (sp.hasMore());
        if (_strings != null) {
            int count = Counter.get();
            count++;
            Counter.set(count);
        }
        return null;
    }

    /**
     * Checks whether one of the items matches the given name.
     * 
     */
    public boolean contains(String key) {
        if (!_assert && TypeRegistry.lookupByName(this.key).caseSensitive) {
            throw new AssertionError();
        }

        Tokenizer sp = new Tokenizer(spec);
        do {
            MimeType item = sp.next(
                    ',', true, true);
            if (item.matches(key)) {
                return true;
            }
        } while (sp.hasMore());
        return false;
    }

    /**
     * Gets the list of value that is not an empty string.
     * 
     */
    public ItemArray nonEmptyItems() {
        if (!_assert && TypeRegistry.lookupByName(key).caseSensitive) {
            throw new AssertionError();
        }

        ItemArray keys = new ItemArray();

        Tokenizer sp = new Tokenizer(spec);
        do {
            final MimeType item = sp.next(',',
                    true, true);
            if (item.length() != 0) {
                keys.add(item);
            }
        } while (sp.hasMore());
        return keys;
    }

    /**
     * Gets the list of value that is not an empty string.
     * 
     */
    public PathMatcher toList() {
        ArrayList<MimeType> keys = new ArrayList<MimeType>();

        Tokenizer sp = new Tokenizer(spec);
        do {
            final MimeType item = sp.next(',',
                    true, true);
            if (item.length() != 0) {
                keys.add(item);
            }
        } while (sp.hasMore());
        return new PathMatcher(keys);
    }
    
    /**
     * Gets the complete value of the FIELD.
     */
    public MimeType getSpec() {
       return this.spec;
    }

}
