/*
 * Kept at runtime so reflection can read each parameter's field name; only method parameters may
 * carry it.
 */
package com.melsanor.app.lib.restful.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表单字段名，标在接口方法参数上。
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Filed {
    String value();
}
