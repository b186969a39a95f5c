/*
 * Settings read by CActivityLoggerBasic.newLogger to build a logger; the two setters let a copy be
 * given another name or file pattern.
 */
package com.ixvodex.util.logging;

/**
 * The settings of an activity log: its name, its files (a java.util.logging.FileHandler pattern)
 * and whether it is on.
 */
public interface IActivityConfig extends Cloneable {

	/**
	 * Redeclared public with this return type so a config can be copied without a cast.
	 */
	IActivityConfig clone();

	/** @return the number of rolling files */
	int getFileCount();

	/** @return the size limit of one file, in bytes */
	int getFileLimit();

	String getFilePattern();

	/** @return the lowest level logged, one of the IActivityLogger levels */
	int getLevel();

	String getName();

	boolean isOn();

	void setFilePattern(String aFilePattern);

	void setName(String aName);
}
