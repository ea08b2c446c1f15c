/*
 * Stand-in for the licence library's expansion-file policy: it holds what the licence server last
 * granted, and the licence server's stand-in grants nothing, so there is no expansion URL or file.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy {
    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }

    public void resetPolicy() {
    }

    public String getExpansionURL(int index) {
        return null;
    }

    public String getExpansionFileName(int index) {
        return null;
    }
}
