/*
 * Feeds an expandable list with one group per bill, followed by a configurable number of blank
 * placeholder groups. getGroupType sorts each position into barcode, picture or empty.
 * getGroupView, getChildrenCount and getChildView all branch on that result, so the four must stay
 * consistent. A picture group has one child row, holding a grid of the bill's pages plus a
 * trailing add-image cell. A tap in that grid either opens the page pager or hands the bill to the
 * hosting EinreichungActivity. setParrentItems and addEmptyViews replace the bills and the
 * placeholder count, but neither notifies the list, so the caller has to refresh it.
 */
package com.ibm.de.ish.app.listview_adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.Bill;
import com.ibm.de.ish.app.activity.EinreichungActivity;
import com.ibm.de.ish.app.activity.MemoryCache;
import com.ibm.de.ish.app.activity.PagerEinreichungActivity;
import com.ibm.de.ish.app.bo.Page;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.gridview.GridViewAdapter;
import com.ibm.de.ish.app.gridview.NonScrolableGridView;
import com.ibm.de.ish.app.historydetails.EmptyView;

import java.util.ArrayList;

/**
 * For each bill there is a header (Parent) and, for bills with pictures, a
 * grid of its pages (Child).
 */
public class ListExpandableAdapterScanning extends BaseExpandableListAdapter  {
	
	// GridView object to get the number of image-files to show in current group
	static class ViewHolderChild {
		NonScrolableGridView gridView;

	}

	// Textview to show group title (test in listview)
	static class ViewHolderPicture {
		ImageView image;
		CheckedTextView text;
	}

	static class ViewHolderBarcode {
		TextView title;
		TextView billNumber;
		CheckBox eACheckBox;
		CheckBox ePCheckBox;
	}

	static class ViewHolderEmpty {
		EmptyView emptyView;
	}

	/**
	 * Type ids must stay between 0 and getGroupTypeCount() - 1, because the list uses them to
	 * decide which recycled views it may pass back to getGroupView.
	 */
	private final int TYPE_BARCODE = 0;
	private final int TYPE_PICTURE = 1;
	private final int TYPE_EMPTY = 2;
	private Activity activity;
	private ArrayList<Bill> parentItems;
	private DbAdapter mDbHelper;
	/**
	 * Number of blank groups appended after the bills; it is zero until addEmptyViews is called.
	 */
	private int empty_number;
	/**
	 * Time of the last accepted tap on an add-image cell, from SystemClock.elapsedRealtime. It is
	 * one field for the whole adapter, so a tap in one group also blocks taps in every other group
	 * for that second.
	 */
	private long mLastClickTimeListViewItem = 0;

	/**
	 * Constructor of the class ListExpandableAdapterScanning
	 * 
	 * @param activity
	 *            previous activity
	 * @param parents
	 *            list of the bills
	 */
	public ListExpandableAdapterScanning(Activity activity,
			ArrayList<Bill> parents) {
		this.parentItems = parents;
		this.activity = activity;
		this.mDbHelper = DbAdapter.initDBAdapter(activity);

	}

	public int getEmpty_number() {
		return empty_number;
	}

