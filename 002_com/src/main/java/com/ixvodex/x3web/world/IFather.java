package com.ixvodex.x3web.world;

/**
 * Definition of heredity behavior
 */
public interface IFather {

	/**
	 * Return all children for the  current object
	 * 
	 * @return	Children list
	 */
	public CChildList<?, ?> getChildren();

	/**
	 * Test if any children exist for the current object
	 * 
	 * @return	True if at least one child exist, false otherwise
	 */
	public boolean hasChildren();
}
