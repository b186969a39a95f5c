/*
 * Builds HTML markup as plain strings, either as a whole page or as fragments. An instance holds a
 * title, extra head markup, body-tag attribute text and the inherited body, and toStream() joins
 * them into an HTML 4.0 Transitional page, with length() giving the starting buffer size. The
 * static gen* methods return finished elements, while the add*InSB and addAttribut* methods append
 * to a StringBuilder the caller owns and return that same builder so calls can be chained. Most
 * elements go through genTag, which returns the empty string when content is null. Every attribute
 * goes through genAttribut, which drops itself when its key is empty or its value is null.
 */
package com.ixvodex.x3web.servlet;

import com.ixvodex.util.CStringFacilities;

public class CHtmlDoc extends CHttpDoc {
    /**
     * A null class, typed as String, so a caller can pick the class-taking overloads such as
     * genTag(tag, class, content, attrs) and still get no class attribute.
     */
    public final static String NULL_CLASS = null;

    public final static String CENTER = "center";
    public final static String EMPTY = "";
    public final static String FIELDSET = "fieldset";
    public final static String FONT = "font";
    public final static String IMG = "img";
    public final static String INPUT = "input";
    public final static String LEGEND = "legend";
    public final static String LINE = "li";
    public final static String PARAGRAPH = "p";
    public final static String PRE = "pre";
    public final static String SCRIPT = "script";
    public final static String SELECT = "select";
    public final static String SPAN = "span";
    public final static String STYLE = "style";
    public final static String TABLE = "table";
    public final static String TLINE = "tr";
    public final static String TCELL = "td";
    public final static String TBODY = "tbody";
    public final static String THEAD = "thead";
    public final static String TFOOT = "tfoot";
    public final static String UL = "ul";
    public final static String XML = "xml";

    public final static String NBSP = "&nbsp;";

    public final static String ATT_CLASS = "class";
    public final static String ATT_COLOR = "color";
    /**
     * Written in upper case in the markup; ATT_DESABLED below holds the lower-case form of the
     * same attribute name.
     */
    public final static String ATT_DISABLED = "DISABLED";
    public final static String ATT_ID = "id";
    public final static String ATT_NAME = "name";
    public final static String ATT_READONLY = "READONLY";
    public final static String ATT_SIZE = "size";
    public final static String ATT_STYLE = "style";
    public final static String ATT_TYPE = "type";
    public final static String ATT_VALUE = "value";

    public final static String YES = "yes";
    public final static String NO = "no";

    public final static String ATT_SRC = "src";
    public final static String ATT_NOWRAP = "nowrap";

    public final static String TRUE = "true";

    public final static String ATT_ONCLICK = "onclick";

    public final static String PREFIX_ID_PRE = "oPre";
    public final static String PREFIX_ID_TEXTAREA = "oTextarea";
    public final static String PREFIX_ID_PASSWOORD = "oPass";
    public final static String PREFIX_ID_CHECK = "oCheck";

    public final static String TEXTAREA = "textarea";
    public final static String ATT_COLS = "cols";
    public final static String ATT_ROWS = "rows";

    public final static String PASSWORD = "password";

    public final static String METHOD_GET = "GET";
    public final static String METHOD_POST = "POST";

    public final static String ATT_METHOD = "method";
    public final static String ATT_ACTION = "action";

    public final static String FORM = "form";

    public final static String ANCHOR = "a";
    public final static String ATT_HREF = "href";

    public final static String HR = "hr";
    public final static String ATT_WIDTH = "width";

    public final static String FALSE = "false";

    public final static String ATT_DESABLED = "disabled";

    /**
     * Always the first thing toStream() writes, before the html element.
     */
    public final static String SGML_HEADER = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">";
    /**
     * A fixed count that length() adds in place of measuring SGML_HEADER; it only affects the
     * starting capacity of the builder, not the output.
     */
    public final static int SGML_HEADER_LEN = 62;

    public final static String HTML_META = "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" >";
    /**
     * Fixed count added by length() for HTML_META, used the same way as SGML_HEADER_LEN.
     */
    public final static int HTML_META_LEN = 74;

    public final static String HTML = "html";
    public final static String HEAD = "head";
    public final static String TITLE = "title";
    public final static String BODY = "body";
    public final static String LINK = "link";

    /**
     * Passed as the aEnded flag of addTagStartInSB, meaning '>' is written right after the tag
     * name; false leaves the tag open so attributes can follow.
     */
    public final static boolean TAG_ENDED = true;
    private final static boolean TAGENDED = TAG_ENDED;

    /**
     * Page parts read by length() and toStream(); a null part is skipped, except the title
     * element, which is always written even when empty.
     */
    private String pTitle = null;
    private String pHeader = null;
    /**
     * Raw text written inside the opening body tag straight after "<body" with no separator, so it
     * must begin with a space, for example " onload=\"init()\"".
     */
    private String pBodyEvents = null;

    /**
     * pHeader is raw markup placed inside head after the title, such as the output of genLinkStyle
     * or genMeta.
     */
    public CHtmlDoc(final String aTitle, final String aHeader, final String aBody) {
        super(aBody);
        pTitle = aTitle;
        pHeader = aHeader;
    }

    /**
     * The body goes both to the parent constructor and into the inherited pBody field, which
     * length() and toStream() read.
     */
    public CHtmlDoc(final String aTitle, final String aBody) {
        super(aBody);
        pTitle = aTitle;
        pBody = aBody;
    }

    /**
     * Title, header and body events stay null, so the page gets an empty title element and a bare
     * body tag.
     */
    public CHtmlDoc(final String aBody) {
        super(aBody);
    }

    public void setHeader(final String aHeader) {
        pHeader = aHeader;
    }

