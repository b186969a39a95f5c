package com.ixvodex.x3web.bus.wsvc;

/**
 * Définit le contexte d'en-tête d'exécution d'un web service.
 * <ul>
 * <li>{@link #getPoolAlias()} : Alias du dossier dans lequel s'exécute la demande.
 * <li>{@link #getLanguage()} : Langue de présentation des données WEBS.
 * <li>{@link #getUserId()} : Identifiant de l'utilisateur qui exécute le web service.
 * <li>{@link #getPassword()} : Mot de passe utilisateur.
 * <li>{@link #getWebServiceId()} : Identifiant du web service WEBS à exécuter.
 * <li>{@link #getRequestConfig()} : Contexte d'exécution du web service. Options de traitement.
 * </ul>
 * 
 */
public interface IWsvcHeaderCtx
{
  /**
   * All values are plain strings. This interface defines no validation, so implementations must
   * handle null or empty values themselves.
   */
  String getPoolAlias ();

  String getLanguage ();

  String getUserId ();

  String getPassword ();

  String getWebServiceId ();

  String getRequestConfig ();
}
