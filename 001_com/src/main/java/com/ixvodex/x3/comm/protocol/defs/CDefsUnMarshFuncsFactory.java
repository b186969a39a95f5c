/*
 * Builds the table of unmarshalling function definitions: each entry has a name and a label, then
 * an ordered list of arguments, each given as a type keyword, a text describing how it is read,
 * and a variable name. makeDefs first asks CDefsUnMarshFuncs whether a table is already loaded
 * and, if so, returns that one through the static getDefs. Otherwise it creates a new
 * CDefsUnMarshFuncs with the caller's tracer, adds 40 definitions with distinct names to it, and
 * returns it. Level-9 trace lines mark the reuse, start and end paths.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

public class CDefsUnMarshFuncsFactory {
	/**
	 * aTracer must not be null, because traceLevelFilter is called on it before anything else on
	 * every path.
	 */
	public static CDefsUnMarshFuncs makeDefs(ITracer aTracer) {

		// Both the loaded check and getDefs are static calls on CDefsUnMarshFuncs, so the existing
		// table is handed back without being rebuilt. Only when no table is loaded does the method
		// fall through and build a new one.
		if (CDefsUnMarshFuncs.isLoaded()) {
			// Trace work is done only when level 9 passes the filter, so no buffer is taken
			// otherwise. The buffer popped from the tracer is pushed back after trace, a pairing
			// that all three trace blocks keep.
			if (aTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName("makeDefs");
				wTB.append(" ALREADY EXISTS");
				// The count here comes from the static getNbDefs, whereas the END trace uses
				// size() of the instance built below.
				wTB.appendDescr("nbDefs", CDefsUnMarshFuncs.getNbDefs());
				aTracer.trace(CDefsUnMarshFuncsFactory.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}
			return CDefsUnMarshFuncs.getDefs();
		} else {

			if (aTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName("makeDefs");
				wTB.append(" START");
				aTracer.trace(CDefsUnMarshFuncsFactory.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}
		}

		// Only reached when nothing is loaded. The constructor receives the same tracer, and the
		// definitions below are added in the order written.
		CDefsUnMarshFuncs wDefs = new CDefsUnMarshFuncs(aTracer);
		// While this block holds the new instance's monitor, any other code that synchronizes on
		// the same object waits until all 40 additions are done.
		synchronized (wDefs) {
			// The order of the addDefinitionArg calls is the argument order of the entry; here
			// that order is ist, short, bytes.
			CDefUnMarshFunc wDef = new CDefUnMarshFunc("ACKA", "short + string");
			wDef.addDefinitionArg("ist", "adxid courant", "ist");
			wDef.addDefinitionArg("short", "id de la fonction à lancer", "funcid");
			wDef.addDefinitionArg("bytes", "paramètre à fournir à la fonction", "funcparam");
			wDefs.addDefUnMarsh(wDef);

			// Several names, like this "ist ", are passed with a trailing space, while others,
			// such as ACKA's "ist", are not. Both forms are passed exactly as written, so check
			// how names are used before normalizing them.
			wDef = new CDefUnMarshFunc("xivatm", "Transition Sans Parametre");
			wDef.addDefinitionArg("ist", "nxtist( ist )", "ist ");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xivub1", "Transition a 1 Parametre Byte ");
			wDef.addDefinitionArg("ist", "nxtist( ist )", "ist ");
			wDef.addDefinitionArg("car", "st = nxtcar( )", "st");
			wDefs.addDefUnMarsh(wDef);

			// The middle argument of each addDefinitionArg is descriptive text, such as "sh1 =
			// nxtcar( )"; nothing in this method parses it.
			wDef = new CDefUnMarshFunc("xivubi", "Transition a 2 Parametres : Char + Court  ");
			wDef.addDefinitionArg("ist", "nxtist( ist )", "ist ");
			wDef.addDefinitionArg("car", "sh1 = nxtcar( )", "sh1");
			wDef.addDefinitionArg("short", "sh2 = nxtint( )", "sh2");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xivst1", "Transition a 1 Parametre Chaine ");
			wDef.addDefinitionArg("ist", "nxtist( ist )", "ist ");
			wDef.addDefinitionArg("string", "nxtstu( txt )", "txt ");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xivrs1", "Transition a deux Parametres ( Instance+Res_u )");
			wDef.addDefinitionArg("ist", "nxtist( ist )", "ist ");
			wDef.addDefinitionArg("resu", "st = nxtval( rs )", "st");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xivst3", "Transition a 3 Parametres Chaines");
			wDef.addDefinitionArg("ist", "nxtist( ist )", "ist ");
			wDef.addDefinitionArg("string", "nxtstu( nmw )", "nmw ");
			wDef.addDefinitionArg("string", "nxtstu( nmf )", "nmf ");
			wDef.addDefinitionArg("string", "nxtstu( tsp )", "tsp ");
			wDefs.addDefUnMarsh(wDef);

			// Unlike the entries above it, xtvust has no leading ist argument, and several later
			// entries start directly with a car, int or short instead.
			wDef = new CDefUnMarshFunc("xtvust", "Lecture des Parametres et Appel a la Fonction");
			wDef.addDefinitionArg("car", "opt = nxtcar( )", "opt");
			wDef.addDefinitionArg("string", "nxtstu( su1 )", "su1 ");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xtvul1", "Transition a 1 Parametre esg4 ");
			wDef.addDefinitionArg("int", "ide = nxtlng( )", "ide");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("tsroos", "Fonction de Transition a Def. Options de Menu Surgissants");
			wDef.addDefinitionArg("car", "flg = nxtcar( )", "flg");
			wDef.addDefinitionArg("short", "cod = nxtint( )", "cod");
			wDef.addDefinitionArg("string", "nxtstu( txt )", "txt ");
			wDef.addDefinitionArg("short", "acc = nxtint( )", "acc");
			wDef.addDefinitionArg("string", "nxtstu( hlp )", "hlp ");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xtvulb", "Un Long, un tres Court");
			wDef.addDefinitionArg("int", "ide = nxtlng( )", "ide");
			wDef.addDefinitionArg("car", "typ = nxtcar( )", "typ");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xtvst1", "Fonction de Transition a 1 Parametre Chaine");
			wDef.addDefinitionArg("string", "nxtstu( buf )", "buf ");
			wDefs.addDefUnMarsh(wDef);

			// xndatm, like xnvatm and FVNULL below, is registered with no arguments at all.
			wDef = new CDefUnMarshFunc("xndatm", "Appel a la Fonction de Transition d'un Noeud");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xnvub1", "Appel a la Fonction de Transition d'un Noeud");
			wDef.addDefinitionArg("car", "st = nxtcar( )", "st");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("tsrreb", "Fonction Preparatoire du Reboot du Serveur");
			wDef.addDefinitionArg("string", "nxtstu( buf[i] )", "buf[i] ");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xnvatm", "Transition Sans Rien");
			wDefs.addDefUnMarsh(wDef);

			// FVNULL's label is the four-character string "null", not a null reference.
			wDef = new CDefUnMarshFunc("FVNULL", "null");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xidub1", "Transition Avec un Parametre");
			wDef.addDefinitionArg("ist", "nxtist( ist )", "ist ");
			wDef.addDefinitionArg("car", "opt = nxtcar( )", "opt");
			wDefs.addDefUnMarsh(wDef);

			// tsr_eb registers exactly two shorts, nbl and then one stl[i]. The index in the name
			// is text only and adds no further arguments here.
			wDef = new CDefUnMarshFunc("tsr_eb", "Editeur de Blocs");
			wDef.addDefinitionArg("short", "nbl = nxtint( )", "nbl");
			wDef.addDefinitionArg("short", "stl[i] = nxtint( )", "stl[i]");
			wDefs.addDefUnMarsh(wDef);

			// car_tbl appears only in this entry, and its single argument carries both buf and lg
			// in one name.
			wDef = new CDefUnMarshFunc("xtvtub", "Parametre Tableau de Byte");
			wDef.addDefinitionArg("car_tbl", "(void)nxtbuf( buf, lg )", "buf, lg ");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xivin2", "Transition a 2 Parametres : Court + Court ");
			wDef.addDefinitionArg("ist", "nxtist( ist )", "ist ");
			wDef.addDefinitionArg("short", "sh1 = nxtint( )", "sh1");
			wDef.addDefinitionArg("short", "sh2 = nxtint( )", "sh2");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xivuky", "Transition a 2 Parametres Octet et Cle");
			wDef.addDefinitionArg("ist", "nxtist( ist )", "ist ");
			wDef.addDefinitionArg("car", "opt = nxtcar( )", "opt");
			// resu_tbl_old is also used by xivkey, three times by tsrola, and by ACKD, while ACKE
			// uses resu_tbl_act instead.
			wDef.addDefinitionArg("resu_tbl_old", "nxtbuf( txt, st )", "txt, st ");
			wDefs.addDefUnMarsh(wDef);

			// tsrola has seven arguments in the order ist, short, car, string, followed by three
			// resu_tbl_old buffers.
			wDef = new CDefUnMarshFunc("tsrola", "Ouverture Ligne d'Arbre");
			wDef.addDefinitionArg("ist", "nxtist( ist )", "ist ");
			wDef.addDefinitionArg("short", "sh1 = nxtint( )", "sh1");
			wDef.addDefinitionArg("car", "sh2 = nxtcar( )", "sh2");
			wDef.addDefinitionArg("string", "nxtstu( txt )", "txt ");
			wDef.addDefinitionArg("resu_tbl_old", "nxtbuf( val, st )", "val, st ");
			wDef.addDefinitionArg("resu_tbl_old", "nxtbuf( clf, st )", "clf, st ");
			wDef.addDefinitionArg("resu_tbl_old", "nxtbuf( clp, st )", "clp, st ");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xidatm", "Transition Sans Parametre");
			wDef.addDefinitionArg("ist", "nxtist( ist )", "ist ");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xivkey", "Transition a 1 Parametre Buffer");
			wDef.addDefinitionArg("ist", "nxtist( ist )", "ist ");
			wDef.addDefinitionArg("resu_tbl_old", "nxtbuf( txt, st )", "txt, st ");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("tsrfld", "Lecture des Parametres et Appel a la Fonction");
			wDef.addDefinitionArg("ist", "nxtist( ist )", "ist ");
			wDef.addDefinitionArg("string", "nxtstu( st1 )", "st1 ");
			wDef.addDefinitionArg("string", "nxtstu( st2 )", "st2 ");
			wDef.addDefinitionArg("string", "nxtstu( st3 )", "st3 ");
			wDef.addDefinitionArg("short", "st0 = nxtint( )", "st0");
			wDef.addDefinitionArg("string", "nxtstu( st4 )", "st4 ");
			wDef.addDefinitionArg("string", "nxtstu( st5 )", "st5 ");
			wDefs.addDefUnMarsh(wDef);

			// After ist, the order is car, short, string, string, short. The st[] and buf[]
			// indices are part of the names only.
			wDef = new CDefUnMarshFunc("xivbis2i", "Transition a 2 parametres char et 2 str");
			wDef.addDefinitionArg("ist", "nxtist( ist )", "ist ");
			wDef.addDefinitionArg("car", "st[0] = nxtcar( )", "st[0]");
			wDef.addDefinitionArg("short", "st[1] = nxtint( )", "st[1]");
			wDef.addDefinitionArg("string", "nxtstu( buf[0] )", "buf[0] ");
			wDef.addDefinitionArg("string", "nxtstu( buf[1] )", "buf[1] ");
			wDef.addDefinitionArg("short", "st[2] = nxtint( )", "st[2]");
			wDefs.addDefUnMarsh(wDef);

			// The three strings differ only by the j value in their text and by the names buf[1]
			// to buf[3], which start at index 1.
			wDef = new CDefUnMarshFunc("tsr_oi", "Ouverture Imprimante");
			wDef.addDefinitionArg("car", "st1 = nxtcar( )", "st1");
			wDef.addDefinitionArg("car", "st2 = nxtcar( )", "st2");
			wDef.addDefinitionArg("string", "nxtstu( buf[j] ) j=1", "buf[1] ");
			wDef.addDefinitionArg("string", "nxtstu( buf[j] ) j=2", "buf[2] ");
			wDef.addDefinitionArg("string", "nxtstu( buf[j] ) j=3", "buf[3] ");
			wDefs.addDefUnMarsh(wDef);

			// tsroom lists seven arguments, two of them of type int (idm and ide), with the short
			// rng between them.
			wDef = new CDefUnMarshFunc("tsroom", "Fonction de Transition a l'ouverture des Options de Menu");
			wDef.addDefinitionArg("int", "idm = nxtlng( )", "idm");
			wDef.addDefinitionArg("short", "rng = nxtint( )", "rng");
			wDef.addDefinitionArg("int", "ide = nxtlng( )", "ide");
			wDef.addDefinitionArg("car", "flg = nxtcar( )", "flg");
			wDef.addDefinitionArg("short", "cod = nxtint( )", "cod");
			wDef.addDefinitionArg("string", "nxtstu( txt )", "txt ");
			wDef.addDefinitionArg("short", "acc = nxtint( )", "acc");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("tsrmsg", "Ouverture Boite de Message");
			wDef.addDefinitionArg("car", "bty = nxtcar( )", "bty");
			wDef.addDefinitionArg("car", "chx = nxtcar( )", "chx");
			wDef.addDefinitionArg("string", "nxtstu( txt )", "txt ");
			wDef.addDefinitionArg("string", "nxtstu( tit )", "tit ");
			wDef.addDefinitionArg("car", "slp = nxtcar( )", "slp");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("xtvus2", "Lecture des Parametres et Appel a la Fonction");
			wDef.addDefinitionArg("car", "opt = nxtcar( )", "opt");
			wDef.addDefinitionArg("string", "nxtstu( su1 )", "su1 ");
			wDef.addDefinitionArg("string", "nxtstu( su2 )", "su2 ");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("tsr_od", "Ouverture d'Objets Divers");
			wDef.addDefinitionArg("int", "ide = nxtlng( )", "ide");
			wDef.addDefinitionArg("short", "htr = nxtint( )", "htr");
			wDef.addDefinitionArg("short", "lgr = nxtint( )", "lgr");
			wDef.addDefinitionArg("car", "flg[0] = nxtcar( )", "flg[0]");
			wDef.addDefinitionArg("short", "shf = nxtint( )", "shf");
			wDef.addDefinitionArg("car", "flg[1] = nxtcar( )", "flg[1]");
			wDef.addDefinitionArg("string", "nxtstu( txt )", "txt ");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("tsr_of", "Ouverture Fenetre");
			wDef.addDefinitionArg("short", "lig = nxtint( )", "lig");
			wDef.addDefinitionArg("short", "col = nxtint( )", "col");
			wDef.addDefinitionArg("short", "htr = nxtint( )", "htr");
			wDef.addDefinitionArg("short", "lgr = nxtint( )", "lgr");
			wDef.addDefinitionArg("car", "sys = nxtcar( )", "sys");
			wDef.addDefinitionArg("short", "nic = nxtint( )", "nic");
			wDefs.addDefUnMarsh(wDef);

			// From ACKB on, the entries describe their arguments in prose rather than with
			// reading-call text.
			wDef = new CDefUnMarshFunc("ACKB", "ist + string");
			wDef.addDefinitionArg("ist", "instance courante", "ist");
			wDef.addDefinitionArg("string", "identifiant du sous programme", "spgmid");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("ACKC", "ist");
			wDef.addDefinitionArg("ist", "instance ", "ist");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("ACKD", "resu_tbl_old");
			wDef.addDefinitionArg("resu_tbl_old", "tableau de résu", "cle");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("ACKE", "ist + resu_tbl_act");
			wDef.addDefinitionArg("ist", "instance", "ist");
			wDef.addDefinitionArg("resu_tbl_act", "tableau de résu action (sans longueur)", "cle");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("ACKF", "ist + short");
			wDef.addDefinitionArg("ist", "instance ", "ist");
			wDef.addDefinitionArg("short", "short", "sh_1");
			wDefs.addDefUnMarsh(wDef);

			// spgmresult takes six arguments in the order ist, short errn, short errl, string
			// errp, car messtyp, string mess.
			wDef = new CDefUnMarshFunc("spgmresult", "resultat appel spgm");
			wDef.addDefinitionArg("ist", "l'instance ou se positionner", "ist");
			wDef.addDefinitionArg("short", "la variable errn valorisée par le moteur ", "errn");
			wDef.addDefinitionArg("short", "contient la variable errl valorisée par le moteur", "errl");
			wDef.addDefinitionArg("string", "id du traitement dans la variable errp valorisée par le moteur", "errp");
			wDef.addDefinitionArg("car", "contient  la variable errtyp valorisée par le moteur", "messtyp");
			wDef.addDefinitionArg("string", "contient  la variable errm valorisée par moteur", "mess");
			wDefs.addDefUnMarsh(wDef);

			wDef = new CDefUnMarshFunc("ACKG", "ist + short + short");
			wDef.addDefinitionArg("ist", "instance ", "ist");
			wDef.addDefinitionArg("short", "short", "sh_1");
			wDef.addDefinitionArg("short", "short", "sh_2");
			wDefs.addDefUnMarsh(wDef);
		}

		// size() is taken only after the synchronized block has finished adding every entry.
		if (aTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName("makeDefs");
			wTB.append(" END");
			wTB.appendDescr("nbDefs", wDefs.size());

			aTracer.trace(CDefsUnMarshFuncsFactory.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}

		// This method never marks anything as loaded itself, so whether later calls reuse this
		// instance depends entirely on what CDefsUnMarshFuncs.isLoaded reports.
		return wDefs;
	}
}
