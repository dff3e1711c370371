/*
 * An item that carries a FieldValue on top of the id, previous value and MIME type kept by
 * BaseItem, and returns it from getValue.
 */
package com.soldanor.message;

import com.soldanor.data.store.FieldValue;
import com.soldanor.util.MimeType;

public class ValueItem extends BaseItem {
  public final FieldValue value;

  public ValueItem(String id, FieldValue previous, FieldValue value, String encoding) {
    super(id, previous, MimeType.parse(encoding));
    this.value = value;
    // When assertions are enabled, this checks that value is null only if previous is also null.
    assert this.value != null || this.previous == null;
  }

  /**
   * Copies the id, previous value and MIME type from another item and pairs them with a new value.
   */
  public ValueItem(BaseItem item, FieldValue value) {
    super(item.id, item.previous, BaseItem.mimeTypeOf(item));
    this.value = value;
    assert this.value != null || this.previous == null;
  }

  @Override
  public FieldValue getValue() {
    return this.value;
  }
}
