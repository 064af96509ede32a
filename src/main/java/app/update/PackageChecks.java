package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import app.updater.HexEncoder;
import app.updater.InstallException;
import app.updater.UpdateCatalog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public abstract class PackageChecks {
    /**
     * Returns null instead of throwing when the package is not installed. With withSignatures the
     * signer fields are requested, so callers can compare certificates.
     */
    public static PackageInfo getPackageInfoOrNull(PackageManager packageManager, String packageName, boolean withSignatures) {
        z2.g_2.e(packageName, "packageName");
        try {
            int flags = 0;
            if (withSignatures) {
                // GET_SIGNING_CERTIFICATES from API 28, GET_SIGNATURES before
                flags = Build.VERSION.SDK_INT >= 28 ? 134217728 : 64;
            }
            // From API 33 the flags must be wrapped in PackageInfoFlags; older levels take the
            // plain int.
            if (Build.VERSION.SDK_INT >= 33) {
                return packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags));
            }
            return packageManager.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns normally only if every check passes, and any mismatch throws InstallException. The
     * device-management refusal comes before the file is read, and the file hash is confirmed
     * before Android parses the archive.
     */
    public static void verifyApk(Context context, File file, String packageName, long versionCode, String sha256,
            String certificateSha256) throws IOException, NoSuchAlgorithmException {
        z2.g_2.e(packageName, "packageName");
        DeviceManagementCheck.checkNotDeviceManaged(context, packageName);
        // A missing file, or a sha256 that the catalog pattern rejects, goes straight to the
        // integrity error at the end.
        if (file.isFile() && UpdateCatalog.sha256Pattern.a(sha256)) {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            FileInputStream fileInputStream = new FileInputStream(file);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 8192);
            try {
                // The whole file is fed to the digest, up to 32 KB per read, until read reports
                // end of stream.
                byte[] buffer = new byte[32768];
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    messageDigest.update(buffer, 0, read);
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    d5.a(bufferedInputStream, e);
                }
            }
            // This close runs only when the loop ends normally. The failure path hands the stream
            // to d5.a and rethrows the original throwable.
            bufferedInputStream.close();
            byte[] digest = messageDigest.digest();
            z2.g_2.d(digest, "digest(...)");
            // The digest is hex-encoded and compared with the published sha256. A mismatch falls
            // through to the integrity error.
            if (G2.l_2.b(n2.g_2.c(digest, "", new HexEncoder(0), 30), sha256)) {
                PackageManager packageManager = context.getPackageManager();
                int sdkInt = Build.VERSION.SDK_INT;
                PackageInfo packageInfo;
                // Any level of 33 or above is also at least 28, so this branch always requests
                // signing certificates.
                if (sdkInt >= 33) {
                    packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(),
                            PackageManager.PackageInfoFlags.of(sdkInt >= 28 ? 134217728 : 64));
                } else {
                    packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(),
                            sdkInt >= 28 ? 134217728 : 64);
                }
                // null means Android could not parse the file as a package archive.
                if (packageInfo == null) {
                    throw new InstallException("O Android n\u00e3o reconheceu o APK assinado.");
                }
                if (!z2.g_2.a(packageInfo.packageName, packageName)) {
                    throw new InstallException("O pacote do APK diverge do aplicativo selecionado.");
                }
                // The archive must carry exactly the published version code; a newer one is also
                // refused.
                if (getVersionCode(packageInfo) != versionCode) {
                    throw new InstallException("A vers\u00e3o do APK diverge da vers\u00e3o publicada.");
                }
                // Fallback used whenever Android reports no signer array. On API 28 and above it
                // may later be replaced by the new APK's rotation history.
                Set signerHistory = n2.r_2.J;
                Set apkSigners;
                if (sdkInt >= 28) {
                    SigningInfo signingInfo = packageInfo.signingInfo;
                    Signature[] apkContentsSigners = signingInfo != null ? signingInfo.getApkContentsSigners() : null;
                    if (apkContentsSigners != null) {
                        apkSigners = n2.g_2.d(apkContentsSigners);
                    } else {
                        apkSigners = null;
                    }
                    if (apkSigners == null) {
                        apkSigners = signerHistory;
                    }
                } else {
                    Signature[] signatures = packageInfo.signatures;
                    if (signatures != null) {
                        apkSigners = n2.g_2.d(signatures);
                    } else {
                        apkSigners = null;
                    }
                    if (apkSigners == null) {
                        apkSigners = signerHistory;
                    }
                }
                // An APK with no reported signers is rejected before any certificate comparison.
                if (apkSigners.isEmpty()) {
                    throw new InstallException("O APK n\u00e3o apresenta assinatura reconhecida pelo Android.");
                }
                catalogCheck: {
                    // This check runs only when the catalog publishes a certificate digest. Zero
                    // signers or several signers leave singleSigner null and fail, because one
                    // digest can match only one certificate.
                    if (certificateSha256 != null) {
                        // Only a single signer can be matched against the catalog certificate
                        Object singleSigner;
                        if (apkSigners instanceof List) {
                            List list = (List) apkSigners;
                            if (list.size() == 1) {
                                singleSigner = list.get(0);
                            } else {
                                singleSigner = null;
                            }
                        } else {
                            Iterator it = apkSigners.iterator();
                            if (it.hasNext()) {
                                singleSigner = it.next();
                                if (it.hasNext()) {
                                    singleSigner = null;
                                }
                            } else {
                                singleSigner = null;
                            }
                        }
                        Signature signature = (Signature) singleSigner;
                        if (signature != null) {
                            // The SHA-256 is taken over the encoded certificate bytes and compared
                            // in hex, like the file digest.
                            byte[] certificateDigest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                            z2.g_2.d(certificateDigest, "digest(...)");
                            if (G2.l_2.b(n2.g_2.c(certificateDigest, "", new HexEncoder(0), 30), certificateSha256)) {
                                break catalogCheck;
                            }
                        }
                        throw new InstallException("O certificado do APK diverge do cat\u00e1logo.");
                    }
                }
                z2.g_2.b(packageManager);
                // If the package is not installed, the version and signer checks below are skipped
                // and the APK is accepted.
                PackageInfo installedInfo = getPackageInfoOrNull(packageManager, packageName, true);
                if (installedInfo != null) {
                    // An installed version that is the same or higher is refused, so this path
                    // never reinstalls or downgrades.
                    if (getVersionCode(installedInfo) >= versionCode) {
                        throw new InstallException("O aplicativo j\u00e1 est\u00e1 atualizado.");
                    }
                    Set installedSigners;
                    if (sdkInt >= 28) {
                        SigningInfo installedSigningInfo = installedInfo.signingInfo;
                        Signature[] installedContentsSigners = installedSigningInfo != null ? installedSigningInfo.getApkContentsSigners() : null;
                        if (installedContentsSigners != null) {
                            installedSigners = n2.g_2.d(installedContentsSigners);
                        } else {
                            installedSigners = null;
                        }
                        if (installedSigners == null) {
                            installedSigners = signerHistory;
                        }
                    } else {
                        Signature[] installedSignatures = installedInfo.signatures;
                        if (installedSignatures != null) {
                            installedSigners = n2.g_2.d(installedSignatures);
                        } else {
                            installedSigners = null;
                        }
                        if (installedSigners == null) {
                            installedSigners = signerHistory;
                        }
                    }
                    // Certificates the new APK lists in its signing rotation history
                    if (sdkInt >= 28) {
                        // History is read only when the new APK has a single signer. With several
                        // signers, signerHistory keeps its fallback value.
                        SigningInfo archiveSigningInfo = packageInfo.signingInfo;
                        if (archiveSigningInfo != null && !archiveSigningInfo.hasMultipleSigners()) {
                            SigningInfo historySigningInfo = packageInfo.signingInfo;
                            Signature[] signingCertificateHistory = historySigningInfo != null ? historySigningInfo.getSigningCertificateHistory() : null;
                            Set history = signingCertificateHistory != null ? n2.g_2.d(signingCertificateHistory) : null;
                            if (history != null) {
                                signerHistory = history;
                            }
                        }
                    }
                    // An installed package with no reported signers always ends in the
                    // incompatibility error.
                    if (!installedSigners.isEmpty()) {
                        if (apkSigners.equals(installedSigners)) {
                            return;
                        }
                        // Rotation is accepted only one-to-one: the single installed certificate
                        // must appear in the new APK's signing history.
                        if (installedSigners.size() == 1 && apkSigners.size() == 1) {
                            Object installedSigner;
                            if (installedSigners instanceof List) {
                                List list = (List) installedSigners;
                                int size = list.size();
                                // These throws cannot fire here, because both sets were just
                                // checked to hold exactly one element.
                                if (size == 0) {
                                    throw new NoSuchElementException("List is empty.");
                                }
                                if (size != 1) {
                                    throw new IllegalArgumentException("List has more than one element.");
                                }
                                installedSigner = list.get(0);
                            } else {
                                Iterator it2 = installedSigners.iterator();
                                if (!it2.hasNext()) {
                                    throw new NoSuchElementException("Collection is empty.");
                                }
                                installedSigner = it2.next();
                                if (it2.hasNext()) {
                                    throw new IllegalArgumentException("Collection has more than one element.");
                                }
                            }
                            if (signerHistory.contains(installedSigner)) {
                                return;
                            }
                        }
                    }
                    throw new InstallException("O certificado do APK n\u00e3o \u00e9 compat\u00edvel com o aplicativo instalado.");
                }
                return;
            }
        }
        throw new InstallException("A integridade do APK n\u00e3o corresponde ao SHA-256 publicado.");
    }

    /**
     * From API 28 the long version code is returned; earlier levels widen the int, so callers
     * always compare longs.
     */
    public static long getVersionCode(PackageInfo packageInfo) {
        if (Build.VERSION.SDK_INT >= 28) {
            return packageInfo.getLongVersionCode();
        }
        return (long) packageInfo.versionCode;
    }
}
