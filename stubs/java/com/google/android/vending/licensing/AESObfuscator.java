/*
 * Stand-in for the licence library's obfuscator: the licence server's stand-in grants nothing, so
 * there is nothing to obfuscate.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
