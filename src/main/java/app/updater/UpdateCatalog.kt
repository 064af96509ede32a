/*
 * Fetches and checks the newest APK update metadata for an Android package from a catalog server
 * over HTTPS. fetchLatestInfo builds an endpoint from the session's catalog URI and opens it
 * through openConnection. It reads a size-capped JSON body and checks the package name, version
 * code, checksum and certificate fields. expandAgainst then resolves the APK URL against the
 * catalog origin. isSecureUri gates every URI contacted, and sameOrigin decides which requests
 * carry the session's updater key.
 */
package app.updater

import app.session.CatalogSession
import org.json.JSONObject
import org.json.JSONTokener
import java.io.ByteArrayOutputStream
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection

object UpdateCatalog {
    val packagePattern = Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+")
    val sha256Pattern = Regex("[A-Fa-f0-9]{64}")
    val localHosts = setOf("localhost", "127.0.0.1", "::1", "[::1]")

    fun toHttpsUri(text: String): URI {
        val uri = URI(text.trim())
        // Besides non-HTTPS, hostless, user-info or fragment URIs, any URI carrying a query string
        // is rejected too.
        if (!uri.isSecureUri() || uri.rawQuery != null) {
            throw UpdateException("A central do Atualizador deve usar HTTPS.")
        }
        return uri
    }

    fun fetchLatestInfo(session: CatalogSession, packageName: String): UpdateInfo? {
        if (!packagePattern.matches(packageName)) throw UpdateException("Pacote Android inválido.")
        val query = "package=" + URLEncoder.encode(packageName, "UTF-8")
        val root = session.catalogUri
        // A root path "/" becomes "/api", and "/svc/api/" becomes "/svc/api", so the endpoint is
        // always "<base>/api/updates/latest" with no doubled "/api".
        val basePath = root.path.trimEnd('/').let { if (it.endsWith("/api")) it else "$it/api" }
        // Rebuilding from scheme, host and port drops any query or fragment the catalog URI might
        // carry.
        val endpoint = URI(root.scheme, null, root.host, root.port, "$basePath/updates/latest", null, null)
        val connection = endpoint.addQuery(query).openConnection(session, "application/json")
        val json = try {
            when (connection.responseCode) {
                // A 404 means the catalog knows no update, and the finally block still
                // disconnects.
                404 -> return null
                200 -> {
                    // The response body is capped at 1 MiB
                    val bytes = connection.inputStream.buffered(8192).use { stream ->
                        val output = ByteArrayOutputStream()
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = stream.read(buffer)
                            if (read < 0) break
                            // With 1,048,000 bytes already buffered, an 8192-byte read would pass
                            // 1,048,576 and aborts the whole fetch.
                            if (output.size() + read > 1_048_576) {
                                throw UpdateException("Resposta da central muito grande.")
                            }
                            output.write(buffer, 0, read)
                        }
                        output.toByteArray()
                    }
                    // A body that parses to an array or string gives null, which the elvis after
                    // the finally block turns into a null result.
                    JSONTokener(String(bytes, Charsets.UTF_8)).nextValue() as? JSONObject
                }
                else -> throw HttpStatusException(connection.responseCode, true)
            }
        } finally {
            connection.disconnect()
        } ?: return null
        if (json.optString("packageName") != packageName) {
            throw UpdateException("O catálogo retornou outro pacote.")
        }
        val apkUrl = json.optString("apkUrl")
        if (apkUrl.isBlank()) return null

