/*
 * Adapter for an expandable list of documents. A group's type comes from its DocumentBO: it is a
 * folder when getFoldersRestructured is set, a picture bill when the bill has child paths, and a
 * barcode bill otherwise. Only folders have children, one per supporting document. getGroupView
 * picks the title and the unread lookup by that type and adds the meta info text, while
 * getChildView shows one supporting document. The dot comes from DbAdapter.fetchMessagesCircle
 * with the object's id, a reference type and batchID; a true result hides it.
 */
package com.ibm.de.ish.app.listview_adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.messageobjects.MetaInfo;
import com.ibm.de.ish.app.messageobjects.SupportingDocument;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Documents tab of a submission. Groups are the documentBOs in their order (folders first, then
 * the bills no folder claimed); a folder's children are its supporting documents. A dot marks
 * groups and children with unread messages.
 */
public class ListExpandableAdapterDocuments extends BaseExpandableListAdapter {

	/** Date values (meta info type 2) as the insurer sends them, and as they are shown. */
	public static final DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
	public static final DateFormat dateFormater = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);

	/** Group types: a bill with pages, a barcode bill, a folder. */
	public static final int GROUP_PICTURE = 0;
	public static final int GROUP_BARCODE = 1;
	public static final int GROUP_FOLDER = 2;
	/** Child types: a supporting document with items only, pages only, or both. */
	public static final int CHILD_BARCODE = 0;
	public static final int CHILD_PICTURE = 1;
	public static final int CHILD_SUPPORTING_DOCUMENT = 2;

	private Activity context;
	private ArrayList<DocumentBO> documentBOs;
	/**
	 * The submission that the unread lookups are limited to.
	 */
	private String batchID;
	private DbAdapter dbAdapter;

	public ListExpandableAdapterDocuments(Activity context, ArrayList<DocumentBO> documentBOs, String batchID, DbAdapter dbAdapter) {
		this.context = context;
		this.documentBOs = documentBOs;
		this.batchID = batchID;
		this.dbAdapter = dbAdapter;
	}

	@Override
	public int getGroupCount() {
		return documentBOs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Non-folder groups return 0 before getFoldersRestructured is read, since only folders
		// have it set.
		if (getGroupType(groupPosition) != GROUP_FOLDER) {
			return 0;
		}
		// A folder must have a non-null supporting document list.
		return documentBOs.get(groupPosition).getFoldersRestructured().getSupportingDocument().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return documentBOs.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return documentBOs.get(groupPosition).getFoldersRestructured().getSupportingDocument().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids, so ids change whenever documentBOs is reordered; this is why
		// hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getGroupTypeCount() {
		// getGroupType must return values below this count, as the framework requires of view
		// types.
		return 3;
	}

	@Override
	public int getGroupType(int groupPosition) {
		DocumentBO documentBO = documentBOs.get(groupPosition);
		// The folder check comes first, so getBill is only read for groups that are not folders.
		if (documentBO.getFoldersRestructured() != null) {
			return GROUP_FOLDER;
		}
		// Example: a bill with 3 child paths is GROUP_PICTURE, and one with 0 is GROUP_BARCODE.
		// getChildPaths must not be null.
		return documentBO.getBill().getChildPaths().size() != 0 ? GROUP_PICTURE : GROUP_BARCODE;
	}

	@Override
	public int getChildTypeCount() {
		return 3;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		SupportingDocument supportingDocument = (SupportingDocument) getChild(groupPosition, childPosition);
		// A null list and an empty list both count as absent.
		boolean hasItems = supportingDocument.getItem() != null && supportingDocument.getItem().size() > 0;
		boolean hasPages = supportingDocument.getPage() != null && supportingDocument.getPage().size() > 0;
		if (hasItems && hasPages) {
			return CHILD_SUPPORTING_DOCUMENT;
		}
		// Example: items only gives CHILD_BARCODE and pages only gives CHILD_PICTURE; a document
		// with neither also gives CHILD_BARCODE.
		return hasPages ? CHILD_PICTURE : CHILD_BARCODE;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new row is inflated only when none is offered for reuse; on a reused row the title,
		// the info text and its visibility, and the dot are all set below, so nothing carries over
		// from another group.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.document_group_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.document_group_title);
		TextView info = (TextView) convertView.findViewById(R.id.document_group_info);
		ImageView circle = (ImageView) convertView.findViewById(R.id.document_group_circle);

		DocumentBO documentBO = documentBOs.get(groupPosition);
		boolean allRead;
		switch (getGroupType(groupPosition)) {
		case GROUP_FOLDER:
			title.setText(documentBO.getFoldersRestructured().getName());
			// The numbers match MetaInfo's reference types: 5 for folders here, 1 for items below
			// and 6 for supporting documents in getChildView.
			allRead = dbAdapter.fetchMessagesCircle(documentBO.getFoldersRestructured().getID(), 5, batchID);
			break;
		case GROUP_PICTURE:
			// Example: for 3 pages the title is the history_beleg text, a dash, and then
			// history_page_nr formatted with 3.
			title.setText(context.getString(R.string.history_beleg) + " – "
					+ String.format(context.getString(R.string.history_page_nr), documentBO.getBill().getChildPaths().size()));
			allRead = dbAdapter.fetchMessagesCircle(documentBO.getBill().getItemId(), 1, batchID);
			break;
		default:
			String number = documentBO.getBill().getBillNumber();
			// Without a bill number the title is the barcode label alone.
			title.setText(context.getString(R.string.history_barcode) + (number != null ? " " + number : ""));
			allRead = dbAdapter.fetchMessagesCircle(documentBO.getBill().getItemId(), 1, batchID);
			break;
		}
		info.setText(metaInfoText(documentBO.getMetaInfos()));
		// The info line is hidden when there is no meta info, so the row shows no empty line.
		info.setVisibility(info.getText().length() == 0 ? View.GONE : View.VISIBLE);
		circle.setVisibility(allRead ? View.GONE : View.VISIBLE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.document_child_item, parent, false);
		}
		SupportingDocument supportingDocument = (SupportingDocument) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.document_child_title)).setText(supportingDocument.getName());
		boolean allRead = dbAdapter.fetchMessagesCircle(supportingDocument.getID(), 6, batchID);
		convertView.findViewById(R.id.document_child_circle).setVisibility(allRead ? View.GONE : View.VISIBLE);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** One "description: value" line per meta info. */
	private String metaInfoText(ArrayList<MetaInfo> metaInfos) {
		// Example: entries with descriptions A and B and values x and y give "A: x", a line break,
		// then "B: y"; a null or empty list gives an empty string.
		StringBuilder text = new StringBuilder();
		if (metaInfos != null) {
			for (MetaInfo metaInfo : metaInfos) {
				// The separator is added before every entry but the first, so no line break is
				// left at the end.
				if (text.length() != 0) {
					text.append("\n");
				}
				text.append(metaInfo.getDescription()).append(": ").append(metaInfo.getValue());
			}
		}
		return text.toString();
	}
}
