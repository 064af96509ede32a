/*
 * Runs the completed-download handling for one broadcast away from the receiver's thread, holding
 * the receiver's PendingResult so the broadcast stays active until this work ends.
 */
package com.norvitix.eatualizador;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.updater.DownloadHelper;

/** The work DownloadCompleteReceiver starts on its own thread when a download finishes. */
public final class DownloadCompleteTask implements Runnable {
    public final Context context;
    public final Intent intent;
    public final BroadcastReceiver.PendingResult pendingResult;

    public DownloadCompleteTask(Context context, Intent intent, BroadcastReceiver.PendingResult pendingResult) {
        this.context = context;
        this.intent = intent;
        this.pendingResult = pendingResult;
    }

    @Override
    public final void run() {
        try {
            // A missing extra yields -1, which matches only a tracked id of -1.
            DownloadHelper.handleCompletedDownload(context, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L));
        } finally {
            // finish sits in finally so the broadcast is released even when the handling throws.
            pendingResult.finish();
        }
    }
}
