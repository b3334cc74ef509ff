/*
 * Field-only marker annotation kept at runtime, so code can find the marked fields by reflection.
 * Its value element is optional.
 */
package com.braberel.mobile.thousandsunny.beans;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * To desc the field which contains data for DES algorithm.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DES {
    public String value() default "";
}
