package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation pour sur des {@link ElementType.METHOD} {@link ElementType.FIELD} <p>
 * Permet d'annotere un objet non primitif pour le serialiser
 * <p>
 * exemple
 * <pre>public int[][] test=new int[2][2];</pre>
 */
@X3Serialise
@Retention(RetentionPolicy.RUNTIME)
public @interface X3ParamObject {
	/** e.g paramNum = 0 */
	int paramNum();

	/** e.g dimention du tableau */
	String dim() default "0";

	/** dans le cas ou plusieur class sont propsoe dans un collection */
	boolean isCollection() default false;

}
