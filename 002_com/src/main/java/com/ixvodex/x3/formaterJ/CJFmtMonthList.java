/*
 * Holds the ordered month names (1 to 12 entries) and a reverse index from uppercase name prefixes
 * to 1-based month numbers; the formatter uses it to print month names and to recognise typed
 * ones. A list is loaded whole from a ';'-separated string or an array, and each load resets
 * everything and ends with check(). Single entries change through setOneMonth. Both paths set the
 * modified flag, which razModifications clears.
 */
package com.ixvodex.x3.formaterJ;

import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class CJFmtMonthList
    extends CJFmtObject
    implements ITraversable
{
    private String[]        pMonthList           = null ;
    private boolean         pIsModified          = false ;
    // Tableau interne indexe sur le nom du mois pour faire la recherche inverse
    private Hashtable<String,Integer> pMonthsByName       = null ;

    public void load(String aMonthList) throws Exception {
        reset() ;
        try {
            // StringTokenizer skips empty tokens, so "Jan;;Feb" loads two months. Any failure,
            // including a bad count from check(), is rethrown via errorPost with the raw list
            // appended.
            StringTokenizer wST = new StringTokenizer(aMonthList,";") ;
            int wLen   = wST.countTokens() ;
            pMonthList  = new String[wLen] ;
            pMonthsByName= new Hashtable<String,Integer>() ;

            for (int wI=0 ;wI<wLen; wI++)
                addMonth(wI,wST.nextToken()) ;
            check() ;
        }
        catch (Exception e) {
            errorPost(e.getMessage() + " - MonthList[" + aMonthList+"]") ;
        }
    }
    public void load(String[] aMonthList) throws Exception {
        reset() ;
        // A null array leaves the list unset, so check() reports a null month list.
        if (aMonthList != null) {
            int wMonthIdx ;
            int wLen      ;

            wLen = aMonthList.length ;
            pMonthList = new String[wLen] ;
            pMonthsByName=new Hashtable<String,Integer>() ;

            for (wMonthIdx =0 ;wMonthIdx < wLen ; wMonthIdx ++)
                addMonth(wMonthIdx, aMonthList[wMonthIdx]) ;
        }
        check() ;
    }

    private void reset() {
        pMonthList   = null ;
        pIsModified  = false ;
        pMonthsByName= null ;
    }

    /**
     * Valid only with 1 to 12 names loaded.
     */
    public boolean  isValid() {
        return pMonthList != null &&
               pMonthsByName != null &&
               pMonthList.length > 0 &&
               pMonthList.length <=12 ;
    }

    public boolean  isModified() {
        return pIsModified ;
    }

    public void razModifications() {
        pIsModified = false ;
    }


    public String getMonth(int aMonth) {
        // aMonth is 1-based; any value outside 1..length yields null.
        if (isValid() && aMonth > 0 && aMonth <=  pMonthList.length)
            return pMonthList[aMonth-1] ;
        else
            return null ;
    }
    public Integer getMonthRank(String aMonth) {
        // The input is uppercased before lookup, so matching ignores case. Unknown text gets null
        // from the table, while a list that was never loaded gives NULL_INT.
        return pMonthsByName == null?
               NULL_INT:pMonthsByName.get(aMonth.toUpperCase()) ;
    }

    public String toString() {
        if (pMonthList == null)
            return "" ;
        else {
            StringBuilder wTmp = new StringBuilder() ;
            for (int i = 0; i < pMonthList.length; i++) {
                if(wTmp.length() != 0)
                    wTmp.append(";");
                wTmp.append("[").append(i+1).append("]").append(pMonthList[i]);
            }

            return wTmp.toString() ;
        }
    }

    public void addMonth(int aMonthIdx, String aMonth) throws Exception {
        // errorPost throws, so a null or empty name stops before anything is stored.
        if (aMonth == null || aMonth.length() == 0)
            errorPost("Bad month list - Month[" + (aMonthIdx+1) +"] is null or empty.") ;

        pMonthList[aMonthIdx] = aMonth ;
        int wMax = aMonth.length() ;
        // Registers every uppercase prefix from 4 characters to the full name: "January" at index
        // 0 adds JANU, JANUA, JANUAR and JANUARY, all mapped to 1. Names of 3 or fewer characters
        // register only whole. A prefix shared with an earlier month is overwritten by the later
        // one.
        int wMin = wMax >= 4 ? 4 : wMax ;
        for (int i = wMin; i <= wMax; i++) {
            String wID = aMonth.substring(0,i).toUpperCase() ;
            pMonthsByName.put(wID, new Integer(aMonthIdx+1));
        }
        pIsModified = true ;

    }

    private void removeMonth(int aNumIdx) {
        // Removes the same prefix keys addMonth created, so the index no longer resolves the old
        // name.
        if (aNumIdx >= 0 && aNumIdx < 12) {
            if (pMonthList[aNumIdx] == null)
                return ;
            String wOldMonth = pMonthList[aNumIdx] ;
            int wMax = wOldMonth.length();
            int wMin = wMax >= 4 ? 4 : wMax ;
            for (int i = wMin; i <= wMax; i++) {
                String wID = wOldMonth.substring(0,i).toUpperCase() ;
                pMonthsByName.remove(wID) ;
            }
            pMonthList[aNumIdx] = null ;
        }
    }

    public void check() throws Exception {
        if (pMonthList == null)
            errorPost("Null month list") ;

        if (!isValid())
            errorPost("Bad month list - Nb months[" +pMonthList.length + "]") ;

    }

    public void  setOneMonth(int aNum, String aMonth) throws Exception {
        // aNum is 1-based, and the list must already hold at least aNum entries, since removeMonth
        // reads that slot directly.
        if (aNum < 1 || aNum > 12)
            errorPost("Bad month number [" + aNum + "][" + aMonth +"]") ;

        removeMonth(aNum-1) ;
        addMonth(aNum-1,aMonth) ;

    }


    public boolean traverseChilds(ITraverser aTraverser) {
        boolean wResult = false ;
        if (isValid()) {
            int wMax = pMonthList.length ;
            for (int i=0; i<wMax; i++) {
                // Passes each name with its 0-based index, stops at the first true from the
                // traverser and returns it; an invalid list returns false without visiting
                // anything.
                if (aTraverser.doWhenTraverse(pMonthList[i], i)) {
                    wResult = true ;
                    break ;
                }
            }
        }
        return wResult ;
    }

}