    public void setBodyEvents(final String aBodyEvents) {
        pBodyEvents = aBodyEvents;
    }

    /**
     * Gives an estimate used as the initial StringBuilder capacity in toStream(), not the exact
     * output length; the builder grows if it is exceeded. A base of 55 covers the fixed tags, then
     * the two header constants and each non-null part are added. Example: title "Home" and a
     * 100-character body, nothing else: 55 + 62 + 74 + 4 + 100 = 295.
     */
    @Override
    public int length() {
        int wLength = 55;

        wLength += SGML_HEADER_LEN; // Transitional
        wLength += HTML_META_LEN;

        if (pTitle != null) {
            wLength += pTitle.length();
        }
        if (pHeader != null) {
            wLength += pHeader.length();
        }
        if (pBodyEvents != null) {
            wLength += pBodyEvents.length();
        }
        if (pBody != null) {
            wLength += pBody.length();
        }
        return wLength;
    }

    /**
     * Writes the parts in a fixed order: doctype, html, head with the meta tag, title, header
     * markup, then body and the closing tags. Changing the order moves the header or events to a
     * different place in the page.
     */
    @Override
    public String toStream() {
        final StringBuilder wSB = new StringBuilder(length());

        wSB.append(SGML_HEADER);

        addTagStartInSB(wSB, HTML);

        addTagStartInSB(wSB, HEAD);

        wSB.append(HTML_META);

        addTagStartInSB(wSB, TITLE);
        if (pTitle != null) {
            wSB.append(pTitle);
        }
        addTagEndInSB(wSB, TITLE);

        if (pHeader != null) {
            wSB.append(pHeader);
        }
        addTagEndInSB(wSB, HEAD);

        // The body tag is left open so pBodyEvents lands inside it; the '>' after it closes the
        // tag whether or not events were set.
        addTagStartInSB(wSB, BODY, false);
        if (pBodyEvents != null) {
            wSB.append(pBodyEvents);
        }
        wSB.append('>');

        if (pBody != null) {
            wSB.append(pBody);
        }

        addTagEndInSB(wSB, BODY);
        addTagEndInSB(wSB, HTML);

        return wSB.toString();
    }

    /**
     * Renders the page and encodes it with the named charset; an unknown name makes getBytes
     * throw. The meta tag in the page still declares utf-8, whatever name is passed.
     */
    @Override
    public byte[] toBytesStream(final String aCharSetName) throws Exception {
        return toStream().getBytes(aCharSetName);
    }

    /**
     * Renders the whole page through toStream(), so logging this object costs a full render; the
     * length shown is the length() estimate, not the real size.
     */
    @Override
    public String toString() {
        final StringBuilder wSB = new StringBuilder();

        wSB.append(" length=[").append(length()).append(']');
        wSB.append(" content=[").append(toStream()).append(']');

        return wSB.toString();
    }

    /**
     * Opens "<link" without '>' so the attributes, each starting with a space from genAttribut,
     * can follow. A null id or URL only drops that attribute. Example: ("css1", "a.css") gives
     * <link id="css1" rel="stylesheet" type="text/css" href="a.css">.
     */
    public static String genLinkStyle(final String aId, final String aURL) {
        final StringBuilder wSB = new StringBuilder();

        addTagStartInSB(wSB, LINK, false);

        wSB.append(genAttributId(aId));
        wSB.append(genAttribut("rel", "stylesheet"));
        wSB.append(genAttribut("type", "text/css"));
        wSB.append(genAttribut("href", aURL));
        wSB.append('>');

        return wSB.toString();
    }

    /**
     * Builds the content value as seconds, ";URL=", then the URL, and passes it to genMeta.
     * Example: (5, "/next") gives content="5;URL=/next" with HTTP-EQUIV="Refresh".
     */
    public static String genMetaRefresh(final int aNbSeconds, final String aURL) {
        final StringBuilder wSB = new StringBuilder();
        wSB.append(aNbSeconds);
        wSB.append(";URL=");
        wSB.append(aURL);

        return genMeta("Refresh", wSB.toString());
    }

    /**
     * aName fills HTTP-EQUIV and aContent fills content; if either is null, that attribute is left
     * out but the meta tag is still written.
     */
    public static String genMeta(final String aName, final String aContent) {
        final StringBuilder wSB = new StringBuilder();

        wSB.append("<meta");
        wSB.append(genAttribut("HTTP-EQUIV", aName));
        wSB.append(genAttribut("content", aContent));
        wSB.append('>');

        return wSB.toString();
    }

    /**
     * The element always holds a single '.' between its tags and is always closed by genTagEnd.
     * Example: ("js1", "a.js") gives <script id="js1" language="javascript" src="a.js">.</script>.
     */
    public static String genLinkJs(final String aId, final String aURL) {
        final StringBuilder wSB = new StringBuilder();

        wSB.append("<script").append(genAttributId(aId));
        wSB.append(genAttribut("language", "javascript"));
        wSB.append(genAttribut("src", aURL));
        wSB.append('>');

        wSB.append('.');
        wSB.append(genTagEnd(SCRIPT));

        return wSB.toString();
    }

    public static String genCenter(final String aContent) {
        return genTag(CENTER, aContent); // $NON-NLS-1$
    }

    /**
     * A fixed self-closed line break; it takes no attributes.
     */
    public static String genBr() {
        return "<br/>"; // $NON-NLS-1$
    }

    /**
     * Adds src to the caller's builder, so that builder keeps the src after the call; a null
     * builder is replaced by a new one. The attributes then pass through genImg(String).
     */
    public static String genImg(final String aImageSrc, StringBuilder aAttributes) {
        if (aAttributes == null) {
            aAttributes = new StringBuilder();
        }
        addAttribut(aAttributes, "src", aImageSrc);
        return genImg(aAttributes.toString());
    }

