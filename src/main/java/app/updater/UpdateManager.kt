/*
 * Keeps a per-package queue of APK downloads in shared preferences as JSON, downloads each
 * published APK into app-private storage, verifies it, and hands verified copies to a user-chosen
 * location. Every stored entry is keyed by package name and tied to a pairing session id and a
 * random download id. Writers go through transition, which saves a change only while the stored
 * entry still has that id and the saved session id still matches, so a download that was replaced
 * or unpaired stops updating. requestDownload creates entries, runDownload fills them, and
 * getStatus, getVerifiedDownload and exportApk read them back.
 */
package app.updater

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.net.Uri
import com.norvitix.eatualizador.MainActivity
import app.notifications.NotificationHelper
import app.pairing.Pairing
import app.update.DeviceManagementCheck
import app.update.PackageChecks
import app.update.SessionParser
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URISyntaxException
import java.security.DigestInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject

object UpdateManager {
    private const val PREFS_DOWNLOADS = "validated_apk_downloads"
    private const val PREFS_SESSION = "updater_session"
    /**
     * getStatus treats a request for this package, or the device being owned by it, as a reason to
     * drop any queued download.
     */
    private const val DEVICE_OWNER_PACKAGE = "com.norvitix.ecanhoto.corporativo"

    /**
     * One thread, so work handed to it runs one task after another.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * In-memory ids of downloads considered live; it is not persisted, so it starts empty in each
     * process and older pending or running entries then count as interrupted.
     */
    val activeIds = LinkedHashSet<String>()

    fun getDownloadDir(context: Context): File = File(context.filesDir, "updater-apks")
    /**
     * Final verified APK; the in-progress file for the same id is "<id>.part.apk" in the same
     * directory.
     */
    fun getApkFile(context: Context, apk: ApkDownload): File = File(getDownloadDir(context), "${apk.id}.apk")

    /**
     * Values that are not strings or that fail to parse are silently dropped rather than failing
     * the whole list.
     */
    fun getDownloads(context: Context): ArrayList<ApkDownload> = context
        .getSharedPreferences(PREFS_DOWNLOADS, Context.MODE_PRIVATE)
        .all
        .values
        .mapNotNullTo(ArrayList()) { value ->
            (value as? String)?.let { runCatching { SessionParser.parseSession(it) }.getOrNull() }
        }

    /**
     * Any parse failure yields null, so a corrupt entry reads the same as no entry.
     */
    fun getDownload(context: Context, packageName: String): ApkDownload? = runCatching {
        context
            .getSharedPreferences(PREFS_DOWNLOADS, Context.MODE_PRIVATE)
            .getString(packageName, null)
            ?.let(SessionParser::parseSession)
    }.getOrNull()

    fun saveDownload(context: Context, apk: ApkDownload) {
        // commit is synchronous and check turns a failed write into an IllegalStateException. With
        // org.json, putting a null error or certificate removes that key instead of storing it.
        check(context.getSharedPreferences(PREFS_DOWNLOADS, Context.MODE_PRIVATE)
            .edit()
            .putString(apk.packageName, JSONObject()
                .put("id", apk.id)
                .put("session", apk.session)
                .put("package", apk.packageName)
                .put("name", apk.name)
                .put("versionCode", apk.versionCode)
                .put("versionName", apk.versionName)
                .put("sha256", apk.sha256)
                .put("automatic", apk.automatic)
                .put("state", apk.state)
                .put("received", apk.received)
                .put("total", apk.total)
                .put("error", apk.error)
                .put("certificateSha256", apk.certificateSha256).toString())
            .commit()) { "Não foi possível salvar a fila de atualizações." }
    }

    @Synchronized
    fun removeDownload(context: Context, packageName: String) {
        // Looked up first so the id is known for the file and notification clean-up; with no
        // stored entry nothing is deleted.
        val download = getDownload(context, packageName) ?: return
        context.getSharedPreferences(PREFS_DOWNLOADS, Context.MODE_PRIVATE)
            .edit()
            .remove(packageName)
            .commit()
        getApkFile(context, download).delete()
        File(getDownloadDir(context), "${download.id}.part.apk").delete()
        // Cancels the notification posted with the download id as tag and 1 as id.
        NotificationHelper(context).notificationManager.cancel(download.id, 1)
    }

    @Synchronized
    fun enqueueInstall(context: Context, download: ApkDownload, apkFile: File, certificateSha256: String?) {
        // The copy happens inside the transition lambda, so nothing is copied when the entry is no
        // longer current.
        transition(context, download) { current ->
            // Move the verified partial file into place and mark the download as ready.
            val target = getApkFile(context, current)
            apkFile.copyTo(target, overwrite = true)
            current.copy(
                state = "successful",
                received = target.length(),
                total = target.length(),
                error = null,
                certificateSha256 = certificateSha256
            )
        }
    }

