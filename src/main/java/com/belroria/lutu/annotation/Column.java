package com.belroria.lutu.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库字段对应的注解
 * 该注解所标注的成员对应于数据库表中相应类型的字段
 * **/
@Retention(RetentionPolicy.RUNTIME) 
@Target({ElementType.FIELD}) 
public @interface Column{
	
	
}