    public static String genImg(final String aAttributs) {
        return genImg(null, aAttributs);
    }

    /**
     * Empty content rather than null is passed so genTag does not skip the element; the result
     * therefore ends with a closing img tag.
     */
    public static String genImg(final String aClass, final String aAttributs) {
        return genTag(IMG, aClass, EMPTY, aAttributs);
    }

    public static String genParagraph() {
        return genTag(PARAGRAPH, null);
    }

    public static String genParagraph(final String aContent) {
        return genTag(PARAGRAPH, aContent);
    }

    /**
     * Goes through the five-argument genTag, so the id written is "oParagraph" plus aId, unquoted.
     * Example: ("Msg", "Hi") gives <p id=oParagraphMsg >Hi</p>.
     */
    public static String genParagraphWithId(final String aId, final String aContent) {
        return genTagId(aId, PARAGRAPH, aContent);
    }

    public static String genParagraph(final String aClass, final String aContent) {
        return genTag(PARAGRAPH, aClass, aContent);
    }

    public static String genParagraph(final String aClass, final String aContent, final String aAttributs) {
        return genTag(PARAGRAPH, aClass, aContent, aAttributs);
    }

    public static String genPre(final String aContent) {
        return genTag(PRE, aContent);
    }

    /**
     * aAttributs is raw attribute text; genTag puts a single space in front of it.
     */
    public static String genPre(final String aContent, final String aAttributs) {
        return genTag(PRE, NULL_CLASS, aContent, aAttributs);
    }

    /**
     * Builds the tag name from 'h' and the level with no range check. Example: ("Users", 2) gives
     * <h2>Users</h2>; a null title gives the empty string.
     */
    public static String genTitle(final String aTitle, final int aLevel) {
        final StringBuilder wTag = new StringBuilder(2).append('h').append(aLevel);
        return genTag(wTag.toString(), aTitle);
    }

    /**
     * Each of the short genFiedlset overloads fills the missing id, class, legend or attributes
     * with null and calls the five-argument form.
     */
    public static String genFiedlset(final String aContent) {
        return genFiedlset(null, null, null, aContent, null);
    }

    public static String genFiedlset(final String aLegend, final String aContent) {
        return genFiedlset(null, null, aLegend, aContent, null);
    }

    public static String genFiedlset(final String aLegend, final String aContent, final String aAttributs) {
        return genFiedlset(null, null, aLegend, aContent, aAttributs);
    }

    public static String genFiedlset(final String aId, final String aClassId, final String aLegend,
            final String aContent) {
        return genFiedlset(aId, aClassId, aLegend, aContent, null);
    }

    /**
     * The legend is wrapped in a legend element placed first inside the fieldset. Unlike genTable,
     * no space is put before aAttributs, so that text must start with one, as output of
     * genAttribut does.
     */
    public static String genFiedlset(final String aId, final String aClass, final String aLegend, final String aContent,
            final String aAttributs) {
        // Capacity estimate: 38 for the fixed tags, plus each part's length, plus 5 for the id and
        // 8 for the class to cover the attribute names, quotes and spaces.
        int wLen = 38;
        if (aLegend != null) {
            wLen += aLegend.length();
        }
        if (aContent != null) {
            wLen += aContent.length();
        }
        if (aId != null) {
            wLen += aId.length() + 5;
        }
        if (aClass != null) {
            wLen += aClass.length() + 8;
        }
        if (aAttributs != null) {
            wLen += aAttributs.length();
        }

        final StringBuilder wSB = new StringBuilder(wLen);

        wSB.append('<').append(FIELDSET);
        if (aId != null) {
            wSB.append(genAttributId(aId));
        }
        if (aClass != null) {
            wSB.append(genAttributClass(aClass));
        }
        if (aAttributs != null) {
            wSB.append(aAttributs);
        }
        wSB.append('>');

        if (aLegend != null) {
            wSB.append(genTag(LEGEND, aLegend));
        }

        wSB.append(aContent);
        wSB.append(genTagEnd(FIELDSET));

        return wSB.toString();
    }

    /**
     * Both short genTable overloads pass a null id, so no id attribute is written.
     */
    public static String genTable(final String aLines) {
        return genTable(null, aLines, null);
    }

    public static String genTable(final String aLines, final String aAttributs) {
        return genTable(null, aLines, aAttributs);
    }

    public static String genSelect(final String aParamId, final String[] aValues, final String[] aLibs,
            final int aSelectedOption) {
        return genSelect(null, aParamId, aValues, aLibs, aSelectedOption, null);
    }

    public static String genSelect(final String aParamId, final String[] aValues, final String[] aLibs,
            final int aSelectedOption, final String aAttributs) {
        return genSelect(null, aParamId, aValues, aLibs, aSelectedOption, aAttributs);
    }

    /**
     * The select gets id "oSel" plus aParamId and name aParamId. Example: values {"a","b"}, labels
     * {"Alpha"}, selected 1 gives <option value="a">Alpha</option><option value="b" SELECTED
     * >b</option>.
     */
    public static String genSelect(final String aClass, final String aParamId, final String[] aValues,
            String[] aLibs, final int aSelectedOption, final String aAttributs) {
        final StringBuilder wAttributs = new StringBuilder();
        wAttributs.append(genAttributId("oSel" + aParamId));
        wAttributs.append(genAttribut(ATT_NAME, aParamId));
        if (aAttributs != null) {
            wAttributs.append(' ').append(aAttributs);
        }

        final StringBuilder wOptions = new StringBuilder();

        // Null labels mean each option shows its own value.
        if (aLibs == null) {
            aLibs = aValues;
        }

        final int wMax = aValues.length;
        final int wMaxLibs = aLibs.length;
        StringBuilder wOption;
        for (int wI = 0; wI < wMax; wI++) {
            wOption = new StringBuilder(64);
            wOption.append("<option value=\"");
            wOption.append(aValues[wI]);
            wOption.append('"');
            // A negative index selects no option; an index past the last value also matches none.
            if (aSelectedOption > -1) {
                if (aSelectedOption == wI) {
                    wOption.append(" SELECTED ");
                }
            }
            wOption.append('>');
            // Labels shorter than the values are allowed: options past the last label show their
            // value instead.
            if (wI < wMaxLibs) {
                wOption.append(aLibs[wI]);
            } else {
                wOption.append(aValues[wI]);
            }
            wOption.append("</option>");
            wOptions.append(wOption.toString());
        }

        // An empty value array still yields a select element, because the option string is empty
        // rather than null.
        return genTag(SELECT, aClass, wOptions.toString(), wAttributs.toString());
    }