    /**
     * Runs the whole download on the calling thread, checking the installed version and the
     * catalog before any bytes are fetched. Every failure is recorded as a failed state, or as a
     * cleared session, instead of being thrown.
     */
    fun runDownload(context: Context, pairing: Pairing, download: ApkDownload) {
        val packageName = download.packageName
        // Deleted in the finally block on every path, including the early returns, so only the
        // copy made by enqueueInstall survives.
        val partFile = File(getDownloadDir(context), "${download.id}.part.apk")
        try {
            // A false result means the entry was replaced or the pairing changed, so the method
            // returns without touching the network.
            if (!transition(context, download) { it.copy(state = "running", received = 0L, total = 0L, error = null) }) return
            DeviceManagementCheck.checkNotDeviceManaged(context, packageName)
            val installed = PackageChecks.getPackageInfoOrNull(context.packageManager, packageName, false)
            val versionCode = download.versionCode
            // The installed app is already at this version or newer.
            if (installed != null && PackageChecks.getVersionCode(installed) >= versionCode) {
                discardIfCurrent(context, download)
                return
            }
            val latest = UpdateCatalog.fetchLatestInfo(pairing, packageName)
                ?: throw InstallException("O catálogo não tem um APK para o aplicativo.")
            val uri = latest.downloadUri
            // The request pinned a version and hash; if the catalog now publishes something else
            // the download is refused rather than silently switched.
            if (latest.versionCode != versionCode || latest.sha256 != download.sha256) {
                throw InstallException("A versão publicada mudou. Verifique a atualização novamente.")
            }
            check(getDownloadDir(context).isDirectory || getDownloadDir(context).mkdirs()) { "Armazenamento indisponível." }
            val connection = UpdateCatalog.openConnection(
                pairing,
                uri,
                "application/vnd.android.package-archive, application/octet-stream"
            )
            try {
                val responseCode = connection.responseCode
                if (responseCode != 200) {
                    // The second argument records whether the URI shares the pairing's origin; the
                    // catch below uses it to decide between failing the download and clearing the
                    // session.
                    throw HttpStatusException(responseCode, UpdateCatalog.isSameOrigin(pairing.baseUri, uri))
                }
                // A missing or non-numeric header becomes -1, meaning unknown.
                val contentLength = connection.getHeaderField("Content-Length")?.toLongOrNull() ?: -1L
                // The catalog size wins when published; otherwise trust the response header.
                val expected = latest.size.takeIf { it > 0L } ?: contentLength
                // Example: catalog size 5,000,000 with a header of 5,000,001 fails, because both
                // are positive and differ. With no catalog size and no header, expected stays -1
                // and only the 2,000,000,000-byte cap applies.
                if (expected > 2_000_000_000L || contentLength > 2_000_000_000L
                    || expected > 0L && contentLength > 0L && expected != contentLength
                ) {
                    throw InstallException("Tamanho do APK diverge do catálogo.")
                }
                connection.inputStream.buffered().use { input ->
                    FileOutputStream(partFile).buffered().use { output ->
                        val buffer = ByteArray(32768)
                        var received = 0L
                        var reported = 0L
                        while (true) {
                            // Lets an interrupt on the worker thread end the loop between reads;
                            // it is reported as "Download interrompido".
                            if (Thread.currentThread().isInterrupted) throw InterruptedException()
                            val read = input.read(buffer)
                            if (read < 0) break
                            received += read
                            // Checked before writing, so the part file never grows past the
                            // published size.
                            if (received > 2_000_000_000L || expected > 0L && received > expected) {
                                throw InstallException("O APK excedeu o tamanho publicado.")
                            }
                            output.write(buffer, 0, read)
                            // Persist progress about once per MiB; stop when the download is no longer current.
                            if (received - reported < 1048576L) continue
                            // With 32,768-byte reads, the first save comes after 32 reads at
                            // 1,048,576 bytes. Returning here still runs the finally blocks, so
                            // the connection is closed and the part file is deleted.
                            if (!transition(context, download) { it.copy(received = received, total = expected) }) return
                            reported = received
                        }
                        // Only enforced when a size was known; with no size, any length that stays
                        // under the cap is accepted.
                        if (expected > 0L && received != expected) throw IOException("Download incompleto.")
                    }
                }
            } finally {
                connection.disconnect()
            }
            // The file is checked against the package name, version and hash from the request and
            // against the certificate digest from the catalog; enqueueInstall then stores that
            // same certificate digest for later exports.
            PackageChecks.verifyApk(
                context,
                partFile,
                packageName,
                download.versionCode,
                download.sha256,
                latest.certificateSha256
            )
            enqueueInstall(context, download, partFile, latest.certificateSha256)
        } catch (error: HttpStatusException) {
            // A failure from another origin only fails this download; a failure from the pairing's
            // own origin clears the stored session for this download's session id.
            if (!error.authoritative) {
                transition(context, download) { it.copy(state = "failed", error = error.message) }
            } else {
                SessionStore.clear(context, download.session)
            }
        } catch (error: InterruptedException) {
            transition(context, download) { it.copy(state = "failed", error = "Download interrompido.") }
        } catch (error: IOException) {
            transition(context, download) { it.copy(state = "failed", error = "Falha de conexão durante o download.") }
        } catch (error: InstallException) {
            transition(context, download) { it.copy(state = "failed", error = error.message) }
        } catch (error: Exception) {
            // Also catches the IllegalStateException from saveDownload or check, so a storage
            // failure ends as a generic failed state.
            transition(context, download) { it.copy(state = "failed", error = "Não foi possível baixar o APK.") }
        } finally {
            partFile.delete()
        }
    }

