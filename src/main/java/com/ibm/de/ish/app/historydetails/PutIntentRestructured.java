/*
 * Writes the extras for one group or child of the DocumentBO list into an Intent, for
 * GetIntentRestructured to read. Each method sets the GROUP_TYPE code and the keys that the
 * matching loader expects. Each method also first calls destroy on the shared reader, so the next
 * getInstance starts with empty lists. That call may create an instance only to discard it; the
 * effect is that the static reference ends up null.
 */
package com.ibm.de.ish.app.historydetails;

import android.content.Context;
import android.content.Intent;

import com.ibm.de.ish.app.bo.Page;
import com.ibm.de.ish.app.listview_adapter.DocumentBO;
import com.ibm.de.ish.app.messageobjects.Item;
import com.ibm.de.ish.app.messageobjects.PageResponse;
import com.ibm.de.ish.app.messageobjects.SupportingDocument;

import java.util.ArrayList;

public class PutIntentRestructured {

	/**
	 * Held by reference; groupPosition and childPosition index into this list and its supporting
	 * documents.
	 */
	private ArrayList<DocumentBO> documentBOs;
	private String batchID;
	private Context context;

	public PutIntentRestructured(ArrayList<DocumentBO> documentBOs, String batchID, Context context) {
		this.batchID = batchID;
		this.documentBOs = documentBOs;
		this.context = context;
	}

	/**
	 * Writes the bill item ID as a single string, matching the reader's getStringExtra for group
	 * type 1.
	 */
	public void putExtraTypeBarcode(Intent intent, int groupPosition) {
		GetIntentRestructured.getInstance(context).destroy();
		intent.putExtra(KeysIntent.MESSAGE_CONTEXT_IDENTIFIER_DOCUMENT_UNRESTRUCTURED, documentBOs.get(groupPosition).getBill().getItemId());
		intent.putExtra(KeysIntent.BATCHID, batchID);
		intent.putExtra(KeysIntent.GROUP_TYPE, 1);
	}

	public void putExtraTypePicture(Intent intent, int groupPosition) {
		GetIntentRestructured.getInstance(context).destroy();
		ArrayList<String> itemIDPage = new ArrayList<String>();
		ArrayList<String> itemIDDocument = new ArrayList<String>();
		// Adds the bill item ID once per page so both lists have the same length. Three pages give
		// [B, B, B], and the reader fetches B three times before de-duplicating.
		for (final Page out : documentBOs.get(groupPosition).getBill().getChildPaths()) {
			itemIDPage.add(out.getItemId());
			itemIDDocument.add(documentBOs.get(groupPosition).getBill().getItemId());
		}
		ArrayList<String> paths = new ArrayList<String>();

		// Walks the same child paths again, so paths stay in the same page order as itemIDPage.
		for (final Page path : documentBOs.get(groupPosition).getBill().getChildPaths()) {
			paths.add(path.getPhotoPath());
		}
		intent.putExtra(KeysIntent.GROUP_TYPE, 0);
		intent.putExtra(KeysIntent.BATCHID, batchID);
		intent.putStringArrayListExtra(KeysIntent.BILLPATHS, paths);
		intent.putExtra(KeysIntent.METAINFO_REFERENCE, documentBOs.get(groupPosition).getBill().getItemId());
		intent.putStringArrayListExtra(KeysIntent.MESSAGE_CONTEXT_IDENTIFIER_DOCUMENT_UNRESTRUCTURED, itemIDDocument);
		intent.putStringArrayListExtra(KeysIntent.MESSAGE_CONTEXT_IDENTIFIER_PAGE_URESTRUCTURED, itemIDPage);
	}