    public static String genScript(final String aContent) {
        // Adds language="javascript" to the opening tag; null content returns the empty string.
        return genTag(SCRIPT, NULL_CLASS, aContent, "language=\"javascript\""); // $NON-NLS-1$
    }

    public static String genSpan(final String aClass, final String aContent) {
        return genTag(SPAN, aClass, aContent);
    }

    public static String genSpan(final String aClass, final String aContent, final String aAttribs) {
        return genTag(SPAN, aClass, aContent, aAttribs);
    }

    /**
     * Puts style="display:none" before the id. The content is still in the markup, only not shown,
     * so script can find it by id and show it.
     */
    public static String genSpanHidden(final String aId, final String aContent) {
        final StringBuilder wAttributs = new StringBuilder(32);
        addAttribut(wAttributs, "style", "display:none");
        addAttribut(wAttributs, "id", aId);
        return genTag(SPAN, NULL_CLASS, aContent, wAttributs.toString());
    }

    public static String genStyle(final String aContent) {
        return genTag(STYLE, aContent);
    }

    /**
     * A space is put before aAttributs, which is raw attribute text. aLines is appended as given,
     * so it should already be built from genTHead, genTBody, genTFooter or genTLine.
     */
    public static String genTable(final String aId, final String aLines, final String aAttributs) {
        final StringBuilder wSB = new StringBuilder();

        wSB.append('<').append(TABLE);
        if (aId != null) {
            wSB.append(genAttributId(aId));
        }

        if (aAttributs != null) {
            wSB.append(' ').append(aAttributs);
        }
        wSB.append('>');

        wSB.append(aLines);
        wSB.append(genTagEnd(TABLE));

        return wSB.toString();
    }

    public static String genTLine(final String aCells) {
        return genTLine(null, aCells);
    }

    /**
     * Null cells make genTag return the empty string, so no row is written.
     */
    public static String genTLine(final String aClass, final String aCells) {
        return genTag(TLINE, aClass, aCells);
    }

    public static String genTBody(final String aLines) {
        return genTag(TBODY, aLines);
    }

    public static String genTBody(final String aClass, final String aLines) {
        return genTag(TBODY, aClass, aLines);
    }

    public static String genTBody(final String aClass, final String aLines, final String aAttribs) {
        return genTag(TBODY, aClass, aLines, aAttribs);
    }

    public static String genTFooter(final String aLines) {
        return genTag(TFOOT, aLines);
    }

    public static String genTFooter(final String aClass, final String aLines) {
        return genTag(TFOOT, aClass, aLines);
    }

    public static String genTFooter(final String aClass, final String aLines, final String aAttribs) {
        return genTag(TFOOT, aClass, aLines, aAttribs);
    }

    public static String genTHead(final String aLines) {
        return genTag(THEAD, aLines);
    }

    public static String genTHead(final String aClass, final String aLines) {
        return genTag(THEAD, aClass, aLines);
    }

    public static String genTHead(final String aClass, final String aLines, final String aAttribs) {
        return genTag(THEAD, aClass, aLines, aAttribs);
    }

    /**
     * The short genTCell overloads use a null class, a column span of 1 or both, and call the
     * four-argument form.
     */
    public static String genTCell(final String aContent) {
        return genTCell(null, 1, aContent);
    }

    public static String genTCell(final int aColSpan, final String aContent) {
        return genTCell(null, aColSpan, aContent);
    }

    public static String genTCell(final String aClass, final String aContent) {
        return genTCell(aClass, 1, aContent);
    }

    public static String genTCell(final String aClass, final String aContent, final String aAttributs) {
        return genTCell(aClass, 1, aContent, aAttributs);
    }

    public static String genTCell(final String aClass, final int aColSpan, final String aContent) {
        return genTCell(aClass, aColSpan, aContent, null);
    }

    /**
     * A colspan attribute is written only for spans above 1, so 0 and 1 both give a plain cell.
     * aAttributs is joined straight after colspan with no space of its own, so it must start with
     * a space. Example: (null, 3, "x", null) gives a td with colspan="3" around x.
     */
    public static String genTCell(final String aClass, final int aColSpan, final String aContent,
            final String aAttributs) {
        String wS;
        if (aColSpan > 1) {
            wS = genAttribut("colspan", String.valueOf(aColSpan));
            if (aAttributs != null) {
                wS = wS.concat(aAttributs);
            }
        } else {
            wS = aAttributs;
        }
        return genTag(TCELL, aClass, aContent, wS);
    }

    /**
     * Builds an li element; wrap the result in genUList to make a list.
     */
    public static String genLine(final String aLine) {
        return genTag(LINE, aLine);
    }

    public static String genUList(final String aContent) {
        return genTag(UL, aContent);
    }

    public static String genUList(final String aClass, final String aContent) {
        return genTag(UL, aClass, aContent);
    }

