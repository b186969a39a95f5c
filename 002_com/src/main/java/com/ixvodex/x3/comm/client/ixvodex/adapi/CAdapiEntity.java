/*
 * Holds the state of one client-side entity as the server reports it: its value, format, a state
 * bit mask, colour, style, title and disabled choices. Since the last reset, each change is
 * counted per attribute, and for some attributes a changed flag is also kept. The public
 * IAdapiModifiable overrides pass each server update to a package-level or plain setter, which
 * stores the value, bumps a counter or flag and may write a level-9 debug trace. The hasX, isX and
 * hasMultipleX queries read those counters and flags, and razModification clears them, so updates
 * and queries are expected to alternate with resets. An entity can be linked to a formater entity,
 * which receives its format and any visibility change that the format causes. Every trace block
 * pops a buffer from the tracer, fills it, traces it and pushes it back.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.formater.IFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;

public class CAdapiEntity extends Observable implements IDescriber, ITraceDescriber, IAdapiModifiable
{

	/**
	 * getEntityClassName strips this prefix from the runtime class's simple name, so a class named
	 * "CAdapiX" shows as "X" in entity ids.
	 */
	static final String CADAPI = "CAdapi";
	/**
	 * Starting colour; isInitialColor compares pColor against this value.
	 */
	static final int DEFAULT_COLOR = 20;

	public static final String EMPTY = "";

	/**
	 * Fixed prefix of the id built by buildAdxIdNull, followed by a comma and KDXID_NULL_MESS
	 * filled with the full entity id.
	 */
	public final static String KDXID_NULL = "@,@,@0,0";

	private static final String KDXID_NULL_MESS = "AdxEntity [%s], can't build AdxId";

	public static final String LABEL_CHOICES_TITLE = "ChoicesModif.";

	public static final String LABEL_FORMAT = "Format";

	public static final String LABEL_ID = "Id";

	public static final String LABEL_IDXBASEONE = "idxBOne";

	public static final String LABEL_IST = "Ist";

	public static final String LABEL_MODIFIED_COLOR = "ColorModif.";

	public static final String LABEL_MODIFIED_FORMAT = "FormatModif.";

	public static final String LABEL_MODIFIED_SERVER_VALUE = "ServerValueModif.";

	public static final String LABEL_MODIFIED_STATE = "StateModif.";

	public static final String LABEL_MODIFIED_STYLE = "StyleModif.";

	public static final String LABEL_MODIFIED_TITLE = "TitleModif.";

	public static final String LABEL_NULL = "null";

	public static final String LABEL_STATE_DISZO = "DISZO";

	public static final String LABEL_STATE_EDITABLE = "EDITABLE";

	public static final String LABEL_STATE_GRIZO = "GRIZO";

	public static final String LABEL_STATE_HIDDEN = "HIDDEN";

	public static final String LABEL_STATE_SELECTED = "SELECTED";

	public static final String LABEL_STATE_VISIBLE = "VISIBLE";

	public static final String LABEL_STATE_WANT_SELECT = "WANT_SELECT";

	public static final String LABEL_STATE_WANT_UNSELECT = "WANT_UNSELECT";

	public final static String LIB_CANT_SORT = "### can't sort";

	public static final String LIB_CHANGEVISIBILITY = "wantChangeVisibility";

	public static final String LIB_DESABLED_CHOICE_IS_MODIF = "DesabledChoicesModified";

	public static final String LIB_DESABLED_CHOICES = "DesabledChoices";

	public static final String LIB_ENTITY_STATE_NEW = "NewEntityState";

	public static final String LIB_ENTITY_STATE_OLD = "OldEntityState";

	public static final String LIB_ERR = "err";

	public static final String LIB_FORMAT_IS_DIFFERENT = "FormatDifferentInFormater";

	public static final String LIB_FORMAT_IS_MODIFIED = "isFormatModified";

	public static final String LIB_FORMATER = "Formater";

	public static final String LIB_FORMATVISIBLE = "formatVisible";

	public static final String LIB_HAS_FORMATER = "HasFormater";

	public static final String LIB_HAS_GUIMOD = "HasGuiMod";

	public static final String LIB_METHOD_ADD_ENTITY_STATE = "addStateToEntityState";

	public static final String LIB_METHOD_FORCE_FORMAT = "forceServerFormat";

	public static final String LIB_METHOD_FORCE_STATE = "forceEntityState";

	public static final String LIB_METHOD_RAZ_MODIF = "razModification";

	public static final String LIB_METHOD_SETBROWSERSTATE = "setBrowserState";

	public static final String LIB_METHOD_SETCHOICES = "setServerChoices";

	public static final String LIB_METHOD_SETFORMAT = "setServerFormat";

	public static final String LIB_METHOD_SETFORMATER = "setFormaterEntity";

	public static final String LIB_METHOD_SETSERVEURVALUE = "setServerValue";

	public static final String LIB_METHOD_SETSTATE = "setServerState";

	public static final String LIB_METHOD_SETSTYLE = "setServerStyle";

	public static final String LIB_METHOD_SETTITLE = "setServerTitle";

	public static final String LIB_METHOD_SORT_DESABLEED_CHOICES = "sortDesabledChoices";

	public static final String LIB_METHOD_SORT_VALUES = "sortValues";

	public static final String LIB_METHOD_SSTOS = "serverStatetoState";

	public static final String LIB_METHOD_STOREFORMAT = "storeFormat";

	public static final String LIB_NBMODIF = "NbModifs";

	public final static String LIB_RAZ_FORMATER = "RazFormater";

	public static final String LIB_STATE_DESCR = "StateDescr";

	public static final String LIB_STATE_IS_INITIAL = "isStateInitial";

	public static final String LIB_STATE_IS_MODIFIED = "isStateModified";

	public static final String LIB_STATE_TO_SET = "StateToSet";

	public static final String LIB_STYLE = "Style";

	public static final String LIB_STYLE_IS_INITIAL = "isStyleInitial";

	public static final String LIB_STYLE_IS_MODIFIED = "isStyleModified";

	public final static String LIB_TITLE = "Title";

	public static final String LIB_TITLE_IS_MODIFIED = "isTitleModified";

	public static final String LIB_TITLE_IS_NEW = "isNewTitle";

	public static final String LIB_VALUE_IS_MODIFIED = "isValueModified";

	public static final String LIB_VALUE_SRV = "ServerValue";

	public static final String LIB_VALUEINT_SRV = "ServerValueInt";

	public static final String MESS_CANT_CONVERT_SS = "Can't convert newState=[%s]";

	public static final int NO_INFERRED_STATE = -1;

	public static final String PARAM_xADXID = "xADXID";

	public static final String PARAM_xTICKS = "xTICKS";

	/**
	 * The state is a bit mask: bit 1 is visibility and the editability bits are 2, 4 and 8, so the
	 * default 3 means visible and editable.
	 */
	public static final int STATE_1_VISIBLE = 1;

	public static final int STATE_2_EDITABLE = 2;

	public static final int STATE_DEFAULT = STATE_2_EDITABLE + STATE_1_VISIBLE;

	public static final int STATE_DISZO = 8;

	public static final int STATE_GRIZO = 4;

	/**
	 * Zero means no bit is set, so one value stands for hidden, invisible and unselected, and it
	 * only makes sense as a request to calcNewEntityState.
	 */
	public static final int STATE_HIDDEN = 0b0000_0000;

	public static final int STATE_INVISIBLE = STATE_HIDDEN;

	public static final int STATE_SELECTED = 16;

	public static final int STATE_UNSELECTED = STATE_HIDDEN;

	/**
	 * WANT_SELECT has the same value as STATE_SELECTED (16), while WANT_UNSELECT (17) is a request
	 * code and not a real bit combination.
	 */
	public static final int WANT_SELECT = STATE_SELECTED;

	public static final int WANT_UNSELECT = STATE_SELECTED + STATE_1_VISIBLE;

	// keeps the parts of the old state (visibility, editability, selection) that the new state does not replace
	private static int calcNewEntityState(int wOldEntityState, int aNewState) {
		int wNewEntityState;
		// Isolates bit 1, for example 19 & 1 = 1.
		int wCurrentVisibility = wOldEntityState & STATE_1_VISIBLE;
		// The mask 2 + 4 + 8 = 14 keeps whichever editability bits are set, for example 19 & 14 =
		// 2.
		int wCurrentEditability = (wOldEntityState & (STATE_2_EDITABLE + STATE_GRIZO + STATE_DISZO));
		int wCurrentSelection = (wOldEntityState & STATE_SELECTED);

		switch (aNewState) {
		case STATE_2_EDITABLE:
		case STATE_GRIZO:
		case STATE_DISZO:
			// The new editability bit replaces the old ones: old 19 (visible 1, editable 2,
			// selected 16) with GRIZO 4 gives 1 + 4 + 16 = 21.
			wNewEntityState = wCurrentVisibility + aNewState + wCurrentSelection;
			break;
		case STATE_HIDDEN:
		case STATE_1_VISIBLE:
			// The new visibility replaces the old one: old 19 with HIDDEN 0 gives 2 + 0 + 16 = 18.
			wNewEntityState = wCurrentEditability + aNewState + wCurrentSelection;
			break;
		case WANT_SELECT:
			// Sets the selection bit and keeps the rest: old 3 gives 1 + 2 + 16 = 19.
			wNewEntityState = wCurrentVisibility + wCurrentEditability + STATE_SELECTED;
			break;
		case WANT_UNSELECT:
			// Clears the selection bit: old 19 gives 1 + 2 + 0 = 3.
			wNewEntityState = wCurrentVisibility + wCurrentEditability + STATE_UNSELECTED;
			break;
		default:
			// A value that is not one of the seven single requests, such as a combined mask 3,
			// gives -1, and addStateToEntityState then falls back to the raw value.
			wNewEntityState = NO_INFERRED_STATE;
			break;
		}

		return wNewEntityState;
	}

	/**
	 * Tests each bit on its own and joins labels in a fixed order (DISZO, EDITABLE, GRIZO, VISIBLE
	 * or HIDDEN, SELECTED), so 19 gives "EDITABLE,VISIBLE,SELECTED" and 0 gives "HIDDEN". The
	 * result is never empty, because exactly one of VISIBLE or HIDDEN is always added.
	 */
	private static String getStateDescr(int aEntityState) {
		StringBuilder wSB = new StringBuilder(64);
		if (isStateDiszo(aEntityState)) {
			wSB.append(LABEL_STATE_DISZO);
		}
		if (isStateEditable(aEntityState)) {
			if (wSB.length() > 0) {
				wSB.append(',');
			}
			wSB.append(LABEL_STATE_EDITABLE);
		}
		if (isStateGrizo(aEntityState)) {
			if (wSB.length() > 0) {
				wSB.append(',');
			}
			wSB.append(LABEL_STATE_GRIZO);
		}
		if (isStateVisible(aEntityState)) {
			if (wSB.length() > 0) {
				wSB.append(',');
			}
			wSB.append(LABEL_STATE_VISIBLE);
		}
		else {
			if (wSB.length() > 0) {
				wSB.append(',');
			}
			wSB.append(LABEL_STATE_HIDDEN);
		}
		if (isStateSelected(aEntityState)) {
			if (wSB.length() > 0) {
				wSB.append(',');
			}
			wSB.append(LABEL_STATE_SELECTED);
		}
		return wSB.toString();
	}

	/**
	 * Each static predicate tests one bit; the test "> 0" works because every bit used here is a
	 * small positive power of two.
	 */
	public static boolean isStateDiszo(int aEntityState) {
		return (aEntityState & STATE_DISZO) > 0;
	}

	public static boolean isStateEditable(int aEntityState) {
		return (aEntityState & STATE_2_EDITABLE) > 0;
	}

	public static boolean isStateGrizo(int aEntityState) {
		return (aEntityState & STATE_GRIZO) > 0;
	}

	public static boolean isStateSelected(int aEntityState) {
		return (aEntityState & STATE_SELECTED) > 0;
	}

	public static boolean isStateVisible(int aEntityState) {
		return (aEntityState & STATE_1_VISIBLE) > 0;
	}

	/**
	 * Maps server code 0 to GRIZO and 2 to DISZO, and any other code, including 1 (traced as
	 * ACTZO), to EDITABLE. The result is always an editability bit, so calcNewEntityState keeps
	 * the entity's visibility and selection.
	 */
	static int serverStatetoEntityState(int aServerState) {
		switch (aServerState) {
		case 0:
			return STATE_GRIZO;
		case 2:
			return STATE_DISZO;
		default:
			return STATE_2_EDITABLE;
		}
	}

	public static String serverStateToString(int aServerState) {
		switch (aServerState) {
		case 1:
			return "SRV_ACTZO";
		case 0:
			return "SRV_GRIZO";
		case 2:
			return "SRV_DISZO";
		default:
			return "unknown serverState [" + aServerState + ']';
		}
	}

	/**
	 * These helpers only compute a new mask and store nothing: setStateDiszo(19) returns 1 + 8 +
	 * 16 = 25.
	 */
	public static int setStateDiszo(int aEntityState) {
		return calcNewEntityState(aEntityState, STATE_DISZO);
	}

	public static int setStateEditable(int aEntityState) {
		return calcNewEntityState(aEntityState, STATE_2_EDITABLE);
	}

	/**
	 * Labels only single request values and not combined masks, so 3 gives "unknown entityState
	 * [3]". Because STATE_SELECTED equals WANT_SELECT, 16 is labelled WANT_SELECT.
	 */
	public static String stateToString(int aEntityState) {
		switch (aEntityState) {
		case CAdapiEntity.STATE_1_VISIBLE:
			return LABEL_STATE_VISIBLE;
		case CAdapiEntity.STATE_2_EDITABLE:
			return LABEL_STATE_EDITABLE;
		case CAdapiEntity.STATE_DISZO:
			return LABEL_STATE_DISZO;
		case CAdapiEntity.STATE_GRIZO:
			return LABEL_STATE_GRIZO;
		case CAdapiEntity.STATE_HIDDEN:
			return LABEL_STATE_HIDDEN;
		case CAdapiEntity.WANT_SELECT:
			return LABEL_STATE_WANT_SELECT;
		case CAdapiEntity.WANT_UNSELECT:
			return LABEL_STATE_WANT_UNSELECT;
		default:
			return "unknown entityState [" + aEntityState + "]";
		}
	}

	/**
	 * The last colour received; pColorModified turns true only when a call changes it, while
	 * pNbColorModified counts every call.
	 */
	int pColor = CAdapiEntity.DEFAULT_COLOR;
	private boolean pColorModified = false;
	/**
	 * Created on the first nonzero choice and null until then; containsChoice keeps duplicates
	 * out.
	 */
	ArrayList<Integer> pDesabledChoices = null;
	/**
	 * One-based position that getEntityIndexBaseOneInAlphanumFormat turns into column letters.
	 */
	int pEntityIndexBaseOne;
	int pEntityState = CAdapiEntity.STATE_DEFAULT;
	CAdapiEntityTyp pEntityTyp;
	CAdapiFormat pFormat = null;
	/**
	 * A linked entity that shares this one's format; setServerFormat pushes the new format and any
	 * visibility change to it.
	 */
	private CAdapiEntity pFormater = null;
	String pId;
	/**
	 * Baseline for isInitialState, set together with the current state by setInitialState.
	 */
	int pInitialState = CAdapiEntity.STATE_DEFAULT;
	String pInitialStyle = "";
	boolean pIsServerValueModified = false;
	private boolean pIsTitleModified = false;
	/**
	 * The reference state for pStateModified: a change that returns the mask to this value clears
	 * the flag. It is updated by razStateModified and setBrowserState.
	 */
	int pLastState = CAdapiEntity.STATE_DEFAULT;
	private int pNbColorModified = 0;

	private int pNbDesabledChoicesModified = 0;

	private int pNbFormatModified = 0;

	/**
	 * Only read and reset in this class; nothing here increments it.
	 */
	int pNbServerNotDiffValueModified = 0;

	int pNbServerValueModified = 0;
	private int pNbStateModified = 0;
	private int pNbStyleModified = 0;
	private int pNbTitleModified = 0;
	/**
	 * Only stored and tested for null in this class.
	 */
	CAdapiEntity pRootColorizer = null;
	/**
	 * Null until the first setServerValue; getServerIntValue then returns -1 and getServerValue
	 * returns an empty string.
	 */
	CStructResu pServerValue;
	private boolean pStateModified = false;
	String pStyle = "";

	/**
	 * Stays null until a non-null title arrives through setServerTitle.
	 */
	String pTitle = null;

	ITracer pTracer;

	IAdapiClient pAdapiClient;

	/**
	 * The tracer must be non-null, because every setter calls it without checking.
	 */
	public CAdapiEntity(ITracer aTracer, IAdapiClient aAdapiClient, String aId, int aEntityIndexBaseOne,
			CAdapiEntityTyp aEntityTyp) {
		pTracer = aTracer;
		pAdapiClient = aAdapiClient;
		pId = aId;
		pEntityIndexBaseOne = aEntityIndexBaseOne;
		pEntityTyp = aEntityTyp;
	}

	/**
	 * Wraps the short id as " Id=[...]" for trace lines.
	 */
	CTraceBuffer addDescrEntityIdInTB(CTraceBuffer aTB) {
		aTB.append(' ').append(CAdapiEntity.LABEL_ID).append('=').append('[');
		addEntityIdInTB(aTB);
		aTB.append(']');
		return aTB;
	}

	/**
	 * Writes the same fields in the same order as addDescrInTB, but into a StringBuilder; keep the
	 * two in step when adding a field.
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, CAdapiEntity.LABEL_IST, getAdxId());
		CStringFacilities.addInStringDescr(aSB, CAdapiEntity.LABEL_IDXBASEONE, getEntityIndexBaseOne());
		CStringFacilities.addInStringDescr(aSB, CAdapiEntity.LABEL_MODIFIED_SERVER_VALUE, isServerValueModified());
		CStringFacilities.addInStringDescr(aSB, CAdapiEntity.LABEL_MODIFIED_COLOR, isModifiedColor());
		CStringFacilities.addInStringDescr(aSB, CAdapiEntity.LABEL_MODIFIED_FORMAT, isFormatModified());
		CStringFacilities.addInStringDescr(aSB, CAdapiEntity.LABEL_MODIFIED_STATE, isModifiedState());
		CStringFacilities.addInStringDescr(aSB, CAdapiEntity.LIB_STATE_IS_INITIAL, isInitialState());
		CStringFacilities.addInStringDescr(aSB, CAdapiEntity.LABEL_MODIFIED_STYLE, isModifiedStyle());
		CStringFacilities.addInStringDescr(aSB, CAdapiEntity.LIB_STYLE_IS_INITIAL, isInitialStyle());
		CStringFacilities.addInStringDescr(aSB, CAdapiEntity.LABEL_MODIFIED_TITLE, isModifiedTitle());
		CStringFacilities.addInStringDescr(aSB, CAdapiEntity.LABEL_CHOICES_TITLE, isDesabledChoicesModified());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(CAdapiEntity.LABEL_IST, getAdxId());
		aTB.appendDescr(CAdapiEntity.LABEL_IDXBASEONE, getEntityIndexBaseOne());
		aTB.appendDescr(CAdapiEntity.LABEL_MODIFIED_SERVER_VALUE, isServerValueModified());
		aTB.appendDescr(CAdapiEntity.LABEL_MODIFIED_COLOR, isModifiedColor());
		aTB.appendDescr(CAdapiEntity.LABEL_MODIFIED_FORMAT, isFormatModified());
		aTB.appendDescr(CAdapiEntity.LABEL_MODIFIED_STATE, isModifiedState());
		aTB.appendDescr(CAdapiEntity.LIB_STATE_IS_INITIAL, isInitialState());
		aTB.appendDescr(CAdapiEntity.LABEL_MODIFIED_STYLE, isModifiedStyle());
		aTB.appendDescr(CAdapiEntity.LIB_STYLE_IS_INITIAL, isInitialStyle());
		aTB.appendDescr(CAdapiEntity.LABEL_MODIFIED_TITLE, isModifiedTitle());
		aTB.appendDescr(CAdapiEntity.LABEL_CHOICES_TITLE, isDesabledChoicesModified());
		return aTB;
	}

	/**
	 * Adds the identity hash code between class name and pId, so two instances with the same pId
	 * can be told apart in traces.
	 */
	CTraceBuffer addEntityFullIdInTB(CTraceBuffer aTB) {
		aTB.append(getEntityClassName());
		aTB.append('-');
		aTB.append(((Object) this).hashCode());
		aTB.append('-');
		aTB.append(pId);
		return aTB;
	}

	CTraceBuffer addEntityIdInTB(CTraceBuffer aTB) {
		aTB.append(getEntityClassName());
		aTB.append('-');
		aTB.append(pId);
		return aTB;
	}

	/**
	 * Computes the new mask without storing it; callers choose to store it either through
	 * storeEntityState, which counts every call, or through forceEntityState, which counts only a
	 * real change.
	 */
	private int addStateToEntityState(int aNewState) {
		int wOldEntityState = pEntityState;

		int wNewEntityState = calcNewEntityState(pEntityState, aNewState);
		if (wNewEntityState == CAdapiEntity.NO_INFERRED_STATE) {
			String wMess = CStringFacilities.sprintf(CAdapiEntity.MESS_CANT_CONVERT_SS, String.valueOf(aNewState));
			pTracer.trace(this, CAdapiEntity.LIB_METHOD_SSTOS, new Exception(wMess));
			// Falls back to the requested value as the whole mask, so a combined mask such as 3
			// replaces the state as it is.
			wNewEntityState = aNewState;
		}

		if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CAdapiEntity.LIB_METHOD_ADD_ENTITY_STATE);
			wTB.appendDescr(CAdapiEntity.LIB_STATE_TO_SET, stateToString(aNewState));
			wTB.appendDescr(CAdapiEntity.LIB_ENTITY_STATE_OLD, getStateDescr(wOldEntityState));
			wTB.appendDescr(CAdapiEntity.LIB_ENTITY_STATE_NEW, getStateDescr(wNewEntityState));
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return wNewEntityState;
	}

	/**
	 * In this class getAdxId returns this string, so getAdxIst and isLeftListColumEntity both
	 * build on it.
	 */
	private String buildAdxIdNull() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(CAdapiEntity.KDXID_NULL);
		wSB.append(',');
		wSB.append(CStringFacilities.sprintf(CAdapiEntity.KDXID_NULL_MESS, getEntityFullId()));
		return wSB.toString();
	}

	/**
	 * Precondition: pDesabledChoices is non-null; setServerDesabledChoice creates it before
	 * calling.
	 */
	private boolean containsChoice(int aDesableChoice) {
		return pDesabledChoices.contains(new Integer(aDesableChoice));
	}

	/**
	 * Unlike storeEntityState, this stores and counts only when the mask really changes.
	 * pStateModified is still measured against pLastState, so a change back to that state clears
	 * the flag.
	 */
	void forceEntityState(int aNewState) {
		int wNewEntityState = addStateToEntityState(aNewState);

		boolean wStateModified = pEntityState != wNewEntityState;

		if (wStateModified) {
			pEntityState = wNewEntityState;
			pStateModified = wNewEntityState != pLastState;
			pNbStateModified++;
		}

		if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CAdapiEntity.LIB_METHOD_FORCE_STATE);
			wTB.appendDescr(CAdapiEntity.LABEL_IST, getAdxId());
			wTB.appendDescr(CAdapiEntity.LIB_STATE_TO_SET, stateToString(aNewState));
			wTB.appendDescr(CAdapiEntity.LIB_STATE_IS_MODIFIED, isModifiedState());
			wTB.appendDescr(CAdapiEntity.LIB_NBMODIF, pNbStateModified);
			wTB.appendDescr(CAdapiEntity.LIB_STATE_DESCR, getStateDescr());
			wTB.appendDescr(CAdapiEntity.LIB_HAS_GUIMOD, hasGuiModModifications());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Replaces the format and counts the change, but unlike setServerFormat it infers no
	 * visibility; setServerValue uses it to take over the formater's format.
	 */
	void forceServerFormat(CAdapiFormat aServerFormat) {
		pFormat = aServerFormat;
		pNbFormatModified++;
		if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CAdapiEntity.LIB_METHOD_FORCE_FORMAT);
			wTB.appendDescr(CAdapiEntity.LABEL_IST, getAdxId());
			wTB.appendDescr(CAdapiEntity.LIB_FORMAT_IS_MODIFIED, isFormatModified());
			wTB.appendDescr(CAdapiEntity.LIB_NBMODIF, pNbFormatModified);
			wTB.appendDescr(CAdapiEntity.LABEL_FORMAT, pFormat != null ? pFormat.getString() : LABEL_NULL);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Marks the value changed and counts it, as setServerValue does, without replacing the value.
	 */
	void forceServerValueModification() {
		pIsServerValueModified = true;
		pNbServerValueModified++;
	}

	/**
	 * Sets the flag without touching pNbServerValueModified, so
	 * hasMultipleServerValueModifications is not affected.
	 */
	void forceServerValueModificationWhithoutCount() {
		pIsServerValueModified = true;
	}

	public IAdapiClient getAdapiClient() {
		return pAdapiClient;
	}

	CAdapiFormat getAdapiFormat() {
		return pFormat;
	}

	@Override
	public String getAdxId() {
		return buildAdxIdNull();
	}

	public CStructIst getAdxIst() {
		return new CStructIst(pTracer, getAdxId());
	}

	public int getColor() {
		return pColor;
	}

	public String getColorInString() {
		return String.valueOf(pColor);
	}

	public ArrayList<Integer> getDesabledChoices() {
		return pDesabledChoices;
	}

	// TODO a recalculer a chaque fois eviter de mettre en variable !
	private String getEntityClassName() {
		// Computed again on each call from the runtime class, so a subclass gets its own name.
		String wClassName = CStringFacilities.getClasseName(((Object) this).getClass());
		if (wClassName.startsWith(CAdapiEntity.CADAPI)) {
			wClassName = wClassName.substring(CAdapiEntity.CADAPI.length());
		}
		return wClassName;
	}

	@Override
	public String getEntityFullId() {
		return addEntityFullIdInTB(new CTraceBuffer(64)).toString();
	}

	@Override
	public String getEntityId() {
		return addEntityIdInTB(new CTraceBuffer(64)).toString();
	}

	public int getEntityIndexBaseOne() {
		return pEntityIndexBaseOne;
	}

	/**
	 * Converts the one-based index into spreadsheet-style letters: 1 gives "A", 26 gives "Z", 27
	 * gives 26/26 = 1 and 26%26 = 0, that is "AA", and 53 gives "BA". It expects an index of at
	 * least 1, and two letters reach up to 702 ("ZZ").
	 */
	public String getEntityIndexBaseOneInAlphanumFormat() {
		StringBuilder wSB = new StringBuilder(16);
		int w26E1 = (pEntityIndexBaseOne - 1) / 26;
		if (w26E1 > 0) {
			wSB.append((char) ('A' + w26E1 - 1));
			wSB.append((char) ('A' + (pEntityIndexBaseOne - 1) % 26));
		}
		else {
			wSB.append((char) ('A' + pEntityIndexBaseOne - 1));
		}
		return wSB.toString();
	}

	public CAdapiEntityTyp getEntityTyp() {
		return pEntityTyp;
	}

	@Override
	public IFormat getFormat() {
		return pFormat;
	}

	public String getId() {
		return pId;
	}

	@Override
	public String getIstDescr() {
		return getId() + "unknown mother entity";
	}

	public int getLengthOfDescr() {
		return 64;
	}

	/**
	 * Returns an empty string when the list is null or empty. Otherwise it sorts the list in
	 * place, as a side effect, and joins it with commas, so [5, 2] gives "2,5" and stays sorted
	 * afterwards.
	 */
	public String getListOfDesabledChoices() {
		int wMax = 0;
		if (pDesabledChoices != null) {
			wMax = pDesabledChoices.size();
		}
		if (wMax == 0) {
			return CAdapiEntity.EMPTY;
		}
		sortDesabledChoices();
		StringBuilder wSB = new StringBuilder(64);
		for (int wI = 0; wI < wMax; wI++) {
			if (wI > 0)
				wSB.append(',');
			wSB.append(pDesabledChoices.get(wI).toString());
		}
		return wSB.toString();
	}

	/**
	 * Each message method fetches a pattern by resource key and fills in the entity id and the
	 * matching counter. The first four pass the count as a string through
	 * CStringFacilities.sprintf.
	 */
	public String getMessageMultipleColorModifications() {
		String wMess = pAdapiClient.getAdapiResources().getMessage("multiple.modifs.color");
		return CStringFacilities.sprintf(wMess, getEntityId(), String.valueOf(getNbColorModifications()));
	}

	public String getMessageMultipleFormatModifications() {
		String wMess = pAdapiClient.getAdapiResources().getMessage("multiple.modifs.format");
		return CStringFacilities.sprintf(wMess, getEntityId(), String.valueOf(getNbFormatModifications()));
	}

	public String getMessageMultipleServerValueModifications() {
		String wMess = pAdapiClient.getAdapiResources().getMessage("multiple.modifs.value");
		return CStringFacilities.sprintf(wMess, getEntityId(), String.valueOf(getNbServerValueModifications()));
	}

	public String getMessageMultipleStateModifications() {
		String wMess = pAdapiClient.getAdapiResources().getMessage("multiple.modifs.state");
		return CStringFacilities.sprintf(wMess, getEntityId(), String.valueOf(getNbStateModifications()));
	}

	public String getMessageMultipleStyleModifications() {
		String wMess = pAdapiClient.getAdapiResources().getMessage("multiple.modifs.style");
		// The style and title messages use String.format with an int count, so their patterns need
		// a placeholder that accepts an integer.
		return String.format(wMess, getEntityId(), getNbStyleModifications());
	}

	public String getMessageMultipleTitleModifications() {
		String wMess = pAdapiClient.getAdapiResources().getMessage("multiple.modifs.title");
		return String.format(wMess, getEntityId(), getNbTitleModifications());
	}

	public int getNbColorModifications() {
		return pNbColorModified;
	}

	public int getNbFormatModifications() {
		return pNbFormatModified;
	}

	public int getNbServerNotDiffValueModifications() {
		return pNbServerNotDiffValueModified;
	}

	public int getNbServerValueModifications() {
		return pNbServerValueModified;
	}

	public int getNbStateModifications() {
		return pNbStateModified;
	}

	public int getNbStyleModifications() {
		return pNbStyleModified;
	}

	public int getNbTitleModifications() {
		return pNbTitleModified;
	}

	public int getServerIntValue() {
		return pServerValue != null ? pServerValue.getIntValue() : -1;
	}

	CStructResu getServerResu() {
		return pServerValue;
	}

	public String getServerValue() {
		return pServerValue != null ? pServerValue.getValue() : CAdapiEntity.EMPTY;
	}

	@Override
	public int getState() {
		return pEntityState;
	}

	public String getStateDescr() {
		return getStateDescr(pEntityState);
	}

	public String getStateInString() {
		return String.valueOf(pEntityState);
	}

	public String getStrFormat() {
		return pFormat != null ? pFormat.getString() : CAdapiEntity.LABEL_NULL;
	}

	public String getStyle() {
		return pStyle;
	}

	public String getTitle() {
		return pTitle;
	}

	boolean hasFormater() {
		return pFormater != null;
	}

	/**
	 * Colour, state and title use changed-value flags, while style and disabled choices use call
	 * counters, so resending the same style counts as a change but resending the same colour does
	 * not. Format and server value are not part of this test.
	 */
	public boolean hasGuiModModifications() {
		return pColorModified || pStateModified || pIsTitleModified || pNbStyleModified != 0
				|| pNbDesabledChoicesModified != 0;
	}

	/**
	 * Adds only the value flag; a format change alone is reported by isServerValueModified, not
	 * here.
	 */
	public boolean hasModifications() {
		return pIsServerValueModified || hasGuiModModifications();
	}

	/**
	 * The hasMultiple queries are true after more than one call since the last reset, and each
	 * pairs with its getMessageMultiple method.
	 */
	public boolean hasMultipleColorModifications() {
		return pNbColorModified > 1;
	}

	public boolean hasMultipleFormatModifications() {
		return pNbFormatModified > 1;
	}

	public boolean hasMultipleServerValueModifications() {
		return pNbServerValueModified > 1;
	}

	public boolean hasMultipleStateModifications() {
		return pNbStateModified > 1;
	}

	public boolean hasMultipleStyleModifications() {
		return pNbStyleModified > 1;
	}

	public boolean hasMultipleTitleModifications() {
		return pNbTitleModified > 1;
	}

	boolean hasRootColorizer() {
		return pRootColorizer != null;
	}

	public boolean hasServerNotDiffValueModifications() {
		return pNbServerNotDiffValueModified > 0;
	}

	public boolean hasServerValueModification() {
		return pIsServerValueModified;
	}

	public boolean hasValidFormat() {
		return pFormat != null && pFormat.isValid();
	}

	public boolean isChoicesModified() {
		return pNbDesabledChoicesModified != 0;
	}

	public boolean isDesabledChoicesModified() {
		return pNbDesabledChoicesModified != 0;
	}

	public boolean isFieldEntity() {
		return getEntityTyp() == CAdapiEntityTyp.FIELD;
	}

	/**
	 * Asks the formater to compare its own format with this entity's format; it is false when
	 * there is no formater.
	 */
	private boolean isFormatDifferentInFormater() {
		return hasFormater() && !pFormater.isFormatEqual(pFormat);
	}

	private boolean isFormatEqual(CAdapiFormat aFormat) {
		// False whenever this entity has no format, even when the argument is also null.
		return pFormat != null && ((Object) pFormat).equals(aFormat);
	}

	public boolean isFormatModified() {
		return pNbFormatModified != 0;
	}

	boolean isFormatValid() {
		return pFormat != null && pFormat.isValid();
	}

	public boolean isInitialColor() {
		return pColor == CAdapiEntity.DEFAULT_COLOR;
	}

	public boolean isInitialState() {
		return pEntityState == pInitialState;
	}

	public boolean isInitialStyle() {
		return pInitialStyle.equals(pStyle);
	}

	public boolean isLeftListColumEntity() {
		return getAdxIst().isLeftListColumnIst();
	}

	public boolean isModifiedColor() {
		return pColorModified;
	}

	public boolean isModifiedState() {
		return pStateModified;
	}

	public boolean isModifiedStyle() {
		return pNbStyleModified != 0;
	}

	public boolean isModifiedTitle() {
		return pIsTitleModified;
	}

	public boolean isServerValueEquals(CStructResu aValue) {
		return pServerValue != null ? pServerValue.equals(aValue) : aValue == null;
	}

	/**
	 * Also true after a format-only change, since the format counter is included.
	 */
	public boolean isServerValueModified() {
		return hasServerValueModification() || isFormatModified();
	}

	public boolean isStateDiszo() {
		return (pEntityState & STATE_DISZO) > 0;
	}

	public boolean isStateEditable() {
		return (pEntityState & STATE_2_EDITABLE) > 0;
	}

	public boolean isStateGrizo() {
		return (pEntityState & STATE_GRIZO) > 0;
	}

	public boolean isStateSelected() {
		return (pEntityState & STATE_SELECTED) > 0;
	}

	public boolean isStateVisible() {
		return (pEntityState & STATE_1_VISIBLE) > 0;
	}

	public boolean isStyleModified() {
		return pNbStyleModified != 0;
	}

	public boolean isWindowEntity() {
		return getEntityTyp() == CAdapiEntityTyp.WINDOW;
	}

	void razColorModified() {
		pNbColorModified = 0;
		pColorModified = false;
	}

	void razModification() {
		// The trace is written before the reset, so it records the modified flags as they stood.
		if (hasModifications() && pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("raz")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CAdapiEntity.LIB_METHOD_RAZ_MODIF);
			wTB.append(CAdapiEntity.LABEL_ID).append('=');
			addEntityIdInTB(wTB);
			wTB.append(':');
			addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Besides clearing all counters and flags, razStateModified makes the current state the
		// new pLastState, so later state changes are measured from here.
		razColorModified();
		pNbFormatModified = 0;
		razStateModified();
		pNbStyleModified = 0;
		razTitleModified();
		pNbServerNotDiffValueModified = 0;
		pNbDesabledChoicesModified = 0;
		razServerValueModified();
	}

	public void razServerValueModified() {
		pIsServerValueModified = false;
		pNbServerValueModified = 0;
	}

	/**
	 * Makes the current mask the reference, so pStateModified stays false until the state moves
	 * away from it.
	 */
	public void razStateModified() {
		pLastState = pEntityState;
		pNbStateModified = 0;
		pStateModified = false;
	}

	public void razTitleModified() {
		pNbTitleModified = 0;
		pIsTitleModified = false;
	}

	/**
	 * storeEntityState first compares with the old pLastState, so the return value tells whether
	 * the browser state differs from the previous reference. Only then does the browser state
	 * become the new reference for later changes. The counter is still incremented.
	 */
	public boolean setBrowserState(int aBrowserState) {
		storeEntityState(addStateToEntityState(aBrowserState));
		pLastState = pEntityState;

		if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CAdapiEntity.LIB_METHOD_SETBROWSERSTATE);
			wTB.appendDescr(CAdapiEntity.LABEL_IST, getAdxId());
			wTB.appendDescr(CAdapiEntity.LIB_STATE_TO_SET, stateToString(aBrowserState));
			wTB.appendDescr(CAdapiEntity.LIB_STATE_IS_MODIFIED, isModifiedState());
			wTB.appendDescr(CAdapiEntity.LIB_NBMODIF, pNbStateModified);
			wTB.appendDescr(CAdapiEntity.LIB_STATE_DESCR, getStateDescr());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return pStateModified;
	}

	@Override
	public void setEntityState(int aNewState) {
		storeEntityState(addStateToEntityState(aNewState));

		if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setEntityState");
			wTB.appendDescr(CAdapiEntity.LABEL_IST, getAdxId());
			wTB.appendDescr(CAdapiEntity.LIB_STATE_TO_SET, stateToString(aNewState));
			wTB.appendDescr(CAdapiEntity.LIB_STATE_IS_MODIFIED, isModifiedState());
			wTB.appendDescr(CAdapiEntity.LIB_NBMODIF, pNbStateModified);
			wTB.appendDescr(CAdapiEntity.LIB_STATE_DESCR, getStateDescr());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Copies the formater's current format when one is set; passing null removes the link but
	 * keeps pFormat.
	 */
	void setFormaterEntity(CAdapiEntity aFormaterEntity) {
		pFormater = aFormaterEntity;
		if (hasFormater()) {
			pFormat = pFormater.getAdapiFormat();
		}
	}

	/**
	 * Sets the baseline and the current mask together, without counting and without moving
	 * pLastState.
	 */
	void setInitialState(int aState) {
		pInitialState = aState;
		pEntityState = aState;
	}

	void setInitialStyle(String aStyle) {
		pInitialStyle = aStyle;
		pStyle = aStyle;
	}

	void setRootColorizer(CAdapiEntity aColorizerEntity) {
		pRootColorizer = aColorizerEntity;
	}

	@Override
	public void setServerColor(CStructIst aStructIst, int aColor) {
		// Counts every call, even one with the same colour; the flag is set only on a real change
		// and is not cleared if a later call restores the earlier colour.
		pNbColorModified++;
		if (pColor != aColor) {
			pColor = aColor;
			pColorModified = true;
		}
	}

	@Override
	public void setServerDesabledChoice(CStructIst aStructIst, int aDesableChoice) {
		setServerDesabledChoice(aDesableChoice);
	}

	void setServerDesabledChoice(int aDesableChoice) {
		// Choice 0 means clear all, and it is counted even when the list is already empty or null.
		if (aDesableChoice == 0) {
			if (pDesabledChoices != null) {
				pDesabledChoices.clear();
			}
			pNbDesabledChoicesModified++;
		}
		else {
			if (pDesabledChoices == null) {
				pDesabledChoices = new ArrayList<Integer>();
			}
			// A nonzero choice is added and counted only when it is not already in the list, so
			// repeats change nothing.
			if (!containsChoice(aDesableChoice)) {
				pDesabledChoices.add(new Integer(aDesableChoice));
				pNbDesabledChoicesModified++;
			}
		}
		// This trace is gated by traceLevelFilter(9) instead of isTraceDebugOn, and building it
		// sorts the list through getListOfDesabledChoices.
		if (pTracer.traceLevelFilter(9)
				&& pTracer.traceModuleFilter("mod")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETCHOICES);
			wTB.appendDescr(CAdapiEntity.LABEL_IST, getAdxId());
			wTB.appendDescr(CAdapiEntity.LIB_DESABLED_CHOICE_IS_MODIF, isChoicesModified());
			wTB.appendDescr(CAdapiEntity.LIB_NBMODIF, pNbDesabledChoicesModified);
			wTB.appendDescr(CAdapiEntity.LIB_DESABLED_CHOICES, getListOfDesabledChoices());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	int setServerFormat(CAdapiFormat aFormat) {
		// Counts and stores every call, even one with an equal format.
		pNbFormatModified++;
		pFormat = aFormat;

		int wInferredState = CAdapiEntity.NO_INFERRED_STATE;
		// A null format counts as not visible, so clearing the format can hide a visible entity.
		boolean wFormatVisible = pFormat != null && pFormat.isVisible();

		// "&&" binds tighter than "||", so this is an exclusive or: true only when the current
		// visible bit and the format's visibility disagree.
		boolean wChangeVisibility = isStateVisible() && !wFormatVisible || !isStateVisible() && wFormatVisible;

		if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETFORMAT);
			wTB.appendDescr(CAdapiEntity.LABEL_IST, getAdxId());
			wTB.appendDescr(CAdapiEntity.LIB_FORMAT_IS_MODIFIED, isFormatModified());
			wTB.appendDescr(CAdapiEntity.LIB_NBMODIF, pNbFormatModified);
			wTB.appendDescr(CAdapiEntity.LABEL_FORMAT, pFormat != null ? pFormat.getString() : LABEL_NULL);
			wTB.appendDescr(CAdapiEntity.LIB_FORMATVISIBLE, wFormatVisible);
			wTB.appendDescr(CAdapiEntity.LIB_ENTITY_STATE_OLD, getStateDescr(pEntityState));
			wTB.appendDescr(CAdapiEntity.LIB_CHANGEVISIBILITY, wChangeVisibility);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		if (hasFormater()) {
			// storeFormat only assigns, so the formater's format counter does not change here.
			pFormater.storeFormat(aFormat);
		}
		if (wChangeVisibility) {

			// Example: state 3 (visible, editable) with an invisible format gives HIDDEN, and
			// forceEntityState turns 3 into 2; without a visibility change the method returns -1.
			wInferredState = wFormatVisible ? STATE_1_VISIBLE : STATE_HIDDEN;

			forceEntityState(wInferredState);

			if (hasFormater()) {
				if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod")) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_SETFORMAT);
					wTB.appendDescr(CAdapiEntity.LABEL_IST, getAdxId());
					wTB.appendDescr("hasFormater", hasFormater());
					wTB.appendDescr("formaterId", pFormater.getEntityFullId());
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				// The formater gets the same visibility request, and its modified flag is forced
				// to true even when its mask did not change or matched its own pLastState.
				pFormater.forceEntityState(wInferredState);
				if (!pFormater.isModifiedState()) {
					pFormater.pStateModified = true;
				}
			}
		}
		return wInferredState;
	}

	@Override
	public int setServerFormat(CStructIst aStructIst, CAdapiFormat aFormat) {
		return setServerFormat(aFormat);
	}

	@Override
	public void setServerState(CStructIst aStructIst, int aState) {
		setServerState(aState);
	}

	private void setServerState(int aServerState) {
		// Server codes are first turned into an editability bit and then merged, so visibility and
		// selection are kept.
		storeEntityState(addStateToEntityState(serverStatetoEntityState(aServerState)));

		if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CAdapiEntity.LIB_METHOD_SETSTATE);
			wTB.appendDescr(CAdapiEntity.LABEL_IST, getAdxId());
			wTB.appendDescr(CAdapiEntity.LIB_STATE_TO_SET, serverStateToString(aServerState));
			wTB.appendDescr(CAdapiEntity.LIB_STATE_IS_MODIFIED, isModifiedState());
			wTB.appendDescr(CAdapiEntity.LIB_NBMODIF, pNbStateModified);
			wTB.appendDescr(CAdapiEntity.LIB_STATE_DESCR, getStateDescr());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	public void setServerStyle(CStructIst aStructIst, String aStyle) {
		setServerStyle(aStyle);
	}

	public void setServerStyle(String aStyle) {
		// Stores and counts every call, even with the same style; isInitialStyle compares against
		// the style given to setInitialStyle.
		pStyle = aStyle;
		pNbStyleModified++;
		if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CAdapiEntity.LIB_METHOD_SETSTYLE);
			wTB.appendDescr(CAdapiEntity.LABEL_IST, getAdxId());
			wTB.appendDescr(CAdapiEntity.LIB_STYLE_IS_MODIFIED, isModifiedStyle());
			wTB.appendDescr(CAdapiEntity.LIB_NBMODIF, pNbStyleModified);
			wTB.appendDescr(CAdapiEntity.LIB_STYLE, pStyle);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	public void setServerTitle(CStructIst aStructIst, String aTitle) {
		setServerTitle(aTitle);
	}

	public void setServerTitle(String aTitle) {
		// Counts every call; a null title or an equal title is counted but leaves pTitle and the
		// flag unchanged.
		pNbTitleModified++;
		boolean wNewTitle = aTitle != null && !aTitle.equals(pTitle);
		if (wNewTitle) {
			pTitle = aTitle;
			pIsTitleModified = true;
		}

		if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CAdapiEntity.LIB_METHOD_SETTITLE);
			wTB.appendDescr(CAdapiEntity.LABEL_IST, getAdxId());
			wTB.appendDescr(CAdapiEntity.LIB_TITLE_IS_NEW, wNewTitle);
			wTB.appendDescr(CAdapiEntity.LIB_TITLE_IS_MODIFIED, isModifiedTitle());
			wTB.appendDescr(CAdapiEntity.LIB_NBMODIF, pNbTitleModified);
			wTB.appendDescr(CAdapiEntity.LIB_TITLE, getTitle());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	public void setServerValue(CStructIst aStructIst, CStructResu aStructResu) {
		setServerValue(aStructResu);
	}

	public void setServerValue(CStructResu aStructResu) {
		// Sets the flag and counts on every call, even for an equal value;
		// setUnModifiableServerValue is the path that filters equal values.
		pServerValue = aStructResu;
		pIsServerValueModified = true;
		pNbServerValueModified++;
		if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CAdapiEntity.LIB_METHOD_SETSERVEURVALUE);
			wTB.appendDescr(CAdapiEntity.LABEL_IST, getAdxId());
			wTB.appendDescr(CAdapiEntity.LIB_VALUE_IS_MODIFIED, isServerValueModified());
			wTB.appendDescr(CAdapiEntity.LIB_NBMODIF, pNbServerValueModified);
			wTB.appendDescr(CAdapiEntity.LIB_VALUE_SRV, pServerValue != null ? pServerValue.getValue() : LABEL_NULL);
			wTB.appendDescr(CAdapiEntity.LIB_FORMAT_IS_MODIFIED, isFormatModified());
			wTB.appendDescr(CAdapiEntity.LIB_HAS_FORMATER, hasFormater());
			if (hasFormater()) {
				wTB.appendDescr(CAdapiEntity.LIB_FORMATER, pFormater.getEntityFullId(), pFormater.getAdxId());
				wTB.appendDescr(CAdapiEntity.LIB_FORMAT_IS_DIFFERENT, isFormatDifferentInFormater());
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// If no format arrived since the last reset and the formater's format differs, this entity
		// takes the formater's format through forceServerFormat. That counts as a format change,
		// so isServerValueModified stays true.
		if (!isFormatModified() && isFormatDifferentInFormater()) {
			forceServerFormat(pFormater.getAdapiFormat());
		}
	}

	void setServerValueModified(boolean aModified) {
		if (aModified) {
			forceServerValueModification();
		}
		else {
			razServerValueModified();
		}
	}

	/**
	 * The argument must be non-null because its equals is called. Only a different value goes
	 * through setServerValue, and the return value tells whether it did.
	 */
	boolean setUnModifiableServerValue(CStructResu aStructResu) {
		boolean wNewValue = !aStructResu.equals(pServerValue);
		if (wNewValue) {
			setServerValue(aStructResu);
		}

		return wNewValue;
	}

	/**
	 * Called only from getListOfDesabledChoices after the list is known to be non-empty. Any
	 * exception is traced when debug is on and then swallowed, which leaves the list in its
	 * previous order.
	 */
	private void sortDesabledChoices() {
		try {
			Collections.sort(pDesabledChoices);
		}
		catch (Exception e) {
			if (pTracer.isTraceDebugOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(CAdapiEntity.LIB_METHOD_SORT_DESABLEED_CHOICES);
				wTB.append(CAdapiEntity.LIB_CANT_SORT);
				wTB.appendDescr(CAdapiEntity.LIB_ERR, e);
				pTracer.trace(this, 9, wTB);

				// The same buffer is cleared and refilled with the entity description before it is
				// pushed back to the tracer.
				wTB.delete();
				wTB.appendMethodName(CAdapiEntity.LIB_METHOD_SORT_VALUES);
				addDescrInTB(wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
	}

	/**
	 * Stores and counts every call, even with an equal mask. The flag compares with pLastState,
	 * not with the previous mask, so 3 to 2 and back to 3 ends unmodified but counted twice.
	 */
	private void storeEntityState(int aState) {
		pEntityState = aState;
		pStateModified = aState != pLastState;
		pNbStateModified++;
	}

	/**
	 * Plain assignment with no counter and no visibility inference; setServerFormat uses it on the
	 * formater.
	 */
	private void storeFormat(CAdapiFormat aFormat) {
		pFormat = aFormat;
	}

	@Override
	public String toStringDescr() {
		// Returns an empty string; the builder's capacity from getLengthOfDescr does not change
		// the content.
		return new StringBuilder(getLengthOfDescr()).toString();
	}

}
