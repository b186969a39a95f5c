/*
 * Static helpers over java.io and java.nio that read a whole file or a byte range of it, write
 * bytes or text, list, copy and delete the files of a folder, and create folders. Text without an
 * explicit charset goes through the platform default charset both ways, so text written by
 * putFileData(File, String) reads back the same with getFileDataString only under the same
 * default. The two listFiles methods share the sort by path and the exception for a missing
 * folder. delFiles reuses the filtered listing, whose name test lives in isNameFiltered. No state
 * is kept between calls.
 */
package com.ixvodex.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads, writes and lists files. Texts without an encoding are in the default encoding of the
 * platform.
 */
public class CFileFacilities {

	public static byte[] getFileData(String aFilePath) throws IOException {
		return Files.readAllBytes(Paths.get(aFilePath));
	}

	/** ----------------------------------
	 * @return the aLength bytes of aFile from the offset aOffset
	 */
	public static byte[] getFileData(File aFile, int aOffset, int aLength) throws IOException {
		// Opened read-only and closed by try-with-resources even when seek or readFully fails.
		// readFully throws EOFException when fewer than aLength bytes follow aOffset, so the
		// buffer is returned only when full; a seek past the end does not fail by itself but makes
		// that read fail.
		try (RandomAccessFile wFile = new RandomAccessFile(aFile, "r")) {
			byte[] wBuffer = new byte[aLength];
			wFile.seek(aOffset);
			wFile.readFully(wBuffer);
			return wBuffer;
		}
	}

	public static String getFileDataString(File aFile) throws IOException {
		// The bytes are decoded with the platform default charset, the same one putFileData(File,
		// String) encodes with.
		return new String(Files.readAllBytes(aFile.toPath()));
	}

	public static String getFileDataString(String aFilePath) throws IOException {
		return getFileDataString(new File(aFilePath));
	}

	public static long getFileSize(File aFile) throws FileNotFoundException {
		// File.length returns 0 for a missing path, so a path that is not a file (missing or a
		// folder) becomes an exception instead of a size of 0.
		if (!aFile.isFile()) throw new FileNotFoundException(aFile.getAbsolutePath());
		return aFile.length();
	}

	/** ----------------------------------
	 * @param aSuffix a suffix (".txt"), or several separated by spaces; one with '*' or '?' is a
	 *        pattern the whole name must match ("*.xml")
	 * @return the files of the folder aDirPath whose name ends with (or matches) one of aSuffix,
	 *         sorted by name
	 */
	public static ArrayList<File> listFiles(String aDirPath, String aSuffix) throws FileNotFoundException {
		// The filter only tests names, so a subfolder whose name matches is listed too, unlike
		// listFiles(String), which keeps plain files only.
		File[] wFiles = new File(aDirPath).listFiles((aDir, aName) -> isNameFiltered(aName, aSuffix));
		// File.listFiles returns null when the path is not a folder or cannot be read.
		if (wFiles == null) throw new FileNotFoundException("No folder [" + aDirPath + "].");
		// File ordering compares the paths, so within one folder the order is that of the names;
		// whether case counts depends on the file system.
		Arrays.sort(wFiles);
		return new ArrayList<>(Arrays.asList(wFiles));
	}

	public static void putFileData(File aFile, String aData) throws IOException {
		Files.write(aFile.toPath(), aData.getBytes());
	}

	public static void putFileData(String aFilePath, byte[] aData) throws IOException {
		Files.write(Paths.get(aFilePath), aData);
	}

	public static void putFileData(String aFilePath, String aData, String aEncoding) throws IOException {
		Files.write(Paths.get(aFilePath), aData.getBytes(Charset.forName(aEncoding)));
	}

	/** ----------------------------------
	 * Creates the folder aDir and its missing parents.
	 *
	 * @return true if the folder exists at the end
	 */
	public static boolean addFolder(File aDir) {
		// An existing folder answers true at once; mkdirs is tried only otherwise and returns
		// false if any level could not be made or a plain file holds the path.
		return aDir.isDirectory() || aDir.mkdirs();
	}

	public static boolean addFolder(String aDirPath) {
		return addFolder(new File(aDirPath));
	}

	/** ----------------------------------
	 * @return the path of the file aFileName of the folder aDirPath
	 */
	public static String calcFilePath(String aDirPath, String aFileName) {
		return new File(aDirPath, aFileName).getPath();
	}

