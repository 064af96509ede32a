/*
 * Client subclass whose s names a service action and whose r names the binder descriptor; n turns
 * a binder into an e_2 for that descriptor.
 */
package b1;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class h_2 extends com.google.android.gms.common.internal.a {
    public h_2(Context context, Looper looper, int i, I0.a settings, V0.g_2 connectedListener, V0.h_2 failedListener) {
        super(context, looper, i, settings, connectedListener, failedListener);
    }

    @Override
    public final int m() {
        return 17895000;
    }

    @Override
    public final IInterface n(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A same-process binder answers queryLocalInterface with its own e_2, which is returned as
        // is; otherwise a new e_2 wraps the remote binder. This descriptor string must stay
        // identical to the one r returns, and a null binder gives null.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.moduleinstall.internal.IModuleInstallService");
        if (queryLocalInterface instanceof e_2) {
            return (e_2) queryLocalInterface;
        }
        return new e_2(iBinder, "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService", 0);
    }

    @Override
    public final U0.c_2[] o() {
        return h1.d_2.d;
    }

    @Override
    public final String r() {
        return "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService";
    }

    @Override
    public final String s() {
        return "com.google.android.gms.chimera.container.moduleinstall.ModuleInstallService.START";
    }

    @Override
    public final boolean t() {
        return true;
    }
}
