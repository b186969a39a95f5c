package com.ixvodex.x3web.bus.wsvc;

import java.util.List;

/**
 * Définit les différentes parties composant la clef d'un web service.
 * <ul>
 * <li>C'est une liste d'objet {@link IWsvcKeyPart}.
 * </ul>
 *
 */
public interface IWsvcKey extends List<IWsvcKeyPart>
{}
