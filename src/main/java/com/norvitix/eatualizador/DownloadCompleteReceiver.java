/*
 * Reacts only to the system DOWNLOAD_COMPLETE broadcast and moves the work off the main thread.
 */
package com.norvitix.eatualizador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (!Intrinsics.areEqual(intent.getAction(), "android.intent.action.DOWNLOAD_COMPLETE")) {
            return;
        }
        // goAsync keeps the broadcast alive past onReceive; the returned PendingResult goes to
        // DownloadCompleteTask, whose code must call finish on it once done.
        BroadcastReceiver.PendingResult pendingResult = goAsync();
        new Thread(new DownloadCompleteTask(context, intent, pendingResult)).start();
    }
}
