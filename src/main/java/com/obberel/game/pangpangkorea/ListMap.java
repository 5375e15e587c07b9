/*
 * Lists the stage titles from the stageTitles array, marking each as open or locked by comparing
 * its index with UNLOCK_LEVEL. Tapping an open row finishes with RESULT_OK and the row index as
 * GAME_LEVEL.
 */
package com.obberel.game.pangpangkorea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 튜토리얼 스테이지 목록: 열린 스테이지를 고르면 GAME_LEVEL 로 돌려준다
 */
public class ListMap extends BaseFrame implements AdapterView.OnItemClickListener {

    int gameLevel;
    int unlockLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gameLevel   = getIntent().getIntExtra("GAME_LEVEL", 0);
        // The default of 1 opens only the first stage.
        unlockLevel = getIntent().getIntExtra("UNLOCK_LEVEL", 1);
        centerText.setText(R.string.menuStage);

        ArrayList<MapItem> items = new ArrayList<MapItem>();
        String[] titles = getResources().getStringArray(R.array.stageTitles);
        for (int i = 0; i < titles.length; i++) {
            // An index below unlockLevel means open: with unlockLevel 3, rows 0, 1 and 2 are open
            // and the rest locked.
            items.add(new MapItem(this, titles[i], getString(i < unlockLevel ? R.string.textStageOpen : R.string.textStageLocked)));
        }
        ListView list = (ListView) findViewById(R.id.listviewMap);
        list.setAdapter(new MapListAdapter(this, this, items));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Locked rows are ignored, and the list stays open with no result set.
        if (position < unlockLevel) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("GAME_LEVEL", position));
            finish();
        }
    }
}
