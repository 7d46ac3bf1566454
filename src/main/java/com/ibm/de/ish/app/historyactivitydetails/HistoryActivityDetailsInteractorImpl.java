package com.ibm.de.ish.app.historyactivitydetails;

/**
 * Implements an interactor interface that declares no methods.
 */
public class HistoryActivityDetailsInteractorImpl implements IHistoryActivityDetailsInteractor {

}
