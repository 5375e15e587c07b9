package com.obberel.game.pangpangkorea;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.socdm.adgeneration.ADG;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.daum.adam.publisher.AdView;

/**
 * 모든 화면의 기본 클래스: 레이아웃, 버튼, 광고, 통신 처리
 */
public class BaseFrame extends Activity implements View.OnClickListener {

	ApplicationDefine app;
	// 레이아웃: layoutId 가 0 이면 인텐트의 LAYOUT_ID 를 쓴다
	int layoutId;
	boolean useDefaultLayout = true;
	RelativeLayout rootLayout;
	RelativeLayout.LayoutParams layoutParams;
	// 기본 레이아웃의 뷰
	TextView centerText, bottomText;
	Button leftButton, rightButton;
	ProgressHandler handler;
	boolean loaded;
	boolean paused;
	// 광고
	private AdView adView;
	private ADG adGenView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationDefine) getApplication();
		handler = new ProgressHandler(this);
		// A subclass that sets layoutId before calling super.onCreate overrides the intent's
		// LAYOUT_ID.
		if (layoutId == 0) layoutId = getIntent().getIntExtra("LAYOUT_ID", 0);
		rootLayout = (RelativeLayout) getLayoutInflater().inflate(layoutId, null);
		// The layout must contain these four ids, or the listener calls below throw. With
		// useDefaultLayout false the subclass calls setContentView itself, and these fields stay
		// null.
		if (useDefaultLayout) {
			setContentView(rootLayout);
			centerText  = (TextView) findViewById(R.id.centerText);
			bottomText  = (TextView) findViewById(R.id.bottomText);
			leftButton  = (Button) findViewById(R.id.buttonLeft);
			rightButton = (Button) findViewById(R.id.buttonRight);
			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	/** 기본 버튼: 왼쪽은 설정을 저장하고, 오른쪽은 저장된 설정으로 되돌린 뒤 닫는다 */
	@Override
	public void onClick(View view) {
		// Left stores the app's current fields. Right reads the stored values back, dropping
		// unsaved changes.
		if (view.getId() == R.id.buttonLeft) {
			app.savePreferences();
			finish();
		} else if (view.getId() == R.id.buttonRight) {
			app.loadPreferences();
			finish();
		}
	}

	/**
	 * 버튼을 만들어 rootLayout 에 둔다. column 0 은 가운데, 1 은 왼쪽, 2 는 오른쪽 열이고 y 는 화면
	 * 가운데로부터의 디자인 단위 거리다.
	 */
	BaseButton createButton(Context context, int id, int stringId, int column, int y) {
		BaseButton button = new BaseButton(context);
		button.setId(id);
		button.setText(stringId);
		button.setOnClickListener(this);
		int width = (int) (130 * app.scaleFactor);
		// Columns are 130 wide with a 20-unit gap between left and right. On a 720-wide screen at
		// scale 2.25, column 0 starts at 360 - 146 = 214 px.
		int x = app.displayWidth / 2 + (int) ((column == 0 ? -65 : column == 1 ? -140 : 10) * app.scaleFactor);
		layoutParams = new RelativeLayout.LayoutParams(width, (int) (50 * app.scaleFactor));
		layoutParams.setMargins(x, app.displayHeight / 2 + (int) (y * app.scaleFactor), 0, 0);
		rootLayout.addView(button, layoutParams);
		return button;
	}

	/** 광고 뷰를 만들고 게임의 리스너를 등록한다 */
	void setupAd() {
		adView = new AdView(this);
		adView.setOnAdClickedListener(new AdClickedListener(this));
		adView.setOnAdClosedListener(new AdClosedListener(this));
		adView.setOnAdFailedListener(new AdFailedListener(this));
		adView.setOnAdLoadedListener(new AdLoadedListener(this));
		adView.setOnAdWillLoadListener(new AdWillLoadListener(this));
		adView.setAnimationType(AdView.AnimationType.FLIP_HORIZONTAL);
		adGenView = new ADG(this);
		adGenView.setAdListener(new AdGenListener(this));
	}

	/** 광고를 화면 아래에 붙이고 시작한다 */
	void showAd() {
		// Height is 50dp (screenDensity), matching the room useNativeLayout checks. setupAd must
		// run first, or both views are null. Both views share the same bottom spot, and only
		// adGenView is started.
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (50 * app.screenDensity));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(adGenView, layoutParams);
		rootLayout.addView(adView, layoutParams);
		adGenView.start();
	}

	// ProgressHandler 가 부르는 통신 단계별 처리: 서브 클래스에서 Override 한다
	public void buildRequest() {
	}

	public void onRequestDone() {
	}

	public void onRequestFailed() {
	}

	/**
	 * UploadStatusThread 에서 app.requestUrl 을 요청한다. requestKind 1 은 listCount 개의 값을
	 * responseValues 에 (실패하면 null), 0 은 응답을 responseText 에 (실패하면 "e") 넣는다.
	 */
	void sendRequest() {
		String body = null;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(app.requestUrl).openConnection();
			// Ten seconds each for connecting and for reading.
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			// A status other than 200 leaves body null, the same as a failure.
			if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
				StringBuilder sb = new StringBuilder();
				try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
					// readLine drops line breaks, so lines are joined with nothing between them.
					for (String line; (line = in.readLine()) != null; ) sb.append(line);
				}
				body = sb.toString().trim();
			}
			c.disconnect();
		} catch (Exception e) {
			body = null;
		}
		if (app.requestKind == 1) {
			// Limit -1 keeps trailing empty fields, so "a,b," is three values. The count must
			// equal listCount exactly; with listCount 3, "a,b" gives null.
			String[] values = body == null ? null : body.split(",", -1);
			app.responseValues = values != null && values.length == app.listCount ? values : null;
		} else {
			app.responseText = body == null || body.length() == 0 ? "e" : body;
		}
	}
}
