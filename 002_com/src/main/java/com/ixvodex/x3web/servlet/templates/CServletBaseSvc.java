package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CException;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3web.servlet.CServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CServletBaseSvc extends HttpServlet implements IWebAppLogger {
	/**
	 * CServletDef.isServletSvc recognises service servlets by this class-name suffix.
	 */
	static final String SVC_SUFFIX = "Svc";

	private static final long serialVersionUID = 2019497085799290969L;

	private final String pTitle;

	public CServletBaseSvc(String aTitle) {
		super();
		pTitle = aTitle;
	}

	/** {@inheritDoc} */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		CServletResponse wDocument = new CServletResponse(getTitle(), genPageInfosContent());
		wDocument.send(response);
	}

	public String genPageInfosContent() {
		StringBuilder wSB = new StringBuilder();
		wSB.append("<ul><li>");
		// Each newline in the servlet info starts a new list item, so "a\nb" becomes
		// <ul><li>a</li><li>b</li></ul>.
		wSB.append(CXStringUtils.strReplaceAll(getServletInfo(), "\n", "</li><li>"));
		wSB.append("</li></ul>");
		return wSB.toString();
	}

	public String getTitle() {
		return pTitle;
	}

	boolean isWebAppSvc() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void log(String aFormat, Object... aArgs) {
		// The message comes from String.format, and unlike the other logging methods this call is
		// not wrapped in a try/catch.
		logLine(String.format(aFormat, aArgs), null);
	}

	/** {@inheritDoc} */
	@Override
	public void log(Throwable e) {
		// Any Throwable raised while logging is caught here and written to standard output, so a
		// logging failure does not reach the caller.
		try {
			logLine(null, e);
		} catch (Throwable e1) {
			printLoggingErr(e1);
		}
	}

	public void logErrOnDestroy(Throwable e) {
		try {
			logLine("logErrOnDestroy", e);
		} catch (Throwable e1) {
			printLoggingErr(e1);
		}
	}

	public void logErrOnInit(Throwable e) {
		try {
			logLine("logErrOnInit", e);
		} catch (Throwable e1) {
			printLoggingErr(e1);
		}
	}

	private void logLine(String aLine, Throwable e) {
		if (getServletContext() != null) {
			// With a context, the message and the exception text are joined by a newline into one
			// log entry; when only one of them is present, only that one is logged.
			if (aLine != null && e != null) {
				getServletContext().log(aLine + '\n' + CException.eInString(e));
			} else if (aLine != null) {
				getServletContext().log(aLine);
			} else if (e != null) {
				getServletContext().log(CException.eInString(e));
			}
		} else {
			// Pas de contexte de servlet : sortie console
			if (aLine != null) {
				System.out.println(aLine);
			}
			// Without a context, only the throwable's class name and localized message are
			// printed, not its exception text.
			if (e != null) {
				System.out.println(e.getClass().getName() + ' ' + e.getLocalizedMessage());
			}
		}
	}

	private void printLoggingErr(Throwable e) {
		System.out.println("LoggingErr:[" + e.getClass().getName() + "][" + e.getLocalizedMessage() + ']');
	}

}
