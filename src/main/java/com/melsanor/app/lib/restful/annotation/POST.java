/*
 * Kept at runtime so reflection can read it on methods; formPost stays false unless a method sets
 * it, and every PayApi method sets it true.
 */
package com.melsanor.app.lib.restful.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口路径（相对域名）；formPost 表示以表单提交参数。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface POST {
    String value();

    boolean formPost() default false;
}