    /**
     * Returns the existing entry when it still matches the request and is live or already
     * downloaded, so repeated taps don't restart a running download.
     */
    @Synchronized
    fun requestDownload(context: Context, session: String, packageName: String, name: String, versionCode: Long, versionName: String, sha256: String): ApkDownload {
        if (!UpdateCatalog.packagePattern.matches(packageName)) throw InstallException("Identificador de pacote inválido.")
        if (versionCode <= 0 || !UpdateCatalog.sha256Pattern.matches(sha256)) throw InstallException("Versão ou SHA-256 inválido.")
        val prefs = context.getSharedPreferences(PREFS_SESSION, Context.MODE_PRIVATE)
        // The request must carry the session id currently saved in the session preferences.
        if (prefs.getString("id", null) != session) throw InstallException("Pareie o dispositivo antes de baixar.")
        DeviceManagementCheck.checkNotDeviceManaged(context, packageName)
        getDownload(context, packageName)?.let {
            if (it.session == session
                && it.versionCode == versionCode
                && !it.automatic
                && it.sha256.equals(sha256, ignoreCase = true)
                && (it.id in activeIds || (it.state == "successful" && getApkFile(context, it).isFile))
            ) return it
        }
        // Deletes the old entry together with its files and notification before the new one
        // replaces it under the same package key.
        removeDownload(context, packageName)
        // Starts as pending with zero progress, not automatic and with no certificate; runDownload
        // fills the rest.
        val download = ApkDownload(UUID.randomUUID().toString(), session, packageName, name.clean(), versionCode, versionName.clean(), sha256.lowercase(Locale.ROOT), false, "pending", 0L, 0L, null, null)
        saveDownload(context, download)
        return download
    }

    @Throws(IOException::class, URISyntaxException::class, NoSuchAlgorithmException::class, JSONException::class)
    fun exportApk(context: Context, packageName: String, destination: Uri) {
        // Fails early unless a successful, non-automatic download with its file exists for the
        // current session.
        val download = getVerifiedDownload(context, packageName)
        val pairing = SessionStore.load(context)
        if (pairing == null || pairing.sessionId != download.session) {
            throw InstallException("O pareamento mudou. Baixe o APK novamente.")
        }
        val latest = try {
            UpdateCatalog.fetchLatestInfo(requireNotNull(pairing), packageName)
        } catch (error: HttpStatusException) {
            if (!error.authoritative) throw error
            SessionStore.clear(context, download.session)
            // A revoked session gets its own exception type; any other authoritative failure
            // becomes an InstallException asking the user to reopen the app.
            throw if (error.revoked) SessionExpiredException()
                else InstallException("Pareamento expirado ou revogado. Abra o Atualizador novamente.")
        }
        // Even the certificate digest must still match, so a download made before the catalog
        // changed is removed and cannot be exported.
        if (latest == null
            || latest.versionCode != download.versionCode
            || latest.sha256 != download.sha256
            || latest.certificateSha256 != download.certificateSha256
        ) {
            discardIfCurrent(context, download)
            throw InstallException("O APK baixado não corresponde mais à versão autorizada. Verifique a atualização novamente.")
        }
        val source = getApkFile(context, download).canonicalFile
        // Resolving the canonical path rejects a stored id whose file would land outside the
        // download directory, for example one containing "../".
        if (source.parentFile != getDownloadDir(context).canonicalFile) {
            throw InstallException("Arquivo baixado inválido.")
        }
        PackageChecks.verifyApk(
            context,
            source,
            packageName,
            download.versionCode,
            download.sha256,
            download.certificateSha256
        )
        // Read again after verification so a download replaced during the checks is not exported.
        val current = getVerifiedDownload(context, packageName)
        if (current.id != download.id) throw InstallException("O download autorizado mudou.")
        // Mode "wt" truncates the destination, so a shorter APK doesn't leave old bytes behind.
        val output = context.contentResolver.openOutputStream(destination, "wt")
            ?: throw InstallException("O Android não conseguiu abrir o local escolhido.")
        // The hash covers the exact bytes read while writing, not a separate pass over the file.
        val digest = MessageDigest.getInstance("SHA-256")
        output.buffered().use { output ->
            DigestInputStream(source.inputStream().buffered(), digest).use { digestInput ->
                digestInput.copyTo(output)
            }
        }
        // Each byte becomes two lowercase hex digits, giving 64 characters for SHA-256, which
        // matches the lowercased hash saved by requestDownload.
        val exportedSha256 = digest.digest().joinToString("") { "%02x".format(it) }
        if (exportedSha256 != download.sha256 || getVerifiedDownload(context, packageName).id != download.id) {
            throw InstallException("O download autorizado mudou.")
        }
    }

