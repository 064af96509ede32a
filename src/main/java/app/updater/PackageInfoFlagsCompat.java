package app.updater;

import android.content.pm.PackageManager;

public final class PackageInfoFlagsCompat {
    /** The PackageInfoFlags (SDK 33+) of the 0 flags that older SDKs pass as an int. */
    public static PackageManager.PackageInfoFlags create() {
        return PackageManager.PackageInfoFlags.of(0);
    }
}
