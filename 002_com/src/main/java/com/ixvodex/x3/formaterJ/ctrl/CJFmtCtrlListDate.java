package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.CJFmtFormatDate;
import com.ixvodex.x3.formaterJ.CJFmtParserCtxDate;
import com.ixvodex.x3.formaterJ.IJFmtContext;

/**
 * Date control list built from the parser's controls: comments are kept, and at most one day, one
 * month and one year control are added.
 */
public class CJFmtCtrlListDate extends CJFmtCtrlList {

	/**
	 * Create CJFmtCtrlListDate from parser context
	 */
	public CJFmtCtrlListDate(final CJFmtParserCtxDate aCtx)
	{
		
		init(aCtx);
		
	}
	
	
	/**
	 * Initialisation d'après le contexte du parser
	 */
	private void init(final CJFmtParserCtxDate aCtx)
	{
		
		// Each flag lets only the first 'D', 'M' or 'Y' through. Later repeats, and other
		// non-comment controls, are dropped.
		final int wFmtCtrlSize = aCtx.getFmtCtrlList().getSize();
		boolean   wDayOk   = false;
		boolean   wMonthOk = false;
		boolean   wYearOk  = false;
				
		for (int i=0; i<wFmtCtrlSize; i++)
		{
			
			CJFmtCtrl wFmtCtrl = aCtx.getFmtCtrlList().getFmtCtrl(i);
			
			if (wFmtCtrl.isComment())		// Comment
				addFmtCtrl(wFmtCtrl);
			else if (!wDayOk && (wFmtCtrl.getChar() == 'D'))		// Day
			{
				// The part's length comes from the context, not from the parsed control.
				addFmtCtrl(CJFmtCtrlDate.newDateCtrlDay(aCtx.getLengthDay()));
				wDayOk = true;
			}				
			else if (!wMonthOk && (wFmtCtrl.getChar() == 'M'))	// Month
			{
				addFmtCtrl(CJFmtCtrlDate.newDateCtrlMonth(aCtx.getLengthMonth()));
				wMonthOk = true;
			}
			else if (!wYearOk && (wFmtCtrl.getChar() == 'Y'))		// Year
			{
				addFmtCtrl(CJFmtCtrlDate.newDateCtrlYear(aCtx.getLengthYear()));
				wYearOk = true;
			}
			
		}
		
	}
	
	
	/**
	 * Calcul format de zone pour les zones de saisie de date. Le format contient :
	 * - DD = jour
	 * - MM = mois
	 * - YY ou YYYY = année
	 * - séparation définie par le contexte
	 * - z => pas de saisie si champ sans valeur (optionnel)
	 * - Z => saisie de date null (optionnel)
	 */
	public String getInputFormat(final IJFmtContext aCtx, final CJFmtFormatDate aFmt)
	{
		
		// 0=month position, 1=day position, 2=year position
		int wDtOrd = aCtx.fmtCtxDateOrder();
		// Any order value other than 1 or 2 falls back to Month/Day/Year.
		int wDayIdx, wMonthIdx, wYearIdx;
		if (wDtOrd == 1)			// Day/Month/Year
		{
			wDayIdx   = 0;
			wMonthIdx = 1;
			wYearIdx  = 2;
		}
		else if (wDtOrd == 2)		// Year/Month/Day
		{
			wYearIdx  = 0;
			wMonthIdx = 1;
			wDayIdx   = 2;
		}
		else						// Month/Day/Year
		{
			wMonthIdx = 0;
			wDayIdx   = 1;
			wYearIdx  = 2;
		}
			
		// Slot index is the display position set above, not the order in the list.
		CJFmtCtrl[] wCtrlTab = new CJFmtCtrl[3];
		for (int i=0; i<getSize(); i++)
		{
			
			CJFmtCtrl wFmtCtrl = getFmtCtrl(i);
			if (!wFmtCtrl.isComment())
			{
				// init adds only comments and controls from the CJFmtCtrlDate factories, so this
				// cast relies on that.
				CJFmtCtrlDate wFmtCtrlDate = (CJFmtCtrlDate)wFmtCtrl;
				if (wFmtCtrlDate.isDay())				// Jour
					wCtrlTab[wDayIdx] = wFmtCtrlDate;
				else if (wFmtCtrlDate.isMonth())		// Mois
					wCtrlTab[wMonthIdx] = wFmtCtrlDate;
				else if (wFmtCtrlDate.isYear())			// Année
					wCtrlTab[wYearIdx] = wFmtCtrlDate;
			}
			
		}
		
		StringBuilder wInputFmt = new StringBuilder();
		// Prefix order is 'D', then 'z', then 'Z', then ':'.
		wInputFmt.append('D');	// C'est une date
		if (aFmt.optNoValueIfEmpty(aCtx))		// Pas de saisie si pas de valeur
			wInputFmt.append('z');
		if (aFmt.optAcceptNull())			// Accepte null
			wInputFmt.append('Z');
			
		wInputFmt.append(':');
		
		int wCpt = 0;
		for (int i=0; i<3; i++)
			if (wCtrlTab[i] != null && !wCtrlTab[i].isComment())
		{
			CJFmtCtrl wFmtCtrl = wCtrlTab[i];
			// Separators go only between parts. For example, order 1, separator '/', a 4-long year
			// and no options give "D:DD[/]MM[/]YYYY".
			if (wCpt != 0)
				wInputFmt.append('[').append(aCtx.fmtCtxDateSep()).append(']');	// Séparation
			CJFmtCtrlDate wFmtCtrlDate = (CJFmtCtrlDate)wFmtCtrl;
			if (wFmtCtrlDate.isDay())				// Jour
				wInputFmt.append('D').append('D');
			else if (wFmtCtrlDate.isMonth())		// Mois
				wInputFmt.append('M').append('M');
			else if (wFmtCtrlDate.isYear())		// Année
			{
				wInputFmt.append('Y').append('Y');
				// A year length over 2 gives "YYYY", otherwise "YY".
				if (wFmtCtrlDate.getFormatLen() > 2)
					wInputFmt.append('Y').append('Y');
			}
			wCpt++;
		}
		
		return wInputFmt.toString();
		
	}	
	
	
}
