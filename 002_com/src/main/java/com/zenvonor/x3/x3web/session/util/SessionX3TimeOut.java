package com.zenvonor.x3.x3web.session.util;

/**
 * Annotation à ajouter sur une classe pour gere le TimeOut de l'objet Si la classe n'appel pas le PurgerSession.register(..) alors le timeout ne sera pas pris en compte
 */
public @interface SessionX3TimeOut {
/**
 * le nombre de milliseconde avant de détruire une instance de l'objet
 *
 */
int timeOut();
}
