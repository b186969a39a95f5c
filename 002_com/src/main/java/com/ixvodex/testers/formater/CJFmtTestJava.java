/*
 * Times, in milliseconds, filling and then reading four collection types with Integer values,
 * printing one line per phase. Each block stores wNbPut entries, then performs wNbGet reads at i
 * modulo wNbPut. With 10000 entries and 1000000 reads, every entry is read 100 times.
 */
package com.ixvodex.testers.formater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class to time put/get on a set of java collections
 */
public class CJFmtTestJava {

  /**
   * Constructor 
   *
   */
  public CJFmtTestJava() {
  }
  
  public static void main(String[] args) {
    
    int wNbPut=10000;
    int wNbGet=1000000;
    // The first start time is taken before the HashMap is created, so its construction counts
    // toward the first put timing.
    double wStart= System.currentTimeMillis(),wTime;
    
    // HashMap
    HashMap<Integer, Integer> wHahsMap=new HashMap<Integer, Integer>();
    int i;
    for (i=0; i<wNbPut; i++)
      wHahsMap.put(new Integer(i), new Integer(i));
    wTime=System.currentTimeMillis()-wStart;
    System.out.println("Put HahsMap ["+wNbPut+"]="+wTime);
    wStart= System.currentTimeMillis();
    for (i=0; i<wNbGet; i++)
      wHahsMap.get(new Integer(i%wNbPut));
    wTime=System.currentTimeMillis()-wStart;
    System.out.println("Get HahsMap ["+wNbPut+"]="+wTime);
    // Dropping the reference leaves the filled map unreachable from here before the next
    // collection is timed.
    wHahsMap=null;
    
      
    // Hashtable
    wStart= System.currentTimeMillis();    
    Hashtable<Integer, Integer> wHashTable=new Hashtable<Integer, Integer>();
    for (i=0; i<wNbPut; i++)
      wHashTable.put(new Integer(i), new Integer(i));
    wTime=System.currentTimeMillis()-wStart;
    System.out.println("Put Hashtable ["+wNbPut+"]="+wTime);
    wStart= System.currentTimeMillis();
    for (i=0; i<wNbGet; i++)
      wHashTable.get(new Integer(i%wNbPut));
    wTime=System.currentTimeMillis()-wStart;
    System.out.println("Get Hashtable ["+wNbPut+"]="+wTime);
    wHashTable=null;
    
    // Vector
    wStart= System.currentTimeMillis();    
    Vector<Integer> wVector=new Vector<Integer>();
    for (i=0; i<wNbPut; i++)
      wVector.add(new Integer(i));
    wTime=System.currentTimeMillis()-wStart;
    System.out.println("Put Vector ["+wNbPut+"]="+wTime);
    wStart= System.currentTimeMillis();
    for (i=0; i<wNbGet; i++)
      wVector.get(i%wNbPut);
    wTime=System.currentTimeMillis()-wStart;
    System.out.println("Get Vector ["+wNbPut+"]="+wTime);
    wVector=null;

    // ArrayList
    wStart= System.currentTimeMillis();    
    ArrayList<Integer> wArrayList=new ArrayList<Integer>();
    for (i=0; i<wNbPut; i++)
      wArrayList.add(new Integer(i));
    wTime=System.currentTimeMillis()-wStart;
    System.out.println("Put ArrayList ["+wNbPut+"]="+wTime);
    wStart= System.currentTimeMillis();
    for (i=0; i<wNbGet; i++)
      wArrayList.get(i%wNbPut);
    wTime=System.currentTimeMillis()-wStart;
    System.out.println("Get ArrayList ["+wNbPut+"]="+wTime);
    wArrayList=null;
  }

}
