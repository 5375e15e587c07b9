package net.daum.adam.publisher.impl.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdConfig;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** A banner on a plain activity, with the stand-in server running; the test's view of the web engine. */
final class AdFixture {

	/**
	 * The web engine's part that Robolectric lacks: WebView hands its frame and its keys to the
	 * engine, here View's own. It also keeps every url loaded, so each injected script can be seen.
	 */
	@Implements(WebView.class)
	public static class ScriptLog extends ShadowWebView {
		/**
		 * The list is static and shared by every WebView and every test, so the fixture clears it
		 * on creation.
		 */
		static final List<String> urls = new ArrayList<>();

		@RealObject
		private WebView real;

		@ForType(View.class)
		interface Frame {
			@Direct
			boolean setFrame(int left, int top, int right, int bottom);

			@Direct
			boolean dispatchKeyEvent(KeyEvent event);
		}

		@Implementation
		protected boolean setFrame(int left, int top, int right, int bottom) {
			// @Direct runs View's own code instead of this shadow's, so layout frames and key
			// dispatch behave as they do on a plain view.
			return reflector(Frame.class, real).setFrame(left, top, right, bottom);
		}

		@Implementation
		protected boolean dispatchKeyEvent(KeyEvent event) {
			return reflector(Frame.class, real).dispatchKeyEvent(event);
		}

		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			// The super call keeps ShadowWebView's own record of loads.
			super.loadUrl(url);
		}
	}

	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<String> events = new ArrayList<>();
	final AdView adView;
	final AdamWebView web;

	AdFixture() throws Exception {
		StandInServer.start(Integer.getInteger("http.proxyPort"));
		// Clearing the list makes lastScript and the contains checks see only this test's scripts.
		ScriptLog.urls.clear();
		// an orientation of the activity's own, which the ad must give back
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		adView = new AdView(activity);
		adView.setOnAdLoadedListener(() -> events.add("loaded"));
		adView.setOnAdFailedListener((code, message) -> events.add("failed " + code + " " + message));
		adView.setOnAdClickedListener(() -> events.add("clicked"));
		adView.setOnAdClosedListener(() -> events.add("closed"));
		adView.setOnAdWillLoadListener(url -> events.add("will load " + url));
		LinearLayout root = new LinearLayout(activity);
		// The banner fills the width (-1 is MATCH_PARENT) and is 50 px high.
		root.addView(adView, new LinearLayout.LayoutParams(-1, 50));
		activity.setContentView(root);
		// The ad's web view is the first child of the AdView.
		web = (AdamWebView) adView.getChildAt(0);
		// The ad page has been fetched once it is loaded with a base URL.
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
	}

	/** Idles the main looper, as Android runs it, until done holds; fails after 10 s. */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Background fetches post their results to the main looper, and idling lets those
			// results run.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** What the web engine does once the page is in: it lays the view out and finishes the page. */
	void ready() {
		// Robolectric never finishes a page on its own, so the fixture calls onPageFinished
		// itself.
		shadowOf(web).getWebViewClient().onPageFinished(web, AdConfig.getDefaultUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ViewState.DEFAULT, web.getState());
	}

	/** The ad's script navigates to mraid://command; every command answers nativeCallComplete. */
	void run(String command) {
		// A true result means the command was taken and the WebView does not navigate.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://" + command));
		// The command name is the part before '?': "open?url=..." gives "open".
		String name = command.split("\\?")[0];
		assertEquals("javascript:window.mraidbridge.nativeCallComplete(\"" + name + "\");", lastScript());
	}

	static String lastScript() {
		// This fails with an exception if no URL has been loaded yet.
		return ScriptLog.urls.get(ScriptLog.urls.size() - 1);
	}

	/** Lets an activity of the device take the intent. */
	void resolve(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.handler";
		info.activityInfo.name = "Handler";
		// Registering a handler lets a package manager query for the intent find an activity that
		// can take it.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	void close() {
		StandInServer.stop();
	}
}
