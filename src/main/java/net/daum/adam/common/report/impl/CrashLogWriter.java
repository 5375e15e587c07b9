package net.daum.adam.common.report.impl;

import android.content.Context;
import android.os.Build;
import android.text.format.Time;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.daum.adam.publisher.impl.AdConfig;

/**
 * Writes a throwable into a crash report with the app, the device and the time the reporter
 * started.
 */
public final class CrashLogWriter {

    private final Context context;
    private final Time startTime;

    CrashLogWriter(Context context, Time startTime) {
        this.context = context;
        this.startTime = startTime;
    }

    /**
     * SERVICE is the app's package and REFERER the ad page the SDK shows.
     */
    public CrashReport createReport(Throwable throwable) {
        StringWriter trace = new StringWriter();
        // The trace includes chained causes as printStackTrace writes them.
        throwable.printStackTrace(new PrintWriter(trace));
        CrashReport report = new CrashReport();
        report.put(ReportKey.SERVICE, context.getPackageName());
        report.put(ReportKey.REFERER, AdConfig.getDefaultUrl());
        report.put(ReportKey.OS, "Android " + Build.VERSION.RELEASE);
        report.put(ReportKey.DEVICE, Build.MODEL);
        // This is when the reporter started, not when the crash happened. format3339(false)
        // includes time of day and zone offset.
        report.put(ReportKey.START_TIME, startTime.format3339(false));
        report.put(ReportKey.STACK_TRACE, trace.toString());
        return report;
    }
}
