package com.zenvonor.x3.xml.serializer;

import com.ixvodex.util.CException;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.xml.serialiser.CXSerialiserHandlerXmlTo;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamClass;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamCollection;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Manage the serialization or unSerialization of the SPGM class 
 */
public class CXSerialiserHandlerSpgm extends CXSerialiserHandlerXmlTo<CStructParam>
{
  public CXSerialiserHandlerSpgm()
  {
    
  }
  
  public CXSerialiserHandlerSpgm(CXSerialiserSpgmDefault wSerialiser)
  {
    super();
    setSerialiser(wSerialiser);
  }
                  
  
  /**
   * convert text value recovered from array in response to corresponding type  
   * Without perform any casting because sometimes result required to be cast to primitive type like long want to "long" but we got "int" 
   * Must use "ConvertIn" and "ConvertOut" methods
   * @param wantClass the wanted type, built through its String constructor
   * @param value the received text value
   * @return the converted value
   * @throws Exception when the value can't be converted
   */
  private Object convertType(Class<?> wantClass,String value) throws Exception
  {
    // The text is normalised by convertOut, and the result's toString is passed to the type's
    // String constructor, so the caller gets the boxed wrapper rather than a primitive-sized
    // value. wantClass needs a public (String) constructor; otherwise getConstructor throws, the
    // types are traced and the exception is rethrown.
    Object wRealValue = CStructResu.convertOut(wantClass, value);
    try
    {
      
      Constructor<?> wContructor = wantClass.getConstructor(String.class);
      if (wContructor == null)
        throw new CCommException(-1,"can't unSerialized type String to " +wantClass.getSimpleName()); 
      Object wReturn = wContructor.newInstance(wRealValue.toString());
      
      return wReturn;
    }
    catch (Exception e)
    {
      trace("Exception wantClass "+ wantClass.getSimpleName()+ " value "+wRealValue);
      throw e;
    }
    
        
  }
  
