package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * {@link ElementType.METHOD} {@link ElementType.FIELD} <p> <b>Exemple</b> : <pre>@X3Param(id="0", paramNum=0, size=1, type="t")</pre>
 * 
 */
@X3Serialise
@Retention(RetentionPolicy.RUNTIME)
public @interface X3Param {
	/**
	 * Defaults to 1. None of the getters annotated in the tester classes set it.
	 */
	int dim() default 1;

	String id();

	int paramNum();

	int size();

	String type();

}
