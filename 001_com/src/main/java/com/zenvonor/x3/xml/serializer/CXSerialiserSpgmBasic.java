/*
 * Configures an SPGM serializer that uses get, is and set as accessor prefixes, and routes each
 * SPGM annotation to one shared handler.
 */
package com.zenvonor.x3.xml.serializer;

import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamClass;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamCollection;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

public class CXSerialiserSpgmBasic extends CXSerialiserSpgmDefault{
      

  
  
  public CXSerialiserSpgmBasic()
  {
    super("get","is","set",new CXSerialiserHandlerSpgm());
    
    CXSerialiserHandlerSpgm wHandler = (CXSerialiserHandlerSpgm) getHandler(null);
    // The handler built in the super call has no serializer yet, and it calls getSerialiser() for
    // nested parameter objects, so this link must be set before use.
    wHandler.setSerialiser(this);
    
    
    getHandlerMap().addAnnotationHandler(X3Spgm.class, wHandler);
    getHandlerMap().addAnnotationHandler(X3Param.class, wHandler);
    getHandlerMap().addAnnotationHandler(X3ParamCollection.class, wHandler);
    getHandlerMap().addAnnotationHandler(X3ParamObject.class, wHandler);
    getHandlerMap().addAnnotationHandler(X3ParamClass.class, wHandler);
    
    
  }
  
 

}
