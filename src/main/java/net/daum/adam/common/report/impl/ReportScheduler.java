package net.daum.adam.common.report.impl;

import android.content.Context;

/**
 * Sends the report kept in crash_info.xml, on its own thread, since sendReports reads the file on
 * the calling thread.
 */
final class ReportScheduler implements Runnable {

    private static final ReportScheduler INSTANCE = new ReportScheduler();

    static ReportScheduler getInstance() {
        return INSTANCE;
    }

    final void start(Context context) {
        // A thread starts only when a kept report exists. Each call that finds the file starts
        // another thread.
        if (context.getFileStreamPath("crash_info.xml").exists()) {
            new Thread(this, "CrashReportScheduler").start();
        }
    }

    public final void run() {
        CrashReporter.getInstance().sendReports(null);
    }
}
