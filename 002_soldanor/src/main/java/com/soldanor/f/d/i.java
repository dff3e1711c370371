/*
 * Declares an interface that extends h and adds one method returning a bc.
 */
package com.soldanor.f.d;

import com.soldanor.f.bc;

public interface i extends h {

	public bc e();
}
