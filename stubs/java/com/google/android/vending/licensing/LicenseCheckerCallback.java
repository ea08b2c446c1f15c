/*
 * Stand-in for the licence library's callback (com.google.android.vending.licensing), which is
 * not served by any registry reached here: only the members that the app calls.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int policyReason);

    void dontAllow(int policyReason);

    void applicationError(int errorCode);
}
