package com.ibm.de.ish.app.file;

import android.content.Intent;

import java.io.File;

/**
 * Interface for opening specified file types in respective viewer app.
 * 
 * 
 */
public interface IFileOpener {

    /**
     * Handles opening the file from specified type.
     * 
     * @param file
     *            File associated with suffix
     * @return created intent
     * @throws Exception
     */
    Intent onOpen(File file) throws Exception;

    /**
     * Suffix for the responsible file type
     * 
     * @return suffix
     */
    String getSuffix();

}
