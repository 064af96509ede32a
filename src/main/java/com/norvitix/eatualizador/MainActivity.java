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
    public static final String CHANNEL = "com.norvitix.eatualizador/updater";
    public Object pendingInstall;

    public static String requireParameter(MethodCall call, String name) {
        String value = (String) call.argument(name);
        String str = (value == null || StringsKt.isBlank(value)) ? null : value;
        if (str != null) {
            return str;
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
        handleInstallIntent(getIntent());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 23101 || resultCode == -1) {
            return;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo("com.zpalogistica.app", 0);
        } catch (PackageManager.NameNotFoundException unused) {
        }
        if (packageInfo == null) {
            SharedPreferences sharedPreferences = getSharedPreferences("installation_configuration", 0);
            sharedPreferences.edit().clear().apply();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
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
        long longExtra = intent.getLongExtra("downloadId", -1L);
        String findDownloadKey = DownloadHelper.findDownloadKey(this, longExtra);
        if (findDownloadKey == null) {
            return;
        }
        Map downloadStatus = DownloadHelper.getDownloadStatus(this, findDownloadKey);
        Object obj = downloadStatus.get("localPath");
        String str = obj instanceof String ? (String) obj : null;
        if (str == null || !Intrinsics.areEqual(downloadStatus.get("state"), "successful")) {
            return;
        }
        this.pendingInstall = MapsKt.mapOf(
                new Pair<>("packageName", findDownloadKey),
                new Pair<>("path", str)
        );
        intent.setAction("android.intent.action.MAIN");
    }

    public final void handleMethodCall(MethodCall call, MethodChannel.Result result) throws IOException, NoSuchAlgorithmException {
        String method = call.method;
        if (method == null) {
            result.notImplemented();
            return;
        }
        switch (method) {
            case "enqueueApkDownload": {
                String url = requireParameter(call, "url");
                String pkg = requireParameter(call, "packageName");
                String name = requireParameter(call, "displayName");
                String versionName = (String) call.argument("versionName");
                if (versionName == null) {
                    versionName = "";
                }
                Map headers = (Map) call.argument("headers");
                if (headers == null) {
                    headers = MapsKt.emptyMap();
                }
                if (!DownloadHelper.PACKAGE_NAME_REGEX.matches(pkg)) {
                    throw new IllegalArgumentException("Identificador de pacote invalido");
                }
                Uri uri = Uri.parse(url);
                if (CollectionsKt.contains(CollectionsKt.listOf("https", "http"), uri.getScheme())) {
                    String host = uri.getHost();
                    if (host != null && !StringsKt.isBlank(host)) {
                        // The release key ties a tracked download to this URL and version
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        byte[] bytes = (url + "\n" + versionName).getBytes(Charsets.UTF_8);
                        byte[] hash = digest.digest(bytes);
                        String releaseKey = ArraysKt.joinToString(hash, "", "", "", -1, "...", new ByteFormatter());
                        Map status = DownloadHelper.getDownloadStatus(this, pkg);
                        if (!Intrinsics.areEqual(getSharedPreferences("apk_downloads", 0).getString("release:".concat(pkg), null), releaseKey)
                                || !CollectionsKt.contains(CollectionsKt.listOf("pending", "running", "paused", "successful"), status.get("state"))) {
                            DownloadHelper.cancelDownload(this, pkg);
                            File downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                            if (downloadsDir == null) {
                                throw new IllegalArgumentException("Armazenamento indisponivel");
                            }
                            File updatesDir = new File(downloadsDir, "updates");
                            if (!updatesDir.isDirectory() && !updatesDir.mkdirs()) {
                                throw new IllegalStateException("Nao foi possivel criar a pasta de downloads");
                            }
                            File apkFile = new File(updatesDir, pkg + "-" + System.currentTimeMillis() + ".apk");
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            String title = name + " " + versionName;
                            // Trim Unicode whitespace and space characters from both ends of the title
                            int end = title.length() - 1;
                            boolean startFound = false;
                            int start = 0;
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
                            DownloadManager.Request configured = request.setTitle(title.subSequence(start, end + 1).toString())
                                    .setDescription("Baixando atualizacao")
                                    .setMimeType("application/vnd.android.package-archive")
                                    .setNotificationVisibility(0).setAllowedOverMetered(true)
                                    .setAllowedOverRoaming(false).setDestinationUri(Uri.fromFile(apkFile));
                            for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                                configured.addRequestHeader((String) entry.getKey(), (String) entry.getValue());
                            }
                            long downloadId = DownloadHelper.getDownloadManager(this).enqueue(configured);
                            if (!getSharedPreferences("apk_downloads", 0).edit()
                                    .putLong("id:".concat(pkg), downloadId)
                                    .putString("path:".concat(pkg), apkFile.getAbsolutePath())
                                    .putString("name:".concat(pkg), name)
                                    .putString("release:".concat(pkg), releaseKey)
                                    .commit()) {
                                DownloadHelper.getDownloadManager(this).remove(downloadId);
                                throw new IllegalStateException("Nao foi possivel salvar o download");
                            }
                            if (Intrinsics.areEqual(DownloadHelper.getDownloadStatus(this, pkg).get("state"), "successful")) {
                                DownloadHelper.handleCompletedDownload(this, downloadId);
                            }
                            status = DownloadHelper.getDownloadStatus(this, pkg);
                        }
                        result.success(status);
                        return;
                    }
                }
                throw new IllegalArgumentException("URL de download invalida");
            }
            case "consumePendingInstall": {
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
                SharedPreferences prefs = getSharedPreferences("installation_configuration", 0);
                long requestedAt = prefs.getLong("requested_at", 0L);
                Map map = null;
                if (requestedAt == 0) {
                    result.success(null);
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis() - requestedAt;
                if (currentTimeMillis < 0 || currentTimeMillis > 86400000) {
                    SharedPreferences.Editor edit = getSharedPreferences("installation_configuration", 0).edit();
                    edit.clear();
                    edit.apply();
                } else {
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = getPackageManager().getPackageInfo("com.zpalogistica.app", 0);
                    } catch (PackageManager.NameNotFoundException unused) {
                    }
                    if (packageInfo != null) {
                        long longVersionCode = (Build.VERSION.SDK_INT >= 28) ? packageInfo.getLongVersionCode() : (long) packageInfo.versionCode;
                        long j = prefs.getLong("version", Long.MAX_VALUE);
                        if (longVersionCode >= j && packageInfo.firstInstallTime >= requestedAt - 5000) {
                            map = MapsKt.mapOf(new Pair<>("packageName", "com.zpalogistica.app"));
                        }
                    }
                }
                result.success(map);
                return;
            }
            case "openNotificationSettings": {
                Intent nextInt;
                if (Build.VERSION.SDK_INT >= 26) {
                    nextInt = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                } else {
                    nextInt = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                }
                startActivity(nextInt);
                result.success(null);
                return;
            }
            case "areNotificationsEnabled": {
                result.success(Boolean.valueOf(DownloadHelper.canShowNotification(this)));
                return;
            }
            case "requestInstallPermission": {
                if (Build.VERSION.SDK_INT >= 26) {
                    startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + getPackageName())));
                }
                result.success(null);
                return;
            }
            case "openApp": {
                String packageName = requireParameter(call, "packageName");
                Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntentForPackage == null) {
                    result.success(Boolean.FALSE);
                    return;
                }
                String optString = (String) call.argument("activationCode");
                String apiUrl = (String) call.argument("apiUrl");
                if (apiUrl != null) {
                    Uri parse = Uri.parse(apiUrl);
                    if (!packageName.equals("com.zpalogistica.app") || optString != null || apiUrl.length() > 2048 ||
                            !CollectionsKt.contains(CollectionsKt.listOf("http", "https"), parse.getScheme()) ||
                            (parse.getHost() == null || StringsKt.isBlank(parse.getHost())) ||
                            parse.getUserInfo() != null || parse.getQuery() != null || parse.getFragment() != null) {
                        throw new IllegalArgumentException("Endereco da API invalido");
                    }
                    launchIntentForPackage.putExtra("zpa_api_url", apiUrl);
                    Boolean bool = (Boolean) call.argument("configure");
                    launchIntentForPackage.putExtra("zpa_force_configuration", bool != null ? bool.booleanValue() : false);
                }
                if (optString != null) {
                    if (packageName.equals("com.zpalogistica.app")) {
                        Pattern compile = Pattern.compile("ZPA-[A-F0-9]{12}");
                        if (!compile.matcher(optString).matches()) {
                            throw new IllegalArgumentException("Ativacao invalida");
                        }
                        launchIntentForPackage.putExtra("zpa_activation_code", optString);
                        Boolean bool2 = (Boolean) call.argument("configure");
                        launchIntentForPackage.putExtra("zpa_force_activation", bool2 != null ? bool2.booleanValue() : false);
                        Boolean bool3 = (Boolean) call.argument("automatic");
                        launchIntentForPackage.putExtra("zpa_auto_activation", bool3 != null ? bool3.booleanValue() : false);
                    } else {
                        throw new IllegalArgumentException("Ativacao invalida");
                    }
                }
                launchIntentForPackage.addFlags(67108864).addFlags(536870912);
                startActivity(launchIntentForPackage);
                result.success(Boolean.TRUE);
                return;
            }
            case "clearPendingConfiguration": {
                SharedPreferences.Editor edit2 = getSharedPreferences("installation_configuration", 0).edit();
                edit2.clear();
                edit2.apply();
                result.success(null);
                return;
            }
            case "canRequestPackageInstalls":
                result.success(Boolean.valueOf(Build.VERSION.SDK_INT < 26 || getPackageManager().canRequestPackageInstalls()));
                return;
            case "getInstalledVersionCode":
            case "getInstalledVersionName":
            case "isInstalled":
            case "getLastUpdateTimeMs": {
                String packageName2 = requireParameter(call, "packageName");
                PackageInfo packageInfo2 = null;
                try {
                    if (Build.VERSION.SDK_INT >= 33) {
                        packageInfo2 = getPackageManager().getPackageInfo(packageName2, PackageInfoFlagsCompat.create());
                    } else {
                        packageInfo2 = getPackageManager().getPackageInfo(packageName2, 0);
                    }
                } catch (PackageManager.NameNotFoundException unused2) {
                }
                String methodName = call.method;
                if (methodName != null) {
                    int hash = methodName.hashCode();
                    if (hash != 987397151) {
                        if (hash != 1207466352) {
                            if (hash == 979215528 && methodName.equals("getLastUpdateTimeMs")) {
                                result.success(packageInfo2 != null ? Long.valueOf(packageInfo2.lastUpdateTime) : null);
                                return;
                            }
                        } else if (methodName.equals("isInstalled")) {
                            result.success(Boolean.valueOf(packageInfo2 != null));
                            return;
                        }
                    } else if (methodName.equals("getInstalledVersionName")) {
                        result.success(packageInfo2 != null ? packageInfo2.versionName : null);
                        return;
                    }
                }
                result.success(packageInfo2 != null ? Long.valueOf((Build.VERSION.SDK_INT >= 28) ? packageInfo2.getLongVersionCode() : (long) packageInfo2.versionCode) : null);
                return;
            }
            case "installApk": {
                if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
                    result.success(Boolean.FALSE);
                    return;
                }
                File apkFile = DownloadHelper.getApkFile(this, requireParameter(call, "path"));
                if (!apkFile.isFile()) {
                    throw new IllegalArgumentException("APK nao encontrado");
                }
                FileProvider.SimplePathStrategy configuration = FileProvider.getPathStrategy(this, getPackageName() + ".fileprovider");
                String canonicalPath;
                try {
                    canonicalPath = apkFile.getCanonicalPath();
                } catch (IOException e) {
                    throw new IllegalArgumentException("Failed to resolve canonical path for " + apkFile);
                }
                Map.Entry root = null;
                for (Map.Entry entry : (Set<Map.Entry>) configuration.roots.entrySet()) {
                    String str = ((File) entry.getValue()).getPath();
                    if (FileProvider.SimplePathStrategy.belongsToRoot(canonicalPath, str) && (root == null || str.length() > ((File) root.getValue()).getPath().length())) {
                        root = entry;
                    }
                }
                if (root == null) {
                    throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
                }
                String str2 = ((File) root.getValue()).getPath();
                String concat2 = str2.endsWith("/") ? canonicalPath.substring(str2.length()) : canonicalPath.substring(str2.length() + 1);
                StringBuilder sb = new StringBuilder();
                sb.append(Uri.encode((String) root.getKey()));
                sb.append('/');
                sb.append(Uri.encode(concat2, "/"));
                String encodedPath = sb.toString();
                String authority = configuration.authority;
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("content");
                builder.authority(authority);
                builder.encodedPath(encodedPath);
                Uri contentUri = builder.build();
                PackageInfo packageArchiveInfo = getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
                if (packageArchiveInfo == null) {
                    throw new IllegalArgumentException("APK invalido");
                }
                boolean z = false;
                if (Intrinsics.areEqual(packageArchiveInfo.packageName, "com.zpalogistica.app")) {
                    PackageInfo installedInfo = null;
                    try {
                        installedInfo = getPackageManager().getPackageInfo("com.zpalogistica.app", 0);
                    } catch (PackageManager.NameNotFoundException unused4) {
                    }
                    if (installedInfo == null) {
                        SharedPreferences.Editor edit3 = getSharedPreferences("installation_configuration", 0).edit();
                        edit3.putLong("version", (Build.VERSION.SDK_INT >= 28) ? packageArchiveInfo.getLongVersionCode() : (long) packageArchiveInfo.versionCode);
                        edit3.putLong("requested_at", System.currentTimeMillis());
                        if (!edit3.commit()) {
                            throw new IllegalStateException("Nao foi possivel preparar a configuracao");
                        }
                        z = true;
                    }
                }
                Intent intent = new Intent(z ? "android.intent.action.INSTALL_PACKAGE" : "android.intent.action.VIEW");
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                intent.setClipData(ClipData.newRawUri("APK", contentUri));
                intent.addFlags(1);
                if (z) {
                    intent.putExtra("android.intent.extra.RETURN_RESULT", true);
                }
                try {
                    if (z) {
                        startActivityForResult(intent, 23101);
                    } else {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    if (z) {
                        SharedPreferences.Editor edit4 = getSharedPreferences("installation_configuration", 0).edit();
                        edit4.clear();
                        edit4.apply();
                    }
                    throw e;
                }
                result.success(Boolean.TRUE);
                return;
            }
        }
        result.notImplemented();
    }
}
