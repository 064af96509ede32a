/*
 * Robolectric tests of installing a downloaded APK through the channel, and of the configuration
 * request kept for the ZPA package. APKs are copied from test resources into the updates folder.
 * The package manager shadow controls the install permission and which packages are installed. The
 * installation_configuration preferences are read and written directly to check or set the stored
 * version and requested_at values. Install and cancellation results are played back through the
 * activity shadow.
 */
package com.norvitix.eatualizador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    private static final String ZPA = "com.zpalogistica.app";
    private static final String OUTSIDE = "Caminho fora da pasta de atualizacoes";

    private final Channel channel = new Channel();
    private final ShadowPackageManager packages = shadowOf(channel.activity.getPackageManager());
    private final ShadowActivity shadowActivity = shadowOf(channel.activity);
    private final SharedPreferences configuration =
            channel.activity.getSharedPreferences("installation_configuration", 0);

    /** Copies an APK built by the test build into the updates folder. */
    private File apk(String name) throws Exception {
        // This is the folder that getApkFile accepts: the external Download files folder plus
        // updates. mkdirs creates it on first use.
        File updates = new File(channel.activity.getExternalFilesDir("Download"), "updates");
        updates.mkdirs();
        File file = new File(updates, name);
        try (InputStream in = getClass().getResourceAsStream("/" + name)) {
            // REPLACE_EXISTING lets a single test copy the same APK more than once.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private Object install(File file) {
        return channel.value("installApk", "path", file.getAbsolutePath());
    }

    private void installZpa(long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = ZPA;
        // Version code 7 equals the version that the ZPA install request stores.
        info.setLongVersionCode(7);
        // firstInstallTime lets each test place the install before or after the stored request
        // time.
        info.firstInstallTime = firstInstallTime;
        packages.installPackage(info);
    }

    @Test
    public void installApkHandsTheInstallerAContentUri() throws Exception {
        File other = apk("other.apk");
        packages.setCanRequestPackageInstalls(false);
        // When install requests are not allowed, installApk answers false rather than an error.
        assertEquals(Boolean.FALSE, install(other));
        packages.setCanRequestPackageInstalls(true);
        assertEquals(Boolean.TRUE, install(other));

        Intent started = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = started.getData();
        // The file provider maps the updates folder to the updates path segment, so the installer
        // receives a content URI instead of a file path.
        assertEquals("content://com.norvitix.eatualizador.fileprovider/updates/other.apk", uri.toString());
        try (InputStream in = channel.activity.getContentResolver().openInputStream(uri)) {
            // Reading through the content resolver shows that the URI resolves to the same bytes
            // as the file.
            assertArrayEquals(Files.readAllBytes(other.toPath()), in.readAllBytes());
        }
        // Installing other.apk stores no configuration request.
        assertTrue(configuration.getAll().isEmpty());
    }

    @Test
    public void installApkRefusals() throws Exception {
        packages.setCanRequestPackageInstalls(true);
        // missing.apk sits in the updates folder but is never created.
        File missing = new File(apk("other.apk").getParentFile(), "missing.apk");
        assertEquals("APK nao encontrado", channel.call("installApk", "path", missing.getAbsolutePath()).error);
        File outside = new File(channel.activity.getFilesDir(), "other.apk");
        Files.copy(apk("other.apk").toPath(), outside.toPath());
        assertEquals(OUTSIDE, channel.call("installApk", "path", outside.getAbsolutePath()).error);
        // This path starts inside updates but climbs out with .. into the external files folder
        // itself, so only the canonical comparison catches it.
        File escaping = new File(missing.getParentFile(), "../../other.apk");
        Files.copy(outside.toPath(), escaping.toPath());
        assertEquals(OUTSIDE, channel.call("installApk", "path", escaping.getPath()).error);
        assertNull(shadowActivity.getNextStartedActivity());
    }

    @Test
    public void firstInstallOfZpaAsksForAResultAndACancelDropsIt() throws Exception {
        packages.setCanRequestPackageInstalls(true);
        long before = System.currentTimeMillis();
        assertEquals(Boolean.TRUE, install(apk("zpa.apk")));
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        // The ZPA APK is started for a result under request code 23101, with EXTRA_RETURN_RESULT
        // set so the installer reports back.
        assertEquals(23101, started.requestCode);
        assertEquals("android.intent.action.INSTALL_PACKAGE", started.intent.getAction());
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
        assertEquals(7L, configuration.getLong("version", 0));
        // requested_at records when the request was made, so it is no earlier than the clock
        // reading taken before the install.
        assertTrue(configuration.getLong("requested_at", 0) >= before);

        // A cancel while ZPA is still not installed drops the stored request.
        shadowActivity.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(configuration.getAll().isEmpty());
        assertNull(channel.value("pendingConfiguration"));
    }

    @Test
    public void cancelledResultKeepsTheRequestWhenTheAppGotInstalled() throws Exception {
        packages.setCanRequestPackageInstalls(true);
        install(apk("zpa.apk"));
        Intent started = shadowActivity.getNextStartedActivityForResult().intent;
        // Installing ZPA before the result arrives makes the cancel keep the request, because the
        // app got installed anyway.
        installZpa(System.currentTimeMillis());
        shadowActivity.receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonMap("packageName", ZPA), channel.value("pendingConfiguration"));
    }

    @Test
    public void pendingConfiguration() throws Exception {
        assertNull(channel.value("pendingConfiguration"));
        packages.setCanRequestPackageInstalls(true);
        install(apk("zpa.apk"));
        // Before ZPA is installed, the stored request does not yet count as pending.
        assertNull(channel.value("pendingConfiguration"));
        installZpa(System.currentTimeMillis());
        assertEquals(Collections.singletonMap("packageName", ZPA), channel.value("pendingConfiguration"));
        channel.value("clearPendingConfiguration");
        assertNull(channel.value("pendingConfiguration"));
    }

    @Test
    public void pendingConfigurationRules() throws Exception {
        installZpa(System.currentTimeMillis());
        // A stored version of 8 against the installed 7 is not pending.
        configuration.edit().putLong("version", 8).putLong("requested_at", System.currentTimeMillis()).commit();
        assertNull(channel.value("pendingConfiguration"));
        // A requested_at 60 s in the future is not pending, and the stored request is cleared.
        configuration.edit().putLong("version", 7).putLong("requested_at", System.currentTimeMillis() + 60000).commit();
        assertNull(channel.value("pendingConfiguration"));
        assertTrue(configuration.getAll().isEmpty());
        // A requested_at two days ago, 2 × 86400000 ms, is too old: it is not pending and is
        // cleared.
        configuration.edit().putLong("version", 7).putLong("requested_at", System.currentTimeMillis() - 2 * 86400000L).commit();
        assertNull(channel.value("pendingConfiguration"));
        assertTrue(configuration.getAll().isEmpty());
    }
}
