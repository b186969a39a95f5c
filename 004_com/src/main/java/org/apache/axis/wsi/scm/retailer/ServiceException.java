package org.apache.axis.wsi.scm.retailer;

/**
 * The retailer's own fault, declared by its port.
 */
public class ServiceException extends Exception {
}
