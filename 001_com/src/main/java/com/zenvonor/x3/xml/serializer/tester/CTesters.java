/*
 * Console check that loads the state list for a fixed numeric key and client name, then prints the
 * start state's name, segment kind and state.
 */
package com.zenvonor.x3.xml.serializer.tester;

import com.zenvonor.x3.comm.protocol.CListOfState;
import com.zenvonor.x3.comm.protocol.State;

public class CTesters {

	public static void main(String[] args) {
		CListOfState wListOfState = CListOfState
				.getListOfState(150067, "IIxvodexClient");

		State startState = wListOfState.getStartState();

		System.out.println("name : " + startState.getName());
		System.out.println("segkind : " + startState.getSegmentKind().name());
		System.out.println("state : " + startState.getState().name());

	}
}
