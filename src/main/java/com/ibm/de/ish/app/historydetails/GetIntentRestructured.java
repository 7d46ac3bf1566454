/*
 * Loads the messages, image path strings and meta infos for one history entry. It reads an
 * Intent's extras, picks one loader by the group type extra and fills three lists from the shared
 * DbAdapter. Callers call setIntent, then makeSelect (or selectIntent), then read the getters.
 * Each loader first clears the lists, and after any load the messages are de-duplicated by ID and
 * sorted newest sentTS first. PutIntentRestructured calls destroy before writing a new intent, so
 * the next getInstance builds a fresh instance.
 */
package com.ibm.de.ish.app.historydetails;

import android.content.Context;
import android.content.Intent;

import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.messageobjects.Message;
import com.ibm.de.ish.app.messageobjects.MetaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GetIntentRestructured {
	
	/**
	 * Built once in the constructor from the Context of the first getInstance call.
	 */
	private DbAdapter dbAdapter;
	
	private ArrayList<Message> messages;
	/**
	 * Holds path strings copied from the BILLPATHS extra, not decoded images.
	 */
	private ArrayList<String> bitmaps;
	private ArrayList<MetaInfo> metaInfos;
	/**
	 * Overwritten by every loader; an unmatched group type leaves the value from the previous
	 * load.
	 */
	private String batchID;
	private Intent intent;
	/**
	 * Is -2 when the intent lacks the GROUP_TYPE extra, which matches no branch in selectIntent.
	 */
	private int group_type;
	
	public Intent getIntent(){
		return this.intent;
	}
	
	public void setIntent(Intent intent){
		this.intent=intent;
	}
	
	public int getGroup_type() {
		return group_type;
	}

	/**
	 * Created lazily by getInstance; contexts passed on later calls are ignored until destroy
	 * clears this reference.
	 */
	private static GetIntentRestructured instance = null;

	private GetIntentRestructured(Context context) {
		
		this.dbAdapter = DbAdapter.getInstance(context);
		
		this.bitmaps = new ArrayList<String>();
			this.messages = new ArrayList<Message>();
		this.metaInfos = new ArrayList<MetaInfo>();
	}
	
	/**
	 * Requires setIntent to have been called with a non-null intent.
	 */
	public void makeSelect(){
		this.group_type=this.intent.getIntExtra(KeysIntent.GROUP_TYPE, -2);
		this.selectIntent(this.group_type);
	}

	public static GetIntentRestructured getInstance(Context context) {
		if (instance == null) {
			instance = new GetIntentRestructured(context);
		}
		return instance;
	}
	
	/**
	 * The codes 0, 1, 3, 4 and 5 are distinct, so at most one loader runs. Any other code loads
	 * nothing, but the old lists are still de-duplicated and re-sorted.
	 */
	public void selectIntent(int group_type) {
		if(group_type==0){			
			this.intentGroupPicture();			
		}
		if(group_type==1){
			this.intentGroupBarcode();
		}
		if(group_type==KeysIntent.CHILD_SUPPORT_DOCUMENT){
			
			this.intentChildSupportingDocument();			
		}
		if(group_type==KeysIntent.CHILD_TYPE_PICTURE){			
			this.intentChildPicture();			
		}
		if(group_type==KeysIntent.CHILD_TYPE_BARCODE){			
			this.intentChildBarcode();			
		}
		// De-duplicating first keeps the first-fetched copy of each message, and the stable sort
		// keeps that order for equal timestamps.
		this.removeDuplicate();
		// Reversing an ascending sentTS comparator sorts newest first, so timestamps 100, 300 and
		// 200 end up as 300, 200, 100. Long.compareTo avoids the overflow that subtracting the
		// values could cause.
		Collections.sort(getMessages(), Collections.reverseOrder(new Comparator<Message>(){
			@Override
			public int compare(Message one, Message other) {				
				return Long.valueOf(one.getSentTS()).compareTo(Long.valueOf(other.getSentTS()));
			}			
		}));
	}
	
	
	
	/**
	 * The getters return the live lists, so a later load or clear changes what earlier callers
	 * hold.
	 */
	public ArrayList<String> getBitmaps() {
		return bitmaps;
	}

	public ArrayList<Message> getMessages() {
		return messages;
	}
	
	public ArrayList<MetaInfo> getMetaInfos(){
		return metaInfos;
	}
	
	public String getBatchID(){
		return this.batchID;
	}


	/**
	 * Empties the lists in place rather than replacing them, so references already handed out by
	 * the getters stay valid.
	 */
	public void clear(){
		if(messages!=null)
			this.messages.clear(); 
		if(bitmaps!=null)
			this.bitmaps.clear(); 
		if(metaInfos!=null)
			this.metaInfos.clear();
	}
	
	/**
	 * Expects BILLPATHS and both identifier list extras to be present. Pages are fetched with type
	 * 4 and documents with type 1. The document list repeats the bill ID once per page, so its
	 * copies are dropped later by removeDuplicate.
	 */
	private void intentGroupPicture() {
		this.clear();
		this.bitmaps.addAll(intent.getStringArrayListExtra(KeysIntent.BILLPATHS));
		ArrayList<String> contextIdentifierMessageDocument = intent.getStringArrayListExtra(KeysIntent.MESSAGE_CONTEXT_IDENTIFIER_DOCUMENT_UNRESTRUCTURED);
		ArrayList<String> contextIdentifierMessagePage = intent.getStringArrayListExtra(KeysIntent.MESSAGE_CONTEXT_IDENTIFIER_PAGE_URESTRUCTURED);
		String referenceMetaInfo = intent.getStringExtra(KeysIntent.METAINFO_REFERENCE);
		this.batchID = intent.getStringExtra(KeysIntent.BATCHID);
		
		for (String contextIdentifier : contextIdentifierMessagePage) {
			this.messages.addAll(dbAdapter.fetchMessages(contextIdentifier, 4, batchID));
		}
		for (String contextIdentifier : contextIdentifierMessageDocument) {
			this.messages.addAll(dbAdapter.fetchMessages(contextIdentifier, 1, batchID));
		}
		
		metaInfos.addAll(dbAdapter.fetchMetaInfoMessage(referenceMetaInfo, batchID, 1, false));
	}
	
	/**
	 * The document identifier is read as a single string here, while the group picture case reads
	 * a list under the same key. Meta infos of types 1 and 8 are both gathered.
	 */
	private void intentGroupBarcode(){
		this.clear();
		String contextIdentifierDocument  = intent.getStringExtra(KeysIntent.MESSAGE_CONTEXT_IDENTIFIER_DOCUMENT_UNRESTRUCTURED);
		this.batchID = intent.getStringExtra(KeysIntent.BATCHID);
		this.messages.addAll(dbAdapter.fetchMessages(contextIdentifierDocument, 1, batchID));
		metaInfos.addAll(dbAdapter.fetchMetaInfoMessage(contextIdentifierDocument, batchID, 1, false));
		metaInfos.addAll(dbAdapter.fetchMetaInfoMessage(contextIdentifierDocument, batchID, 8, false));
	}
	
	/**
	 * Page identifiers are fetched with types 7 and 4, bill identifiers with type 1, and the
	 * supporting document with type 6. Meta infos come only from the supporting document.
	 */
	private void intentChildPicture(){
		this.clear();
		String supporting_document = intent.getStringExtra(KeysIntent.ID_SUPPORTING_DOCUMENT);
		this.batchID = intent.getStringExtra(KeysIntent.BATCHID);
		ArrayList<String> contextIdentifierPages  = intent.getStringArrayListExtra(KeysIntent.PAGE_RESPONSE_CONTEXT_IDENTIFIER);
		ArrayList<String> contextIdentifierSupportingDocuments = intent.getStringArrayListExtra(KeysIntent.BILL_CONTEXT_IDENTIFIER);	
		
		this.bitmaps.addAll(intent.getStringArrayListExtra(KeysIntent.BILLPATHS));
		metaInfos.addAll(dbAdapter.fetchMetaInfoMessage(supporting_document, batchID, 6, false));
		
		for (String contextIdentifierPage : contextIdentifierPages) {
			this.messages.addAll(dbAdapter.fetchMessages(contextIdentifierPage, 7, batchID));
			this.messages.addAll(dbAdapter.fetchMessages(contextIdentifierPage, 4, batchID));
		}
		
		for (String contextIdentifierSupportingDocument : contextIdentifierSupportingDocuments) {
			this.messages.addAll(dbAdapter.fetchMessages(contextIdentifierSupportingDocument, 1, batchID));
		}
		this.messages.addAll(dbAdapter.fetchMessages(supporting_document, 6, batchID));	
	}
	
	private void intentChildBarcode(){
		this.clear();
		ArrayList<String> items_content_identifier  = intent.getStringArrayListExtra(KeysIntent.ITEM_CONTEXT_IDENTIFIER);
		String supporting_document = intent.getStringExtra(KeysIntent.ID_SUPPORTING_DOCUMENT);
		this.batchID = intent.getStringExtra(KeysIntent.BATCHID);
		ArrayList<String> nummber = intent.getStringArrayListExtra(KeysIntent.NUMMBER);
		for (String item_context : items_content_identifier) {
			this.metaInfos.addAll(dbAdapter.fetchMetaInfoMessage(item_context, this.batchID, 1, false));
			this.metaInfos.addAll(dbAdapter.fetchMetaInfoMessage(item_context, this.batchID, 8, false));
			// Checks the accumulated list, not just this item's results. The fallback is therefore
			// added at most once, and only if no earlier item produced meta info. After that the
			// list is non-empty, so later items skip it.
			if(this.metaInfos.size()==0){
				if(nummber!=null && nummber.size()>0){
					MetaInfo metaInfo = new MetaInfo();
						metaInfo.setDescription("Nummer");
						metaInfo.setValue(nummber.get(0));
						metaInfo.setReferenceType(Integer.toString(1));
					metaInfos.add(metaInfo);
				}
			}
			this.messages.addAll(dbAdapter.fetchMessages(item_context, 1, batchID));
		}
	
		metaInfos.addAll(dbAdapter.fetchMetaInfoMessage(supporting_document, this.batchID, 6, false));
		this.messages.addAll(dbAdapter.fetchMessages(supporting_document, 6, batchID));
	}
	
	/**
	 * Uses a quadratic scan that keeps the first message of each ID, so IDs [7, 3, 7] become [7,
	 * 3]. The list is refilled in place so the getter's reference stays the same.
	 */
	private void removeDuplicate(){
		if(this.messages!=null){
			// keep only the first message of each ID
			ArrayList<Message> unique = new ArrayList<Message>();
			for (Message message : this.messages) {
				boolean duplicate = false;
				for (Message kept : unique) {
					if (kept.getID() == message.getID()) {
						duplicate = true;
						break;
					}
				}
				if (!duplicate) {
					unique.add(message);
				}
			}
				this.messages.clear();
				this.messages.addAll(unique);
		}
	}
	
	/**
	 * Expects the item, page and bill identifier lists and BILLPATHS to be present. Meta infos
	 * come from the items (type 1) and the supporting document (type 6). Messages come from the
	 * pages, the items, the supporting document and the bills, in that order, which decides which
	 * duplicate survives.
	 */
	private void intentChildSupportingDocument(){
		this.clear();
		ArrayList<String> items_content_identifier  = intent.getStringArrayListExtra(KeysIntent.ITEM_CONTEXT_IDENTIFIER);
		ArrayList<String> contextIdentifierPages  = intent.getStringArrayListExtra(KeysIntent.PAGE_RESPONSE_CONTEXT_IDENTIFIER);
		ArrayList<String> contextIdentifierBill = intent.getStringArrayListExtra(KeysIntent.BILL_CONTEXT_IDENTIFIER);
		String supporting_document = intent.getStringExtra(KeysIntent.ID_SUPPORTING_DOCUMENT);
		this.batchID = intent.getStringExtra(KeysIntent.BATCHID);
		for (String itemID : items_content_identifier) {
			this.metaInfos.addAll(dbAdapter.fetchMetaInfoMessage(itemID, this.batchID, 1, false));
		}
		
		this.metaInfos.addAll(dbAdapter.fetchMetaInfoMessage(supporting_document, this.batchID, 6, false));
		for (String contextIdentifierPage : contextIdentifierPages) {
			this.messages.addAll(dbAdapter.fetchMessages(contextIdentifierPage, 7, batchID));
			this.messages.addAll(dbAdapter.fetchMessages(contextIdentifierPage, 4, batchID));
		}
		
		for (String item_id : items_content_identifier) {
			this.messages.addAll(dbAdapter.fetchMessages(item_id, 1, batchID));
		}
		this.messages.addAll(dbAdapter.fetchMessages(supporting_document, 6, batchID));
		
		for (String contextBill : contextIdentifierBill) {
			this.messages.addAll(dbAdapter.fetchMessages(contextBill, 1, batchID));
		}
		this.bitmaps.addAll(intent.getStringArrayListExtra(KeysIntent.BILLPATHS));
	}
	
	/**
	 * Only clears the static reference; an object already held keeps its lists and intent.
	 */
	public void destroy(){
		GetIntentRestructured.instance = null;
	}
}
