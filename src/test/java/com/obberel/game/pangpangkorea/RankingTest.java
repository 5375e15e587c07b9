/*
 * Checks that the Statistics screen's four ranking buttons open Ranking lists filled from the
 * ranking server that StatisticsTest.start sets up. Entries are uploaded first, and the rank
 * helper clicks a button and builds the Ranking activity it starts. The helper then waits until
 * the centre or bottom label holds text. Rows are read back through the list adapter, and the
 * response array held by ApplicationDefine shows whether a reply was taken as a full list.
 */
package com.obberel.game.pangpangkorea;

import static com.obberel.game.pangpangkorea.StatisticsTest.AID;
import static com.obberel.game.pangpangkorea.StatisticsTest.await;
import static com.obberel.game.pangpangkorea.StatisticsTest.open;
import static com.obberel.game.pangpangkorea.StatisticsTest.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	ApplicationDefine app;

	@Before
	public void setUp() throws Exception {
		// The application comes from StatisticsTest.start, which also starts the server.
		app = StatisticsTest.start();
	}

	@After
	public void tearDown() {
		// The server is stopped after every test so the next one starts from an empty one.
		StandInServer.stop();
	}

	/** Clicks a ranking button on Statistics and opens the Ranking it asks for, once its list is in. */
	Ranking rank(Statistics s, int button) throws InterruptedException {
		s.findViewById(button).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		Ranking r = Robolectric.buildActivity(Ranking.class, next).setup().get();
		// The list arrives asynchronously, so the test waits until either label has text: the
		// centre one for a position, the bottom one for an error.
		await(() -> r.centerText.length() > 0 || r.bottomText.length() > 0);
		return r;
	}

	static String[] row(Ranking r, int index) {
		ListView list = (ListView) r.findViewById(R.id.listviewRanking);
		View row = list.getAdapter().getView(index, null, list);
		int[] ids = { R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5 };
		String[] texts = new String[ids.length];
		// The five cells are the rank, the name, the ranked value, its paired value and the
		// country code.
		for (int i = 0; i < ids.length; i++) texts[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
		return texts;
	}

	@Test
	public void eachRankingButtonShowsItsRankedListFromTheServer() throws Exception {
		upload("other", "Kim", 9, 1, 2, 8);
		Statistics s = open();
		String position = "\nYour position: ";
		Ranking r = rank(s, R.id.buttonMaxRoundsChallenge);
		// Before this device uploads anything, its position reads as none.
		assertEquals(s.getString(R.string.statMaxRoundsChallenge) + position + s.getString(R.string.textMsgNone),
				r.centerText.getText().toString());

		upload(AID, "Lee", 5, 7, 6, 3);
		int[] buttons = { R.id.buttonMaxRoundsChallenge, R.id.buttonMaxCombosChallenge, R.id.buttonMaxRoundsSurvival, R.id.buttonMaxCombosSurvival };
		int[] titles = { R.string.statMaxRoundsChallenge, R.string.statMaxCombosChallenge, R.string.statMaxRoundsSurvival, R.string.statMaxCombosSurvival };
		// Lee's values beat Kim's in the second and third lists only: 7 beats 1 and 6 beats 2, but
		// 5 loses to 9 and 3 to 8. That puts this device at ranks 2, 1, 1 and 2.
		String[] ranks = { "2", "1", "1", "2" };
		String[][] tops = { { "1", "Kim", "9", "1", "KR" }, { "1", "Lee", "7", "5", "KR" }, { "1", "Lee", "6", "3", "KR" }, { "1", "Kim", "8", "2", "KR" } };
		for (int i = 0; i < buttons.length; i++) {
			r = rank(s, buttons[i]);
			assertEquals(s.getString(titles[i]), r.getTitle().toString());
			assertEquals(s.getString(titles[i]) + position + ranks[i], r.centerText.getText().toString());
			// The adapter always offers 100 rows, and rows past the two entries are blank.
			assertEquals(100, ((ListView) r.findViewById(R.id.listviewRanking)).getAdapter().getCount());
			assertArrayEquals(tops[i], row(r, 0));
			assertEquals("2", row(r, 1)[0]);
			assertArrayEquals(new String[] { "", "", "", "", "" }, row(r, 2));
		}

		// With the server gone, the reply fails: the error goes to the bottom label and the
		// position label stays empty.
		StandInServer.stop();
		r = rank(s, R.id.buttonMaxCombosSurvival);
		assertEquals(s.getString(R.string.textMsgServerError), r.bottomText.getText().toString());
		assertEquals("", r.centerText.getText().toString());
	}

	@Test
	public void onlyAFullListFillsTheLabels() throws Exception {
		Ranking r = rank(open(), R.id.buttonMaxRoundsChallenge);
		// A full list gives 503 response values.
		assertEquals(503, app.responseValues.length);
		// a list of another length, and the server's "e" for a list it does not have
		for (String key : new String[] { "list_mrc.php?sum=99", "list_xyz.php?sum=100" }) {
			app.requestUrl = "http://ranking.example/pangpang/" + key + "&aid=" + AID;
			// Each of these replies must leave responseValues null, not a partly filled list.
			r.sendRequest();
			assertNull(key, app.responseValues);
		}
	}
}
