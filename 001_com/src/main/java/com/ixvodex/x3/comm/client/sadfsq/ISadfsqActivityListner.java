package com.ixvodex.x3.comm.client.sadfsq;

// =============================================
// Interface ISadfsqActivityListner
// =============================================
/**
 * Listneur sur l'avancement des activités de
 * participants à la transaction.<br>
 * 
 * A stocker dans la séquence qui envoi les requêtes
 * et invoquer ses notifications dans le run methode de l'activité.
 *
 */
public interface ISadfsqActivityListner {

	// =============================================
	// Public static attributes of interface
	// ISadfsqActivityListner
	// =============================================
	/**
	 * Listener qui n'écoutent aucune activité.
	 * A stocker dans une activité pour éviter à les appelants
	 * de la sète de teste la nullitée du listener avant de le notifier. 
	 */
	public static final ISadfsqActivityListner NO_LISTNER = null;


	/**
	 * @param aActivityName
	 * @param aPercent
	 * @return true si l'activité doit être stoppée.
	 */
	public boolean listenActivity(String aActivityName, int aPercent);
}
