package com.ibm.de.ish.app.allianz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ibm.de.ish.app.activity.HilfeActivity;
import com.ibm.de.ish.app.activity.RegistrierungActivity1;
import com.ibm.de.ish.app.allianz.R;

/**
 * Class specifies the class RegistrierungActivity1 to
 * include functionality for the Allianz app
 */
public class RegistrierungActivity1Allianz extends RegistrierungActivity1 {
    private View view;
    private boolean shouldShowFirstUseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so the flag is already true when the first onStart runs.
        setShouldShowFirstUseDialog(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view == null check stops the overlay from being added again on later onStart calls,
        // such as returning from the help page. view is never cleared, so the overlay is not shown
        // again on this instance.
        if (isShouldShowFirstUseDialog() && view == null) {
            showFirstUseDialog();
        }
    }

    /**
     * shows the first use dialog as an overlay over the content
     */
    public void showFirstUseDialog() {
        // Show the dialog only if it has not been shown yet.
        if (!isDialogShown()) {
            LayoutInflater layoutInflater = getLayoutInflater();
            // Inflated with no parent, so the size from the layout's root is ignored;
            // addContentView below makes it fill the window.
            view = layoutInflater.inflate(R.layout.first_use_dialog, null);

            TextView hier = (TextView) view.findViewById(R.id.hier);
            // Without LinkMovementMethod, links in this text would not react to taps.
            hier.setMovementMethod(LinkMovementMethod.getInstance());

            addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Keeps the soft keyboard hidden so it does not open over the overlay.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public boolean isShouldShowFirstUseDialog() {
        return shouldShowFirstUseDialog;
    }

    public void setShouldShowFirstUseDialog(boolean shouldShowFirstUseDialog) {
        this.shouldShowFirstUseDialog = shouldShowFirstUseDialog;
    }

    /**
     * dismiss the infodialog
     */
    public void dismissFirstRunDialog(View view) {
        ((ViewGroup) this.view.getParent()).removeView(this.view);
        // Recording the dialog as shown after removing it stops showFirstUseDialog from adding it
        // again. The overlay must already exist, because this.view is dereferenced above.
        setDialogShown(true);
    }

    /**
     * open a new activity which displays the help-page based on the url
     */
    @Override
    public void onClickHelp(View view) {
        // Help page 1 is opened with the home button hidden.
        Intent intent = new Intent(this, HilfeActivity.class);
        intent.putExtra("url", getString(R.string.staticPages_base_url) + "hilfe-seite-1.cml");
        intent.putExtra("hideHomeButton", true);
        startActivity(intent);
    }
}
