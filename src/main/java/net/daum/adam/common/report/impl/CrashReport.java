package net.daum.adam.common.report.impl;

import java.util.EnumMap;

/**
 * One crash report: a text value per ReportKey.
 */
public final class CrashReport extends EnumMap<ReportKey, String> {

    public CrashReport() {
        // EnumMap iterates in ReportKey declaration order.
        super(ReportKey.class);
    }

    public String getString(ReportKey key) {
        return get(key);
    }
}
