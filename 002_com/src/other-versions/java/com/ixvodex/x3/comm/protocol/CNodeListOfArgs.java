/*
 * Holds the typed argument slots of one protocol node and moves their values between a byte
 * stream, a caller's list of objects, and trace or XML text. The constructor builds one CNodeArg
 * subclass per definition entry, chosen by type code. load fills the slots from a received stream,
 * and setArgsValues fills them from a value list. Both record in pNbSettedArgs how many leading
 * slots got a value, and only that many slots are measured by getSerializedLength and written by
 * serialize.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArgs;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

public class CNodeListOfArgs  implements IDescriber, ITraceDescriber
{
	static final String LABEL_NB_ARGS              = "NbArgs";
	static final String LIB_ARGIDX                 = "ArgIdx";
	static final String LIB_ARGTYP                 = "ArgTyp";
	static final String LIB_ARGSERIALLEN           = "ArgSerializedLen";
	static final String LIB_SERIALLEN              = "SerializedLen";
	
	static final String LIB_METHOD_IA              = "initArgs";
	static final String LIB_METHOD_GSL             = "getSerializedLength";
	
	/**
	 * Base capacity for the description text; getLengthOfDescr adds 32 more characters per
	 * argument.
	 */
	static final int    LEN_OF_DESCR               = 32;
	
	static final String LIB_METHOD_SETARGSVALUE    = "setArgsValue";

	private CNodeArg[]  pArgs;                                      // List of the args described in this node
	private int         pNbArgs;
	/**
	 * Count of leading slots that hold a value, set by load or setArgsValues. It stays 0 until one
	 * of them runs, so serialize writes nothing and getSerializedLength returns 0.
	 */
	private int         pNbSettedArgs        = 0;
	private CDefNodeArgs  pNodeDefinitionArgs;
	
	private ITracer     pTracer;
	private boolean     pTraceThisArgOn;

	/**
	 * pNbArgs and pArgs must both be set before initArgs runs, because initArgs loops to pNbArgs
	 * and fills pArgs by index.
	 */
	CNodeListOfArgs(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArgs aNodeDefinitionArgs, int protocolVersion)
	{
		pTracer            = aTracer;
		pTraceThisArgOn    = aTraceThisArgOn;
		pNodeDefinitionArgs  = aNodeDefinitionArgs;
		pNbArgs            = pNodeDefinitionArgs.size();

		// Init all CNodesArgs objects necessary for this node
		pArgs              = new CNodeArg [pNbArgs];

		initArgs(aNodeDefinitionArgs, protocolVersion);
	}
	
	private void initArgs(CDefNodeArgs aNodeDefinitionArgs, int protocolVersion)
	{
		// Init all CNodesArgs objects necessary for this node
		for (int wI=0; wI < pNbArgs; wI++ )
		{
			// Definition entry wI becomes slot wI, so argument order on the wire and in
			// descriptions follows definition order.
			CDefNodeArg wNodeDefinitionArg = aNodeDefinitionArgs.get(wI);

			if ( pTraceThisArgOn 
					&&
					pTracer.traceLevelFilter(10) )
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_IA);
				wTB.appendDescr(LIB_ARGIDX   , wI);
				wTB.appendDescr(LIB_ARGTYP   , new String[]{wNodeDefinitionArg.getTypeInString()});
				pTracer.trace(this,9,wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			// The numeric type code picks the CNodeArg subclass. A code not listed here leaves
			// pArgs[wI] null.
			switch (wNodeDefinitionArg.getType())
			{
				case 16 : // byte
					pArgs[wI] = new CNodeArgByte(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);        
					break;
					
				case 32 : // booleans
					pArgs[wI] = new CNodeArgBooleans(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);    
					break;
					
				case 176 : // bytes
					pArgs[wI] = new CNodeArgBytes(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);       
					break;
					
				case 48 : // short
					pArgs[wI] = new CNodeArgShort(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);       
					break;
					
				case 64 : // int
					pArgs[wI] = new CNodeArgInt(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);         
					break;
					
				case 112 : // param
					pArgs[wI] = new CNodeArgParam(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);       
					break;
					
				case 80 : // result
					pArgs[wI] = new CNodeArgResu(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);         
					break;
					
				case 128 : // instance
					pArgs[wI] = new CNodeArgIst(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);         
					break;
					
				case 96 : // string
					pArgs[wI] = new CNodeArgString(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);       
					break;
					
				case 17 : // table of bytes
					pArgs[wI] = new CNodeArgTblByte(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);      
					break;
					
				case 33 : // table of booleans
					pArgs[wI] = new CNodeArgTblBooleans(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);  
					break;
					
				case 49 : // table of shorts
					pArgs[wI] = new CNodeArgTblShort(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);     
					break;
					
				case 65 : // table of ints
					pArgs[wI] = new CNodeArgTblInt(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);       
					break;
					
				case 113 : // table of params
					pArgs[wI] = new CNodeArgTblParam(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);     
					break;
					
				case 81 : // table of results
					pArgs[wI] = new CNodeArgTblResu(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);      
					break;
					
				case 161 : // table of results (act)
					pArgs[wI] = new CNodeArgTblResuAct(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion); 
					break;
					
				case 145 : // table of results (old)
					pArgs[wI] = new CNodeArgTblResuOld(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion); 
					break;
					
				case 97 : // table of strings
					pArgs[wI] = new CNodeArgTblString(pTracer, pTraceThisArgOn, wNodeDefinitionArg, protocolVersion);     
					break;
			}
		}
	}


	// report des arguments et des args :

	// Il reporte : son
	// nombre d'arguments
	// La descritpions des Arguments (leur Propriété Déclarée et leur Valeur Effective) (n)

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		// pArgs.length always equals pNbArgs, because the array is sized from it in the
		// constructor.
		CStringFacilities.addInStringDescr(aSB, LABEL_NB_ARGS, pArgs.length);

		for (int wI=0; wI < pNbArgs; wI++)
			pArgs[wI].addDescrInSB(aSB);
		return aSB;
	}
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) 
	{
		aTB.appendDescr(LABEL_NB_ARGS, pArgs.length);

		for (int wI=0; wI < pNbArgs; wI++)
			pArgs[wI].addDescrInTB(aTB);
		
		return aTB;
	}

	/**
	 * Emits <args nb=...> with the argument count, then each argument's own XML in slot order,
	 * then </args>.
	 */
	public StringBuilder addXmlViewInSB(StringBuilder aSB)
	{
		aSB.append('<').append("args");
		CStringFacilities.addInStringAttributs(aSB,"nb",pNbArgs); 
		aSB.append('>');

		for ( int wI=0; wI < pNbArgs; wI++)
			pArgs[wI].addXmlViewInSB(aSB);

		aSB.append('<').append('/').append("args").append('>');

		return aSB;
	}
	
	/**
	 * Used only for trace text. An ArrayList becomes one entry per element, labelled a_0, a_1, and
	 * so on, with the element's class name and its description. Any other value falls back to
	 * toString.
	 */
	private String buildArgValueDescr(Object aArgValue)
	{
		if ( aArgValue instanceof ArrayList)
		{
			StringBuilder wSB = new StringBuilder(128);
			
			ArrayList<?>  wValues = (ArrayList<?>) aArgValue;
			int       wMax    = wValues.size();
			
			for (int wI = 0 ; wI < wMax ; wI++)
			{
				Object wValue = wValues.get(wI);
				
				CStringFacilities.addInStringDescr(
				                                    wSB,
				                                    "a_" + wI,
				                                    CStringFacilities.getClasseName(wValue.getClass()),
				                                    wValue instanceof IDescriber 
				                                    ?
				                                    ((IDescriber)wValue).toStringDescr()
				                                    :
				                                    wValue.toString()
				                                  );
			}
	    return wSB.toString();
		}
		else
		{
			return aArgValue.toString();
		}
    
	}

	/**
	 * Indexes the array directly, so an index outside 0..pNbArgs-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public CNodeArg getArg(int aIdx)
	{
		return pArgs[aIdx];
	}
	/**
	 * Linear search in definition order. It returns the first slot whose id equals aId, or null
	 * when none matches.
	 */
	public CNodeArg getArg(String aId)
	{
		for (int wI=0; wI < pNbArgs; wI++)
		{
			if ( pArgs[wI].getId().equals(aId) )
				return pArgs[wI];
		}
		return null;
	}

	/**
	 * Example: with 4 arguments this returns 32 + 4 * 32 = 160. toStringDescr uses it as the
	 * starting StringBuilder capacity.
	 */
	@Override
	public int getLengthOfDescr()
	{
		return LEN_OF_DESCR + pNbArgs * 32;
	}
	
	/**
	 * Sums over every defined slot, not only the pNbSettedArgs leading ones.
	 */
	int getNbNullBytes()
	{
		int wNbNullBytes = 0;
		
		for (int wI = 0 ; wI < pNbArgs ; wI++)
			wNbNullBytes = wNbNullBytes + pArgs[wI].getNbNullBytes();
		
		return wNbNullBytes;
	}
	
	/**
	 * Adds the lengths of the set slots only, so a caller can size a buffer before serialize. When
	 * the trace filter allows it, one trace entry is written per argument and one for the total.
	 */
	int getSerializedLength()
	{
		int wSerializedLength = 0;
		int wArgSerializedLength = 0;
		
		CTraceBuffer wTB;
		
		for (int wI=0; wI < pNbSettedArgs; wI++)
		{
			wArgSerializedLength = pArgs[wI].getSerializedLength();
			
			if ( pTraceThisArgOn 
					&&
					pTracer.traceLevelFilter(10) )
			{
				wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_GSL);
				wTB.appendDescr(LIB_ARGIDX       , wI);
				wTB.appendDescr(LIB_ARGTYP       , new String[]{pArgs[wI].getTypeInString()});
				wTB.appendDescr(LIB_ARGSERIALLEN , wArgSerializedLength);
				pTracer.trace(this,9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			
			wSerializedLength = wSerializedLength + wArgSerializedLength;
		}
		
		if ( pTraceThisArgOn 
				&&
				pTracer.traceLevelFilter(10) )
		{
			wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_GSL);
			wTB.appendDescr(LIB_SERIALLEN    , wSerializedLength);
			pTracer.trace(this,9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		return wSerializedLength;
	}
	
	/**
	 * Each slot reads its value starting at the offset returned by the previous slot. The first
	 * slot starts just after the header of aHeaderSize bytes.
	 */
	void load(byte[] aStream, int aHeaderSize, int protocolVersion) throws CCommException
	{
		// the minimum capacity required is for the args is One unsigned byte:
		// the 0 the end of byte list no  more
		int wLenAvailable = 0;
		int wOffset       = aHeaderSize;
		
		int wI;
		for (wI=0; wI < pNbArgs; wI++ )
		{
			// Recomputed on each pass because every load moves wOffset forward.
			wLenAvailable = aStream.length - wOffset;
			
			// Running out of bytes ends loading early, and the remaining slots stay unset.
			// Example: 3 slots with a stream that ends after the second gives pNbSettedArgs 2.
			if ( wLenAvailable <  1)
				break;
			
			if ( pTraceThisArgOn 
					&&
					pTracer.traceLevelFilter(10)
					&&
					wLenAvailable > 0 )
				pTracer.trace(this,9, CBytesFacilities.byteBufferBin2Hexa(aStream, wOffset, wLenAvailable));
			
			// The returned value is the offset just past this argument's bytes.
			wOffset = pArgs[wI].load(aStream, wOffset, wLenAvailable, protocolVersion);
		}
		
		// After the loop, wI is the number of slots that were loaded.
		pNbSettedArgs = wI;
		
	}

	/**
	 * Writes the set slots one after another from aOffset and returns the offset after the last
	 * one. The caller must make sure aStream has room for getSerializedLength bytes from aOffset.
	 */
	int serialize(byte[] aStream,int aOffset,  int protocolVersion) 
  	{
		for (int wI=0; wI < pNbSettedArgs; wI++)
			aOffset = pArgs[wI].serialize(aStream,aOffset);
		return aOffset;
	}

	
	/**
	 * Values are taken from the front of the list, one per slot, and the consumed values are then
	 * removed from the list. Example: 5 values for 3 slots sets 3 slots and leaves the last 2
	 * values in the list. 2 values for 3 slots sets 2 slots, clears the list and traces a warning
	 * at level 1.
	 */
	void setArgsValues(ArrayList<Object> aArgsValues) throws Throwable
	{
		int wMax = aArgsValues.size();

		CTraceBuffer wTB;
		
		if ( pTraceThisArgOn 
				&&
				pTracer.traceLevelFilter(9) )
		{
			wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETARGSVALUE);
			wTB.appendDescr("NbArgsValues", wMax);
			wTB.appendDescr(LABEL_NB_ARGS, pNbArgs);
			wTB.append('\n');
			wTB.append("ArgsToSet :");
			addDescrInTB(wTB);
			wTB.append('\n');
			wTB.append("Arguments :");
			Object wParam;
			// Limits the listing to values that will actually be assigned. It covers the shorter
			// of the value list and the slot list.
			int wNbArgs = Math.min(wMax, pNbArgs);
			for (int wA = 0 ; wA < wNbArgs; wA++)
			{
				wParam = aArgsValues.get(wA);
				
				String wDescr = (wParam instanceof IDescriber)?
												    ((IDescriber)wParam).toStringDescr() 
												    : 
												    buildArgValueDescr(wParam);
		
			  wTB.append('\n');
			  wTB.appendDescr(
			                  "A_" + wA ,
			                  new String[]{CStringFacilities.getClasseName(wParam.getClass()),
			                  wDescr}
			                );
			}
			
			// Reports how many values this node leaves unconsumed, for example 2 when 5 values
			// meet 3 slots.
			if ( wNbArgs < wMax )
				wTB.append(CStringFacilities.sprintf("\n[%s] extend(s) stay in the ArrayList of value(s)", String.valueOf(wMax-wNbArgs)));
  		
			pTracer.trace(this,9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		int wI;
		// Stops at whichever runs out first, slots or values, so neither index goes past its end.
		for (wI = 0; wI < pNbArgs && wI < wMax; wI++)
			pArgs[wI].setArgValue(aArgsValues.get(wI));
		
		pNbSettedArgs = wI;
		
		// This after-setting listing is gated only on the trace level, not on pTraceThisArgOn.
		if ( pTracer.traceLevelFilter(10) )
		{
			wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETARGSVALUE);
			wTB.append('\n');
			wTB.append("LoadedArgs :");
			CNodeArg wNodeArg; 
			int wNbArgs = Math.min(wMax, pNbArgs);
			for (int wP = 0; wP < wNbArgs; wP++)
			{
				wNodeArg = pArgs[wP];
				
				wTB.append('\n');
				wTB.appendDescr("A_" + wP, new String[]{CStringFacilities.getClasseName(wNodeArg.getClass()), wNodeArg.toStringDescr()});
			}
			pTracer.trace(this,9, wTB);
			pTracer.pushTraceBuffer(wTB);
			
		}
		
		// The shortage warning uses level 1, so it is traced under a much less verbose filter than
		// the other entries.
		if ( pNbSettedArgs < pNbArgs
		     &&
		     pTracer.traceLevelFilter(1) )
		{
			wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETARGSVALUE);
			wTB.append("### Not enougth values to set all the args");
			wTB.appendDescr("NbArgsValues", wMax);
			wTB.appendDescr("NbArgsToSet" , pNbArgs);
  		
			pTracer.trace(this,9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		// remove the consumed values from the list
		if (pNbSettedArgs == aArgsValues.size())
		  aArgsValues.clear();
	  else
	    if (pNbSettedArgs < aArgsValues.size() )
	    for (int wJ = 0 ; wJ < pNbSettedArgs ; wJ++)
	    	aArgsValues.remove(0);
	}
	
	/**
	 * Returns the number of defined slots, whether or not they hold values.
	 */
	int size()
	{
		return pNbArgs;
	}

	/**
	 * Sizes the builder with getLengthOfDescr before filling it through addDescrInSB.
	 */
	@Override
	public String toStringDescr()
	{
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
