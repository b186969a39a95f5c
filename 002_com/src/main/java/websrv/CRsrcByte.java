/*
 * Copies a library resource's content type and bytes into this package's type, the one
 * CRsrcProviders returns.
 */
package websrv;

import com.ixvodex.util.rsrc.CXRsrcByte;

/**
 * A resource of a solution read: its content type and its bytes.
 */
public class CRsrcByte extends CXRsrcByte {

	public CRsrcByte(CXRsrcByte aRsrc) {
		super(aRsrc.getContentType(), aRsrc.getByteContent());
	}
}
