/*
 * Extra keys and group type codes shared by PutIntentRestructured, which writes the intents, and
 * GetIntentRestructured, which reads them. Both sides must use the same constant for a value to
 * arrive.
 */
package com.ibm.de.ish.app.historydetails;

public class KeysIntent {

	/**
	 * The child codes 3 to 5 differ from the literal group codes 0 and 1 and from the -2 default
	 * that makeSelect reads.
	 */
	public static final int CHILD_TYPE_BARCODE = 5;
	public static final int CHILD_TYPE_PICTURE = 4;
	public static final int CHILD_SUPPORT_DOCUMENT = 3;
	public static final String RESCAN = "rescan";
	public static final String MESSAGES = "message";
	public static final String METAINFO_REFERENCE = "reference";
	public static final String MESSAGE_CONTEXT_IDENTIFIER_DOCUMENT_UNRESTRUCTURED = "content_identitfier_document";
	public static final String MESSAGE_CONTEXT_IDENTIFIER_PAGE_URESTRUCTURED = "content_identitfier_page";
	public static final String BILL_CONTEXT_IDENTIFIER = "bill_context_identifier";
	public static final String PAGE_RESPONSE_CONTEXT_IDENTIFIER = "page_response_context_identifier";
	public static final String ITEM_CONTEXT_IDENTIFIER = "item_context_identifier";
	public static final String BILLPATHS = "bill_paths";
	public static final String BATCHID = "batchID";
	public static final String ID_SUPPORTING_DOCUMENT = "id_supporting_document";
	public static final String NUMMBER = "nummber";
	public static final String GROUP_TYPE = "group_type";	
	
}
