package com.ixvodex.stubs.wsvc;

import com.ixvodex.awss.stubs.CAdxParamKeyValue;
import com.zenvonor.x3.bundle.shared.web.webservice.CAdxResultXml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the web-service server: the objects of its services CAdxObjectXml and
 * CAdxObjectListXml. The objects of each public name are kept in the process as XML documents of
 * fields (&lt;FLD NAME="..."&gt;value&lt;/FLD&gt;); a key (or a criterion, "*" for any value) selects
 * the objects whose fields of these names hold these values (a key named by a number n, as the
 * tester sends them, names the field at the place n). (The classes Axis reads to find
 * the parameter names of the operations hold no code that its class reader can't parse.)
 */
class CAdxObjects {

	/**
	 * Objects live only in this process's memory, so they are lost when it ends and are not shared
	 * with other processes.
	 */
	private static final Map<String, List<Document>> sObjects = new HashMap<>();

	/** ----
	 * @return the value of the first field aName of the object, null if it has none
	 */
	static String getField(Document aObject, String aName) {
		NodeList wFields = aObject.getElementsByTagName("FLD");
		for (int wI = 0; wI < wFields.getLength(); wI++) {
			Element wField = (Element) wFields.item(wI);
			if (aName.equals(wField.getAttribute("NAME"))) return wField.getTextContent();
		}
		return null;
	}

	/** @return the value of the field at the place aIndex (from 0) of the object, null if it has none */
	static String getField(Document aObject, int aIndex) {
		NodeList wFields = aObject.getElementsByTagName("FLD");
		return aIndex < wFields.getLength() ? wFields.item(aIndex).getTextContent() : null;
	}

	/** ----
	 * @return the objects of aPublicName that the key selects, at most aMax
	 */
	static List<Document> find(String aPublicName, CAdxParamKeyValue[] aKey, int aMax) {
		List<Document> wFound = new ArrayList<>();
		synchronized (sObjects) {
			for (Document wObject : sObjects.getOrDefault(aPublicName, new ArrayList<>())) {
				boolean wMatch = true;
				for (CAdxParamKeyValue wKey : aKey != null ? aKey : new CAdxParamKeyValue[0])
					wMatch &= "*".equals(wKey.getValue()) || wKey.getValue().equals(wKey.getKey().matches("\\d+")
							? getField(wObject, Integer.parseInt(wKey.getKey())) : getField(wObject, wKey.getKey()));
				if (wMatch && wFound.size() < aMax) wFound.add(wObject);
			}
		}
		return wFound;
	}

	static CAdxResultXml resultOf(List<Document> aObjects, String aWhat) throws Exception {
		if (aObjects.isEmpty()) return CAdxResultXml.newAdxResultKo("No object " + aWhat);
		StringWriter wSW = new StringWriter();
		for (Document wObject : aObjects)
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(wObject.getDocumentElement()), new StreamResult(wSW));
		CAdxResultXml wResult = CAdxResultXml.newAdxResultOk();
		wResult.setResultXml(wSW.toString().replaceAll("<\\?xml[^>]*\\?>", ""));
		return wResult;
	}

	/**
	 * aPublicName and aAction have no effect: the object sent is parsed and returned as it is, and
	 * nothing is stored.
	 */
	static CAdxResultXml actionObject(String aPublicName, String aAction, String aObjectXml) {
		try {
			return resultOf(List.of(CAdxWsvcCalls.parse(aObjectXml)), aAction);
		} catch (Exception e) {
			return CAdxResultXml.newAdxResultKo(e);
		}
	}

	static CAdxResultXml delete(String aPublicName, CAdxParamKeyValue[] aKey) {
		List<Document> wFound = find(aPublicName, aKey, 1);
		synchronized (sObjects) {
			if (!wFound.isEmpty()) sObjects.get(aPublicName).remove(wFound.get(0));
		}
		return wFound.isEmpty() ? CAdxResultXml.newAdxResultKo("No object to delete") : CAdxResultXml.newAdxResultOk("Object deleted");
	}

	static CAdxResultXml modify(String aPublicName, CAdxParamKeyValue[] aKey, String aObjectXml) {
		try {
			List<Document> wFound = find(aPublicName, aKey, 1);
			if (wFound.isEmpty()) return CAdxResultXml.newAdxResultKo("No object to modify");
			NodeList wFields = CAdxWsvcCalls.parse(aObjectXml).getElementsByTagName("FLD");
			NodeList wOld = wFound.get(0).getElementsByTagName("FLD");
			for (int wI = 0; wI < wFields.getLength(); wI++) {
				Element wField = (Element) wFields.item(wI);
				for (int wJ = 0; wJ < wOld.getLength(); wJ++) {
					// Only fields the stored object already has are changed; a field sent under a
					// new name is dropped.
					if (((Element) wOld.item(wJ)).getAttribute("NAME").equals(wField.getAttribute("NAME"))) wOld.item(wJ).setTextContent(wField.getTextContent());
				}
			}
			return resultOf(wFound, "modified");
		} catch (Exception e) {
			return CAdxResultXml.newAdxResultKo(e);
		}
	}

	static CAdxResultXml query(String aPublicName, CAdxParamKeyValue[] aKey, int aPageRowCount) {
		try {
			return resultOf(find(aPublicName, aKey, aPageRowCount), "for these criteria");
		} catch (Exception e) {
			return CAdxResultXml.newAdxResultKo(e);
		}
	}

	static CAdxResultXml read(String aPublicName, CAdxParamKeyValue[] aKey) {
		try {
			return resultOf(find(aPublicName, aKey, 1), "for this key");
		} catch (Exception e) {
			return CAdxResultXml.newAdxResultKo(e);
		}
	}

	static CAdxResultXml save(String aPublicName, String aObjectXml) {
		try {
			Document wObject = CAdxWsvcCalls.parse(aObjectXml);
			synchronized (sObjects) {
				// No key is checked: saving a second object with the same key keeps both, and read
				// returns the first one.
				sObjects.computeIfAbsent(aPublicName, aName -> new ArrayList<>()).add(wObject);
			}
			return resultOf(List.of(wObject), "saved");
		} catch (Exception e) {
			return CAdxResultXml.newAdxResultKo(e);
		}
	}
}
