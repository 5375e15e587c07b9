/*
 * Runs mraid commands against a banner that is ready in DEFAULT state, then checks the view tree,
 * the activity's orientation, the started intents and the scripts sent back. Every command goes
 * through AdFixture.run, which also asserts the nativeCallComplete reply. Resize and expand move
 * the web view into the FRAME view and close brings it back; other commands start apps, save a
 * picture or lock the orientation. Views the ad adds are found by the fixed ids below and by the
 * id of the close button.
 */
package net.daum.adam.publisher.impl.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.net.URLEncoder;
import java.util.Arrays;

import net.daum.adam.publisher.impl.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdFixture.ScriptLog.class)
public class MraidCommandTest {

	/**
	 * Ids carried by the views the ad adds: while the ad is moved, FRAME is the web view's parent
	 * and PLACEHOLDER sits inside the AdView, and after close neither PLACEHOLDER nor CONTAINER is
	 * found.
	 */
	private static final int FRAME = 11340818, PLACEHOLDER = 11340304, CONTAINER = 11340561;

	private AdFixture ad;

	@Before
	public void setUp() throws Exception {
		ad = new AdFixture();
		ad.ready();
	}

	@After
	public void tearDown() {
		ad.close();
	}

	private View find(int id) {
		return ad.activity.findViewById(id);
	}

	private RelativeLayout.LayoutParams frame() {
		return (RelativeLayout.LayoutParams) find(FRAME).getLayoutParams();
	}

	private ImageButton closeButton() {
		// The close button is found by an id equal to the system close drawable's resource id.
		return (ImageButton) find(android.R.drawable.ic_menu_close_clear_cancel);
	}

	private Bitmap closeImage() {
		return ((BitmapDrawable) closeButton().getDrawable()).getBitmap();
	}

	private void assertSize(int width, int height, ViewGroup.LayoutParams params) {
		// Compares "WxH" strings, so a failure shows both sizes at once.
		assertEquals(width + "x" + height, params.width + "x" + params.height);
	}

	private void assertMargins(int left, int top, ViewGroup.MarginLayoutParams params) {
		assertEquals(left + "," + top, params.leftMargin + "," + params.topMargin);
	}

	/**
	 * Back in place means DEFAULT state, the web view's parent is the AdView again, and the added
	 * views are gone.
	 */
	private void assertBackInPlace() {
		assertEquals(ViewState.DEFAULT, ad.web.getState());
		assertSame(ad.adView, ad.web.getParent());
		assertNull(find(CONTAINER));
		assertNull(find(PLACEHOLDER));
	}

	private Intent started() {
		return shadowOf(ad.activity).getNextStartedActivity();
	}

	@Test
	public void resizeAndExpandMoveTheAdIntoTheContentRootAndCloseBringsItBack() throws Exception {
		ad.run("setResizeProperties?width=200&height=100");
		ad.run("resize?width=200&height=100");
		assertEquals(ViewState.RESIZED, ad.web.getState());
		assertSame(find(FRAME), ad.web.getParent());
		// The placeholder holds the banner's place in the AdView while the web view is moved out.
		assertSame(ad.adView, find(PLACEHOLDER).getParent());
		assertSize(200, 100, frame());
		ad.run("close");
		assertBackInPlace();

		ad.run("setExpandProperties?width=300&height=400");
		ad.run("expand?width=300&height=400");
		assertEquals(ViewState.EXPANDED, ad.web.getState());
		assertSame(find(FRAME), ad.web.getParent());
		assertSize(300, 400, frame());
		assertNotNull(closeImage());
		ad.run("useCustomClose?useCustomClose=true");
		// With a custom close the button shows no image.
		assertNull(closeImage());
		ad.run("close");
		assertBackInPlace();

		ad.run("expand?url=" + URLEncoder.encode(AdConfig.getDefaultUrl(), "UTF-8"));
		// Expanding with a url opens a second AdamWebView in the frame instead of moving the
		// banner's own view.
		AdamWebView page = (AdamWebView) ((ViewGroup) find(FRAME)).getChildAt(0);
		assertNotSame(ad.web, page);
		AdFixture.await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		ad.run("close");
		// Closing destroys that second view.
		assertTrue(shadowOf(page).wasDestroyCalled());
		assertBackInPlace();
		// The resize and its close fire only "closed"; each expand fires "clicked" and then
		// "closed" when it is closed.
		assertEquals(Arrays.asList("loaded", "closed", "clicked", "closed", "clicked", "closed"), ad.events);
	}

