package com.ixvodex.x3web.servlet.multipart.oreilly;

import java.io.File;

/**
 * Interface to specify a policy to rename files as they are uploaded.
 */
public interface FileRenamePolicy {

	/**
	 * Takes a file and returns the file to use in its place.
	 *
	 * @param f The original file
	 * @return  the renamed file
	 */
	File rename(File f);
}
