package app.update;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import app.updater.InstallException;

public abstract class DeviceManagementCheck {
    /**
     * verifyApk calls this before reading any file, so a refusal here stops every update. A
     * missing DevicePolicyManager skips only the first check.
     */
    public static void checkNotDeviceManaged(Context context, String packageName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(packageName, "packageName");
        DevicePolicyManager devicePolicyManager = context.getSystemService(DevicePolicyManager.class);
        if (devicePolicyManager != null && devicePolicyManager.isDeviceOwnerApp("com.norvitix.ecanhoto.corporativo")) {
            throw new InstallException("Este aparelho é gerenciado pelo Acme Kiosk.");
        } else if (packageName.equals("com.norvitix.ecanhoto.corporativo")) {
            throw new InstallException("O Acme Kiosk é atualizado pelo gerenciamento corporativo.");
        }
    }
}
