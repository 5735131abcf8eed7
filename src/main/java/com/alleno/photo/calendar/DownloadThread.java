/*
 * Thread that downloads one remote image to a local path and then posts an empty message to an
 * optional Handler.
 */
package com.alleno.photo.calendar;

import android.os.Handler;
import android.util.Log;

import com.alleno.photo.Utils;

public class DownloadThread extends Thread {

    /**
     * The URL fields and handler are set only by the two String constructors; the other
     * constructors leave them unset.
     */
    String strRemoteUrl;
    String strLocalUrl;
    Handler handler = null;

    public DownloadThread(Runnable runnable) {
        super(runnable);
    }

    public DownloadThread(Runnable runnable, String threadName) {
        super(runnable, threadName);
    }

    public DownloadThread(String threadName) {
        super(threadName);
    }

    public DownloadThread(String strRemoteUrl, String strLocalUrl) {
        this.strRemoteUrl = strRemoteUrl;
        this.strLocalUrl = strLocalUrl;
    }

    public DownloadThread(String strRemoteUrl, String strLocalUrl, Handler handler) {
        this.strRemoteUrl = strRemoteUrl;
        this.strLocalUrl = strLocalUrl;
        this.handler = handler;
    }

    public DownloadThread(ThreadGroup group, Runnable runnable) {
        super(group, runnable);
    }

    public DownloadThread(ThreadGroup group, Runnable runnable, String threadName) {
        super(group, runnable, threadName);
    }

    public DownloadThread(ThreadGroup group, Runnable runnable, String threadName, long stackSize) {
        super(group, runnable, threadName, stackSize);
    }

    public DownloadThread(ThreadGroup group, String threadName) {
        super(group, threadName);
    }

    @Override
    public void run() {
        // The download runs synchronously on this thread; the handler is only reached after it
        // returns.
        Utils.downloadImage_with_Get(strRemoteUrl, strLocalUrl);
        Log.d("Download", "Download Done!\nRemote = " + strRemoteUrl + "\nLocal = "+strLocalUrl);
        if (handler != null) {
            // The message carries no data, so the receiver learns only that run has finished.
            handler.obtainMessage().sendToTarget();
        }
    }
}
