package com.soldanor.f;

/** What {@link com.soldanor.f.d.i#e()} gives; its callers use no member of it. */
public class bc {
}
