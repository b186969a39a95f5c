/*
 * One node of a connection state machine: it holds its ESTATE, segment kind and segment factory,
 * and names the states that may follow it. Those followers are resolved through the owning
 * CListOfState on the first getNext call and cached in listNext. getNext picks the follower
 * matching a condition string, or the only follower when no condition is given.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.x3.comm.protocol.ISegmentFactory;

import java.util.Map;
import java.util.TreeMap;

/**
 *
 * C'est la classe qui represente l'état de la connexion.
 *
 */
public class State implements IState {

	ISegmentFactory segmentFactory;

	IState.SEGMENTKIND segmenkind;

	IState.ESTATE state;

	String name;

	/**
	 * Stays empty until getNext fills it. Keys are the resolved states' own names, so a condition
	 * must equal a follower's name to match it.
	 */
	Map<String, State> listNext;

	String nextName;

	CListOfState listState;

	public State(CListOfState alistState, String name, IState.ESTATE state, IState.SEGMENTKIND segKind,
			ISegmentFactory factorySegment) {
		this(alistState, name, state, segKind, factorySegment, null);
	}

	public State(CListOfState alistState, String name, IState.ESTATE state, IState.SEGMENTKIND segKind,
			ISegmentFactory factorySegment, String next) {

		this.state = state;

		this.name = name;

		this.segmenkind = segKind;

		this.segmentFactory = factorySegment;

		this.nextName = next;

		this.listNext = new TreeMap<>();

		this.listState = alistState;

	}

	public String getName() {
		return this.name;
	}

	public State getNext() {
		return this.getNext(null);
	}

	/**
	 * Resolution runs only while listNext is empty, so each name is looked up once. Example:
	 * nextName "A;B" gives two entries, and getNext("B") returns state B; nextName "A" gives one
	 * entry, which getNext() returns.
	 */
	public State getNext(String aValue) {

		// nextName peut contenir plusieurs états séparés par ';'
		if (this.listNext != null && this.listNext.size() == 0 && this.nextName != null) {

			if (this.nextName.contains(";")) {
				for (String item : this.nextName.split(";")) {
					final State wState = this.listState.findState(item);
					this.listNext.put(wState.getName(), wState);
				}
			} else {
				final State wState = this.listState.findState(this.nextName);
				this.listNext.put(wState.getName(), wState);
			}
		}

		return this.getStateFromCondition(aValue);
	}

	@Override
	public ISegmentFactory getSegmentFactory() {
		return this.segmentFactory;
	}

	@Override
	public IState.SEGMENTKIND getSegmentKind() {
		return this.segmenkind;
	}

	@Override
	public IState.ESTATE getState() {
		return this.state;
	}

	private State getStateFromCondition(String aCondition) {

		// A null condition is answered this way only when there is exactly one follower; the loop
		// just takes that single value.
		if (aCondition == null && this.listNext.size() == 1) {
			State nextToReturn = null;
			for (final State next : this.listNext.values()) {
				nextToReturn = next;
			}
			return nextToReturn;
		}

		return this.listNext.get(aCondition);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSegmenkind(IState.SEGMENTKIND segmenkind) {
		this.segmenkind = segmenkind;
	}

	public void setSegmentFactory(ISegmentFactory segmentFactory) {
		this.segmentFactory = segmentFactory;
	}

	public void setState(IState.ESTATE state) {
		this.state = state;
	}
}
