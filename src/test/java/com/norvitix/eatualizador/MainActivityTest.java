/*
 * Robolectric tests of the channel calls that inspect and open other apps and open system
 * settings. Packages are registered through the package manager shadow, optionally with a launcher
 * activity. Started intents are taken from the activity shadow to check their action, data and
 * extras.
 */
package com.norvitix.eatualizador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ZPA = "com.zpalogistica.app";

    private final Channel channel = new Channel();
    private final ShadowPackageManager packages = shadowOf(channel.activity.getPackageManager());

    /**
     * Every registered package gets version 3.1, code 31 and last update time 1234, so the facts
     * test can check each getter against fixed values.
     */
    private void install(String packageName, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "3.1";
        info.setLongVersionCode(31);
        info.lastUpdateTime = 1234L;
        packages.installPackage(info);
        // A MAIN activity with the LAUNCHER category lets a launch intent resolve for the package.
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void startedActivityAnswersOnItsChannel() {
        assertEquals(Boolean.FALSE, channel.value("isInstalled", "packageName", "com.example.none"));
        // Unknown methods answer notImplemented rather than an error.
        assertTrue(channel.call("noSuchMethod").notImplemented);
        assertEquals("Parametro ausente: packageName", channel.call("isInstalled").error);
        // A blank package name counts as missing.
        assertEquals("Parametro ausente: packageName", channel.call("isInstalled", "packageName", " ").error);
    }

    @Test
    public void installedAppFacts() {
        install("com.example.app", false);
        assertEquals(Boolean.TRUE, channel.value("isInstalled", "packageName", "com.example.app"));
        // The version code comes back as a Long, 31L, not as an Integer.
        assertEquals(31L, channel.value("getInstalledVersionCode", "packageName", "com.example.app"));
        assertEquals("3.1", channel.value("getInstalledVersionName", "packageName", "com.example.app"));
        assertEquals(1234L, channel.value("getLastUpdateTimeMs", "packageName", "com.example.app"));
        // For a package that is not installed, each fact answers null rather than an error.
        assertNull(channel.value("getInstalledVersionCode", "packageName", "com.example.none"));
        assertNull(channel.value("getInstalledVersionName", "packageName", "com.example.none"));
        assertNull(channel.value("getLastUpdateTimeMs", "packageName", "com.example.none"));
    }

    @Test
    public void openAppLaunchesWithTheExtras() {
        install(ZPA, true);
        // activationCode fills zpa_activation_code, configure sets zpa_force_activation and
        // automatic sets zpa_auto_activation.
        assertEquals(Boolean.TRUE, channel.value("openApp", "packageName", ZPA, "activationCode", "ZPA-0123456789AB",
                "configure", true, "automatic", true));
        Intent started = shadowOf(channel.activity).getNextStartedActivity();
        assertEquals(ZPA, started.getComponent().getPackageName());
        assertEquals("ZPA-0123456789AB", started.getStringExtra("zpa_activation_code"));
        assertTrue(started.getBooleanExtra("zpa_force_activation", false));
        assertTrue(started.getBooleanExtra("zpa_auto_activation", false));

        assertEquals(Boolean.TRUE, channel.value("openApp", "packageName", ZPA, "apiUrl", "https://api.example.com/v1"));
        started = shadowOf(channel.activity).getNextStartedActivity();
        assertEquals("https://api.example.com/v1", started.getStringExtra("zpa_api_url"));
        // The default of true means this passes only if zpa_force_configuration is present and
        // false when no configure flag was sent.
        assertFalse(started.getBooleanExtra("zpa_force_configuration", true));
    }

    @Test
    public void openAppRefusals() {
        // Opening an app that is not installed answers false rather than an error.
        assertEquals(Boolean.FALSE, channel.value("openApp", "packageName", ZPA));
        install(ZPA, true);
        install("com.example.app", true);
        // Each URL is refused: one uses a non-https scheme, one has a query string and one has an
        // empty host.
        for (String apiUrl : new String[] {"ftp://api.example.com", "https://api.example.com/v1?x=1", "https:///v1"}) {
            assertEquals(apiUrl, "Endereco da API invalido", channel.call("openApp", "packageName", ZPA, "apiUrl", apiUrl).error);
        }
        // A valid API URL is still refused for a package other than ZPA.
        assertEquals("Endereco da API invalido",
                channel.call("openApp", "packageName", "com.example.app", "apiUrl", "https://api.example.com").error);
        // A code shorter than the accepted form is refused, and a valid code is refused for
        // another package.
        assertEquals("Ativacao invalida", channel.call("openApp", "packageName", ZPA, "activationCode", "ZPA-123").error);
        assertEquals("Ativacao invalida",
                channel.call("openApp", "packageName", "com.example.app", "activationCode", "ZPA-0123456789AB").error);
        // None of the refused calls started an activity.
        assertNull(shadowOf(channel.activity).getNextStartedActivity());
    }

    @Test
    public void installPermissionAndNotificationSettings() {
        packages.setCanRequestPackageInstalls(false);
        assertEquals(Boolean.FALSE, channel.value("canRequestPackageInstalls"));
        packages.setCanRequestPackageInstalls(true);
        assertEquals(Boolean.TRUE, channel.value("canRequestPackageInstalls"));

        // The request opens the unknown-sources settings screen for this app's own package, given
        // as a package: URI.
        channel.value("requestInstallPermission");
        Intent started = shadowOf(channel.activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", started.getAction());
        assertEquals(Uri.parse("package:com.norvitix.eatualizador"), started.getData());

        // Notification settings open with this app's package in the APP_PACKAGE extra.
        channel.value("openNotificationSettings");
        started = shadowOf(channel.activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started.getAction());
        assertEquals("com.norvitix.eatualizador", started.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}
