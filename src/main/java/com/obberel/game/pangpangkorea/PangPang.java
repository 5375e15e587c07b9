/*
 * Shows the game's title screen and sends the player to the game, settings or records screens.
 * onCreate draws a background, a centred title image and seven buttons. The first time it runs
 * after an install or update, it shows a notice once. updateButtonStates enables or disables
 * buttons from the app's saved state; onResume reloads that state and runs it again, so buttons
 * reflect changes made on other screens. onClick turns each button into an intent; every game-mode
 * button starts PangPangGame with a different GAME_LEVEL extra.
 */
package com.obberel.game.pangpangkorea;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PangPang extends BaseFrame {

	// 버튼
	private BaseButton loadButton, tutorialButton, survivalButton, challengeButton;
	private BaseButton statisticsButton, settingsButton, exitButton;
	// 타이틀 이미지
	private ImageView titleImage;

	/**
	 * Challenge and survival unlock only when tutorialClear is exactly 10; any other value keeps
	 * them locked. Each branch sets both clickability and the drawn state so the two never
	 * disagree.
	 */
	private void updateButtonStates() {

		// 저장 파일 여부
		if (app.saveFileExists) {
			loadButton.setEnabled(true);
			loadButton.setNormalState();
		} else {
			loadButton.setEnabled(false);
			loadButton.setDisabledState();
		}

		// 튜토리얼 완료 여부
		if (app.tutorialClear == 10) {
			challengeButton.setEnabled(true);
			challengeButton.setNormalState();
			survivalButton.setEnabled(true);
			survivalButton.setNormalState();
		} else {
			challengeButton.setEnabled(false);
			challengeButton.setDisabledState();
			survivalButton.setEnabled(false);
			survivalButton.setDisabledState();
		}
	}

	@Override
	public void onClick(View view) {

		Intent intent = null;

		// Exit is tested before the switch because it only finishes this activity and starts
		// nothing.
		if (view.getId() == R.id.buttonExit) {

			// 앱 종료
			finish();

		} else {

			switch (view.getId()) {
				case R.id.buttonLoad:

					// 불러오기 (저장 여부 해제)
					app.saveFileExists = false;
					// The save flag is cleared and persisted before the game starts, so a save can
					// be loaded only once. When the player returns, onResume reads false and
					// disables this button.
					app.savePreferences();

					intent = app.createIntent(0, this, PangPangGame.class, 0, 0);
					// Level 30 marks a loaded game; PangPangGame checks for 30 to pick its
					// starting playState.
					intent.putExtra("GAME_LEVEL", 30);
					break;

				case R.id.buttonTutorial:

					// 튜토리얼 스테이지 시작
					intent = app.createIntent(0, this, PangPangGame.class, 0, 0);
					// The tutorial resumes at app.nowTutorial rather than at a fixed level.
					intent.putExtra("GAME_LEVEL", app.nowTutorial);
					break;

				case R.id.buttonSurvival:

					// 서바이벌 시작
					intent = app.createIntent(0, this, PangPangGame.class, 0, 0);
					intent.putExtra("GAME_LEVEL", 20);
					break;

				case R.id.buttonChallenge:

					// 챌린지 시작
					intent = app.createIntent(0, this, PangPangGame.class, 0, 0);
					intent.putExtra("GAME_LEVEL", 10);
					break;

				case R.id.buttonSettings:

					// 설정
					intent = app.createIntent(1, this, null, 0, 0);
					break;

				case R.id.buttonStatistics:

					// 기록보기
					intent = app.createIntent(2, this, null, 0, 0);
					break;
			}

			// 액티비티 시작
			if (view.getId() != R.id.buttonExit) {
				startActivity(intent);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 레이아웃 설정 후 상위 클래스의 메소드 호출
		layoutId         = R.layout.base_empty;
		useDefaultLayout = false;
		super.onCreate(savedInstanceState);

		// 배경 이미지
		rootLayout.setBackgroundDrawable(app.loadDrawable("bg_title.png"));

		// 타이틀
		titleImage = new ImageView(this);
		titleImage.setImageDrawable(app.loadDrawable("title.png"));
		// The title is 300x140 scaled units. Its left margin centres it: for displayWidth 720 and
		// scaleFactor 1.5, the width is 450 and the margin is (720 - 450) / 2 = 135. Its top sits
		// 240 scaled units above the screen's middle.
		layoutParams = new RelativeLayout.LayoutParams((int)(300.0f * app.scaleFactor), (int)(140.0f * app.scaleFactor));
		layoutParams.setMargins((int)((app.displayWidth - (300.0f * app.scaleFactor)) / 2.0f), (int)(app.displayHeight / 2 - (240.0f * app.scaleFactor)), 0, 0);
		rootLayout.addView(titleImage, layoutParams);

		// 0. 불러오기
		loadButton = createButton(this, R.id.buttonLoad, R.string.buttonLoad, 0, -100);

		// 1. 튜토리얼 시작
		tutorialButton = createButton(this, R.id.buttonTutorial, R.string.buttonTutorial, 1, - 40);

		// 2. 챌린지 시작
		challengeButton = createButton(this, R.id.buttonChallenge, R.string.buttonChallenge, 2, - 40);

		// 3. 서바이벌 시작
		survivalButton = createButton(this, R.id.buttonSurvival, R.string.buttonSurvival, 1, 20);

		// 4. 기록 보기
		statisticsButton = createButton(this, R.id.buttonStatistics, R.string.buttonStatistics, 2, 20);

		// 5. 설정 보기
		settingsButton = createButton(this, R.id.buttonSettings, R.string.buttonSettings, 1, 80);

		// 6. 종료하기
		exitButton = createButton(this, R.id.buttonExit, R.string.buttonExit, 2, 80);

		// setupAd runs before the layout is attached and showAd after it.
		setupAd();
		setContentView(rootLayout);
		showAd();

		updateButtonStates();


		// 업데이트 체크
		final SharedPreferences pref = getSharedPreferences("VER", Context.MODE_PRIVATE);
		// Any exception here is swallowed, so a failed lookup just skips the update notice.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			int installedVersionCode = info.versionCode;
			int pastVerCode = pref.getInt("version", 0);
			// With no stored key, pastVerCode is 0, so a fresh install always shows the notice. If
			// 3 is stored and 4 is installed, the dialog shows and 4 is saved, so it won't show
			// again until the next update.
			if (pastVerCode < installedVersionCode) {
				// 새로 설치하거나 업데이트
				final TextView txt = new TextView(this);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txt.setTextColor(Color.WHITE);
				txt.setText(R.string.updateString);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.updateTitle)
					   .setView(txt)
					   .setPositiveButton(R.string.updateConfirm, null)
					   .show();
				SharedPreferences.Editor e = pref.edit();
				e.putInt("version", installedVersionCode);
				e.commit();
			}
		} catch (Exception e) { }
	}

	@Override
	public void onResume() {

		super.onResume();

		// 데이터 로드
		app.loadPreferences();

		// 버튼 상태 업데이트
		updateButtonStates();
	}
}
