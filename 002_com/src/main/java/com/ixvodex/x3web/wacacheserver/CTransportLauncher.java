package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.x3web.servlet.CHtmlDoc;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Lanceur d'un transport : création d'objets @link{CTransportJob} et
 * v@link{CTransportAsk}.
 */
public class CTransportLauncher extends Thread implements IJobLauncher {

    private static final String THREAD_NAME_PREFIXE = "X3_CTransportLauncher_";

    /** Attente maximale en millisecondes. */
    private static final long TIME_WAIT_MAX = 10000;

    /** Asks (demandes) de transport courants. */
    Vector<CTransportAsk> pAsks = new Vector<CTransportAsk>(); // NOPMD

    /** Jobs (travaux) du transport courant. */
    private final Vector<CJob> pJobs = new Vector<CJob>(); // NOPMD

    /** Exception traitée lors du lancement ou exécution. */
    CTransportSvcException pRunningError = null; // NOPMD

    /** Service de traces. */
    private final CCacheTraceSvc pTraceSvc;

    /** Service de transport de référence. */
    protected CTransportConfig pTransportConfig;

    /** Flag de sortie du Launcher, par défaut @link{#run} = oui. */
    boolean pWaitForLaunchOk; // NOPMD

    /**
     * Constructeur.
     * 
     * @param aTransportConfig
     *            La configuration.
     */
    public CTransportLauncher(final CTransportConfig aTransportConfig) {

        // Création du daemon.
        super.setDaemon(true);
        // The nanoTime suffix gives each launcher thread its own name.
        super.setName(THREAD_NAME_PREFIXE + System.nanoTime());

        pTransportConfig = aTransportConfig;

        pTraceSvc = CCacheTraceSvc.getCacheTraceSvc();

    }

    /**
     * Add a trnasport ask that launcher can execute.
     * 
     * @param aTransportAsk
     *            Une demande de transport.
     */
    protected synchronized void addAskToSend(final CTransportAsk aTransportAsk) {
        // Does not wake the run thread; the ask is picked up at the next 50 ms poll.
        pAsks.addElement(aTransportAsk);
    }

    /*
     * -------------------------------------------------------------------------------------------
     * ---
     * Interface IJobLauncher.
     * -------------------------------------------------------------------------------------------
     * ---
     */

    /**
     * Ajouter une tâche (thread).
     * 
     * @param aJob
     *            Une nouvelle tache à gérer.
     */

    @Override
    public synchronized void addJobs(final CJob aJob) {
        pJobs.addElement(aJob);
        // notify needs the monitor, so this is called while holding the lock. It wakes the run
        // thread if it is blocked in startWaiting.
        breakWaiting();
    }

    /**
     * Briser l'attente synchrone.
     */
    private synchronized void breakWaiting() {
        pTraceSvc.trace(this, 2, ".breakWaiting:");
        notify();
    }

    /**
     * Fin du launcher.
     */
    public void endLauncher() {
        // Nothing
    }

    /**
     * Obtenir les informations sur les demandes de transport en attente.
     * 
     * @param aTitle
     *            Titre de la collection.
     * @return le code HTML décrivant la liste des demandes de transport.
     */
    public String getAsksInfos(final String aTitle) {

        final StringBuilder wSB = new StringBuilder();
        final StringBuilder wSB1 = new StringBuilder();

        wSB1.append("Nb ").append(aTitle).append(" =[").append(pAsks.size()).append(']');

        wSB.append(CHtmlDoc.genLine(wSB1.toString()));

        wSB1.delete(0, wSB1.length());

        final Enumeration<CTransportAsk> wEnum = pAsks.elements();

        int wI = 0;

        while (wEnum.hasMoreElements()) {
            final CTransportAsk wAsk = wEnum.nextElement();
            final StringBuilder wSB2 = new StringBuilder();
            wI++;
            // Requests are numbered from 1.
            wSB2.append("request(").append(wI).append(")");

            wSB1.append(CHtmlDoc.genLine(wSB2.toString()));
            wSB1.append(wAsk.getHtmlInfos());

        }

        wSB.append(CHtmlDoc.genUList(wSB1.toString()));

        return wSB.toString();
    }

    /**
     * Obtenir les informations sur le launcher.
     * 
     * @return le code HTML décrivant le launcher (requêtes associées et tâches en cours).
     */
    public String getHtmlInfos() {

        final StringBuilder wSB = new StringBuilder();
        final StringBuilder wSB1 = new StringBuilder();

        wSB1.append(getJobsInfos("transport job:"));

        wSB1.append(getAsksInfos("transport request(s):"));

        wSB.append(CHtmlDoc.genUList(wSB1.toString()));

        return wSB.toString();
    }

