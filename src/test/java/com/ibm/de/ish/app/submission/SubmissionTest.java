/*
 * Tests the submission screen against WebServiceStandIn. Every test starts that service,
 * registers, and opens the screen from the main screen's submission button. Bills come from two
 * sources: codes handed to BarcodeEngineManager's decode callback through scan(), and pages
 * returned from the camera module through photoBill(). Both end up as rows in DbAdapter, which
 * billLoader and the list on screen read back. Toasts and the Utils dialog carry the app's
 * answers, so the helpers reset the toast record, then idle the main looper or poll with waitFor
 * before reading.
 */
package com.ibm.de.ish.app.submission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.Bill;
import com.ibm.de.ish.app.activity.EinreichungActivity;
import com.ibm.de.ish.app.activity.HistoryActivity;
import com.ibm.de.ish.app.activity.MainActivity;
import com.ibm.de.ish.app.activity.PagerEinreichungActivity;
import com.ibm.de.ish.app.activity.ScanningActivity;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.listview_adapter.HistoryListAdapter;
import com.ibm.de.ish.app.utils.Utils;
import com.ibm.de.ish.app.allianz.activity.EinreichungActivityAllianz;
import com.ibm.de.ish.app.barcode_scanning.BarcodeEngineManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import de.velrovan.com.photoapp.Helpers.Constants;
import de.velrovan.com.photoapp.MainActivityPhoto;
import host.RegisteredApp;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;
import standin.WebServiceStandIn;

