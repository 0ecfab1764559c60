/*
 * Stand-in for ActiveAndroid, which no registry serves: the @Table annotation of its small ORM
 * (names the SQLite table of a Model class; without it the class's simple name is used).
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
