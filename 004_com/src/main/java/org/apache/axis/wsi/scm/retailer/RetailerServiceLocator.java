/*
 * getretailerPort asks the Axis service for a proxy at the configured url. createCall gives each
 * call made through this service the bean mappings of BEANS.
 */
package org.apache.axis.wsi.scm.retailer;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.wsi.scm.types.CatalogItem;
import org.apache.axis.wsi.scm.types.CatalogType;
import org.apache.axis.wsi.scm.types.PurchaseOrderAckType;
import org.apache.axis.wsi.scm.types.PurchaseOrderType;
import org.apache.axis.wsi.scm.types.SubmitPOType;

/**
 * Finds the retailer port: an Axis proxy on the service "Retailer" under the base url of the
 * setting {@link #URL_PROP}, whose calls send and read the scm types as beans of
 * {@link #NS_TYPES} (as server-config.wsdd maps them).
 */
public class RetailerServiceLocator extends Service implements RetailerService {

	/** system property: base url of the deployed scm services */
	public static final String URL_PROP = "scm.services.url";
	/** the base url when the setting is not given: the local axis web app */
	public static final String URL_DEFAULT = "http://localhost:8080/axis/services";
	/** namespace of the scm types in server-config.wsdd's bean mappings */
	public static final String NS_TYPES = "urn:scm-types";

	/**
	 * Only these five types are mapped; OrderItemType, QuoteType and the other warehouse types are
	 * not.
	 */
	private static final Class<?>[] BEANS = { CatalogType.class, CatalogItem.class, SubmitPOType.class,
			PurchaseOrderType.class, PurchaseOrderAckType.class };

	public RetailerPortType getretailerPort() throws ServiceException {
		// The property is read on each call; when it is unset, "/Retailer" is appended to
		// URL_DEFAULT.
		return (RetailerPortType) getPort(System.getProperty(URL_PROP, URL_DEFAULT) + "/Retailer", RetailerPortType.class);
	}

	/** the proxy's calls: with the bean mappings of the retailer's types */
	@Override
	public javax.xml.rpc.Call createCall() throws ServiceException {
		// The cast holds because the Axis service builds Axis calls.
		Call wCall = (Call) super.createCall();
		// Each bean's XML type takes its simple class name in NS_TYPES, so CatalogItem becomes
		// {urn:scm-types}CatalogItem, with the bean serializer and deserializer factories.
		for (Class<?> wBean : BEANS)
			wCall.registerTypeMapping(wBean, new QName(NS_TYPES, wBean.getSimpleName()), BeanSerializerFactory.class,
					BeanDeserializerFactory.class);
		return wCall;
	}
}
