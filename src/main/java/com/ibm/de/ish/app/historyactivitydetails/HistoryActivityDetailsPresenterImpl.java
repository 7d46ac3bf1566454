package com.ibm.de.ish.app.historyactivitydetails;

public class HistoryActivityDetailsPresenterImpl implements IHistoryActivityDetailsPresenter {

    private IHistoryActivityDetailsView iHistoryActivityDetailsView;
    private IHistoryActivityDetailsInteractor iHistoryActivityDetailsInteractor;

    /**
     * The view is not null-checked, so passing null fails on the first forwarded call.
     */
    public HistoryActivityDetailsPresenterImpl(IHistoryActivityDetailsView iHistoryActivityDetailsView) {
        this.iHistoryActivityDetailsView = iHistoryActivityDetailsView;
        this.iHistoryActivityDetailsInteractor = new HistoryActivityDetailsInteractorImpl();
    }

    @Override
    public void switchTab(HistoryActivityDetails.ActiveTab tab) {
        // The view swaps the fragment first and is then asked to load content for that same tab.
        iHistoryActivityDetailsView.switchTab(tab);
        iHistoryActivityDetailsView.loadContentForTab(tab);
    }

    @Override
    public void refreshData(HistoryActivityDetails.ActiveTab tab) {
        iHistoryActivityDetailsView.refreshData(tab);

    }

    @Override
    public void navigateHome() {
        iHistoryActivityDetailsView.navigateHome();
    }
}
