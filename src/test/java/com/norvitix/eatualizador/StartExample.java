package com.norvitix.eatualizador;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, not a test (the normal test run leaves it out): starts MainActivity through its
 * launcher intent and, playing the Dart side, sends a few calls on its channel and prints each reply.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        Channel channel = new Channel();
        System.out.println("MainActivity started; channel " + MainActivity.CHANNEL);
        print(channel, "isInstalled", "packageName", "com.norvitix.eatualizador");
        print(channel, "getInstalledVersionName", "packageName", "com.norvitix.eatualizador");
        print(channel, "canRequestPackageInstalls");
        print(channel, "areNotificationsEnabled");
        print(channel, "enqueueApkDownload", "url", "https://example.com/app.apk", "packageName", "com.example.app",
                "displayName", "Example", "versionName", "1.0");
        print(channel, "getDownloadStatus", "packageName", "com.example.app");
        print(channel, "openApp", "packageName", "com.example.missing");
        print(channel, "enqueueApkDownload", "url", "ftp://example.com/app.apk", "packageName", "com.example.app",
                "displayName", "Example");
        print(channel, "unknownMethod");
    }

    private static void print(Channel channel, String method, Object... arguments) {
        System.out.println(method + " -> " + channel.call(method, arguments));
    }
}
