/*
 * Holds one permission name as a constant nested in permission.
 */
package com.google.android.vending.licensing;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.nornelor.ecrevolt.permission.C2D_MESSAGE";
    }
}
