/*
 * Base object for this package, built either under a parent object or from a tracer and a logger.
 * It views its resources as CWebAppResources and turns a message key plus a value into a
 * configuration exception.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CObjectBase;
import com.ixvodex.util.IFormatedLog;

public class CTsvcObjectBase extends CObjectBase {

    /**
     * Constructeur <br> Construit un CTsvcObjectBase simple, et pere des
     * autres. <br>
     *
     * @param aFather
     *            : le parent
     * @param aId
     *            : le nom du CTsvcObjectBase (sans sa classe).
     * 
     */
    public CTsvcObjectBase( CTsvcObjectBase aFather, String aId ) {
        super(aFather, aId);
    }

    /**
     * Constructeur <br>
     * 
     * @param aTracer
     *            le Traceur
     * @param aLogger
     *            Le Logger
     * @param aId
     *            l'identifiant
     */
    public CTsvcObjectBase( ITracer aTracer, IFormatedLog aLogger, String aId ) {
        super(aTracer, aLogger, aId);
    }

    /**
     * retourne l'objet {@link CWebAppResources} (les ressources de l'objet).
     * 
     * @return les ressources
     */
    public CWebAppResources getWebAppResources() {
        // The cast throws ClassCastException if getResources returns some other type; a null
        // result passes the cast unchanged.
        return (CWebAppResources)super.getResources();
    }
    
    
    /**
     * Remonte une exception pour un paramètre de WebApp
     * 
     * @param aMessKey
     *            msgKey du message d'erreur
     * @param aValue
     *            la valeur inseree dans le message
     * @throws CWebAppException
     */
    void throwConfigException( String aMessKey, String aValue ) throws CWebAppException {
        // Always throws. The message text comes from the resources, with aValue as its only
        // argument, and carries the ERR_CONFIG code.
        throw new CWebAppException(CWebAppException.ERR_CONFIG,
                getWebAppResources().getMessage(aMessKey, new Object[] { aValue }));
    }

}
