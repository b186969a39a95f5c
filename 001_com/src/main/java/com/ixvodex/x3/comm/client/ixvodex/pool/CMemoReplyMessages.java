/*
 * Collects reply message strings in insertion order and joins them into one numbered text block.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import java.util.ArrayList;

class CMemoReplyMessages extends ArrayList<String>
	{
	/**
	 * Serial UID.
	 */
	private static final long serialVersionUID = 5793779083116577116L;

	String getMessages()
		{
		StringBuilder wSB = new StringBuilder();
		int wMax = this.size();
		for (int wI = 0; wI < wMax; wI++)
			{
			if (wI > 0)
				wSB.append('\n');
			// Numbers are 1-based on their own line, so messages "a" and "b" give
			// "(1)\na\n(2)\nb"; an empty list gives "".
			wSB.append('(').append(wI + 1).append(')').append('\n')
					.append(this.get(wI));
			}
		return wSB.toString();
		}
	}