    /**
     * Obtenir les informations sur les tâches de transport.
     * 
     * @param aTitle
     *            Titre de la collection.
     * @return le code HTML décrivant la liste des tâches de transport.
     */
    @Override
    public String getJobsInfos(final String aTitle) {

        final StringBuilder wSB = new StringBuilder();
        final StringBuilder wSB1 = new StringBuilder();

        wSB1.append("Nb ").append(aTitle).append(" =[").append(pJobs.size()).append(']');

        wSB.append(CHtmlDoc.genLine(wSB1.toString()));

        wSB1.delete(0, wSB1.length());

        if (hasJobs()) {
            final Enumeration<CJob> wJobs = pJobs.elements();

            while (wJobs.hasMoreElements()) {
                wSB1.append(wJobs.nextElement().getHtmlInfos());
            }
        }

        wSB.append(CHtmlDoc.genUList(wSB1.toString()));

        return wSB.toString();
    }

    /**
     * Exception traitée lors du lancement ou exécution.
     * 
     * @return Etat de l'exception. Soit null si pas de problème.
     */
    synchronized CTransportSvcException getRunningError() {
        return pRunningError;
    }

    /**
     * Détermine si le launcher a activité à traiter.
     * 
     * @return true si le launcher doit traiter des demandes ou des tâches en cours.
     */
    protected boolean hasActivity() {
        // Each check locks on its own, so the pair is not read as one atomic state.
        return (hasAskToSend() || hasJobs());
    }

    /**
     * Les demandes de transport en attente d'être traitées.
     * 
     * @return true si demandes.
     */
    protected synchronized boolean hasAskToSend() {
        return (pAsks.size() > 0);
    }

    /**
     * Rechercher si des jobs doivent attendre exécution.
     * 
     * @return true si des jobs doivent attendre.
     */

    @Override
    public synchronized boolean hasJobs() {
        return (pJobs.size() > 0);
    }

    /**
     * Rechercher si aucun job ne doit être géré.
     * 
     * @return true si aucun job à traiter.
     */

    @Override
    public synchronized boolean hasNoJobs() {
        return !hasJobs();
    }

    /**
     * Tester si le Launcher peut lancer des tâches de transport.
     * 
     * @return true si le launcher peut fonctionnerle.
     */
    protected synchronized boolean isWaitForLaunchOk() {
        return (pWaitForLaunchOk);
    }

    /**
     * Arrêter les tâches et vider les collections.
     */
    protected void killAll() {
        // Asks are cleared first, so the run loop has nothing new to launch while jobs are being
        // stopped.
        killAllAskToSend();
        killAllJobs();
    }

    /**
     * Arrêter les demandes en traitement.
     */
    protected synchronized void killAllAskToSend() {
        pAsks.removeAllElements();
    }

    /**
     * Arrêter tous les jobs en cours de traitement.
     */
    public synchronized void killAllJobs() {

        // Jobs are only asked to stop here; each stays in the list until removeJobs is called for
        // it.
        final Enumeration<CJob> wJobs = pJobs.elements();

        while (wJobs.hasMoreElements()) {
            wJobs.nextElement().stopJob();
        }
    }

    /**
     * Création à la demande d'une tache (job) de transport.
     * 
     * @param wAsk
     *            Demande associée à la tâche.
     * @return une nouvelle tâche pouvant être lancée.
     */
    protected CTransportJob newTransportJob(final CTransportAsk wAsk) {
        return (new CTransportJob(this, pTransportConfig, wAsk));
    }

    /**
     * Retourner le premier élément du vecteur d'objets à traiter.
     * 
     * @return le premier élément du vecteur des demande ou null si vide
     */
    protected synchronized CTransportAsk popAskToSend() {

        CTransportAsk wAsk = null;

        // Asks are handled in arrival order, oldest first; returns null when the queue is empty.
        if (pAsks.size() > 0) {
            wAsk = pAsks.firstElement();
            pAsks.removeElementAt(0);
        }

        return (wAsk);

    }

    /**
     * Retrait d'une nouvelle tache.
     * 
     * @param aJob
     *            Une tache à gérer.
     */

    @Override
    public synchronized void removeJobs(final CJob aJob) {
        pJobs.removeElement(aJob);
    }

