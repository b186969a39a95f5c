/*
 * Image variable, a blob subtype whose input type is always VAR_TYPE_IMAGE, carrying the blob
 * server URL given at construction. getBlob returns the server value when one is present and
 * otherwise a built-in PNG byte array labelled image/png. clone copies the formatting flag,
 * indirection and values into a new instance. Public constants pair common image file extensions
 * with their MIME types.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CStructResu;

public class CAdapiVariableIMG extends CAdapiVariableBlob implements Cloneable
{
   /**
    * Extension and MIME type pairs; JPEG and TIFF each have several extensions for one MIME type.
    */
   public static final String EXT_GIF = "gif";
   public static final String MIME_TYPE_GIF = "image/gif";
   public static final String EXT_IEF = "ief";
   public static final String MIME_TYPE_IEF = "image/ief";
   public static final String EXT_JPEG = "jpeg";
   public static final String EXT_JPG = "jpg";
   public static final String EXT_JPE = "jpe";
   public static final String MIME_TYPE_JPEG = "image/jpeg";
   public static final String EXT_PNG = "png";
   public static final String MIME_TYPE_PNG = "image/png";
   public static final String EXT_TIFF = "tiff";
   public static final String EXT_TIF = "tif";
   public static final String MIME_TYPE_TIFF = "image/tiff";
   // Image PNG 2x2 pixels renvoyée quand il n'y a pas d'image.
   static final byte IMG_NO_IMAGE[] = { (byte) 137, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 2, 0, 0,
         0, 2, 1, 3, 0, 0, 0, 72, 120, (byte) 159, 103, 0, 0, 0, 6, 80, 76, 84, 69, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255,
         (byte) 165, (byte) 217, (byte) 159, (byte) 221, 0, 0, 0, 2, 116, 82, 78, 83, (byte) 255, 0, (byte) 229, (byte) 183, 48,
         74, 0, 0, 0, 12, 73, 68, 65, 84, 120, (byte) 218, 99, 56, (byte) 192, 112, 0, 0, 3, 4, 1, (byte) 129, 42, (byte) 229,
         110, 90, 0, 0, 0, 0, 73, 69, 78, 68, (byte) 174, 66, 96, (byte) 130 };

   /**
    * The input type is fixed whatever the data type, so the same class serves alpha image fields
    * and non-office blobs.
    */
   public CAdapiVariableIMG(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName, String aID,
      int aTdo, int aSize, CAdapiFormat aFormat, int aEntityState, String aUrl)
   {
      super(aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, VAR_TYPE_IMAGE, aID, aTdo, aSize, aFormat, aEntityState, aUrl);
   }

   @Override
   public Object clone()
   {
      // pIndirection is cloned rather than shared when present, and cloneValues then copies the
      // current values.
      CAdapiVariableIMG wVariable = new CAdapiVariableIMG(pTracer, pAdapiRecord, pEntityIndexBaseOne, pName, pId, pDataType, pSize, pFormat, pEntityState, pUrl);
      wVariable.setMustBeFormated(mustBeFormated());
      if(pIndirection != null)
         wVariable.pIndirection = (CStructResu)pIndirection.clone();
      cloneValues(wVariable);
      return wVariable;
   }

   /**
    * Fournit l'image à afficher, ou une image non disponible si l'image n'est pas disponible.
    */
   @Override
   public CAdapiBlob getBlob()
   {
      // A new CAdapiBlob is built on each call. Without a blob value, the PNG MIME type is paired
      // with the static IMG_NO_IMAGE array.
      if(hasValueBlob())
         return new CAdapiBlob(pTracer, pServerValue);
      else
         return new CAdapiBlob(pTracer, MIME_TYPE_PNG, IMG_NO_IMAGE);
   }
}