  /**
   * Return true if the class is one of the authorized primary type  
   * String,Long,Integer,Short,Double,Boolean,Character,Byte,Float,BigDecimal,Date
   * byte[]
   * @return true when the simple name of the class is one of these types
   */
  protected boolean isSerialisedType(Class<?> aClass)
  {
    
    // Matching is by simple name, not by class identity, so a class with one of these names in any
    // package is accepted. Primitive types such as long have lower-case names and never match;
    // unSerialize handles them on their own.
    return
      "String".equals(aClass.getSimpleName()) || 
      "Long".equals(aClass.getSimpleName()) || 
      "Integer".equals(aClass.getSimpleName()) || 
      "Short".equals(aClass.getSimpleName()) || 
      "Double".equals(aClass.getSimpleName()) || 
      "Boolean".equals(aClass.getSimpleName()) || 
      "Character".equals(aClass.getSimpleName()) || 
      "Byte".equals(aClass.getSimpleName()) || 
      "Float".equals(aClass.getSimpleName()) || 
      "BigDecimal".equals(aClass.getSimpleName()) || 
      "Date".equals(aClass.getSimpleName()) || 
      "byte[]".equals(aClass.getSimpleName());
  
  }

  
  /**
   * This is the main method of the serialization process
   * For one annotation present on the field
   * o Get affected property values on the input object through reflexion
   * o Serialize them inside the document according to the Sage X3 syntax
   * 
   */
  @Override
  public Element serialize(Object aObjectToDump,Map<Integer,Object> mapFatherObject,Object alangReflec, List<Annotation> wAnn,Element aRootElt,Element aChildElement) throws Exception {
           
      // Nothing is written and null is returned when there is no DOM builder, no reflected target
      // or no annotation.
      if (getDomBuilder() == null)
        return null;
      if (alangReflec == null)
        return null;
      if (wAnn == null || wAnn.size() == 0)
        return null;
      
      Element wResultElt;
      try {
        
      
      wResultElt = null;     
      Object value=null;
      Method field=null;
      
     
      if (alangReflec instanceof Method) {
        field = (Method)alangReflec;
       
        // The getter is read once here, and its value feeds both the collection branch and the
        // resu children written after the loop. When alangReflec is a Class, value stays null and
        // no resu is written.
        value = field.invoke(aObjectToDump);
        
        
      }
      else if (alangReflec instanceof Class)
      {
        
      }
      // Each annotation may replace wResultElt, so the last one that sets it is the element that
      // receives the resu children.
      for(Annotation item : wAnn) {
        if (item instanceof X3Spgm) {
          
          trace("X3SPGM : Subprog="+((X3Spgm)item).subProg()+" Process="+((X3Spgm)item).traitement());
          // Reusing the caller's element adds attributes to an existing node instead of creating a
          // sibling.
          if (aChildElement != null)
          {
            wResultElt = aChildElement;
          }
          else
            wResultElt = getDomBuilder().createElement("spgm");
          // The id has the form "traitement:subProg".
          wResultElt.setAttribute("id", ((X3Spgm)item).traitement()+":" +((X3Spgm)item).subProg());
        }
        else if (item instanceof X3Param)
        {
          trace("X3PARAM : " + ((X3Param)item).id() + " dim="+((X3Param)item).dim() );          
          int nb=0;
          if (aChildElement != null)
          {            
            wResultElt = aChildElement;
            // A reused element keeps its existing nb count, while a new one starts at 0. Each
            // scalar resu appended later adds one.
            nb+=CXStringUtils.strToInt(wResultElt.getAttribute("nb"), 0);
          }
          else
            wResultElt = getDomBuilder().createElement("param");
          wResultElt.setAttribute("id", ((X3Param)item).id());
          wResultElt.setAttribute("typ",((X3Param)item).type());
          wResultElt.setAttribute("size",Integer.toString(((X3Param)item).size()));
          wResultElt.setAttribute("dim",Integer.toString(((X3Param)item).dim()));
          wResultElt.setAttribute("nb",Integer.toString(nb));
        }
        else if (item instanceof X3ParamCollection)
        {
          trace("X3PARAMCOLLECTION : " + ((X3ParamCollection)item).id() + " dim="+((X3ParamCollection)item).dim());
          if (aChildElement != null)
            wResultElt = aChildElement;
          else
            wResultElt = getDomBuilder().createElement("param");
            
          wResultElt.setAttribute("id", ((X3ParamCollection)item).id());   
          
          if (value instanceof List)
          {
            /**
             * When the dim is a numeric value we retrieve the dim of the current X3ParamCollection
             */
            String aValue = ((X3ParamCollection)item).dim();
            if (aValue != null)
            {
              // A numeric dim gives the larger of the declared dim and the list size. For example,
              // dim "10" gives 10 with 3 items and 12 with 12 items.
              int valueInt = CXStringUtils.strToInt(aValue, -1);
              if (valueInt != -1)
              {
                if (valueInt > ((List)value).size())
                  wResultElt.setAttribute("dim",Integer.toString(valueInt));
                else
                  wResultElt.setAttribute("dim",Integer.toString(((List)value).size()));
              }
              // When the method "dim()" is an empty we use the current size of the collection when present,
              // or we use the dim 1 when dim no defined
              else if(aValue.length() == 0)
              {
                // An empty dim gives the list size, or 1 for an empty list, so dim is never
                // written as 0.
                if (((List)value).size() != 0)
                  wResultElt.setAttribute("dim",Integer.toString(((List)value).size()));
                else
                  wResultElt.setAttribute("dim",Integer.toString(1));
              }
              /**
                * Otherwise the dim is the name of a getter on the object;
                * the collection it returns gives the dim
                */
              else 
              {
                String aParamName = aValue;
                Class<?> wClass = aObjectToDump.getClass();
                // The dim text is taken as the name of a public no-arg method. If no such method
                // exists, the exception is thrown to the caller. If the result is not a List, dim
                // is left unset.
                Method wField = wClass.getMethod(aParamName);
                Object aObject = wField.invoke(aObjectToDump);
                // Use the dim of the linked X3ParamCollection when the collection fits in it
                if (aObject instanceof List)
                {
                  int aSizeLink = ((List)aObject).size();
                  X3ParamCollection wAnnLink = wField.getAnnotation(X3ParamCollection.class);
                  // The linked collection's declared dim wins when its list fits in it. For
                  // example, linked dim "20" with 5 items gives "20". A non-numeric linked dim
                  // parses as -1, so the list size is used.
                  if (wAnnLink != null && aSizeLink <= CXStringUtils.strToInt(wAnnLink.dim(), -1))
                  {
                    wResultElt.setAttribute("dim",wAnnLink.dim());
                  }
                  else
                    wResultElt.setAttribute("dim",Integer.toString(aSizeLink));
                }
              }
            }// end if (aValue != null)
            wResultElt.setAttribute("typ",((X3ParamCollection)item).type()); 
            wResultElt.setAttribute("size",Integer.toString(((X3ParamCollection)item).size()));
            // nb starts at 0 here; the list branch below replaces it with the real count.
            wResultElt.setAttribute("nb","0");
          }
          else
            throw new CException(-1,"method "+((Method)alangReflec).getName()+" result must be not null ");
        }

        else if (item instanceof X3ParamObject)
        {
          
          // A single object is serialised as a sub-structure under the root element, with -1
          // passed for both the dim and the count.
          if (!((X3ParamObject)item).isCollection() && alangReflec instanceof Method)
          {            
            
            // extract the object associated to the param
            Class<?> wClass = ((Method)alangReflec).getReturnType();

            Object wObjectParam = ((Method)alangReflec).invoke(aObjectToDump);
            if (wObjectParam == null)
              throw new Exception("Can't serialize a 'null' object ["+((Method)alangReflec).getName()+"]"); 
                        
            getSerialiser().serializeSub(wObjectParam,mapFatherObject,((X3ParamObject)item).paramNum(),aRootElt,-1,-1);
          }
          else
          { 
            // Only the first type argument of the getter's generic return type is used. A raw List
            // gives no ParameterizedType and nothing is serialised.
            Type aType = ((Method)alangReflec).getGenericReturnType();
            Object aListO = value; 
            if (aType instanceof ParameterizedType)
            {
              Type[] wtype = ((ParameterizedType) aType).getActualTypeArguments();
              Type wType = wtype[0];
              if (wType instanceof Class )
              {
                Class<?> aArgumentType = (Class<?>)wType;
                {
                  // For one object
                  if (aListO != null && aListO instanceof List && ((List<?>)aListO).size() != 0)
                  {
                    for(Object wObjectParam : (List<?>)aListO) {
                      // dim is at least the list size; e.g. dim "3" with 5 items gives 5.
                      int dim = CXStringUtils.strToInt(((X3ParamObject)item).dim(), ((List<?>)aListO).size());          
                      if (((List<?>)aListO).size() > dim)
                        dim = ((List<?>)aListO).size();            
                      getSerialiser().serializeSub(wObjectParam,mapFatherObject,((X3ParamObject)item).paramNum(),aRootElt,dim,((List<?>)aListO).size());
                    }
                  }
                  // For an empty collection create an empty element...
                  else
                  {
                    // A null or empty collection still emits one structure, built from a default
                    // instance made with the argument type's public no-arg constructor. It carries
                    // the declared dim (0 when not numeric) and a count of 0.
                    Object wObjectParam = (Object)aArgumentType.newInstance();
                    getSerialiser().serializeSub(wObjectParam,mapFatherObject,((X3ParamObject)item).paramNum(),aRootElt,CXStringUtils.strToInt(((X3ParamObject)item).dim(), 0),0);              
                  }
                }
              }
            }
          }
        }

        
      }
      if (value!= null && wResultElt != null)
      {
        if (value instanceof Object && isSerialisedType(value.getClass()) )
        {
          Element wResuNode = getDomBuilder().createElement("resu");
          Object serializedValue=null;
          if (!"byte[]".equals(value.getClass().getSimpleName()))
          {
            serializedValue = CStructResu.convertIn(value);            
          }
          else
          {
            serializedValue = CStructResu.convertIn(value);            
          }
          wResuNode.setTextContent(serializedValue.toString());
          int nb = CXStringUtils.strToInt(wResultElt.getAttribute("nb"),0);
          nb+=1;
          wResultElt.setAttribute("nb",Integer.toString(nb));
          wResultElt.appendChild(wResuNode);
        }
        else if (value != null && value instanceof List)
        {
          int nbElem = 0;
          // Null items are skipped and not counted, and nb is overwritten with the number of
          // non-null items.
          for(Object itemList : (List<?>)value) {
            if (itemList != null)
            {
              Element wResuNode = getDomBuilder().createElement("resu");
              Object serializedValue = CStructResu.convertIn(itemList); 
              wResuNode.setTextContent(serializedValue.toString());
              wResultElt.appendChild(wResuNode);
              nbElem++;
            }
          }
          wResultElt.setAttribute("nb",Integer.toString(nbElem));
        }
      }
      
      return wResultElt;
      
      } // Fin du try
      catch (Exception e)
      {
        // Any failure in this method reaches the caller, so no parameter is silently left out.
        throw e;
      }
  }

  
  /**
   * Methodes pour le unSerialize
   */
  @Override
  public void unSerialize(Object aObjectToUnDump,Object alangReflec,CStructParam aObject, List<Annotation> wAnn) throws Exception {
          
    // wAnn is iterated without a null check.
    for(Annotation item : wAnn) {
      if (item instanceof X3Spgm) {
        /** Nothing to read for the subprogram itself */
      }
      else if (item instanceof X3Param)
      {
          if (alangReflec instanceof Method) {
          
            // The setter must take exactly one parameter, and the response value must be a String.
            String aValue = aObject.getResu().getValue();
            Method wmeth = (Method)alangReflec;
            Class<?> [] param = wmeth.getParameterTypes();
            assert (param.length == 1); 
            Class<?> pParamSimple = param[0];
            trace("method used : " + wmeth.getName());
            Object finalValue=null;
            // Primitives go straight through convertOut, as do Date, Character and byte[], the
            // latter from the raw bytes. Other listed types go through their String constructor.
            // Any other type leaves finalValue null, and the setter receives null.
            if (pParamSimple.isPrimitive())
            {
              finalValue = CStructResu.convertOut(pParamSimple, aValue);
              
            }
               
            else if (isSerialisedType(pParamSimple))
            {
              
              if (pParamSimple.getSimpleName().equals("Date") || pParamSimple.getSimpleName().equals("Character"))
              {
                finalValue = CStructResu.convertOut(pParamSimple, aValue);
              }
              else if (pParamSimple.getSimpleName().equals("byte[]"))
              {
                finalValue = CStructResu.convertOut(pParamSimple, aObject.getResu().getBytesValue());
              }
              else
                finalValue = convertType(pParamSimple,aValue);
            }
            
            trace("Set type : "+pParamSimple.getSimpleName() + " with value : "+finalValue );
            
            wmeth.invoke(aObjectToUnDump,finalValue);
          }
      }
      else if (item instanceof X3ParamCollection)
      {
        try {
          
          if (alangReflec instanceof Method) {
          
            String aValue = aObject.getResu().getValue();
            List wCol;
            int pNumPost = aObject.getParamPoste();
            
            Method wmeth = (Method)alangReflec;
            Type aType = wmeth.getGenericReturnType();
            
            Class<?> aDstClass = null;
            
            trace("method used : " + wmeth.getName());
            if (aType instanceof ParameterizedType)
            {
              Type[] wtype = ((ParameterizedType) aType).getActualTypeArguments();
               Type wType = wtype[0];
               if (wType instanceof Class )
               {
                 aDstClass = (Class)wType;
                 
               }
             }
            
             // Values are written into the list the getter returns and no setter is called, so the
             // getter has to return the object's own mutable list.
             wCol = (List)wmeth.invoke(aObjectToUnDump);
             if (wCol != null && aDstClass != null)
             {
               // Pads the list with the type's default until the position exists, then overwrites
               // that slot. For example, with size 2 and position 4, three defaults are added at
               // indices 2, 3 and 4, and index 4 then receives the value.
               Object defaultValue = CStructResu.convertOut(aDstClass, null);
               Object aValueF = CStructResu.convertOut(aDstClass, aValue);
               if (wCol.size() <= pNumPost)
               {
                  while(wCol.size() <= pNumPost)
                  {
                    wCol.add(defaultValue);
                  }
               }
               if (wCol.size() == 0)
                 wCol.add(pNumPost, aValueF);
               else
                 wCol.set(pNumPost, aValueF);
             }  
          
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
          // Wraps any failure with the method name and passes the original exception as an
          // argument.
          throw new CException(-1,"Probleme d'invocation de la methode pour la deserialisation d'une collection\n method  "+ ((Method)alangReflec).getName() ,new Object[]{e});
        
        }  
      }
      else if (item instanceof X3ParamObject)
      {
        
        Object aSubObject=null;
        
        if (alangReflec instanceof Method) {
          Object aResultObject = ((Method)alangReflec).invoke(aObjectToUnDump);
          
          if (((X3ParamObject)item).isCollection() && aResultObject instanceof List)
          {
            
            int numPost = aObject.getParamPoste();
            // Reuses the element already at this position. Otherwise a new instance is appended at
            // the end, not at numPost, so positions stay aligned only when they arrive in order.
            if ( ((List)aResultObject).size() > numPost )
              aSubObject = ((List)aResultObject).get(numPost);
            else
            {
              //create an object and fill the List
              Type aType = ((Method)alangReflec).getGenericReturnType();
                              
              if (aType instanceof ParameterizedType)
              {
                Type[] wtype = ((ParameterizedType) aType).getActualTypeArguments();
                 Type wType = wtype[0];
                 if (wType instanceof Class )
                 {
                   Class<?> aArgumentType = (Class<?>)wType;
                   aSubObject = aArgumentType.newInstance();
                   ((List)aResultObject).add(aSubObject);
                   
                 }
              }
            }
            
          }
          else if (aResultObject != null)
            aSubObject = aResultObject;
          // no object yet: create one from the return type
          else
            aSubObject = (Object)((Method)alangReflec).getReturnType().newInstance();
          
          if (aSubObject != null)
          {
            // The position is relative to the annotation's base. For example, getParamNum 7 with
            // paramNum 5 gives 2.
            int paramNum = aObject.getParamNum()-((X3ParamObject)item).paramNum();
            
            // Only sub-objects whose class carries X3ParamClass are filled from the response.
            X3ParamClass wAnnCl = aSubObject.getClass().getAnnotation(X3ParamClass.class);
            if (wAnnCl != null)
            {
              ((CXSerialiserSpgmDefault)getSerialiser()).unSerializeOld(aObject, paramNum, aSubObject);
            }
          }
        }
      }

      
    }
       
  }
}