	/** ----------------------------------
	 * Copies aSrc in aDst (replaced if it exists).
	 *
	 * @throws CFacilitiesException 102 if it can't be copied
	 */
	public static void copyFileData(File aSrc, File aDst) throws CFacilitiesException {
		try {
			// REPLACE_EXISTING overwrites aDst; without it an existing target would make
			// Files.copy fail.
			Files.copy(aSrc.toPath(), aDst.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// Only the text of the IOException goes into the message; the cause itself is not
			// kept.
			throw new CFacilitiesException(102, "can't copy [" + aSrc + "] to [" + aDst + "] " + e);
		}
	}

	/** ----------------------------------
	 * @return true if aFile was deleted
	 */
	public static boolean delFile(File aFile) {
		return aFile.delete();
	}

	/** ----------------------------------
	 * Deletes the files of the folder aDirPath that listFiles(aDirPath, aFilter) gives.
	 *
	 * @return the deleted files
	 */
	public static ArrayList<File> delFiles(String aDirPath, String aFilter) throws IOException {
		ArrayList<File> wDeleted = new ArrayList<>();
		// Files are deleted one by one in name order. If Files.delete throws, the files before it
		// stay deleted and the exception ends the call without returning the list.
		for (File wFile : listFiles(aDirPath, aFilter)) {
			Files.delete(wFile.toPath());
			wDeleted.add(wFile);
		}
		return wDeleted;
	}

	/** ----------------------------------
	 * @return the aLength characters of the file aFilePath from the offset aOffset
	 */
	public static String getFileDataString(String aFilePath, int aOffset, int aLength) throws IOException {
		// aOffset and aLength count bytes, and the range is decoded with the default charset. With
		// a multi-byte charset the number of characters can differ, and a character split at
		// either end decodes as a replacement character.
		return new String(getFileData(new File(aFilePath), aOffset, aLength));
	}

	public static long getFileSize(String aFilePath) throws FileNotFoundException {
		return getFileSize(new File(aFilePath));
	}

	public static boolean isFileExist(File aFile) {
		return aFile.isFile();
	}

	public static boolean isFolderExist(String aDirPath) {
		return new File(aDirPath).isDirectory();
	}

	private static boolean isNameFiltered(String aName, String aFilter) {
		// aFilter is cut on single spaces: ".txt .log" tests ".txt" then ".log" and stops at the
		// first part that accepts the name. An empty part, as in an empty aFilter or two spaces in
		// a row, ends every name and so lets it through.
		for (String wPart : aFilter.split(" ")) {
			// A part with '*' or '?' becomes a regex matched on the whole name: '.' is escaped
			// first, then '?' gives any one character and '*' any run, so "*.xml" becomes
			// ".*\.xml". Any other part is a plain suffix.
			if (wPart.indexOf('*') < 0 && wPart.indexOf('?') < 0 ? aName.endsWith(wPart)
					: aName.matches(wPart.replace(".", "\\.").replace("?", ".").replace("*", ".*")))
				return true;
		}
		return false;
	}

	public static void putFileData(String aFilePath, String aData) throws IOException {
		putFileData(new File(aFilePath), aData);
	}

	public static void putFileData(File aFile, String aData, String aEncoding) throws IOException {
		Files.write(aFile.toPath(), aData.getBytes(Charset.forName(aEncoding)));
	}

	/** ----------------------------------
	 * @return the last aLength characters of the file aFilePath (the whole file if shorter)
	 */
	public static String tailFileDataString(String aFilePath, int aLength) throws IOException {
		File wFile = new File(aFilePath);
		// getFileSize throws FileNotFoundException first when the path is not a file.
		long wSize = getFileSize(wFile);
		// The tail is counted in bytes. With a 100-byte file and aLength 30, wLength is 30 and
		// reading starts at 70; with a 10-byte file, wLength is 10 and reading starts at 0.
		int wLength = (int) Math.min(wSize, aLength);
		return new String(getFileData(wFile, (int) (wSize - wLength), wLength));
	}

	/** ----
	 * @return all the files of the folder aDirPath, sorted by name
	 */
	public static ArrayList<File> listFiles(String aDirPath) throws FileNotFoundException {
		// File::isFile keeps plain files only, so subfolders are left out.
		File[] wFiles = new File(aDirPath).listFiles(File::isFile);
		if (wFiles == null) throw new FileNotFoundException("No folder [" + aDirPath + "].");
		Arrays.sort(wFiles);
		return new ArrayList<>(Arrays.asList(wFiles));
	}

	public static byte[] getFileData(File aFile) throws IOException {
		return java.nio.file.Files.readAllBytes(aFile.toPath());
	}
}
