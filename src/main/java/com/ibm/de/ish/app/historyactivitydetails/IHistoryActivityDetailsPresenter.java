package com.ibm.de.ish.app.historyactivitydetails;

/**
 * Called by the activity on user input. The implementation forwards each call to the view.
 */
public interface IHistoryActivityDetailsPresenter {
    void switchTab(HistoryActivityDetails.ActiveTab tab);
    void refreshData(HistoryActivityDetails.ActiveTab tab);
    void navigateHome();
}
