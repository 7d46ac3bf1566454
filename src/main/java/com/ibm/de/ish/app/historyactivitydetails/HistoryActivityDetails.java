package com.ibm.de.ish.app.historyactivitydetails;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.BaseActivity;
import com.ibm.de.ish.app.activity.OnClickHome;
import com.ibm.de.ish.app.historydetails.MessagesTab;
import com.ibm.de.ish.app.historydetails.documenttab.DocumentTab;
import com.ibm.de.ish.app.utils.Utils;

/**
 * Shows two tabs, messages and documents, in one fragment container. Button taps go through the
 * presenter, which calls back into switchTab and then loadContentForTab.
 */
public class HistoryActivityDetails extends BaseActivity implements IHistoryActivityDetailsView, View.OnClickListener {
    private String batchID;
    private String contextIdentifier;

    /**
     * Starts on the messages tab. onResume reads this field to decide whether to refresh the
     * documents tab.
     */
    private ActiveTab activeTab = ActiveTab.NACHRITEN;
    private SharedPreferences sharedPreferences;

    private FragmentTransaction transaction;
    private MessagesTab nachrichten;
    private DocumentTab belege;

    private Button nachrichten_button;
    private Button belege_button;

    private HistoryActivityDetailsPresenterImpl historyActivityDetailsPresenter;

    public enum ActiveTab {
        NACHRITEN,

        BELEGE
    }

    @Override
    public void switchTab(ActiveTab tab) {
        if (tab == ActiveTab.NACHRITEN) {
            putNachrichtenFragment();
        }
        if (tab == ActiveTab.BELEGE) {
            putBelegeFragment();
        }

    }

    @Override
    public void loadContentForTab(ActiveTab tab) {
    }

    @Override
    public void refreshData(ActiveTab tab) {

    }

    @Override
    public void navigateHome() {
        OnClickHome c = new OnClickHome(this);
        c.onClickHome();
    }

    @SuppressWarnings("unused")
    public void onClickHome(View v) {
        historyActivityDetailsPresenter.navigateHome();
    }

    public String getBatchID() {
        return batchID;
    }


    public String getContextIdentifier() {
        return contextIdentifier;
    }

    private void initViews() {
        nachrichten_button = (Button) findViewById(R.id.button_nachrichten);
        belege_button = (Button) findViewById(R.id.button_belege);
    }

    private void initVars() {
        // Either extra may be absent, and then its getter returns null.
        batchID = getIntent().getStringExtra("batchId");
        contextIdentifier = getIntent().getStringExtra("contextIdentifier");
        sharedPreferences = getSharedPreferences("DataStore", Context.MODE_PRIVATE);

        // Tab init
        nachrichten = new MessagesTab();
        // Both tab fragments are created once per activity instance and reused on every switch.
        belege = new DocumentTab();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.einreichungsdetails_activity);

        // Runs after setContentView so findViewById can find the tab buttons. The presenter must
        // exist before the switchTab call below.
        initViews();
        initVars();

        historyActivityDetailsPresenter = new HistoryActivityDetailsPresenterImpl(this);
        // Tab einbinden
        if (findViewById(R.id.fragment_container) != null) {
            // On recreation the framework restores the previous fragment, so no new initial
            // transaction is committed.
            if (savedInstanceState != null) {
                return;
            }
            historyActivityDetailsPresenter.switchTab(ActiveTab.NACHRITEN);
        }
        nachrichten_button.setOnClickListener(this);
        belege_button.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_nachrichten:
                historyActivityDetailsPresenter.switchTab(ActiveTab.NACHRITEN);
                break;
            case R.id.button_belege:
                historyActivityDetailsPresenter.switchTab(ActiveTab.BELEGE);
                break;
        }
    }

    private void putNachrichtenFragment() {
        // Does nothing if this fragment is already shown, so repeated taps neither restyle the
        // buttons nor commit a transaction.
        if (!nachrichten.isAdded()) {
            belege_button.setBackgroundResource(R.drawable.button_disabled_belege);
            nachrichten_button.setBackgroundResource(R.drawable.android_button_selected_nachrichten);
            // Padding is set after setBackgroundResource because a new background can replace the
            // view's padding with the drawable's own.
            nachrichten_button.setPadding(0, Utils.ConvertPixels.convertDpToPixel(10, this), 0, Utils.ConvertPixels.convertDpToPixel(10, this));
            belege_button.setPadding(0, Utils.ConvertPixels.convertDpToPixel(10, this), 0, Utils.ConvertPixels.convertDpToPixel(10, this));
            transaction = getFragmentManager().beginTransaction();

            // replace removes whatever fragment is in the container. No back stack entry is added,
            // so Back does not return to the previous tab.
            transaction.replace(R.id.fragment_container, nachrichten).commit();

            activeTab = ActiveTab.NACHRITEN;
        }
    }

    private void putBelegeFragment() {
        if (!belege.isAdded()) {
            nachrichten_button.setBackgroundResource(R.drawable.button_disabled_nachrichten);
            belege_button.setBackgroundResource(R.drawable.android_button_selected_belege);
            nachrichten_button.setPadding(0, Utils.ConvertPixels.convertDpToPixel(10, this), 0, Utils.ConvertPixels.convertDpToPixel(10, this));
            belege_button.setPadding(0, Utils.ConvertPixels.convertDpToPixel(10, this), 0, Utils.ConvertPixels.convertDpToPixel(10, this));

            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, belege).commit();

            activeTab = ActiveTab.BELEGE;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app as being in the foreground in the "DataStore" preferences. commit writes
        // synchronously.
        sharedPreferences.edit().putBoolean("AppIsInBackground", false).commit();
        if (activeTab == ActiveTab.BELEGE) {
            if (belege != null) {
                // isPasswordCheckCompleted comes from the superclass chain. The documents adapter
                // is refreshed only once it is true.
                if (isPasswordCheckCompleted)
                    belege.notifyAdapter();

            }
        }

    }


}
