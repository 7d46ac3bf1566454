/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.ibm.de.ish.app.allianz.prod;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ibm.de.ish.app.allianz.prod.permission.C2D_MESSAGE";
    }
}
