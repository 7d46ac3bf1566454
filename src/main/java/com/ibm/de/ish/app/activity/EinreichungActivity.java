/*
 * Drives the invoice-submission screen, where the user builds a batch of bills from scanned EA/EP
 * barcodes and from photographed pages, then sends them to the server in one request. Bills live
 * in the database through DbAdapter and are mirrored in parentItems, the same list the expandable
 * list adapter shows, while barcode state is also kept as InvoiceVO objects in the
 * BarcodeEngineManager singleton; handlers that add or delete bills must update all three. Decoded
 * barcodes arrive through onDecodeResult and photos through onActivityResult, and each path ends
 * in refreshData, which reloads bills and recomputes which of the photo, scan and send buttons are
 * visible. Sending runs in SendInvoiceTask: sendInvoice builds the request with
 * createInvoiceRequest off the UI thread, and handleSendInvoiceResponse then stores batch and item
 * IDs and opens the history screen on success. Filler groups from AddEmptyViews are appended below
 * the bills once the first layout pass gives the available height.
 */
package com.ibm.de.ish.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.barcode_scanning.BarcodeEngineManager;
import com.ibm.de.ish.app.barcode_scanning.IBarcodeEngineResult;
import com.ibm.de.ish.app.bo.BarcodeObject;
import com.ibm.de.ish.app.bo.DocumentMobileInvoiceResponse;
import com.ibm.de.ish.app.bo.DocumentPhotoObject;
import com.ibm.de.ish.app.bo.InvoiceGeneralDocument;
import com.ibm.de.ish.app.bo.MobileInvoiceRequest;
import com.ibm.de.ish.app.bo.MobileInvoiceResponse;
import com.ibm.de.ish.app.bo.Page;
import com.ibm.de.ish.app.crypto.Crypto;
import com.ibm.de.ish.app.crypto.CryptoStandards;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.listview_adapter.AddEmptyViews;
import com.ibm.de.ish.app.listview_adapter.ListExpandableAdapterScanning;
import com.ibm.de.ish.app.messageobjects.CreateDummyMessage;
import com.ibm.de.ish.app.utils.ClickGuard;
import com.ibm.de.ish.app.utils.Utils;
import com.ibm.de.ish.app.value_object.InvoiceVO;
import com.ibm.de.ish.app.webservice.WebServiceHelper;
import com.ibm.json.java.JSONObject;

import de.velrovan.com.photoapp.Helpers.Constants;
import de.velrovan.com.photoapp.MainActivityPhoto;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements IBarcodeEngineResult so the barcode engine can hand decoded codes to onDecodeResult,
 * and OnGlobalLayoutListener so that onGlobalLayout can size the filler list groups once real view
 * heights are known.
 */
public class EinreichungActivity extends BaseActivity implements IBarcodeEngineResult, OnGlobalLayoutListener {

    /**
     * Extra keys put on the HistoryActivity intent after a successful send: a flag set to true and
     * the correlation ID of the batch just sent.
     */
    public static final String KEY_FLAG_OPEN_AUTOMATICALLY = "flagOpenAutomatically";
    public static final String KEY_FLAG_CURRENT_BATCH_ID   = "currentBatchId";

    /**
     * log tag identifier
     */
	private static final String TAG = EinreichungActivity.class.getSimpleName();
	
	// Help
    private String helpPage_URL = "einreichung.html";

    // Buttons
    private Button home;

    // CustomList
    private ArrayList<Bill> parentItems = new ArrayList<Bill>();
    /**
     * Most recent list returned by Bill.billLoader; createInvoiceRequest iterates this list, not
     * parentItems, so it holds whatever the last call to setGroupParents or refreshData loaded.
     */
    private ArrayList<Bill> bills;

    // DB
    private DbAdapter mDbHelper;

    /**
     * Guards onGlobalLayout so that emptyViews is created and filler groups are added only on the
     * first layout pass, not on every later one.
     */
    private boolean   emptyObject               = false;
    /**
     * Group index of the long-pressed list entry, set in onCreateContextMenu; it can point past
     * the last bill when a filler group was pressed.
     */
    private int       selectedParent;
    //Frame and layout references
    private FrameLayout frameActionbar;
    private LinearLayout frameButtons;

    /**
     * Limit on the total number of photo pages across all bills as counted by currentItemsNr;
     * barcode-only bills add nothing to that count. At or above it, only the send button stays
     * visible.
     */
    protected static int maxNumberOfInvoices = 50;
    /**
     * Last parsed server response, written by sendInvoice on the background thread and read
     * afterwards on the UI thread by handleSendInvoiceResponse and saveSentInvoicesToDb.
     */
    private MobileInvoiceResponse response;

    // Elements from GUI
    private ImageView barcode_image;
    private TextView anweisung;
    private ExpandableListView listView;

    // Layout
    private LinearLayout button_scan;
    private LinearLayout button_send;
    private LinearLayout button_foto;
    private TextView text_foto;
    private TextView text_send;
    private TextView text_scan;

    /**
     * Created in onGlobalLayout; null until then, which makes refreshData skip reloading the list.
     */
    private AddEmptyViews emptyViews;
	/**
	 * Wraps the parentItems list itself, so changes to parentItems show up after
	 * notifyDataSetChanged or setParrentItems.
	 */
	private ListExpandableAdapterScanning invoiceListAdapter;
    // Send Invoice specific members
    private ProgressDialog progressDialog;
    private String unknownExceptionMsg;
    /**
     * Row ID of the bill that owns pathToDelete; both values are read by deleteFotoInGridView.
     */
    private int rowIdToDelete;

    private SharedPreferences sharedPreferences;

    public void setmTempRowId(long mTempRowId) {
        this.mTempRowId = mTempRowId;
    }

    private long mTempRowId;
    /**
     * True from the start of sendInvoice until handleSendInvoiceResponse; onPause uses it to
     * record that the app went to the background during a send.
     */
    private boolean isSending;
    private SendInvoiceTask sendInvoiceTask;
    /**
     * Return code of the last send, written by the background task; a value of 0 stops
     * onClickSendISHRequest from starting another send.
     */
    private Long responseCode = -1L;
    /**
     * Photo path chosen for deletion; when non-null, the delete menu item removes only this photo,
     * otherwise the whole selected bill.
     */
    private String pathToDelete;

