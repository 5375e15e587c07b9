/*
 * Runnable started on the CrashReportSender thread by CrashReporter.sendReports(); run() passes
 * its one report to the static sendReport().
 */
package net.daum.adam.common.report.impl;

final class CrashSenderTask implements Runnable {

    final CrashReporter reporter;
    final CrashReport report;

    CrashSenderTask(CrashReporter reporter, CrashReport report) {
        this.reporter = reporter;
        this.report = report;
    }

    public final void run() {
        CrashReporter.sendReport(report);
    }
}
