package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * {@link ElementType.TYPE} {@link ElementType.METHOD} {@link ElementType.FIELD}
 * 
 * 
 */
@X3Serialise
@Retention(RetentionPolicy.RUNTIME)
public @interface X3ParamClass {
	/** version de serialisation */
	int version() default 2;
}
