/*
 * Empty marker type; LinkedNode has a constructor that takes one and ignores it.
 */
package com.soldanor.buffer;

class AccessTag {}
