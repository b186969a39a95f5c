package org.apache.axis.wsi.scm.warehouse;

/**
 * The warehouse's own fault, declared by its port.
 */
public class ServiceException extends Exception {
}