    @Synchronized
    fun getVerifiedDownload(context: Context, packageName: String): ApkDownload {
        DeviceManagementCheck.checkNotDeviceManaged(context, packageName)
        val download = getDownload(context, packageName)
            ?: throw InstallException("Não há um APK verificado para este aplicativo.")
        // Automatic entries, unfinished entries, missing files and entries from an older pairing
        // are all reported as a changed download.
        if (download.automatic || download.state != "successful" || !getApkFile(context, download).isFile
            || context.getSharedPreferences(PREFS_SESSION, Context.MODE_PRIVATE).getString("id", null)
                != download.session) {
            throw InstallException("O download autorizado mudou.")
        }
        return download
    }

    @Synchronized
    fun discardIfCurrent(context: Context, expected: ApkDownload) {
        if (getDownload(context, expected.packageName)?.id == expected.id) {
            removeDownload(context, expected.packageName)
        }
    }

    @Synchronized
    fun getStatus(activity: MainActivity, packageName: String): Map<String, Any?> {
        val download = getDownload(activity, packageName)
            ?.takeIf {
                activity.getSharedPreferences(PREFS_SESSION, Context.MODE_PRIVATE).getString("id", null) == it.session
            }
            ?: return mapOf("state" to "idle")
        val installed = PackageChecks.getPackageInfoOrNull(activity.packageManager, packageName, false)
        // Either the requested package is the constant one or that package is device owner; in
        // both cases the entry is dropped and idle is reported.
        val deviceOwner = packageName == DEVICE_OWNER_PACKAGE ||
            activity.getSystemService(DevicePolicyManager::class.java)?.isDeviceOwnerApp(DEVICE_OWNER_PACKAGE) == true
        // Example: installed versionCode 42 and a queued versionCode 42 means the update already
        // happened, so the entry is removed.
        if (deviceOwner || installed != null && PackageChecks.getVersionCode(installed) >= download.versionCode) {
            removeDownload(activity, packageName)
            return mapOf("state" to "idle")
        }
        val file = getApkFile(activity, download)
        return when {
            download.state == "successful" && !file.isFile -> {
                removeDownload(activity, packageName)
                mapOf("state" to "idle")
            }
            // Nothing running in this process owns the entry, for example after a restart, so the
            // UI is offered a retry instead of a stuck progress bar. The stored state itself is
            // left unchanged.
            download.state in listOf("pending", "running") && download.id !in activeIds -> mapOf(
                "state" to "failed",
                "error" to "Download interrompido. Toque para baixar novamente."
            )
            else -> buildMap {
                put("state", download.state)
                // Progress values are those last saved, at most about every 1 MiB, so they can lag
                // behind the bytes actually received.
                put("bytesDownloaded", download.received)
                put("totalBytes", download.total)
                put("versionCode", download.versionCode)
                download.error?.let { put("error", it) }
            }
        }
    }

    // Applies the change only while the stored download is still this one and the pairing is unchanged.
    @Synchronized
    fun transition(context: Context, expected: ApkDownload, change: (ApkDownload) -> ApkDownload): Boolean {
        // Re-read under the lock so the change is applied to the stored copy, not to the possibly
        // stale expected value.
        val current = getDownload(context, expected.packageName)
        if (current != null && current.id == expected.id
            && context.getSharedPreferences(PREFS_SESSION, Context.MODE_PRIVATE).getString("id", null) == expected.session
        ) {
            // The lambda receives the current stored entry, so fields it doesn't copy keep their
            // saved values.
            saveDownload(context, change(current))
            return true
        }
        return false
    }
}