    public static String genUList(final String aClass, final String aContent, final String aAttribs) {
        return genTag(UL, aClass, aContent, aAttribs);
    }

    /**
     * With size and width null both attributes vanish, giving <hr/>.
     */
    public static String genHR() {
        return genHR(null, null);
    }

    /**
     * genAttribut drops a null size or width, so each can be given alone. Example: ("2", "50%")
     * gives <hr size="2" width="50%"/>.
     */
    public static String genHR(final String aSize, final String aWidth) {
        final StringBuilder wSB = new StringBuilder(32);
        addTagStartInSB(wSB, HR, false);

        wSB.append(genAttribut(ATT_SIZE, aSize));
        wSB.append(genAttribut(ATT_WIDTH, aWidth));

        wSB.append('/'); // Xhtml
        wSB.append('>');
        return wSB.toString();
    }

    public static String genAnchor(final String aUrl, final String aContent) {
        return genAnchor(null, aUrl, null, null, aContent);
    }

    public static String genAnchor(final String aId, final String aUrl, final String aContent) {
        return genAnchor(aId, aUrl, null, null, aContent);
    }

    public static String genAnchor(final String aId, final String aUrl, final String aClass, final String aContent) {
        return genAnchor(aId, aUrl, aClass, null, aContent);
    }

    /**
     * The anchor is always written and closed, even when the content is null, unlike elements
     * built through genTag. aEvents is raw attribute text, such as output of genEvent, placed
     * after one space.
     */
    public static String genAnchor(final String aId, final String aUrl, final String aClass, final String aEvents,
            final String aContent) {
        final StringBuilder wSB = new StringBuilder();

        addTagStartInSB(wSB, ANCHOR, false);
        if (aId != null) {
            wSB.append(genAttributId(aId));
        }
        if (aUrl != null) {
            wSB.append(genAttribut(ATT_HREF, aUrl));
        }
        if (aClass != null) {
            wSB.append(genAttribut(ATT_CLASS, aClass));
        }
        if (aEvents != null) {
            wSB.append(' ').append(aEvents);
        }
        wSB.append('>');
        if (aContent != null) {
            wSB.append(aContent);
        }
        addTagEndInSB(wSB, ANCHOR);

        return wSB.toString();
    }

    public static String genFont(final int aSize, final String aContent) {
        return genFont(NULL_CLASS, aSize, aContent);
    }

    public static String genFont(final String aColor, final String aContent) {
        return genFont(aColor, 0, aContent);
    }

    /**
     * Color is left out when null and size when 0, so genFont(0, text) gives a font tag with no
     * attributes. Example: ("red", 2, "Hi") gives <font color="red" size="2">Hi</font>.
     */
    public static String genFont(final String aColor, final int aSize, final String aContent) {
        final StringBuilder wAttributs = new StringBuilder();
        if (aColor != null) {
            addAttribut(wAttributs, ATT_COLOR, aColor);
        }
        if (aSize != 0) {
            addAttribut(wAttributs, ATT_SIZE, String.valueOf(aSize));
        }
        return genTag(FONT, null, aContent, wAttributs.toString());

    }

    /**
     * Uses METHOD_GET as the method.
     */
    public static String genForm(final String aId, final String aUrl, final String aEvents, final String aContent) {
        return genForm(aId, aUrl, METHOD_GET, aEvents, aContent);
    }

    /**
     * A null method leaves out the method attribute. Like genAnchor, the form is written even when
     * the content is null.
     */
    public static String genForm(final String aId, final String aUrl, final String aMethod, final String aEvents,
            final String aContent) {
        final StringBuilder wSB = new StringBuilder();

        addTagStartInSB(wSB, FORM, false);
        if (aId != null) {
            wSB.append(genAttributId(aId));
        }
        if (aUrl != null) {
            wSB.append(genAttribut(ATT_ACTION, aUrl));
        }
        if (aMethod != null) {
            wSB.append(genAttribut(ATT_METHOD, aMethod));
        }
        if (aEvents != null) {
            wSB.append(' ').append(aEvents);
        }
        wSB.append('>');
        if (aContent != null) {
            wSB.append(aContent);
        }
        addTagEndInSB(wSB, FORM);
        return wSB.toString();
    }

    public static String genInputCheckBox(final String aId, final String aName, final String aValue,
            final String aAttributs) {
        return genInput(aId, "CHECKBOX", aName, aValue, aAttributs); // $NON-NLS-1$
    }

    public static String genInputCheckBox(final String aId, final String aName, final String aValue) {
        return genInput(aId, "CHECKBOX", aName, aValue, null); // $NON-NLS-1$
    }

    /**
     * The id is "oCheck" plus the name, built by getCheckboxId, so other code can find the box
     * from the parameter name.
     */
    public static String genInputCheckBox(final String aName, final String aValue) {
        return genInput(getCheckboxId(aName), "CHECKBOX", aName, aValue, null); // $NON-NLS-1$
    }

    /**
     * With a null id the id becomes "oBtn" plus aName; aTitle goes into value, which is the text
     * shown on the button.
     */
    public static String genInputButton(final String aId, final String aName, final String aTitle,
            final String aAttributs) {
        String wId;
        if (aId == null) {
            wId = "oBtn" + aName; // $NON-NLS-1$
        } else {
            wId = aId;
        }
        return genInput(wId, "button", aName, aTitle, aAttributs); // $NON-NLS-1$
    }

    /**
     * The name is also used as the button's value; a null id leaves the id out.
     */
    public static String genInputButton(final String aId, final String aName, final String aAttributs) {
        return genInput(aId, "button", aName, aName, aAttributs); // $NON-NLS-1$
    }

    public static String genInputButton(final String aName, final String aAttributs) {
        return genInput("oBtn" + aName, "button", aName, aName, aAttributs); // $NON-NLS-1$ // $NON-NLS-1$
    }

