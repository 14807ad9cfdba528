/*
 * Marks an entity class as mapped to a database table named by value(), kept at runtime for
 * reflective reading.
 */
package com.belroria.lutu.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示实体类对应于数据库中的表
 * value()表示数据库中表的名字
 * **/
@Retention(RetentionPolicy.RUNTIME) 
@Target({ElementType.TYPE}) 
public @interface Table{
	String value();
}
