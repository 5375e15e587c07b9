/*
 * Runs on the main looper after a content-loading timeout. It reports "Content Loading" /
 * "Timeout" to the web view's error listener, if one is set.
 */
package net.daum.adam.publisher.impl.mraid;

final class TimeoutRunnable implements Runnable {
    final ContentLoadingThread thread;

    TimeoutRunnable(ContentLoadingThread thread) {
        this.thread = thread;
    }

    public final void run() {
        if(thread.webView.getErrorListener() != null) {
            thread.webView.getErrorListener().onError("Content Loading", "Timeout");
        }
    }
}