    /**
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {

        // Setup order matters here: views are looked up first, bills are loaded into parentItems
        // before the adapter is built around that list, and the layout listener is registered
        // last.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.einreichung);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        home = (Button) findViewById(R.id.button_home);

        button_scan = (LinearLayout) findViewById(R.id.button_scannen);
        button_send = (LinearLayout) findViewById(R.id.button_senden);
        button_foto = (LinearLayout) findViewById(R.id.button_foto);

        // Text from all buttons
        text_scan = (TextView) findViewById(R.id.text_scan);
        text_foto = (TextView) findViewById(R.id.text_foto);
        text_send = (TextView) findViewById(R.id.text_send);

        barcode_image = (ImageView) findViewById(R.id.barcode_image);

        // Instructions
        anweisung = (TextView) findViewById(R.id.label_anweisung);

        listView = (ExpandableListView) findViewById(R.id.listView);

        ClickGuard.guard(home, new View[] {button_scan, button_foto, button_send});
        mDbHelper = DbAdapter.initDBAdapter(this);

        registerForContextMenu(listView);
        
        // Fills parentItems from the database before the adapter is constructed on the same list,
        // so the first draw already shows stored bills.
        setGroupParents(false);
        invoiceListAdapter = new ListExpandableAdapterScanning(this, parentItems);
        listView.setAdapter(invoiceListAdapter);
        
		
        sharedPreferences = getSharedPreferences("DataStore", MODE_PRIVATE);

        // The largest back camera picture size, in pixels, must exceed the configured limit; for
        // example a 4000 x 3000 sensor gives 12,000,000 pixels, and the photo button stays enabled
        // only if that beats the value in cameraLimitMB.
        if (getBackCameraResolution() > Integer.valueOf(getString(R.string.cameraLimitMB))) {
            button_foto.setEnabled(true);
        } else {
            // The explanatory dialog is shown only until the user has dismissed it once;
            // dismissing stores isDisabledPhotoButton so later starts disable the button silently.
            if (!sharedPreferences.getBoolean("isDisabledPhotoButton", false)) {

                String msg = getResources().getString(R.string.disable_fotoapp);
                OnClickListener dismissListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharedPreferences.edit().putBoolean("isDisabledPhotoButton", true).commit();
                        Utils.getInstance().getDialogInstance().dismiss();
                    }
                };

                Utils.getInstance()
                    .showAlertDialog(EinreichungActivity.this, null, msg, "Ok", null, dismissListener, null,
                        getLayoutInflater(), false, -1L, false);
            }
            button_foto.setEnabled(false);
            button_foto.setBackgroundResource(R.drawable.btn_inactive);

        }

        // Starts the barcode SDK with this activity as both context and result listener; a failure
        // only shows a toast, so the screen still opens.
        onInitializeBarcodeEngine();

        // update gui from existing invoice objects !
        initializeGUI(BarcodeEngineManager.getInstance().getInvoices());

        // Startup cleanup: bills that have no pages and no EA or EP value are deleted from the
        // database and from parentItems, and invoices with neither barcode are dropped from the
        // manager's list.
        if (parentItems.size() > 0) {

            for (int i = 0; i < parentItems.size(); i++) {
                if (parentItems.get(i).getChildPaths() == null && parentItems.get(i).getEaValue().contentEquals("")
                        && parentItems.get(i).getEpValue().contentEquals("")) {

                    mDbHelper.deleteBill(parentItems.get(i).getRowId());
                    // The post-decrement makes the loop re-check the same index after removal, so
                    // two empty bills in a row are both removed; for example removing index 2 sets
                    // i back to 1, and the loop increment brings it to 2 again.
                    parentItems.remove(i--);

                }

            }

            // The explicit iterator allows removal while traversing the shared invoice list
            // without a ConcurrentModificationException.
            for (Iterator<InvoiceVO> iterator = BarcodeEngineManager.getInstance().getInvoices().iterator(); iterator.hasNext();) {
                InvoiceVO invoice = iterator.next();

                if (invoice.geteA().isEmpty() && invoice.geteP().isEmpty()) {

                    iterator.remove();
                }
            }

            if (parentItems.size() > 0) {

                // Below the page limit all three buttons are shown, but any bill with no pages and
                // only one of EA or EP filled narrows this to the scan button so the missing
                // barcode is scanned first.
                if (currentItemsNr() < maxNumberOfInvoices) {

                    setButtonsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);

                    for (int i = 0; i < parentItems.size(); i++) {

                        if (parentItems.get(i).getChildPaths() == null && (parentItems.get(i).getEaValue().contentEquals("") || parentItems.get(i).getEpValue().contentEquals(""))) {
                            setButtonsVisibility(View.GONE, View.VISIBLE, View.GONE);

                        }

                    }

                } else {

                    // At or above the page limit only sending is possible, and the instruction
                    // text says so.
                    setButtonsVisibility(View.GONE, View.GONE, View.VISIBLE);
                    anweisung.setText(R.string.message_for_50);

                }
            } else {
                // Every stored bill was empty and removed, so the screen returns to its starting
                // state with photo and scan buttons only.
                setButtonsVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
            }

        }
        
        LinearLayout linearBig = (LinearLayout) findViewById(R.id.einreichung);
        frameActionbar = (FrameLayout) findViewById(R.id.FrameLayout1);
        frameButtons = (LinearLayout) findViewById(R.id.button_container);
        // The listener is added only while the observer is alive; onGlobalLayout then runs after
        // layout, when the heights it reads are no longer zero.
        ViewTreeObserver tree = linearBig.getViewTreeObserver();
        if(tree.isAlive()){
        	tree.addOnGlobalLayoutListener(this);
        }
    }

    /**
     * Returns the largest width times height among supported picture sizes of all back-facing
     * cameras, or -1 when there is no back camera; the long result is widened to float on return.
     */
    @SuppressWarnings("deprecation")
	public float getBackCameraResolution() {
        long result = -1;
        int noOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < noOfCameras; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // Each back camera is opened only to read its parameters and is released right
                // after, so the camera is free again for the scanner and photo screens.
                Camera camera = Camera.open(i);
                Camera.Parameters cameraParams = camera.getParameters();
                for (int j = 0; j < cameraParams.getSupportedPictureSizes().size(); j++) {

                    long pixelCount;
                    pixelCount = cameraParams.getSupportedPictureSizes().get(j).width * cameraParams.getSupportedPictureSizes().get(j).height;
                    if (pixelCount > result) {
                        result = pixelCount;
                    }
                }
                camera.release();

            }

        }
        return result;
    }

    /**
     * Computes the number for the next photo of a bill from the file name of its last page: the
     * text between the last "/" and the last "_" is parsed and incremented. For a path ending in
     * "/7/3_pic.jpg" this reads "3" and returns 4. The bill must have at least one page, and that
     * part of the name must be an integer, or the call throws.
     */
    public int lastChild(int rowID) {
        Page lastPage;
        Bill bill = mDbHelper.fetchBill(rowID);
        lastPage = bill.getChildPaths().get(bill.getChildPaths().size() - 1);

        int dotLastPage;
        int dashLastPage;

        dashLastPage = lastPage.getPhotoPath().lastIndexOf("/");
        dotLastPage = lastPage.getPhotoPath().lastIndexOf("_");

        int lastItem = Integer.valueOf(lastPage.getPhotoPath().substring(dashLastPage + 1, dotLastPage));
        lastItem = lastItem + 1;
        return lastItem;
    }

    /**
     * Sums the page counts of all bills in parentItems; bills whose page list is null count as
     * zero, so a list of only barcode bills yields 0.
     */
    public int currentItemsNr() {
        int numberOfItems = 0;

        for (int i = 0; i < parentItems.size(); i++) {

            if (parentItems.get(i).getChildPaths() != null) {
                numberOfItems += parentItems.get(i).getChildPaths().size();
            }
        }

        return numberOfItems;

    }

    /**
     * Parameters are visibilities for the photo, scan and send buttons in that order. All labels
     * are hidden and every button is set horizontal first, then one of the layouts below is
     * applied depending on which buttons are visible.
     */
    private void setButtonsVisibility(int fotoButtonVisibility, int scanButtonVisibility, int sentButtonVisibility) {

        button_foto.setVisibility(fotoButtonVisibility);
        button_scan.setVisibility(scanButtonVisibility);
        button_send.setVisibility(sentButtonVisibility);
        button_scan.setOrientation(LinearLayout.HORIZONTAL);
        button_send.setOrientation(LinearLayout.HORIZONTAL);
        button_foto.setOrientation(LinearLayout.HORIZONTAL);
        text_foto.setVisibility(View.GONE);
        text_scan.setVisibility(View.GONE);
        text_send.setVisibility(View.GONE);
        text_scan.setText(R.string.btn_scan);

        // Check for all buttons visibility and change button scan text and image
        // according to what buttons are showed
        if (button_foto.getVisibility() == View.GONE && button_send.getVisibility() == View.GONE) {

            // Scan alone gets the long label and the barcode icon, since it has the whole row.
            text_scan.setVisibility(View.VISIBLE);
            text_scan.setText(R.string.btn_scan_long);
            barcode_image.setImageResource(R.drawable.icon_barcode);

        }

        // Send alone shows its label, the layout used when the page limit is reached.
        if (button_foto.getVisibility() == View.GONE && button_scan.getVisibility() == View.GONE && button_send.getVisibility() == View.VISIBLE) {

            text_send.setVisibility(View.VISIBLE);
            button_send.setOrientation(LinearLayout.HORIZONTAL);

        }

        // Photo and scan without send both show labels and keep the horizontal layout.
        if (button_foto.getVisibility() == View.VISIBLE && button_scan.getVisibility() == View.VISIBLE && button_send.getVisibility() == View.GONE) {

            text_foto.setVisibility(View.VISIBLE);
            text_scan.setVisibility(View.VISIBLE);
            text_scan.setText(R.string.btn_scan);
        }

        // With all three buttons visible each one stacks icon above text vertically to fit the
        // narrower width.
        if (button_foto.getVisibility() == View.VISIBLE && button_scan.getVisibility() == View.VISIBLE && button_send.getVisibility() == View.VISIBLE) {
            // Barcode icon and text
            button_scan.setOrientation(LinearLayout.VERTICAL);
            // Send icon and text
            button_send.setOrientation(LinearLayout.VERTICAL);
            // Button Photo
            button_foto.setOrientation(LinearLayout.VERTICAL);
            text_foto.setVisibility(View.VISIBLE);
            text_scan.setVisibility(View.VISIBLE);
            text_send.setVisibility(View.VISIBLE);
            text_scan.setText(R.string.btn_scan);

        }

    }
    
    public DbAdapter getmDbHelper(){
    	return mDbHelper;
    }
    
    /**
     * Replaces the filler groups below the bills; the count depends on whether any bills exist.
     * Call only after onGlobalLayout has created emptyViews.
     */
    private void addEmptyViews(){
    	if(parentItems.size() == 0){
    		invoiceListAdapter.addEmptyViews(emptyViews.firstListViewEmpty());
    	}else{
    		invoiceListAdapter.addEmptyViews(emptyViews.firstListViewWithElements(parentItems.size()));
    	}
    	invoiceListAdapter.notifyDataSetChanged();
    }

    /**
     * Loads bills from the database and appends them to parentItems without clearing it first, so
     * callers that reload must clear the list beforehand, as onContextItemSelected does. It then
     * picks the instruction text from the state of the last bill.
     */
    public void setGroupParents(boolean onlyPhoto) {

        // The empty list assigned here is replaced on the next line by the loader's result.
        bills = new ArrayList<Bill>();

        bills = Bill.billLoader(mDbHelper, onlyPhoto, true, EinreichungActivity.this);

        if (bills.size() > 0) {
            button_send.setVisibility(View.VISIBLE);
        }

        for (final Bill bill : bills) {
            if (bill.getChildPaths() == null) {

                // With A meaning an empty EA value and B an empty EP value, the condition reads A
                // || (B && (A || B)), which reduces to A || B: any barcode bill missing either
                // value restricts the buttons to scanning.
                if (bill.getEaValue().equals("") || bill.getEpValue().equals("") && !(!bill.getEaValue().equals("") && !bill.getEpValue().equals(""))) {

                    setButtonsVisibility(View.GONE, View.VISIBLE, View.GONE);

                }

            }

        }

        // Appends rather than replaces, which is why every caller that reloads clears parentItems
        // first.
        parentItems.addAll(bills);

        if (parentItems.size() > 0) {

            // At the page limit the limit message overrides any per-bill instruction.
            if (currentItemsNr() >= maxNumberOfInvoices) {

                anweisung.setText(R.string.message_for_50);

            } else {

                // Only the last bill decides the instruction: with no pages, the missing barcode
                // is asked for (EA, EP, or both); with both present, or when it has pages, the
                // user is told to continue scanning.
                if (parentItems.get(parentItems.size() - 1).getChildPaths() == null) {

                    if (parentItems.get(parentItems.size() - 1).getEaValue().equals("") && !(parentItems.get(parentItems.size() - 1).getEpValue().equals(""))) {

                        // Bill has no PAGES and no EA but has EP
                        anweisung.setText(R.string.label_ea_scannen);

                    } else if (!(parentItems.get(parentItems.size() - 1).getEaValue().equals("")) && (parentItems.get(parentItems.size() - 1).getEpValue().equals(""))) {

                        // Bill has no PAGES and no EP but has EA
                        anweisung.setText(R.string.label_ep_scannen);

                    } else if (parentItems.get(parentItems.size() - 1).getEaValue().equals("") && parentItems.get(parentItems.size() - 1).getEpValue().equals("")) {

                        // Bill has no PAGES and no EA and no EP
                        anweisung.setText(R.string.label_bitte_scannen);

                    } else if (!(parentItems.get(parentItems.size() - 1).getEaValue().equals("")) && !(parentItems.get(parentItems.size() - 1).getEpValue().equals(""))) {

                        // Bill has no PAGES but has EA and EP
                        anweisung.setText(R.string.label_weiter_scannen);

                    }

                } else {

                    // Bill has PAGES *
                    anweisung.setText(R.string.label_weiter_scannen);

                }

            }

        } else {

            // no bills left

            setButtonsVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
            anweisung.setText(R.string.label_bitte_scannen);
        }

    }

    /**
     * Decides whether the barcode invoices already held by the manager are all complete: a
     * non-empty list where each entry is non-null and complete. Only then are buttons adjusted,
     * hiding send below the limit and hiding scan at or above it. A null or empty list leaves the
     * buttons unchanged.
     */
    private void initializeGUI(List<InvoiceVO> invoices) {

        boolean isCompleteInvoiceExisting = false;

        if (invoices != null) {
            // check all invoices and set the gui accordingly

            if (invoices.size() > 0) {
                isCompleteInvoiceExisting = true;

                // The loop stops at the first incomplete or null invoice, because the flag in its
                // condition turns false.
                for (int i = 0; i < invoices.size() && isCompleteInvoiceExisting; i++) {

                    final InvoiceVO inv = invoices.get(i);
                    if (inv != null && inv.isComplete()) {
                        isCompleteInvoiceExisting = true;
                    } else {
                        isCompleteInvoiceExisting = false;
                    }
                }
            }

            // This limit compares the number of invoices in the manager, not the page count used
            // elsewhere.
            if (isCompleteInvoiceExisting && maxNumberOfInvoices > 0) {
                int numberOfInvoices = BarcodeEngineManager.getInstance().getInvoices().size();

                if (numberOfInvoices < maxNumberOfInvoices) {
                    button_send.setVisibility(View.GONE);

                } else {
                    button_scan.setVisibility(View.GONE);
                }

            }

        }

    }

    /**
     * Records which group was long-pressed before the menu is shown, so onContextItemSelected
     * knows which bill to delete.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo)menuInfo;
        // Only the group part of the packed position is used, so a long press on a child row
        // selects its parent bill.
        selectedParent = ExpandableListView.getPackedPositionGroup(info.packedPosition);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.invoice_context_menu, menu);

    }

    /**
     * Sets the photo and bill targeted by the next delete; paired with deleteFotoInGridView, which
     * reads both values through the getters.
     */
    public void setPathToDelete(String path, int rowId) {
        pathToDelete = path;
        rowIdToDelete = rowId;

    }

    public String getPathToDelete() {

        return pathToDelete;
    }

    public int getRowIdToDelete() {

        return rowIdToDelete;
    }

    public void setPathToDelete(String pathToDelete) {
        this.pathToDelete = pathToDelete;
    }

    /**
     * Removes one photo: the image and its "_thumb" twin from disk, the matching page rows in the
     * database, and the page from every bill in parentItems. When the fetched page list had a
     * single entry, the bill and its folder are deleted too. Requires pathToDelete and
     * rowIdToDelete to have been set through setPathToDelete.
     */
    public void deleteFotoInGridView() {
        // delete the actual files from the filesystem
        File imgFile = new File(getPathToDelete());
        imgFile.delete();
        // The thumbnail path is derived by replacing "_pic" with "_thumb", so ".../3_pic.jpg"
        // becomes ".../3_thumb.jpg".
        new File(getPathToDelete().replaceAll("_pic", "_thumb")).delete();

        // delete the db reference of the page belonging to the deleted image
        Bill bill = mDbHelper.fetchBill(getRowIdToDelete());
        // This page list comes from the database; its size is checked below to decide whether the
        // bill becomes empty.
        ArrayList<Page> paths = bill.getChildPaths();
        for (Page page : paths) {
            if (page.getPhotoPath().equals(getPathToDelete())) {
                mDbHelper.deleteBillPhotoPath(page.getPageId());
            }
        }

        // delete the image files also from the internal data structure of all bills handled by the framework
        for (Bill bill1 : parentItems) {
            if (bill1.getChildPaths() != null) {
                Iterator<Page> pageIterator = bill1.getChildPaths().iterator();
                while (pageIterator.hasNext()) {
                    Page page = pageIterator.next();
                    if (page.getPhotoPath().equals(getPathToDelete())) {
                        pageIterator.remove();
                    }
                }
            }
        }

        // Example: a bill whose list held only this photo is removed from the database and from
        // parentItems, and its folder is removed as well.
        if (paths.size() == 1) {
            mDbHelper.deleteBill(getRowIdToDelete());
            // Cuts the path at the last "/", giving the folder of the bill; for
            // ".../IBM/7/3_pic.jpg" this is ".../IBM/7".
            String path = getPathToDelete().substring(0, getPathToDelete().lastIndexOf("/", getPathToDelete().length() - 1));
            File f = new File(path);
            f.delete();
            
            for (int i = 0; i < parentItems.size(); i++) {
                if (parentItems.get(i).getRowId() == getRowIdToDelete()) {
                    parentItems.remove(i);
                }
            }
        }

        // reset the pathToDelete member in order to avoid calling this method multiple times with the same, by now obsolete, path
        setPathToDelete(null);
        
        addEmptyViews();
        // update the visibility of the buttons on screen and the "anweisung" message accordingly
        if (parentItems.size() == 0) {
            anweisung.setText(R.string.label_bitte_scannen);
            setButtonsVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
        }

        invoiceListAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing the path when the menu closes means that a later delete without a newly set path
     * takes the whole-bill branch.
     */
    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        setPathToDelete(null);
    }

    /**
     * Handles the delete entry: with a path set only that photo is removed; otherwise the selected
     * bill is removed from the manager's invoices, its page rows, its photo folder and its bill
     * row, the list is rebuilt and the buttons recomputed. Other items go to the superclass.
     * Returns true once the delete item is handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // boolean to check if all invoices are complete
        boolean listCanBeSend = false;
        if (item.getItemId() == R.id.delete_invoice) {

            // If there is a path to object that need to be deleted enter here
            if (getPathToDelete() != null) {

                deleteFotoInGridView();

            } else {

                // Filler groups below the bills have no bill to delete.
                if (selectedParent >= parentItems.size()) {
                    return true;
                }
                // Invoices are matched to the bill through the row ID that createBarcodeFirstBill
                // stored on both.
                for (int i = 0; i < BarcodeEngineManager.getInstance().getInvoices().size(); i++) {
                    if (BarcodeEngineManager.getInstance().getInvoices().get(i).getRowId() == Integer.valueOf(parentItems.get(selectedParent).getRowId())) {
                        BarcodeEngineManager.getInstance().getInvoices().remove(i);
                    }
                }

                // The folder is derived from the first page's path and deleted recursively, which
                // also removes thumbnails and any other files in it.
                ArrayList<Page> pages = parentItems.get(selectedParent).getChildPaths();
                // If we have pages enter here and delete all photos
                if (pages != null) {

                    for (int i = 0; i < pages.size(); i++) {
                        // Delete db reference
                        mDbHelper.deleteBillPhotoPath(pages.get(i).getPageId());

                    }

                    if (pages.size() != 0) { // deleting the photos from the file system
                        pages.get(0).getPhotoPath();

                        String path = pages.get(0).getPhotoPath();
                        String finalPath = path.substring(0, pages.get(0).getPhotoPath().lastIndexOf("/", pages.get(0).getPhotoPath().length() - 1));
                        File f = new File(finalPath);
                        DeleteRecursive(f);

                    }
                }
                // Delete db reference
                mDbHelper.deleteBill(Integer.valueOf(parentItems.get(selectedParent).getRowId()));
                // Clear parentItems to refresh list
                parentItems.clear();
                // The list is cleared above and then reloaded with the loader's flag set to true.
                setGroupParents(true);

                if (parentItems.size() == 0) {

                    // set button text
                    anweisung.setText(R.string.label_bitte_scannen);
                    // set button visibility
                    setButtonsVisibility(View.VISIBLE, View.VISIBLE, View.GONE);

                } else {

                    // Sending is offered only if every remaining barcode invoice is complete; the
                    // loop stops at the first incomplete one and only the scan button remains.
                    if (BarcodeEngineManager.getInstance().getInvoices().size() != 0) {
                        for (InvoiceVO invoice : BarcodeEngineManager.getInstance().getInvoices()) {

                            if (invoice.isComplete())
                                listCanBeSend = true;
                            else {
                                listCanBeSend = false;
                                break;
                            }
                        }

                        if (listCanBeSend) {
                            if (currentItemsNr() < maxNumberOfInvoices) {
                                setButtonsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);

                            } else {

                                setButtonsVisibility(View.GONE, View.GONE, View.VISIBLE);
                                anweisung.setText(R.string.message_for_50);

                            }
                        } else {

                            setButtonsVisibility(View.GONE, View.VISIBLE, View.GONE);

                        }

                    } else if (BarcodeEngineManager.getInstance().getInvoices().size() == 0 && parentItems.size() != 0) {
                        // Without barcode invoices but with photo bills left, the decision depends
                        // only on the page limit.
                        if (currentItemsNr() < maxNumberOfInvoices) {

                            setButtonsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);

                        } else {

                            setButtonsVisibility(View.GONE, View.GONE, View.VISIBLE);
                            anweisung.setText(R.string.message_for_50);

                        }

                    }
                }

                // clear / update the list
                invoiceListAdapter.setParrentItems(parentItems);
                
                // add empty views for context menu items under the last list item
                addEmptyViews();

            }
            return true;
        } else {

            return super.onContextItemSelected(item);
        }

    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete removes a
     * directory only when it is empty.
     */
    private void DeleteRecursive(File fileOrDirectory) {
        Log.d("DeleteRecursive", "DeleteRecursive");

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Runs only after the inherited password check has completed: clears the background flag,
     * registers this activity with the barcode manager again, and briefly disables the scan
     * button.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isPasswordCheckCompleted) {

            if (sharedPreferences.getBoolean("AppIsInBackground", false)) {

                sharedPreferences.edit().putBoolean("AppIsInBackground", false).commit();
            }

            // Re-registration is needed because scanning and photo screens run in between and the
            // manager reports to the active activity.
            BarcodeEngineManager.getInstance().setActiveActivity(this, false);

            // setup cooldown for scan button
            setCooldownForButton(button_scan, 300L);
        }
    }

    /**
     * Records the background state only while a send is running, so handleSendInvoiceResponse can
     * skip switching screens when the user is away; onResume clears the flag.
     */
    @Override
    public void onPause() {

        super.onPause();

        if (isSending) {

            sharedPreferences.edit().putBoolean("AppIsInBackground", true).commit();
        }

    }

    // Refresh the list in case of changes ( like adding new item or send
    // invoice )
    public void refreshData() {

        // Set when any barcode bill is missing EA or EP, which keeps the screen in scan-only mode.
        boolean withoutEaEp = false;
        bills = new ArrayList<Bill>();

        if (mDbHelper != null) {
        	// Reloading requires emptyViews, which exists only after the first global layout;
        	// before that the list and buttons stay as they are.
        	if(emptyViews != null){
	            parentItems.clear();
	
	            bills = Bill.billLoader(mDbHelper, false, true, EinreichungActivity.this);
	
	            for (final Bill bill : bills) {
	                if (bill.getChildPaths() == null) {
	                    // Same reduction as in setGroupParents: true when the EA or the EP value
	                    // is empty.
	                    if (bill.getEaValue().equals("") || bill.getEpValue().equals("") && !(!bill.getEaValue().equals("") && !bill.getEpValue().equals(""))) {
	                        withoutEaEp = true;
	                        setButtonsVisibility(View.GONE, View.VISIBLE, View.GONE);
	                    }
	                }
	
	            }
	
	            parentItems.addAll(bills);
	            if(invoiceListAdapter != null){
		            invoiceListAdapter.setParrentItems(parentItems);
		            addEmptyViews();
	            }
                
	
	            // An incomplete barcode bill takes priority; otherwise the page limit chooses
	            // between all buttons and send-only, and an empty list returns to photo plus scan.
	            if (withoutEaEp) {
	                setButtonsVisibility(View.GONE, View.VISIBLE, View.GONE);
	
	            } else {
	
	                if (parentItems.size() > 0) {
	
	                    if (currentItemsNr() < maxNumberOfInvoices) {
	
	                        setButtonsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
	
	                        anweisung.setText(R.string.label_weiter_scannen);
	
	                    } else {
	
	                        setButtonsVisibility(View.GONE, View.GONE, View.VISIBLE);
	                        anweisung.setText(R.string.message_for_50);
	
	                    }
	
	                } else {
	
	                    setButtonsVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
	                    anweisung.setText(R.string.label_bitte_scannen);
	
	                }
	
	            }
        	
        	}

        }
        // Runs even when the reload above was skipped.
        expandLatestGroup();
    }
    
    /**
     * Expands the last real bill, skipping the filler groups at the end; for example 3 bills plus
     * 5 fillers give 8 groups, and group 8 - 1 - 5 = 2 is expanded. Nothing happens when only
     * fillers exist.
     */
    public void expandLatestGroup(){
    	if (invoiceListAdapter.getGroupCount() - invoiceListAdapter.getEmpty_number() > 0) {
    		listView.expandGroup(invoiceListAdapter.getGroupCount() - 1 - invoiceListAdapter.getEmpty_number());
    	}
        	
    }

    /**
     * Initializes the barcode engine.
     */
    private final void onInitializeBarcodeEngine() {

        // Any exception during SDK start is turned into a long toast with the licensing message
        // instead of ending the activity.
        try {
            BarcodeEngineManager.getInstance().onInitializeBarcodeSDK(this, this);
        } catch (Exception e) {
            String msg = getResources().getString(R.string.licensing_error);

            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks if the camera is in use
     * 
     * @return true if in use else false
     */
    @SuppressWarnings("deprecation")
	public boolean isCameraInUse() {

        // Probes the default camera by opening it: a RuntimeException means another user holds it
        // and true is returned; otherwise the camera is released in finally and false is returned.
        // The finally block also runs on the early return in the catch.
        boolean inUse = true;
        Camera camera = null;

        try {

            camera = Camera.open();

        } catch (RuntimeException e) {
            return inUse;

        } finally {
            if (camera != null) {
                camera.release();
            }

        }

        inUse = false;
        return inUse;
    }

    /**
     * Sends the invoice request to the server.
     * 
     * @return The return code of the server response.
     */
    private Long sendInvoice() throws Exception {

        // Runs on the background thread of SendInvoiceTask; createInvoiceRequest is built here, so
        // its database and crypto work also stay off the UI thread. Any exception propagates to
        // the task, which maps it to a return code.
        isSending = true;

        String authorizationString = sharedPreferences.getString("authorization", null);
        JSONObject jobj = null;
        jobj = WebServiceHelper.newSendInvoice(EinreichungActivity.this, createInvoiceRequest(), authorizationString, getString(R.string._userAgent));

        // The response is kept in a field because handleSendInvoiceResponse and
        // saveSentInvoicesToDb read it later on the UI thread.
        response = WebServiceHelper.parseMobileInvoiceResponse(jobj.toString());
        return response.getReturnCode();
    }

    /**
     * Maps the return code to the next step: 0 saves the batch and leaves for the history screen,
     * 999 and the default show toasts, and -1 and -10, which SendInvoiceTask sets on exceptions,
     * show dialogs. Resets isSending first so that later pauses do not set the background flag.
     */
    private void handleSendInvoiceResponse(Long rc) {

        isSending = false;

        switch (rc.intValue()) {
        case 0:
            // Save sent invoices to DB
            saveSentInvoicesToDb();

            // Stores a message for this batch, keyed by the correlation ID of the response
            // instance; a failure here is only logged and does not stop the success path.
            CreateDummyMessage dummyMessage = new CreateDummyMessage(EinreichungActivity.this);

            try {
                dummyMessage.putDummyMessageInDatabase(MobileInvoiceResponse.getInstance().getCorrelationId());
            } catch (Exception e) {
                Log.d("///", "Decryption exception EinreichungActivity");
            }

            // clear invoices from memory
            BarcodeEngineManager.getInstance().getInvoices().clear();

            // The batch ID extra lets the history screen open straight to this batch.
            Intent i = new Intent(EinreichungActivity.this, HistoryActivity.class);
            i.putExtra(KEY_FLAG_OPEN_AUTOMATICALLY, true);
            i.putExtra(KEY_FLAG_CURRENT_BATCH_ID, response.getCorrelationId());

            // only switch to the history screen if the app is not in the background
            if (sharedPreferences.getBoolean("AppIsInBackground", false) != true) {
                // Finishing after the switch removes this screen, so Back does not return to a
                // batch that was already sent.
                startActivity(i);

                finish();
            }

            break;

        case 999:
            Toast.makeText(this, getResources().getString(R.string.error_outdated_appversion), Toast.LENGTH_LONG).show();
            break;
        case -1: {

            OnClickListener dismissListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.getInstance().getDialogInstance().dismiss();
                }
            };

            Utils.getInstance()
                .showAlertDialog(EinreichungActivity.this, "Verbindung fehlgeschlagen",
                    "Bitte überprüfen Sie Ihre Internetverbindung.", "Ok", null, dismissListener, null,
                    getLayoutInflater(), false, -1L, false);

            break;
        }

        case -10: {

            OnClickListener dismissListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.getInstance().getDialogInstance().dismiss();
                }
            };

            Utils.getInstance()
                .showAlertDialog(EinreichungActivity.this, "Verbindung fehlgeschlagen",
                    getResources().getString(R.string.invoiceresponse_unknown_exception), "Ok", null, dismissListener, null,
                    getLayoutInflater(), false, -1L, false);
            break;
        }
        default:

            Toast.makeText(this, getResources().getString(R.string.invoiceresponse_default_error), Toast.LENGTH_LONG).show();
            break;
        }
    }

    /**
     * For each bill in parentItems, writes the batch correlation ID and send time, then the item
     * ID from the response at the same index. The response's item list must follow the order of
     * parentItems and be at least as long, or get(i) throws.
     */
    private void saveSentInvoicesToDb() {

        for (int i = 0; i < parentItems.size(); i++) {

            Bill bill = parentItems.get(i);
            // update DB with the batchID; batch ID is equal for all invoices !!
            int rowId = bill.getRowId();
            mDbHelper.updateBillItem(rowId, "billBatchId", response.getCorrelationId());
            mDbHelper.updateBillItem(rowId, "billSentTs", String.valueOf(System.currentTimeMillis()));
            // A String entry is a barcode item ID; any other entry is cast to
            // DocumentMobileInvoiceResponse, which carries an item ID plus one part ID per photo
            // page.
            Object object = response.getItemId().get(i);

            if (object instanceof String) {

                // update db with item id ...
                mDbHelper.updateBillItem(rowId, "billItemId", (String)object);

            } else {

                // we have an invoice with parts ! .. update db with the parts and set the flag to READY FOR UPLOAD
                mDbHelper.updateBillItem(rowId, "billItemId", ((DocumentMobileInvoiceResponse)object).getItemID());

                int sp;
                // Placeholder pages with the path "add_image_button" are not counted; a bill with
                // 4 entries of which 1 is the placeholder gives size 3.
                int size = bill.getChildPaths().size();
                for (Page p : bill.getChildPaths()) {

                    if (p.getPhotoPath().equals("add_image_button")) {
                        size--;
                    }
                }

                // Each real page, taken in list order, is marked ready for upload and receives the
                // part ID at its index, which assumes placeholder pages come after the real ones.
                for (int j = 0; j < size; j++) {

                    sp = j;
                    mDbHelper.updatePageItem(rowId, bill.getChildPaths().get(j).getPageId(), "readyForUpload", "1");
                    mDbHelper.updatePageItem(rowId, bill.getChildPaths().get(j).getPageId(), "itemID",
                        (String)((DocumentMobileInvoiceResponse)object).getPartId().get(sp));
                    mDbHelper.updatePageItem(rowId, -1, "corrID", response.getCorrelationId());
                }
            }
        }
    }

    /**
     * Creates a json request object.
     * 
     * @return The request object.
     */
    public JSONObject createInvoiceRequest() throws Exception {
        // Builds the request from stored preferences and app version, a fresh AES key encrypted
        // for the server, and one document per bill in the bills field. The object is serialized
        // with Gson and parsed back into a JSONObject; a parse IOException leaves the result null.
        String versionName = "";

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        MobileInvoiceRequest mobileInvoiceRequest = new MobileInvoiceRequest();
        ArrayList<InvoiceGeneralDocument> invoices = new ArrayList<InvoiceGeneralDocument>();

        // Mobile Request Parameters
        String c2dmRegIDString = sharedPreferences.getString("GCMRegID", null);
        String osString = sharedPreferences.getString("OS", null);
        String vsnrString = sharedPreferences.getString("VSNR", null);
        String deviceTokenString = sharedPreferences.getString("deviceToken", null);

        mobileInvoiceRequest.setApnsToken(c2dmRegIDString);
        mobileInvoiceRequest.setPushType(1);
        mobileInvoiceRequest.setIknr(getString(R.string._IKNR));
        mobileInvoiceRequest.setOs(osString);
        mobileInvoiceRequest.setVsnr(vsnrString);
        mobileInvoiceRequest.setAppVersion(versionName);
        mobileInvoiceRequest.setDeviceToken(deviceTokenString);

        // The same new key is stored with every bill in the loop below, so each sent bill can
        // later be matched to the key of its batch.
        byte[] encryptedKey = CryptoStandards.generateAESKey(this);
        mobileInvoiceRequest.setEncryptedKey(Crypto.getInstance(this).serverStringEncrypt(encryptedKey));

        // The rescan flag is consumed: once it has been added to a request it is reset, so only
        // the next request carries it.
        boolean rescan = sharedPreferences.getBoolean("rescan", false);

        if (rescan) {
            mobileInvoiceRequest.setRescan(1);
            sharedPreferences.edit().putBoolean("rescan", false).commit();
        } else {
            mobileInvoiceRequest.setRescan(0);
        }

        mobileInvoiceRequest.setSupportedFeatures(1);

        BarcodeObject invoiceGeneralObj;
        DocumentPhotoObject invoicePhotoObject;
        Bill bill;

        // iterate over all bills and generated objects of type {@link InvoiceGeneralDocument} for the current batch !
        for (Iterator<Bill> iterator = bills.iterator(); iterator.hasNext();) {
            // Photo bills become DocumentPhotoObject entries carrying only part counts; barcode
            // bills become BarcodeObject entries with their values.
            bill = iterator.next();
            mDbHelper.updateBillEncryptedKey(bill.getRowId(), encryptedKey);
            if (bill.getChildPaths() != null) {

                invoicePhotoObject = new DocumentPhotoObject();

                // set number of photos for this invoice
                int size = bill.getChildPaths().size();

                for (Page p : bill.getChildPaths()) {

                    if (p.getPhotoPath().equals("add_image_button")) {
                        size--;
                    }

                }
                // Example: 3 photos plus the placeholder entry report 3 parts; a bill left with
                // only the placeholder reports 0 and is skipped.
                invoicePhotoObject.setNumberOfParts(size);

                // only one stream for sending photos
                invoicePhotoObject.setNumberOfStreams(1);
                if (size > 0)
                    invoices.add(invoicePhotoObject);

            } else {
                // invoice with barcode only

                if (bill.getBatchID().contentEquals("TEMP")) {

                    // Only barcode bills whose batch ID is still TEMP are included; the EA value
                    // is encrypted for the server from its ISO-8859-1 bytes, while EP is sent as
                    // it is.
                    invoiceGeneralObj = new BarcodeObject();
                    invoiceGeneralObj.setDirectSettlement(false);
                    invoiceGeneralObj.setEa(Crypto.getInstance(this).serverStringEncrypt(bill.getEaValue().getBytes("ISO-8859-1")));
                    invoiceGeneralObj.setEp(bill.getEpValue());
                    invoices.add(invoiceGeneralObj);
                }
            }

        }

        // add all InvoiceGeneralDocuments to the request object
        mobileInvoiceRequest.setInvoices(invoices);

        Gson gson = new Gson();
        String result = gson.toJson(mobileInvoiceRequest); // LET'S GET THE JSON REQUEST

        JSONObject object = null;
        try {

            // The Gson string is parsed again so that the request can be handed over as a
            // JSONObject.
            object = (JSONObject)JSONObject.parse(result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Disables a view and re-enables it after the given delay in milliseconds; -1 selects 500 ms.
     * A null view is ignored.
     */
    private void setCooldownForButton(final View view, long cooldown) {

        if (view != null) {

            final long delay;

            if (cooldown == -1) {
                delay = 500;
            } else {
                delay = cooldown;
            }

            view.setEnabled(false);

            // The Handler is created on the calling thread, here the UI thread, so the re-enable
            // also runs on it.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, delay);

        }
    }

    /**
     * Called if the button to scan barcode is pressed.
     * 
     * @param view The button to scan barcode.
     */
    public void onClickScanBarcode(View view) {

        // A 1000 ms cooldown keeps repeated taps from starting several scanner screens.
        setCooldownForButton(view, 1000);

        if (isCameraInUse()) {
            Toast.makeText(this, getResources().getString(R.string.camera_in_use), Toast.LENGTH_LONG).show();
        } else {

            // initialize SDK again if the trial time expired !
            if (!BarcodeEngineManager.getInstance().getSDK().IsLicenseValid()) {
                // The SDK is started once more if its license check fails, then checked again
                // before the scanner opens.
                onInitializeBarcodeEngine();
            }

            // if SDK initialization fails, show licensing error message
            if (!BarcodeEngineManager.getInstance().getSDK().IsLicenseValid()) {
                // Still invalid after the retry: the error goes to the barcode manager instead of
                // opening the scanner.
                BarcodeEngineManager.getInstance().OnError(-3);
            } else {
                Intent param = new Intent(EinreichungActivity.this, ScanningActivity.class);
                startActivity(param);
            }
        }

    }

    /**
     * Opens the photo screen to add pages to an existing bill, passing its row ID, its folder
     * under the app data directory and the number to continue from. Nothing opens while the camera
     * is busy.
     */
    public void onClickAddFotoInBeleg(View v, int rowID) {

        if (isCameraInUse()) {
            Toast.makeText(this, getResources().getString(R.string.camera_in_use), Toast.LENGTH_LONG).show();
        } else {

            setmTempRowId((long)-1);
            // Photos of a bill are stored in a folder named after its row ID, for example dataDir
            // + "/IBM/12" for row 12.
            String filePath = getApplicationInfo().dataDir + "/IBM/" + rowID;

            Intent intent = new Intent(EinreichungActivity.this, MainActivityPhoto.class);

            intent.putExtra(Constants.BILL_ROW_ID_KEY, rowID);
            intent.putExtra(Constants.PATH_KEY, filePath);
            intent.putExtra(Constants.CAMERA_LIMIT, getString(R.string.cameraLimitMB));
            // Passing lastChild keeps file numbering going; if the last page is ".../2_pic.jpg",
            // the next photo starts at 3.
            intent.putExtra(Constants.TAKEN_PHOTOS_NUMBER, lastChild(rowID));
            startActivityForResult(intent, Constants.ADD_NEW_FOTO_IN_EXISTENT_BILL);

        }

    }

    /**
     * Called if the 'Neuer Beleg' button is pressed.
     * 
     * @param v The button to add a new invoice.
     */
    public void onClickAddNewBeleg(View v) {

        if (isCameraInUse()) {
            Toast.makeText(this, getResources().getString(R.string.camera_in_use), Toast.LENGTH_LONG).show();
        } else {

            // A placeholder bill is inserted and deleted at once to obtain a row ID; the value
            // plus one is used for the photo folder and passed on. The actual bill is created only
            // in onActivityResult, and only when photos come back.
            int rowInsertId = Integer.parseInt(String.valueOf(getmDbHelper().createBillItem("TEMP", "TEMP", "Beleg", null, null, (long)1, (long)0, (long)0, null, null, null, null, null, null, null, "")));
            getmDbHelper().deleteBill(rowInsertId);
            rowInsertId++;
            Intent intent = new Intent(EinreichungActivity.this, MainActivityPhoto.class);
            String filePath = getApplicationInfo().dataDir + "/IBM/" + rowInsertId;
            intent.putExtra(Constants.PATH_KEY, filePath);
            // Here the total page count of all bills is passed, where adding to a bill passes
            // lastChild of that bill.
            intent.putExtra(Constants.TAKEN_PHOTOS_NUMBER, currentItemsNr());
            intent.putExtra(Constants.BILL_ROW_ID_KEY, rowInsertId);
            intent.putExtra(Constants.CAMERA_LIMIT, getString(R.string.cameraLimitMB));
            startActivityForResult(intent, Constants.ADD_NEW_FOTO);
            setmTempRowId(rowInsertId);
        }
    }

    /**
     * Called if the 'Senden' button is pressed.
     * 
     * @param view The button to send the invoice.
     */
    public void onClickSendISHRequest(View view) {

        // start a new send only if none has run yet or the last one finished without success
        if (sendInvoiceTask == null || sendInvoiceTask.getStatus() == AsyncTask.Status.FINISHED && responseCode != 0) {
            // A task instance runs only once, so each attempt needs a new SendInvoiceTask.
            sendInvoiceTask = new SendInvoiceTask();
            sendInvoiceTask.execute();
        }

    }

    /**
     * Shows the progress dialog on start and closes the dialog on return. Calls the {@link EinreichungActivity#sendInvoice()} method in
     * between.<br>
     * Runs in the background so that the app remains responsive.
     */
    private class SendInvoiceTask extends AsyncTask<Void, Void, Long> {

        /**
         * log tag identifier
         */
		private final String TAG = SendInvoiceTask.class.getSimpleName();
		
        /**
         * local member to store th return code for processing through the UI thread
         */
        Long rc = null;

        /**
         * opens the progress dialog
         */
        @Override
        protected void onPreExecute() {

            // display progress dialog
            progressDialog = new ProgressDialog(EinreichungActivity.this);
            // The dialog reference is kept in the activity field so onPostExecute can dismiss it.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            // Back can cancel the dialog, but touches outside cannot; cancelling hides only the
            // dialog, and the send keeps running.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        /**
         * calls the real send method and returns when finished
         */
        @Override
        protected Long doInBackground(Void... params) {

            try {

                // Retries as long as sendInvoice returns null; any exception ends the loop and is
                // mapped to a code below.
                do {
                    rc = sendInvoice();
                } while (rc == null);

            } catch (ConnectException conException) {
                // Connection and unknown-host failures both become -1, which
                // handleSendInvoiceResponse shows as a connection dialog.
                rc = -1L;
                Log.d(TAG, "ConnectException caught while calling sendInvoice.", conException);
            } catch (UnknownHostException unkHstEx) {
                rc = -1L;
                Log.d(TAG, "UnknownHostException caught while calling sendInvoice.", unkHstEx);
            } catch (Exception ex) {
                // All other failures become -10 and keep the class name of the exception.
                rc = -10L;
                unknownExceptionMsg = ex.getClass().getName();
                Log.d(TAG, "Exception caught while calling sendInvoice.", ex);
            } catch (Throwable thr) {
                rc = -10L;
                unknownExceptionMsg = thr.getClass().getName();
                Log.d(TAG, "Throwable caught while calling sendInvoice.", thr);
            }

            // Stored for onClickSendISHRequest, which uses it to refuse a new send after a
            // successful one.
            responseCode = rc;
            return rc;
        }

        /**
         * Closes the progress dialog after the processing and handles the display of the return message
         */
        @Override
        protected void onPostExecute(Long rc) {

            try {
                // Dismissing can fail, for example when the window has already gone, so the
                // response is still handled afterwards.
                progressDialog.dismiss();
            } catch (Exception ex) {
                // do nothing, just catch the exception, there is no dialog !
            }

            handleSendInvoiceResponse(rc);
        }

    }

    public void onClickHome(View v) {

        // Home navigation is delegated to OnClickHome with this activity as its context.
        OnClickHome click_home = new OnClickHome(EinreichungActivity.this);
        click_home.onClickHome();

    }

    public void onClickHelp(View view) {
        try {

            // Call Helppage
            Intent intent = new Intent(EinreichungActivity.this, HilfeActivity.class);  
            // The help page name is passed as a relative URL for HilfeActivity to resolve.
            intent.putExtra("url", helpPage_URL);   
            intent.putExtra("relativeURL", true);
            startActivity(intent);

        } catch (Exception e) {
            String msg = getResources().getString(R.string.error_call_helppage);

            Log.d(TAG, msg);
        }
    }

    /**
     * Handles the photo screen's result. Paths and the bill row ID are read only for RESULT_OK
     * with data; the request code then decides between adding pages to an existing bill and
     * creating a new bill from them. A flag in the data can also disable the photo button.
     */
    @SuppressWarnings("unchecked")
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {

        ArrayList<String> photosPath = null;
        int billRowId = -1;

        // The photo screen was the active one, so barcode results are routed back to this
        // activity.
        BarcodeEngineManager.getInstance().setActiveActivity(this, false);

        if (data != null) {

            if (resultCode == Activity.RESULT_OK) {

                photosPath = data.getExtras().getStringArrayList(Constants.PHOTOS_PATH_KEY);
                billRowId = data.getExtras().getInt(Constants.BILL_ROW_ID_KEY);

            }
        }

        // New pages get empty correlation and item IDs and both dates set to now; afterwards the
        // bill's page list in parentItems is refreshed from the database.
        if (requestCode == Constants.ADD_NEW_FOTO_IN_EXISTENT_BILL) {

            if (photosPath != null) {

                for (String path : photosPath) {

                    Page page = new Page();

                    page.setCorrId("");
                    page.setItemId("");
                    page.setParentBillId(billRowId);
                    page.setReceiveDate(System.currentTimeMillis());
                    page.setSendRequested(true);
                    page.setPageSentToServer(false);
                    page.setSentDate(System.currentTimeMillis());
                    page.setPhotoPath(path);

                    mDbHelper.createPage(page);

                }

            }

            ArrayList<Page> pages = mDbHelper.fetchAllPagesInList(billRowId);

            for (Bill bill : parentItems) {
                if (bill.getRowId() == billRowId) {
                    bill.setChildPaths(pages);
                }
            }

            // refreshData runs even when nothing was added, for example after a cancel, so the
            // list and buttons are rebuilt in any case.
            refreshData();

        }

        if (requestCode == Constants.ADD_NEW_FOTO) {

            // A bill row is created only when photos came back, which is why onClickAddNewBeleg
            // deleted its placeholder row.
            if (photosPath != null && photosPath.size() > 0) {

                Log.e("createBill", billRowId + " " + photosPath.size());

                // The new insert ID replaces the row ID from the result extras, so the pages below
                // are linked to the row actually created.
                billRowId = Integer.parseInt(String.valueOf(getmDbHelper().createBillItem("TEMP", "TEMP", "Beleg", null, null, (long)1, (long)0, (long)0, null, null, null, null, null, null, null, "")));

                for (String path : photosPath) {
                    Log.e("Photo Paths", path);
                    Page page = new Page();
                    page.setPhotoPath(path);
                    page.setCorrId("");
                    page.setItemId("");
                    page.setParentBillId(billRowId);
                    page.setReceiveDate(System.currentTimeMillis());
                    page.setSendRequested(true);
                    page.setPageSentToServer(false);
                    page.setSentDate(System.currentTimeMillis());

                    mDbHelper.createPage(page);

                }

            }

            // With no photos, billRowId keeps the returned value or -1, and the bill is added only
            // if the database holds a row with that ID.
            Bill bill = mDbHelper.fetchBill(billRowId);

            if (bill != null) {
                parentItems.add(bill);
            }

            refreshData();

        }

        // The photo screen can report a camera below its limit; the button is then disabled and a
        // flag is stored under "button_foto".
        if (data != null && data.getBooleanExtra(Constants.CAMERA_LESS_THAN_8_MEGAPIXELS, false)) {

            String msg = getResources().getString(R.string.disable_fotoapp);
            OnClickListener dismissListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.getInstance().getDialogInstance().dismiss();
                }
            };

            Utils.getInstance()
                .showAlertDialog(this, null, msg, "Ok", null, dismissListener, null, getLayoutInflater(), false, -1L, false);

            button_foto.setBackgroundResource(R.drawable.btn_inactive);
            button_foto.setEnabled(false);
            sharedPreferences.edit().putBoolean("button_foto", true).commit();
        }

    }

    /**
     * The interface method implementation for returning the decoded result.
     * 
     * @param pType The barcode type.
     * @param pContent The barcode content.
     */
    @Override
    public void onDecodeResult(final int pType, final byte[] pContent) {

        // The SDK may call this from another thread; all handling is posted to the UI thread
        // because it changes views and the shared invoice list.
        final byte[] content = pContent;
        Runnable decodeRunnable = new Runnable() {
            @Override
            public void run() {

                // The bytes are decoded with the platform default charset.
                String scannedBC = new String(content);
                Log.d("SCANNED BC:", scannedBC);
                boolean bcAlreadyScanned;
                boolean withoutEaEp = false;

                List<InvoiceVO> invoices = BarcodeEngineManager.getInstance().getInvoices();

                // If any invoice is incomplete, the scan is treated as the missing half of the
                // last invoice; otherwise it starts a new invoice and bill.
                for (int i = 0; i < invoices.size(); i++) {
                    if (invoices.get(i).isComplete() == false) {
                        withoutEaEp = true;
                    }
                }

                // create a new invoice to handle the new bc
                if (!withoutEaEp) {

                    InvoiceVO invoice = new InvoiceVO();

                    // EP codes whose page number is not allowed are rejected with the first-page
                    // message before any state changes.
                    if(scannedBC.startsWith("eP") && !invoice.isEpPageNoAllowed(scannedBC)){
                    	Toast.makeText(EinreichungActivity.this, getResources().getString(R.string.barcode_erste_seite), Toast.LENGTH_LONG).show();
							return;
                    }else{
						// setBC returns false for codes it does not accept; accepted new codes
						// create both an InvoiceVO in the manager and a bill row, then the list is
						// reloaded.
						if (invoice.setBC(scannedBC)) {
							bcAlreadyScanned = checkIfBarcodeAlreadyScanned(scannedBC);
							if (!bcAlreadyScanned) {
								BarcodeEngineManager.getInstance().getInvoices().add(invoice);
								createBarcodeFirstBill(invoice);
								refreshData();							
							} else {
									Toast.makeText(EinreichungActivity.this, getResources().getString(R.string.bc_already_scanned), Toast.LENGTH_LONG).show();
								}
						} else {
							Toast.makeText(EinreichungActivity.this, getResources().getString(R.string.unknown_bc), Toast.LENGTH_LONG).show();
						}
                    }
                   

                } else {
                    // get old invoice and try to enter the barcodes if any
                    // wrong or unsupported barcode type discard them ..
                    // EA and EP will not be added to the existing scannedItem
                    bcAlreadyScanned = checkIfBarcodeAlreadyScanned(scannedBC);

                    // add the new bc to the set of scanned codes linked to the
                    // new invoice !
                    final InvoiceVO invoice = BarcodeEngineManager.getInstance().getInvoices().get(BarcodeEngineManager.getInstance().getInvoices().size() - 1);
                    
                    // For the incomplete invoice, the same page check applies, and rescanning the
                    // invoice's own EA or EP is answered with a hint instead of an error.
                    if(scannedBC.startsWith("eP") && !invoice.isEpPageNoAllowed(scannedBC)){
                    	Toast.makeText(EinreichungActivity.this, getResources().getString(R.string.barcode_erste_seite), Toast.LENGTH_LONG).show();
							return;
                    }else{
                    
	                    if (scannedBC.equals(invoice.geteA())) {
	
	                        // the EA barcode of this invoice was scanned again:
	                        // discard it and ask for the EP barcode in a Toast !
	                        Toast.makeText(EinreichungActivity.this, getResources().getString(R.string.label_ep_scannen), Toast.LENGTH_LONG).show();
	                        return;
	                    }
	
	                    if (scannedBC.equals(invoice.geteP())) {
	                        Toast.makeText(EinreichungActivity.this, getResources().getString(R.string.bereits_vorhanden), Toast.LENGTH_LONG).show();
	                        return;
	                    }
	
	                    // checkIfBarcodeAlreadyScanned ran before this invoice's own code was
	                    // compared, but its result is only used here.
	                    if (!bcAlreadyScanned) {
	                        if (invoice.setBC(scannedBC)) {
	                            updateBarcodeBill(invoice);
	                            refreshData();
	                        } else {
	                        	Toast.makeText(EinreichungActivity.this, getResources().getString(R.string.bc_not_match), Toast.LENGTH_LONG).show();
	    						
	                        }
	                    } else {
	                        Toast.makeText(EinreichungActivity.this, getResources().getString(R.string.bc_already_scanned), Toast.LENGTH_LONG).show();
	                    }
                    }
                }

                
                // After any scan that did not return early, a complete last invoice while the page
                // count is at the limit switches the screen to send-only.
                if (maxNumberOfInvoices > 0) {

                    int numberOfInvoices = BarcodeEngineManager.getInstance().getInvoices().size();
                    int indexOfLastInvoice = numberOfInvoices - 1;

                    if (BarcodeEngineManager.getInstance().getInvoices().size() > 0) {
                        final InvoiceVO lastInvoice = BarcodeEngineManager.getInstance().getInvoices().get(indexOfLastInvoice);

                        if (currentItemsNr() >= maxNumberOfInvoices && lastInvoice.isComplete()) {
                            setButtonsVisibility(View.GONE, View.GONE, View.VISIBLE);
                            anweisung.setText(R.string.message_for_50);

                        }
                    }
                }

            }
        };
        runOnUiThread(decodeRunnable);
    }

    /**
     * Writes the invoice's non-empty values into the last bill of parentItems and the database, so
     * that bill must be the one belonging to the last invoice. EA is rewritten on every call; the
     * invoice number is stored only together with EP.
     */
    public void updateBarcodeBill(InvoiceVO invoice) {

        // add value to existing Bill as first barcode page
        if (!invoice.geteA().equals("")) {
        	parentItems.get(parentItems.size() - 1).setIsEaScanned(true);
            parentItems.get(parentItems.size() - 1).setEaValue(invoice.geteA());
            mDbHelper.updateBillItem(parentItems.get(parentItems.size() - 1).getRowId(), "billBarcodeEaValue", parentItems.get(parentItems.size() - 1).getEaValue());

            mDbHelper.updateBillItem(parentItems.get(parentItems.size() - 1).getRowId(), "billEaBarcodeTaken", Integer.toString(1));

        }

        // add value to existing Bill as EP barcode page
        if (!invoice.geteP().equals("")) {
        	parentItems.get(parentItems.size() - 1).setIsEpScanned(true);
            parentItems.get(parentItems.size() - 1).setEpValue(invoice.geteP());

            mDbHelper.updateBillItem(parentItems.get(parentItems.size() - 1).getRowId(), "billBarcodeEpValue", parentItems.get(parentItems.size() - 1).getEpValue());

            mDbHelper.updateBillItem(parentItems.get(parentItems.size() - 1).getRowId(), "billEpBarcodeTaken", Integer.toString(1));

            if (!invoice.getInvoiceNo().equals("")) {

                mDbHelper.updateBillItem(parentItems.get(parentItems.size() - 1).getRowId(), "billBarcodeNumberType", String.valueOf(1));
                mDbHelper.updateBillItem(parentItems.get(parentItems.size() - 1).getRowId(), "billBarcodeNumber", invoice.getInvoiceNo());

                // Added invoice number and type to the existing bill
                parentItems.get(parentItems.size() - 1).setBillNumberType(1);
                parentItems.get(parentItems.size() - 1).setBillNumber(invoice.getInvoiceNo());
            }
        }

    }

    public Bill createBarcodeFirstBill(InvoiceVO invoice) {

        // create bill

        // TODO: hard-coded article name ?!!
        int rowId = mDbHelper.createBillItem("TEMP", "TEMP", "Beleg", null, null, null, null, null, (long)0, (long)0, "", "", null, null, null, "").intValue();
        // The bill number is the list position after this bill is added, for example 3 when two
        // bills exist; the caller does not add the bill to parentItems because refreshData reloads
        // it from the database.
        Bill bill = new Bill(parentItems.size() + 1, "Beleg", "", 0, null);
        bill.setRowId(rowId);
        // The shared row ID lets onContextItemSelected later find this invoice when the bill is
        // deleted.
        invoice.setRowId(rowId);

        if (!invoice.geteA().equals("")) {

            bill.setIsEaScanned(true);
            bill.setEaValue(invoice.geteA());
            anweisung.setText(R.string.label_ep_scannen);
            mDbHelper.updateBillItem(bill.getRowId(), "billBarcodeEaValue", bill.getEaValue());
            mDbHelper.updateBillItem(bill.getRowId(), "billEaBarcodeTaken", Integer.toString(1));
        }

        // If both codes are present, this branch runs last, so the EA prompt wins.
        if (!invoice.geteP().equals("")) {
            bill.setIsEpScanned(true);
            bill.setEpValue(invoice.geteP());
            anweisung.setText(R.string.label_ea_scannen);
            mDbHelper.updateBillItem(bill.getRowId(), "billBarcodeEpValue", bill.getEpValue());
            mDbHelper.updateBillItem(bill.getRowId(), "billEpBarcodeTaken", Integer.toString(1));

            if (!invoice.getInvoiceNo().equals("")) {
                mDbHelper.updateBillItem(bill.getRowId(), "billBarcodeNumberType", "1");
                mDbHelper.updateBillItem(bill.getRowId(), "billBarcodeNumber", invoice.getInvoiceNo());

                // Added invoice number and type to the existing bill
                bill.setBillNumberType(1);
                bill.setBillNumber(invoice.getInvoiceNo());
            }
        }

        return bill;
    }

    /**
     * Only codes starting with "eP" are checked, against the EP of every invoice in the manager;
     * any other code returns false.
     */
    public boolean checkIfBarcodeAlreadyScanned(String scannedBC) {

        Boolean bcScanned = false;

        if (scannedBC.startsWith("eP")) {
            for (InvoiceVO invoice : BarcodeEngineManager.getInstance().getInvoices()) {
                if (invoice.geteP().equals(scannedBC)) {
                    bcScanned = true;
                    break;
                }
            }
        }

        return bcScanned;
    } // checkIfBarcodeAlreadyScanned

    /**
     * Called if the activity is destroyed.
     */
    @Override
    public void onDestroy() {

        // The manager singleton outlives this activity, so its state is cleared and the SDK
        // stopped before the activity is torn down.
        BarcodeEngineManager.getInstance().clear();
        if (BarcodeEngineManager.getInstance().getSDK() != null) {
            BarcodeEngineManager.getInstance().getSDK().Stop();
        }
        super.onDestroy();
    }

	@Override
	public void onGlobalLayout() {
		// Runs once: the filler view builder gets the combined height of the action bar, the
		// button row and the instruction text, and the first fillers are added at once.
		if(!emptyObject){
			int hightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20,getResources().getDisplayMetrics());
			emptyViews = new AddEmptyViews(this, 60,frameActionbar.getHeight() + frameButtons.getHeight() + anweisung.getHeight());
	        emptyObject = true;
	        addEmptyViews();
		}
		
	}
}