    /**
     * Méthode principale d'orchestration du lancement des tâches de transport.
     */
    @Override
    public void run() {

        final StringBuilder wSB = new StringBuilder(128);

        // The run loop lasts while this flag is true; stopLauncher clears it.
        setWaitForLaunchOk(true);

        while (isWaitForLaunchOk()) { // Waiting for launching job

            // Only one transport job runs at a time. Asks wait in the queue until the job list is
            // empty.
            if (hasAskToSend() && hasNoJobs()) { // Ok for launching job

                final CTransportAsk wAsk = popAskToSend();
                final CTransportJob wJob = newTransportJob(wAsk);

                if (pTraceSvc.traceLevelFilter(1)) {

                    wSB.delete(0, wSB.length());
                    wSB.append(".run:\t");
                    wSB.append("Launched job=[").append(wJob.toStringDescr()).append(']');
                    pTraceSvc.trace(this, 1, wSB.toString());
                }

                try {
                    wJob.startJob();
                    // Waits up to TIME_WAIT_MAX (10 000 ms) unless addJobs or breakWaiting wakes
                    // it first.
                    startWaiting();
                } catch (final CTransportSvcException e) {
                    // The ask has already been removed from the queue, so a failed start is
                    // recorded and that ask is not retried.
                    setRunningError(e);
                }

            } else { // sinon, attente de 50 ms
                try {
                    // Polls every 50 ms; an interrupt here is ignored and the loop continues.
                    Thread.sleep(50);
                } catch (final Exception e) { // NOPMD
                }
            }

        }

        endLauncher();

    }

    /**
     * Mettre à jour l'exception traitée lors du lancement ou exécution.
     * 
     * @param aException
     *            l'erreur signalée.
     */
    synchronized void setRunningError(final CTransportSvcException aException) {
        pRunningError = aException;
    }

    /**
     * Autoriser ou non la création des tâches internes.
     * 
     * @param aOk
     *            true si la création est autorisée.
     */
    protected synchronized void setWaitForLaunchOk(final boolean aOk) {
        pWaitForLaunchOk = aOk;
    }

    /**
     * Lancement du launcher.
     * 
     * @throws CTransportSvcException
     *             Erreur lors du démarrage du Launcher.
     */
    public void startLauncher() throws CTransportSvcException {

        final StringBuilder wSBe = new StringBuilder(".startLauncher:\t");

        pTraceSvc.trace(this, 2, wSBe.toString());

        try {

            // One step below normal priority, so 5 becomes 4.
            setPriority(Thread.NORM_PRIORITY - 1); // Priorité légèrement inférieure.

            start(); // Lancement du Thread.

        } catch (final IllegalThreadStateException e1) {
            // Calling start a second time raises IllegalThreadStateException, which is reported as
            // error 100.
            throw new CTransportSvcException(CTransportSvcException.CANT_START, "Can't start thread [" + e1.toString() + "]");
        }

    }

    /**
     * Attente que des transports en cours soient traités.
     * Note "effet collatéral" : réveil avec le ".breakWaiting()" !!
     * 
     * @see #breakWaiting
     * @throws CTransportSvcException
     */
    private synchronized void startWaiting() throws CTransportSvcException {

        pTraceSvc.trace(this, 2, ".startWaiting:");

        // Note : réveil par @breakWaiting, ou au bout de TIME_WAIT_MAX.

        try {
            // wait releases the monitor, so addJobs and breakWaiting can enter and call notify. An
            // interrupt becomes error 120.
            wait(TIME_WAIT_MAX);
        } catch (final InterruptedException e) {
            throw new CTransportSvcException(CTransportSvcException.INTERRUPTED);
        }

    }

    /**
     * Arrêt du launcher.
     * 
     * @see #endLauncher
     */
    public void stopLauncher() {

        final StringBuilder wSB = new StringBuilder(128);

        if (pTraceSvc.traceLevelFilter(1)) {
            wSB.append(".stopLauncher:\t");
            pTraceSvc.trace(this, 1, wSB.toString());
        }

        // Clearing the flag ends the loop at its next check. That can come after the current 50 ms
        // sleep or after up to 10 s of waiting. join gives up after 1000 ms, so the thread may
        // still be running when this returns.
        if (isAlive()) { // init de la demande d'arrêt.
            setWaitForLaunchOk(false);
            try {
                join(1000);
            } catch (final Exception e) { // NOPMD
                // Nothing
            }
        }

    }
}
