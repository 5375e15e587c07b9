/*
 * Drives the Statistics activity under Robolectric and checks what it shows and what it does
 * against a local ranking server. Each test starts from start(), which gives the app a fixed
 * Android id and starts StandInServer, and tearDown stops that server again. Helpers open the
 * activity through the app's createIntent, type into and click the name dialog, and press the
 * upload button. Because the upload answers from another thread through the main looper,
 * uploadAndWait polls with await until a toast appears. The tests cover the shown records, the
 * name dialog and its filter, an accepted upload, a server that is down, a server that refuses the
 * name, and the update and link buttons.
 */
package com.obberel.game.pangpangkorea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	/**
	 * Written into the secure settings as the Android id; the upload sends it, and
	 * StandInServer.player(AID) looks up the stored row by it.
	 */
	static final String AID = "device-1";
	/**
	 * A fresh reference is taken in each setUp; tests write its fields before open() so the
	 * activity finds them when it is created.
	 */
	ApplicationDefine app;

	@Before
	public void setUp() throws Exception {
		app = start();
	}

	/** The application with its device id, and the ranking server running. */
	static ApplicationDefine start() throws Exception {
		ApplicationDefine app = (ApplicationDefine) RuntimeEnvironment.getApplication();
		// Set before any activity starts, so the id the upload reads is AID.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, AID);
		// The port comes from the http.proxyPort system property, the property Java's URL
		// connections use for an HTTP proxy.
		StandInServer.start(Integer.getInteger("http.proxyPort"));
		return app;
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/** Waits, with real time for UploadStatusThread, until the main looper has done what it asks. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s in all; each round idles the main looper so work
		// posted back from the upload thread runs.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more, so a condition that became true in the last round still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** What the game's upload sends, sent straight to the ranking server. */
	static void upload(String aid, String name, int mrc, int mcc, int mrs, int mcs) throws Exception {
		try (InputStream in = new URL("http://ranking.example/game/insert.php?aid=" + aid + "&name=" + name
				+ "&lo=KR&pay=free&mrc=" + mrc + "&mcc=" + mcc + "&mrs=" + mrs + "&mcs=" + mcs).openStream()) {
			in.readAllBytes();
		}
	}

	static Statistics open() {
		ApplicationDefine app = (ApplicationDefine) RuntimeEnvironment.getApplication();
		// setup() takes the activity through create, start and resume, so every view is filled
		// before it is returned.
		return Robolectric.buildActivity(Statistics.class, app.createIntent(2, app, null, 0, 0)).setup().get();
	}

	static String text(Statistics s, int id) {
		// The id must name a TextView; its current text comes back as a plain String.
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	/**
	 * Presses no dialog button, so the caller chooses OK or Cancel through click.
	 */
	AlertDialog nameDialog(Statistics s, String typed) {
		s.findViewById(R.id.buttonName).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.username_edit)).setText(typed);
		return dialog;
	}

	/** Clicks a button of the dialog; the dialog hands the click on through the main looper. */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Without this idle the dialog's listener would not yet have run, and the checks would
		// still see the old name.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void uploadAndWait(Statistics s) throws InterruptedException {
		// Clears earlier toasts, so await waits for this upload's toast and not for one left over
		// from an earlier upload.
		ShadowToast.reset();
		s.findViewById(R.id.buttonLeft).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void showsNameTotalsRecordsAndVersion() {
		app.username = "Kim";
		app.totalGames = 12;
		app.totalRounds = 34;
		app.maxRoundsChallenge = 5;
		app.maxCombosChallenge = 7;
		app.maxRoundsSurvival = 6;
		app.maxCombosSurvival = 3;
		Statistics s = open();
		String[] shown = { text(s, R.id.yourName), text(s, R.id.totalGames), text(s, R.id.totalRounds),
				text(s, R.id.maxRoundsChallenge), text(s, R.id.maxCombosChallenge), text(s, R.id.maxRoundsSurvival),
				text(s, R.id.maxCombosSurvival), text(s, R.id.statNowVersion) };
		// Each record comes back as the decimal string of the value set above, in the same order.
		assertArrayEquals(new String[] { "Kim", "12", "34", "5", "7", "6", "3", "1.0" }, shown);
	}

	@Test
	public void nameDialogOkStoresTheNameAndCancelKeepsIt() {
		Statistics s = open();
		AlertDialog dialog = nameDialog(s, "Lee");
		assertEquals(s.getString(R.string.dialogTitleEYN), shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Lee", text(s, R.id.yourName));
		// Reloading the preferences shows that OK stored the name, not only that it set the field.
		app.loadPreferences();
		assertEquals("Lee", app.username);

		// Cancel leaves both the label and the field at the name OK stored.
		click(nameDialog(s, "Park"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Lee", text(s, R.id.yourName));
		assertEquals("Lee", app.username);
	}

	@Test
	public void uploadKeepsTheRecordsOnTheServerOrShowsTheServerError() throws Exception {
		app.username = "Kim Lee";
		app.maxRoundsChallenge = 5;
		app.maxCombosChallenge = 7;
		app.maxRoundsSurvival = 6;
		app.maxCombosSurvival = 3;
		Statistics s = open();
		uploadAndWait(s);
		// The latest dialog is the progress dialog the upload opened; by the time the toast shows,
		// it must already be dismissed.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(s.getString(R.string.textMsgUploading), shadowOf((ProgressDialog) progress).getMessage().toString());
		assertFalse(progress.isShowing());
		assertEquals(s.getString(R.string.textMsgUploadOk), ShadowToast.getTextOfLatestToast());
		// The row holds the name with its space intact, the country of the default locale, "free",
		// then the four records in the order 5, 7, 6, 3 set above.
		assertArrayEquals(new String[] { "Kim Lee", Locale.getDefault().getCountry(), "free", "5", "7", "6", "3" }, StandInServer.player(AID));

		// With the server gone the next upload cannot connect, and it must end in the server error
		// toast.
		StandInServer.stop();
		uploadAndWait(s);
		assertEquals(s.getString(R.string.textMsgServerError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateHistoryAndTheLinkButtons() {
		Statistics s = open();
		s.findViewById(R.id.buttonUpdateHistory).performClick();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals(s.getString(R.string.updateTitle), shadowOf(update).getTitle().toString());
		assertEquals(s.getString(R.string.updateString), ((TextView) shadowOf(update).getView()).getText().toString());
		assertEquals(s.getString(R.string.updateConfirm), update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		s.findViewById(R.id.buttonSendEmail).performClick();
		// getNextStartedActivity hands back started intents in order, so each button's intent is
		// read right after its click.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in its EXTRA_INTENT extra.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertArrayEquals(new String[] { s.getString(R.string.obberelEmail) }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(s.getString(R.string.statEmailSubject), email.getStringExtra(Intent.EXTRA_SUBJECT));

		s.findViewById(R.id.buttonMoreGames).performClick();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(s.getString(R.string.obberelMarket), market.getDataString());
		s.findViewById(R.id.buttonGoBlog).performClick();
		assertEquals(s.getString(R.string.obberelBlog), shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void nameFilterCutsLongNamesDropsMarksAndFillsEmptyWithAnonymous() {
		Statistics s = open();
		app.username = "Kim";
		click(nameDialog(s, ""), DialogInterface.BUTTON_POSITIVE);
		// An empty name is stored as the app's anonymous string.
		assertEquals(s.getString(R.string.anonymous), app.username);
		// cut to 30 first, then the marks go: the last three are lost though the marks make room
		click(nameDialog(s, "a\"b&c,d" + "0123456789012345678901234X"), DialogInterface.BUTTON_POSITIVE);
		// The typed text is 7 + 26 = 33 characters; the cut to 30 keeps 23 digits, and dropping
		// the three marks leaves "abcd" plus those 23 digits, 27 characters.
		assertEquals("abcd01234567890123456789012", app.username);
		assertEquals(app.username, text(s, R.id.yourName));
	}

	@Test
	public void serverRefusingTheUploadShowsTheServerError() throws Exception {
		// only marks: the filter leaves an empty name, which the ranking server refuses with "e"
		Statistics s = open();
		click(nameDialog(s, "&,\""), DialogInterface.BUTTON_POSITIVE);
		// Every character is a mark, so the filter leaves an empty string and the anonymous
		// fallback does not apply.
		assertEquals("", app.username);
		uploadAndWait(s);
		// The raw reply is kept in responseText; a reply other than success gets the same server
		// error toast as a failed connection.
		assertEquals("e", app.responseText);
		assertEquals(s.getString(R.string.textMsgServerError), ShadowToast.getTextOfLatestToast());
		// The refused upload stores no row for AID.
		assertNull(StandInServer.player(AID));
	}
}
