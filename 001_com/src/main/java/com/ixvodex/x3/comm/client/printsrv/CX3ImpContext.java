/*
 * Print-server communication context that adds nothing to CCommContext beyond declaring
 * IDescriber.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.util.CCommContext;

public class CX3ImpContext extends CCommContext implements IDescriber
{


}
