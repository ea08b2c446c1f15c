/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.nornelor.ecrevolt;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.nornelor.ecrevolt.permission.C2D_MESSAGE";
    }
}
