/*
 * Formats and parses date fields whose pattern mixes the letters Y, M and D with literal
 * characters. Parsing the pattern comes first: parseFormatCheck accepts the date letters, and
 * parseFormatStop checks part lengths, installs a CJFmtCtrlListDate and keeps the parser context
 * in pParserCtx. formatField, unformatField, validateDate and the non-X3 reader all rely on that
 * stored context. formatField reads a value into a CJFmtDate and then walks the control list,
 * appending literals and date parts. unformatField walks the input against the same list to fill a
 * CJFmtDate, then hands it to a writer.
 */
package com.ixvodex.x3.formaterJ;

import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrl;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlComment;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlDate;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlDateYear;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlListDate;

/*|=======================================================================
  |  Description : parser, lecteur et écrivain de date
=========================================================================*/


public class CJFmtFormatDate extends CJFmtFormat {

   /**
    * Option "Z" : accept null or empty 
    */
   private boolean pAcceptNull = false;

   /** Stockage du contexte du parser */
   private CJFmtParserCtxDate pParserCtx = null;




   public CJFmtFormatDate(final boolean aIsVisible,
                          final String aDescrStr) {

      super(aIsVisible, aDescrStr);
   }




   /**
    * Si la date n'a pas saisie (éventuellement que des espaces) et contexte fmtCtxDateIsZOn -> Valeur vide
    * @param aCtx : contexte de formatage des dates
    * @return true si pas de valeur
    */
   @Override
   public boolean optNoValueIfEmpty(final IJFmtContext aCtx) {

      return super.optNoValueIfEmpty(aCtx) || aCtx.fmtCtxDateIsZOn();
   }




   public boolean optAcceptNull() {

      return this.pAcceptNull;
   }






   /**
    * X3 input is normalised by CJFmtCtrlDateYear.formatX3Value before reading. Any exception
    * raised along the way, including those from errorPost, is caught and reported again through
    * errorPostFormat with the input and the date context; if that call returns, the result stays
    * null.
    */
   @Override
   public String formatField(final IJFmtContext aCtx,
                             final String aValue,
                             final boolean aX3Data) throws Exception {

      String wResult = null;

      try {

         String wValue;
         if (aX3Data) {
            wValue = CJFmtCtrlDateYear.formatX3Value(aCtx, aValue);
         } else {
            wValue = aValue;
         }

         final CJFmtDateReadWriter wReader = getDateReader(aCtx, aX3Data);
         final CJFmtDate wDate = wReader.read(aCtx, wValue);

         // An empty date posts an error unless option Z was given. It then yields "" only when
         // optNoValueIfEmpty allows it; otherwise the null date still goes through the control
         // loop below.
         if (checkDateEmpty(wDate)) {

            if (!pAcceptNull) {
               errorPost("NULL or empty dates are not allowed.");
            }
            if (optNoValueIfEmpty(aCtx)) {
               return "";
            }

         } else {

            // Only a non-empty X3 date gets its missing parts defaulted, so an empty X3 date is
            // never turned into a real one.
            if (aX3Data) {
               adjustX3Date(wDate);
            }
         }

         final StringBuilder wFormat = new StringBuilder();

         final int wFmtCtrlSize = getFmtCtrlList().getSize();

         // Each control adds output: a literal control appends its single character, and a date
         // control appends its own part of wDate.
         for (int i = 0; i < wFmtCtrlSize; i++) {

            final CJFmtCtrl wFmtCtrl = getFmtCtrlList().getFmtCtrl(i);

            if (wFmtCtrl.isComment()) {
               wFormat.append(((CJFmtCtrlComment) wFmtCtrl).getChar());
            } else {
               final CJFmtCtrlDate wFmtCtrlDate = (CJFmtCtrlDate) wFmtCtrl;
               wFmtCtrlDate.dateToFormat(wDate, aCtx, wFormat);
            }
         }

         // Range validation runs after the text is built and is skipped for null dates; the
         // message quotes the raw input rather than the normalised value.
         if (!wDate.isDateNull() && !validateDate(wDate.getYear(), wDate.getMonth(), wDate.getDay())) {
            errorPost("[" + aValue + "] is not valid");
         }

         wResult = wFormat.toString();

      } catch (final Exception e) {

         // Some exceptions carry no message, so the class name is used instead to keep the report
         // readable.
         final String wMsg = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
         errorPostFormat("FormatField - " + wMsg + " - isX3Data[" + aX3Data + "] - Input[" + aValue + "] - " + getDateContext(aCtx));
      }

      return wResult;
   }






