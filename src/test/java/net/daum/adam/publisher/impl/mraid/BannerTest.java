/*
 * Tests the banner as a whole through an AdFixture built fresh for each test: the loaded page and
 * its mraid script tag, pausing when the window is hidden, open and close commands, the refresh
 * cycle with a failed fetch and its recovery, and the animations of each AnimationType. The
 * ScriptLog shadow is installed through @Config so the WebView can lay out, take keys and log
 * every script. The AdView listeners append to ad.events in firing order, and the first test
 * checks that whole list at the end.
 */
package net.daum.adam.publisher.impl.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

import java.time.Duration;
import java.util.Arrays;

import net.daum.adam.common.AdManager;
import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdConfig;
import net.daum.adam.publisher.impl.animation.FlipAnimation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdFixture.ScriptLog.class)
public class BannerTest {

	private AdFixture ad;

	@Before
	public void setUp() throws Exception {
		ad = new AdFixture();
	}

	@After
	public void tearDown() {
		ad.close();
	}

	@Test
	public void bannerLoadsTheAdPageAndReportsToTheGame() throws Exception {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(ad.web).getLastLoadDataWithBaseURL();
		assertEquals(AdConfig.getDefaultUrl(), page.baseUrl);
		assertTrue(page.data.contains("<script type=\"text/javascript\" src=\"https://"));
		// The page points its mraid script at MRAID_SCRIPT_URL, and the bare "mraid.js" reference
		// must be gone.
		assertTrue(page.data.contains("<script type=\"text/javascript\" src=\"" + AdWebView.MRAID_SCRIPT_URL + "\"></script>"));
		assertFalse(page.data.contains("\"mraid.js\""));
		// a tag at the very end is replaced too
		ad.web.loadHtml(page.baseUrl, "<b>ad</b><script src=\"mraid.js\"></script>");
		assertTrue(shadowOf(ad.web).getLastLoadDataWithBaseURL().data.endsWith(AdWebView.MRAID_SCRIPT_URL + "\"></script>"));
		// the app goes to the background: the ad's page pauses
		assertFalse(shadowOf(ad.web).wasOnPauseCalled());
		// A window that turns GONE must pause the ad's page.
		ad.web.dispatchWindowVisibilityChanged(View.GONE);
		assertTrue(shadowOf(ad.web).wasOnPauseCalled());

		// Finishing the page puts the view in DEFAULT state and fires the "loaded" event.
		ad.ready();
		// open fires "clicked", and close fires "closed".
		ad.run("open?url=http%3A%2F%2F127.0.0.1%2Flanding");
		ad.run("close");

		// AdManager asks again a refresh interval after the ad; with the server down the fetch fails
		StandInServer.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdManager.REFRESH_INTERVAL));
		// After the first interval the fetch fails, giving five events: loaded, clicked, closed,
		// will load, failed.
		AdFixture.await(() -> ad.events.size() == 5);
		StandInServer.start(Integer.getInteger("http.proxyPort"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdManager.REFRESH_INTERVAL));
		// After the second interval the fetch succeeds, and a newly loaded page replaces the one
		// kept in page.
		AdFixture.await(() -> shadowOf(ad.web).getLastLoadDataWithBaseURL() != page);

		String willLoad = "will load " + AdConfig.getDefaultUrl();
		// "will load" appears once before the failed fetch and once before the fetch that
		// succeeds.
		assertEquals(Arrays.asList("loaded", "clicked", "closed", willLoad,
				"failed NETWORK_ERROR Network Error: HttpConnection", willLoad), ad.events);
	}

	@Test
	public void eachAnimationTypeGivesTheBannerItsHideAndShowAnimations() {
		// Indexed by the ordinal of each AnimationType; null marks a type that gives the banner no
		// animation.
		Class<?>[] kinds = { null, FlipAnimation.class, FlipAnimation.class, AnimationSet.class, AlphaAnimation.class };
		Animation[] started = new Animation[2];
		// The show animation is read when a new ad is loaded, the hide animation when the next
		// load begins.
		ad.adView.setOnAdLoadedListener(() -> started[0] = ad.adView.getAnimation());
		ad.adView.setOnAdWillLoadListener(url -> started[1] = ad.adView.getAnimation());
		for (AdView.AnimationType type : AdView.AnimationType.values()) {
			ad.adView.setAnimationType(type);
			// Clears the previous type's animation, so getAnimation reports only what this type
			// starts.
			ad.adView.clearAnimation();
			// a new ad shows, and a refresh interval later the banner asks for the next one
			shadowOf(ad.web).getWebViewClient().onPageFinished(ad.web, AdConfig.getDefaultUrl());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdManager.REFRESH_INTERVAL));
			Animation show = started[0], hide = started[1];
			if (kinds[type.ordinal()] == null) {
				assertNull(show);
				assertNull(hide);
				continue;
			}
			assertTrue(type.name(), kinds[type.ordinal()].isInstance(show) && kinds[type.ordinal()].isInstance(hide));
			// Both animations last 500 ms; the show decelerates and the hide accelerates.
			assertEquals(500, show.getDuration());
			assertEquals(500, hide.getDuration());
			assertTrue(show.getInterpolator() instanceof DecelerateInterpolator);
			assertTrue(hide.getInterpolator() instanceof AccelerateInterpolator);
		}
	}
}
