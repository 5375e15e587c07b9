package com.obberel.game.pangpangkorea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class PangPangGame extends BaseFrame {

	// 뷰 객체
	private PuzzleBoard gameView = null;

	int playState;
	Toast saveToast;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 is the stage list from menu item 2. Request 0 is settings from menu item 3.
		if (requestCode == 1) {

			if (resultCode == Activity.RESULT_OK) {

				// 리스트맵의 데이터를 가져옴
				app.gameLevel 		 = data.getIntExtra("GAME_LEVEL", 0);
				// A stage picked from the list becomes the current tutorial level and is
				// persisted, so the menu's tutorial button resumes from it.
				playState			 = 1;
				loaded 				 = false;
				app.nowTutorial = app.gameLevel;
				app.savePreferences();

			}

		} else if (requestCode == 0) {

			// 설정에서 돌아오면 앱 데이터 갱신
			app.loadPreferences();
			app.updateBgmVolume();
		}

		// halted was set before launching either child screen. It is cleared after every
		// result, including cancels.
		app.halted = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 레이아웃 설정 후 상위 클래스 메소드 호출
		layoutId         = R.layout.base_empty;
		useDefaultLayout = false;
		super.onCreate(savedInstanceState);

		// 게임 뷰 생성
		gameView     = new PuzzleBoard(this, this);
		// FILL_PARENT is the older name for MATCH_PARENT; the board spans the width and is centred
		// vertically.
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rootLayout.addView(gameView, layoutParams);

		if (app.useNativeLayout) setupAd();
		setContentView(rootLayout);
		if (app.useNativeLayout) showAd();


		saveToast = Toast.makeText(this, R.string.textMsgSaveDone, 200);
		saveToast.setGravity(Gravity.CENTER, 0, 0);

		// 게임 레벨 가져오기
		Bundle extras = getIntent().getExtras();
		app.gameLevel = extras.getInt("GAME_LEVEL");
		// Level 30 (a loaded save) starts in state 12; every other level starts in state 2. This
		// assumes the starting intent carries GAME_LEVEL.
		playState		 = app.gameLevel == 30 ? 12 : 2;
	}

	@Override
	public void onDestroy() {

		// 리소스 해제 (루프 정지)
		if (gameView != null) gameView.renderThread.setRunning(false);
		app.stopBgm();

		// 상위 클래스의 메소드 호출
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 1. 키 이벤트 처리
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back is always consumed here and answered with a non-cancelable quit dialog. The
			// dialog is shown on the UI thread.
			loaded = true;
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setCancelable(false);
			dialog.setTitle(R.string.dialogTitleQuitGame);
			dialog.setPositiveButton(R.string.buttonYes, new ExitDialogListener(this));
			dialog.setNeutralButton(R.string.buttonOptions, new QuitOptionsListener(this));
			dialog.setNegativeButton(R.string.buttonNo, new QuitNoListener(this));
			dialog.create();
			runOnUiThread(new ShowQuitDialogTask(this, dialog));
			return true;
		}

		// 2. 나머지 이벤트 처리
		return super.onKeyDown(keyCode, event);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		// 응답 여부
		boolean handled = false;

		// 수행이 완료되면 handled를 true 로 설정한다

		if (item.getItemId() == 0) {

			playState = 11;

			handled = true;

		} else if (item.getItemId() == 1) {

			playState = 2;
			handled = true;

		} else if (item.getItemId() == 2) {

			// 맵 스테이지 변경
			app.halted = true;
			// Passes the current level and the unlock progress so the list can mark stages. The
			// result comes back as request 1.
			Intent intent = app.createIntent(0, this, ListMap.class, R.layout.list_map, 2);
			intent.putExtra("GAME_LEVEL", app.gameLevel);
			intent.putExtra("UNLOCK_LEVEL", app.tutorialClear);
			startActivityForResult(intent, 1);
			handled = true;

		} else if (item.getItemId() == 3) {

			// 설정 보기
			app.halted = true;
			Intent intent = app.createIntent(1, this, null, 0, 0);
			startActivityForResult(intent, 0);
			handled = true;
		}

		return handled;
	}

	/** 옵션 메뉴: 0 저장, 1 새 게임, 2 스테이지 선택, 3 설정 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.menuSave);
		menu.add(0, 1, 1, R.string.menuNewGame);
		menu.add(0, 2, 2, R.string.menuStage);
		menu.add(0, 3, 3, R.string.buttonSettings);
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {

		// 상위 클래스에서 기본적으로 해야하는 일들을 수행
		boolean handled = super.onPrepareOptionsMenu(menu);

		// 이 블럭의 코드는 onPrepareOptionsMenu 함수가 호출될 때마다
		// 수행된다. 이 블럭의 코드에서 옵션 메뉴를 변경할 수 있다.

		MenuItem item = menu.getItem(1);
		// 레벨에 따라 메뉴 항목 표시 여부 변경

		if (app.gameLevel >= 10) {
			// Levels 10 and above (challenge, survival, loaded game) show item 1 and hide the
			// stage change. Item 0 appears only in playState 3. Tutorial levels below 10 show
			// only the stage change and settings.
			item.setVisible(true);
			menu.getItem(2).setVisible(false);
			menu.getItem(0).setVisible(playState == 3);
		} else {
			item.setVisible(false);
			menu.getItem(2).setVisible(true);
			menu.getItem(0).setVisible(false);
		}

		menu.getItem(3).setVisible(true);

		return handled;
	}


	@Override
	public void openOptionsMenu() {

		// 큰 화면에서도 옵션 메뉴가 열리도록 화면 크기를 잠시 LARGE로 바꿈
		Configuration config = getResources().getConfiguration();
		// On screens larger than LARGE the menu may not open. The size is reported as LARGE just
		// for this call, then restored.
		if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE){
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

}
