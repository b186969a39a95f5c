/*
 * Builds the HTML for the pages of a web service tester as strings, from the CHtmlDoc helpers.
 * Fieldsets wrap tables, tables hold lines, and lines hold cells, inputs or pre blocks. Subclasses
 * supply the control and ident tables, while this class renders the context, input XML and result
 * sections. Each show/hide image calls showhide(this,id) with the id of the element it toggles, so
 * that id must match the one given to the pre, table or textarea it controls. Every page header
 * starts with a script link to ../tester.js.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import org.json.JSONArray;
import org.json.JSONObject;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;
import com.ixvodex.x3web.wawststserver.main.CTsvcResult;
import com.ixvodex.x3web.wawststserver.sso.CTsvcTesterContextSso;

import java.util.List;

abstract class CTsvcTesterPage extends CPage {
	/**
	 * The string "true"; it is the value every checkbox sends and the value compared against to
	 * decide whether a checkbox starts checked.
	 */
	static final String				TRUE									= String.valueOf(true);

	static final String				NOWRAP_TRUE								= CHtmlDoc.genAttribut("nowrap", "true");

	static final String				CSS_ALIGN_HORIZ_RIGHT					= "text-align:right;";
	static final String				CSS_WIDTH_50PERCENT						= "width:33%";
	static final String				CSS_ALIGN_VERTICAL_TOP					= "vertical-align:top;";
	static final String				CSS_DISPLAYNONE							= "display:none;";
	/**
	 * Gives no display value, so the element keeps its default display; buildAttributes uses it as
	 * the visible case, opposite CSS_DISPLAYNONE.
	 */
	static final String				CSS_DISPLAYYES							= "display:;";
	static final String				CSS_COLOR_BLACK							= "color:black;";
	static final String				CSS_COLOR_GREEN							= "color:green;";
	static final String				CSS_COLOR_BROWN							= "color:brown;";
	static final String				CSS_BORDERBLUE							= "border:1px solid blue;";

	static final String				WIDTH_100								= "100%";

	static final String				STYLE_ALIGNTOP_AND_RIGHT				= CHtmlDoc.genAttribut("style", CSS_ALIGN_HORIZ_RIGHT
			+ CSS_ALIGN_VERTICAL_TOP);
	static final String				STYLE_ALIGNTOP_WIDTH_50PERCENT			= CHtmlDoc.genAttribut("style", CSS_ALIGN_VERTICAL_TOP
			+ CSS_WIDTH_50PERCENT);
	static final String				STYLE_ALIGNTOP							= CHtmlDoc.genAttribut("style", CSS_ALIGN_VERTICAL_TOP);
	static final String				STYLE_BORDERBLUE						= CHtmlDoc.genAttribut("style", CSS_BORDERBLUE);

	static final String				ATTR_ONCLICK							= "onclick";
	static final String				ATTR_SENDTHIS							= "sendToTester(this)";
	static final String				ATTR_CHECKED							= "checked=\"yes\"";

	/**
	 * Passed as the visibility flag where an element must start shown.
	 */
	static final boolean			VISIBLE									= true;

	/**
	 * Both are plain booleans; HORIZONTAL is also passed wherever a false flag is wanted, such as
	 * a hidden pre block or a line without the error image.
	 */
	static final boolean			HORIZONTAL								= false;
	static final boolean			VERTICAL								= true;

	/**
	 * Shown in place of the password, so the real password never reaches the page.
	 */
	static final String				STAR_PASSWORD							= "***";

	static final String				KEY_LIB_FLDSET_ALLPAGES_IDENT			= "tester.allpages.legend.id";
	static final String				KEY_LIB_FLDSET_ALLPAGES_CONTEXT			= "tester.allpages.legend.ctx";
	static final String				KEY_LIB_FLDSET_ALLPAGES_CTRL			= "tester.allpages.legend.ctrl";
	static final String				KEY_LIB_FLDSET_DATA						= "tester.spgm.legend.data";
	static final String				KEY_LIB_FLDSET_RESULT					= "tester.spgm.legend.result";

	static final String				KEY_LIB_FIELD_ADONIXTRACEON				= "tester.header.field.adonixtraceon";
	static final String				KEY_LIB_FIELD_ADONIXTRACESZIE			= "tester.header.field.adonixtracesize";
	static final String				KEY_LIB_FIELD_ADONIXTRACELEVEL			= "tester.header.field.adonixtracelevel";
	static final String				KEY_LIB_FIELD_ADONIXTRACELEVEL_1		= "tester.header.field.adonixtracelevel.1";
	static final String				KEY_LIB_FIELD_ADONIXTRACELEVEL_2		= "tester.header.field.adonixtracelevel.2";
	static final String				KEY_LIB_FIELD_ADONIXTRACELEVEL_3		= "tester.header.field.adonixtracelevel.3";
	static final String				KEY_LIB_FIELD_ADONIXDEBUGON				= "tester.header.field.adonixdebugon";
	static final String				KEY_LIB_FIELD_ADONIXDEBUGHOST			= "tester.header.field.adonixdebughost";
	static final String				KEY_LIB_FIELD_ADONIXDEBUGPORT			= "tester.header.field.adonixdebugport";
	static final String				KEY_LIB_FIELD_ADXWSSTRACEON				= "tester.header.field.adxwsstraceon";
	static final String				KEY_LIB_FIELD_ADXWSSTRACESIZE			= "tester.header.field.adxwsstracesize";
	static final String				KEY_LIB_FIELD_POOLALIAS					= "tester.header.field.poolalias";
	static final String				KEY_LIB_FIELD_TOKEN						= "tester.header.field.token";
	static final String				KEY_LIB_FIELD_IDENT						= "tester.allpages.field.id";
	static final String				KEY_LIB_FIELD_CODEUSER					= "tester.header.field.codeuser";
	public static final String		KEY_LIB_FIELD_CODEEMAIL					= "tester.header.field.email";
	static final String				KEY_LIB_FIELD_PASSWORD					= "tester.header.field.password";
	static final String				KEY_LIB_FIELD_CODELANG					= "tester.header.field.codelang";
	static final String				KEY_LIB_FIELD_OPTRETURN					= "tester.header.field.optreturn";
	static final String				KEY_LIB_FIELD_QLFSPGMID					= "tester.spgm.field.qlfsgmids";
	static final String				KEY_LIB_FIELD_INPUTXML					= "tester.allpages.field.inputxml";

	static final String				KEY_LIB_FIELD_RESULT_DESCR				= "tester.allpages.result.descr";
	static final String				KEY_LIB_FIELD_RESULT_XML				= "tester.allpages.result.resultxml";
	static final String				KEY_LIB_FIELD_PROCESSREPORT				= "tester.allpages.result.processreport";
	static final String				KEY_LIB_FIELD_TRACEREQUEST				= "tester.allpages.result.tracerequest";

	static final String				KEY_LIB_LABEL_QLFSPGMID					= "tester.spgm.label.qlfsgmids";
	static final String				KEY_LIB_NO_RESULT_XML					= "tester.allpages.result.no.resultxml";

	static final String				KEY_MESS_NODATA							= "tester.allpages.nodata";
	static final String				KEY_MESS_NOIDENT						= "tester.allpages.noident";
	static final String				KEY_MESS_NOSAMPLEDATA					= "tester.allpages.nosampledata";
	static final String				KEY_MESS_CONTEXT_NOT_VALID				= "tester.allpages.context.not.valid";

	static final String				KEY_LIB_BTN_DESCRIPTION					= "tester.allpages.btn.description";
	static final String				KEY_LIB_DURATION						= "duration";

	/**
	 * Base names turned into element ids by CHtmlDoc.getPreId or getTableId; for example
	 * getTableId("resultdescr") gives "oTableresultdescr".
	 */
	static final String				OBJ_PRE_RESULT_DESCR					= "resultdescr";
	static final String				OBJ_PRE_RESULT_XML						= "resultxml";
	static final String				OBJ_PRE_PROCESSREPORT					= "processreport";
	static final String				OBJ_PRE_TRACEREQUEST					= "tracerequest";

	/**
	 * Relative image paths; IMAGE_HIDE is shown while a block is open and IMAGE_SHOW while it is
	 * closed.
	 */
	static final String				IMAGE_SHOW								= "../IMAGES/TreePlus.png";
	static final String				IMAGE_HIDE								= "../IMAGES/TreeMinus.png";
	static final String				IMAGE_HASDATA							= "../IMAGES/perlgreen.gif";
	static final String				IMAGE_ERROR								= "../IMAGES/perlred.gif";
	static final String				IMAGE_TRAFFIC_GREEN						= "../IMAGES/traffic_green.gif";

	/**
	 * Marks "no data image"; buildLinePre compares against it by reference, so any non-null source
	 * counts as having one.
	 */
	static final String				NO_IMG_LIB								= null;

	static final String				ID_FIELDSET_CONTROL						= "oFieldsetcontrol";

	static final String				INPUT_BTN_DESCRIPTION					= "description";
	static final String				INPUT_TEXT_IDENT						= "ident";
	/**
	 * Form name of the input XML textarea, also used to derive the textarea id for its show/hide
	 * toggle.
	 */
	static final String				INPUT_TEXTAREA_INPUTXML					= "imputxml";

	protected static final int		DEFAULT_SIZE_INPUT						= 30;

	/**
	 * Resources, tracer and service are all taken from the service given to the constructor and
	 * are not reassigned in this class.
	 */
	protected CWebAppResources		pResources;

	ITracer							pTracer;

	CTsvcTesterSvc					pTsvcTesterSvc;

	/**
	 * Pulls the resources and tracer from the service before any display method runs, since every
	 * label lookup goes through pResources.
	 */
	CTsvcTesterPage(CTsvcTesterSvc aTsvcTesterSvc, CMenu aMenu, String aTitle) {
		super(aTsvcTesterSvc, aMenu, aTitle);
		pTsvcTesterSvc = aTsvcTesterSvc;
		pResources = aTsvcTesterSvc.getWebAppResources();
		pTracer = aTsvcTesterSvc.getTracer();
	}

	String displayFieldsetContext(CTsvcTesterContext aContext) {
		StringBuilder wSB = new StringBuilder();
		String wLegend = pResources.getLabel(KEY_LIB_FLDSET_ALLPAGES_CONTEXT);
		wSB.append(CHtmlDoc.genFiedlset(wLegend, displayTableContext(aContext)));
		return wSB.toString();
	}

	/**
	 * The legend carries the label plus a traffic-light image with id oImgTraffic, and the
	 * fieldset gets id ID_FIELDSET_CONTROL, giving both a fixed id on the page.
	 */
	String displayFieldsetControl(CTsvcTesterContext aContext) {
		StringBuilder wSB = new StringBuilder();

		StringBuilder wImgAttributes = new StringBuilder();
		CHtmlDoc.addAttribut(wImgAttributes, "id", "oImgTraffic");

		StringBuilder wLegend = new StringBuilder();
		wLegend.append(pResources.getLabel(KEY_LIB_FLDSET_ALLPAGES_CTRL));
		wLegend.append("&nbsp;");
		wLegend.append(CHtmlDoc.genImg(IMAGE_TRAFFIC_GREEN, wImgAttributes));

		StringBuilder wFieldsetAttributes = new StringBuilder();
		CHtmlDoc.addAttribut(wFieldsetAttributes, "id", ID_FIELDSET_CONTROL);
		wSB.append(CHtmlDoc.genFiedlset(wLegend.toString(), displayTableControl(aContext), wFieldsetAttributes.toString()));
		return wSB.toString();
	}

	String displayFieldsetIdent(CTsvcTesterContext aContext) {
		String wLegend = pResources.getLabel(KEY_LIB_FLDSET_ALLPAGES_IDENT);
		return CHtmlDoc.genFiedlset(wLegend, displayTableIdent(aContext));
	}

	String displayFieldsetInput(CTsvcTesterContext aContext, CTsvcTesterPageCtxInputXml aPageInputCtx) {
		StringBuilder wSB = new StringBuilder();
		String wLegend = pResources.getLabel(KEY_LIB_FLDSET_DATA);
		wSB.append(CHtmlDoc.genFiedlset(wLegend, displayTableInput(aContext, aPageInputCtx)));
		return wSB.toString();
	}

	String displayFieldsetResult(CTsvcResult aTsvcResult) {
		StringBuilder wSB = new StringBuilder();
		String wLegend = pResources.getLabel(KEY_LIB_FLDSET_RESULT);
		wSB.append(CHtmlDoc.genFiedlset(wLegend, displayTableResult(aTsvcResult)));
		return wSB.toString();
	}

	/**
	 * One button per label, each preceded by a non-breaking space and wired to sendToTester(this);
	 * aInputName must be at least as long as aLibs. All buttons sit in one paragraph inside a
	 * single cell spanning two columns, so two labels give one row with two buttons.
	 */
	String displayLineBtns(String[] aLibs, String[] aInputName) {
		StringBuilder wSB = new StringBuilder();
		String wBtnAttributs = CHtmlDoc.genAttribut(ATTR_ONCLICK, ATTR_SENDTHIS);
		int wMax = aLibs.length;
		for (int wI = 0; wI < wMax; wI++) {
			wSB.append("&nbsp;");
			wSB.append(CHtmlDoc.genInputButton(null, aInputName[wI], aLibs[wI], wBtnAttributs));
		}
		String wStr = CHtmlDoc.genParagraph(wSB.toString());
		wStr = CHtmlDoc.genTCell(2, wStr);
		return CHtmlDoc.genTLine(wStr);
	}

	/**
	 * The checkbox starts checked only when aValue equals "true"; the label follows it in a cell
	 * spanning two columns.
	 */
	String displayLineCheck(String aLib, String aInputName, String aValue) {
		StringBuilder wSB = new StringBuilder();
		wSB.append(genInputCheckBox(aInputName, TRUE, aValue));
		wSB.append("&nbsp;");
		wSB.append(aLib);
		String wStr = CHtmlDoc.genParagraph(wSB.toString());
		wStr = CHtmlDoc.genTCell(2, wStr);
		return CHtmlDoc.genTLine(wStr);
	}

	/**
	 * Adds the error image after the line when the context has no language code.
	 */
	private String displayLineCodeLang(CTsvcTesterContext aContext) {
		String wLib = pResources.getLabel(KEY_LIB_FIELD_CODELANG);
		String wVal = aContext.getCodeLang();
		boolean wError = !aContext.hasCodeLang();
		return genLine(CStringFacilities.toStringDescr(wLib, wVal), wError);
	}

	private String displayLineCodeUser(CTsvcTesterContext aContext) {
		String wLib = pResources.getLabel(KEY_LIB_FIELD_CODEUSER);
		String wVal = aContext.getCodeUser();
		boolean wError = !aContext.hasCodeUser();
		return genLine(CStringFacilities.toStringDescr(wLib, wVal), wError);
	}

	/**
	 * Two cells, a label paragraph and a text input of aSize characters holding aValue.
	 */
	protected String displayLineField(String aLib, String aInputName, int aSize, String aValue) {
		StringBuilder wSB = new StringBuilder();
		String wStr = CHtmlDoc.genParagraph(aLib);
		wSB.append(CHtmlDoc.genTCell(wStr));
		wStr = CHtmlDoc.genInputText(aSize, aInputName, aValue);
		wSB.append(CHtmlDoc.genTCell(wStr));
		return CHtmlDoc.genTLine(wSB.toString());
	}

	/**
	 * Same as the overload above, except the label paragraph carries aId.
	 */
	protected String displayLineField(String aId, String aLib, String aInputName, int aSize, String aValue) {
		StringBuilder wSB = new StringBuilder();
		String wStr = CHtmlDoc.genParagraphWithId(aId, aLib);
		wSB.append(CHtmlDoc.genTCell(wStr));
		wStr = CHtmlDoc.genInputText(aSize, aInputName, aValue);
		wSB.append(CHtmlDoc.genTCell(wStr));
		return CHtmlDoc.genTLine(wSB.toString());
	}

	public String displayLineField(String aLib, String aInputName, String aValue) {
		return displayLineField(aLib, aInputName, DEFAULT_SIZE_INPUT, aValue);
	}

	public String displayLineField(String aId, String aLib, String aInputName, String aValue) {
		return displayLineField(aId, aLib, aInputName, DEFAULT_SIZE_INPUT, aValue);
	}

	String displayLineFieldPassword(String aLib, String aInputName, int aSize, String aValue) {
		StringBuilder wSB = new StringBuilder();
		String wContent = CHtmlDoc.genParagraph(aLib);
		wSB.append(CHtmlDoc.genTCell(wContent));
		wContent = CHtmlDoc.genInputPassword(aSize, aInputName, aValue);
		wSB.append(CHtmlDoc.genTCell(wContent));
		return CHtmlDoc.genTLine(wSB.toString());
	}

	String displayLineFieldPassword(String aLib, String aInputName, String aValue) {
		return displayLineFieldPassword(aLib, aInputName, DEFAULT_SIZE_INPUT, aValue);
	}

	/**
	 * Renders max(aNbfields, number of values) text inputs that all share aInputName; a null array
	 * counts as zero values and missing values become empty inputs. For example aNbfields 3 with
	 * values {"A"} gives three inputs holding "A", "" and "". Inputs after the first are separated
	 * by a line break when aVertical is true, otherwise by a non-breaking space.
	 */
	String displayLineFields(String aLib, String aInputName, int aSize, int aNbfields, boolean aVertical, String[] aValues) {
		int wNbValues = aValues != null ? aValues.length : 0;
		aNbfields = Math.max(aNbfields, wNbValues);
		StringBuilder wSB = new StringBuilder();
		String wStr = CHtmlDoc.genParagraph(aLib);
		wSB.append(CHtmlDoc.genTCell(wStr));
		StringBuilder wCell = new StringBuilder();
		for (int wI = 0; wI < aNbfields; wI++) {
			String wValue = wI < wNbValues ? aValues[wI] : "";
			if (wI > 0) {
				wCell.append(aVertical ? CHtmlDoc.genBr() : "&nbsp;");
			}
			wCell.append(CHtmlDoc.genInputText(aSize, aInputName, wValue));
		}
		wSB.append(CHtmlDoc.genTCell(wCell.toString()));
		return CHtmlDoc.genTLine(wSB.toString());
	}

	/**
	 * Casts the context to the SSO type, so it may only be reached from displayListContextSso
	 * after its instanceof check. The line shows "true" when a non-empty token is present and
	 * "false" otherwise, never the token itself.
	 */
	private String displayLineToken(CTsvcTesterContext aContext) {
		String wLib = pResources.getLabel(KEY_LIB_FIELD_TOKEN);
		String wVal = "false";
		if (((CTsvcTesterContextSso) aContext).getToken() != null && ((CTsvcTesterContextSso) aContext).getToken().length() != 0) {
			wVal = "true";
		}
		return genLine(CStringFacilities.toStringDescr(wLib, wVal));
	}

	/**
	 * Shows STAR_PASSWORD when a password is set and an empty value otherwise.
	 */
	private String displayLinePassword(CTsvcTesterContext aContext) {
		String wLib = pResources.getLabel(KEY_LIB_FIELD_PASSWORD);
		String wVal = aContext.hasPassword() ? STAR_PASSWORD : "";
		return genLine(CStringFacilities.toStringDescr(wLib, wVal));
	}

	private String displayLinePoolAlias(CTsvcTesterContext aContext) {
		String wLib = pResources.getLabel(KEY_LIB_FIELD_POOLALIAS);
		String wVal = aContext.getPoolAlias();
		boolean wError = !aContext.hasPoolAlias();
		return genLine(CStringFacilities.toStringDescr(wLib, wVal), wError);
	}

	String displayLinePre(String aLib, String aName, String aValue) {
		return displayLinePre(aLib, aName, aValue, new StringBuilder(), VISIBLE);
	}

	/**
	 * Derives the pre id from aName, builds its attributes, wraps aValue in a pre and hands it to
	 * buildLinePre with the same id, so the toggle image targets this pre. aCssAttributes is
	 * modified by buildAttributes, which is why callers pass a fresh builder.
	 */
	String displayLinePre(String aLib, String aImgLibSrc, String aName, String aValue, StringBuilder aCssAttributes, boolean aVisible) {
		String wPreId = CHtmlDoc.getPreId(aName);
		String wPreAttributes = buildAttributes(wPreId, aCssAttributes, aVisible);
		String wContent = CHtmlDoc.genPre(aValue, wPreAttributes);
		return buildLinePre(aLib, aImgLibSrc, wPreId, wContent, aVisible);
	}

	private String buildAttributes(String aHtmlId, boolean aVisible) {
		return buildAttributes(aHtmlId, new StringBuilder(), aVisible);
	}

	/**
	 * Appends the display rule to the caller's builder before the length check, so the builder is
	 * never empty here and the style attribute is always written.
	 */
	private String buildAttributes(String aHtmlId, StringBuilder aCssAttributes, boolean aVisible) {
		aCssAttributes.append(aVisible ? CSS_DISPLAYYES : CSS_DISPLAYNONE);
		StringBuilder wPreAttributes = new StringBuilder();
		CHtmlDoc.addAttribut(wPreAttributes, "id", aHtmlId);
		if (aCssAttributes != null && aCssAttributes.length() > 0) {
			CHtmlDoc.addAttribut(wPreAttributes, "style", aCssAttributes.toString());
		}
		return wPreAttributes.toString();
	}

	/**
	 * The label cell holds the label, the data image when aImgLibSrc is not NO_IMG_LIB (always
	 * IMAGE_HASDATA, whatever the source passed), then the show/hide toggle for aHtmlId. The
	 * second cell holds the content inside a blue border. aHtmlId must be the id carried by
	 * aContent for the toggle to work.
	 */
	String buildLinePre(String aLib, String aImgLibSrc, String aHtmlId, String aContent, boolean aVisible) {
		StringBuilder wSB = new StringBuilder();
		StringBuilder wCell = new StringBuilder();
		wCell.append(aLib);
		if (aImgLibSrc != NO_IMG_LIB) {
			wCell.append(genImgLib(IMAGE_HASDATA)).append("&nbsp;");
		}
		wCell.append("&nbsp;");
		wCell.append(genImgShowHide(aHtmlId, aVisible));
		String wLib = CHtmlDoc.genParagraph(wCell.toString());
		wSB.append(CHtmlDoc.genTCell(null, wLib, NOWRAP_TRUE + STYLE_ALIGNTOP_AND_RIGHT));
		wSB.append(CHtmlDoc.genTCell(null, 1, aContent, STYLE_BORDERBLUE));
		return CHtmlDoc.genTLine(wSB.toString());
	}

	String displayLinePre(String aLib, String aName, String aValue, StringBuilder aCssAttributes, boolean aVisible) {
		return displayLinePre(aLib, NO_IMG_LIB, aName, aValue, aCssAttributes, aVisible);
	}

	/**
	 * Lays the description out as a two-row table: header, durations and execs side by side, then
	 * messages in one cell spanning all three columns, each in a black pre. Visibility is set on
	 * the table through getTableId(aName), and that table id is the one the toggle targets.
	 */
	String displayLinePreDescr(String aLib, String aImgLibSrc, String aName, String aHeader, String aDurations, String aExecs, String aMessages,
			boolean aVisible) {
		StringBuilder aCssAttributes = new StringBuilder(32).append(CSS_COLOR_BLACK);
		String wPreAttributes = CHtmlDoc.genAttribut("style", aCssAttributes.toString());

		String wTableId = getTableId(aName);
		String wTableAttributes = buildAttributes(wTableId, aVisible);

		StringBuilder wLines = new StringBuilder();
		StringBuilder wCells;
		wCells = new StringBuilder();
		wCells.append(CHtmlDoc.genTCell(null, 1, CHtmlDoc.genPre(aHeader, wPreAttributes), STYLE_ALIGNTOP));
		wCells.append(CHtmlDoc.genTCell(null, 1, CHtmlDoc.genPre(aDurations, wPreAttributes), STYLE_ALIGNTOP));
		wCells.append(CHtmlDoc.genTCell(null, 1, CHtmlDoc.genPre(aExecs, wPreAttributes), STYLE_ALIGNTOP));
		wLines.append(CHtmlDoc.genTLine(wCells.toString()));

		wCells = new StringBuilder();
		wCells.append(CHtmlDoc.genTCell(null, 3, CHtmlDoc.genPre(aMessages, wPreAttributes), STYLE_ALIGNTOP));
		wLines.append(CHtmlDoc.genTLine(wCells.toString()));
		String wContent = CHtmlDoc.genTable(wLines.toString(), wTableAttributes);

		return buildLinePre(aLib, aImgLibSrc, wTableId, wContent, aVisible);
	}

	String getTableId(String aName) {
		return "oTable" + aName;
	}

	/**
	 * Converts the trace with stringToTextAreaValue before placing it in a brown pre.
	 */
	String displayLinePreTrace(String aLib, String aImgLibSrc, String aName, String aValue, boolean aVisible) {
		StringBuilder aCssAttributes = new StringBuilder(32).append(CSS_COLOR_BROWN);

		return displayLinePre(aLib, aImgLibSrc, aName, CStringFacilities.stringToTextAreaValue(aValue), aCssAttributes, aVisible);
	}

	String displayLinePreXml(String aLib, String aName, String aValue, boolean aVisible) {
		return displayLinePreXml(aLib, NO_IMG_LIB, aName, aValue, aVisible);
	}

	/**
	 * Converts the XML with stringToTextAreaValue before placing it in a green pre.
	 */
	String displayLinePreXml(String aLib, String aImgLibSrc, String aName, String aValue, boolean aVisible) {
		StringBuilder aCssAttributes = new StringBuilder(32).append(CSS_COLOR_GREEN);

		return displayLinePre(aLib, aImgLibSrc, aName, CStringFacilities.stringToTextAreaValue(aValue), aCssAttributes, aVisible);
	}

	String displayLineSelect(String aLib, String aInputName, String[] aValues, String[] aLibs, int aSelected) {
		return displayLineSelect(aLib, aInputName, aValues, aLibs, aSelected, null, null);
	}

	/**
	 * Label cell and select cell, plus a third paragraph cell only when aLib2 is not null.
	 */
	String displayLineSelect(String aLib, String aInputName, String[] aValues, String[] aLibs, int aSelected, String aAttributs, String aLib2) {
		StringBuilder wSB = new StringBuilder();
		String wStr = CHtmlDoc.genParagraph(aLib);
		wSB.append(CHtmlDoc.genTCell(wStr));
		wStr = CHtmlDoc.genSelect(aInputName, aValues, aLibs, aSelected, aAttributs);
		wSB.append(CHtmlDoc.genTCell(wStr));
		if (aLib2 != null) {
			wSB.append(CHtmlDoc.genTCell(CHtmlDoc.genParagraph(aLib2)));
		}
		return CHtmlDoc.genTLine(wSB.toString());
	}

	/**
	 * The toggle starts in the open state and targets the id from getTextAreaId(aInputName), which
	 * must match the textarea's own id. The textarea is shown by default and spans the full width.
	 */
	String displayLineTextarea(String aLib, String aInputName, int aCols, int aLines, String aValue) {
		StringBuilder wSB = new StringBuilder();
		StringBuilder wCell = new StringBuilder();
		wCell.append(aLib);
		wCell.append("&nbsp;");
		wCell.append(genImgShowHide(CHtmlDoc.getTextAreaId(aInputName), VISIBLE));
		String wContent = CHtmlDoc.genParagraph(wCell.toString());
		wSB.append(CHtmlDoc.genTCell(null, wContent, STYLE_ALIGNTOP_AND_RIGHT));

		StringBuilder wTextAreaAttibutes = new StringBuilder();
		CHtmlDoc.addAttribut(wTextAreaAttibutes, "style", CSS_DISPLAYYES);
		CHtmlDoc.addAttribut(wTextAreaAttibutes, "width", WIDTH_100);

		wContent = CHtmlDoc.genInputTextarea(aCols, aLines, aInputName, aValue, wTextAreaAttibutes.toString());
		wSB.append(CHtmlDoc.genTCell(wContent));
		return CHtmlDoc.genTLine(wSB.toString());
	}

	/**
	 * Lists pool alias, user, password and language in that order; pool alias, user and language
	 * get the error image when missing.
	 */
	String displayListContextA(CTsvcTesterContext aContext) {
		StringBuilder wSB = new StringBuilder();
		wSB.append(displayLinePoolAlias(aContext));
		wSB.append(displayLineCodeUser(aContext));
		wSB.append(displayLinePassword(aContext));
		wSB.append(displayLineCodeLang(aContext));
		return CHtmlDoc.genUList(wSB.toString());
	}

	/**
	 * Returns an empty string for contexts that are not SSO, leaving the third context cell empty.
	 */
	String displayListContextSso(CTsvcTesterContext aContext) {
		if (aContext instanceof CTsvcTesterContextSso) {
			StringBuilder wSB = new StringBuilder();
			wSB.append(displayLineToken(aContext));
			return CHtmlDoc.genUList(wSB.toString());
		}
		return "";
	}

	/**
	 * One list item per entry of the request configuration array, in array order.
	 */
	String displayListContextB(CTsvcTesterContext aContext) {
		StringBuilder wSB = new StringBuilder();
		String[] wRequestConfig = aContext.getRequestConfigInArray();
		int wMax = wRequestConfig.length;
		for (int wI = 0; wI < wMax; wI++) {
			wSB.append(CHtmlDoc.genLine(wRequestConfig[wI]));
		}
		return CHtmlDoc.genUList(wSB.toString());
	}

	/**
	 * Rendered only when a process report exists, and starts collapsed.
	 */
	private String displaySpanProcessReport(CTsvcResult aTsvcResult) {
		if (aTsvcResult != null && aTsvcResult.hasProcessReport()) {
			String wLib = pResources.getLabel(KEY_LIB_FIELD_PROCESSREPORT);
			String wVal = aTsvcResult.getProcessReport();
			return displayLinePreXml(wLib, IMAGE_HASDATA, OBJ_PRE_PROCESSREPORT, wVal, HORIZONTAL);
		}
		return "";
	}

	/**
	 * Joins each part of the result with <br/> and shows the description table expanded.
	 */
	private String displaySpanResultDescr(CTsvcResult aTsvcResult) {
		if (aTsvcResult != null) {
			String wLib = pResources.getLabel(KEY_LIB_FIELD_RESULT_DESCR);
			String wHeader = aTsvcResult.headerToStringDescr("<br/>");
			String wDurations = aTsvcResult.durationsToStringDescr("<br/>");
			String wExecs = aTsvcResult.execsToStringDescr("<br/>");
			String wMessages = aTsvcResult.messagesToStringDescr("<br/>");
			return displayLinePreDescr(wLib, IMAGE_HASDATA, OBJ_PRE_RESULT_DESCR, wHeader, wDurations, wExecs, wMessages, VISIBLE);
		}
		return "";
	}

	/**
	 * With a result, the XML or JSON is pretty-printed, the data image is shown and the block
	 * starts expanded. Without one, the "no result" label is shown, with no image, and the block
	 * starts collapsed.
	 */
	private String displaySpanResultXml(CTsvcResult aTsvcResult) {
		if (aTsvcResult != null) {
			String wLib = pResources.getLabel(KEY_LIB_FIELD_RESULT_XML);
			String wVal = "";
			String wImgLibSrc = NO_IMG_LIB;
			if (aTsvcResult.hasResult()) {
				wVal = formatData(aTsvcResult.getResultXml());
				wImgLibSrc = IMAGE_HASDATA;
			} else {
				wVal = pResources.getLabel(KEY_LIB_NO_RESULT_XML);
			}
			boolean wVisible = aTsvcResult.hasResult();
			return displayLinePreXml(wLib, wImgLibSrc, OBJ_PRE_RESULT_XML, wVal, wVisible);
		}
		return "";
	}

	/**
	 * Rendered only when a request trace exists, and starts collapsed.
	 */
	private String displaySpanTraceRequest(CTsvcResult aTsvcResult) {
		if (aTsvcResult != null && aTsvcResult.hasTraceRequest()) {
			String wLib = pResources.getLabel(KEY_LIB_FIELD_TRACEREQUEST);
			String wVal = aTsvcResult.getTraceRequest();
			return displayLinePreTrace(wLib, IMAGE_HASDATA, OBJ_PRE_TRACEREQUEST, wVal, HORIZONTAL);
		}
		return "";
	}

	/**
	 * The three context lists sit side by side in one row, the SSO cell being empty for other
	 * contexts.
	 */
	String displayTableContext(CTsvcTesterContext aContext) {
		String wCellA = displayListContextA(aContext);
		String wCellB = displayListContextB(aContext);
		String wCellSso = displayListContextSso(aContext);
		StringBuilder wSB = new StringBuilder();
		wSB.append(CHtmlDoc.genTCell(null, 1, wCellA, STYLE_ALIGNTOP_WIDTH_50PERCENT));
		wSB.append(CHtmlDoc.genTCell(null, 1, wCellB, STYLE_ALIGNTOP_WIDTH_50PERCENT));
		wSB.append(CHtmlDoc.genTCell(null, 1, wCellSso, STYLE_ALIGNTOP_WIDTH_50PERCENT));
		return CHtmlDoc.genTable(CHtmlDoc.genTLine(wSB.toString()));
	}

	abstract String displayTableControl(CTsvcTesterContext aContext);

	abstract String displayTableIdent(CTsvcTesterContext aContext);

	String displayTableInput(CTsvcTesterContext aContext, CTsvcTesterPageCtxInputXml aPageInputCtx) {
		StringBuilder wSB = new StringBuilder();
		wSB.append(displayTextareaInputXml(aContext, aPageInputCtx));
		return CHtmlDoc.genTable(wSB.toString());
	}

	/**
	 * Row order is description, result XML, process report, trace; absent parts add empty strings,
	 * so a null result gives an empty table.
	 */
	String displayTableResult(CTsvcResult aTsvcResult) {
		StringBuilder wSB = new StringBuilder();
		wSB.append(displaySpanResultDescr(aTsvcResult));
		wSB.append(displaySpanResultXml(aTsvcResult));
		wSB.append(displaySpanProcessReport(aTsvcResult));
		wSB.append(displaySpanTraceRequest(aTsvcResult));
		return CHtmlDoc.genTable(wSB.toString());
	}

	/**
	 * Returns the first index whose entry equals aValue, or -1. It calls equals on each entry, so
	 * entries must not be null; a null aValue never matches.
	 */
	int findValueIdx(String[] aValues, String aValue) {
		int wMax = aValues.length;
		for (int wI = 0; wI < wMax; wI++) {
			if (aValues[wI].equals(aValue)) {
				return wI;
			}
		}
		return -1;
	}

	/**
	 * List variant of the search: null entries are skipped, and the first matching position is
	 * returned, or -1.
	 */
	int findValueIdx(List<String> aValues, String aValue) {
		int wI = 0;
		for (String wValue : aValues) {
			if (wValue != null && wValue.equals(aValue)) {
				return wI;
			}
			wI++;
		}
		return -1;
	}

	/**
	 * Shows the page's input XML, pretty-printed by formatData, in a 90-column, 15-line textarea.
	 */
	private String displayTextareaInputXml(CTsvcTesterContext aContext, CTsvcTesterPageCtxInputXml aPageInputCtx) {
		String wLib = pResources.getLabel(KEY_LIB_FIELD_INPUTXML);
		return displayLineTextarea(wLib, INPUT_TEXTAREA_INPUTXML, 90, 15, formatData(aPageInputCtx.getInputXml()));
	}

	/**
	 * Trims the data and picks a format from its first character: '<' goes through the XML
	 * formatter, '{' or '[' is pretty-printed as JSON with an indent of 2, and anything else is
	 * returned trimmed. Null or blank input gives "". For example " {\"a\":1} " becomes "{", "
	 * \"a\": 1", "}" on three lines. Text that fails to parse as JSON is returned trimmed.
	 */
	private String formatData(String aData) {
		if (aData == null) {
			return "";
		}
		aData = aData.trim();
		if (aData.isEmpty()) {
			return "";
		}
		if (aData.charAt(0) == '<') {
			aData = new CXmlFormater().format(aData);
		} else if (aData.charAt(0) == '{' || aData.charAt(0) == '[') {
			try {
				aData = aData.charAt(0) == '{' ? new JSONObject(aData).toString(2) : new JSONArray(aData).toString(2);
			} catch (Exception e) {
				// not JSON: the text is kept as it is
			}
		}
		return aData;
	}

	/**
	 * Passes null, so the header holds only the tester script link.
	 */
	protected String genHeader() {
		return super.genHeader(genHeaderTesterPage(null));
	}

	@Override
	protected String genHeader(String aHeader) {
		return super.genHeader(genHeaderTesterPage(aHeader));
	}

	/**
	 * The script link always comes first, followed by the subclass header when one is given.
	 */
	private String genHeaderTesterPage(String aHeader) {
		if (aHeader == null) {
			return genHeaderLinkJsTester();
		}
		StringBuilder wSB = new StringBuilder();
		wSB.append(genHeaderLinkJsTester());
		wSB.append(aHeader);
		return wSB.toString();
	}

	private String genHeaderLinkJsTester() {
		return CHtmlDoc.genLinkJs("oJsTester", "../tester.js");
	}

	private String genImgLib(String aImgLibSrc) {
		return CHtmlDoc.genImg(CHtmlDoc.genAttribut("src", aImgLibSrc));
	}

	/**
	 * Shows the minus image for an open block and the plus image for a closed one; the click calls
	 * showhide with this image and the target id in single quotes.
	 */
	private String genImgShowHide(String aInputId, boolean aVisible) {
		StringBuilder aAttributes = new StringBuilder();
		CHtmlDoc.addAttribut(aAttributes, "src", aVisible ? IMAGE_HIDE : IMAGE_SHOW);
		CHtmlDoc.addAttribut(aAttributes, ATTR_ONCLICK, "showhide(this,'" + aInputId + "')");
		return CHtmlDoc.genImg(aAttributes.toString());
	}

	/**
	 * The checkbox always submits aDefaultValue, is checked when that equals aValue, and takes its
	 * id from getCheckboxId(aName).
	 */
	private String genInputCheckBox(String aName, String aDefaultValue, String aValue) {
		String wAttributs = aDefaultValue.equals(aValue) ? ATTR_CHECKED : "";
		return CHtmlDoc.genInputCheckBox(CHtmlDoc.getCheckboxId(aName), aName, aDefaultValue, wAttributs);
	}

	private String genLine(String aContent) {
		return genLine(aContent, HORIZONTAL);
	}

	/**
	 * Without the flag the content becomes a plain list item; with it, the red error image is
	 * appended after a non-breaking space.
	 */
	private String genLine(String aContent, boolean aWithImgError) {
		if (!aWithImgError) {
			return CHtmlDoc.genLine(aContent);
		}
		StringBuilder wSB = new StringBuilder();
		wSB.append(aContent);
		wSB.append("&nbsp;");
		wSB.append(CHtmlDoc.genImg(IMAGE_ERROR, (StringBuilder) null));
		return CHtmlDoc.genLine(wSB.toString());
	}
}
