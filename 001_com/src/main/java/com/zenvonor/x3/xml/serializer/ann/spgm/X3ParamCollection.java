package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * {@link ElementType.METHOD} {@link ElementType.FIELD} <p><b>examples</b> :
 * <pre>@X3ParamCollection(javaType="xx",size=42, dim="1", type="STRU", paramNum=0, id="42")</pre>
 * <pre>
 * @X3ParamCollection(javaType="int",size=2, dim="1,1", type="s", paramNum=1, id="1")
 * public int[][] test=new int[2][2];
 * </pre>
 * 
 *
 */
@X3Serialise
@Retention(RetentionPolicy.RUNTIME)
public @interface X3ParamCollection {

	/** identifiant du parametre X3 */
	String id();

	/** java declarativ pour le parametre */
	String javaType();

	/** taille max des elements */
	int size();

	/** numero d'element dans la collection */
	int paramNum();

	/** dimention du tableau */
	String dim();

	/** type x3 du parametre */
	String type();
}
