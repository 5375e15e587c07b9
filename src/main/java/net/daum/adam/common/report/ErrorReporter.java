package net.daum.adam.common.report;

import net.daum.adam.common.report.impl.CrashLogWriter;
import net.daum.adam.common.report.impl.CrashReporter;

/**
 * Sends the exceptions the SDK catches as crash reports.
 */
public final class ErrorReporter {

    /**
     * Created eagerly; every caller shares this one instance.
     */
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    private ErrorReporter() {
    }

    /**
     * Writes the throwable into a report and hands it to CrashReporter. Before CrashReporter.init
     * has run there is no log writer, and nothing is sent.
     */
    public void report(Throwable throwable) {
        CrashReporter reporter = CrashReporter.getInstance();
        CrashLogWriter writer = reporter.getLogWriter();
        if (writer != null) {
            reporter.sendReports(writer.createReport(throwable));
        }
    }
}