	@Test
	public void commandsThatOpenSomethingStartTheirAppAndTellTheGame() throws Exception {
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/landing"));
		browse.addCategory(Intent.CATEGORY_DEFAULT);
		browse.addCategory(Intent.CATEGORY_BROWSABLE);
		// Without a resolved handler for this browse intent, open would find no app to start.
		ad.resolve(browse);
		ad.run("open?url=http%3A%2F%2F127.0.0.1%2Flanding");
		assertEquals("http://127.0.0.1/landing", started().getDataString());

		ad.run("playVideo?uri=http%3A%2F%2F127.0.0.1%2Fclip.mp4");
		assertEquals("video/*", started().getType());

		ad.run("createCalendarEvent?description=Sale&start=2030-01-02T10%3A00%2B0900&end=2030-01-02T11%3A00%2B0900");
		Intent event = started();
		assertEquals("Sale", event.getStringExtra("title"));
		// 10:00 to 11:00 at the same offset is one hour, 3600000 ms.
		assertEquals(3600000L, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));

		ad.run("makeCall?number=0212345678");
		assertEquals("tel:0212345678", started().getDataString());

		// Registering a handler for the smsto intent lets sendSMS start; with a recipient the
		// number goes in "address", otherwise only "sms_body" is checked.
		ad.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:+82xxxxxxxx")));
		ad.run("sendSMS?recipient=01012345678&body=hi");
		assertEquals("01012345678", started().getStringExtra("address"));
		ad.run("sendSMS?body=hi");
		assertEquals("hi", started().getStringExtra("sms_body"));

		// an app link for an app that is not installed opens its market page
		ad.run("open?url=" + URLEncoder.encode("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end", "UTF-8"));
		// The package named in the intent link becomes the market details id.
		assertEquals("market://details?id=com.example.scanner", started().getDataString());

