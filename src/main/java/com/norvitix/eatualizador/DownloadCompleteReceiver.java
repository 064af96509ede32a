package com.norvitix.eatualizador;

import E.h_2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import z2.g_2;

public final class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        g_2.e(context, "context");
        g_2.e(intent, "intent");
        if (!g_2.a(intent.getAction(), "android.intent.action.DOWNLOAD_COMPLETE")) {
            return;
        }
        BroadcastReceiver.PendingResult pendingResult = goAsync();
        new Thread(new h_2(context, intent, pendingResult, 3)).start();
    }
}
