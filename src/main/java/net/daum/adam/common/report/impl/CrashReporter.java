/*
 * Collects crash reports and posts them as a form-encoded HTTP request to the configured report
 * URL. init() must run first, because it stores the Context and creates the log writer and the
 * file store that sendReports() and sendReport() rely on. sendReports() takes either a fresh
 * report or the one kept in crash_info.xml and starts a CrashSenderTask thread, which calls
 * sendReport(). A report the server refuses, or that cannot be delivered, is written back to
 * crash_info.xml for the next attempt. One eagerly created instance is shared through
 * getInstance().
 */
package net.daum.adam.common.report.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.Iterator;

import net.daum.adam.common.report.impl.n.NativeCrashHandler;
import net.daum.adam.common.report.impl.n.NativeLibraryLoader;
import net.daum.adam.publisher.impl.AdConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public final class CrashReporter {

    static final String REPORT_URL = AdConfig.CRASH_REPORT_URL;

    /**
     * Created when the class loads, so getInstance() never returns null.
     */
    static final CrashReporter INSTANCE = new CrashReporter();

    private boolean initialized = false;
    private Context context;

    private NativeCrashHandler nativeHandler = null;

    private CrashLogWriter logWriterInstance = null;
    /**
     * Package-visible so the static sendReport() can reach it through INSTANCE; it stays null
     * until init() runs.
     */
    CrashFileStore crashFileStore = null;

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the request body as name=value pairs joined by '&', in the EnumMap's key order.
     * REFERER is skipped because sendReport() sends it as a header. Each name is the key's
     * toString() in lower case, and a null value becomes an empty value, so the key is still sent.
     * Both sides are UTF-8 URL-encoded: a value "a b&c" becomes "a+b%26c".
     */
    private static String encodeParams(EnumMap report) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        Iterator iterator = report.entrySet().iterator();
        do {
            if (!iterator.hasNext())
                return form.toString();
            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            if (entry.getKey() != ReportKey.REFERER) {
                if (form.length() != 0)
                    form.append('&');
                String name = entry.getKey().toString().toLowerCase();
                Object value = entry.getValue();
                if (value == null)
                    value = "";
                form.append(URLEncoder.encode(name, "UTF-8"));
                form.append('=');
                form.append(URLEncoder.encode(value.toString(), "UTF-8"));
            }
        } while (true);
    }

    // Posts the report; when the server does not answer 200, or cannot be reached, the report is
    // stored to be sent later
    static void sendReport(CrashReport report) {
        if(!AdConfig.CRASH_REPORT_ENABLED) {
            return;
        }
        // Every failure, including a timeout or an encoding error, is swallowed so the sender
        // thread ends quietly; a network failure keeps the report as a refusal does.
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            client.getParams().setIntParameter("http.socket.timeout", 3000).setIntParameter("http.connection.timeout", 3000);
            HttpPost post = new HttpPost(REPORT_URL);
            post.setHeader("User-Agent", "Android");
            post.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,*/*;q=0.5");
            post.setHeader("Content-Type", "application/x-www-form-urlencoded");
            String body = encodeParams(report);
            post.setEntity(new StringEntity(body, "UTF-8"));
            // Set only when present; encodeParams() leaves it out of the body.
            if(report.getString(ReportKey.REFERER) != null)
                post.setHeader(new BasicHeader("REFERER", report.getString(ReportKey.REFERER)));
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            client.getConnectionManager().shutdown();
            // Only 200 counts as delivered; any other status keeps the report if it names a
            // SERVICE.
            if(status != 200) {
                if(report.get(ReportKey.SERVICE) != null) {
                    INSTANCE.crashFileStore.save(report, "crash_info.xml");
                }
            }
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
            if (report.get(ReportKey.SERVICE) != null) {
                try {
                    INSTANCE.crashFileStore.save(report, "crash_info.xml");
                } catch (IOException ignore) {
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Runs only once: later calls and a null Context are ignored. The current time is taken here
     * and handed to the log writer.
     */
    public final void init(Context context) {
        if(initialized || context == null) {
            return;
        }
        this.context = context;
        Time time = new Time();
        time.setToNow();
        logWriterInstance = new CrashLogWriter(this.context, time);
        crashFileStore = new CrashFileStore(this.context);
        initialized = true;
    }

    /**
     * Requires init(), since it reads context and crashFileStore. It does nothing without a
     * connected network. With a null report it sends the stored one and deletes the file before
     * sending; if that send fails, sendReport() saves the report again. Reports without a SERVICE
     * value are never sent.
     */
    public final void sendReports(CrashReport report) {
        ConnectivityManager connectivity;
        NetworkInfo network;
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
        if(network != null && network.isConnected()) {
            if(report == null) {
                report = crashFileStore.load("crash_info.xml");
                if(report == null)
                    return;
                crashFileStore.delete("crash_info.xml");
            }
            if(report.getString(ReportKey.SERVICE) != null) {
                // The POST runs on its own thread, so network I/O stays off the caller's thread.
                Thread thread = new Thread(new CrashSenderTask(this, report), "CrashReportSender");
                thread.start();
            }
        }
    }

    public final void flushLogs() {
        if(initialized)
            ReportScheduler.getInstance().start(context);
    }

    /**
     * Installs the native handler at most once. If the library fails to load, nothing is
     * installed, and a later call tries loading again.
     */
    public final void initNativeHandler() {
        if(initialized) {
            NativeLibraryLoader.load();
            if(NativeLibraryLoader.isLoaded() && nativeHandler == null) {
                nativeHandler = new NativeCrashHandler();
                nativeHandler.install();
            }
        }
    }

    public final CrashLogWriter getLogWriter() {
        return logWriterInstance;
    }
}
