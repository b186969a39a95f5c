package com.zenvonor.x3.xml.serializer.ann.spgm;

/**
 * X3Annotaion pour les {@link ElementType.METHOD} {@link ElementType.FIELD}
 * qui doivent etre retourner par le server
 */
public @interface X3Reply {
}