		ad.run("storePicture?uri=" + URLEncoder.encode(AdConfig.getDefaultUrl().replace("banner", "image.png"), "UTF-8"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Button save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// The save button turns enabled only when the image download has finished.
		AdFixture.await(save::isEnabled);
		save.performClick();
		AdFixture.await(() -> !dialog.isShowing() && ad.events.contains("closed"));
		// A single insert into the content resolver is the stored picture.
		assertEquals(1, shadowOf(ad.activity.getContentResolver()).getInsertStatements().size());

		ad.run("unknownCommand?x=1");
		// An unknown command is answered with an error event naming it.
		assertTrue(AdFixture.ScriptLog.urls.contains(
				"javascript:window.mraidbridge.fireErrorEvent(\"Unsupported Command\", \"unknownCommand\");"));
		// Eight "clicked": open, playVideo, the calendar event, the call, two SMS, the market page
		// and the stored picture; "closed" comes from the picture dialog.
		assertEquals(Arrays.asList("loaded", "clicked", "clicked", "clicked", "clicked", "clicked", "clicked", "clicked", "clicked", "closed"),
				ad.events);
	}

	@Test
	public void resizeKeepsTheAdOnScreenWhenAskedAndPlacesTheCloseArea() {
		ad.run("resize?width=200&height=100&offsetX=200&offsetY=500");
		// With offscreen allowed the offsets are used as margins as they stand.
		assertMargins(200, 500, frame());
		assertMargins(139, 11, (FrameLayout.LayoutParams) closeButton().getLayoutParams());

		// the close area moves only with a new size
		ad.run("resize?width=150&height=80&offsetX=200&offsetY=500&allowOffscreen=false&customClosePosition=top-left");
		// The screen area is 320x470, as the zero-size expand shows, so the 150x80 ad is pulled
		// back to 320 - 150 = 170 and 470 - 80 = 390.
		assertMargins(170, 390, frame());
		assertMargins(11, 11, (FrameLayout.LayoutParams) closeButton().getLayoutParams());

		// wider than the screen: anchored on the side of the close area
		ad.run("resize?width=400&height=100&allowOffscreen=false&customClosePosition=bottom-right");
		// The 400-wide ad keeps its right edge on the 320 screen edge: 320 - 400 = -80.
		assertMargins(-80, 0, frame());
		assertMargins(339, 39, (FrameLayout.LayoutParams) closeButton().getLayoutParams());

		// a new height alone moves it too
		ad.run("resize?width=400&height=200&allowOffscreen=false&customClosePosition=bottom-center");
		assertMargins(175, 139, (FrameLayout.LayoutParams) closeButton().getLayoutParams());

		// Back closes the ad when the key is released, and is the activity's again once it is closed
		assertTrue(ad.web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(ViewState.RESIZED, ad.web.getState());
		assertTrue(ad.web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertBackInPlace();
		// Once closed, the web view no longer consumes Back.
		assertFalse(ad.web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		ad.run("resize?width=-5&height=-5");
		// Negative sizes are clamped to 0.
		assertSize(0, 0, frame());

		ad.run("resize?width=100");
		// A resize with a width but no height gets this error event.
		assertTrue(AdFixture.ScriptLog.urls.contains("javascript:window.mraidbridge.fireErrorEvent("
				+ "\"width and height must be needed\", \"mraid.resize()\");"));
	}

	@Test
	public void expandTakesTheMaxSizeForZeroAndFollowsThePortraitScreen() {
		ad.run("expand?width=0&height=0");
		// A zero width and height mean the largest size, 320x470.
		assertSize(320, 470, frame());
		ad.run("close");
		ad.run("expand?width=300&height=200");
		// A requested 300 wide and 200 high comes out 200x300 on the portrait screen.
		assertSize(200, 300, frame());
	}

	@Test
	public void orientationPropertiesLockTheActivityAndCloseRestoresIt() {
		ad.run("setOrientationProperties?allowOrientationChange=false&forceOrientation=landscape");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ad.activity.getRequestedOrientation());
		ad.run("setOrientationProperties?allowOrientationChange=true&forceOrientation=none");
		// Allowing changes again with no forced orientation unlocks the activity to UNSPECIFIED.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ad.activity.getRequestedOrientation());

		shadowOf(ad.activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		ad.run("setOrientationProperties?allowOrientationChange=false");
		// Without forceOrientation the lock follows the current rotation, and ROTATION_270 maps to
		// reverse landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ad.activity.getRequestedOrientation());
		ad.run("expand");
		ad.run("close");
		// Close restores the orientation the fixture gave the activity, not any of the locks set
		// above.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, ad.activity.getRequestedOrientation());
	}

	@Test
	public void savingAPictureOffersFiveRetriesThenGivesUp() throws Exception {
		String missing = AdConfig.getDefaultUrl().replace("banner", "missing.png");
		// The missing image makes every download fail; failureMessage and cancelMessage replace
		// the dialog's texts.
		ad.run("storePicture?uri=" + URLEncoder.encode(missing, "UTF-8") + "&failureMessage=failed&cancelMessage=gave+up");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Button retry = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// The retry is offered five times, each time with the failure message, and the dialog
		// re-enables the button after each failed attempt.
		for (int i = 0; i < 5; i++) {
			AdFixture.await(retry::isEnabled);
			assertEquals("failed", shadowOf(dialog).getMessage().toString());
			retry.performClick();
		}
		AdFixture.await(() -> "gave up".equals(String.valueOf(shadowOf(dialog).getMessage())));
		// After the fifth retry fails, the dialog shows the cancel message and the button stays
		// disabled.
		assertFalse(retry.isEnabled());
	}
}
