/*
 * Describes a connection state through its factory, segment kind and ESTATE, and holds two
 * name-to-constant lookup maps. Each ESTATE and SEGMENTKIND constant puts itself in its map under
 * its given name when it is built. getState and getKind then turn a string back into a constant,
 * or null for an unknown name.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.x3.comm.protocol.CSegmentFactory;
import com.ixvodex.x3.comm.protocol.ISegmentFactory;

import java.util.Map;
import java.util.TreeMap;

/**
 * Etat d'une connexion : type de segment, factory et état.
 *
 */
public interface IState {

	public enum ESTATE {
		CLOSE("CLOSE"),
		FATAL("FATAL"),
		READ("READ"),
		WAIT("WAIT"),
		WRITE("WRITE");

		public static ESTATE getState(String aName) {
			return IState.mapState.get(aName);
		}

		ESTATE(String name) {
			if (IState.mapState != null) {
				IState.mapState.put(name, this);
			}
		}
	}

	public enum SEGMENTKIND {
		FLOW("FLOW"), LAUNCH("LAUNCH"), LINE("LINE"), SEGACTION("SEGACTION"), SEGBIN("SEGBIN", 4), SEGNODE(
				"SEGNODE"), SEGREPLYBYTE("SEGREPLYBYTE"), SEGREPLYPROP("SEGREPLYPROP"), SEGREPLYSHORT("SEGREPLYSHORT");

		public static SEGMENTKIND getKind(String aName) {
			return IState.mapkind.get(aName);

		}

		/**
		 * Stays -1 except for SEGBIN, which is built with 4. The setter changes the one shared
		 * enum constant for every user.
		 */
		private int completeSize;

		SEGMENTKIND(String name) {
			this.completeSize = -1;
			if (IState.mapkind != null) {
				IState.mapkind.put(name, this);
			}
		}

		SEGMENTKIND(String name, int completeSize) {
			this(name);
			this.completeSize = completeSize;
		}

		public int getCompleteSize() {
			return this.completeSize;
		}

		/**
		 * Delegates to FactoryUtils, which hands out one shared factory per kind.
		 */
		public CSegmentFactory getFactory() {
			return FactoryUtils.getFactory(this);
		}

		public void setCompleteSize(int completeSize) {
			this.completeSize = completeSize;
		}

	}

	static final Map<String, SEGMENTKIND> mapkind = new TreeMap<>();

	static final Map<String, IState.ESTATE> mapState = new TreeMap<>();

	public ISegmentFactory getSegmentFactory();

	public SEGMENTKIND getSegmentKind();

	public IState.ESTATE getState();
}