   @Override
   public String unformatField(final IJFmtContext aCtx,
                               final String aValue,
                               final boolean aX3Data) throws Exception {

      final CJFmtDate wDate = new CJFmtDate();

      try {

         // Null, empty or blank input becomes "", which skips the loop and leaves wDate empty.
         final String wValue = strIsNullEmptyOrSpaceOnly(aValue) ? "" : aValue;
         boolean wEmptyValue = true;

         final int wValLen = wValue.length();
         final int wFmtCtrlSize = getFmtCtrlList().getSize();

         int wValIdx = 0;
         int wFmtCtrlIdx = 0;

         // Stops when either the input or the control list runs out. For a list day(2), '/',
         // month(2), '/', year(2), the input "31/12/99" gives "31", then '/' is checked, then
         // "12", then '/', then "99".
         while (!(wValIdx >= wValLen || wFmtCtrlIdx >= wFmtCtrlSize)) {

            CJFmtCtrl wFmtCtrl = getFmtCtrlList().getFmtCtrl(wFmtCtrlIdx);
            wFmtCtrlIdx++;

            // Consumes a run of consecutive literal controls, each matching exactly one input
            // character. The null test ends the run when no date control follows.
            while (wFmtCtrl != null && wFmtCtrl.isComment()) {

               if (wValIdx >= wValLen) {
                  errorPost("Bad input data - Pos[" + (wValIdx+1) + "]");
               }

               final char wValChar = aValue.charAt(wValIdx);

               if (!((CJFmtCtrlComment) wFmtCtrl).checkInput(wValChar)) {
                  errorPost("Bad character[" + wValChar + "] - Pos[" + (wValIdx+1) + "]");
               }

               wValIdx++;

               wFmtCtrl = getFmtCtrlList().getFmtCtrl(wFmtCtrlIdx);
               wFmtCtrlIdx++;
            }

            if (wFmtCtrl != null) {

               final CJFmtCtrlDate wFmtCtrlDate = (CJFmtCtrlDate) wFmtCtrl;
               // A date control takes exactly getFormatLen characters, with no separator
               // detection, so a short input reaches the "Bad input data" error.
               final char[] wCurDateValue = new char[wFmtCtrlDate.getFormatLen()];

               for (int wCpt = 0; wCpt < wFmtCtrlDate.getFormatLen(); wCpt++) {

                  if (wValIdx >= wValLen) {
                     errorPost("Bad input data - Pos[" + (wValIdx+1) + "]");
                  }

                  wCurDateValue[wCpt] = aValue.charAt(wValIdx);
                  wValIdx++;
               }

               // checkUnFormat stores the slice into wDate, and the empty flag is threaded through
               // every part so it can account for earlier parts.
               wEmptyValue = wFmtCtrlDate.checkUnFormat(aCtx, wDate, new String(wCurDateValue), wEmptyValue);
            }
         }

      } catch (final Exception e) {

         final String wMsg = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
         errorPostFormat("unFormatField - " + wMsg + " - isX3Data[" + aX3Data + "] - Input[" + aValue + "] - " + getDateContext(aCtx));
      }

      // An empty date maps to the fixed string "15991231" for X3 data and to "" otherwise, without
      // going through the writer.
      if (checkDateEmpty(wDate)) {

         if (aX3Data) {
            return "15991231";
         }
         return "";
      }

      if (aX3Data) {
         adjustX3Date(wDate);
      }

      return getDateWriter(aCtx, aX3Data).write(wDate, aCtx);
   }





