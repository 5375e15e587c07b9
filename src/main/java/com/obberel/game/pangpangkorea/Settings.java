/*
 * Lets the player change sound and vibration settings by writing straight into the app's fields.
 * onCreate looks up the toggle and seven radios, registers this activity as their click listener,
 * and checks the widgets that match followSystemSound, soundVolume and vibrationEnabled. onClick
 * then updates those fields on each tap. Clicks are first passed to super.onClick, which handles
 * the shared buttons labelled Apply and Cancel here.
 */
package com.obberel.game.pangpangkorea;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ToggleButton;

public class Settings extends BaseFrame {

	// 뷰 위젯
	private ToggleButton followSystemToggle;
	private RadioButton  soundOffRadio, sound25Radio, sound50Radio, sound75Radio, sound100Radio;
	private RadioButton  vibrationOffRadio, vibrationOnRadio;

	@Override
	public void onClick(View view) {

		// 버튼 처리
		super.onClick(view);

		// 토글 버튼 처리
		switch (view.getId()) {
			// The field is flipped rather than read from the toggle. It stays in step only because
			// onCreate set the toggle from the same field.
			case R.id.tbFollowSystem:   app.followSystemSound = !app.followSystemSound; break;
			// Either vibration radio lands here; only the On radio sets true.
			case R.id.radioVibrationOff: case R.id.radioVibrationOn: app.vibrationEnabled = view.getId() == R.id.radioVibrationOn; break;
			case R.id.radioSoundOff: case R.id.radioSound25: case R.id.radioSound50: case R.id.radioSound75: case R.id.radioSound100:
				// The radio's place among the five gives the volume. For example, radioSound50 is
				// third, giving 0.5.
				app.soundVolume = java.util.Arrays.asList(R.id.radioSoundOff, R.id.radioSound25, R.id.radioSound50, R.id.radioSound75, R.id.radioSound100).indexOf(view.getId()) * 0.25f;
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 상위 클래스 메소드 호출
		super.onCreate(savedInstanceState);

		// 위젯 획득
		followSystemToggle = (ToggleButton)findViewById(R.id.tbFollowSystem);
		soundOffRadio      = (RadioButton)findViewById(R.id.radioSoundOff);
		sound25Radio       = (RadioButton)findViewById(R.id.radioSound25);
		sound50Radio       = (RadioButton)findViewById(R.id.radioSound50);
		sound75Radio       = (RadioButton)findViewById(R.id.radioSound75);
		sound100Radio      = (RadioButton)findViewById(R.id.radioSound100);
		vibrationOffRadio  = (RadioButton)findViewById(R.id.radioVibrationOff);
		vibrationOnRadio   = (RadioButton)findViewById(R.id.radioVibrationOn);

		// 리스너 설정
		followSystemToggle.setOnClickListener(this);
		soundOffRadio.setOnClickListener(this);
		sound25Radio.setOnClickListener(this);
		sound50Radio.setOnClickListener(this);
		sound75Radio.setOnClickListener(this);
		sound100Radio.setOnClickListener(this);
		vibrationOffRadio.setOnClickListener(this);
		vibrationOnRadio.setOnClickListener(this);

		// 초기화
		followSystemToggle.setChecked(app.followSystemSound);
		// Exact float comparisons work because onClick stores only exact multiples of 0.25. Any
		// other stored value falls through to the 100 radio.
		if (app.soundVolume == 0.00f) { soundOffRadio.toggle(); }
		else if (app.soundVolume == 0.25f) { sound25Radio.toggle(); }
		else if (app.soundVolume == 0.50f) { sound50Radio.toggle(); }
		else if (app.soundVolume == 0.75f) { sound75Radio.toggle(); }
		else { sound100Radio.toggle(); }
		if (app.vibrationEnabled) { vibrationOnRadio.toggle(); } else { vibrationOffRadio.toggle(); }
		leftButton.setText(R.string.buttonApply);
		rightButton.setText(R.string.buttonCancel);
	}

}
