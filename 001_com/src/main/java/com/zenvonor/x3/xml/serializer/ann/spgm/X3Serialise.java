package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annonation interne au serialiser elle doit etre superpose avec les autre
 * annotations fonctionnelles.
 * 
 * <pre>
 * Exemples  :
 *
 * @X3ParamClass(version=2)
 * @X3Serialise
 * public class Arguments {
 * ...
 * }
 * 
 * ---- ou ----
 * Exemples  :
 * @X3ParamClass(version=2)
 * @X3Spgm(subProg = "BET", traitement = "BETCTMS2")
 * public class CArgumentsBetMatchSum {
 * 
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface X3Serialise {

}
