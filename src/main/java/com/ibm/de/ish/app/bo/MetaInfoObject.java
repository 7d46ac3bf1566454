package com.ibm.de.ish.app.bo;

/**
 * Type of the metaInfoObject field of UploadDocumentResponse; the upload reply carries no members of it that are read.
 */
public class MetaInfoObject {
}
