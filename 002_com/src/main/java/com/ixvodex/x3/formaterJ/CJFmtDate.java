package com.ixvodex.x3.formaterJ;

import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * Title: CJFmtDate
 * </p>
 * <p>
 * Description: Classe representant une date.<br/>
 * le jour, le mois et l annee sont des entiers, -1 s ils ne sont pas renseignes. Une annee entre
 * 1001 et 1600 donne la date nulle X3 (15991231).
 * </p>
 * 
 */
public class CJFmtDate extends CJFmtObject {

    /** X3NULL_DAY */
    public static final int    X3NULL_DAY           = 31;
    /** X3NULL_MONTH */
    public static final int    X3NULL_MONTH         = 12;
    /** X3NULL_YEAR */
    public static final int    X3NULL_YEAR          = 1599;
    /** X3NULL_STR */
    public static final String X3NULL_STR           = "" + X3NULL_YEAR + X3NULL_MONTH + X3NULL_DAY;

    /** Jour */
    private int                pDay                 = -1;
    /** Mois */
    private int                pMonth               = -1;
    /** Annee */
    private int                pYear                = -1;

    /**
     * Constructeur
     */
    public CJFmtDate() {
        super();
    }

    /**
     * Constructeur
     * 
     * @param aDay jour
     * @param aMonth mois
     * @param aYear Annee
     */
    public CJFmtDate(int aDay, int aMonth, int aYear) {
        super();
        pDay = aDay;
        pMonth = aMonth;
        // Years 1001 to 1600 (bounds 1000 and 1601 excluded) turn the whole date into the X3 null
        // date. For example, (5, 3, 1234) becomes 1599/12/31, and the given day and month are
        // lost.
        if ((aYear > X3NULL_YEAR - 599) && (aYear < X3NULL_YEAR + 2)) {
            pDay = X3NULL_DAY;
            pMonth = X3NULL_MONTH;
            pYear = X3NULL_YEAR;
        } else {
            pYear = aYear;
        }
    }

    /**
     * @return TRUE si le jour,le mois et l annee ont ete specifies
     */
    public boolean isFullDate() {
        return pDay != -1 && pMonth != -1 && pYear != -1;
    }

    /**
     * X3DateNULL
     * 
     * @return TRUE si c est X3DateNull (15991231)
     */
    public boolean isX3DateNull() {
        return pDay == X3NULL_DAY && pMonth == X3NULL_MONTH && pYear == X3NULL_YEAR;
    }

    /**
     * @return TRUE si c est X3DateNull (15991231) ou si la date est vide
     */
    public boolean isDateNull() {
        return isX3DateNull() || isEmpty();
    }

    /**
     * @return TRUE si la date est vide
     */
    public boolean isEmpty() {
        return pDay == -1 && pMonth == -1 && pYear == -1;
    }

    /**
     * <b>Affectation d un Jour</b>
     * 
     * @param aDay Jour
     * @return TRUE si <code>aDay</code> >0 et <=31
     */
    public boolean setDay(int aDay) {
        // An out-of-range day is stored as -1 (unset), not rejected. The null-date range check is
        // repeated here, so once the year is in 1001..1600 the day is forced to 31. For example,
        // setDay(5) with year 1599 leaves day 31.
        pDay = (aDay > 0 && aDay < 32) ? aDay : -1;
        if (pYear != -1 && (pYear > X3NULL_YEAR - 599) && (pYear < X3NULL_YEAR + 2)) {
            pDay = X3NULL_DAY;
            pMonth = X3NULL_MONTH;
            pYear = X3NULL_YEAR;
        }
        return pDay != -1;
    }

    /**
     * <b>Affectation d un Jour</b>
     * 
     * @param aDay Jour
     * @return TRUE si <code>aDay</code> >0 et <=31
     */
    public boolean setDay(Integer aDay) {
        // Only the NULL_INT instance itself is refused. != compares references, so an equal but
        // distinct Integer still goes through.
        return (aDay != NULL_INT ? setDay(aDay.intValue()) : false);
    }

    /**
     * <b>Affectation d un mois</b>
     * 
     * @param aMonth Mois
     * @return TRUE si <code>aMonth</code> est entre 1 et 12
     */
    public boolean setMonth(int aMonth) {
        // A month outside 1..12 becomes -1. As in setDay, a year already in the null range forces
        // the date back to 1599/12/31.
        pMonth = (aMonth > 0 && aMonth < 13) ? aMonth : -1;
        if (pYear != -1 && (pYear > X3NULL_YEAR - 599) && (pYear < X3NULL_YEAR + 2)) {
            pDay = X3NULL_DAY;
            pMonth = X3NULL_MONTH;
            pYear = X3NULL_YEAR;
        }
        return pMonth != -1;
    }

