package com.soldanor.util;

/** Names of the product's own entries among the system figures. */
public final class Product {
    private Product() {
    }

    /** The key of the product's name and version (from the package manifest). */
    public static final String PRODUCT_KEY = "product";
}