   /**
    * Create the format for input validation (can be null)
    * @param aCtx Context
    * @return format
    * @throws Exception
    */
   @Override
   protected CJFmtFormat inputInitFormat(final IJFmtContext aCtx) throws Exception {

      // Builds the input format from the control list made at parse time, so parseFormatStop must
      // have stored pParserCtx first.
      final String wFormat = ((CJFmtCtrlListDate) this.pParserCtx.getFmtCtrlList()).getInputFormat(aCtx, this);

      return aCtx.fmtCtxGetInputFormat(wFormat);
   }








   /**
    * Dans X3 l'absence de jours, mois ou année est matérialisée par des 00.
    * L'année absente est remplacée par l'année courante, le mois et le jour absents sont ajustés à 01.
    */
   private void adjustX3Date(final CJFmtDate aDate) {

      // With a pattern of only day and month, the year is set from CJFmtDate.getCurrentYear(true),
      // and a missing month or day becomes 1.
      if (!aDate.hasYear()) {
         aDate.setYear(CJFmtDate.getCurrentYear(true));
      }
      if (!aDate.hasMonth()) {
         aDate.setMonth(1);
      }
      if (!aDate.hasDay()) {
         aDate.setDay(1);
      }
   }








   /**
    * X3 data always uses the shared X3 read-writer. Other data gets a new read-writer for each
    * call, built from the context's date order and the parsed pattern.
    */
   protected CJFmtDateReadWriter getDateReader(final IJFmtContext aCtx,
                                               final boolean aX3Data) throws Exception {

      if (aX3Data) {
         return CJFmtDateReadWriter.getX3ReadWriter();
      } else {
         return CJFmtDateReadWriter.newReaderWriter(aCtx.fmtCtxDateOrder(), this.pParserCtx);
      }
   }







   /**
    * Writing uses the same object choice as reading, so both directions agree on date order.
    */
   protected CJFmtDateReadWriter getDateWriter(final IJFmtContext aCtx,
                                               final boolean aX3Data) throws Exception {
      return getDateReader(aCtx, aX3Data);
   }







   /**
    * Both formatField and unformatField decide emptiness here, so a subclass can change that test
    * for both directions at once.
    */
   public boolean checkDateEmpty(final CJFmtDate aDate) {

      return aDate.isDateNull();
   }







   @Override
   protected CJFmtParserCtx parseFormatNewCtx() {

      return new CJFmtParserCtxDate();
   }





   @Override
   protected boolean parseFormatCheck(final char aChar,
                                      final CJFmtParserCtx aParseCtx,
                                      final IJFmtContext aFmtCtx) {

      return aChar == 'Y' || aChar == 'M' || aChar == 'D';
   }






   /**
    * A length of 0 means the part is absent. Otherwise the day must be 2, the month at least 2,
    * and the year 2 or 4. The date control list is installed before super.parseFormatStop runs,
    * and the context is stored last.
    */
   @Override
   protected void parseFormatStop(final CJFmtParserCtx aCtx) throws Exception {

      final CJFmtParserCtxDate wCtx = (CJFmtParserCtxDate) aCtx;

      int wLen = wCtx.getLengthDay();
      if (wLen != 0 && wLen != 2){
         errorPostFormat("Bad day format");
      }

      wLen = wCtx.getLengthMonth();
      if (wLen != 0 && wLen < 2){
         errorPostFormat("Bad month format");
      }

      wLen = wCtx.getLengthYear();
      if (wLen != 0 && wLen != 2 && wLen != 4){
         errorPostFormat("Bad year format");
      }

      // Contrôle du format et découpage de celui-ci en format de controle
      final CJFmtCtrlListDate wNewList = new CJFmtCtrlListDate(wCtx);
      aCtx.setFmtCtrlList(wNewList);

      super.parseFormatStop(aCtx);

      this.pParserCtx = wCtx;
   }