    /**
     * <b>Affectation d un mois</b>
     * 
     * @param aMonth Mois
     * @return TRUE si <code>aMonth</code> est entre 1 et 12
     */
    public boolean setMonth(Integer aMonth) {
        return (aMonth != NULL_INT ? setMonth(aMonth.intValue()) : false);
    }

    /**
     * <b>Affectation d une annee</b>
     * 
     * @param aYear annee
     * @return TRUE si <code>aYear</code> >=0
     */
    public boolean setYear(int aYear) {
        // Year 0 is accepted and negative years become -1. Setting any year in 1001..1600 also
        // overwrites the day and month with the null date.
        pYear = aYear >= 0 ? aYear : -1;
        if (pYear != -1 && (pYear > X3NULL_YEAR - 599) && (pYear < X3NULL_YEAR + 2)) {
            pDay = X3NULL_DAY;
            pMonth = X3NULL_MONTH;
            pYear = X3NULL_YEAR;
        }
        return pYear != -1;
    }

    /**
     * <b>Affectation d une annee</b>
     * 
     * @param aYear Annee
     * @return TRUE si <code>aYear</code> >=0
     */
    public boolean setYear(Integer aYear) {
        return (aYear != NULL_INT ? setYear(aYear.intValue()) : false);
    }

    /**
     * <b>Lecture du jour</b>
     * 
     * @return Jour
     */
    public int getDay() {
        return pDay;
    }

    /**
     * <b>Lecture du mois</b>
     * 
     * @return Mois
     */
    public int getMonth() {
        return pMonth;
    }

    /**
     * <b>Lecture de l annee</b>
     * 
     * @return Annee
     */
    public int getYear() {
        return pYear;
    }

    /**
     * @return TRUE si le jour est renseigne
     */
    public boolean hasDay() {
        return pDay != -1;
    }

    /**
     * @return TRUE si le mois est renseigne
     */
    public boolean hasMonth() {
        return pMonth != -1;
    }

    /**
     * @return TRUE si l annee est renseignee
     */
    public boolean hasYear() {
        return pYear != -1;
    }

    /**
     * Verifie la date saisie
     * 
     * @throws Exception
     */
    public void checkUnformat() throws Exception {
        StringBuilder wMsg = new StringBuilder();
        if (!hasDay()) {
            wMsg.append("day");
        }
        if (!hasMonth()) {
            wMsg.append(wMsg.length() == 0 ? "" : ", ").append("month");
        }
        if (!hasYear()) {
            wMsg.append(wMsg.length() == 0 ? "" : ", ").append("year");
        }
        if (wMsg.length() != 0) {
            errorPostStatic("Bad date [No " + wMsg.toString() + " found]");
        }
    }

    /**
     * Texte representant la date
     * 
     * @return Chaine comme "yyyy/mm/dd"
     */
    public String toString() {
        // The year is zero-padded to four digits, so 5 March 812 gives "0812/03/05". A missing
        // part is written as asterisks, and a '/' is added only in front of a part that is
        // present.
        StringBuilder wDate = new StringBuilder();
        if (hasYear()) {
            if (pYear < 10) {
                wDate.append('0');
            }
            if (pYear < 100) {
                wDate.append('0');
            }
            if (pYear < 1000) {
                wDate.append('0');
            }
            wDate.append(pYear);
        } else {
            wDate.append("****");
        }
        if (hasMonth()) {
            if (wDate.length() != 0) {
                wDate.append('/');
            }
            if (pMonth < 10) {
                wDate.append('0');
            }
            wDate.append(pMonth);
        } else {
            wDate.append("**");
        }
        if (hasDay()) {
            if (wDate.length() != 0) {
                wDate.append('/');
            }
            if (pDay < 10) {
                wDate.append('0');
            }
            wDate.append(pDay);
        } else {
            wDate.append("**");
        }
        return wDate.toString();
    }

    /**
     * Retourne l annee courante
     * 
     * @param aCursor non utilise
     * @return the currentYear
     */
    public static int getCurrentYear(boolean aCentury) {
        // aCentury has no effect. The result is the full year from the default Calendar in the
        // default time zone.
        int wResult = 0;
        Calendar wRightNow = Calendar.getInstance();
        Calendar wCalendar = Calendar.getInstance();
        Date wDate = new Date(System.currentTimeMillis());
        wCalendar.setTime(wDate);
        wResult = wRightNow.get(Calendar.YEAR);
        return wResult;
    }

}
