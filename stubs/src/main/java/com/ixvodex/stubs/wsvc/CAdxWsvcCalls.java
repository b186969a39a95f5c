package com.ixvodex.stubs.wsvc;

import com.ixvodex.util.CException;
import com.ixvodex.util.reply.CReplyMessage;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPool;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.ixvodex.x3.comm.client.ixvodex.pool.ICallRemoteInfos;
import com.zenvonor.x3.bundle.shared.web.webservice.CAdxResultXml;
import com.zenvonor.x3.bundle.shared.web.webservice.CAdxSoapHeaderCtx;
import com.zenvonor.x3.bundle.shared.web.webservice.CAdxTechnicalInfos;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.MessageContext;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPHeaderElement;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Stand-in for the web-service server: what its services CAdxObjectXml, CAdxObjectListXml and
 * CAdxSubProgramXml share. The calling context comes from the SOAP header CAdxCallingContext; the
 * description of a public name is the file WEBS/&lt;name&gt;.xml of the install tree (system property
 * ixvodex.x3web.install.progroot).
 */
class CAdxWsvcCalls {

	static final String HEADER = "CAdxCallingContext";
	static final String NAME_SPACE = "http://www.ixvodex.com/WSS";

	private static final AtomicInteger sRequestId = new AtomicInteger();

	/** ----
	 * @return the context of the header of the current call (empty if it has none)
	 */
	static CAdxSoapHeaderCtx getHeaderCtx() {
		CAdxSoapHeaderCtx wCtx = new CAdxSoapHeaderCtx();
		try {
			SOAPHeaderElement wHeader = MessageContext.getCurrentContext().getRequestMessage().getSOAPEnvelope().getHeaderByName(NAME_SPACE, HEADER);
			if (wHeader == null) return wCtx;
			for (Iterator<?> wIt = wHeader.getChildElements(); wIt.hasNext();) {
				Object wChild = wIt.next();
				if (!(wChild instanceof MessageElement)) continue;
				MessageElement wElmt = (MessageElement) wChild;
				String wValue = wElmt.getValue();
				switch (wElmt.getName()) {
				case "codeLang": wCtx.setCodeLang(wValue); break;
				case "codeUser": wCtx.setCodeUser(wValue); break;
				case "password": wCtx.setPassword(wValue); break;
				case "poolAlias": wCtx.setPoolAlias(wValue); break;
				case "requestConfig": wCtx.setRequestConfig(wValue); break;
				default:
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Can't read the header " + HEADER, e);
		}
		return wCtx;
	}

	/** ----
	 * @return the description of the public name, a KO result if it has none
	 */
	static CAdxResultXml getDescription(String aPublicName) {
		File wFile = new File(new File(System.getProperty(CAdxPoolAdminSvc.PROP_PROGROOT, "."), "WEBS"), aPublicName + ".xml");
		try {
			CAdxResultXml wResult = CAdxResultXml.newAdxResultOk();
			wResult.setResultXml(new String(Files.readAllBytes(wFile.toPath()), StandardCharsets.UTF_8));
			return wResult;
		} catch (Exception e) {
			return CAdxResultXml.newAdxResultKo("No description of the web service [" + aPublicName + "]: " + CException.eMiniInString(e));
		}
	}

	static Document parse(String aXml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(aXml)));
	}

	/** @return the pool, once its entries have left the state starting (at most 20 s) */
	static CIxvodexPool startedPool() throws Exception {
		CIxvodexPool wPool = CAdxPoolAdminSvc.getPool();
		for (int wI = 0; wI < 200 && wPool.admGetPoolState("*").contains("\"starting\""); wI++)
			Thread.sleep(100);
		return wPool;
	}

	/** ----
	 * Runs the subprogram aSpgmId in the pool entries named by the header, with the arguments of
	 * the element spgm of aXml.
	 *
	 * @return the parameters the subprogram gave back (status OK), or its error (KO)
	 */
	static CAdxResultXml runSpgm(String aSpgmId, String aXml) {
		CAdxSoapHeaderCtx wCtx = getHeaderCtx();
		String wId = String.valueOf(sRequestId.incrementAndGet());
		ICallRemoteInfos wInfos = new ICallRemoteInfos() {
			public String getCodeUser() { return wCtx.getCodeUser(); }
			public String getId() { return wId; }
			public String getLang() { return wCtx.getCodeLang(); }
			public String getPass() { return wCtx.getPassword() == null ? "" : wCtx.getPassword(); }
			public String getPoolAlias() { return wCtx.getPoolAlias(); }
			public String getPoolId() { return wCtx.getPoolAlias(); }
			public String getSpgmId() { return aSpgmId; }
		};
		try {
			CIxvodexPoolReply wReply = startedPool().sendActionCallRemote(wInfos, parse(aXml).getDocumentElement());
			CAdxResultXml wResult;
			if (wReply.isOk()) {
				wResult = CAdxResultXml.newAdxResultOk();
				for (CReplyMessage wMess : wReply.getMessages()) wResult.appendMessageInfo(wMess.getMess());
				if (wReply.getIxvodexSpgmResult() != null) wResult.setResultXml(wReply.getIxvodexSpgmResult().getXml());
			} else wResult = CAdxResultXml.newAdxResultKo(wReply.getMessage(), wReply.getThrowable());
			CAdxTechnicalInfos wInfosTech = wResult.getTechnicalInfos();
			wInfosTech.setPoolWaitDuration(wReply.getPoolWaitDuration());
			wInfosTech.setPoolDistribDuration(wReply.getPoolDistribDuration());
			wInfosTech.setPoolExecDuration(wReply.getPoolExecDuration());
			wInfosTech.setPoolRequestDuration(wReply.getPoolRequestDuration());
			wInfosTech.setPoolEntryIdx(wReply.getPoolEntryIdx());
			wInfosTech.setRowInDistribStack(wReply.getRowInDistribStack());
			wInfosTech.setNbDistributionCycle(wReply.getNbDistributionCycle());
			return wResult;
		} catch (Exception e) {
			return CAdxResultXml.newAdxResultKo(e);
		}
	}
}
