package com.ixvodex.x3web.servlet.multipart;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CFacilitiesException;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3web.servlet.multipart.oreilly.FilePart;

import java.io.File;
import java.io.IOException;

/**
 * Holds the directory, stored name, original name and content type of one uploaded file. When
 * aType is "image", the constructor rejects a file whose declared content type or detected type
 * does not match its extension.
 */
class UploadedFile {

	private static final String FILTER_BMP = ".bmp";

	private static final String FILTER_GIF = ".gif";

	private static final String FILTER_JPEG = ".jpeg";

	private static final String FILTER_JPG = ".jpg";

	private static final String FILTER_WMF = ".wmf";

	private final String dir;

	private final String filename;

	private final String original;

	private final ITracer pTracer;

	private final String type;

	UploadedFile(final String aType, final byte[] dataFile, final ITracer aTracer, final String dir,
			final FilePart filepart, final String original, final String type) throws Exception {

		this.pTracer = aTracer;
		this.dir = dir;
		final String xType = aType;
		this.filename = filepart.getFileName();
		this.original = original;
		this.type = type;

		/* Si le media déclaré est image mais que le contenu n'en est pas une, on rejette le fichier */
		if (!filepart.getContentType().contains("image") && (xType != null && xType.equalsIgnoreCase("image"))) {
			// Extension d'image : image non valide, sinon type de fichier non valide
			if (this.filename.endsWith(FILTER_BMP) || this.filename.toLowerCase().endsWith(FILTER_JPEG)
					|| this.filename.toLowerCase().endsWith(FILTER_JPG) || this.filename.toLowerCase().endsWith(FILTER_GIF)
					|| this.filename.toLowerCase().endsWith(FILTER_WMF)) {
				// The part's declared content type lacks "image" although aType asks for one.
				// Error 103 is raised when the name carries an image extension, 106 otherwise.
				throw new CFacilitiesException(103, "image not valid");
			} else {
				throw new CFacilitiesException(106, "file type not valid");
			}
		}

		/* Si le média déclaré est Image, on vérifie que le fichier en est une */
		if (xType != null && xType.equalsIgnoreCase("image")) {
			// The type is computed from dataFile, not from the name. The extension must agree with
			// it or error 104 is raised.
			String mimeType = CStructResu.calcMimeType(dataFile);

			if ((this.filename.toLowerCase().endsWith(FILTER_BMP) && mimeType.contains("bmp"))
					|| ((this.filename.toLowerCase().endsWith(FILTER_JPEG)
							|| this.filename.toLowerCase().endsWith(FILTER_JPG)) && mimeType.contains("jpeg"))
					|| (this.filename.toLowerCase().endsWith(FILTER_GIF) && mimeType.contains("gif"))
					|| (this.filename.toLowerCase().endsWith(FILTER_WMF) && mimeType.contains("wmf"))) {
				// extension et type MIME concordants
			} else {
				throw new CFacilitiesException(104,
					"file type not correspond to extension");
			}
		}

		// Tracing only happens at level 9. The buffer taken from the tracer is handed back once it
		// has been used.
		if (this.pTracer.traceLevelFilter(9)) {
			final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendConstructorName();

			wTB.appendDescr("dir", new String[] { dir });
			wTB.appendDescr("filename", new String[] { this.filename });
			wTB.appendDescr("original", new String[] { this.original });
			wTB.appendDescr("type", new String[] { this.type });

			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

	}

	public String getContentType() {
		return this.type;
	}

	/**
	 * Returns a File object whose path is the directory followed by the
	 * filesystem name of the form file.
	 *
	 * Returns null if the directory or the filesystem name is null, or if the
	 * resulting path does not lie inside the directory.
	 *
	 * @return File object for the form file or null
	 */
	public File getFile() {
		if (this.dir == null || this.filename == null) {
			return null;
		}
		final File wFile = new File(this.dir + File.separator + this.filename);
		// The joined path is returned only when it resolves below dir. For example, dir "/up" with
		// filename "../x" gives null.
		return isInsideDir(wFile) ? wFile : null;
	}

	/**
	 * Both paths are made canonical, so ".." and symbolic links are resolved before comparing.
	 * Only the file's ancestors are compared, so the file must lie strictly below the base; the
	 * base itself gives false. Any IOException counts as outside.
	 */
	private boolean isInsideDir(final File aFile) {
		try {
			final File wBase = new File(this.dir + File.separator).getCanonicalFile();
			File wParent = aFile.getCanonicalFile().getParentFile();
			while (wParent != null) {
				if (wParent.equals(wBase)) {
					return true;
				}
				wParent = wParent.getParentFile();
			}
			return false;
		} catch (final IOException e) {
			return false;
		}
	}

	/**
	 * Returns the filesystem filename of the form file.
	 *
	 * @return the form's filesystem filename.
	 */
	public String getFilesystemName() {
		return this.filename;
	}

	/**
	 * Returns the original filesystem filename of the form file. The original
	 * filename may not be the same as the filesystem name.
	 *
	 * @return the form's original filesystem filename.
	 */
	public String getOriginalFileName() {
		return this.original;
	}
}
