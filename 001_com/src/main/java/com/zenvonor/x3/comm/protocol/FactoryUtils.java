/*
 * Returns the segment factory for a segment kind, one shared instance per kind held in static
 * fields. Each getFactory call first runs initFactory, which builds all nine factories together on
 * the first call and does nothing afterwards, so later calls get the same objects back. A kind
 * that matches no branch of the if chain, such as null, yields null.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegmentActionFactory;
import com.ixvodex.x3.comm.protocol.CSegmentBinaryFactory;
import com.ixvodex.x3.comm.protocol.CSegmentFactory;
import com.ixvodex.x3.comm.protocol.CSegmentFlowFactory;
import com.ixvodex.x3.comm.protocol.CSegmentLaunchFactory;
import com.ixvodex.x3.comm.protocol.CSegmentLineFactory;
import com.ixvodex.x3.comm.protocol.CSegmentNodeFactory;
import com.ixvodex.x3.comm.protocol.CSegmentReplyBinByteFactory;
import com.ixvodex.x3.comm.protocol.CSegmentReplyBinShortFactory;
import com.ixvodex.x3.comm.protocol.CSegmentReplyPropertiesFactory;

/**
 *
 * C'est une classe utilitaire qui permet de retrouver l'instance de la factory du segment
 *
 */
public class FactoryUtils {

	private static CSegmentActionFactory action;

	private static CSegmentBinaryFactory bin;

	private static CSegmentFlowFactory flow;

	private static CSegmentLaunchFactory launch;

	private static CSegmentLineFactory line;

	private static CSegmentNodeFactory node;

	private static CSegmentReplyBinByteFactory replybyte;

	private static CSegmentReplyPropertiesFactory replyProp;

	private static CSegmentReplyBinShortFactory replyShort;

	/**
	 * Each of the nine SEGMENTKIND constants has its own branch, and the result is the stored
	 * instance, so every caller asking for a kind gets the same factory object.
	 */
	public static CSegmentFactory getFactory(IState.SEGMENTKIND akind) {

		CSegmentFactory factory = null;

		initFactory();

		if (akind == IState.SEGMENTKIND.SEGACTION) {
			factory = action;
		} else if (akind == IState.SEGMENTKIND.SEGBIN) {
			factory = bin;
		} else if (akind == IState.SEGMENTKIND.LAUNCH) {
			factory = launch;
		} else if (akind == IState.SEGMENTKIND.SEGREPLYBYTE) {
			factory = replybyte;
		} else if (akind == IState.SEGMENTKIND.LINE) {
			factory = line;
		} else if (akind == IState.SEGMENTKIND.SEGREPLYSHORT) {
			factory = replyShort;
		} else if (akind == IState.SEGMENTKIND.SEGREPLYPROP) {
			factory = replyProp;
		} else if (akind == IState.SEGMENTKIND.SEGNODE) {
			factory = node;
		} else if (akind == IState.SEGMENTKIND.FLOW) {
			factory = flow;
		}
		
		return factory;
	}

	private static void initFactory() {
		// node is the only field tested; its being null is what marks the set as not yet built,
		// and the other eight fields are assigned in the same block right after it.
		if (node == null) {

			// One tracer instance from CTracerNull is passed to every factory.
			final ITracer tracer = CTracerNull.getInstance();

			node = new CSegmentNodeFactory(tracer);

			bin = new CSegmentBinaryFactory(tracer);

			action = new CSegmentActionFactory(tracer);

			launch = new CSegmentLaunchFactory(tracer);

			line = new CSegmentLineFactory(tracer);

			replybyte = new CSegmentReplyBinByteFactory(tracer);

			replyShort = new CSegmentReplyBinShortFactory(tracer);

			replyProp = new CSegmentReplyPropertiesFactory(tracer);
			
			flow = new CSegmentFlowFactory(tracer);

		}

	}
}
