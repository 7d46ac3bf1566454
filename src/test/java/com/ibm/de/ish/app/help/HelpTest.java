/*
 * Drives the help screens through Robolectric with the app's real activities. Each test starts a
 * fresh app process, opens a screen, follows the intent it fires and checks the WebView's last
 * loaded URL. served then fetches that URL over HTTPS through the pinned connection and checks the
 * page content. MoreTest imports these static helpers, so changing them changes both test classes.
 */
package com.ibm.de.ish.app.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.HilfeActivity;
import com.ibm.de.ish.app.activity.MainActivity;
import com.ibm.de.ish.app.allianz.activity.EinreichungActivityAllianz;
import com.ibm.de.ish.app.allianz.activity.RegistrierungActivity1Allianz;
import com.ibm.de.ish.app.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import host.Host;
import ish.de.ibm.com.bluepostboxsdk.security.utils.SecurityUtils;
import standin.WebServiceStandIn;

/** Help: the topics list, the page screen, and the help buttons of registration and submission. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * The static pages' base URL from resources; each expected page URL is this string plus a page
     * name, for example base + "hilfe-seite-2.cml".
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        startApp();
        base = RuntimeEnvironment.getApplication().getString(R.string.staticPages_base_url);
        WebServiceStandIn.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Closes any dialog that Utils still holds, so the next test can't find a leftover one
        // through getDialogInstance.
        Utils.getInstance().closeDialog();
        WebServiceStandIn.stop();
    }

    /** The page at {@code url}, fetched as the app reaches its web service (its certificate and pin). */
    static String served(String url) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HttpsURLConnection connection = SecurityUtils.getPinnedHttpsURLConnection(new String[] {app.getString(R.string.certificate_pin)},
                new URL(url), app.getResources().openRawResource(R.raw.cacerts));
        assertEquals(200, connection.getResponseCode());
        // The \A delimiter makes next() return the whole body as one token, and an empty body
        // makes it throw, which fails the test. Both the stream and the Scanner close when the
        // block ends.
        try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return all.next();
        }
    }

    /** A new process of the app (so no password set by another test is in force), and the host does its part. */
    static void startApp() throws Exception {
        Host.newProcess();
        Host.prepare();
    }

    /** Starts the screen that {@code from} asked for, as the system does. */
    static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity takes the oldest queued start intent off the queue, so repeated
        // calls on one activity walk its starts in order. Null means nothing was started, and the
        // assertion fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        // Loads the class named by the intent's component and builds it with that same intent, so
        // extras such as the page URL reach the new activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static String loadedUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView_Einreichung_Hilfe)).getLastLoadedUrl();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTopicOpensItsPageFromTheStaticBase() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onClickHilfe(null);
        Activity topics = follow(main);
        ListView list = topics.findViewById(R.id.listViewHelp);
        // Page names in list order; a count mismatch with the adapter fails before any click.
        String[] pages = {"hilfe-seite-2.cml", "hilfe-seite-3.cml", "hilfe-seite-4.cml"};
        assertEquals(pages.length, list.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            // The label comes from the row view the adapter builds. It is then compared with the
            // page heading and with the h1 of the fetched page, so the list, the screen and the
            // content must all agree.
            String label = text(list.getAdapter().getView(i, null, list), R.id.text_data_template);
            // Clicks row i with id i; each click starts one activity, which follow takes off the
            // topics screen's queue right away.
            list.performItemClick(null, i, i);
            Activity page = follow(topics);
            assertTrue(page instanceof HilfeActivity);
            assertEquals(label, text(page.getWindow().getDecorView(), R.id.textView_Heading_Hilfe));
            assertEquals(base + pages[i], loadedUrl(page));
            assertTrue(served(loadedUrl(page)).contains("<h1>" + label + "</h1>"));
        }
    }

    @Test
    public void withoutNetworkThePageSaysSoAndCloses() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, HilfeActivity shows the dialog instead of loading, which the
        // null loadedUrl below checks.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, HilfeActivity.class).putExtra("url", base + "hilfe-seite-4.cml");
        HilfeActivity page = Robolectric.buildActivity(HilfeActivity.class, intent).setup().get();
        AlertDialog dialog = Utils.getInstance().getDialogInstance();
        assertTrue(dialog.isShowing());
        assertEquals("Bitte \u00fcberpr\u00fcfen Sie Ihre Internet-Verbindung.", text(dialog.getWindow().getDecorView(), R.id.text));
        assertNull(loadedUrl(page));
        // Pressing the positive button is what finishes the page.
        dialog.findViewById(R.id.button_positive).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void mailPhoneAndStoreLinksOfAPageGoToTheSystem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HilfeActivity.class).putExtra("url", base + "mehr-seite-1.cml");
        HilfeActivity page = Robolectric.buildActivity(HilfeActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView_Einreichung_Hilfe);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Tries every href of the served page through the page's own WebViewClient, so the test
        // follows whatever links the server returns, and exactly three are expected.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(served(loadedUrl(page)));
        int links = 0;
        while (href.find()) {
            String url = href.group(1);
            // True means the client handled the link itself; the intent it started is then read
            // off the queue.
            assertTrue(url, client.shouldOverrideUrlLoading(web, url));
            Intent sent = shadowOf(page).getNextStartedActivity();
            // A mailto link becomes a send intent with address and subject extras; a tel link
            // becomes a dial intent and any other link a view intent, and both carry the link as
            // data.
            if (url.startsWith("mailto:")) {
                assertEquals(Intent.ACTION_SEND, sent.getAction());
                assertEquals("service@example.org", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
                assertEquals("Rechnungs-App", sent.getStringExtra(Intent.EXTRA_SUBJECT));
            } else {
                assertEquals(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, sent.getAction());
                assertEquals(url, sent.getDataString());
            }
            links++;
        }
        assertEquals(3, links);
        // A link to another static page stays in the WebView: the client returns false and starts
        // nothing, which the null check confirms.
        assertFalse(client.shouldOverrideUrlLoading(web, base + "mehr-seite-2.cml"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void registrationAndSubmissionHelpButtonsOpenTheirPages() throws Exception {
        // Built with get() only, without running its lifecycle, and then its help handler is
        // called directly.
        RegistrierungActivity1Allianz registration = Robolectric.buildActivity(RegistrierungActivity1Allianz.class).get();
        registration.onClickHelp(null);
        Activity page = follow(registration);
        assertEquals(base + "hilfe-seite-1.cml", loadedUrl(page));
        assertTrue(served(loadedUrl(page)).contains("<h1>"));
        // The two help pages differ in page name and in whether the home button shows; this
        // assertion and the last one pin down both cases.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.button_home).getVisibility());

        EinreichungActivityAllianz submission = Robolectric.buildActivity(EinreichungActivityAllianz.class).get();
        submission.onClickHelp(null);
        page = follow(submission);
        assertEquals(base + "hilfe-seite-2.cml", loadedUrl(page));
        assertTrue(served(loadedUrl(page)).contains("<h1>"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.button_home).getVisibility());
    }
}
