package net.daum.adam.common.report.impl;

/**
 * The fields of a crash report, in the order they are sent. The form names are the lowercase
 * names; REFERER travels as a header.
 */
public enum ReportKey {
    /**
     * Stored files use these names, so renaming a constant makes earlier saved reports unreadable.
     */
    SERVICE, REFERER, OS, DEVICE, START_TIME, STACK_TRACE
}
