package com.ibm.de.ish.app.historyactivitydetails;

/**
 * Declares no methods. The presenter creates and holds an instance.
 */
public interface IHistoryActivityDetailsInteractor {
}
