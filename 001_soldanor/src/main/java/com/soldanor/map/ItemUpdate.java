package com.soldanor.map;

import com.soldanor.init.Component;

import java.util.Collections;
import java.util.Map;

/**
 * An update of one item of a table, as field name to value; also raised, with a message and a
 * cause, by a metadata or data provider whose call failed while serving a request.
 */
public class ItemUpdate extends Component {

    private final String itemName;
    private final int itemIndex;
    private final Map<String, Object> fields;
    private final boolean snapshot;

    public ItemUpdate(String itemName, int itemIndex, Map<String, Object> fields, boolean snapshot) {
        super();
        this.itemName = itemName;
        this.itemIndex = itemIndex;
        this.fields = fields == null ? Collections.<String, Object>emptyMap() : fields;
        this.snapshot = snapshot;
    }

    public ItemUpdate(String message, Throwable cause) {
        super(message, cause);
        this.itemName = null;
        this.itemIndex = 0;
        this.fields = Collections.emptyMap();
        this.snapshot = false;
    }

    public String getItemName() {
        return itemName;
    }

    /** The 1-based position of the item in its table. */
    public int getItemIndex() {
        return itemIndex;
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public Object getValue(String field) {
        return fields.get(field);
    }

    public boolean isSnapshot() {
        return snapshot;
    }
}
