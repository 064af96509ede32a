/*
 * Tracks APK downloads made through the system DownloadManager in a private preferences file,
 * keying every entry by a prefix plus the package name, and turns that tracking into status maps,
 * cancellation, install notifications and checked file paths. The download id is saved under
 * id:<package>. getDownloadStatus and cancelDownload start from a package name.
 * handleCompletedDownload starts from a finished download id: it maps the id back to a package
 * with findDownloadKey, then asks getDownloadStatus whether that download succeeded before it
 * posts a notification. getApkFile checks paths that were read back from the tracking.
 */
package app.updater;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;

import com.norvitix.eatualizador.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kotlin.text.Regex;

/** The downloads tracked in prefs apk_downloads: id:, path:, name: and release: entries per package. */
public final class DownloadHelper {
    /**
     * Needs at least two dot-separated segments, each a letter followed by letters, digits or
     * underscores: com.example.app matches, while a bare app fails because the group must occur
     * once or more.
     */
    public static final Regex PACKAGE_NAME_REGEX = new Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");
    private static final String PREFS = "apk_downloads";
    /**
     * Channel for completed-download notifications, created before each post on SDK 26 and up.
     */
    private static final String CHANNEL_ID = "downloads";

    public static DownloadManager getDownloadManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The package whose tracked download has this id, or null. */
    public static String findDownloadKey(Context context, long downloadId) {
        // Scans every stored entry because the tracking is keyed by package, not by id; only id:
        // keys count, and Long.valueOf makes the comparison succeed only when the stored value is
        // a Long.
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (entry.getKey().startsWith("id:") && Long.valueOf(downloadId).equals(entry.getValue())) {
                // Drops the three-character id: prefix, so id:com.example.app gives
                // com.example.app.
                return entry.getKey().substring(3);
            }
        }
        return null;
    }

    public static Map<String, Object> getDownloadStatus(Context context, String packageName) {
        Map<String, Object> status = new HashMap<>();
        // state is the only key every result carries; idle means either no tracked id or no row
        // for it in DownloadManager.
        status.put("state", "idle");
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("id:" + packageName)) {
            return status;
        }
        // The -1 is only a getLong fallback, since the contains check above has already found the
        // key.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(prefs.getLong("id:" + packageName, -1L));
        try (Cursor cursor = getDownloadManager(context).query(query)) {
            // A missing row leaves the idle result while the tracking entries stay in place.
            if (cursor == null || !cursor.moveToFirst()) {
                return status;
            }
            // Byte counts are read for every row, whatever its status, and stored as Long values.
            status.put("bytesDownloaded", cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            status.put("totalBytes", cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
            switch (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_RUNNING:
                    status.put("state", "running");
                    break;
                case DownloadManager.STATUS_PAUSED:
                    status.put("state", "paused");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    status.put("state", "successful");
                    // localPath comes from the tracking, not from DownloadManager, so it is the
                    // path that was saved when the download was enqueued.
                    status.put("localPath", prefs.getString("path:" + packageName, null));
                    break;
                case DownloadManager.STATUS_FAILED:
                    status.put("state", "failed");
                    status.put("error", "Falha no download");
                    break;
                // Covers STATUS_PENDING and any other status value.
                default:
                    status.put("state", "pending");
            }
        }
        return status;
    }

    /** Removes the tracked download, its file and its tracking. */
    public static void cancelDownload(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.contains("id:" + packageName)) {
            // Removing the id from DownloadManager stops the download; the tracked file is deleted
            // separately below.
            getDownloadManager(context).remove(prefs.getLong("id:" + packageName, -1L));
        }
        String path = prefs.getString("path:" + packageName, null);
        if (path != null) {
            new File(path).delete();
        }
        // commit writes synchronously, so a status read right after cancelling already sees idle.
        prefs.edit()
                .remove("id:" + packageName)
                .remove("path:" + packageName)
                .remove("name:" + packageName)
                .remove("release:" + packageName)
                .commit();
    }

    /** Offers a tracked, successful download for installing through a notification that opens MainActivity. */
    public static void handleCompletedDownload(Context context, long downloadId) {
        String packageName = findDownloadKey(context, downloadId);
        // Posts nothing for an untracked id, for a download that has not succeeded, or when
        // notifications are off or not permitted.
        if (packageName == null
                || !"successful".equals(getDownloadStatus(context, packageName).get("state"))
                || !canShowNotification(context)) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Notification channels exist only from SDK 26, so older builders take no channel id.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Atualizacoes", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, MainActivity.class)
                .setAction("com.norvitix.eatualizador.INSTALL_DOWNLOADED_APK")
                .putExtra("downloadId", downloadId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The download id, cast to int, is both the PendingIntent request code and the
        // notification id, so separate downloads get separate intents and notifications;
        // FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) downloadId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Falls back to the package name when no display name was saved.
        String name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("name:" + packageName, packageName);
        manager.notify((int) downloadId, builder
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(name)
                .setContentText("Download concluido. Toque para instalar.")
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }

    /** Whether the app may show notifications now. */
    public static boolean canShowNotification(Context context) {
        // Below SDK 33 there is no runtime notification permission, so only the user's
        // notification switch counts.
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled()
                && (Build.VERSION.SDK_INT < 33
                || context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
    }

    /** The file at a path the download tracking handed out; a path outside the updates folder is refused. */
    public static File getApkFile(Context context, String path) throws IOException {
        File updatesDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "updates");
        File file = new File(path);
        // Compares canonical paths, which resolve .. and links, and appends the separator so a
        // sibling such as updates2, or the updates folder itself, is refused;
        // updates/../../other.apk resolves outside the folder and throws.
        if (!file.getCanonicalPath().startsWith(updatesDir.getCanonicalPath() + File.separator)) {
            throw new IllegalArgumentException("Caminho fora da pasta de atualizacoes");
        }
        return file;
    }
}
