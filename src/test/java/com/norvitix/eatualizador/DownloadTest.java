/*
 * Robolectric tests of the download flow driven through the channel: enqueueing, status, clearing
 * and the install notification. Each test gets a new activity from the field initializers. The
 * tests read the apk_downloads tracking directly and steer DownloadManager through its shadow,
 * setting a request's status to simulate progress or completion. The notification test also sends
 * the real completion broadcast and waits for the background handling.
 */
package com.norvitix.eatualizador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.updater.DownloadHelper;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final String PKG = "com.example.app";
    private static final String URL = "https://example.com/app.apk";

    /**
     * JUnit builds a new instance for each test, so every test starts its own activity and uses
     * the shadows of that activity's services.
     */
    private final Channel channel = new Channel();
    private final ShadowDownloadManager downloads = shadowOf(DownloadHelper.getDownloadManager(channel.activity));
    /**
     * Mode 0 is MODE_PRIVATE, the same file that DownloadHelper reads.
     */
    private final SharedPreferences tracking = channel.activity.getSharedPreferences("apk_downloads", 0);
    private final ShadowNotificationManager notifications =
            shadowOf(channel.activity.getSystemService(NotificationManager.class));

    private Map<?, ?> enqueue(String versionName) {
        // The leading space in displayName lets the test tell the request title, which comes out
        // as App 2.0, apart from the stored name, which keeps the space.
        return (Map<?, ?>) channel.value("enqueueApkDownload", "url", URL, "packageName", PKG, "displayName", " App",
                "versionName", versionName, "headers", Collections.singletonMap("Authorization", "Bearer t"));
    }

    private long trackedId() {
        // Returns -1 when nothing is tracked for PKG.
        return tracking.getLong("id:" + PKG, -1L);
    }

    private void finish(int status) {
        // Only the shadow request's status changes; getDownloadStatus then reads it back through
        // the DownloadManager query.
        shadowOf(downloads.getRequest(trackedId())).setStatus(status);
    }

    private Map<?, ?> status() {
        return (Map<?, ?>) channel.value("getDownloadStatus", "packageName", PKG);
    }

    @Test
    public void enqueueTracksAndReusesTheRelease() {
        assertEquals("pending", enqueue("2.0").get("state"));
        long id = trackedId();
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals(Uri.parse(URL), request.getUri());
        assertEquals("App 2.0", request.getTitle());
        // Only the first header is checked, as a name and value pair.
        assertEquals("Bearer t", request.getRequestHeaders().get(0).second);
        File destination = new File(request.getDestination().getPath());
        assertEquals(new File(channel.activity.getExternalFilesDir("Download"), "updates"), destination.getParentFile());
        assertEquals(destination.getAbsolutePath(), tracking.getString("path:" + PKG, null));
        assertEquals(" App", tracking.getString("name:" + PKG, null));

        // Enqueueing the same version again keeps the tracked id and adds no request.
        enqueue("2.0");
        assertEquals(id, trackedId());
        assertEquals(1, downloads.getRequestCount());

        // A new version replaces the old request: the id changes, the old request is gone and the
        // count stays at 1.
        enqueue("2.1");
        assertNotEquals(id, trackedId());
        assertNull(downloads.getRequest(id));
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void failedDownloadOfTheSameReleaseIsEnqueuedAgain() {
        enqueue("2.0");
        long id = trackedId();
        finish(DownloadManager.STATUS_FAILED);
        // A failed download of the same version is not reused; a new request with a new id is
        // enqueued.
        assertEquals("pending", enqueue("2.0").get("state"));
        assertNotEquals(id, trackedId());
    }

    @Test
    public void enqueueRefusals() {
        assertEquals("Identificador de pacote invalido",
                channel.call("enqueueApkDownload", "url", URL, "packageName", "app", "displayName", "App").error);
        assertEquals("URL de download invalida",
                channel.call("enqueueApkDownload", "url", "ftp://example.com/a.apk", "packageName", PKG, "displayName", "App").error);
        assertEquals("Parametro ausente: url",
                channel.call("enqueueApkDownload", "packageName", PKG, "displayName", "App").error);
        // None of the refused calls reached DownloadManager.
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void downloadStatus() {
        assertEquals("idle", status().get("state"));
        enqueue("2.0");
        shadowOf(downloads.getRequest(trackedId())).setTotalSize(100);
        shadowOf(downloads.getRequest(trackedId())).setBytesSoFar(40);
        // The sizes are set before the status, so the running state reports 40 of 100 bytes, both
        // read back as Long values.
        finish(DownloadManager.STATUS_RUNNING);
        assertEquals("running", status().get("state"));
        assertEquals(40L, status().get("bytesDownloaded"));
        assertEquals(100L, status().get("totalBytes"));
        finish(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("successful", status().get("state"));
        assertEquals(tracking.getString("path:" + PKG, null), status().get("localPath"));
        finish(DownloadManager.STATUS_FAILED);
        assertEquals("failed", status().get("state"));
        // Only the presence of an error message is checked, not its wording.
        assertTrue(status().containsKey("error"));
    }

    @Test
    public void clearDownloadTrackingForgetsIt() throws Exception {
        enqueue("2.0");
        long id = trackedId();
        File file = new File(tracking.getString("path:" + PKG, null));
        // Creates a file at the tracked path so the test can see clearing delete it.
        assertTrue(file.createNewFile());
        channel.value("clearDownloadTracking", "packageName", PKG);
        assertNull(downloads.getRequest(id));
        assertFalse(file.exists());
        // Every tracking entry for PKG is removed, which leaves the preferences empty.
        assertTrue(tracking.getAll().isEmpty());
        assertEquals("idle", status().get("state"));
    }

    @Test
    public void finishedDownloadIsOfferedForInstall() throws Exception {
        // On SDK 33 and up, canShowNotification needs this grant; without it nothing is posted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        enqueue("2.0");
        finish(DownloadManager.STATUS_SUCCESSFUL);
        channel.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, trackedId()));
        // Idling the main looper delivers the broadcast. The task then runs on its own thread, so
        // the loop polls for the notification up to 500 times at 10 ms each, about 5 s.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && notifications.size() == 0; i++) {
            Thread.sleep(10);
        }
        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(" App", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

        // The saved intent of the content PendingIntent is what a tap would start, and launching a
        // new activity with it simulates that tap.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        Channel opened = new Channel(tap);
        Map<?, ?> pending = (Map<?, ?>) opened.value("consumePendingInstall");
        assertEquals(PKG, pending.get("packageName"));
        assertEquals(tracking.getString("path:" + PKG, null), pending.get("path"));
        // A second consume answers null, so a pending install is handed out only once.
        assertNull(opened.value("consumePendingInstall"));
    }

    @Test
    public void noNotificationForUnknownUnfinishedOrMutedDownloads() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        enqueue("2.0");
        // Three cases post nothing: the tracked download while still pending, an id one past the
        // tracked one that maps to no package, and a successful download with notifications
        // switched off.
        DownloadHelper.handleCompletedDownload(channel.activity, trackedId());
        DownloadHelper.handleCompletedDownload(channel.activity, trackedId() + 1);
        finish(DownloadManager.STATUS_SUCCESSFUL);
        notifications.setNotificationsEnabled(false);
        DownloadHelper.handleCompletedDownload(channel.activity, trackedId());
        assertEquals(0, notifications.size());
    }

    @Test
    public void notificationsFollowSettingAndPermission() {
        // The answer is false before the permission is granted, true after it, and false again
        // once notifications are switched off despite the grant.
        assertEquals(Boolean.FALSE, channel.value("areNotificationsEnabled"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(Boolean.TRUE, channel.value("areNotificationsEnabled"));
        notifications.setNotificationsEnabled(false);
        assertEquals(Boolean.FALSE, channel.value("areNotificationsEnabled"));
    }
}
