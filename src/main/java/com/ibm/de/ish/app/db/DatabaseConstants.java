/*
 * Holds the names of database tables and columns as public string constants, so code that builds
 * queries, content values and cursor lookups can share one spelling of each name. Column keys are
 * grouped by prefixes that mostly follow the table constants below. Several keys carry the same
 * string, such as "ID", "sequenceNo", "encrypted" and "type". Each constant is a separate field,
 * so changing one value renames the column only for callers of that field; other fields with the
 * same string keep the old name.
 */
package com.ibm.de.ish.app.db;

/**
 * Every member is a static final String, so reading them needs no instance and the class keeps no
 * state.
 */
public class DatabaseConstants {
    
    /*
     * KEY CONSTANTS
     */
    public static final String KEY_ROW_NUMBER = "_id";
    
    public static final String KEY_SUBMISSION_INFO_TIMESTAMP = "timestamp_field";
    public static final String KEY_SUBMISSION_INFO_BATCH_CORRELATION_ID = "batchCorrelationID";
    /**
     * "batchTS" is also the value of KEY_MSG2_CONTEXT_BATCHTS, so both constants name a column
     * with the same spelling.
     */
    public static final String KEY_CORR_ID = "corrID";
    public static final String KEY_BATCH_TS = "batchTS";

    /**
     * "ID" is reused by the supporting document, page and message context keys, and it differs
     * from the "_id" value of KEY_ROW_NUMBER.
     */
    public static final String KEY_FOLDER_ID = "ID";
    public static final String KEY_FOLDER_NAME = "name";
    public static final String KEY_FOLDER_PARENT_SUBMISSION_INFO = "parentSubmissionInfo";
    /**
     * "sequenceNo" is shared by the folder, supporting document, item, page and meta info keys.
     */
    public static final String KEY_FOLDER_SEQUENCENO = "sequenceNo";
    /**
     * The same "encrypted" column name appears again for message contexts and meta info.
     */
    public static final String KEY_FOLDER_ENCRYPTED = "encrypted";
    
    public static final String KEY_SUPPORTING_DOCUMENT_ID = "ID";
    /**
     * Same "name" value as KEY_FOLDER_NAME.
     */
    public static final String KEY_SUPPORTING_DOCUMENT_NAME = "name";
    public static final String KEY_SUPPORTING_DOCUMENT_PARENT_FOLDER_ID = "parentFolderId";
    public static final String KEY_SUPPORTING_DOCUMENT_SEQUENCENO = "sequenceNo";
    
    /**
     * Holds the same string as KEY_SUPPORTING_DOCUMENT_PAGE_PARENTSUPPORTING_DOCUMENT_ID.
     */
    public static final String KEY_SUPPORTING_DOCUMENT_ITEM_PARENTSUPPORTING_DOCUMENT_ID = "parentSupportingDocumentId";
    public static final String KEY_SUPPORTING_DOCUMENT_ITEM_SEQUENCENO = "sequenceNo";
    
    public static final String KEY_DOC_INFO_TYPE = "docInfoType";
    public static final String KEY_DOC_NO_OF_PARTS = "docNoOfParts";
    /**
     * Unlike the other identifier keys, this maps to "itemID" rather than "ID".
     */
    public static final String KEY_SUPPORTING_DOCUMENT_ITEM_ID = "itemID";
    public static final String KEY_DOC_NO_OF_STREAMS = "docNoOfStreams";
    public static final String KEY_INITIAL_ITEM_PARENT = "parentInitialItemId";
    public static final String KEY_INITIALiTEM_SEND_DATE = "sendDate";
    
    public static final String KEY_SUPPORTING_DOCUMENT_PAGE_ID = "ID";
    public static final String KEY_SUPPORTING_DOCUMENT_PAGE_PARENTSUPPORTING_DOCUMENT_ID = "parentSupportingDocumentId";
    public static final String KEY_SUPPORTING_DOCUMENT_PAGE_SEQUENCENO = "sequenceNo";
    public static final String KEY_SUPPORTING_DOCUMENT_PAGE_PARTID = "partID";
    
    public static final String KEY_MSG2_ATTACHMENT_CONTENT = "content";
    public static final String KEY_MSG2_ATTACHMENT_CONTENT_TYPE = "contentType";
    public static final String KEY_MSG2_ATTACHMENT_FILENAME = "fileName";
    public static final String KEY_MSG2_CONTEXT_CONTENT_ID = "contentId";
    public static final String KEY_MSG2_CONTEXT_ADDRESS_ENCRYPTED_KEY = "encryptedKey"; 
    public static final String KEY_MSG2_CONTEXT_ADDRESS_ENCRYPTED_INITIALIZATION_VECTOR = "initializationVector";
    
    
    public static final String KEY_MSG2_CONTEXT_IDENTIFIER="contextIdentifier";
    public static final String KEY_MSG2_CONTEXT_IDENTIFIER_TYPE="contextIdentifierType";
    public static final String KEY_MSG2_CONTEXT_ADDRESS="address";
    public static final String KEY_MSG2_CONTEXT_ADDRESS_TYPE="addressType";
    
    
    public static final String KEY_MSG2_CONTEXT_ID = "ID";
    public static final String KEY_MSG2_CONTEXT_BATCHTS = "batchTS";
    public static final String KEY_MSG2_CONTEXT_SENTTS="sentTS";
    public static final String KEY_MSG2_CONTEXT_ENCRYPTED = "encrypted";
    
    public static final String KEY_MSG2_SHORTMSG="shortMsg";
    public static final String KEY_MSG2_DETAILMSG="detailMsg";
    public static final String KEY_MSG2_SUBJECT="subject";
    public static final String KEY_MSG2_HIGHIMPORTANCE="highImportance";
    public static final String KEY_MSG2_READ="read";
    /**
     * "type" is also the value of KEY_METAINFO_TYPE.
     */
    public static final String KEY_MSG2_TYPE="type";
    
    
    public static final String KEY_METAINFO_KEY="key";
    public static final String KEY_METAINFO_VALUE="value";
    public static final String KEY_METAINFO_TYPE="type";
    public static final String KEY_METAINFO_IMPORTANCE="importance";
    public static final String KEY_METAINFO_SEQUENCENO="sequenceNo";
    public static final String KEY_METAINFO_REFERENCE="reference";
    public static final String KEY_METAINFO_REFERENCE_TYPE="referenceType";
    public static final String KEY_METAINFO_DESCRIPTION="description";
    public static final String KEY_METAINFO_ENCRYPTED="encrypted";
    public static final String KEY_METAINFO_HIDDEN="hidden";
    
    /*
     * TABLE CONSTANTS
     */
    public static final String TABLE_SUBMISSION_INFO="submissionInfo";
    /**
     * Because several column keys share one string, the table named in a query decides which
     * column such a key refers to.
     */
    public static final String TABLE_FOLDER = "folder";
    public static final String TABLE_SUPPPORTING_DOCUMENT= "supportingDocument";
    public static final String TABLE_PAGES = "pages";
    public static final String TABLE_ITEM = "item";
    public static final String TABLE_ATTACHMENT="attachment";
    public static final String TABLE_MESSAGES2="messages2";
    public static final String TABLE_META_INFO="metainfo";
    public static final String TABLE_PAGE_RESPONSE="page_response";
    public static final String TABLE_INITIAL_ITEM = "initialItem";
    public static final String TABLE_INITIAL_ITEM_PAGE = "initialItemPage";
    
}
