/*
 * Checks the crash reporter against AdServer: a throwable passed to ErrorReporter becomes an HTTP
 * form post, a report the server refuses is kept in the crash file store and posted again by
 * flushLogs, and the form is UTF-8 encoded with the referer sent as a header. setUp starts the
 * server, initialises the shared reporter with the application and deletes any kept report, so one
 * left by an earlier test cannot be resent; tearDown deletes it again. Reports go out on their own
 * threads, so the tests poll AdServer.crashReports().
 */
package net.daum.adam.common.report.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.daum.adam.common.report.ErrorReporter;
import net.daum.adam.common.report.impl.n.NativeLibraryLoader;
import net.daum.adam.publisher.impl.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	private static final String KEPT = "crash_info.xml";

	/**
	 * A single shared instance across tests, which is why setUp and tearDown clear its kept file.
	 */
	private final CrashReporter reporter = CrashReporter.getInstance();

	@Before
	public void setUp() throws Exception {
		StandInServer.start(Integer.getInteger("http.proxyPort"));
		reporter.init(RuntimeEnvironment.getApplication());
		reporter.crashFileStore.delete(KEPT);
	}

	@After
	public void tearDown() {
		reporter.crashFileStore.delete(KEPT);
		StandInServer.stop();
	}

	/** Waits for the sender threads; fails after 10 s. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms against a 10 s deadline; no looper is idled, because the senders are
		// plain threads.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	private static AdServer.Report awaitReport(int index) throws InterruptedException {
		// The index is counted from the size taken before reporting, so reports from earlier tests
		// are not mistaken for this one.
		await(() -> AdServer.crashReports().size() > index);
		return AdServer.crashReports().get(index);
	}

	@Test
	public void caughtErrorsArePostedAndARefusedReportIsKeptAndSentLater() throws Exception {
		reporter.initNativeHandler();
		// No native library is loaded under Robolectric, so only Java errors reach the reporter
		// here.
		assertFalse(NativeLibraryLoader.isLoaded());

		int sent = AdServer.crashReports().size();
		ErrorReporter.getInstance().report(new IllegalStateException("boom"));
		AdServer.Report ok = awaitReport(sent);
		assertEquals(200, ok.status);
		assertEquals(AdConfig.getDefaultUrl(), ok.referer);
		assertTrue(ok.body, ok.body.startsWith("service=" + RuntimeEnvironment.getApplication().getPackageName() + "&os="));
		// In the form encoding ":" followed by a space turns into %3A+, a newline into %0A and a
		// tab into %09.
		assertTrue(ok.body, ok.body.contains("&stack_trace=java.lang.IllegalStateException%3A+boom%0A%09at+"));

		Throwable frameless = new Throwable("no frames");
		// A throwable without frames yields a report the server answers with 400.
		frameless.setStackTrace(new StackTraceElement[0]);
		ErrorReporter.getInstance().report(frameless);
		AdServer.Report refused = awaitReport(sent + 1);
		assertEquals(400, refused.status);
		// The report is kept only after the refusal comes back on the sender thread, so the store
		// is polled.
		await(() -> reporter.crashFileStore.load(KEPT) != null);

		reporter.flushLogs();
		// The resent report must carry exactly the body of the refused one.
		assertEquals(refused.body, awaitReport(sent + 2).body);
	}

	@Test
	public void aReportIsAUtf8FormWithoutTheRefererWhichGoesAsAHeader() {
		CrashReport report = new CrashReport();
		report.put(ReportKey.STACK_TRACE, "E\n\tat a.b(C.java:1)");
		// A null value is still sent, as an empty "os=".
		report.put(ReportKey.OS, null);
		report.put(ReportKey.REFERER, "http://127.0.0.1/page");
		report.put(ReportKey.SERVICE, "팡 a&b=c");
		List<AdServer.Report> before = AdServer.crashReports();
		// No await here: the report is read as soon as sendReport returns.
		CrashReporter.sendReport(report);
		AdServer.Report got = AdServer.crashReports().get(before.size());
		// The fields come out in the order service, os, stack_trace whatever the put order; the
		// non-ASCII text is sent as percent-encoded UTF-8 bytes, & and = are escaped and a space
		// becomes +.
		assertEquals("service=%ED%8C%A1+a%26b%3Dc&os=&stack_trace=E%0A%09at+a.b%28C.java%3A1%29", got.body);
		assertEquals("http://127.0.0.1/page", got.referer);
	}
}
