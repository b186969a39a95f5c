package com.ixvodex.x3web.cache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/* ---------------------------------------------------------------------------------------*/ 
/**
* A cache client or servlet able 
* to manage read, write and timestamp operations 
* with it's relative cache server.
* This client relies on direct access to file 
* contained into the server's directories.  
*/
public class CCacheCliFile implements ICacheCliServer {

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Standard cache client constructor
     */
    public CCacheCliFile(ITracer aTracer, CCacheCli aCache)
    {
        // Every path and availability lookup below goes through pCache; the tracer receives all
        // trace output of this client and of CCacheCliHttp.
        pTracer = aTracer;
        pCache = aCache;
    }

    /*
     * Managements
     */
    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCliServer#deleteFile(CCacheFile)
     */
    @Override
    public boolean deleteFile(CCacheFile aCacheFile)
    throws CCacheException
    {
        return deleteFile(getFilePath(aCacheFile));
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCliServer#deleteListFiles(CCacheFile, String)
     */
    @Override
    public CCacheFile[] deleteListFiles(CCacheFile aCacheFile, String aFileFilter)
    throws CCacheException {
        // The filter handed to delFiles is the cache file id, a space, then the caller's filter;
        // id "abc" with filter "x" gives "abc x". No extension suffix is added here, unlike
        // listFiles.
        aFileFilter = new StringBuilder(32)
        .append(aCacheFile.getId())
        .append(' ')
        .append(aFileFilter).toString();
        ArrayList<File> wFiles = null; 
        try {
            wFiles = CFileFacilities.delFiles(getPathFolder(aCacheFile.getCacheFolder()), aFileFilter);
        } catch (Exception e) {
            // Any failure from the deletion, whatever its type, is reported as code 103 carrying
            // the original exception text.
            throw new CCacheException(103 ,
                    CException.eInString(e) );
        }
        int wMax = wFiles.size();
        CCacheFile[] wResult = new CCacheFile[wFiles.size()];
        for (int wI = 0;wI < wMax;wI++) {
            // Each entry starts as a clone of the request descriptor so folder and context carry
            // over; only the id and timestamp come from the file. The result array keeps the order
            // of the returned list.
            CCacheFile wCacheFile = (CCacheFile)aCacheFile.clone();
            File wFile = wFiles.get(wI);
            wCacheFile.setId(wFile.getName());
            wCacheFile.setTimeStamp(wFile.lastModified());
            wResult[wI] = wCacheFile;
        }
        return wResult;
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCliServer#listFiles(CCacheFile, String)
     */
    @Override
    public CCacheFile[] listFiles(CCacheFile aCacheFile, String aFileFilter)
    throws CCacheException {
        // The filter is the id, a dot and the extension suffix, then a space and the caller's
        // filter when one is given: id "abc", suffix "xml" and filter "x" give "abc.xml x", and a
        // null filter gives just "abc.xml".
        StringBuilder wSB = new StringBuilder(32)
        .append(aCacheFile.getId())
        .append('.')
        .append(aCacheFile.getExtSuffix());
        if (aFileFilter != null) {
            wSB.append(' ')
            .append(aFileFilter);
        }
        aFileFilter = wSB.toString();
        ArrayList<File> wFiles = null; 
        try {
            wFiles = CFileFacilities.listFiles(getPathFolder(aCacheFile.getCacheFolder()), aFileFilter);
        } catch (Exception e) {
            throw new CCacheException(CCacheException.CANT_GET_LIST ,
                    CException.eInString(e) );
        }
        int wMax = wFiles.size();
        CCacheFile[] wResult = new CCacheFile[wFiles.size()];
        for (int wI = 0;wI < wMax;wI++) {
            CCacheFile wCacheFile = (CCacheFile)aCacheFile.clone();
            File wFile = wFiles.get(wI);
            // Here the file name goes into the name field, whereas deleteListFiles writes it into
            // the id.
            wCacheFile.setName(wFile.getName());
            wCacheFile.setTimeStamp(wFile.lastModified());
            wResult[wI] = wCacheFile;
        }
        return wResult;
    }

    /*
     * Process stalker
     */
    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCliServer#isAvailable(int, String, long, CCacheContext)
     */
    @Override
    public int isAvailable(
            int aGeneratorWhat, String aId,
            long aTimeStamp,
            CCacheContext aContext)
    throws CCacheException {
        // Without an availability checker the call fails with code 700 instead of returning a
        // status.
        if (!pCache.hasCacheAvailability()) {
            // switch to an exception
            throw new CCacheException(CCacheException.NO_CACHE_AVAILABILITY);
        }
        int wAvailability = pCache.getCacheAvailability().isAvailable(
                aGeneratorWhat,
                aId,
                aTimeStamp,
                aContext
        );
        return wAvailability;
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCliServer#getResourceAvailable(int, String, long, CCacheContext)
     */
    @Override
    public CCacheRessource getResourceAvailable(
            int aWhat, String aId,
            long aTimeStamp,
            CCacheContext aContext )
    throws CCacheException
    {
        // The trace buffer is borrowed from the tracer and handed back after use; keep each pop
        // paired with a push.
        if (pTracer.isTraceParametersOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("getResourceAvailable");
            wTB.appendDescr("Id", aId);
            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        // Check the availability
        if (!pCache.hasCacheAvailability()) {
            // switch to an exception
            throw new CCacheException(CCacheException.NO_CACHE_AVAILABILITY);
        }
        int wAvailability = pCache.getCacheAvailability().isAvailable(
                aWhat,
                aId,
                aTimeStamp,
                aContext
        );
        // Only status 1 leads to reading the file; any other status comes back as a resource
        // holding just that code, with no file access.
        if ( wAvailability != 1 ) {
            return new CCacheRessource(wAvailability);
        }
        // The file is supposed to be available for get
        return getFileRessource2(
                pCache.getCacheAvailability().buildCacheFile(
                        aWhat,
                        aId,
                        aContext
                )
        );
    }

    /*
     * Readers
     */
    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCliServer#isFileExist2(CCacheFile)
     */
    @Override
    public boolean isFileExist2(CCacheFile aCacheFile)
    throws CCacheException
    {
        return isPathExist(getFilePath(aCacheFile));
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCliServer#getTimeStamp2(CCacheFile)
     */
    @Override
    public long getTimeStamp2(CCacheFile aCacheFile)
    throws CCacheException
    {
        // A missing file yields 0, not an error.
        return readTimeStamp(getFilePath(aCacheFile));
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCliServer#getFile2(CCacheFile)
     */
    @Override
    public String getFile2(CCacheFile aCacheFile)
    throws CCacheException
    {
        String wPath = getFilePath(aCacheFile);
        // Content is decoded as UTF-8, the encoding putFile2 uses for strings.
        return getFileDataString(wPath);
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCliServer#getDir2(CCacheFolder)
     */
    @Override
    public String getDir2(CCacheFolder aCacheFolder)
    throws CCacheException
    {
        // Only the path is computed; the folder is neither checked nor created.
        return getPathFolder(aCacheFolder);
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCliServer#getFileRessource2(CCacheFile)
     */
    @Override
    public CCacheRessource getFileRessource2(CCacheFile aCacheFile)
    throws CCacheException
    {
        String wPath = getFilePath(aCacheFile);
        CCacheRessource wRessource; 
        try {
            // Any read failure, a missing file included, is reported as code 201 without the
            // underlying cause.
            wRessource = new CCacheRessource(aCacheFile.getExt(), getFileData(wPath));
        } catch (Exception e) {
            throw new CCacheException(CCacheException.CANT_READ);
        }
        wRessource.setContentType(CCacheCli.extensionToContentTyp(aCacheFile.getExt()));
        // The timestamp is read from the file after its data, and the full path is kept on the
        // resource.
        wRessource.setTimeStamp(readTimeStamp(wPath));
        wRessource.setPath(wPath);
        StringBuilder wSB = new StringBuilder(128)
        .append("getFileRessource2\t");
        wSB.append(wRessource.toStringDescr());
        pTracer.trace(this, 9, wSB.toString());
        return wRessource;
    }

    /*
     * Writers
     */
    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Add a new file entry containing a string rendition as encoded
     * resource.
     * @param aCacheFile File descriptor object.
     * @param aBuffer The file content.
     * @exception CCacheException
     */
    public void putFile2(
            CCacheFile aCacheFile,
            String aBuffer
    )
    throws CCacheException {
        // Strings are stored as UTF-8 so getFile2 and getFileDataString, which decode UTF-8, read
        // them back unchanged.
        putFile2(aCacheFile, new CCacheRessource(aCacheFile.getExt(), aBuffer, "UTF-8"));
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCliServer#putFile2(CCacheFile, CCacheRessource)
     */
    @Override
    public void putFile2(
            CCacheFile aCacheFile,
            CCacheRessource aCacheRessource)
    throws CCacheException
    {
        CCacheFolder wCacheFolder = aCacheFile.getCacheFolder();
        // The descriptor's timestamp becomes the file's modification time; zero or a negative
        // value leaves the time of the write.
        long wTimeStamp = aCacheFile.getTimeStamp();
        // The folder is created first because opening the output stream does not create missing
        // parent directories.
        if (!isPathFolderExist(wCacheFolder)) {
            // Create the path
            addFolder(wCacheFolder);
        }
        String wPath = getFilePath(aCacheFile);
        // Binary data is written as is; text is encoded with the resource's own encoding, and an
        // unknown encoding is reported as code 301.
        if (aCacheRessource.isBinary()) {
            putFileData(wPath, aCacheRessource.getData(), wTimeStamp);
        } else {
            try {
                putFileData(wPath,
                        aCacheRessource.getContent().getBytes(
                                aCacheRessource.getEncoding()
                        ),
                        wTimeStamp );
            } catch (Exception e) {
                throw new CCacheException(CCacheException.CANT_WRITE,
                        e,
                "can't store CCacheRessource");
            }
        }

    }

    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCli#getUrl(int, int)
     */
    @Override
    public String getUrl(
            int aType,
            int aExt
    )
    {
        CPath wPath = new CPath(pCache, aType, aExt);
        return wPath.url();
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCli#getFileJavaPath(int, String)
     */
    @Override
    public String getFileJavaPath(
            int aType,
            String aId
    )
    {
        CFilePath wPath = new CFilePath(pCache, aType, CCacheCli.EXT_JAV, aId);
        return wPath.fullPath();
    }

    ///////////////////////////////////////////////////////////////
    // Methodes privees
    ///////////////////////////////////////////////////////////////
    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Delete a physical File.
     * @param aPath Path of the file to be deleted.
     * @return true if the file has been found and deleted.
     * @exception CCacheException if an incident occurs during the deletion.
     */
    private boolean deleteFile(String aPath)
    throws CCacheException
    {
        try
        {
            File wFileOut = new File(aPath);
            // File.delete returns false rather than throwing when the file is absent or cannot be
            // removed; the trace records whether it still exists so the two cases can be told
            // apart.
            boolean wDeleted = wFileOut.delete();
            if (!wDeleted) {
                StringBuilder wSB = new StringBuilder(64);
                wSB.append(".deleteFile\t");
                CStringFacilities.addInStringDescr(wSB, "Exist", wFileOut.exists());
                CStringFacilities.addInStringDescr(wSB, "Path", aPath);
                pTracer.trace(this, 9, wSB.toString());
            }
            return wDeleted;
        } catch (Exception e) {
            StringBuilder wSB = new StringBuilder(128);
            wSB.append(".deleteFile\tERROR\n");
            CStringFacilities.addInStringDescr(wSB, "Path", aPath);
            wSB.append('\n');
            CStringFacilities.addInStringDescr(wSB, "Err", CException.eInString(e));
            // Unexpected errors are traced at level 0 with the path before being rethrown as code
            // 102.
            pTracer.trace(this, 0,wSB.toString());
            throw new CCacheException(102,e.toString());
        }

    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Compute the full path of the cache client's physical file
     * @param aCacheFile Cache file descriptor.
     * @return File path.
     */
    private String getFilePath(
            CCacheFile aCacheFile
    )
    {
        CFilePath wFilePath = new CFilePath(pCache, aCacheFile);
        return wFilePath.fullPath();
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * @inheritDoc
     */
    @Override
    public int getKind() {
        // Kind 1 identifies direct file access; CCacheCliHttp returns 2.
        return 1;
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Compute the full path of the client's physical folder
     * @param aCacheFolder Cache folder descriptor.
     * @return Full path.
     */
    private String getPathFolder(CCacheFolder aCacheFolder)
    {
        CPath wPath = new CPath(pCache, aCacheFolder);
        return wPath.fullPath();
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * True if the path of the specified {@linkplain CCacheFolder cache folder}
     *  is found, else false.
     * @param aCacheFolder Folder descriptor
     * @returns true if the path of the specified cache folder 
     * is found, else false.
     * @exception CCacheException
     */
    private boolean isPathFolderExist(CCacheFolder aCacheFolder)
    throws CCacheException
    {
        return isPathExist(getPathFolder(aCacheFolder));
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * True if the specified Path is found.
     * @param aPath Full path which must be checked
     * @returns true if the path is found, else false.
     * @exception CCacheException
     */
    private boolean isPathExist(String aPath)
    throws CCacheException
    {
        try
        {
            File wFileOut = new File(aPath);
            return wFileOut.exists();
        } catch (SecurityException e) {
            throw new CCacheException(CCacheException.FILE_PROT,e.toString());
        }
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Create a location path if it doesn't exist.
     * @param aCacheFolder Folder descriptor to process.
     * @exception CCacheException
     */
    private void addFolder(CCacheFolder aCacheFolder)
    throws CCacheException
    {
        String wPath = getPathFolder(aCacheFolder);
        try
        {
            File wFileOut = new File(wPath);
            // The result of mkdirs is not checked, so a folder that cannot be created only shows
            // up when the file itself is written.
            wFileOut.mkdirs();
        } catch (SecurityException e) {
            throw new CCacheException(CCacheException.FILE_PROT,e.toString());
        }
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * @deprecated {@link #putFileData(String, byte[], long)} method 
     * is used with the {@link CCacheRessource} class.
     * @param aFileName
     * @param aBuffer
     * @param aTimeStamp
     * @throws CCacheException
     */
    @Deprecated
    public void putFileDataString(
            String aFileName,
            String aBuffer,
            long aTimeStamp
    )
    throws CCacheException
    {
        // getBytes without a charset uses the platform default encoding, whereas putFile2 uses the
        // resource's encoding.
        byte[] wBuffer = aBuffer.getBytes();
        putFileData(aFileName, wBuffer, aTimeStamp);
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Terminal writer.
     * @param aFileName Name of the file to write.
     * @param aBuffer Bytes to record.
     * @param aTimeStamp If positive, set as last modification time of the file.
     * @note If specified, an extension must be included in the file name.
     * @exception CCacheException Saving file 
     * contains the message linked to the context of the incident during the save process.
     */
    public void putFileData(
            String aFileName,
            byte[] aBuffer,
            long aTimeStamp
    )
    throws CCacheException
    {
        try
        {
            File wFileOut = new File(aFileName);
            // An existing file is removed before writing; the outcome of that delete is not
            // checked, and the output stream replaces any content left.
            if (wFileOut.exists()) {
                wFileOut.delete();
            }
            // A null buffer is only traced as a warning; the file is still created, empty.
            if (aBuffer == null) {
                pTracer.trace(this, 0,"putFileData\tWARNING ! Buffer null");

            }
            FileOutputStream wFOS = new FileOutputStream(wFileOut);
            if ((aBuffer != null) && (aBuffer.length > 0)) {
                wFOS.write(aBuffer);
            }
            // The stream is closed before the timestamp is set, so the write cannot overwrite the
            // modification time set next.
            wFOS.close();
            // Only positive timestamps are applied; zero or a negative value keeps the time of the
            // write.
            if (aTimeStamp > 0) {
                wFileOut.setLastModified(aTimeStamp);
            }
        }catch (IOException e1){
            StringBuilder wSB = new StringBuilder(256);
            wSB.append("putFileData\t");
            wSB.append(CStringFacilities.toStringDescr("FileName", aFileName));
            if (aBuffer != null) {
                wSB.append(CStringFacilities.toStringDescr("Length", aBuffer.length));
            } else {
                wSB.append("buffer null!");
            }
            wSB.append(" AppId=[").append(pCache.getApplicationID()).append(']');
            wSB.append(" ERROR\n").append(CException.eInString(e1));
            pTracer.trace(this, 0, wSB.toString());
            throw new CCacheException(CCacheException.CANT_WRITE,e1.toString());
        }
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Load a file from the herited file system into a String.
     * @param aFileName Name of the file to load.
     * @return String containing the full file data.
     */
    public String getFileDataString(String aFileName)
    throws CCacheException
    {
        try {
            byte[] wData = getFileData(aFileName);
            // Bytes are decoded as UTF-8; a failure is reported as code 701 naming the file.
            return new String(wData,"UTF-8");
        } catch (Exception e) {
            final String wSuffix = "]";
            throw new CCacheException(CCacheException.CANT_BUILD,
                    e,
                    new StringBuilder(100)
            .append("can't convert the content of the file [")
            .append(aFileName)
            .append(wSuffix)
            .toString());
        }
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Load a file from the herited file system.
     * @param aFileName
     * @return Byte array containing the full file data.
     * @exception CCacheException
     */
    public byte[] getFileData(
            String aFileName
    )
    throws CCacheException
    {
        byte[] wData = null;
        File wFichier = new File(aFileName);
        try {
            FileInputStream wFis = new FileInputStream(wFichier);
            try {
                // The buffer is sized from available() and filled by a single read.
                wData = new byte[wFis.available()];
                wFis.read(wData);
                wFis.close();
                return wData;
            }catch (FileNotFoundException e){
                throw new CCacheException(CCacheException.FILE_NOT_FOUND,e.toString());
            }
        }catch (IOException e){
            // Opening a missing file throws FileNotFoundException, an IOException, so it lands
            // here as code 101.
            throw new CCacheException(CCacheException.CANT_GET,e.toString());
        }
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Read the file timestamp.
     * @param aPath Path of the file to test.
     * @return the timestamp updated by the {@link #setTimeStamp2(CCacheFile, long)} method.
     */
    private long readTimeStamp(String aPath)
    throws CCacheException
    {
        try
        {
            File wFileOut = new File(aPath);
            // A missing file reads as 0, so callers cannot tell it from a file stamped at the
            // epoch.
            if (!wFileOut.exists()) {
                return 0;
            }
            return wFileOut.lastModified();
        } catch (SecurityException e) {
            throw new CCacheException(CCacheException.FILE_PROT,e.toString());
        }
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * Set the file timestamp.
     * @param aPath Path of the file to update.
     * @returns true if the timestamp updated, else false.
     */
    private boolean writeTimeStamp(String aPath, long aTimeStamp)
    throws CCacheException
    {
        try
        {
            File wFileOut = new File(aPath);
            // setLastModified returns false when the time cannot be set and throws
            // IllegalArgumentException for a negative value, which is not caught here.
            return wFileOut.setLastModified(aTimeStamp);
        } catch (SecurityException e) {
            throw new CCacheException(CCacheException.FILE_PROT,e.toString());
        }
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCliServer#setTimeStamp2(CCacheFile, long)
     */
    @Override
    public boolean setTimeStamp2(CCacheFile aCacheFile, long aTimeStamp)
    throws CCacheException
    {
        return writeTimeStamp(getFilePath(aCacheFile), aTimeStamp);
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /** 
     * @see ICacheCliServer#test2(CCacheFile)
     */
    @Override
    public String test2(CCacheFile aCacheFile)
    throws CCacheException
    {
        StringBuilder wStrBuff = 
            new StringBuilder("CCacheCliFile.test:");
        wStrBuff.append(aCacheFile.toString());
        // The report names the folder path only and does not touch the disk.
        wStrBuff.append(" path=[")
        .append( getPathFolder(aCacheFile.getCacheFolder()) )
        .append(']');
        return wStrBuff.toString();
    }

    /* ---------------------------------------------------------------------------------------*/ 
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder wStrBuff = new StringBuilder();
        wStrBuff.append("CacheCliFile=on");
        return wStrBuff.toString();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Membres de donnees
    /////////////////////////////////////////////////////////////////////////////////////////////
    ITracer pTracer;
    /** Cache client. */
    CCacheCli pCache;

    /**
     * These labels are package-visible; CCacheCliHttp reuses LIB_METHOD_GETRES in its own traces.
     */
    final static String LIB_METHOD_GETRES =
        "getResourceAvailable";
    final static String LIB_ID =
        "Id";
    final static String LIB_WHAT = 
        "What";
    final static String LIB_TIMESTAMP =
        "TimeStampMilliSec";
}
