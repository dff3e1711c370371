/*
 * Declares a class with no members, visible only within this package.
 */
package com.soldanor.f.d;

class k {
}
