/*
 * Loads a protocol's named states from an XML resource chosen by comm client kind, and keeps one
 * list per client kind and protocol number. Each segment element becomes a State keyed by its
 * name, and the one marked with a start element becomes the start state. Each State gets a
 * reference to this list along with the name of its next state.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.xml.CDomException;
import com.ixvodex.x3.comm.util.ICommClient;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CListOfState {
/**
 * Keyed by state name, so a repeated name replaces the earlier state.
 */
private  Map<String, State> listState = new TreeMap<String, State>();
private int protocolNum;
private String commClientkind;
private State startState;


public static CListOfState getListOfState(int protocolNum,ICommClient aCommClient) {
	// The key is the client's simple class name, so every instance of one client class shares a
	// single resource and cache entry.
	return getListOfState(protocolNum,aCommClient.getClass().getSimpleName());
}

/**
 * Shared by all callers and created on the first lookup.
 */
private static Map<String,CListOfState> sMapOfListState;

public static CListOfState getListOfState(int protocolNum,String aCommClient) {
	if (sMapOfListState==null) sMapOfListState= new TreeMap<String,CListOfState>();
	// For example, client "Foo" with protocol 3 gives the key "Foo+3", and a later call with the
	// same pair returns the cached list without loading it again.
	String mapKey=aCommClient+"+"+protocolNum;
	CListOfState wListState=sMapOfListState.get(mapKey);
	if (wListState==null) {
		wListState=new CListOfState(protocolNum,aCommClient);
		sMapOfListState.put(mapKey, wListState);
	
	} 
	return wListState;
	
}
	
	private CListOfState(int protocolNum,String aCommClientkind) {
	this.protocolNum=protocolNum;
	this.commClientkind=aCommClientkind;
	// Loading runs inside the constructor, so a list is already filled when it is put in the
	// cache.
	load();
	}
	
public void load() {
	try {
		// The resource is named after the client kind with a .properties suffix but is parsed as
		// an XML DOM.
		CXDomUtils wDocument=new CXDomUtils(CListOfState.class.getClassLoader().getResourceAsStream("com/ixvodex/x3/comm/protocol/defs2/prop/automate/"+commClientkind+".properties"));
		Element rootElement=wDocument.getDom().getDocumentElement();
		// getElementsByTagName searches all descendants, and each child lookup below takes only
		// the first match.
		NodeList wnodeList=rootElement.getElementsByTagName("segment");
		for (int i=0;i<wnodeList.getLength();i++) {
			Node item=wnodeList.item(i);
			if (item instanceof Element) {
				Element elem=(Element) item;
				String name=null;
				String nextNode=null;
				// Child elements that are missing leave their field null.
				IState.STATE state=null;
				String start=null;
				IState.SEGMENTKIND segKind=null;
				String itemStr=null;
				NodeList wItems=elem.getElementsByTagName("name");
				if (wItems.getLength()>=1) {
					itemStr=wItems.item(0).getTextContent();
					name=itemStr;
				}
				wItems=elem.getElementsByTagName("next");
				if (wItems.getLength()>=1) {
					itemStr=wItems.item(0).getTextContent();
					nextNode=itemStr;
				}
				wItems=elem.getElementsByTagName("state");
				if (wItems.getLength()>=1) {
					itemStr=wItems.item(0).getTextContent();
					if (itemStr!=null)
						state=IState.STATE.getState(itemStr);
				}
				wItems=elem.getElementsByTagName("start");
				if (wItems.getLength()>=1) {
					itemStr=wItems.item(0).getTextContent();
					start=itemStr;
				}
				wItems=elem.getElementsByTagName("segKind");
				if (wItems.getLength()>=1) {
					itemStr=wItems.item(0).getTextContent();
					if (itemStr!=null)
						segKind=IState.SEGMENTKIND.getKind(itemStr);
				}
				System.out.println("name "+name);
				State wstate=new State(this,name,state,segKind,segKind.getFactory(),nextNode);
				// Any start element counts, even an empty one; if several segments have one, the
				// last parsed wins.
				if (start!=null) {
					this.startState=wstate;
				}
				listState.put(name, wstate);
			}
		}
	} catch (CDomException e) {
		// Errors are only printed, and states parsed before the failure stay in the list.
		e.printStackTrace();
	}catch (Exception e) {
		e.printStackTrace();
	}
}

public State findState(String name) {
	return listState.get(name);
}

public State getStartState() {
	return startState;
}

public void setStartState(State startState) {
	this.startState = startState;
}

}
