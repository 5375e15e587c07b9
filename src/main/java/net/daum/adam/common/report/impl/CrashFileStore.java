/*
 * Keeps a crash report on disk as a properties XML file: save writes each non-null entry under its
 * ReportKey name, load rebuilds a CrashReport from those names, and delete removes the file.
 */
package net.daum.adam.common.report.impl;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps a report that could not be sent as an XML properties file in the app's files directory.
 */
final class CrashFileStore {

    private final Context context;

    CrashFileStore(Context context) {
        this.context = context;
    }

    final void save(CrashReport report, String name) throws IOException {
        Properties properties = new Properties();
        for (Map.Entry<ReportKey, String> entry : report.entrySet()) {
            // Skipped because Properties cannot hold null values.
            if (entry.getValue() != null) {
                properties.setProperty(entry.getKey().name(), entry.getValue());
            }
        }
        // MODE_PRIVATE replaces an existing file of that name; an IOException goes to the caller
        // after close.
        OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            properties.storeToXML(out, null, "UTF-8");
        } finally {
            out.close();
        }
    }

    /**
     * The kept report, or null when there is none or it cannot be read.
     */
    final CrashReport load(String name) {
        Properties properties = new Properties();
        try {
            InputStream in = context.openFileInput(name);
            try {
                properties.loadFromXML(in);
            } finally {
                in.close();
            }
            CrashReport report = new CrashReport();
            for (String key : properties.stringPropertyNames()) {
                // An unknown key name makes valueOf throw, so the whole load returns null.
                report.put(ReportKey.valueOf(key), properties.getProperty(key));
            }
            return report;
        } catch (Exception e) {
            // A missing file lands here too.
            return null;
        }
    }

    final void delete(String name) {
        context.deleteFile(name);
    }
}
