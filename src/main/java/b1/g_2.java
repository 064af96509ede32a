/*
 * Turns one or more j_2 values into a b1.a request and submits it as a call through the inherited
 * b(int, ...) method. When the merged request holds no entries, c answers with an i_2 built
 * locally around a1.a(0, true) and makes no call.
 */
package b1;

import B0.k_2;

import V0.j_2;

import V1.E_2;

import X0.r_2;

import android.content.Context;

import j1.v_2;

import java.util.Arrays;

import p1.i_2;

public final class g_2 extends V0.f_2 {
    public static final E0.a i;

    static {
        v_2 builder = new v_2();
        Z0.b_2 key = new Z0.b_2(1);
        i = new E0.a("ModuleInstall.API", key, builder);
    }

    public final i_2 c(j_2... apis) {
        int length = apis.length;
        // Rejects an empty argument list and any null element before merging, using the messages
        // shown.
        r_2.a("Please provide at least one OptionalModuleApi.", length > 0);
        for (int i = 0; i < length; i++) {
            r_2.f(apis[i], "Requested API must not be null.");
        }
        // The flag is passed as false, so requests built by c never set the boolean field.
        b1.a request = b1.a.a(Arrays.asList(apis), false);
        if (request.a.isEmpty()) {
            a1.a status = new a1.a(0, true);
            i_2 task = new i_2();
            task.h(status);
            return task;
        }
        E_2 callBuilder = new E_2();
        callBuilder.e = new U0.c_2[]{h1.d_2.c};
        callBuilder.c = 27301;
        callBuilder.b = false;
        callBuilder.d = new k_2(this, request);
        return b(0, callBuilder.a());
    }

    public g_2(Context context, E0.a api, V0.b_2 options, V0.e_2 settings) {
        super(context, api, options, settings);
    }
}
