/*
 * Builds a protocol definition's three lookup containers from ResourceBundle property files chosen
 * by protocol number and element kind. Each public load method reads one bundle and splits its
 * name_node value on ';' into element keys. It reads each element's suffixed keys into a
 * CDefUnMarshFunc, CDefNode or CDefAction, then stores the filled container on the given
 * CProtocolDef. Node and action entries resolve their unmarshall functions through that
 * CProtocolDef, so the function bundle must be loaded first. Any failure inside a public load
 * method is rethrown as CCommException with code 15.
 */
package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.CDefUnMarshFunc;
import com.ixvodex.x3.comm.protocol.defs.IDefsActions;
import com.ixvodex.x3.comm.protocol.defs.IDefsNodes;
import com.ixvodex.x3.comm.protocol.defs.IDefsUnMarshFuncs;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class CProtocolDefLoader
{

  /**
   * Suffixes are appended to an element key taken from the name_node list, so key N1 reads
   * N1_HexId, N1_id, N1_level, N1_kind, N1_wFunc and N1_wFuncId.
   */
  private static final String ID_HEX_NODE = "_HexId";

  private static final String ID_NODE     = "_id";
  
  private static final String LEVEL       = "_level";
  
  private static final String KIND = "_kind";

  private static final String WFUNC       = "_wFunc";
  
  /************UNMarshFunc***************/
  private static final String FUNC_ID = "_wFuncId";
  
  /*ID POUR LA DEFINITION DES FUNCTION et description*/
  private static final String FUNC_INFO = "_funcInfo";
  
  /**
   * Extension keys also take '_' plus a 0-based index, such as LIB_extd_type_0 paired with
   * LIB_extd_type_desc_0, and reading stops at the first index that is missing.
   */
  public static final String EXTD_TYPE = "_extd_type";
  
  public static final String EXTD_TYPE_D = "_extd_type_desc";

  						
  /**
   * Argument keys of an unmarshall function are prefixed by the function's list key and suffixed
   * with _0, _1 and so on, and each index needs all three entries.
   */
  public static final String ARG_ID   = "_arg_id";
  
  public static final String ARG_TYPE   = "_arg_type";
  
  public static final String ARG_D      = "_arg_desc";
  
  
  /**
   * Result keys are indexed the same way, and each index needs both the type and the description
   * entry.
   */
  public static final String RESULT_TYPE   = "_result_type";
  
  public static final String RESULT_D      = "_result_desc";
  

  /*****************************/
  
  private final static String default_prop    = "name_node";
  
  private final static String PREFIX_PROP = "protocol_";

  private final static String SEPARATOR   = ";";

  
  
  /**
   * Selects which of the three bundles is read, and toString gives the bundle name suffix, so
   * DEFUNC gives defUnMarshFuncs.
   */
  private static enum ENodeKind
  {
	  DEFNODE("defNodes"),
	  DEFACTION("defActions"),
	  DEFUNC("defUnMarshFuncs");
	  
	  String name = null;
	  
	  private ENodeKind(String name )
	  {
		  this.name = name;
	  }
	  
	  @Override
	  public String toString()
	  {
		  return name;
	  }
  };
  

  private static CProtocolDefLoader	sProtocoleLoader	= null;

  /**
   * Singleton.
   * This function must used for the use of this singleton (run time).
   * 
   * @return CProtocolDefLoader intern singleton.
   */
  public static CProtocolDefLoader getProtocolDefLoader()
  {
    // The instance is created on the first call and the same one is returned afterwards; the
    // loader keeps no per-protocol state, so each load works only from its arguments.
    if(sProtocoleLoader == null)
    {
      sProtocoleLoader = new CProtocolDefLoader();
    }
    return sProtocoleLoader;
  }
  
  
  /**
   * For example 150050 with DEFNODE gives
   * "com.ixvodex.x3.comm.protocol.defs2.prop.15006x_protocol_defNodes", and 150070 gives
   * "...prop.150070_protocol_defNodes".
   */
  private String buildNamePropForDefs(int aProtocoleDefsNumInt, ENodeKind aKind)
  {

	String wProtocoleDefsNum = null;
	
	// protocols up to 150066 share the same definition files
	if(aProtocoleDefsNumInt <= 150066)
	{
		wProtocoleDefsNum = "15006x";
	}
	else
	{
		wProtocoleDefsNum = Integer.toString(aProtocoleDefsNumInt);
	}

	// The base name is the package name plus '.prop.', so 150070 with DEFACTION gives
	// ...prop.150070_protocol_defActions, which ResourceBundle.getBundle resolves against the
	// class path.
	String wResult = CProtocolDefLoader.class.getPackage().getName()+".prop"
			+"."+wProtocoleDefsNum+"_"+PREFIX_PROP+ aKind.toString();
	
	return wResult;

  }
  

/**
 * Node entries look up their unmarshall function through aProtocolDef, so they need the function
 * container to be installed already; CProtocolDef.loadDefsProp calls the function loader before
 * this one.
 */
public IDefsNodes loadDefsNodesProp(CProtocolDef aProtocolDef) throws CCommException
  {

	try
	{

	      ResourceBundle wProp = ResourceBundle.getBundle(buildNamePropForDefs(aProtocolDef.getNumProtocolDefs(), ENodeKind.DEFNODE) );
	      
	      IDefsNodes wDefsNodes = new CXDefsNodes();
	      String listNode = wProp.getString(default_prop);
	    
	      // StringTokenizer merges consecutive ';' characters, so 'N1;;N2' yields only N1 and N2,
	      // and an empty list yields an empty container.
	      StringTokenizer wStrKen = new StringTokenizer(listNode, SEPARATOR);
	      
	      while (wStrKen.hasMoreTokens())
	      {
	    	  String wkey = wStrKen.nextToken();
	    	  wDefsNodes.addNodeDefinition(loadDefsNodeProp(aProtocolDef, wkey,wProp));
	      }
	      
	      // The container is set only after every node has loaded. A missing bundle or key aborts
	      // the load and leaves the definition's previous container in place.
	      aProtocolDef.setDefsNodes(wDefsNodes);
	      
	      return wDefsNodes ;
	      
	   } catch (Exception e)
	   {
		   throw new CCommException(15,e, "can't load propertie file for makedefs for defsNodes");
	   }
  }
  
/**
 * This runs first because nodes and actions resolve their _wFuncId values against the container
 * that this method installs.
 */
public IDefsUnMarshFuncs loadDefsUnMarshFuncProp(CProtocolDef aProtocolDef) throws CCommException
  {
	try
	{
	      ResourceBundle wProp = ResourceBundle.getBundle(buildNamePropForDefs(aProtocolDef.getNumProtocolDefs(), ENodeKind.DEFUNC) );
	      
	      String listNode = wProp.getString(default_prop);
	      		
	    
	      IDefsUnMarshFuncs wDefsUnMarshFunc = new CXDefsUnMarshFuncs();
	     
	      
	      
	      StringTokenizer wStrKen = new StringTokenizer(listNode, SEPARATOR);
            
	      
	      while ( wStrKen.hasMoreTokens())
	      {
	    	  String wKey = wStrKen.nextToken();
	    	  if(wKey != null && wKey.length() != 0)
	    	  {
	    		  wDefsUnMarshFunc.addDefUnMarsh(loadDefsUnMarshFuncProp(wKey, wProp));
	    	  }
	      }
	      
	      aProtocolDef.setDefsUnMarshFunc(wDefsUnMarshFunc);
	      
	      return wDefsUnMarshFunc;
	      
	} catch (Exception e)
	{
		   // Unlike the node and action loaders, this one also prints the stack trace before
		   // wrapping the exception.
		   e.printStackTrace();
		   throw new CCommException(15, e, "can't load propertie file for makedefs for defsNodes");
	}
  }
  
public IDefsActions loadDefsActionsProp(CProtocolDef aProtocolDef) throws CCommException
  {
        try
	    {
  	      ResourceBundle wProp = ResourceBundle.getBundle(buildNamePropForDefs(aProtocolDef.getNumProtocolDefs(), ENodeKind.DEFACTION) );
	      
  	      String listNode = wProp.getString(default_prop);
	    
	      StringTokenizer wStrKen = new StringTokenizer(listNode, SEPARATOR);
	            	      
	      IDefsActions wDefsActions = new CXDefsActions();
	      
	      while (  wStrKen.hasMoreTokens())
	      {
	    	  String wKey = wStrKen.nextToken();
	    	  // Each listed key must carry the _id, _kind and _wFuncId entries, or getString
	    	  // throws and the whole action bundle fails.
	    	  wDefsActions.addActionDefinition(loadDefsActionProp(aProtocolDef,wKey, wProp));
	      }
	      
	      aProtocolDef.setDefsActions(wDefsActions);
	      
	      return  wDefsActions;
	      
	    } catch (Exception e)
	  	{
	       throw new CCommException(15, e, "can't load propertie file for makedefs for defsNodes");
	  	}
  }

  private CDefNode loadDefsNodeProp(CProtocolDef aProtocolDef, String aKey, ResourceBundle aProp)
  {
    String wHexId = aProp.getString(aKey+ID_HEX_NODE);

    String wLibId = aProp.getString(aKey+ID_NODE);
 
    String wLevel = aProp.getString(aKey+LEVEL);
    
    String wKind = aProp.getString(aKey+KIND);
    
    
    // The function is found by the value of the key_wFuncId entry among the functions already
    // installed on aProtocolDef.
    CDefUnMarshFunc wDefNodeUnMarshFunc =  aProtocolDef.findUnMarshFunc(aProp.getString(aKey+FUNC_ID));
    
    String wWinFunc = aProp.getString(aKey+WFUNC);

    CDefNode wDefNode =  new CDefNode(wHexId, wLibId, wLevel, wKind, wDefNodeUnMarshFunc, wWinFunc);
    
	int i=0;
	String wCurrentType = null;
	String wCurrentTypeD = null;
	boolean stop = false;
	do
	{
		// Extension keys are prefixed by the node's _id value, not by its list key. With
		// N1_id=LIB, the loop reads LIB_extd_type_0 and LIB_extd_type_desc_0, then index 1, and
		// stops at the first index whose _extd_type key is absent.
		stop = ! aProp.containsKey(wLibId+EXTD_TYPE+"_"+i);
		
		if(!stop)
		{
		   wCurrentType = aProp.getString(wLibId+EXTD_TYPE+"_"+i);
		   // The index advances only here, after both reads. An _extd_type_i entry without its
		   // _extd_type_desc_i makes getString throw MissingResourceException.
		   wCurrentTypeD = aProp.getString(wLibId+EXTD_TYPE_D+"_"+i++);
		
		
			if(wCurrentType != null && wCurrentTypeD != null)
			{								
				wDefNode.addDefinitionExtend(wCurrentType, wCurrentTypeD);
			}
		}
	}
	while(!stop);
	return  wDefNode;
  }
  
  private CDefAction loadDefsActionProp(CProtocolDef aProtocolDef, String aKey, ResourceBundle aProp)
  {
    // The parsed numeric id, with -1 passed as the fallback, also prefixes the action's extension
    // keys, so id 7 reads 7_extd_type_0 and 7_extd_type_desc_0.
    int wId = CXStringUtils.strToInt(aProp.getString(aKey+ID_NODE), -1);
    
    String wKind = aProp.getString(aKey+KIND);
    
    CDefUnMarshFunc wUnMarshFunc = aProtocolDef.findUnMarshFunc(aProp.getString(aKey+FUNC_ID));
    
    CDefAction wDefAction = new CDefAction(wId, wKind, wUnMarshFunc);

    int i=0;
	String wCurrentType = null;
	String wCurrentTypeD = null;
	boolean stop = false;
	do
	{
		stop = ! aProp.containsKey(wId+EXTD_TYPE+"_"+i);
		
		if(!stop)
		{
		   wCurrentType = aProp.getString(wId+EXTD_TYPE+"_"+i);
		   wCurrentTypeD = aProp.getString(wId+EXTD_TYPE_D+"_"+i++);
		
		
			if(wCurrentType != null && wCurrentTypeD != null)
			{								
				wDefAction.addDefinitionExtend(wCurrentType, wCurrentTypeD);
			}
		}
	}
	while(!stop);
	return  wDefAction;
	
  }
  
  /**
   * Argument entries run from index 0 until key_arg_id_i is missing, and each index found also
   * needs _arg_type_i and _arg_desc_i. Result entries then restart at index 0 and run until
   * key_result_type_i is missing.
   */
  private CDefUnMarshFunc loadDefsUnMarshFuncProp(String aKey, ResourceBundle aProp)
  {
	  String wId  = aProp.getString(aKey+FUNC_ID);
	  
	  String wInfo = aProp.getString(aKey+FUNC_INFO);
	  
	  int i=0;
	  
	  String wCurrentType = null;
	  String wCurrentType_ID = null;
	  String wCurrentTypeD = null;
	  
	  CDefUnMarshFunc wDefUnMarsh = new CDefUnMarshFunc(wId, wInfo);
	
	  /*DEFINITION D'ARGUMENTS*/
	  boolean stop = false;
	  do
	  {
			stop = ! aProp.containsKey(aKey+ARG_ID+"_"+i);
									
			if(!stop)
			{
			   wCurrentType_ID = aProp.getString(aKey+ARG_ID+"_"+i);
			   
			   wCurrentType = aProp.getString(aKey+ARG_TYPE+"_"+i);
					   
			   wCurrentTypeD = aProp.getString(aKey+ARG_D+"_"+i++);
			
			
				if(wCurrentType != null && wCurrentTypeD != null)
				{	
					wDefUnMarsh.addDefinitionArg(wCurrentType, wCurrentTypeD, wCurrentType_ID);
				}
			}
	  }
	  while(!stop);
	  
	  // These are reset so that the result loop starts again at index 0, with no value left over
	  // from the argument loop.
	  wCurrentType = null;
	  wCurrentType_ID = null;
	  wCurrentTypeD = null;
	  i=0;
	  stop=false;
	  
	  /*DEFINITION DES RETOUR*/
	  do
	  {
			stop = ! aProp.containsKey(aKey+RESULT_TYPE+"_"+i);
									
			if(!stop)
			{
			   // Here wCurrentType_ID holds the _result_type value, which becomes the first
			   // argument of addDefinitionResult.
			   wCurrentType_ID = aProp.getString(aKey+RESULT_TYPE+"_"+i);
					   
			   wCurrentTypeD = aProp.getString(aKey+RESULT_D+"_"+i++);
			
			
				if(wCurrentType_ID != null && wCurrentTypeD != null)
				{	
					wDefUnMarsh.addDefinitionResult(wCurrentType_ID, wCurrentTypeD);
				}
			}
	  }
	  while(!stop);
	  
	  return wDefUnMarsh;
		
  }

}