    /**
     * The id is "oText" plus the name, and no event text is added.
     */
    public static String genInputText(final int aLen, final String aName, final String aValue) {
        return genInputText("oText" + aName, aLen, aName, aValue, null); // $NON-NLS-1$
    }

    /**
     * The id is "oPass" plus the name, the same prefix as PREFIX_ID_PASSWOORD.
     */
    public static String genInputPassword(final int aLen, final String aName, final String aValue) {
        return genInputPassword("oPass" + aName, aLen, aName, aValue, null); // $NON-NLS-1$
    }

    public static String genInputPassword(final String aId, final int aLen, final String aName, final String aValue,
            final String aEvents) {
        return addInputPasswordInSB(new StringBuilder(128), aId, aLen, aName, aValue, aEvents).toString();
    }

    public static StringBuilder addInputPasswordInSB(final StringBuilder aSB, final int aLen, final String aName,
            final String aValue, final String aEvents) {
        return addInputPasswordInSB(aSB, "oPass" + aName, aLen, aName, aValue, aEvents); // $NON-NLS-1$
    }

    /**
     * The size is always written, even when aLen is 0; aEvents is added after a space only when it
     * is non-empty.
     */
    public static StringBuilder addInputPasswordInSB(final StringBuilder aSB, final String aId, final int aLen,
            final String aName, final String aValue, final String aEvents) {
        final StringBuilder wAttributes = new StringBuilder();

        addAttribut(wAttributes, ATT_SIZE, aLen);
        addAttributs(wAttributes, aEvents);

        return addInputInSB(aSB, aId, PASSWORD, aName, aValue, wAttributes.toString());
    }

    /**
     *
     * @param aId ID de la l'input text
     * @param aLen nombre de connactère ( taille)
     * @param aName nom du paramètre HTTP le body
     * @param aValue valeur initial
     * @return l'input text pour un code HTML
     */
    public static String genInputText(final String aId, final int aLen, final String aName, final String aValue) {
        // A null aEvents means no event attributes are added.
        return genInputText(aId, aLen, aName, aValue, null);
    }

    /**
     *
     * @param aLen nombre de connactère ( taille)
     * @param aName nom du paramètre HTTP du body
     * @param aValue valeur initial
     * @param aEvents Javascript Event
     * @return l'input text pour un code HTML
     */
    public static String genInputText(final int aLen, final String aName, final String aValue, final String aEvents) {
        // The id is "oText" plus aName.
        return genInputText("oText" + aName, aLen, aName, aValue, aEvents); // $NON-NLS-1$
    }

    /**
     *
     * @param aId ID de la l'input text
     * @param aLen nombre de connactère ( taille)
     * @param aName nom du paramètre HTTP du body
     * @param aValue valeur initial
     * @param aEvents Javascript Event
     * @return l'input text pour un code HTML
     */
    public static String genInputText(final String aId, final int aLen, final String aName, final String aValue,
            final String aEvents) {
        // The size attribute is always written, and the event text follows after a space when
        // present.
        final StringBuilder wSB = new StringBuilder();

        wSB.append(genAttribut(ATT_SIZE, String.valueOf(aLen)));

        if (aEvents != null) {
            wSB.append(' ').append(aEvents);
        }

        return genInput(aId, "text", aName, aValue, wSB.toString()); // $NON-NLS-1$
    }

    public static String genInputText(final String aName, final String aValue) {
        return genInput("oText" + aName, "text", aName, aValue, null); // $NON-NLS-1$ // $NON-NLS-1$
    }

    public static String genInputText(final String aId, final String aName, final String aValue) {
        return genInput(aId, "text", aName, aValue, null); // $NON-NLS-1$
    }

    /**
     * The id is "oHidden" plus the name; the hidden input carries aValue with the form.
     */
    public static String genInputHidden(final String aName, final String aValue) {
        return genInput("oHidden" + aName, "hidden", aName, aValue, null); // $NON-NLS-1$ // $NON-NLS-1$
    }

    public static String genInputHidden(final String aId, final String aName, final String aValue) {
        return genInput(aId, "hidden", aName, aValue, null); // $NON-NLS-1$
    }

    /**
     * The id is "oRadio" plus the name; radios sharing a name need distinct ids, which the
     * overloads taking aId provide.
     */
    public static String genInputRadio(final String aName, final String aValue) {
        return genInput("oRadio" + aName, "radio", aName, aValue, null); // $NON-NLS-1$ // $NON-NLS-1$
    }

    public static String genInputRadio(final String aId, final String aName, final String aValue) {
        return genInput(aId, "radio", aName, aValue, null); // $NON-NLS-1$
    }

    public static String genInputRadio(final String aId, final String aName, final String aValue,
            final String aAttributs) {
        return genInput(aId, "radio", aName, aValue, aAttributs); // $NON-NLS-1$
    }

    /**
     * Helper behind most genInput* methods; it starts a fresh builder of 128 characters and
     * returns its text.
     */
    private static String genInput(final String aId, final String aType, final String aName, final String aValue,
            final String aAttributs) {
        return addInputInSB(new StringBuilder(128), aId, aType, aName, aValue, aAttributs).toString();
    }

    /**
     * Appends to the caller's builder and returns that same builder. A null id, type, name or
     * value each drops that attribute only. The tag is self-closed with "/>". Example: id
     * "oTextA", type "text", name "A", value "1" gives <input id="oTextA" type="text" name="A"
     * value="1"/>.
     */
    private static StringBuilder addInputInSB(final StringBuilder aSB, final String aId, final String aType,
            final String aName, final String aValue, final String aAttributs) {
        aSB.append('<').append(INPUT);
        if (aId != null) {
            aSB.append(genAttributId(aId));
        }
        addAttribut(aSB, ATT_TYPE, aType);
        addAttribut(aSB, ATT_NAME, aName);
        addAttribut(aSB, ATT_VALUE, aValue);
        addAttributs(aSB, aAttributs);
        aSB.append('/'); // Xhtml
        aSB.append('>');

        return aSB;
    }

