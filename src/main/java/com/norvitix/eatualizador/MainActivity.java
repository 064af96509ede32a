/*
 * Flutter activity that serves the updater method channel: it queues APK downloads through
 * DownloadManager, reports their state, hands finished files to the system installer through a
 * FileProvider content URI, answers installed-package queries and launches apps with checked
 * extras. Download tracking lives in the apk_downloads preferences under keys prefixed by the
 * package name, while installation_configuration marks a first install of one hard-coded target
 * package; installApk writes it, pendingConfiguration reads it within a day, and onActivityResult
 * or clearPendingConfiguration wipe it. An INSTALL_DOWNLOADED_APK intent fills pendingInstall,
 * which Dart later takes once through consumePendingInstall.
 */
package com.norvitix.eatualizador;

import app.updater.ByteFormatter;
import app.updater.DownloadHelper;
import app.updater.PackageInfoFlagsCompat;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;

import androidx.core.content.FileProvider;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class MainActivity extends FlutterActivity {
    /**
     * Must match the channel name used on the Dart side, or no call reaches handleMethodCall.
     */
    public static final String CHANNEL = "com.norvitix.eatualizador/updater";
    /**
     * Map with packageName and path of a finished download waiting to be installed, set by
     * handleInstallIntent and returned then reset to null by consumePendingInstall; null means
     * nothing is waiting.
     */
    public Object pendingInstall;

    /**
     * Returns the named argument only when it is a non-blank String; null, empty or
     * whitespace-only values throw IllegalArgumentException naming the parameter, and a non-String
     * value fails the cast.
     */
    public static String requireParameter(MethodCall call, String name) {
        String value = (String) call.argument(name);
        if (value != null && !StringsKt.isBlank(value)) {
            return value;
        }
        throw new IllegalArgumentException("Parametro ausente: ".concat(name));
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL).setMethodCallHandler(this::handleMethodCall);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks the launch intent too, so an install intent that starts the activity fresh is not
        // lost; onNewIntent covers an activity that is already running.
        handleInstallIntent(getIntent());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-OK result for request 23101, the first-install request from installApk, goes
        // further; other codes and successful installs return here.
        if (requestCode != 23101 || resultCode == RESULT_OK) {
            return;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo("com.zpalogistica.app", 0);
        } catch (PackageManager.NameNotFoundException unused) {
        }
        // If the install was cancelled or failed and the target package is still absent, the
        // first-install marker is wiped so pendingConfiguration stops reporting it; when the
        // package is present anyway the marker is kept.
        if (packageInfo == null) {
            getSharedPreferences("installation_configuration", MODE_PRIVATE).edit().clear().apply();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it rather than the one the activity
        // was started with.
        setIntent(intent);
        handleInstallIntent(intent);
    }

    public final void handleInstallIntent(Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (!Intrinsics.areEqual(action, "com.norvitix.eatualizador.INSTALL_DOWNLOADED_APK")) {
            return;
        }
        // A missing downloadId extra becomes -1; a null key from DownloadHelper.findDownloadKey
        // means the id is not tracked, and the intent is ignored.
        String packageName = DownloadHelper.findDownloadKey(this, intent.getLongExtra("downloadId", -1L));
        if (packageName == null) {
            return;
        }
        Map downloadStatus = DownloadHelper.getDownloadStatus(this, packageName);
        Object localPath = downloadStatus.get("localPath");
        String path = localPath instanceof String ? (String) localPath : null;
        // Only a download that DownloadHelper reports as successful with a String localPath is
        // offered for install.
        if (path == null || !Intrinsics.areEqual(downloadStatus.get("state"), "successful")) {
            return;
        }
        this.pendingInstall = MapsKt.mapOf(
                new Pair<>("packageName", packageName),
                new Pair<>("path", path)
        );
        // Rewriting the action makes any later pass over this same Intent object return early, so
        // pendingInstall is not set again for it.
        intent.setAction("android.intent.action.MAIN");
    }

    public final void handleMethodCall(MethodCall call, MethodChannel.Result result) throws IOException, NoSuchAlgorithmException {
        String method = call.method;
        // A call without a method name, like any name not matched in the switch below, is answered
        // with notImplemented.
        if (method == null) {
            result.notImplemented();
            return;
        }
        switch (method) {
            case "enqueueApkDownload": {
                String url = requireParameter(call, "url");
                String pkg = requireParameter(call, "packageName");
                String name = requireParameter(call, "displayName");
                // versionName and headers are optional; missing values become an empty string and
                // an empty map.
                String versionName = (String) call.argument("versionName");
                if (versionName == null) {
                    versionName = "";
                }
                Map headers = (Map) call.argument("headers");
                if (headers == null) {
                    headers = MapsKt.emptyMap();
                }
                // The package name is checked before it is used in preference keys and in the file
                // name.
                if (!DownloadHelper.PACKAGE_NAME_REGEX.matches(pkg)) {
                    throw new IllegalArgumentException("Identificador de pacote invalido");
                }
                Uri uri = Uri.parse(url);
                // Both a scheme other than http or https and a missing or blank host fall through
                // to the IllegalArgumentException after this block.
                if (CollectionsKt.contains(CollectionsKt.listOf("https", "http"), uri.getScheme())) {
                    String host = uri.getHost();
                    if (host != null && !StringsKt.isBlank(host)) {
                        // The release key ties a tracked download to this URL and version
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        // The newline keeps URL and version apart in the digest input: URL "a"
                        // with version "bc" hashes a, newline, bc, and URL "ab" with version "c"
                        // hashes ab, newline, c, two inputs that would both be abc without the
                        // separator.
                        byte[] bytes = (url + "\n" + versionName).getBytes(Charsets.UTF_8);
                        byte[] hash = digest.digest(bytes);
                        // Joins the 32 digest bytes with no separator, prefix, postfix or length
                        // limit, each byte formatted by ByteFormatter.
                        String releaseKey = ArraysKt.joinToString(hash, "", "", "", -1, "...", new ByteFormatter());
                        Map status = DownloadHelper.getDownloadStatus(this, pkg);
                        // The existing download is reused only when its stored release key matches
                        // and its state is pending, running, paused or successful; e.g. the same
                        // URL and version still running returns its status with nothing new
                        // queued, while any other state or a new version starts over.
                        if (!Intrinsics.areEqual(getSharedPreferences("apk_downloads", MODE_PRIVATE).getString("release:".concat(pkg), null), releaseKey)
                                || !CollectionsKt.contains(CollectionsKt.listOf("pending", "running", "paused", "successful"), status.get("state"))) {
                            // DownloadHelper.cancelDownload runs for the package before anything
                            // new is queued.
                            DownloadHelper.cancelDownload(this, pkg);
                            // getExternalFilesDir returns null when external storage is not
                            // available, which is reported as an error instead of passing a null
                            // parent.
                            File downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                            if (downloadsDir == null) {
                                throw new IllegalArgumentException("Armazenamento indisponivel");
                            }
                            File updatesDir = new File(downloadsDir, "updates");
                            // mkdirs returns false for a directory that already exists, so
                            // isDirectory is checked first to keep that case from counting as a
                            // failure.
                            if (!updatesDir.isDirectory() && !updatesDir.mkdirs()) {
                                throw new IllegalStateException("Nao foi possivel criar a pasta de downloads");
                            }
                            // The millisecond stamp gives each queued download its own file, e.g.
                            // package x.y at 123 ms writes x.y-123.apk.
                            File apkFile = new File(updatesDir, pkg + "-" + System.currentTimeMillis() + ".apk");
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            String title = name + " " + versionName;
                            // Trim Unicode whitespace and space characters from both ends of the title
                            int end = title.length() - 1;
                            boolean startFound = false;
                            int start = 0;
                            // First moves start past leading blanks, then moves end back over
                            // trailing ones and stops at the first non-blank; e.g. " App 1.0 "
                            // ends with start 1 and end 7, so the title becomes "App 1.0". An
                            // empty versionName leaves a trailing space that this removes.
                            while (start <= end) {
                                char c = title.charAt(!startFound ? start : end);
                                boolean isSpace = Character.isWhitespace(c) || Character.isSpaceChar(c);
                                if (!startFound) {
                                    if (!isSpace) {
                                        startFound = true;
                                    } else {
                                        start++;
                                    }
                                } else {
                                    if (!isSpace) {
                                        break;
                                    }
                                    end--;
                                }
                            }
                            // The download may use metered networks but not roaming, shows a
                            // visible notification and writes straight to apkFile.
                            DownloadManager.Request configured = request.setTitle(title.subSequence(start, end + 1).toString())
                                    .setDescription("Baixando atualizacao")
                                    .setMimeType("application/vnd.android.package-archive")
                                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE).setAllowedOverMetered(true)
                                    .setAllowedOverRoaming(false).setDestinationUri(Uri.fromFile(apkFile));
                            // Header keys and values are cast to String, so a non-String entry
                            // from Dart throws ClassCastException before enqueue.
                            for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                                configured.addRequestHeader((String) entry.getKey(), (String) entry.getValue());
                            }
                            long downloadId = DownloadHelper.getDownloadManager(this).enqueue(configured);
                            // commit is synchronous and reports failure, so an unsaved record is
                            // caught here; the queued download is then removed so no download runs
                            // without its id, path, name and release keys.
                            if (!getSharedPreferences("apk_downloads", MODE_PRIVATE).edit()
                                    .putLong("id:".concat(pkg), downloadId)
                                    .putString("path:".concat(pkg), apkFile.getAbsolutePath())
                                    .putString("name:".concat(pkg), name)
                                    .putString("release:".concat(pkg), releaseKey)
                                    .commit()) {
                                DownloadHelper.getDownloadManager(this).remove(downloadId);
                                throw new IllegalStateException("Nao foi possivel salvar o download");
                            }
                            // If the status read back is already successful, the completed
                            // download is handed to DownloadHelper.handleCompletedDownload at
                            // once.
                            if (Intrinsics.areEqual(DownloadHelper.getDownloadStatus(this, pkg).get("state"), "successful")) {
                                DownloadHelper.handleCompletedDownload(this, downloadId);
                            }
                            // Re-read so the reply describes the download just queued, not the one
                            // cancelled above.
                            status = DownloadHelper.getDownloadStatus(this, pkg);
                        }
                        result.success(status);
                        return;
                    }
                }
                throw new IllegalArgumentException("URL de download invalida");
            }
            case "consumePendingInstall": {
                // Reply first, then reset, so each pending install is delivered at most once;
                // later calls get null until a new install intent arrives.
                result.success(this.pendingInstall);
                this.pendingInstall = null;
                return;
            }
            case "getDownloadStatus": {
                result.success(DownloadHelper.getDownloadStatus(this, requireParameter(call, "packageName")));
                return;
            }
            case "clearDownloadTracking": {
                DownloadHelper.cancelDownload(this, requireParameter(call, "packageName"));
                result.success(null);
                return;
            }
            case "pendingConfiguration": {
                SharedPreferences prefs = getSharedPreferences("installation_configuration", MODE_PRIVATE);
                long requestedAt = prefs.getLong("requested_at", 0L);
                Map configuration = null;
                // A stored time of 0, which is also the default when nothing was written, means no
                // first install is waiting.
                if (requestedAt == 0) {
                    result.success(null);
                    return;
                }
                long elapsed = System.currentTimeMillis() - requestedAt;
                // A negative age, as after the clock is set back, or an age above one day discards
                // the marker; e.g. a request made 25 hours ago is cleared and the reply is null.
                if (elapsed < 0 || elapsed > DateUtils.DAY_IN_MILLIS) {
                    getSharedPreferences("installation_configuration", MODE_PRIVATE).edit().clear().apply();
                } else {
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = getPackageManager().getPackageInfo("com.zpalogistica.app", 0);
                    } catch (PackageManager.NameNotFoundException unused) {
                    }
                    if (packageInfo != null) {
                        long installedVersion = (Build.VERSION.SDK_INT >= 28) ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
                        // Both tests must pass: the installed version must reach the stored one,
                        // and a missing version defaults to Long.MAX_VALUE so only a version code
                        // equal to it could match; the first install time may be at most 5000 ms
                        // before the request, e.g. requested at T, installed at T-3000 passes but
                        // T-6000 fails as an older install.
                        if (installedVersion >= prefs.getLong("version", Long.MAX_VALUE) && packageInfo.firstInstallTime >= requestedAt - 5000) {
                            // The marker is left in place here; only expiry, a failed first
                            // install or clearPendingConfiguration remove it.
                            configuration = MapsKt.mapOf(new Pair<>("packageName", "com.zpalogistica.app"));
                        }
                    }
                }
                result.success(configuration);
                return;
            }
            case "openNotificationSettings": {
                Intent settings;
                // From API 26 the app's own notification settings page opens; earlier versions get
                // the general app details screen.
                if (Build.VERSION.SDK_INT >= 26) {
                    settings = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                } else {
                    settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                }
                startActivity(settings);
                result.success(null);
                return;
            }
            case "areNotificationsEnabled": {
                result.success(Boolean.valueOf(DownloadHelper.canShowNotification(this)));
                return;
            }
            case "requestInstallPermission": {
                // Below API 26 no screen is opened and the reply is still null.
                if (Build.VERSION.SDK_INT >= 26) {
                    startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + getPackageName())));
                }
                result.success(null);
                return;
            }
            case "openApp": {
                String packageName = requireParameter(call, "packageName");
                Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(packageName);
                // Answers false rather than throwing when the package has no launchable activity.
                if (launchIntentForPackage == null) {
                    result.success(Boolean.FALSE);
                    return;
                }
                String activationCode = (String) call.argument("activationCode");
                String apiUrl = (String) call.argument("apiUrl");
                if (apiUrl != null) {
                    Uri apiUri = Uri.parse(apiUrl);
                    // An API address is only accepted for the target package and without an
                    // activation code, and must be http or https, at most 2048 characters, with a
                    // non-blank host and no user info, query or fragment; e.g. an address ending
                    // in ?x=1 is rejected for its query. Passing both apiUrl and activationCode
                    // therefore always throws here.
                    if (!packageName.equals("com.zpalogistica.app") || activationCode != null || apiUrl.length() > 2048 ||
                            !CollectionsKt.contains(CollectionsKt.listOf("http", "https"), apiUri.getScheme()) ||
                            (apiUri.getHost() == null || StringsKt.isBlank(apiUri.getHost())) ||
                            apiUri.getUserInfo() != null || apiUri.getQuery() != null || apiUri.getFragment() != null) {
                        throw new IllegalArgumentException("Endereco da API invalido");
                    }
                    launchIntentForPackage.putExtra("zpa_api_url", apiUrl);
                    Boolean configure = (Boolean) call.argument("configure");
                    launchIntentForPackage.putExtra("zpa_force_configuration", configure != null ? configure.booleanValue() : false);
                }
                if (activationCode != null) {
                    if (packageName.equals("com.zpalogistica.app")) {
                        // The code must be ZPA- followed by exactly 12 uppercase hex digits, so
                        // ZPA-0123456789AB passes and the lowercase ZPA-0123456789ab fails.
                        if (!Pattern.compile("ZPA-[A-F0-9]{12}").matcher(activationCode).matches()) {
                            throw new IllegalArgumentException("Ativacao invalida");
                        }
                        launchIntentForPackage.putExtra("zpa_activation_code", activationCode);
                        Boolean configure = (Boolean) call.argument("configure");
                        // The same optional configure flag drives a different extra here than in
                        // the API address branch; automatic defaults to false as well.
                        launchIntentForPackage.putExtra("zpa_force_activation", configure != null ? configure.booleanValue() : false);
                        Boolean automatic = (Boolean) call.argument("automatic");
                        launchIntentForPackage.putExtra("zpa_auto_activation", automatic != null ? automatic.booleanValue() : false);
                    } else {
                        throw new IllegalArgumentException("Ativacao invalida");
                    }
                }
                // CLEAR_TOP with SINGLE_TOP brings an existing instance of the launched activity
                // to the front and delivers the intent to it instead of stacking a new one.
                launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(launchIntentForPackage);
                result.success(Boolean.TRUE);
                return;
            }
            case "clearPendingConfiguration": {
                // Removes the first-install marker written by installApk.
                getSharedPreferences("installation_configuration", MODE_PRIVATE).edit().clear().apply();
                result.success(null);
                return;
            }
            case "canRequestPackageInstalls":
                // Before API 26 installs from other sources are not gated per app, so true is
                // returned.
                result.success(Boolean.valueOf(Build.VERSION.SDK_INT < 26 || getPackageManager().canRequestPackageInstalls()));
                return;
            case "getInstalledVersionCode":
            case "getInstalledVersionName":
            case "isInstalled":
            case "getLastUpdateTimeMs": {
                String packageName = requireParameter(call, "packageName");
                PackageInfo packageInfo = null;
                try {
                    // NameNotFoundException leaves packageInfo null, which each of the four
                    // queries reports as null or, for isInstalled, false.
                    if (Build.VERSION.SDK_INT >= 33) {
                        packageInfo = getPackageManager().getPackageInfo(packageName, PackageInfoFlagsCompat.create());
                    } else {
                        packageInfo = getPackageManager().getPackageInfo(packageName, 0);
                    }
                } catch (PackageManager.NameNotFoundException unused) {
                }
                // getInstalledVersionCode has no case here and falls through to the version code
                // reply below.
                switch (method) {
                    case "getLastUpdateTimeMs":
                        result.success(packageInfo != null ? Long.valueOf(packageInfo.lastUpdateTime) : null);
                        return;
                    case "isInstalled":
                        result.success(Boolean.valueOf(packageInfo != null));
                        return;
                    case "getInstalledVersionName":
                        result.success(packageInfo != null ? packageInfo.versionName : null);
                        return;
                }
                // getLongVersionCode exists from API 28; older releases use the int versionCode,
                // widened to long.
                result.success(packageInfo != null ? Long.valueOf((Build.VERSION.SDK_INT >= 28) ? packageInfo.getLongVersionCode() : packageInfo.versionCode) : null);
                return;
            }
            case "installApk": {
                // Without the install permission the reply is false rather than an error, so Dart
                // can ask for it through requestInstallPermission.
                if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
                    result.success(Boolean.FALSE);
                    return;
                }
                File apkFile = DownloadHelper.getApkFile(this, requireParameter(call, "path"));
                if (!apkFile.isFile()) {
                    throw new IllegalArgumentException("APK nao encontrado");
                }
                // The steps below build the content URI the way FileProvider does for this
                // authority, which must match a provider declared for the app; the canonical path
                // resolves links and dot segments before roots are compared.
                FileProvider.SimplePathStrategy configuration = FileProvider.getPathStrategy(this, getPackageName() + ".fileprovider");
                String canonicalPath;
                try {
                    canonicalPath = apkFile.getCanonicalPath();
                } catch (IOException e) {
                    throw new IllegalArgumentException("Failed to resolve canonical path for " + apkFile);
                }
                Map.Entry root = null;
                // When several configured roots contain the file, the one with the longest path
                // wins, so the most specific root names the URI.
                for (Map.Entry entry : (Set<Map.Entry>) configuration.roots.entrySet()) {
                    String rootPath = ((File) entry.getValue()).getPath();
                    if (FileProvider.SimplePathStrategy.belongsToRoot(canonicalPath, rootPath) && (root == null || rootPath.length() > ((File) root.getValue()).getPath().length())) {
                        root = entry;
                    }
                }
                if (root == null) {
                    throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
                }
                String rootPath = ((File) root.getValue()).getPath();
                String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length()) : canonicalPath.substring(rootPath.length() + 1);
                String encodedPath = Uri.encode((String) root.getKey()) + '/' + Uri.encode(relativePath, "/");
                Uri contentUri = new Uri.Builder().scheme("content").authority(configuration.authority).encodedPath(encodedPath).build();
                // The archive itself is parsed to learn its package name and version code; a file
                // that cannot be parsed is rejected before any installer opens.
                PackageInfo packageArchiveInfo = getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
                if (packageArchiveInfo == null) {
                    throw new IllegalArgumentException("APK invalido");
                }
                boolean firstInstall = false;
                if (Intrinsics.areEqual(packageArchiveInfo.packageName, "com.zpalogistica.app")) {
                    PackageInfo installedInfo = null;
                    try {
                        installedInfo = getPackageManager().getPackageInfo("com.zpalogistica.app", 0);
                    } catch (PackageManager.NameNotFoundException unused) {
                    }
                    // Only an archive for the target package that is not yet installed counts as a
                    // first install; its version and the request time go to
                    // installation_configuration for pendingConfiguration and onActivityResult.
                    if (installedInfo == null) {
                        SharedPreferences.Editor editor = getSharedPreferences("installation_configuration", MODE_PRIVATE).edit();
                        editor.putLong("version", (Build.VERSION.SDK_INT >= 28) ? packageArchiveInfo.getLongVersionCode() : packageArchiveInfo.versionCode);
                        editor.putLong("requested_at", System.currentTimeMillis());
                        // commit is used so a failed write stops here before the installer starts,
                        // leaving no first install without its marker.
                        if (!editor.commit()) {
                            throw new IllegalStateException("Nao foi possivel preparar a configuracao");
                        }
                        firstInstall = true;
                    }
                }
                // A first install uses INSTALL_PACKAGE with RETURN_RESULT and request 23101 so
                // onActivityResult learns whether it succeeded; updates simply open the APK with
                // VIEW.
                Intent intent = new Intent(firstInstall ? "android.intent.action.INSTALL_PACKAGE" : "android.intent.action.VIEW");
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                // ClipData plus the read grant let the installer read the content URI.
                intent.setClipData(ClipData.newRawUri("APK", contentUri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (firstInstall) {
                    intent.putExtra("android.intent.extra.RETURN_RESULT", true);
                }
                try {
                    if (firstInstall) {
                        startActivityForResult(intent, 23101);
                    } else {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // If the installer cannot be started, the marker just written for a first
                    // install is removed before the exception propagates.
                    if (firstInstall) {
                        getSharedPreferences("installation_configuration", MODE_PRIVATE).edit().clear().apply();
                    }
                    throw e;
                }
                // True means the installer was started, not that the package was installed.
                result.success(Boolean.TRUE);
                return;
            }
        }
        result.notImplemented();
    }
}
