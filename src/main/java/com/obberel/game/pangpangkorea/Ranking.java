/*
 * Fetches a ranking list from a server and shows it as a table. onCreate reads the ranking kind
 * from the intent, and buildRequest sets the shared list sizes and the request URL on app. onStart
 * launches the request thread with this screen's handler. Its results come back through
 * onRequestDone, which reads app.responseValues, or through onRequestFailed. The response is a
 * flat array: 100 rows of 5 values each, followed by 3 extra values.
 */
package com.obberel.game.pangpangkorea;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Ranking extends BaseFrame {

	private int rankingType = 0;

	@Override
	public final void buildRequest() {

		// 100 rows of 5 values give listSpecialIndex 500, the first index past the rows; listCount
		// 503 adds the three trailing values at 500 to 502.
		app.listGroupSize = 5;
		app.listPageSize = 100;
		app.listSpecialIndex = app.listPageSize * app.listGroupSize;
		app.listCount = app.listSpecialIndex + 3;
		app.requestKind = 1;

			// rankingType stays 0 when the intent has no "ks_type_ranking" extra. Then no case
			// matches, and requestUrl keeps its previous value before the parameters are added.
			switch (rankingType) {
				case R.id.buttonMaxRoundsChallenge:
					setTitle(getString(R.string.statMaxRoundsChallenge));
					app.requestUrl = "http://ranking.example/pangpang/list_mrc.php?sum=";
					break;
				case R.id.buttonMaxCombosChallenge:
					setTitle(getString(R.string.statMaxCombosChallenge));
					app.requestUrl = "http://ranking.example/pangpang/list_mcc.php?sum=";
					break;
				case R.id.buttonMaxRoundsSurvival:
					setTitle(getString(R.string.statMaxRoundsSurvival));
					app.requestUrl = "http://ranking.example/pangpang/list_mrs.php?sum=";
					break;
				case R.id.buttonMaxCombosSurvival:
					setTitle(getString(R.string.statMaxCombosSurvival));
					app.requestUrl = "http://ranking.example/pangpang/list_mcs.php?sum=";
					break;
			}

		// 요청 URL 생성
		app.requestUrl += app.listPageSize;
		app.requestUrl += "&aid=";
		app.requestUrl += app.getAndroidId();
	}

	@Override
	public final void onRequestDone() {

		// 타이틀 매기기
		String msg = "";

		// An unmatched rankingType leaves the header with no title line.
		switch (rankingType) {
			case R.id.buttonMaxRoundsChallenge:
				msg += getString(R.string.statMaxRoundsChallenge);
				break;
			case R.id.buttonMaxCombosChallenge:
				msg += getString(R.string.statMaxCombosChallenge);
				break;
			case R.id.buttonMaxRoundsSurvival:
				msg += getString(R.string.statMaxRoundsSurvival);
				break;
			case R.id.buttonMaxCombosSurvival:
				msg += getString(R.string.statMaxCombosSurvival);
				break;
		}

		// 내 순위 추가
		msg += "\n";
		msg += getString(R.string.textMsgYourPosition);
		// Index 502 holds the player's position; "0" is shown as the "none" text instead of a
		// number.
		msg = app.responseValues[app.listSpecialIndex + 2].equals("0") ? msg + getString(R.string.textMsgNone) : msg + app.responseValues[app.listSpecialIndex + 2];
		centerText.setText(msg);

		// 어댑터 생성
		ListView listView = (ListView) findViewById(R.id.listviewRanking);
		String[] from = { "rowid", "col_1", "col_2", "col_3", "col_4"};
		int[] to      = { R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5};

		// 리스트 데이터의 개수에 따라서 row 생성
		List<HashMap<String, String>> listItemList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> rowMap;
		// The index steps by 5 over 100 rows; the last row starts at 495 and reads up to 499,
		// stopping short of the trailing values.
		for (int i = 0 ; i < app.listSpecialIndex ; i += app.listGroupSize) {

			// row 생성
			rowMap = new HashMap<String, String>();
			rowMap.put("rowid", app.responseValues[i]);
			rowMap.put("col_1", app.responseValues[i + 1]);
			rowMap.put("col_2", app.responseValues[i + 2]);
			rowMap.put("col_3", app.responseValues[i + 3]);
			rowMap.put("col_4", app.responseValues[i + 4]);

			// row 추가
			listItemList.add(rowMap);
		}

		// 리스트 생성
		SimpleAdapter listAdapter = new SimpleAdapter(this, listItemList, R.layout.z_row_ranking, from, to);
		listView.setAdapter(listAdapter);
	}

	@Override
	public final void onRequestFailed() {
		// On failure only the bottom text changes; the list is left without an adapter.
		bottomText.setText(R.string.textMsgServerError);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 상위 클래스 메소드 호출
		super.onCreate(savedInstanceState);

		// 파라 미터 획득
		Bundle bundle = this.getIntent().getExtras();
		// getInt gives 0 when the key is absent, matching no ranking case.
		if (bundle != null) rankingType = bundle.getInt("ks_type_ranking");

		// 리스트 생성시 수행할 코드들
		buildRequest();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The request runs on every start. The URL was built once in onCreate, so parameters are
		// not appended twice.
		app.startRequestThread(handler, this);
	}
}
