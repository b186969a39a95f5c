package com.ixvodex.x3.traceserver.console;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**C'est le thread qui attend la saisie des commandes utilisateurs sur le serveur de trace
    Lorsque l'utilisateur entre une commande, il valide la saisie en appuyant sur la touche 'enter'.
    Si aucune commande n'est saisie, ce thread reste au point Input.readLine().*/
public class CServerCommandWaiter    extends Thread
{
    private CServer pServer;
    
    public CServerCommandWaiter(CServer aServer)
    {
        pServer = aServer;
        // The thread starts itself here. The caller keeps no reference and waits on the server
        // instead.
        startWaitCommand();
    }
    
    private void startWaitCommand()
    {
        try
        {
            // 1 + 3 = 4 on the standard priority scale. A failure to start is silently ignored.
            this.setPriority(Thread.MIN_PRIORITY+3);
            this.start();
        } catch(Exception e){}
    }
    
    public void run() 
    {
        //abreader memorise efficassement plein de char provenant de System.in
        BufferedReader wInput = new BufferedReader( new InputStreamReader(System.in) );
        try
        {
            // Exactly one line is read per thread. At end of input readLine returns null, and that
            // null is stored.
            pServer.storeCommand(wInput.readLine());
        } catch(Exception e) {
            pServer.storeCommand(null);
        }
        wInput = null;         
    }
}