	public void setParrentItems(ArrayList<Bill> parentItems) {
		this.parentItems = parentItems;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	public long getChildId(int groupPosition, int childPosition) {
		// childpaths has only one object at time
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#hasStableIds()
	 */
	public boolean hasStableIds() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	public int getGroupCount() {

		// Example: three bills and addEmptyViews(2) give five groups, and positions 3 and 4 are
		// placeholders.
		return parentItems.size() + empty_number;

	}

	/**
	 * Sets the number of empty placeholder groups shown after the bills.
	 * 
	 * @param empty_number
	 *            number of empty groups
	 */
	public void addEmptyViews(int empty_number) {
		this.empty_number = empty_number;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A recycled convertView is only handed back for a group of the same type, which is why
		// the tag can be cast to the matching holder below without a check.
		int type = getGroupType(groupPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (type == this.TYPE_PICTURE) {
				ViewHolderPicture holderPicture = new ViewHolderPicture();
				convertView = inflater.inflate(R.layout.parent_view, parent,
						false);
				holderPicture.text = (CheckedTextView) convertView
						.findViewById(R.id.textViewGroupName);
				holderPicture.image = (ImageView) convertView
						.findViewById(R.id.arrow_image);
				convertView.setTag(holderPicture);
			}
			if (type == this.TYPE_BARCODE) {
				ViewHolderBarcode holderBarcode = new ViewHolderBarcode();
				convertView = inflater.inflate(R.layout.parent_barcode_view,
						parent, false);
				holderBarcode.title = (TextView) convertView
						.findViewById(R.id.rowBarcodeTitle);
				holderBarcode.billNumber = (TextView) convertView
						.findViewById(R.id.rowBarCodeBillNumber);
				holderBarcode.eACheckBox = (CheckBox) convertView
						.findViewById(R.id.barcode_ea_checkbox);
				holderBarcode.ePCheckBox = (CheckBox) convertView
						.findViewById(R.id.barcode_ep_checkbox);
				convertView.setTag(holderBarcode);
			}
			if (type == this.TYPE_EMPTY) {
				ViewHolderEmpty holderEmpty = new ViewHolderEmpty();
				holderEmpty.emptyView = new EmptyView(activity);
				// Placeholders come from EmptyView rather than from a layout. They are disabled
				// and stripped of click listeners so taps on these padding rows do nothing.
				View emptyview = holderEmpty.emptyView.getView(60);
				emptyview.setEnabled(false);
				emptyview.setClickable(false);
				emptyview.setOnLongClickListener(null);
				emptyview.setOnClickListener(null);
				convertView = emptyview;
				convertView.setTag(holderEmpty);
			}

		} else {

			if (type == this.TYPE_PICTURE) {
				ViewHolderPicture holderPicture = (ViewHolderPicture) convertView
						.getTag();
			}
			if (type == this.TYPE_BARCODE) {
				ViewHolderBarcode holderBarcode = (ViewHolderBarcode) convertView
						.getTag();
			}
			if (type == this.TYPE_EMPTY) {
				ViewHolderEmpty holderEmpty = (ViewHolderEmpty) convertView
						.getTag();

			}

		}
		if (type == this.TYPE_PICTURE) {
			ViewHolderPicture holderPicture = (ViewHolderPicture) convertView
					.getTag();

			// The page count is read from the bill's database record, not from the in-memory child
			// list that chose the group type. Exactly one page selects the singular "Seite".
			// Example: group 0 with three stored pages reads "1. title mit 3 Seiten".
			if (mDbHelper
					.fetchBill(parentItems.get(groupPosition).getRowId())
					.getChildPaths().size() == 1) {

				holderPicture.text.setText(groupPosition + 1
						+ ". "
						+ parentItems.get(groupPosition).getBillTitle()
						+ " mit "
						+ mDbHelper
								.fetchBill(parentItems.get(groupPosition)
										.getRowId()).getChildPaths().size()
						+ " Seite");

			} else {

				holderPicture.text.setText(groupPosition
						+ 1
						+ ". "
						+ parentItems.get(groupPosition).getBillTitle()
						+ " mit "
						+ mDbHelper
								.fetchBill(parentItems.get(groupPosition)
										.getRowId()).getChildPaths().size()
						+ " Seiten");
			}
			// The arrow is reset to the plain icon on every bind, because a recycled view may
			// still show the rotated bitmap of a group that was expanded.
			holderPicture.image.setImageResource(R.drawable.table_disclosure);

			if (isExpanded) {
				changeIconExpand(holderPicture.image);
			}

		}

		if (type == this.TYPE_BARCODE) {
			ViewHolderBarcode holderBarcode = (ViewHolderBarcode) convertView
					.getTag();
			holderBarcode.title.setText(groupPosition + 1 + ". "
					+ parentItems.get(groupPosition).getBillTitle());
			// A bill number type of zero hides the number line. A trimmed number of six or more
			// characters gets an ellipsis prefix but is not shortened: "12345" shows as "Nr.
			// 12345" and "1234567" as "Nr. ...1234567".
			if (parentItems.get(groupPosition).getBillNumberType() != 0) {
				holderBarcode.billNumber.setVisibility(View.VISIBLE);
				String billNumber = parentItems.get(groupPosition)
						.getBillNumber().trim();
				if (billNumber.length() < 6) {
					holderBarcode.billNumber.setText("Nr. " + billNumber);
				} else {
					holderBarcode.billNumber.setText("Nr. ..." + billNumber);
				}

			} else {
				holderBarcode.billNumber.setVisibility(View.GONE);
			}
			// Both check boxes are set in both branches because a recycled row still holds the
			// check state of the bill it showed before.
			if (parentItems.get(groupPosition).getIsEaScanned()) {
				holderBarcode.eACheckBox.setChecked(true);
			} else {
				holderBarcode.eACheckBox.setChecked(false);
			}

			if (parentItems.get(groupPosition).getIsEpScanned()) {
				holderBarcode.ePCheckBox.setChecked(true);
			} else {
				holderBarcode.ePCheckBox.setChecked(false);
			}

		}

		return convertView;
	}

	/**
	 * this method is for to change the direction of the arrow icon after press
	 * on items (regular groups)
	 * 
	 * @param image
	 *            of arrow icon
	 */
	private void changeIconExpand(ImageView image) {
		// Builds a rotated copy instead of using a second resource. The canvas of a same-sized
		// ARGB bitmap is rotated 90 degrees about its centre, then the original is drawn into it.
		// A new bitmap is decoded and allocated on each call for an expanded group.
		Bitmap bmpOriginal = BitmapFactory.decodeResource(
				activity.getResources(), R.drawable.table_disclosure);
		Bitmap bmResult = Bitmap.createBitmap(bmpOriginal.getWidth(),
				bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(bmResult);

		tempCanvas.rotate(90, bmpOriginal.getWidth() / 2,
				bmpOriginal.getHeight() / 2);
		tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);

		image.setImageBitmap(bmResult);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupType(int)
	 */
	@Override
	public int getGroupType(int groupPosition) {

		// A position past the last bill is a placeholder, so the bill list is never indexed there.
		// A bill whose child paths are null or empty is a barcode group, and any other bill is a
		// picture group.
		if (parentItems.size() <= groupPosition) {
			return TYPE_EMPTY;
		}
		if (parentItems.get(groupPosition).getChildPaths() == null
				|| parentItems.get(groupPosition).getChildPaths().size() <= 0) {
			return TYPE_BARCODE;
		}

		return TYPE_PICTURE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupTypeCount()
	 */
	@Override
	public int getGroupTypeCount() {
		// Must equal the number of distinct type constants declared above.
		return 3;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	public int getChildrenCount(int groupPosition) {
		// Only picture groups expand, and then into exactly one child, the grid; the other types
		// report no children, so nothing opens below them.
		int type = getGroupType(groupPosition);
		if (type == this.TYPE_PICTURE) {
			return 1;
		}
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	public Object getGroup(int groupPosition) {

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		ViewHolderChild holderChild;

		if (convertView == null) {

			holderChild = new ViewHolderChild();
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.expand_child_gridview,
					parent, false);
			holderChild.gridView = (NonScrolableGridView) convertView
					.findViewById(R.id.gridView);

			convertView.setTag(holderChild);

		} else {
			holderChild = (ViewHolderChild) convertView.getTag();
		}

		// get list of image pats for the child-gridview from the current group
		// bill
		ArrayList<Page> bitmaps = parentItems.get(groupPosition)
				.getChildPaths();

		// add AddImage-Layout with the text, if not exist
		boolean addImageButton = false;
		// The list is the bill's own child path list, so the placeholder page appended below stays
		// in it. This scan is what stops a second placeholder on later binds. Each page needs a
		// non-null photo path here. Afterwards the add-image cell is the last grid item, and both
		// listeners below depend on that.
		for (Page page : bitmaps) {
			if (page.getPhotoPath().equals("add_image_button")) {
				addImageButton = true;
			}
		}
		if (!addImageButton) {
			Page page = new Page();
			page.setPhotoPath("add_image_button");
			bitmaps.add(page);
		}

		// A new grid adapter and new listeners are attached on every bind, so they capture the
		// current groupPosition even when the row view is recycled.
		GridViewAdapter grid_view_adapter = new GridViewAdapter(activity,
				bitmaps);

		holderChild.gridView.setAdapter(grid_view_adapter);

		holderChild.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// Every cell except the last opens the pager for this bill, passing the tapped
				// index as "pos" and the bill row id as "rowID".
				if (pos != parent.getChildCount() - 1) {

					Intent intent = new Intent(activity,
							PagerEinreichungActivity.class);
					intent.putExtra("pos", pos);
					intent.putExtra("rowID",parentItems
							.get(groupPosition).getRowId());
					activity.startActivity(intent);

				} else {
					// prevent quickly click-events
					if (SystemClock.elapsedRealtime() - mLastClickTimeListViewItem < 1000) {
						return;
					}

					// The timestamp is updated only for accepted taps. Example: taps at 0 s, 0.5 s
					// and 1.1 s; the second is dropped and the third goes through.
					mLastClickTimeListViewItem = SystemClock.elapsedRealtime();

					// The hosting activity must be an EinreichungActivity here, or the cast
					// throws. The bill is stored in the MemoryCache singleton before the add-photo
					// handler is called.
					EinreichungActivity ein = (EinreichungActivity) activity;
					MemoryCache.getInstance().setBill(parentItems.get(groupPosition));
					ein.onClickAddFotoInBeleg(view,parentItems
							.get(groupPosition).getRowId());

				}

			}
		});
		holderChild.gridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						// Don't delete "add_image_button" (Last image)
						if (position == parent.getCount() - 1)
							return true;

						// The cell view's tag is passed as the path to delete, so every page cell
						// must carry a non-null tag. Returning false leaves the long click
						// unconsumed, so the list goes on with its own long-press handling.
						EinreichungActivity ein = (EinreichungActivity) activity;
						ein.setPathToDelete(view.getTag().toString(),parentItems
								.get(groupPosition).getRowId());
						return false;
					}
				});

		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are never selectable; taps inside the grid are handled by the grid's own
		// listeners instead.
		return false;
	}

}