    /**
     * Builds one event attribute. Example: ("onclick", "go()") gives onclick="go()" with a leading
     * space, ready to pass as aEvents.
     */
    public static String genEvent(final String aEvent, final String aScript) {
        return genAttribut(aEvent, aScript);
    }

    /**
     * Despite its name, aId becomes the value of DISABLED, as in addAttributDisabled, which passes
     * YES.
     */
    public static String genAttributDisabled(final String aId) {
        return genAttribut(ATT_DISABLED, aId);
    }

    public static String genAttributId(final String aId) {
        return genAttribut(ATT_ID, aId);
    }

    public static String genAttributReadOnly(final String aId) {
        return genAttribut(ATT_READONLY, aId);
    }

    public static String genAttributClass(final String aClassId) {
        return genAttribut(ATT_CLASS, aClassId);
    }

    public static String genAttributStyle(final String aId) {
        return genAttribut(ATT_STYLE, aId);
    }

    public static String genEmptyAttribut(final String aKey) {
        return genAttribut(aKey, EMPTY);
    }

    /**
     * Every attribute builder ends here. The result starts with a space, so attributes can be
     * joined end to end. A null or empty key or a null value gives the empty string; an empty
     * value gives key="". Capacity 4 covers the space, '=' and two quotes. Example: ("size", "20")
     * gives size="20" with a leading space.
     */
    public static String genAttribut(final String aKey, final String aValue) {
        if (aKey == null || aKey.length() == 0 || aValue == null) {
            return EMPTY;
        }

        final int wLen = 4 + aKey.length() + aValue.length();
        final StringBuilder wSB = new StringBuilder(wLen);
        wSB.append(' ').append(aKey).append('=').append('"').append(aValue).append('"');

        return wSB.toString();
    }

    /**
     * Writes the key with an empty value, such as nowrap="", and nothing for a null or empty key.
     */
    public static void addEmptyAttribut(final StringBuilder aAttributs, final String aKey) {
        if (aKey != null && aKey.length() > 0) {
            aAttributs.append(genAttribut(aKey, EMPTY));
        }
    }

    /**
     * Same null and empty rules as genAttribut, but appends to the caller's builder and returns it
     * for chaining.
     */
    public static StringBuilder addAttribut(final StringBuilder aAttributs, final String aKey, final String aValue) {
        if (aKey != null && aKey.length() > 0 && aValue != null) {
            aAttributs.append(genAttribut(aKey, aValue));
        }
        return aAttributs;
    }

    /**
     * Numbers are written in decimal, with no check on sign or range.
     */
    public static StringBuilder addAttribut(final StringBuilder aSB, final String aKey, final int aValue) {
        return addAttribut(aSB, aKey, String.valueOf(aValue));
    }

    /**
     * true becomes "yes" and false becomes "no"; the attribute is always written.
     */
    public static StringBuilder addAttribut(final StringBuilder aSB, final String aKey, final boolean aValue) {
        return addAttribut(aSB, aKey, aValue ? YES : NO);
    }

    /**
     * Always appends DISABLED="yes".
     */
    public static void addAttributDisabled(final StringBuilder aAttributs) {
        aAttributs.append(genAttributDisabled(YES));
    }

    public static StringBuilder addAttributDisabled(final StringBuilder aAttributs, final boolean aDesable) {
        // false leaves the attribute out; true writes DISABLED="yes".
        return aDesable ? addAttribut(aAttributs, ATT_DISABLED, aDesable) : aAttributs;
    }

    /**
     * Always appends READONLY="yes".
     */
    public static void addAttributReadOnly(final StringBuilder aAttributs) {
        aAttributs.append(genAttributReadOnly(YES));
    }

    public static StringBuilder addAttributReadOnly(final StringBuilder aAttributs, final boolean aReadOnly) {
        // false leaves the attribute out; true writes READONLY="yes".
        return aReadOnly ? addAttribut(aAttributs, ATT_READONLY, aReadOnly) : aAttributs;
    }

    public static StringBuilder addAttributId(final StringBuilder aAttributs, final String aId) {
        return addAttribut(aAttributs, ATT_ID, aId);
    }

    /**
     * A null style leaves the builder unchanged, because genAttributStyle returns the empty
     * string.
     */
    public static void addAttributStyle(final StringBuilder aAttributs, final String aStyle) {
        aAttributs.append(genAttributStyle(aStyle));
    }

    /**
     * Takes raw attribute text, not a key, and adds it after a space just as addAttributs does.
     */
    public static void addAttribut(final StringBuilder aAttributs, final String aAttribut) {
        addAttributs(aAttributs, aAttribut);
    }

    /**
     * Appends raw text after one space, only when it is non-null and non-empty, so callers can
     * pass optional text without checking it.
     */
    public static StringBuilder addAttributs(final StringBuilder aSB, final String aAttributs) {
        if (aAttributs != null && aAttributs.length() > 0) {
            aSB.append(' ').append(aAttributs);
        }
        return aSB;
    }

    /**
     * Capacity is 64 plus the value's length, covering the tags and attributes around the value.
     */
    public static String genInputTextarea(final int aCols, final int aRows, final String aName, final String aValue,
            final String aAttributs) {

        final int wSize = 64 + (aValue != null ? aValue.length() : 0);

        return addInputTextareaInSB(new StringBuilder(wSize), aCols, aRows, aName, aValue, aAttributs).toString();
    }

