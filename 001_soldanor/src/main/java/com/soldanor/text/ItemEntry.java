package com.soldanor.text;

import com.soldanor.protocol.session.text.ItemInfo;
import com.soldanor.util.MimeType;

/** One item of a header's comma-separated list, with its ';'-separated parameters. */
public class ItemEntry extends ItemInfo {

    public ItemEntry(String key, MimeType item) {
        super(key, item);
    }
}
