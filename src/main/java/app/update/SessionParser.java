package app.update;

import org.json.JSONException;
import org.json.JSONObject;

import app.updater.ApkDownload;

public abstract class SessionParser {
    /**
     * Each getString, getLong or getBoolean throws JSONException if its key is missing or has the
     * wrong type, so one bad required field rejects the whole session.
     */
    public static ApkDownload parseSession(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String id = jsonObject.getString("id");
        z2.g_2.d(id, "getString(...)");
        String session = jsonObject.getString("session");
        z2.g_2.d(session, "getString(...)");
        String packageName = jsonObject.getString("package");
        z2.g_2.d(packageName, "getString(...)");
        String name = jsonObject.getString("name");
        z2.g_2.d(name, "getString(...)");
        long versionCode = jsonObject.getLong("versionCode");
        String versionName = jsonObject.getString("versionName");
        z2.g_2.d(versionName, "getString(...)");
        String sha256 = jsonObject.getString("sha256");
        z2.g_2.d(sha256, "getString(...)");
        boolean automatic = jsonObject.getBoolean("automatic");
        String state = jsonObject.getString("state");
        z2.g_2.d(state, "getString(...)");
        // A missing received or total reads as 0.
        long received = jsonObject.optLong("received");
        long total = jsonObject.optLong("total");
        String error = jsonObject.optString("error");
        // optString yields an empty string for a missing key. Values flagged by G2.d_2.f become
        // null.
        if (G2.d_2.f(error)) {
            error = null;
        }
        String certificateSha256 = jsonObject.optString("certificateSha256");
        // A null certificateSha256 makes verifyApk skip the catalog certificate check.
        if (G2.d_2.f(certificateSha256)) {
            certificateSha256 = null;
        }
        return new ApkDownload(id, session, packageName, name, versionCode, versionName, sha256, automatic, state,
                received, total, error, certificateSha256);
    }
}
