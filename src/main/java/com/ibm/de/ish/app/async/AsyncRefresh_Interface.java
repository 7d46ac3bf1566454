/*
 * Declares one no-argument fillData method for implementers to provide.
 */
package com.ibm.de.ish.app.async;

public interface AsyncRefresh_Interface{

	public abstract void fillData();

}