        // A missing or non-numeric versionCode gives -1 and fails validation; 12.5 becomes 12 but
        // fails the double comparison, so only positive whole numbers pass.
        val versionNumber = json.opt("versionCode") as? Number
        val versionCode = versionNumber?.toLong() ?: -1L
        // The fallbacks apply only when a key is absent: checksumSha256 first, then apkSha256,
        // then apk_sha256.
        val checksum = json.optString(
            "checksumSha256",
            json.optString("apkSha256", json.optString("apk_sha256"))
        ).trim()
        // A missing key and an explicit JSON null both leave the certificate null; otherwise it is
        // lowercased and must be 64 hex digits.
        val certificate = if (json.isNull("certificateSha256")) {
            null
        } else {
            json.optString("certificateSha256").lowercase()
        }
        if (versionCode <= 0 || versionNumber?.toDouble() != versionCode.toDouble() || !sha256Pattern.matches(checksum)) {
            throw UpdateException("Versão ou SHA-256 ausente no catálogo.")
        }
        if (certificate != null && !sha256Pattern.matches(certificate)) {
            throw UpdateException("Certificado do catálogo inválido.")
        }
        if (apkUrl.isBlank()) {
            throw UpdateException("Não há APK disponível para esta versão.")
        }
        return UpdateInfo(
            packageName = packageName,
            versionCode = versionCode,
            versionName = json.optString("versionName").trim(),
            sha256 = checksum.lowercase(),
            apkUrl = URI(apkUrl.trim()).expandAgainst(root),
            sizeBytes = json.optLong("apkSizeBytes", 0),
            certificateSha256 = certificate
        )
    }

    fun URI.openConnection(session: CatalogSession, accept: String): HttpsURLConnection {
        if (!isSecureUri()) throw UpdateException("Conexão segura necessária.")
        return (toURL().openConnection() as HttpsURLConnection).apply {
            // With redirects not followed, a 3xx reaches HttpStatusException instead of silently
            // contacting another host.
            instanceFollowRedirects = false
            connectTimeout = 20_000
            readTimeout = 30_000
            useCaches = false
            setRequestProperty("Accept", accept)
            // The updater key header goes only to URIs whose host and effective port match the
            // catalog's.
            if (session.catalogUri.sameOrigin(this@openConnection)) {
                setRequestProperty("X-Updater-Key", session.updaterKey)
            }
        }
    }

    fun URI.isSecureUri(): Boolean =
        scheme.equals("https", ignoreCase = true) && !host.isNullOrBlank() && rawUserInfo == null && rawFragment == null

    fun URI.sameOrigin(other: URI): Boolean =
        isSecureUri() && other.isSecureUri() && host.equals(other.host, ignoreCase = true) &&
            (if (port == -1) 443 else port) == (if (other.port == -1) 443 else other.port)

    /**
     * The query is appended as raw text, so the receiver is expected to have no query of its own.
     */
    private fun URI.addQuery(query: String): URI = URI("$this?$query")

    private fun URI.expandAgainst(base: URI): URI {
        if (rawUserInfo != null || rawFragment != null) throw UpdateException("URL de APK inválida.")
        val origin = URI(base.scheme, null, base.host, base.port, "/", null, null)
        // Relative URLs resolve against the origin root, not the catalog path, so "apk/a.apk"
        // becomes "<origin>/apk/a.apk".
        val resolved = if (isAbsolute) {
            val original = host?.lowercase()
            if (original !in localHosts) {
                origin.resolve(this)
            } else {
                // Absolute URLs on a local host are rebased onto the catalog origin
                val path = rawPath?.trimStart('/')?.let { "/$it" }?.ifEmpty { "/" } ?: "/"
                val query = rawQuery?.let { "?$it" } ?: ""
                URI("${origin.toString().trimEnd('/')}$path$query")
            }
        } else {
            origin.resolve(this)
        }
        // Resolution can still yield a non-HTTPS or local-host URI from a relative input, so this
        // final check applies to every branch.
        if (!resolved.isSecureUri() || resolved.host.lowercase() in localHosts) {
            throw UpdateException("URL de APK inválida.")
        }
        resolved.rawQuery
            ?.split("&")
            ?.forEach { part ->
                val name = part.substringBefore('=')
                // Names are URL-decoded first, so "pairing%5Fkey" or "PAIRING_KEY" is rejected as
                // well.
                if (URLDecoder.decode(name, "UTF-8").equals("pairing_key", ignoreCase = true)) {
                    throw UpdateException("URL de APK contém uma credencial indevida.")
                }
            }
        return resolved
    }
}
