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
        String session = jsonObject.getString("session");
        String packageName = jsonObject.getString("package");
        String name = jsonObject.getString("name");
        long versionCode = jsonObject.getLong("versionCode");
        String versionName = jsonObject.getString("versionName");
        String sha256 = jsonObject.getString("sha256");
        boolean automatic = jsonObject.getBoolean("automatic");
        String state = jsonObject.getString("state");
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