/** The submission screen, opened from the main screen of a registered app, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SubmissionTest extends RegisteredApp {

    /** The page that the camera module handed back last. */
    private byte[] photo;

    @Before
    public void registeredApp() throws Exception {
        // The service must be running before register() so that registration can reach it.
        WebServiceStandIn.start(app);
        register();
    }

    @Test
    public void screenOpensFromTheMainScreenWithItsHintAndButtons() throws Exception {
        Activity screen = openSubmission();
        assertEquals(app.getString(R.string.label_bitte_scannen), text(screen, R.id.label_anweisung));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_foto).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_scannen).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.button_senden).getVisibility());
    }

    @Test
    public void scanningMeetsTheEnginesRefusedLicence() throws Exception {
        Activity screen = openSubmission();
        screen.findViewById(R.id.button_scannen).performClick();
        // The refusal is a toast posted to the main looper, so it only appears after idling.
        idle();
        assertEquals(app.getString(R.string.missing_license), ShadowToast.getTextOfLatestToast());
        // The scan button starts nothing while the licence is refused.
        assertNull(shadowOf(screen).getNextStartedActivity());
        ShadowToast.reset();
        // Started directly, the scanning screen shows the same message and finishes itself.
        Activity scanning = start(new Intent(screen, ScanningActivity.class));
        assertEquals(app.getString(R.string.missing_license), ShadowToast.getTextOfLatestToast());
        assertTrue(scanning.isFinishing());
    }

    @Test
    public void codesFromTheEngineFillTheBill() throws Exception {
        Activity screen = openSubmission();
        // An eA on its own gives no message; the hint moves on to asking for the eP, and sending
        // stays hidden because the bill is not complete.
        assertEquals(null, scan(EA));
        assertEquals(app.getString(R.string.label_ep_scannen), text(screen, R.id.label_anweisung));
        assertEquals(View.GONE, screen.findViewById(R.id.button_senden).getVisibility());
        // An eP whose invoice number differs from the scanned eA's is refused, and so is one for
        // page 002, because the first page is expected; neither changes the bill.
        assertEquals(app.getString(R.string.bc_not_match), scan(ep("001", "654321")));
        assertEquals(app.getString(R.string.barcode_erste_seite), scan(ep("002", "123456")));
        // The matching eP for page 001 completes the bill: there is no message, the hint asks to
        // scan on, and sending is offered.
        assertEquals(null, scan(EP));
        assertEquals(app.getString(R.string.label_weiter_scannen), text(screen, R.id.label_anweisung));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_senden).getVisibility());
        assertEquals(app.getString(R.string.bc_already_scanned), scan(EP));
        assertEquals(app.getString(R.string.unknown_bc), scan("QR-4711"));
        // a cut-off eA and one without its version digit
        assertEquals(app.getString(R.string.unknown_bc), scan("eA3123"));
        assertEquals(app.getString(R.string.unknown_bc), scan("eAx"));
        // The bill's row shows invoice number 123456 and a tick for each of its two codes, and the
        // engine holds exactly one complete invoice.
        View row = group(screen, 0);
        assertEquals("1. Beleg", text(row, R.id.rowBarcodeTitle));
        assertEquals("Nr. ...123456", text(row, R.id.rowBarCodeBillNumber));
        assertTrue(((CheckBox) row.findViewById(R.id.barcode_ea_checkbox)).isChecked());
        assertTrue(((CheckBox) row.findViewById(R.id.barcode_ep_checkbox)).isChecked());
        assertEquals(1, BarcodeEngineManager.getInstance().getInvoices().size());
        assertTrue(BarcodeEngineManager.getInstance().getInvoices().get(0).isComplete());
    }

    @Test
    public void photoPagesJoinTheListAndOpenInThePager() throws Exception {
        Activity screen = openSubmission();
        // One returned page makes a bill of one page; the grid shows two items for it, and its
        // first item opens the pager for this bill's row id, which shows the single page.
        int rowId = photoBill(screen);
        assertEquals("1. Beleg mit 1 Seite", ((TextView) group(screen, 0).findViewById(R.id.textViewGroupName)).getText().toString());
        assertEquals(app.getString(R.string.label_weiter_scannen), text(screen, R.id.label_anweisung));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_senden).getVisibility());
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent pager = shadowOf(screen).getNextStartedActivity();
        assertEquals(PagerEinreichungActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(rowId, pager.getIntExtra("rowID", -1));
        Activity pages = start(pager);
        ViewPager viewPager = (ViewPager) pages.findViewById(R.id.invoice_detail_pager);
        assertEquals(1, viewPager.getAdapter().getCount());
        assertNotNull(((ImageView) viewPager.getChildAt(0)).getDrawable());
    }

    @Test
    public void theContextMenuDeletesABill() throws Exception {
        Activity screen = openSubmission();
        photoBill(screen);
        scan(EA);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.listView);
        // The first delete removes the photo bill at the top and leaves the eA bill; the second
        // empties the list, clears the engine's invoices and resets the hint and the send button.
        list.showContextMenuForChild(group(screen, 0));
        idle();
        pressMenuItem("Löschen");
        assertEquals(1, billLoader(screen).size());
        assertEquals(EA, billLoader(screen).get(0).getEaValue());
        list.showContextMenuForChild(group(screen, 0));
        idle();
        pressMenuItem("Löschen");
        assertEquals(0, billLoader(screen).size());
        assertEquals(0, BarcodeEngineManager.getInstance().getInvoices().size());
        assertEquals(app.getString(R.string.label_bitte_scannen), text(screen, R.id.label_anweisung));
        assertEquals(View.GONE, screen.findViewById(R.id.button_senden).getVisibility());
        // the filler rows below the bills have nothing to delete
        list.showContextMenuForChild(group(screen, 0));
        idle();
        pressMenuItem("Löschen");
        // The third delete hits a row without a bill, and the screen must stay open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void sendingStoresTheReplysIdsAndOpensTheHistory() throws Exception {
        Activity screen = openSubmission();
        scan(EA);
        scan(EP);
        int photoRow = photoBill(screen);
        // Sending runs in the background; awaitStarted waits for the history screen that is
        // started at its end.
        screen.findViewById(R.id.button_senden).performClick();
        Intent history = awaitStarted(screen);
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The service recorded the submission: item 0 carries both codes of the scanned bill, and
        // item 1 carries one part for the photo page.
        WebServiceStandIn.Submission submission = WebServiceStandIn.submissions().get(0);
        assertEquals(submission.correlationID, history.getStringExtra(EinreichungActivity.KEY_FLAG_CURRENT_BATCH_ID));
        assertEquals(EA, submission.items.get(0).eA);
        assertEquals(EP, submission.items.get(0).eP);
        assertEquals(1, submission.items.get(1).partIDs.size());
        DbAdapter db = DbAdapter.getInstance(screen);
        // With both flags false, billLoader returns the two sent bills, now stamped with the
        // reply's item ids, the batch's correlation id and the session key, stored as the
        // encrypted key.
        List<Bill> sent = Bill.billLoader(db, false, false, screen);
        assertEquals(2, sent.size());
        assertEquals(submission.items.get(0).itemID, sent.get(0).getItemId());
        assertEquals(submission.correlationID, sent.get(0).getBatchID());
        assertArrayEquals(submission.sessionKey, sent.get(0).getEncryptedKey());
        // The photo bill's row gets item 1's id, and its first page gets the part id that the
        // reply assigned to it.
        assertEquals(submission.items.get(1).itemID, db.fetchBill(photoRow).getItemId());
        assertEquals(submission.items.get(1).partIDs.get(0), db.fetchBill(photoRow).getChildPaths().get(0).getItemId());
        assertEquals(0, BarcodeEngineManager.getInstance().getInvoices().size());
        // The history list opens with the new batch first.
        ListView batches = (ListView) start(history).findViewById(R.id.listViewHistory);
        assertEquals(submission.correlationID, ((HistoryListAdapter) batches.getAdapter()).getValues().get(0).getBatchId());
        // Page bytes reach the service after the history opens, so the test polls; the bytes
        // recorded for the part must equal the unencrypted PNG that photoBill kept in photo.
        waitFor(() -> submission.items.get(1).pages.size() == 1);
        assertArrayEquals(photo, submission.items.get(1).pages.get(submission.items.get(1).partIDs.get(0)));
    }

    @Test
    public void sendingErrorsShowTheirMessages() throws Exception {
        Activity screen = openSubmission();
        scan(EA);
        scan(EP);
        SharedPreferences prefs = app.getSharedPreferences("DataStore", 0);
        String authorization = prefs.getString("authorization", null);
        // The real authorization is saved first and put back afterwards; while the service rejects
        // "AAAA", sending yields the default error toast.
        prefs.edit().putString("authorization", "AAAA").commit();
        assertEquals(app.getString(R.string.invoiceresponse_default_error), send(screen));

        prefs.edit().putString("authorization", authorization).commit();
        // A minimum app version of 2.0 makes the service reject the app as outdated.
        WebServiceStandIn.setMinimumAppVersion("2.0");
        assertEquals(app.getString(R.string.error_outdated_appversion), send(screen));

        // With the service stopped no toast comes, so send returns once the Utils dialog exists;
        // the test then waits until that dialog shows the connection message.
        WebServiceStandIn.stop();
        send(screen);
        waitFor(() -> Utils.getInstance().getDialogInstance() != null && Utils.getInstance().getDialogInstance().isShowing());
        assertTrue(texts(Utils.getInstance().getDialogInstance().getWindow().getDecorView()).contains("Internetverbindung"));
        assertFalse(screen.isFinishing());
        // None of the three attempts was recorded as a submission, and the bill is kept for
        // another try.
        assertEquals(0, WebServiceStandIn.submissions().size());
        assertEquals(1, billLoader(screen).size());
    }

    @Test
    public void billsLeftWithoutPagesOrCodesAreDroppedOnOpening() throws Exception {
        DbAdapter db = DbAdapter.initDBAdapter(app);
        for (int i = 0; i < 2; i++) {
            // Two TEMP bills with neither codes nor pages are written straight to the database
            // before the screen opens.
            db.createBillItem("TEMP", "TEMP", "Beleg", null, null, (long) 1, (long) 0, (long) 0, null, null, null, null, null, null, null, "");
        }
        Activity screen = openSubmission();
        // Opening the screen deletes them, so neither the list nor the engine holds a bill, and
        // sending stays hidden.
        assertEquals(0, billLoader(screen).size());
        assertEquals(0, BarcodeEngineManager.getInstance().getInvoices().size());
        assertEquals(View.GONE, screen.findViewById(R.id.button_senden).getVisibility());
    }

    // ---------------------------------------------------------------------------------------------

    /** eP (version 4) of page 001 of invoice 123456, and its eA (version 3). */
    private static final String EA = "eA3000123456ABCDEFGH";
    /**
     * Built by ep, this code is 89 characters long.
     */
    private static final String EP = ep("001", "123456");

    private static String ep(String page, String invoiceNo) {
        // After "eP4", each appended character is the digit of its own index mod 10, up to 80
        // characters; page and invoice number follow. So ep("001", "123456") ends in "9001123456",
        // with index 79 holding '9'.
        StringBuilder code = new StringBuilder("eP4");
        while (code.length() < 80) {
            code.append((char) ('0' + code.length() % 10));
        }
        return code.append(page).append(invoiceNo).toString();
    }

    /**
     * Opens the scanning screen, where the engine refuses its licence, and hands a code to the engine's
     * observer as the engine would; returns the message the app shows for it, or null.
     */
    private String scan(String code) throws Exception {
        // The scanning screen finishes at once on the refused licence, so the code is passed
        // straight to the engine's OnDecode.
        start(new Intent(app, ScanningActivity.class));
        ShadowToast.reset();
        // ISO-8859-1 turns each character into exactly one byte, so the engine receives the code
        // unchanged.
        BarcodeEngineManager.getInstance().OnDecode(0, 0, code.getBytes(StandardCharsets.ISO_8859_1));
        idle();
        // Null means no toast followed this code; the reset above keeps an earlier toast from
        // being returned.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps "photo", and hands back one page as the camera module returns it; gives the new bill's row id. */
    private int photoBill(Activity screen) throws Exception {
        screen.findViewById(R.id.button_foto).performClick();
        // startActivityForResult also lands among the plainly started activities, so that entry is
        // taken off too; otherwise a later getNextStartedActivity check would see the camera.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivityPhoto.class.getName(), camera.intent.getComponent().getClassName());
        // The row id and folder come from the app's own camera request, so the page is written
        // where the app will look for it.
        int rowId = camera.intent.getIntExtra(Constants.BILL_ROW_ID_KEY, -1);
        File folder = new File(camera.intent.getStringExtra(Constants.PATH_KEY));
        // mkdirs returns false when the folder already exists, hence the second check.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        // A white 160 by 240 PNG is kept unencrypted in photo for the final comparison; the files
        // the app reads, picture and thumbnail alike, hold the SecurityCore-encrypted bytes.
        Bitmap page = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.PNG, 100, png);
        photo = png.toByteArray();
        byte[] encrypted = SecurityCore.getInstance().byteEncryptToBytes(photo);
        File pic = new File(folder, "0_pic.png");
        Files.write(pic.toPath(), encrypted);
        Files.write(new File(folder, "0_thumb.png").toPath(), encrypted);
        Intent result = new Intent();
        // The result names the page's path and the row id, as the camera module returns them, and
        // receiveResult delivers it to the screen's onActivityResult.
        result.putStringArrayListExtra(Constants.PHOTOS_PATH_KEY, new ArrayList<>(Collections.singletonList(pic.getPath())));
        result.putExtra(Constants.BILL_ROW_ID_KEY, rowId);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, result);
        idle();
        return rowId;
    }

    /** Sends, and returns the message shown once the reply is handled. */
    private String send(Activity screen) throws Exception {
        ShadowToast.reset();
        screen.findViewById(R.id.button_senden).performClick();
        // A failure may show a dialog and no toast; the method then returns null.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || Utils.getInstance().getDialogInstance() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static ArrayList<Bill> billLoader(Activity screen) {
        // With both flags true, the loader returns the bills listed on the submission screen.
        return Bill.billLoader(DbAdapter.getInstance(screen), true, true, screen);
    }

    /** The view of the list's group at this position, laid out. */
    private static View group(Activity screen, int position) {
        idle();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.listView);
        // getChildAt counts only laid-out rows, so the group's flat position is offset by the
        // first visible one; idling first lets the list lay itself out.
        return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position)) - list.getFirstVisiblePosition());
    }

    /** Picks the item with this title in the context menu that shows. */
    private static void pressMenuItem(String title) {
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The context menu shows as an AlertDialog whose list holds MenuItem entries; the first
        // whose title matches is clicked, and an absent title fails the test.
        ListView items = ((AlertDialog) menu).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.contentEquals(((MenuItem) items.getAdapter().getItem(i)).getTitle())) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static String texts(View view) {
        // Collects the text of every TextView depth-first, one per line, so that assertions can
        // search a whole screen with contains.
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The main screen, and the submission screen that its button opens. */
    private Activity openSubmission() throws Exception {
        // Starting MainActivity directly relies on the registration done before each test.
        Activity main = start(new Intent(app, MainActivity.class));
        byText(main.getWindow().getDecorView(), app.getString(R.string.main_einreichung)).performClick();
        // The button must start EinreichungActivityAllianz; that intent is then started to get the
        // screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EinreichungActivityAllianz.class.getName(), next.getComponent().getClassName());
        return start(next);
    }

    private static View byText(View view, String text) {
        // Returns the first TextView whose text matches exactly, searching depth-first, or null; a
        // null result makes the click in openSubmission throw.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
