/*
 * Fills an object whose class carries X3Spgm from a list of CStructParam values. It uses
 * reflection to find which annotated accessor each parameter number belongs to, then passes the
 * value to the Spgm handler. Parameter numbers form one flat sequence. A plain X3Param or
 * X3ParamCollection accessor takes one slot, while an X3ParamObject accessor opens a nested
 * object, or a list of them, whose own accessors fill a span sized by nbParamAnnotated. Version-2
 * classes resolve through a position-to-method map built once per unSerialize call; other versions
 * resolve each parameter on its own through getMethod. The conversion and setter call happen in
 * CXSerialiserHandlerSpgm.unSerialize.
 */
package com.zenvonor.x3.xml.serializer;

import com.ixvodex.util.xml.serialiser.CXSerialiserHandlerXmlTo;
import com.ixvodex.util.xml.serialiser.CXSerialiserXmlTo;
import com.ixvodex.util.xml.serialiser.ISerialiserHandler;
import com.ixvodex.util.xml.serialiser.IXSerialiserHandlerXml;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamCollection;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CXSerialiserSpgmDefault extends CXSerialiserXmlTo<ArrayList<CStructParam>> {

	/**
	 * Returned by getHandler for every argument; unSerializedExec and unSerializeOld cast it to
	 * CXSerialiserHandlerSpgm, so any other handler type fails with ClassCastException at run
	 * time.
	 */
	IXSerialiserHandlerXml<CStructParam> pHandler;

	/**
	 * Name prefixes that classify accessors: get/is mark getters (mustSerialised), set marks
	 * setters (mustUnSerialised), and get alone marks collection/object accessors
	 * (mustUnSerialisedCollection).
	 */
	String prefMethodget;
	String prefMethodis;
	String prefMethodset;
	
	
	/**
	 * Flattened position to method map for version-2 classes; recreated at the start of
	 * unSerialize, filled lazily by the first parameter and cleared at the end, so it only lives
	 * for one call.
	 */
	private Map<Integer,SerialiserMethod> serialmethodMap;
	
	/**
	 * Shared instance handed out by getSerialize, created on first request.
	 */
	static CXSerialiserSpgmDefault sSerializer;

	
	/**
	 * Result of a lookup: the annotated method to call and, for nested parameters, the object it
	 * must be called on instead of the root object.
	 */
	class SerialiserMethod{
		/**
		 * Set by getMethod when the target lives inside an X3ParamObject child; unSerializeOld
		 * then uses the stored caller object rather than the root.
		 */
		boolean objectParam = false;
		Method method;
		Object ObjectToUnSerialised;
		/**
		 * Element class of the accessor's owner, set only by getMethodSux2; unSerializedExec
		 * compares it with the caller's class to detect that the caller is a list.
		 */
		Class<?> classToUnSerialised;
		int pivotParamNum = 0;
		
		public SerialiserMethod(){	}
		
		public Object getCallerObject(){
			return this.ObjectToUnSerialised;
		}
		public Class<?> getClassToUnSerialised(){
			return this.classToUnSerialised;
		}
		
		public Method getMethod() {
			return method;
		}
		public int getPivotParamNum() {
			return pivotParamNum;
		}
		public boolean isObjectParam() {
			return objectParam;
		}
		public void setCallerClass(Object aCallerObject){
			this.ObjectToUnSerialised = aCallerObject;
		}
		public void setClassToUnSerialised(Class<?> aClass){
			this.classToUnSerialised = aClass;
		}
		public void setMethod(Method method) {
			this.method = method;
		}
		public void setObjectParam(boolean objectParam) {
			this.objectParam = objectParam;
		}
		public void setPivotParamNum(int pivotParamNum) {
			this.pivotParamNum = pivotParamNum;
		}

	}
	

	
	

	/**
	 * Creates a CXSerialiserSpgmBasic on the first call and returns that same instance afterwards.
	 */
	public static CXSerialiserSpgmDefault getSerialize(){
		if ( sSerializer == null ){
			sSerializer = new CXSerialiserSpgmBasic();
		}
		return sSerializer;
	}


	public CXSerialiserSpgmDefault(String prefixMethodSerialisedGet, String prefixMethodSerialisedIs, String prefixMethodUnSerialSet, CXSerialiserHandlerXmlTo<CStructParam> aDefaultHandler) {
		this.prefMethodget				= prefixMethodSerialisedGet;
		this.prefMethodis				= prefixMethodSerialisedIs;
		this.prefMethodset				= prefixMethodUnSerialSet;

		this.pHandler				= aDefaultHandler;
	}
	
	/**
	 * Ignores aDepend and always returns the handler given to the constructor.
	 */
	public ISerialiserHandler getHandler(Object aDepend){
		return pHandler;
	}


	/**
	 * Resolves parameter aParamNum against aClass for the legacy format, descending into
	 * X3ParamObject children and using numPoste to pick the element of a collection child. A
	 * returned SerialiserMethod is never null, but its method is null when no accessor matched.
	 */
	private SerialiserMethod getMethod(int aParamNum, int numPoste, Class<?> aClass, Object resultObject) {	
		Method[] aMethod 		= aClass.getMethods();
		boolean found      	= false;
		SerialiserMethod wResult   = null;
		Method item 			= null;
		for(int i=0;!found&&(i<aMethod.length);i++){
			item = aMethod[i];
			// Only setters carrying X3Param match directly; a setter without it falls through to
			// the getter checks below.
			if(mustUnSerialised(item)&&(item.getAnnotation(X3Param.class)!= null)){
				X3Param ann = item.getAnnotation(X3Param.class);
				if(ann.paramNum()==aParamNum){
					found=true;
				}
			}else if(mustUnSerialisedCollection(item)&&(item.getAnnotation(X3ParamCollection.class)!= null)){
				X3ParamCollection ann = item.getAnnotation(X3ParamCollection.class);
				if(ann.paramNum()==aParamNum){
					found=true;
				}
			}else if(mustUnSerialisedCollection(item)&&(item.getAnnotation(X3ParamObject.class)!= null)){
				X3ParamObject ann = item.getAnnotation(X3ParamObject.class);
				int bparam = 0;
				Class<?> wClassM = null; 
				// For a collection the element class comes from the first generic type argument,
				// e.g. List<Line> gives Line; a raw return type leaves wClassM null.
				if ( item.getAnnotation(X3ParamObject.class).isCollection() ){
					Type aType = item.getGenericReturnType();
					if (aType instanceof ParameterizedType) {
					    ParameterizedType aPType = (ParameterizedType) aType;
					    Type[] wtype = aPType.getActualTypeArguments();
					    Type wType=wtype[0];
					    if ( wType instanceof Class ){
					    	wClassM = (Class)wType;
					    	bparam = nbParamAnnotated(wClassM);
					    }
					}
				}else{
					wClassM = item.getReturnType();
					bparam = nbParamAnnotated(wClassM);
				}
				// The child owns the span from its own paramNum up to paramNum plus its annotated
				// count, e.g. paramNum 3 with 2 child params covers 3 and 4.
				if((ann.paramNum()<=aParamNum)&&(ann.paramNum()+bparam)>aParamNum){
					try{
						Object wReturnObject = null; 
						if ( item.getAnnotation(X3ParamObject.class).isCollection() ){
							Object list = item.invoke(resultObject);
							// Reuses the element at numPoste when the list is already long enough;
							// otherwise a new element is created and appended to the end of the
							// list.
							if (( list instanceof List)&&( ((List) list).size()>numPoste )){
								wReturnObject = ((List) list).get(numPoste);
							}
							else{
								wReturnObject = wClassM.newInstance();
								((List) list).add(wReturnObject); 
							}
						}else{
							wReturnObject = item.invoke(resultObject);
						}
						// Recurses with the number relative to the child, so parameter 4 in a
						// child starting at 3 is looked up as 1 inside the child class.
						wResult = getMethod(aParamNum-ann.paramNum(),numPoste, wClassM, wReturnObject);
						// Only the innermost level records its caller, because deeper recursion
						// has already marked objectParam and stored the deeper object.
						if ( !wResult.isObjectParam() ){
							wResult.setObjectParam(true);
							wResult.setCallerClass(wReturnObject);
						}
						if(wResult!=null){
							found=true;
						}

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		// Direct matches reach here with wResult null and get a fresh result that holds just the
		// method; the caller object is then the root.
		if ( wResult == null ){
			wResult = new SerialiserMethod();
			wResult.setMethod(found ? item : null);
		}
		return wResult;
	}



	/**
	 * Returns the first public method whose annotation paramNum equals indexMethodWant, or null.
	 * X3Param counts only on setters, while X3ParamCollection and X3ParamObject count on any
	 * method.
	 */
	private Method getMethodFromIndex( int indexMethodWant, Method[] method, boolean isSetter) {
		Method found = null;
		for(int i=0;(i<method.length)&&(found==null);i++){
			Method item = method[i];
			if(
				( ( item.getAnnotation(X3Param.class)!= null&&item.getAnnotation(X3Param.class).paramNum()==indexMethodWant&&mustUnSerialised(item) ) )
				||( ( item.getAnnotation(X3ParamCollection.class)!= null&&item.getAnnotation(X3ParamCollection.class).paramNum()==indexMethodWant ) )
				||( ( item.getAnnotation(X3ParamObject.class)!= null&&item.getAnnotation(X3ParamObject.class).paramNum()==indexMethodWant ) )
			){ 
				found=item;
			}
		}
		return found;
	}	
	
	
	
	/**
	 * Walks the class's annotation indexes from 0, keeping realFirstitem as the flattened
	 * position, until it reaches the accessor at position aParamNum.
	 */
	private SerialiserMethod getMethodSux(int aParamNum, Class<?> aClass, Object resultObject) {	
		Method[] method 		= aClass.getMethods();
		SerialiserMethod wResult   = null;
		// Position 0 is resolved directly; if index 0 is an X3ParamObject, the search descends
		// into its return type and asks that class for position 0.
		if ( aParamNum == 0 ){
			Method currentMethod	= getMethodFromIndex(aParamNum,method,true);
			if ( currentMethod.getAnnotation(X3Param.class) != null ){
				wResult	= new SerialiserMethod();
				wResult.setCallerClass(resultObject);
				wResult.setMethod(currentMethod) ;
			}else if ( currentMethod.getAnnotation(X3ParamCollection.class) != null ){
				wResult	= new SerialiserMethod();
				wResult.setCallerClass(resultObject);
				wResult.setMethod(currentMethod) ;
			}else if ( currentMethod.getAnnotation(X3ParamObject.class) != null ){
				try {
					Object subObject = currentMethod.invoke(resultObject);
					wResult = getMethodSux(aParamNum, currentMethod.getReturnType(), subObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return wResult;
		}
		
		boolean existCurrentMethod 	= true;
		int realFirstitem =0;
		// Stops at the first paramNum with no annotated method, so a class's annotation indexes
		// must run contiguously from 0 for later ones to be reached.
		for(int i=0;(i<=aParamNum)&&(wResult==null)&&existCurrentMethod;i++){
			Method currentMethod	= getMethodFromIndex(i,method,true);
			if ( currentMethod == null ){
				existCurrentMethod = false;
			}else{
				Object wAnnParam = currentMethod.getAnnotation(X3Param.class);
				if ( wAnnParam == null ){
					wAnnParam = currentMethod.getAnnotation(X3ParamCollection.class);
				}
				if ( wAnnParam != null ){
					String id = null;
					if ( wAnnParam instanceof X3Param ){
						id = ((X3Param)wAnnParam).id();
					}	
					else{
						id = ((X3ParamCollection)wAnnParam).id();
					}
					// A plain or collection parameter takes one slot, so it matches only when the
					// running position equals the target.
					if ( realFirstitem == aParamNum ){
						wResult	= new SerialiserMethod();
						wResult.setCallerClass(resultObject);
						wResult.setMethod(currentMethod) ;
					}
					trace( "unserialized param = " + id + " [nb Param = " + 1 + " search = " + aParamNum + " current = " + realFirstitem + "]"  );
					realFirstitem++;
					
				}else if ( currentMethod.getAnnotation(X3ParamObject.class) != null ){
					X3ParamObject wAnnObject = currentMethod.getAnnotation(X3ParamObject.class);
					int nbParam = 0;
					Class<?> wClassToUnDump = null; 
					if ( wAnnObject.isCollection() ){
						Type aType = currentMethod.getGenericReturnType();
						if (aType instanceof ParameterizedType) {
						    ParameterizedType aPType = (ParameterizedType) aType;
						    Type[] wtype = aPType.getActualTypeArguments();
						    Type wType=wtype[0];
						    if ( wType instanceof Class ){
						    	wClassToUnDump = (Class)wType;
						    }
						}
					}
					else{
						wClassToUnDump = currentMethod.getReturnType();
					}
					nbParam = nbParamAnnotated(wClassToUnDump);
					trace( "unserialized object: " + wClassToUnDump.getSimpleName() + " [nb Param = "+ nbParam + " search = " + aParamNum + " current = " + realFirstitem +"]"  );
					// The target lies inside this child's span; it is resolved relative to the
					// child's first position.
					if ( (aParamNum>=realFirstitem) && (aParamNum<realFirstitem+nbParam) ){
						try {
							if ( !wAnnObject.isCollection() ){
								Object subObject = currentMethod.invoke(resultObject);
								wResult = getMethodSux(aParamNum-realFirstitem,wClassToUnDump, subObject);
							}
							else{
								// A collection child is resolved against a new element that is not
								// added to any list.
								Object wObject = wClassToUnDump.newInstance();
								wResult = getMethodSux(aParamNum-realFirstitem, wClassToUnDump, wObject);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}				
					// The running position always advances past the whole child span, whether or
					// not the target was inside it.
					realFirstitem += nbParamAnnotated(wClassToUnDump) ;
					
				}
			}
		}
		return wResult;
	}
	
	
	/**
	 * Builds the full position-to-method map for aClass, numbering from first. For example, if
	 * index 0 is X3Param, index 1 is an X3ParamObject whose class has 2 params, and index 2 is
	 * X3Param, positions 0, 1-2 and 3 map to the root param, the two child params, and the last
	 * param.
	 */
	private Map<Integer,SerialiserMethod> getMethodSux2(int first, Class<?> aClass, Object resultObject) {	
		Method[] method = aClass.getMethods();
		SerialiserMethod found=null;
		Map<Integer,SerialiserMethod> map = new TreeMap<Integer,SerialiserMethod>();
		
		boolean existCurrentMethod =true;
		int realFirstitem=first;
		for(int i=0;(i<method.length)&&existCurrentMethod;i++){
			Method currentMethod=getMethodFromIndex(i,method,true);
			if (currentMethod==null) {
				existCurrentMethod = false;
			}else{
				Object wAnnParam = currentMethod.getAnnotation(X3Param.class);
				if ( wAnnParam == null ){
					wAnnParam = currentMethod.getAnnotation(X3ParamCollection.class);
				}
				if ( wAnnParam != null ){
					String id = null;
					if ( wAnnParam instanceof X3Param ){
						id = ((X3Param)wAnnParam).id();
					}	
					else{
						id = ((X3ParamCollection)wAnnParam).id();
					}
					// Each entry records the owning object and class so unSerializedExec can call
					// the method on the right instance later.
					found	= new SerialiserMethod();
					found.setCallerClass(resultObject);
					found.setMethod(currentMethod) ;
					found.setClassToUnSerialised(aClass);
					map.put(realFirstitem, found);
					trace( "unserialized param = " + id + " [nb Param = " + 1 + " current = " + realFirstitem + "]"  );
					realFirstitem++;
					
				}else if ( currentMethod.getAnnotation(X3ParamObject.class) != null ){
					X3ParamObject wAnnObject = currentMethod.getAnnotation(X3ParamObject.class);
					int nbParam = 0;
					Class<?> wClassToUnDump = null; 
					if ( wAnnObject.isCollection() ){
						Type aType = currentMethod.getGenericReturnType();
						if (aType instanceof ParameterizedType) {
						    ParameterizedType aPType = (ParameterizedType) aType;
						    Type[] wtype = aPType.getActualTypeArguments();
						    Type wType=wtype[0];
						    if ( wType instanceof Class ){
						    	wClassToUnDump = (Class)wType;
						    }
						}
					}
					else{
						wClassToUnDump = currentMethod.getReturnType();
					}
					nbParam = nbParamAnnotated(wClassToUnDump);
					trace( "unserialized object: " + wClassToUnDump.getSimpleName() + " [nb Param = "+ nbParam + " current = " + realFirstitem +"]"  );
					// For a collection child the getter returns the list itself, so the child's
					// entries hold the list as caller and the element class as their class.
					try {
						Object subObject = currentMethod.invoke(resultObject);
						map.putAll(getMethodSux2(realFirstitem, wClassToUnDump, subObject));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Advances by the child's count even if the invocation failed, so later
					// positions keep their numbering.
					realFirstitem += nbParamAnnotated(wClassToUnDump) ;
				}
			}
		}
		
		
		return map;
	}
	
	

	
	/**
	 * Returns the paramNum of the first annotation found among X3Param, X3ParamCollection and
	 * X3ParamObject, or -1 when none is present.
	 */
	public int getPosition(Method wMethod){
		int position = -1 ;
		X3Param wAnnPos  = wMethod.getAnnotation(X3Param.class);
		if ( wAnnPos == null ){
			X3ParamCollection wAnnPos2  = wMethod.getAnnotation(X3ParamCollection.class);
			if ( wAnnPos2 == null ) {
				X3ParamObject wAnnPos3  = wMethod.getAnnotation(X3ParamObject.class);
				if ( wAnnPos3 != null ) {
					position= wAnnPos3.paramNum();
				}
			}else{
				position = wAnnPos2.paramNum();
			}
		}else{
			position = wAnnPos.paramNum();
		}
		return position ;
	}
	
	public boolean mustSerialised(Object aObject) {
		if (aObject instanceof Method){
			Method wItem = (Method) aObject;
		    return ((wItem.getReturnType()!=null)&&((wItem.getName().startsWith(prefMethodget)||(wItem.getName().startsWith(prefMethodis)))));
		}
		return false;
	}

	public boolean mustUnSerialised(Object aObject) {
		if (aObject instanceof Method){
			Method wItem = (Method) aObject;
		    return ((wItem.getReturnType()!=null)&&((wItem.getName().startsWith(prefMethodset))));
		}
		return false;
	}
	
	public boolean mustUnSerialisedCollection(Object aObject) {
		if (aObject instanceof Method){
			Method wItem = (Method) aObject;
		    return ((wItem.getReturnType()!=null)&&((wItem.getName().startsWith(prefMethodget))));
		}
		return false;
	}

	
	/**
	 * Counts the flat parameter slots a class occupies. Each get/is-prefixed method with X3Param
	 * or X3ParamCollection counts once, and each X3ParamObject method adds its element class's own
	 * count recursively.
	 */
	private int nbParamAnnotated( Class<?> aClass) {
		Method[] aMethods = aClass.getMethods() ;
		int nb =0;
		for (Method item : aMethods) {
			// only annotated getters count as a single param; anything else may still be a nested object
			if ( ( (item.getAnnotation(X3Param.class) == null) && (item.getAnnotation(X3ParamCollection.class) == null) ) || !mustSerialised( item ) ){
				if (item.getAnnotation(X3ParamObject.class) != null ){
					X3ParamObject ann = item.getAnnotation(X3ParamObject.class);
					Class<?> wclass = null; 
					if ( ann.isCollection() ){
						Type aType = item.getGenericReturnType();
						if (aType instanceof ParameterizedType) {
						    ParameterizedType aPType = (ParameterizedType) aType;
						    Type[] wtype = aPType.getActualTypeArguments();
						    Type wType=wtype[0];
						    if ( wType instanceof Class ){
						    	wclass = (Class)wType;
						    }
						}
					}else{
						wclass = item.getReturnType();
					}
					nb += nbParamAnnotated( wclass);
				}
			}else{
				nb ++;
			}
		}
		return nb ;
	}

	
	

	@Override
	public Object unSerialize(ArrayList<CStructParam> aReadElt,	Object aResultObj) throws Exception {
		Class<?> wclass = aResultObj.getClass() ;
		X3Spgm wann = wclass.getAnnotation(X3Spgm.class) ;
		serialmethodMap= new TreeMap<Integer,SerialiserMethod>() ;
		if ( wann != null ){
			// Only version 2 uses the cached map; any other version value takes the legacy
			// per-parameter lookup.
			boolean isSux = ( wann.version()==2 );
			for(CStructParam item : aReadElt) {
				if ( isSux ){
					unSerializeSux2(item, item.getParamNum(), aResultObj);
				}
				else{
					unSerializeOld(item, item.getParamNum(), aResultObj);
				}
			}
		}
		// Cleared after the loop so the next call rebuilds the map for its own result object.
		serialmethodMap.clear() ;
		return aResultObj;
	}

	/**
	 * Invokes the handler for one resolved parameter. When the caller is a list rather than an
	 * instance of the recorded class, the element at paramPoste is used instead.
	 */
	private void unSerializedExec( CStructParam aParamX3, SerialiserMethod wSerialMethod) throws Exception{
		Method wMethod =null;
		ArrayList<Annotation> pAnnList = new ArrayList<Annotation>();
		CXSerialiserHandlerSpgm wHandlerClass     = (CXSerialiserHandlerSpgm) getHandler(null);
		Object wObjectToUnDump = wSerialMethod.getCallerObject();
		Object callerObject = wObjectToUnDump;
		wMethod=wSerialMethod.getMethod() ;
		if ( wMethod != null ){
			if (wMethod.getAnnotation(X3Param.class) != null ){
				pAnnList.add(wMethod.getAnnotation(X3Param.class));
			}else if (wMethod.getAnnotation(X3ParamCollection.class) != null ){
				pAnnList.add(wMethod.getAnnotation(X3ParamCollection.class));
			}else if (wMethod.getAnnotation(X3ParamObject.class) != null ){
				pAnnList.add(wMethod.getAnnotation(X3ParamObject.class));
			}
			Class<?> wClass = wSerialMethod.getClassToUnSerialised();
			// A non-collection child's caller is an instance of its recorded class, so only list
			// callers take this branch.
			if ((wClass!=null)&&!wObjectToUnDump.getClass().equals(wClass)){//collection
				if ( wObjectToUnDump instanceof List<?> ){
					@SuppressWarnings("unchecked")
					List<Object> list=(List<Object>) wObjectToUnDump;
					if ( list.size() > aParamX3.getParamPoste() ){
						callerObject = list.get(aParamX3.getParamPoste());
					}
					else{
						// Grows the list up to paramPoste with new elements. For example, size 1
						// and poste 2 adds elements at 1 and 2, and the last one created becomes
						// the caller.
						for(int i=list.size();i<=aParamX3.getParamPoste();i++) {
							callerObject = wClass.newInstance();
							list.add(callerObject); 
						}
					}
				}
			}
			wHandlerClass.unSerialize(callerObject, wMethod, aParamX3, pAnnList);
		}
	}	
	
	/**
	 * Legacy path: resolves the parameter with getMethod and calls the handler on the root object,
	 * or on the nested object when the parameter belongs to a child. A null method means the
	 * parameter is skipped.
	 */
	public void unSerializeOld( CStructParam aParamX3, int paramNum, Object aResultObject) throws Exception{
		int numParam 					= paramNum ;
		Method wMethod 					=null;
		SerialiserMethod wSerialMethod	= getMethod(numParam, aParamX3.getParamPoste(), aResultObject.getClass(), aResultObject);
		
		
		ArrayList<Annotation> pAnnList = new ArrayList<Annotation>();
		CXSerialiserHandlerSpgm wHandlerClass     = (CXSerialiserHandlerSpgm) getHandler(null);
		if ( ! wSerialMethod.isObjectParam()){
			wMethod=wSerialMethod.getMethod() ;
			if ( wMethod != null ){
				if (wMethod.getAnnotation(X3Param.class) != null ){
					pAnnList.add(wMethod.getAnnotation(X3Param.class));
				}else if (wMethod.getAnnotation(X3ParamCollection.class) != null ){
					pAnnList.add(wMethod.getAnnotation(X3ParamCollection.class));
				}else if (wMethod.getAnnotation(X3ParamObject.class) != null ){
					pAnnList.add(wMethod.getAnnotation(X3ParamObject.class));
				}
				
				wHandlerClass.unSerialize(aResultObject, wMethod, aParamX3, pAnnList);
			}
		}else{
			Object wObjectToUnDump = wSerialMethod.getCallerObject();
			wMethod=wSerialMethod.getMethod() ;
			if ( wMethod != null ){
				if (wMethod.getAnnotation(X3Param.class) != null ){
					pAnnList.add(wMethod.getAnnotation(X3Param.class));
				}else if (wMethod.getAnnotation(X3ParamCollection.class) != null ){
					pAnnList.add(wMethod.getAnnotation(X3ParamCollection.class));
				}else if (wMethod.getAnnotation(X3ParamObject.class) != null ){
					pAnnList.add(wMethod.getAnnotation(X3ParamObject.class));
				}
				wHandlerClass.unSerialize(wObjectToUnDump, wMethod, aParamX3, pAnnList);
			}
		}
	
	}
	
	/**
	 * Resolves one parameter by walking the class structure with getMethodSux and, if anything
	 * matched, passes the value to unSerializedExec.
	 */
	public void unSerializeSux( CStructParam aParamX3, int paramNum, Object aResultObject) throws Exception{
		int numParam 					= paramNum ;
		SerialiserMethod wSerialMethod	= getMethodSux(numParam, aResultObject.getClass(), aResultObject);
		if ( wSerialMethod != null ){
			unSerializedExec(aParamX3, wSerialMethod) ;
		}
	}
	
	/**
	 * Version-2 path: looks the parameter number up in the cached map. Numbers with no entry are
	 * skipped.
	 */
	public void unSerializeSux2( CStructParam aParamX3, int paramNum, Object aResultObject) throws Exception{
		// The map is built from the first parameter's result object. If it comes back empty it is
		// rebuilt on each later parameter.
		if ( serialmethodMap.size() == 0 ){
			serialmethodMap 			= getMethodSux2(0, aResultObject.getClass(), aResultObject);	
		}
		SerialiserMethod wSerialMethod	= serialmethodMap.get(paramNum);

		if ( wSerialMethod != null ){
			unSerializedExec(aParamX3, wSerialMethod) ;
		}
	}
}
