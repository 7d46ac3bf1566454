package com.ibm.de.ish.app.messageobjects;

import com.google.gson.annotations.SerializedName;
import com.ibm.de.ish.app.db.DbAdapter;

import java.util.ArrayList;

public class SupportingDocument {

	@SerializedName("name")
	private String name;
	@SerializedName("ID")
	private String ID;

	/**
	 * This stays null, or keeps its earlier value, when setMetaInfos finds both page and item
	 * empty. page and item must be non-null before that call, or size() throws.
	 */
	private ArrayList<MetaInfo> metaInfos;

	public ArrayList<MetaInfo> getMetaInfos() {
		return metaInfos;
	}

	/**
	 * Collects the metaInfo informations of this supportingDocument and its items.
	 *
	 * @param mDbHelper
	 * @param batchID
	 */
	public void setMetaInfos(DbAdapter mDbHelper, String batchID) {

		/* Set MetaInfo if there are suportingDocument.page with a com.ibm.de.ish.app.messageobjects.Item */
		if(this.page.size() > 0 && this.item.size() > 0){
			// With pages, each item contributes only its type 1 entries, then the document's type
			// 6 entries follow.
			ArrayList<MetaInfo> metaInfos = new ArrayList<MetaInfo>();
			for(Item item : this.getItem()){
				metaInfos.addAll(mDbHelper.fetchMetaInfoMessage(item.getItemID(), batchID, 1, true));
			}
			// Add the MetaInfo with type 6 of this supportingDocument as well
			metaInfos.addAll(mDbHelper.fetchMetaInfoMessage(this.ID, batchID, 6, true));

			this.metaInfos = metaInfos;
		}

		/* Set MetaInfo if there are only suportingDocument.page without the com.ibm.de.ish.app.messageobjects.Item */
		if(this.page.size() > 0 && this.item.size() == 0){
			// The fetched list replaces metaInfos directly, since there are no item entries to
			// merge.
			this.metaInfos = mDbHelper.fetchMetaInfoMessage(this.ID, batchID, 6, true);
		}

		/* Without pages, take the metaInfo of every Item with type 1 and 8.
		   If no metaInfo was found so far but the Item has a bill number,
		   add the bill number as metaInfo instead.
		   Finally add the metaInfo of the supportingDocument with type 6. */
		if (this.page.size() == 0 && this.item.size() > 0) {
			ArrayList<MetaInfo> metaInfos = new ArrayList<MetaInfo>();
			for (Item item : this.getItem()) {
				metaInfos.addAll(mDbHelper.fetchMetaInfoMessage(item.getItemID(), batchID, 1, true));
				metaInfos.addAll(mDbHelper.fetchMetaInfoMessage(item.getItemID(), batchID, 8, true));
				// The size check covers the whole accumulated list, not just this item. If the
				// first item yields two entries, a later item without any gets no bill-number
				// entry.
				if(metaInfos.size() == 0 && item.getBillNumber() != null){
					MetaInfo metaInfo = new MetaInfo();
					metaInfo.setValue(item.getBillNumber());
					// The fallback entry has only value and description set.
					metaInfo.setDescription("Nummer");
					metaInfos.add(metaInfo);
				}
			}
			// The document's type 6 entries always come after all item entries.
			metaInfos.addAll(mDbHelper.fetchMetaInfoMessage(this.ID, batchID, 6, true));
			this.metaInfos = metaInfos;
		}
	}

	private int rowId;

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
	
	@SerializedName("page")
	private ArrayList<PageResponse> page;

	public ArrayList<PageResponse> getPage() {
		return page;
	}

	public void setPage(ArrayList<PageResponse> page) {
		this.page = page;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SerializedName("sequenceNo")
	private int sequenceNo;

	public int getSequenceNo() {
		return sequenceNo;
	}

	public void setSequenceNo(int sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	@SerializedName("item")
	private ArrayList<Item> item;

	public ArrayList<Item> getItem() {
		return item;
	}

	public void setItem(ArrayList<Item> item) {
		this.item = item;
	}

}
