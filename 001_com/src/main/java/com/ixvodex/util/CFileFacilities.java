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
		try (RandomAccessFile wFile = new RandomAccessFile(aFile, "r")) {
			byte[] wBuffer = new byte[aLength];
			wFile.seek(aOffset);
			wFile.readFully(wBuffer);
			return wBuffer;
		}
	}

	public static String getFileDataString(File aFile) throws IOException {
		return new String(Files.readAllBytes(aFile.toPath()));
	}

	public static long getFileSize(File aFile) throws FileNotFoundException {
		if (!aFile.isFile()) throw new FileNotFoundException(aFile.getAbsolutePath());
		return aFile.length();
	}

	/** ----------------------------------
	 * @return the files of the folder aDirPath whose name ends with aSuffix, sorted by name
	 */
	public static ArrayList<File> listFiles(String aDirPath, String aSuffix) throws FileNotFoundException {
		File[] wFiles = new File(aDirPath).listFiles((aDir, aName) -> aName.endsWith(aSuffix));
		if (wFiles == null) throw new FileNotFoundException("No folder [" + aDirPath + "].");
		Arrays.sort(wFiles);
		return new ArrayList<>(Arrays.asList(wFiles));
	}

	public static void putFileData(File aFile, String aData) throws IOException {
		Files.write(aFile.toPath(), aData.getBytes());
	}

	public static void putFileData(String aFilePath, String aData, String aEncoding) throws IOException {
		Files.write(Paths.get(aFilePath), aData.getBytes(Charset.forName(aEncoding)));
	}
}
