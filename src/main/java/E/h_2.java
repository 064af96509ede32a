package E;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.updater.DownloadHelper;

/** The work DownloadCompleteReceiver starts on its own thread when a download finishes. */
public final class h_2 implements Runnable {
    public final Context a;
    public final Intent b;
    public final BroadcastReceiver.PendingResult c;

    /** kind: which of the app's shrunk runnables this is; the receiver's, 3, is the only one here. */
    public h_2(Context context, Intent intent, BroadcastReceiver.PendingResult pendingResult, int kind) {
        this.a = context;
        this.b = intent;
        this.c = pendingResult;
    }

    @Override
    public final void run() {
        try {
            DownloadHelper.handleCompletedDownload(a, b.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L));
        } finally {
            c.finish();
        }
    }
}
