/*
 * Builds Apache Axis client stubs for a SOAP pool administration service. The locator keeps an
 * endpoint address, which can be changed before asking for the port. Each port is a new stub bound
 * to that URL and to this locator. Every stub operation goes through one private helper. The
 * helper creates a new Axis Call, registers the bean mapping of the reply type, declares the
 * string parameters and returns the decoded reply array.
 */
package com.ixvodex.adminsrv.awis.stubs;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Finds the pool administration service (SOAP, rpc/encoded) at its address and gives its port,
 * whose operations return arrays of CAdxPoolReply.
 */
public class CAdxPoolAdminServiceLocator extends org.apache.axis.client.Service implements CAdxPoolAdminService {

	/**
	 * The port: each operation is a call of the same name with its string parameters.
	 */
	static class CAdxPoolAdminSoapBindingStub extends org.apache.axis.client.Stub implements CAdxPoolAdmin {

		CAdxPoolAdminSoapBindingStub(URL aEndpointURL, javax.xml.rpc.Service aService) {
			super.cachedEndpoint = aEndpointURL;
			super.service = aService;
		}

		/**
		 * Each invocation builds its own Call, so operations share no call state.
		 */
		private CAdxPoolReply[] invoke(String aOperation, Object... aArgs) throws java.rmi.RemoteException {
			try {
				Call wCall = (Call) service.createCall();
				wCall.setTargetEndpointAddress(cachedEndpoint);
				wCall.setOperationName(new QName(NAMESPACE, aOperation));
				// Maps the reply bean to its qualified name so the elements of the returned SOAP
				// array decode into CAdxPoolReply objects.
				wCall.registerTypeMapping(CAdxPoolReply.class, QNAME_REPLY, BeanSerializerFactory.class, BeanDeserializerFactory.class);
				// Parameters are named by position: the first is poolName and any later one
				// poolDef. For example, poolSetDef declares both, and poolGetVers declares none.
				for (int wI = 0; wI < aArgs.length; wI++) wCall.addParameter(wI == 0 ? "poolName" : "poolDef", XMLType.XSD_STRING, ParameterMode.IN);
				wCall.setReturnType(Constants.SOAP_ARRAY, CAdxPoolReply[].class);
				return (CAdxPoolReply[]) wCall.invoke(aArgs);
			} catch (ServiceException e) {
				// AxisFault is a RemoteException, so a failed call creation fits the throws clause
				// that the operations declare.
				throw new AxisFault("Can't create the call " + aOperation, e);
			}
		}

		public CAdxPoolReply[] poolDelDef(String poolName) throws java.rmi.RemoteException {
			return invoke("poolDelDef", poolName);
		}

		public CAdxPoolReply[] poolGetDef(String poolName) throws java.rmi.RemoteException {
			return invoke("poolGetDef", poolName);
		}

		public CAdxPoolReply[] poolGetInfos(String poolName) throws java.rmi.RemoteException {
			return invoke("poolGetInfos", poolName);
		}

		public CAdxPoolReply[] poolGetState(String poolName) throws java.rmi.RemoteException {
			return invoke("poolGetState", poolName);
		}

		public CAdxPoolReply[] poolGetVers() throws java.rmi.RemoteException {
			return invoke("poolGetVers");
		}

		public CAdxPoolReply[] poolLock(String poolName) throws java.rmi.RemoteException {
			return invoke("poolLock", poolName);
		}

		public CAdxPoolReply[] poolSetDef(String poolName, String poolDef) throws java.rmi.RemoteException {
			return invoke("poolSetDef", poolName, poolDef);
		}

		public CAdxPoolReply[] poolStart(String poolName) throws java.rmi.RemoteException {
			return invoke("poolStart", poolName);
		}

		public CAdxPoolReply[] poolStop(String poolName) throws java.rmi.RemoteException {
			return invoke("poolStop", poolName);
		}

		public CAdxPoolReply[] poolUnLock(String poolName) throws java.rmi.RemoteException {
			return invoke("poolUnLock", poolName);
		}
	}

	static final String NAMESPACE = "http://wsvc.ixvodex.com";

	static final QName QNAME_REPLY = new QName(NAMESPACE, "CAdxPoolReply");

	private static final long serialVersionUID = 1L;

	/**
	 * The default endpoint used by the no-argument getCAdxPoolAdmin;
	 * setCAdxPoolAdminEndpointAddress replaces it.
	 */
	private String pAddress = "http://localhost:8080/WAWSVCSERVER/services/CAdxPoolAdmin";

	public CAdxPoolAdmin getCAdxPoolAdmin() throws ServiceException {
		try {
			// The address is parsed on each call, so a malformed string set earlier fails only
			// here, as a ServiceException.
			return getCAdxPoolAdmin(new URL(pAddress));
		} catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
	}

	public CAdxPoolAdmin getCAdxPoolAdmin(URL portAddress) throws ServiceException {
		// A new stub each time; it keeps this locator as the service that creates its calls.
		return new CAdxPoolAdminSoapBindingStub(portAddress, this);
	}

	public String getCAdxPoolAdminAddress() {
		return pAddress;
	}

	public void setCAdxPoolAdminEndpointAddress(String aAddress) {
		pAddress = aAddress;
	}
}
