/*
 * Declares an interface that extends h and adds one method returning a String.
 */
package com.soldanor.f.d;

public interface j extends h {

	public String f();
}
