/*
 * Walks every row of the More list the way HelpTest walks the help topics, using its static
 * helpers. Each row is clicked and the started activity is followed. Page rows are checked against
 * the served page, and the single null row must open password management.
 */
package com.ibm.de.ish.app.help;

import static com.ibm.de.ish.app.help.HelpTest.follow;
import static com.ibm.de.ish.app.help.HelpTest.loadedUrl;
import static com.ibm.de.ish.app.help.HelpTest.served;
import static com.ibm.de.ish.app.help.HelpTest.startApp;
import static com.ibm.de.ish.app.help.HelpTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.HilfeActivity;
import com.ibm.de.ish.app.activity.MainActivity;
import com.ibm.de.ish.app.activity.PasswordManagementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServiceStandIn;

/** "More": each row opens its page, and "password protection" opens password management. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @Before
    public void setUp() throws Exception {
        startApp();
        WebServiceStandIn.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        WebServiceStandIn.stop();
    }

    @Test
    public void eachRowOpensItsPageOrPasswordManagement() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onClickMore(null);
        Activity more = follow(main);
        // Read from the More activity once it exists, not in setUp as HelpTest does.
        String base = more.getString(R.string.staticPages_base_url);
        ListView list = more.findViewById(R.id.listViewMore);
        // Index 2 is null for the password protection row. Page numbering continues without a gap
        // after it, so past that row, index i no longer maps to mehr-seite-(i+1).
        String[] pages = {"mehr-seite-1.cml", "mehr-seite-2.cml", null, "mehr-seite-3.cml",
                "mehr-seite-4.cml", "mehr-seite-5.cml", "mehr-seite-6.cml"};
        // Seven rows are expected; an added or removed row fails here before any click.
        assertEquals(pages.length, list.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            String label = text(list.getAdapter().getView(i, null, list), R.id.text_data_template);
            list.performItemClick(null, i, i);
            Activity next = follow(more);
            if (pages[i] == null) {
                // The null row's label must equal label_Passwortschutz, so shifting the rows or
                // this array breaks the check.
                assertEquals(more.getString(R.string.label_Passwortschutz), label);
                assertTrue(next instanceof PasswordManagementActivity);
            } else {
                assertTrue(next instanceof HilfeActivity);
                assertEquals(label, text(next.getWindow().getDecorView(), R.id.textView_Heading_Hilfe));
                assertEquals(base + pages[i], loadedUrl(next));
                // Each page's h1 must match its row label exactly, as in HelpTest.
                assertTrue(served(loadedUrl(next)).contains("<h1>" + label + "</h1>"));
            }
        }
    }
}
