package com.ixvodex.x3web.cache;

import com.ixvodex.util.CException;

import java.util.Vector;

/**
 * Interface de CEntityBuilder.
 *
 */
public interface IGeneratorBuilder {

    /**
     * Creation de la resource Cette Methode enchaine les appels generers:
     * <ul>
     * <li>controle de l'aptitude a generer du resource.
     * <li> collecte les enmpecheurs (pour creer apres)
     * <li>Collecte les dependances
     * <li>calcul les dependances
     * <li>creer la la resource
     * <li>cree les liens invers
     * <li>cree les liens vers
     * <li>det les fcihirs polluants.
     * </ul>
     * Le controle context est recherche dans le Builder lui meme ainsi que le Cache Concerne.
     * <li>Reedification les dependances.
     * <li>Creation des picturess et JS corresp.
     * @param aEntity Informations concernant l'entité à générer.
     * @throws CException aEntity may not be recognized or is not generable.
     */
    void buildResource(final CGeneratorEntity aEntity) throws CException;
    
    /**
     * Creation de plusieurs resources Cette Methode enchaine les appels generers a buildResource aEntityId sur un vecteur.
     *
     * @param aUnidsRessource Vector of unid of resouceS to build.
     * @throws CException Cas d'echec.
     */
    void buildResources(final Vector<String> aUnidsRessource) throws CException;
}
