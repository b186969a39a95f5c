/*
 * The constructor parses the whole request with commons-fileupload, and the getters then answer
 * field and file lookups from the two tables it filled. Fields are collected in a first pass, so
 * the xTYPE value is known before any file is handled. Each file is then written to the save
 * folder and wrapped in an UploadedFile, which gets that type, the bytes and the original name. If
 * building an UploadedFile throws, the file just written is deleted and the exception leaves the
 * constructor.
 */
package com.ixvodex.x3web.servlet.multipart;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3web.servlet.multipart.oreilly.FilePart;
import com.ixvodex.x3web.servlet.multipart.oreilly.FileRenamePolicy;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A multipart/form-data request read at once (commons-fileupload): its fields, and its files
 * written in the save folder. The field xTYPE "image" asks the files to be images (see
 * UploadedFile).
 */
public class MultipartRequest {

	/**
	 * Maps a file field name to its upload; a second file under the same field name replaces the
	 * first.
	 */
	private final Hashtable<String, UploadedFile> pFiles = new Hashtable<>();
	/**
	 * Maps a field name to all its values in arrival order, so repeated fields keep every value.
	 */
	private final Hashtable<String, Vector<String>> pParameters = new Hashtable<>();

	/** ----
	 * @param aMaxPostSize the most bytes the request may hold
	 * @param aEncoding the encoding of the fields and of the file names
	 * @throws Exception if the request is too big or not multipart, or a file is refused
	 */
	public MultipartRequest(ITracer aTracer, HttpServletRequest aRequest, String aSaveDirectory, int aMaxPostSize, String aEncoding,
			FileRenamePolicy aPolicy) throws Exception {
		// DiskFileItemFactory keeps small items in memory and stores larger ones in temporary
		// files.
		ServletFileUpload wUpload = new ServletFileUpload(new DiskFileItemFactory());
		// A request larger than aMaxPostSize bytes makes parseRequest throw, before this code
		// writes any file.
		wUpload.setSizeMax(aMaxPostSize);
		wUpload.setHeaderEncoding(aEncoding);
		List<FileItem> wItems = wUpload.parseRequest(aRequest);
		for (FileItem wItem : wItems) {
			// Field values are decoded with aEncoding, and computeIfAbsent creates the list the
			// first time a name is seen.
			if (wItem.isFormField()) pParameters.computeIfAbsent(wItem.getFieldName(), aKey -> new Vector<>()).add(wItem.getString(aEncoding));
		}
		// The last xTYPE value, or null when the form has no such field.
		String wType = getParameter("xTYPE");
		for (FileItem wItem : wItems) {
			FilePart wPart = new FilePart(wItem);
			// Skips items that carry no file name, such as a file input the user left empty.
			if (wItem.isFormField() || wPart.getFileName() == null) continue;
			// Read before writeTo, which replaces the part's name with the name the policy chose.
			String wOriginal = wPart.getFileName();
			// The content is read into memory so that UploadedFile receives the bytes along with
			// the written file.
			byte[] wData = wItem.get();
			File wFile = wPart.writeTo(new File(aSaveDirectory), aPolicy);
			try {
				pFiles.put(wItem.getFieldName(), new UploadedFile(wType, wData, aTracer, aSaveDirectory, wPart, wOriginal, wItem.getContentType()));
			} catch (Exception e) {
				// Removes the file just written, so a refused upload leaves no file of its own,
				// then rethrows.
				wFile.delete();
				throw e;
			}
		}
	}

	public String getContentType(String aName) {
		UploadedFile wFile = pFiles.get(aName);
		return wFile != null ? wFile.getContentType() : null;
	}

	/** ----
	 * @return the file written for the field aName, null if it has none
	 */
	public File getFile(String aName) {
		UploadedFile wFile = pFiles.get(aName);
		return wFile != null ? wFile.getFile() : null;
	}

	/** ----
	 * @return the names of the file fields
	 */
	public Enumeration<String> getFileNames() {
		return pFiles.keys();
	}

	/** ----
	 * @return the name of the file written for the field aName, null if it has none
	 */
	public String getFilesystemName(String aName) {
		UploadedFile wFile = pFiles.get(aName);
		return wFile != null ? wFile.getFilesystemName() : null;
	}

	public String getOriginalFileName(String aName) {
		UploadedFile wFile = pFiles.get(aName);
		return wFile != null ? wFile.getOriginalFileName() : null;
	}

	/** ----
	 * @return the last value of the field aName, null if it has none
	 */
	public String getParameter(String aName) {
		Vector<String> wValues = pParameters.get(aName);
		// A list is only ever created with a value added to it, so lastElement never meets an
		// empty list.
		return wValues != null ? wValues.lastElement() : null;
	}

	public Enumeration<String> getParameterNames() {
		return pParameters.keys();
	}

	public String[] getParameterValues(String aName) {
		Vector<String> wValues = pParameters.get(aName);
		// Returns a new array, so changing it leaves the stored values unchanged.
		return wValues != null ? wValues.toArray(new String[0]) : null;
	}
}
