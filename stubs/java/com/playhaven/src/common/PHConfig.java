/*
 * Stand-in for the PlayHaven SDK's configuration: the app's token and secret.
 */
package com.playhaven.src.common;

public final class PHConfig {
    public static String token;
    public static String secret;

    private PHConfig() {
    }
}
