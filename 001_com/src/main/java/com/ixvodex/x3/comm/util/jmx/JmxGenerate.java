package com.ixvodex.x3.comm.util.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class, and the fields and methods of it, that its JMX wrapper
 * (com.ixvodex.x3.comm.util.generate.JMX&lt;class&gt;) exposes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD, ElementType.METHOD })
public @interface JmxGenerate {
}