	/**
	 * Writes the supporting document's item IDs plus, per page, its part ID, its bill item ID and
	 * its path, so the three page lists align by index.
	 */
	public void putExtraChildSupportingDocument(Intent intent, int groupPosition, int childPosition) {
		GetIntentRestructured.getInstance(context).destroy();
		ArrayList<Item> items = ((SupportingDocument) documentBOs.get(groupPosition).getFoldersRestructured().getSupportingDocument().get(childPosition)).getItem();
		ArrayList<String> itemIDs = new ArrayList<String>();
		ArrayList<String> paths = new ArrayList<String>();
		for (Item str : items) {
			itemIDs.add(str.getItemID());
		}
		ArrayList<String> contextIdentifierPage = new ArrayList<String>();
		ArrayList<String> contextIdentifierBill = new ArrayList<String>();
		for (PageResponse page : ((SupportingDocument) documentBOs.get(groupPosition).getFoldersRestructured().getSupportingDocument()
				.get(childPosition)).getPage()) {
			contextIdentifierPage.add(page.getPartID());
			// Pages of one bill repeat the same bill ID here; the reader's removeDuplicate drops
			// the repeated messages.
			contextIdentifierBill.add(page.getItemIdBill());
		}
		intent.putExtra(KeysIntent.BATCHID, batchID);
		intent.putStringArrayListExtra(KeysIntent.ITEM_CONTEXT_IDENTIFIER, itemIDs);
		intent.putExtra(KeysIntent.GROUP_TYPE, KeysIntent.CHILD_SUPPORT_DOCUMENT);
		intent.putStringArrayListExtra(KeysIntent.PAGE_RESPONSE_CONTEXT_IDENTIFIER, contextIdentifierPage);
		intent.putStringArrayListExtra(KeysIntent.BILL_CONTEXT_IDENTIFIER, contextIdentifierBill);
		intent.putExtra(KeysIntent.ID_SUPPORTING_DOCUMENT, ((SupportingDocument) documentBOs.get(groupPosition).getFoldersRestructured()
				.getSupportingDocument().get(childPosition)).getID());
		ArrayList<PageResponse> pageResponses = ((SupportingDocument) documentBOs.get(groupPosition).getFoldersRestructured().getSupportingDocument()
				.get(childPosition)).getPage();

		for (PageResponse pageResponse : pageResponses) {
			paths.add(pageResponse.getPath());
		}
		intent.putStringArrayListExtra(KeysIntent.BILLPATHS, paths);
	}

	/**
	 * Writes group type 4 with the supporting document ID and, per page, its path, part ID and
	 * bill item ID in the same order.
	 */
	public void putChildPicture(Intent intent, int groupPosition, int childPosition) {
		GetIntentRestructured.getInstance(context).destroy();
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> contextIdentifierPage = new ArrayList<String>();
		ArrayList<String> contextIdentifierDocument = new ArrayList<String>();

		ArrayList<PageResponse> pageResponses = ((SupportingDocument) documentBOs.get(groupPosition).getFoldersRestructured().getSupportingDocument()
				.get(childPosition)).getPage();

		for (PageResponse pageResponse : pageResponses) {
			paths.add(pageResponse.getPath());
			contextIdentifierPage.add(pageResponse.getPartID());
			contextIdentifierDocument.add(pageResponse.getItemIdBill());
		}

		intent.putExtra(KeysIntent.GROUP_TYPE, KeysIntent.CHILD_TYPE_PICTURE);
		intent.putExtra(KeysIntent.ID_SUPPORTING_DOCUMENT, ((SupportingDocument) documentBOs.get(groupPosition).getFoldersRestructured()
				.getSupportingDocument().get(childPosition)).getID());
		intent.putExtra(KeysIntent.BATCHID, batchID);
		intent.putExtra(KeysIntent.BILLPATHS, paths);
		intent.putStringArrayListExtra(KeysIntent.PAGE_RESPONSE_CONTEXT_IDENTIFIER, contextIdentifierPage);
		intent.putStringArrayListExtra(KeysIntent.BILL_CONTEXT_IDENTIFIER, contextIdentifierDocument);
	}

	/**
	 * Writes group type 5 with the item IDs, the supporting document ID and the bill numbers for
	 * the reader's fallback meta info.
	 */
	public void putChildBarcode(Intent intent, int groupPosition, int childPosition) {
		GetIntentRestructured.getInstance(context).destroy();
		ArrayList<Item> items = ((SupportingDocument) documentBOs.get(groupPosition).getFoldersRestructured().getSupportingDocument().get(childPosition)).getItem();
		ArrayList<String> itemIDs = new ArrayList<String>();
		ArrayList<String> number = new ArrayList<String>();
		for (Item str : items) {
			itemIDs.add(str.getItemID());
			// Null bill numbers are skipped, so NUMMBER can be shorter than the item list and need
			// not align with it. The reader uses only the first entry.
			if (str.getBillNumber() != null)
				number.add(str.getBillNumber());
		}
		intent.putStringArrayListExtra(KeysIntent.NUMMBER, number);
		intent.putStringArrayListExtra(KeysIntent.ITEM_CONTEXT_IDENTIFIER, itemIDs);
		intent.putExtra(KeysIntent.ID_SUPPORTING_DOCUMENT, ((SupportingDocument) documentBOs.get(groupPosition).getFoldersRestructured()
				.getSupportingDocument().get(childPosition)).getID());
		intent.putExtra(KeysIntent.BATCHID, batchID);
		intent.putExtra(KeysIntent.GROUP_TYPE, KeysIntent.CHILD_TYPE_BARCODE);
	}
}