   /**
    * Parse les options spécifiques : Z
    */
   @Override
   public int parseOptions(final char aChar, int aIdx, final String aOptionStr) throws Exception {

      // Only 'Z' is handled here, and everything else goes to the base class. The index passed in
      // is returned unchanged.
      boolean wDone = true;

      switch (aChar) {
         case 'Z':
            this.pAcceptNull = true;
            break;
         default:
            wDone = false;
            break;
      }

      if (!wDone) {
         super.parseOptions(aChar, aIdx, aOptionStr);
      }
      return aIdx;
   }






   @Override
   public StringBuilder toStringBuilder() {

      final StringBuilder wBf = super.toStringBuilder();

      wBf.append("AcceptNull[").append(this.pAcceptNull).append("]");
      wBf.append("\n");

      return wBf;
   }




   /**
    * Retourne le contexte de date
    * @param aCtx
    * @return le contexte de formatage des dates pour erreurs
    */
   protected String getDateContext(final IJFmtContext aCtx) {

      final StringBuilder wResult = new StringBuilder();

      final int wSens = aCtx.fmtCtxDateOrder();

      // Order codes are 0 = MDY, 1 = DMY and 2 = YMD; any other value shows "??".
      wResult.append("DateSens[").append(wSens == 0 ? "MDY" : (wSens == 1 ? "DMY" : wSens == 2 ? "YMD" : "??"));
      wResult.append("] - DateSep[" + aCtx.fmtCtxDateSep() + "] - DatePivot[" + aCtx.fmtCtxDatePivot() + "] - ZOn[" + aCtx.fmtCtxDateIsZOn() + "]");

      return wResult.toString();
   }






   /**
    * Builds the format and parses its options and pattern at once, so the returned object already
    * holds a parser context.
    */
   public static CJFmtFormat newFormat(final IJFmtContext aCtx,
                                       final boolean aIsVisible,
                                       final String aDescrStr,
                                       final String aOptionStr,
                                       final String aFormatStr,
                                       final boolean aInputFmt) throws Exception {

      final CJFmtFormatDate wResult = new CJFmtFormatDate(aIsVisible, aDescrStr);

      wResult.parse(aCtx, aOptionStr, aFormatStr, aInputFmt);

      return wResult;
   }

   /**
    * Index 0 is padding so a month number indexes directly; for example, month 4 gives 30.
    */
   private static final int[] MAX_DAYS_OF_MONTHS_EXCEPT_LEAP_YEAR = { // Don't change the first value (0)
         0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

   /**
    * Years below this value are rejected by validateDate when the pattern contains a year.
    */
   private static final int MIN_X3_YEAR = 1601;

   /**
    * Checks only the parts that appear in the pattern. For example, 29/02/1900 fails because 1900
    * is not a leap year and February allows 28 days, while 29/02/2000 passes.
    */
   public boolean validateDate(final int year,
                               final int month,
                               final int day) {

      if (this.pParserCtx.hasMonth() && (month < 1 || month > 12)) {
         return false;
      }

      if (this.pParserCtx.hasYear()) {

         if (year < MIN_X3_YEAR) {
            return false;
         }
      }

      if (this.pParserCtx.hasDay()) {
         if (day < 1) {
            return false;
         }

         if (isLeapYear(year) && month == 2) {
            return day <= 29;
         }

         return day <= MAX_DAYS_OF_MONTHS_EXCEPT_LEAP_YEAR[month];
      }

      return true;
   }

   /**
    * Masking with 3 keeps the low two bits, which are zero only for multiples of 4. Thus 2024 is a
    * leap year, 1900 is rejected by the 400 rule, and 2000 is accepted.
    */
   public static boolean isLeapYear(final int year) {

      // is divisible by 4
      if ((year & 3) != 0) {
         return false;
      }

      // and not divisible by 100
      if (year % 100 != 0) {
         return true;
      }

      // except if divisible by 400
      return year % 400 == 0;
   }
}
