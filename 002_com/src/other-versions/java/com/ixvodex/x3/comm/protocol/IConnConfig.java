package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.IDescriber;

/**
 * fournit les paramètres principaux de la configuration de la connection X3
 */
public interface IConnConfig
extends IDescriber, ITraceDescriber {

	/**
	 * Typed null, usable where no configuration is given.
	 */
	static final IConnConfig NULLCONFIG = null;

	static final int X3CLI_DEFAULT_MAX_CYCLE_ACCEPTED_LENERR = 10;
	/**
	 * Default for getReadSegDuration, in milliseconds: 60000 ms is one minute.
	 */
	static final int X3CLI_DEFAULT_MAX_READSEG_DURATION = 60000;
	static final int X3CLI_DEFAULT_NB_TOLERATED_LENERR = 120;
	/**
	 * Defaults for the three sleep durations returned by the getSlepp methods, matching the
	 * x3cli.sleep keys below.
	 */
	static final float X3CLI_DEFAULT_SLEEPDURATION_MINI = (float) 0.2;
	static final float X3CLI_DEFAULT_SLEEPDURATION_NOSEG = (float) 1.0;
	static final float X3CLI_DEFAULT_SLEEPDURATION_ONERR = (float) 5.0;
	/**
	 * Configuration keys; each falls back to the matching X3CLI_DEFAULT_ constant above.
	 */
	static final String X3CLI_MAX_CYCLE_ACCEPTED_LENERR = "x3cli.max.cycle.accepted.seg.length.error";
	static final String X3CLI_MAX_READSEG_DURATION = "x3cli.max.readseg.duration";
	static final String X3CLI_NB_TOLERATED_LENERR = "x3cli.nb.tolerated.seg.length.error";
	static final String X3CLI_SLEEP_MINI = "x3cli.sleep.mini";
	static final String X3CLI_SLEEP_NOSEG = "x3cli.sleep.no.segment";
	static final String X3CLI_SLEEP_ONERR = "x3cli.sleep.on.error";

	int getConfigProtocolNum();

	int getMaxCycleAcceptedLengthErr();

	int getNbToleratedLengthErr();

	/**
	 * getReadSegDuration retourne en ms (milliseconde) la durée du service longpoll dans la superfonction
	 * @return la durée en ms
	 */
	int getReadSegDuration();

	float getSleppDurationOnErr();

	float getSleppDurationMini();

	float getSleppDurationNoSeg();
}
