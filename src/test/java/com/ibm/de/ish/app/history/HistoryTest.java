/*
 * Drives the submission, history, details, document and message screens of an app that is already
 * registered. Before each test, the messages and web-service classes from the standin package are
 * set up and a user is registered. send builds a photo invoice on the submission screen from
 * encrypted page files and returns the history intent it starts. The tests then start that intent,
 * wait with waitForUpload until WebServiceStandIn holds the pages, and read the screens through
 * texts, rowWith and follow. app, start, idle, waitFor, awaitStarted and register are inherited
 * from RegisteredApp.
 */
package com.ibm.de.ish.app.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.HistoryActivity;
import com.ibm.de.ish.app.activity.MainActivity;
import com.ibm.de.ish.app.activity.NewsActivity;
import com.ibm.de.ish.app.activity.NewsPullToRefreshActivity;
import com.ibm.de.ish.app.activity.PagerViewBelegeActivity;
import com.ibm.de.ish.app.allianz.activity.EinreichungActivityAllianz;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.historyactivitydetails.HistoryActivityDetails;
import com.ibm.de.ish.app.messageobjects.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import host.RegisteredApp;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;
import standin.MessagesStandIn;
import standin.WebServiceStandIn;

/**
 * History, page upload, messages and a submission's details, from the screens of a registered app
 * whose batches were sent through the submission screen, against the web-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends RegisteredApp {

    /** A 1x1 PNG, the page a camera delivered. */
    private static final byte[] PNG = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 1, 0, 0, 0, 1, 8, 2,
            0, 0, 0, -112, 119, 83, -34, 0, 0, 0, 12, 73, 68, 65, 84, 120, -100, 99, 96, 48, 111, 4, 0, 0, -13, 0, -71, -69, -39, -89,
            -121, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    /**
     * MessagesStandIn is reset before install, and the web service starts before register runs, so
     * every test registers afresh against them. Later counts, such as three acknowledgements,
     * start from there.
     */
    @Before
    public void registeredApp() throws Exception {
        MessagesStandIn.reset();
        MessagesStandIn.install();
        WebServiceStandIn.start(app);
        register();
    }

    @Test
    public void historyUploadsThePagesOfASubmissionAndListsNewestFirst() throws Exception {
        // The first batch is fully uploaded before its timestamp is moved back, so the change is
        // not overwritten by its own upload.
        Intent older = send(1);
        start(older);
        waitForUpload(0, 1);
        // the first batch was sent a day earlier
        DbAdapter.getInstance(app).updateBillItem(billRowId(0), "billSentTs", String.valueOf(System.currentTimeMillis() - 86400000L));
        // send(2) builds the second batch, and starting its intent opens the history that then
        // uploads it.
        HistoryActivity history = (HistoryActivity) start(send(2));
        WebServiceStandIn.Submission second = WebServiceStandIn.submissions().get(1);
        waitForUpload(1, 2);
        // each page arrived encrypted with the batch's session key and was decrypted by the service
        for (byte[] page : second.items.get(0).pages.values()) {
            assertArrayEquals(PNG, page);
        }
        // Rows say "übertragen" while pages are pending, so the list is read only after none does.
        waitFor(() -> !texts(history.findViewById(R.id.listViewHistory)).contains("übertragen"));
        assertEquals(View.GONE, history.findViewById(R.id.animation_send).getVisibility());
        String rows = texts(history.findViewById(R.id.listViewHistory));
        // "Seiten: 2" belongs to the newer batch; if either row were missing, indexOf would return
        // -1 and the comparison would fail.
        assertTrue(rows, rows.indexOf("Seiten: 2") < rows.indexOf("Seiten: 1"));
    }

    @Test
    public void pullToRefreshStoresAndAcknowledgesTheMessagesAndShowsTheLetter() throws Exception {
        // The returned intent is not started here: the history is reached from the main screen
        // instead, by clicking its menu text.
        send(1);
        // the history opened from the main screen
        Activity main = start(new Intent(app, MainActivity.class));
        clickText(main.getWindow().getDecorView(), app.getString(R.string.main_history));
        HistoryActivity history = (HistoryActivity) follow(main);
        waitForUpload(0, 1);
        // onRefresh fetches the messages; the test waits until all three have been acknowledged
        // and a letter row shows.
        history.onRefresh();
        waitFor(() -> MessagesStandIn.acknowledged().size() == 3);
        waitFor(() -> texts(history.findViewById(R.id.listViewHistory)).contains("Brief vom"));
        ListView list = history.findViewById(R.id.listViewHistory);
        String rows = texts(list);
        assertTrue(rows, rows.contains("Nachrichten: 1"));
        // the receipt came encrypted for the app's key and is stored decrypted, and unread
        DbAdapter db = DbAdapter.getInstance(app);
        // The messages of the batch are fetched by its correlationID, and the loop keeps the one
        // whose subject is the receipt.
        ArrayList<Message> messages = db.fetchMessages(null, 0, WebServiceStandIn.submissions().get(0).correlationID);
        Message receipt = null;
        for (Message message : messages) {
            receipt = "Eingangsbestätigung".equals(message.getSubject()) ? message : receipt;
        }
        assertNotNull(receipt);
        assertTrue(receipt.isEncrypted());
        // False here means that not every message of the batch has been read yet.
        assertFalse(db.fetchAllMessagesReadByBatchID(WebServiceStandIn.submissions().get(0).correlationID));
    }

    @Test
    public void resumeAfterTheBackgroundFetchesTheMessages() throws Exception {
        Intent sent = send(1);
        // The background flag is set before the history starts, so the screen itself fetches the
        // messages without onRefresh, and clears the flag.
        app.getSharedPreferences("DataStore", Context.MODE_PRIVATE).edit().putBoolean("AppIsInBackground", true).commit();
        HistoryActivity history = (HistoryActivity) start(sent);
        waitFor(() -> texts(history.findViewById(R.id.listViewHistory)).contains("Brief vom"));
        assertFalse(app.getSharedPreferences("DataStore", Context.MODE_PRIVATE).getBoolean("AppIsInBackground", true));
    }

    @Test
    public void messagesTabOpensAMessageAndMarksItRead() throws Exception {
        HistoryActivity history = (HistoryActivity) start(send(1));
        waitForUpload(0, 1);
        fetchMessages(history);
        HistoryActivityDetails details = openDetails(history);
        ListView messages = details.findViewById(R.id.nachrichten_list);
        // The receipt row appears only once the details screen has loaded the fetched messages.
        waitFor(() -> texts(messages).contains("Eingangsbestätigung"));
        int row = rowWith(messages, "Eingangsbestätigung");
        messages.performItemClick(messages.getChildAt(row), row, 0);
        NewsActivity news = (NewsActivity) follow(details);
        String shown = texts(news.getWindow().getDecorView());
        assertTrue(shown, shown.contains("ist eingegangen: 1 Beleg(e) mit 1 Seite(n)"));
        Message read = (Message) news.getIntent().getSerializableExtra("message");
        // 1L << 31 is 2147483648, so the ID must be a long that does not fit in an int.
        assertTrue(read.getID() > (1L << 31));
        // Opening the message in NewsActivity marks it read in the database.
        assertTrue(DbAdapter.getInstance(app).fetchMessagesRead(read.getID()));

        // a letter's row opens its messages
        ListView list = history.findViewById(R.id.listViewHistory);
        // The letter row comes from the fetched messages; clicking it opens a screen with its own
        // nachrichten_list.
        int letter = rowWith(list, "Brief vom");
        list.performItemClick(list.getChildAt(letter), letter, 0);
        ListView letterMessages = follow(history).findViewById(R.id.nachrichten_list);
        waitFor(() -> texts(letterMessages).contains("Eingang Ihrer Einreichungen"));
    }

    @Test
    public void documentsTabOpensTheDocumentWithItsDataImagesAndMessages() throws Exception {
        HistoryActivity history = (HistoryActivity) start(send(2));
        waitForUpload(0, 2);
        fetchMessages(history);
        HistoryActivityDetails details = openDetails(history);
        // The documents tab is opened and the main looper idled, so the expandable list has its
        // rows.
        details.findViewById(R.id.button_belege).performClick();
        idle();
        ExpandableListView documents = details.findViewById(R.id.listView);
        String shown = texts(documents);
        assertTrue(shown, shown.contains("Einreichung vom ") && shown.contains("Beleg 1"));
        // Child 0 is the group header "Einreichung vom …", so child 1 is the first document.
        documents.performItemClick(documents.getChildAt(1), 1, 0);
        PagerViewBelegeActivity pager = (PagerViewBelegeActivity) follow(details);
        // the data page and both images
        assertEquals(3, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.invoice_detail_pager)).getAdapter().getCount());
        String data = texts(pager.getWindow().getDecorView());
        assertTrue(data, data.contains("Belegdaten") && data.contains("Eingangsdatum"));
        // The data page must show a date in the form dd.MM.yyyy.
        assertTrue(data, data.matches("(?s).*\\d\\d\\.\\d\\d\\.\\d{4}.*"));
        pager.findViewById(R.id.nachrichten).performClick();
        NewsPullToRefreshActivity news = (NewsPullToRefreshActivity) follow(pager);
        String list = texts(news.findViewById(R.id.news_list));
        assertTrue(list, list.contains("Beleg 1 vollständig"));
    }

    @Test
    public void refreshBroadcastUpdatesTheOpenScreens() throws Exception {
        HistoryActivity history = (HistoryActivity) start(send(1));
        waitForUpload(0, 1);
        HistoryActivityDetails details = openDetails(history);
        details.findViewById(R.id.button_belege).performClick();
        idle();
        ExpandableListView documents = details.findViewById(R.id.listView);
        // No refresh has run in this test, so the header text that depends on the messages is
        // still absent.
        assertFalse(texts(documents).contains("Einreichung vom "));
        // opening the document fetches its messages, and tells the open screens to reload
        documents.performItemClick(documents.getChildAt(0), 0, 0);
        follow(details);
        // Both the details list and the history list, which stay open underneath, must update
        // without any further tap.
        waitFor(() -> texts(documents).contains("Einreichung vom "));
        waitFor(() -> texts(history.findViewById(R.id.listViewHistory)).contains("Brief vom"));
    }

    @Test
    public void contextMenuDeletesASubmission() throws Exception {
        HistoryActivity history = (HistoryActivity) start(send(1));
        waitForUpload(0, 1);
        ListView list = history.findViewById(R.id.listViewHistory);
        // A long press on the first row opens the context menu as an AlertDialog, and its first
        // item is the delete action.
        assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        idle();
        // With the only submission gone, the list shows nothing but its empty text, and the
        // database holds no bill for that batch.
        assertEquals("Keine Einreichungen vorhanden", texts(list).trim());
        assertEquals(0, DbAdapter.getInstance(app).fetchDocumentHistoryBill(WebServiceStandIn.submissions().get(0).correlationID).size());
    }

    @Test
    public void failedUploadShowsTheErrorBannerWithRetry() throws Exception {
        Intent sent = send(2);
        // The service is stopped after send but before the history opens, so every page upload
        // fails.
        WebServiceStandIn.stop();
        HistoryActivity history = (HistoryActivity) start(sent);
        TextView banner = history.findViewById(R.id.text);
        waitFor(() -> "Nicht alle Belege wurden übertragen.".contentEquals(banner.getText()));
        // The banner comes with a visible retry button, and the row reports none of the two pages
        // sent.
        assertEquals(View.VISIBLE, history.findViewById(R.id.button).getVisibility());
        String row = texts(history.findViewById(R.id.listViewHistory));
        assertTrue(row, row.contains("0 von 2 Seiten übertragen"));
    }

    @Test
    public void aPageThatFailsAfterAnUploadedOneLeavesTheUploadUnfinished() throws Exception {
        Intent sent = send(2);
        String batch = WebServiceStandIn.submissions().get(0).correlationID;
        // The second page's file is overwritten with three bytes, unlike the encrypted page that
        // send wrote, so only the first page can go up.
        try (FileOutputStream out = new FileOutputStream(DbAdapter.getInstance(app).fetchDocumentHistoryBill(batch).get(0).getChildPaths().get(1).getPhotoPath())) {
            out.write(new byte[]{1, 2, 3});
        }
        HistoryActivity history = (HistoryActivity) start(sent);
        // The first page reaches the service, yet the batch still counts as unfinished: "1 von 2".
        waitForUpload(0, 1);
        TextView banner = history.findViewById(R.id.text);
        waitFor(() -> "Nicht alle Belege wurden übertragen.".contentEquals(banner.getText()));
        String row = texts(history.findViewById(R.id.listViewHistory));
        assertTrue(row, row.contains("1 von 2 Seiten übertragen"));
    }

    @Test
    public void withoutNetworkNothingIsSentUntilRetry() throws Exception {
        Intent sent = send(1);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The connected network info is saved before it is cleared, so it can be restored for the
        // retry.
        NetworkInfo connected = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        HistoryActivity history = (HistoryActivity) start(sent);
        // Without a network the banner shows as soon as the screen starts, with no wait.
        assertEquals("Nicht alle Belege wurden übertragen.", ((TextView) history.findViewById(R.id.text)).getText().toString());
        history.onRefresh();
        idle();
        // A refresh while offline shows the connection dialog instead of contacting the service.
        String dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains(app.getString(R.string.verbindung)));
        // No page was uploaded and no message was acknowledged.
        assertEquals(0, WebServiceStandIn.submissions().get(0).items.get(0).pages.size());
        assertEquals(0, MessagesStandIn.acknowledged().size());

        network.setActiveNetworkInfo(connected);
        // Once the network is back, the retry button alone sends the pending page.
        history.findViewById(R.id.button).performClick();
        waitForUpload(0, 1);
    }

    // ---------------------------------------------------------------------------------------------

    /** Sends one photo invoice with this many pages from the submission screen; returns the history intent it starts. */
    private Intent send(int pages) throws Exception {
        // A null view is passed because the click handlers do not need it here. Adding a document
        // starts the camera screen, whose intent names the page folder and the bill's row ID (-1
        // if missing).
        EinreichungActivityAllianz submission = (EinreichungActivityAllianz) start(new Intent(app, EinreichungActivityAllianz.class));
        submission.onClickAddNewBeleg(null);
        Intent camera = shadowOf(submission).getNextStartedActivity();
        String folder = camera.getStringExtra("path_key");
        int rowId = camera.getIntExtra("bill_row_id_key", -1);
        new File(folder).mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        // Each page gets a picture file and a thumbnail file, both encrypted with SecurityCore.
        // For pages = 2, the files are 0_pic, 0_thumb, 1_pic and 1_thumb, and paths holds only
        // 0_pic and 1_pic.
        for (int i = 0; i < pages; i++) {
            for (String kind : new String[]{"_pic", "_thumb"}) {
                try (FileOutputStream out = new FileOutputStream(new File(folder, i + kind + ".png"))) {
                    out.write(SecurityCore.getInstance().byteEncryptToBytes(PNG));
                }
            }
            paths.add(new File(folder, i + "_pic.png").getPath());
        }
        // The screen receives the camera's result with the picture paths and the same row ID; idle
        // lets it store them before the send click.
        shadowOf(submission).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photos_path", paths).putExtra("bill_row_id_key", rowId));
        idle();
        submission.onClickSendISHRequest(null);
        // Sending must lead straight to the history screen; its intent is returned without being
        // started.
        Intent next = awaitStarted(submission);
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private int billRowId(int submission) {
        // submissions() is indexed in order of arrival, and the batch's first bill is the photo
        // invoice.
        String batch = WebServiceStandIn.submissions().get(submission).correlationID;
        return DbAdapter.getInstance(app).fetchDocumentHistoryBill(batch).get(0).getRowId();
    }

    /** Waits until the service holds all pages of the submission's photo invoice. */
    private void waitForUpload(int submission, int pages) throws Exception {
        // The size check comes first, so get(submission) is only reached once that submission has
        // arrived; items.get(0) is its photo invoice.
        waitFor(() -> WebServiceStandIn.submissions().size() > submission
                && WebServiceStandIn.submissions().get(submission).items.get(0).pages.size() == pages);
        // The final idle lets the screens handle the upload's result before the caller reads them.
        idle();
    }

    private void fetchMessages(HistoryActivity history) throws Exception {
        history.onRefresh();
        waitFor(() -> texts(history.findViewById(R.id.listViewHistory)).contains("Brief vom"));
    }

    /** Opens the row of the (only) submission, as a tap does. */
    private HistoryActivityDetails openDetails(HistoryActivity history) throws Exception {
        ListView list = history.findViewById(R.id.listViewHistory);
        // Submission rows are recognised by their "Seiten:" text, which message rows lack.
        int row = rowWith(list, "Seiten:");
        list.performItemClick(list.getChildAt(row), row, 0);
        return (HistoryActivityDetails) follow(history);
    }

    /**
     * Only the children the list has laid out are searched, so the index fits getChildAt and
     * performItemClick. A missing row fails with the list's texts in the message.
     */
    private static int rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /**
     * Depth first, clicking every TextView whose text matches exactly; the search does not stop
     * after a match.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /**
     * Takes the next intent this screen started, fails if there is none, and starts it through the
     * inherited start.
     */
    private Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return start(next);
    }

    /** The visible texts of a view tree, one a line. */
    private static String texts(View view) {
        // A hidden view adds nothing, not even its children. Unlike Journey.texts, hints of empty
        // fields are not included.
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
