/*
 * Defines five message type codes and turns a code into a label made of the code, "|MESS_" and the
 * type name. typeMessToString is the only method, and it falls back to a "???" label for any code
 * outside 0 to 4.
 */
package com.ixvodex.x3.comm.client.ixvodex;

public class CIxvodex {
	public static final int MSG_INFORMATION 		 = 0;
	public static final int MSG_WARNING 			 = 1;
	public static final int MSG_QUESTION 			 = 2;
	public static final int MSG_ERROR  			 = 3;
	public static final int MSG_STOP 			     = 4;

	public static final String LIB_MSG_              = "|MESS_"; //MESS_ERROR
	public static final String LIB_MSG_XXX           = LIB_MSG_+"???";

	public static final String LIB_MSG_INFORMATION   = "INFORMATION";
	/**
	 * One operand is a String, so the int code is concatenated as text: this constant is
	 * "0|MESS_INFORMATION". The other _FULL constants follow the same pattern.
	 */
	public static final String LIB_MSG_INFORMATION_FULL = MSG_INFORMATION+LIB_MSG_+LIB_MSG_INFORMATION;
	public static final String LIB_MSG_WARNING       = "WARNING";
	public static final String LIB_MSG_WARNING_FULL = MSG_WARNING+LIB_MSG_+LIB_MSG_WARNING;
	public static final String LIB_MSG_QUESTION      = "QUESTION";
	public static final String LIB_MSG_QUESTION_FULL = MSG_QUESTION+LIB_MSG_+LIB_MSG_QUESTION;
	public static final String LIB_MSG_ERROR 		= "ERROR";
	public static final String LIB_MSG_ERROR_FULL = MSG_ERROR+LIB_MSG_+LIB_MSG_ERROR;
	public static final String LIB_MSG_STOP        = "STOP";
	public static final String LIB_MSG_STOP_FULL = MSG_STOP+LIB_MSG_+LIB_MSG_STOP;

	static String typeMessToString(int aTypeMess){
		switch (aTypeMess) {
			case MSG_INFORMATION : return LIB_MSG_INFORMATION_FULL;
			case MSG_WARNING : return LIB_MSG_WARNING_FULL;
			case MSG_QUESTION : return LIB_MSG_QUESTION_FULL;
			case MSG_ERROR : return LIB_MSG_ERROR_FULL;
			case MSG_STOP : return LIB_MSG_STOP_FULL;
			// An unknown code keeps its digits, so 7 gives "7|MESS_???".
			default : return Integer.toString(aTypeMess)+LIB_MSG_XXX;
		}
	}
}