    /**
     * The id prefixes used here must match what addInputTextareaInSB, genInputCheckBox and any
     * page script expect, since the ids are built from the name alone.
     */
    public static String getTextAreaId(final String aName) {
        return PREFIX_ID_TEXTAREA + aName;
    }

    public static String getPreId(final String aName) {
        return PREFIX_ID_PRE + aName;
    }

    public static String getCheckboxId(final String aName) {
        return PREFIX_ID_CHECK + aName;
    }

    /**
     * The id is always built from the name through getTextAreaId. Passing -1 for columns or rows
     * leaves that attribute out. The value is converted by CStringFacilities.stringToTextAreaValue
     * before it goes between the tags. The closing tag is always written.
     */
    public static StringBuilder addInputTextareaInSB(final StringBuilder aSB, final int aCols, final int aRows,
            final String aName, final String aValue, final String aAttributs) {
        final StringBuilder wSB = aSB;

        addTagStartInSB(wSB, TEXTAREA, false);
        addAttribut(wSB, ATT_ID, getTextAreaId(aName));
        addAttribut(wSB, ATT_NAME, aName);
        if (aCols != -1) {
            addAttribut(wSB, ATT_COLS, aCols);
        }
        if (aRows != -1) {
            addAttribut(wSB, ATT_ROWS, aRows);
        }
        CHtmlDoc.addAttributs(wSB, aAttributs);
        wSB.append('>');
        wSB.append(CStringFacilities.stringToTextAreaValue(aValue));
        addTagEndInSB(wSB, TEXTAREA);

        return wSB;
    }

    /**
     * Uses TAGENDED, so the tag is closed with '>' at once; pass false to the three-argument form
     * when attributes must follow, and write the '>' yourself.
     */
    private static StringBuilder addTagStartInSB(final StringBuilder aSB, final String aTag) {
        return addTagStartInSB(aSB, aTag, TAGENDED);
    }

    private static StringBuilder addTagStartInSB(final StringBuilder aSB, final String aTag, final boolean aEnded) {
        aSB.append('<').append(aTag);
        if (aEnded) {
            aSB.append('>');
        }
        return aSB;
    }

    /**
     * Appends the closing tag to the builder, while genTagEnd returns it as a new string.
     */
    private static StringBuilder addTagEndInSB(final StringBuilder aSB, final String aTag) {
        aSB.append('<').append('/').append(aTag).append('>');
        return aSB;
    }

    /**
     * The class and extra attributes are null; see the five-argument genTag for how aId is
     * written.
     */
    public static String genTagId(final String aId, final String aTag, final String aContent) {
        return genTag(aId, aTag, null, aContent, null);
    }

    public static String genTag(final String aTag, final String aContent) {
        return genTag(aTag, null, aContent, null);
    }

    public static String genTag(final String aTag, final String aClass, final String aContent) {
        return genTag(aTag, aClass, aContent, null);
    }

    /**
     * A null content returns the empty string, so the whole element disappears, which lets callers
     * pass optional content without checking it. The class becomes a full attribute before its
     * length is counted. Capacity is 5 plus the content, class and attribute lengths, plus 1 for
     * the space before the attributes. Example: ("td", "num", "7", null) gives <td
     * class="num">7</td>.
     */
    public static String genTag(final String aTag, String aClass, final String aContent, final String aAttribs) {
        if (aContent == null) {
            return EMPTY;
        }

        if (aClass != null) {
            aClass = genAttributClass(aClass);
        }

        int wLen = 5 + aContent.length();
        if (aClass != null) {
            wLen += aClass.length();
        }
        if (aAttribs != null) {
            wLen += aAttribs.length() + 1; // 1 espace
        }

        final StringBuilder wSB = new StringBuilder(wLen);
        wSB.append('<').append(aTag);
        if (aClass != null) {
            wSB.append(aClass);
        }
        if (aAttribs != null) {
            wSB.append(' ').append(aAttribs);
        }
        wSB.append('>');

        wSB.append(aContent);

        wSB.append(genTagEnd(aTag));

        return wSB.toString();
    }

    /**
     * Same as the four-argument genTag, except that a non-null aId is written as an unquoted id
     * with the prefix "oParagraph" and a space after it; that id text is not counted in the
     * capacity estimate.
     */
    public static String genTag(final String aId, final String aTag, String aClass, final String aContent,
            final String aAttribs) {
        if (aContent == null) {
            return EMPTY;
        }

        if (aClass != null) {
            aClass = genAttributClass(aClass);
        }

        int wLen = 5 + aContent.length();
        if (aClass != null) {
            wLen += aClass.length();
        }
        if (aAttribs != null) {
            wLen += aAttribs.length() + 1; // 1 espace
        }

        final StringBuilder wSB = new StringBuilder(wLen);
        wSB.append('<').append(aTag);
        if (aId != null) {
            wSB.append(" id=oParagraph" + aId + " ");// $NON-NLS-1$ // $NON-NLS-1$
        }
        if (aClass != null) {
            wSB.append(aClass);
        }
        if (aAttribs != null) {
            wSB.append(' ').append(aAttribs);
        }
        wSB.append('>');

        wSB.append(aContent);

        wSB.append(genTagEnd(aTag));

        return wSB.toString();
    }

    /**
     *
     * Genere un TAG de fin pour un TAG
     *
     * @param aTag
     * @return le tag de fin associé
     */
    private static String genTagEnd(final String aTag) {
        // Null gives the empty string, so a null tag adds no closing text. Example: "table" gives
        // </table>; capacity is the name plus 3 for '<', '/' and '>'.
        if (aTag == null) {
            return EMPTY;
        }

        final StringBuilder wSB = new StringBuilder(aTag.length() + 3);
        wSB.append('<').append('/').append(aTag).append('>');

        return wSB.toString();
    }

}
