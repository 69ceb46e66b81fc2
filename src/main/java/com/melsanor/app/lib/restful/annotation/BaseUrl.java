/*
 * Kept at runtime so reflection can read a method's domain; the annotation may be placed only on
 * methods.
 */
package com.melsanor.app.lib.restful.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口方法的域名，缺省时用 HiConfig.serverUrl。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BaseUrl {
    String value();
}
