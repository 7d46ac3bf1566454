/*
 * Keeps one Application reference in a static field, reached through a lazily created synchronized
 * singleton; getApplication returns null until setApplication has run.
 */
package com;

import android.app.Application;

public class KeepApplication {
	private static Application application;
	private static KeepApplication current;
	public static synchronized KeepApplication getInstance() {
		if (current == null) {
			current = new KeepApplication();
		}
		return current;
	}
	public Application getApplication() {
		return application;
	}
	public void setApplication(Application application) {
		KeepApplication.application = application;
	}
}
