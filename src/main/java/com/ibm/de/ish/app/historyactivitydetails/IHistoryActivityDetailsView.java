package com.ibm.de.ish.app.historyactivitydetails;

/**
 * Implemented by HistoryActivityDetails. The presenter calls these methods to update the screen.
 */
public interface IHistoryActivityDetailsView {
    void switchTab(HistoryActivityDetails.ActiveTab tab);
    void loadContentForTab(HistoryActivityDetails.ActiveTab tab);
    void refreshData(HistoryActivityDetails.ActiveTab tab);
    void navigateHome();
}
