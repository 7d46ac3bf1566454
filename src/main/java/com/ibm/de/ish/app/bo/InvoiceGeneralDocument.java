package com.ibm.de.ish.app.bo;

/**
 * This interface is a marker for indicate the difference between document part and bar code object in a array list.
 */
public interface InvoiceGeneralDocument {
}
