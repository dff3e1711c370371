/*
 * Marks methods with a required dispatch policy that stays readable through reflection at runtime.
 */
package com.soldanor.map;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Dispatch {
    DispatchPolicy policy();
}
