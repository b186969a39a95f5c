/*
 * Client port for the object, object-list and sub-program web services. Every interface method
 * forwards its operation name and arguments to invoke. invoke builds a fresh Axis Call, registers
 * the bean classes under NAME_SPACE, targets the stored endpoint, applies the stub's headers and
 * returns the reply cast to CAdxResultXml. Between operations only the endpoint, the service and
 * the headers held by the Axis Stub base are kept. The argument order of each method is the order
 * sent in the SOAP call.
 */
package com.ixvodex.awss.stubs;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * The client port of the web services of the X3 web-service server (SOAP rpc/encoded, Axis 1.4):
 * each method sends the operation of its name, with its arguments in their order and the headers
 * set on the stub, to the endpoint of the service; the reply is a CAdxResultXml.
 */
public class CAdxSoapBindingStub extends Stub implements CAdxObjectXml, CAdxObjectListXml, CAdxSubProgramXml {

	/** the namespace of the operations and of the types */
	public static final String NAME_SPACE = "http://www.ixvodex.com/WSS";

	/**
	 * Bean classes mapped again on every call, each to a type named by its simple class name in
	 * NAME_SPACE; for example, CAdxResultXml maps to the qualified name (NAME_SPACE,
	 * "CAdxResultXml"). Any further bean exchanged with the server has to be listed here to be
	 * serialized.
	 */
	private static final Class<?>[] BEANS = { CAdxResultXml.class, CAdxMessage.class, CAdxTechnicalInfos.class, CAdxParamKeyValue.class };

	/**
	 * service and cachedEndpoint are fields of the Axis Stub. _createCall builds calls from the
	 * service, and invoke sends every call to cachedEndpoint.
	 */
	CAdxSoapBindingStub(URL aEndpoint, javax.xml.rpc.Service aService) {
		service = aService;
		cachedEndpoint = aEndpoint;
	}

	private CAdxResultXml invoke(String aOperation, Object... aArgs) throws RemoteException {
		try {
			// _createCall can throw ServiceException, which the catch wraps in an AxisFault, so
			// callers only see RemoteException.
			Call wCall = _createCall();
			for (Class<?> wBean : BEANS)
				wCall.registerTypeMapping(wBean, new QName(NAME_SPACE, wBean.getSimpleName()), BeanSerializerFactory.class, BeanDeserializerFactory.class);
			wCall.setTargetEndpointAddress(cachedEndpoint);
			wCall.setOperationName(new QName(NAME_SPACE, aOperation));
			// Request headers are set before the call and response headers read after it, so
			// headers set on the stub travel with every operation.
			setRequestHeaders(wCall);
			Object wReply = wCall.invoke(aArgs);
			getResponseHeaders(wCall);
			// A reply of another type makes the cast throw ClassCastException, which the catch
			// does not turn into an AxisFault.
			return (CAdxResultXml) wReply;
		} catch (ServiceException e) {
			throw new AxisFault("Can't create the call of " + aOperation, e);
		}
	}

	@Override
	public CAdxResultXml actionObject(String objectName, String action, String publicName) throws RemoteException {
		return invoke("actionObject", objectName, action, publicName);
	}

	@Override
	public CAdxResultXml actionObjectKeys(String objectName, String action, CAdxParamKeyValue[] key) throws RemoteException {
		return invoke("actionObjectKeys", objectName, action, key);
	}

	@Override
	public CAdxResultXml delete(String objectName, CAdxParamKeyValue[] key) throws RemoteException {
		return invoke("delete", objectName, key);
	}

	@Override
	public CAdxResultXml deleteLines(String objectName, CAdxParamKeyValue[] key, String lineType, String[] lineKey) throws RemoteException {
		return invoke("deleteLines", objectName, key, lineType, lineKey);
	}

	@Override
	public CAdxResultXml getDescription(String objectName) throws RemoteException {
		return invoke("getDescription", objectName);
	}

	@Override
	public CAdxResultXml insertLines(String objectName, CAdxParamKeyValue[] key, String lineType, String linesKey, String publicName) throws RemoteException {
		return invoke("insertLines", objectName, key, lineType, linesKey, publicName);
	}

	@Override
	public CAdxResultXml modify(String objectName, CAdxParamKeyValue[] key, String publicName) throws RemoteException {
		return invoke("modify", objectName, key, publicName);
	}

	@Override
	public CAdxResultXml query(String objectName, CAdxParamKeyValue[] key, int pageRowCount) throws RemoteException {
		// The varargs box pageRowCount into an Integer before it is sent.
		return invoke("query", objectName, key, pageRowCount);
	}

	@Override
	public CAdxResultXml read(String objectName, CAdxParamKeyValue[] key) throws RemoteException {
		return invoke("read", objectName, key);
	}

	@Override
	public CAdxResultXml runXml(String name, String publicName) throws RemoteException {
		return invoke("runXml", name, publicName);
	}

	@Override
	public CAdxResultXml save(String objectName, String publicName) throws RemoteException {
		return invoke("save", objectName, publicName);
	}
}
