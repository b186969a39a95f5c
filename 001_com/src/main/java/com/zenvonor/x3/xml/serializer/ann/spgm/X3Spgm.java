package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * class marqué par cette annotation sont des classe utilisées pour le router de
 * messgage, son information ne sonts pas utilisées dans le serialiseur en lui même
 *  <p>
 * Données en {@link ElementType.TYPE}<p>
 * <pre>
 * Exemples  :
 *
 * @X3ParamClass(version=2)
 * @X3Serialise
 * public class Arguments {
 * ...
 * }
 * </pre>
 */

@X3Serialise
@Retention(RetentionPolicy.RUNTIME)
public @interface X3Spgm {
	/**
	 * No default is given, so each use of X3Spgm must set both subProg and traitement. Only
	 * version may be left out.
	 */
	String subProg();

	String traitement();

	/** version de serialisation */
	int version() default 2;
}
