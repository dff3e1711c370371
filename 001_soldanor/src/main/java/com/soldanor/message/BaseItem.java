package com.soldanor.message;

import com.soldanor.util.MimeType;
import com.soldanor.data.store.FieldValue;

/**
 * A named value as a session holds it: its id, the value it had before (null if none) and the
 * MIME type of its content; subclasses give the current value.
 */
public abstract class BaseItem {
  public final String id;
  public final FieldValue previous;
  private final MimeType mimeType;

  protected BaseItem(String id, FieldValue previous, MimeType mimeType) {
    this.id = id;
    this.previous = previous;
    this.mimeType = mimeType;
  }

  static MimeType mimeTypeOf(BaseItem item) {
    return item.mimeType;
  }

  public abstract FieldValue getValue();
}
