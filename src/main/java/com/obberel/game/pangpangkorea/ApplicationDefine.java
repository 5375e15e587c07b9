/*
 * Holds the state all screens share, filled once in onCreate: the scale factor from the 320x480
 * design, then scaled pictures and sound effects from assets, then stored settings and records.
 * The order matters because every bitmap load multiplies by scaleFactor. Screens read the fields
 * directly and call in for sound, number drawing, preferences and the request thread.
 * effectiveVolume gates all sound.
 */
package com.obberel.game.pangpangkorea;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

/**
 * 애플리케이션 공통 데이터: 화면 크기, 그림, 소리, 설정과 기록, 통신 상태
 */
public class ApplicationDefine extends Application {

	// 디자인 크기 (320 x 480): 판은 (10,10)부터 30 단위 10x11 칸, 패널은 y 351부터
	static final int DESIGN_WIDTH = 320;
	static final int DESIGN_HEIGHT = 480;

	// 화면
	int displayWidth, displayHeight;
	int designHalfWidth = DESIGN_WIDTH / 2, designHalfHeight = DESIGN_HEIGHT / 2;
	float scaleFactor, screenDensity, textSize;
	boolean isSmallScreen, useNativeLayout;
	int layoutMode;

	// 그림
	Bitmap backgroundBitmap, boardEmptyBitmap, boardFireBitmap, pinFullBitmap, pickPinBitmap, pickPinBallBitmap;
	/**
	 * The array lengths fix how many numbered assets onCreate loads: ball1 to ball5, bomb0 to
	 * bomb2, pin0 to pin11 and pin_anim0 to pin_anim5.
	 */
	Bitmap[] ballBitmaps = new Bitmap[5], bombBitmaps = new Bitmap[3], pinBitmaps = new Bitmap[12], pinAnimBitmaps = new Bitmap[6];
	private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// 소리
	private SoundPool soundPool;
	private MediaPlayer bgmPlayer;
	/**
	 * Each id is 0 when its file could not be loaded.
	 */
	int startSoundId, popSoundId, readySoundId, gameOverSoundId, clearSoundId, dropSoundId, dontSetSoundId, stickSoundId;
	int selectBgmId;

	// 설정과 기록 (SharedPreferences "settings")
	boolean followSystemSound, vibrationEnabled, saveFileExists;
	float soundVolume;
	String username;
	int totalGames, totalRounds, maxRoundsChallenge, maxCombosChallenge, maxRoundsSurvival, maxCombosSurvival;
	int tutorialClear, nowTutorial;

	// 게임 상태: halted 는 대화상자나 다른 화면이 열려 있는 동안 true (update 가 멈춘다), gameLevel 은 레벨
	boolean halted;
	int gameLevel;

	// 통신 (UploadStatusThread 와 BaseFrame.sendRequest)
	String requestUrl, responseText;
	String[] responseValues;
	int listCount, listGroupSize, listPageSize, listSpecialIndex;
	int requestKind, requestStep;
	ProgressDialog progressDialog;
	private UploadStatusThread requestThread;

	private final Random random = new Random();
	private long lastFrameTime;

	@Override
	public void onCreate() {
		super.onCreate();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		displayWidth  = dm.widthPixels;
		displayHeight = dm.heightPixels;
		screenDensity = dm.density;
		// The smaller ratio keeps the whole design on screen: 720x1280 gives min(2.25, 2.67) =
		// 2.25, so textSize is 36.
		scaleFactor   = Math.min((float) displayWidth / DESIGN_WIDTH, (float) displayHeight / DESIGN_HEIGHT);
		textSize      = 16.0f * scaleFactor;
		isSmallScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_SMALL;
		// 판 아래에 50dp 배너가 들어갈 자리가 있으면 게임 화면에도 광고를 둔다
		useNativeLayout = displayHeight - DESIGN_HEIGHT * scaleFactor >= 50 * screenDensity;
		// With 720x1280 at density 2, 1280 - 480 * 2.25 = 200 pixels are left under the design, at
		// least the 100 a 50dp banner needs, so layoutMode becomes 1.
		layoutMode = useNativeLayout ? 1 : 0;
		numberPaint.setTextSize(textSize);
		numberPaint.setFakeBoldText(true);

		// Must come after scaleFactor is set, since loadScaledBitmap multiplies every size by it;
		// a picture that fails to load stays null.
		backgroundBitmap  = loadScaledBitmap("bg_game.png", -1, -1);
		boardEmptyBitmap  = loadScaledBitmap("board_empty.png", -1, -1);
		boardFireBitmap   = loadScaledBitmap("board_fire.png", -1, -1);
		pinFullBitmap     = loadScaledBitmap("pin_full.png", -1, -1);
		pickPinBitmap     = loadScaledBitmap("pick_pin.png", -1, -1);
		pickPinBallBitmap = loadScaledBitmap("pick_pin_ball.png", -1, -1);
		for (int i = 0; i < ballBitmaps.length; i++) ballBitmaps[i] = loadScaledBitmap("ball" + (i + 1) + ".png", -1, -1);
		for (int i = 0; i < bombBitmaps.length; i++) bombBitmaps[i] = loadScaledBitmap("bomb" + i + ".png", -1, -1);
		for (int i = 0; i < pinBitmaps.length; i++) pinBitmaps[i] = loadScaledBitmap("pin" + i + ".png", -1, -1);
		for (int i = 0; i < pinAnimBitmaps.length; i++) pinAnimBitmaps[i] = loadScaledBitmap("pin_anim" + i + ".png", -1, -1);

		soundPool       = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		startSoundId    = loadSound("start.wav");
		popSoundId      = loadSound("pop.wav");
		readySoundId    = loadSound("ready.wav");
		gameOverSoundId = loadSound("gameover.wav");
		clearSoundId    = loadSound("clear.wav");
		dropSoundId     = loadSound("drop.wav");
		dontSetSoundId  = loadSound("dontset.wav");
		stickSoundId    = loadSound("stick.wav");

		loadPreferences();
	}

	private int loadSound(String name) {
		try (AssetFileDescriptor fd = getAssets().openFd(name)) {
			return soundPool.load(fd, 1);
		} catch (Exception e) {
			return 0;
		}
	}

	/** 소리 크기: 시스템 설정을 따를 때 벨소리 모드가 아니면 무음 */
	float effectiveVolume() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// When following the system sound, silent or vibrate mode gives 0; otherwise the stored
		// soundVolume is used.
		if (followSystemSound && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) return 0.0f;
		return soundVolume;
	}

	void playSound(int soundId) {
		float volume = effectiveVolume();
		// Plays at the same volume on both channels, with priority 1, no loop and normal rate;
		// nothing plays at volume 0.
		if (volume > 0.0f) soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
	}

	/** 배경음 bgmN.wav 를 반복 재생한다 */
	void playBgm(int bgmId) {
		// The old player is released first. At volume 0 no player is created, so a later
		// updateBgmVolume has nothing to raise and playBgm must be called again.
		stopBgm();
		float volume = effectiveVolume();
		if (volume <= 0.0f) return;
		try (AssetFileDescriptor fd = getAssets().openFd("bgm" + bgmId + ".wav")) {
			bgmPlayer = new MediaPlayer();
			bgmPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			bgmPlayer.setLooping(true);
			bgmPlayer.setVolume(volume, volume);
			bgmPlayer.prepare();
			bgmPlayer.start();
		} catch (Exception e) {
			// The earlier player was already released by stopBgm, so no music plays after a
			// failure.
			bgmPlayer = null;
		}
	}

	/** 재생 중인 배경음을 지금 설정의 소리 크기에 맞춘다 */
	void updateBgmVolume() {
		float volume = effectiveVolume();
		if (bgmPlayer != null) bgmPlayer.setVolume(volume, volume);
	}

	void stopBgm() {
		if (bgmPlayer != null) bgmPlayer.release();
		bgmPlayer = null;
	}

	void loadPreferences() {
		SharedPreferences p = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Defaults for a first run: follow system sound, full volume, vibration on, tutorialClear
		// 1, and every count and record 0.
		followSystemSound  = p.getBoolean("followSystemSound", true);
		soundVolume        = p.getFloat("soundVolume", 1.0f);
		vibrationEnabled   = p.getBoolean("vibrationEnabled", true);
		username           = p.getString("username", getString(R.string.anonymous));
		totalGames         = p.getInt("totalGames", 0);
		totalRounds        = p.getInt("totalRounds", 0);
		maxRoundsChallenge = p.getInt("maxRoundsChallenge", 0);
		maxCombosChallenge = p.getInt("maxCombosChallenge", 0);
		maxRoundsSurvival  = p.getInt("maxRoundsSurvival", 0);
		maxCombosSurvival  = p.getInt("maxCombosSurvival", 0);
		tutorialClear      = p.getInt("tutorialClear", 1);
		nowTutorial        = p.getInt("nowTutorial", 0);
		saveFileExists     = p.getBoolean("saveFileExists", false);
	}

	void savePreferences() {
		// commit writes synchronously. Fields changed since the last save are lost if
		// loadPreferences runs first, which is how BaseFrame's right button discards edits.
		getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
			.putBoolean("followSystemSound", followSystemSound)
			.putFloat("soundVolume", soundVolume)
			.putBoolean("vibrationEnabled", vibrationEnabled)
			.putString("username", username)
			.putInt("totalGames", totalGames)
			.putInt("totalRounds", totalRounds)
			.putInt("maxRoundsChallenge", maxRoundsChallenge)
			.putInt("maxCombosChallenge", maxCombosChallenge)
			.putInt("maxRoundsSurvival", maxRoundsSurvival)
			.putInt("maxCombosSurvival", maxCombosSurvival)
			.putInt("tutorialClear", tutorialClear)
			.putInt("nowTutorial", nowTutorial)
			.putBoolean("saveFileExists", saveFileExists)
			.commit();
	}

	/** low 이상 high 이하의 난수 */
	int randomInt(int low, int high) {
		// Example: randomInt(1, 6) is 1 + nextInt(6), so 1 to 6. high must be at least low, or the
		// bound is 0 or less and nextInt throws.
		return low + random.nextInt(high - low + 1);
	}

	/** kind 0: 주어진 클래스, 1: 설정, 2: 기록, 3: 순위. 화면의 레이아웃은 LAYOUT_ID 로 넘긴다 */
	Intent createIntent(int kind, Context context, Class<?> cls, int layoutId, int n) {
		// Kind 0, or any kind not listed, keeps the given cls and layoutId.
		switch (kind) {
			case 1: cls = Settings.class;   layoutId = R.layout.settings;   break;
			case 2: cls = Statistics.class; layoutId = R.layout.statistics; break;
			case 3: cls = Ranking.class;    layoutId = R.layout.ranking;    break;
		}
		Intent intent = new Intent(context, cls);
		// BaseFrame.onCreate inflates this layout when the activity has not set its own layoutId.
		intent.putExtra("LAYOUT_ID", layoutId);
		return intent;
	}

	/** assets 의 그림을 디자인 크기에서 화면 크기로 늘려 읽는다 (-1 은 그림의 원래 크기) */
	Bitmap loadScaledBitmap(String name, int width, int height) {
		try (InputStream in = getAssets().open(name)) {
			Bitmap b = BitmapFactory.decodeStream(in);
			// A negative size means the decoded picture's own size, so a 40x40 picture at scale
			// 2.25 becomes 90x90. Math.max keeps each side at least 1 pixel. If decoding returns
			// null, getWidth throws and the method returns null.
			int w = width < 0 ? b.getWidth() : width, h = height < 0 ? b.getHeight() : height;
			return Bitmap.createScaledBitmap(b, Math.max(1, (int) (w * scaleFactor)), Math.max(1, (int) (h * scaleFactor)), true);
		} catch (Exception e) {
			return null;
		}
	}

	Drawable loadDrawable(String name) {
		return new BitmapDrawable(getResources(), loadScaledBitmap(name, -1, -1));
	}

	/** value 를 digits 자리로 (x, y) 에 쓴다. zeroFill 이면 빈 자리를 0 으로 채운다 */
	void drawNumber(Canvas canvas, int value, int x, int y, int digits, boolean zeroFill) {
		numberPaint.setColor(zeroFill ? Color.WHITE : Color.BLACK);
		// y is the top of the text, and the baseline goes 0.8 text sizes lower. With zeroFill,
		// value 7 and digits 3 format as 007; without it the format is %d and digits has no
		// effect.
		canvas.drawText(String.format(Locale.US, zeroFill ? "%0" + digits + "d" : "%d", value), x, y + numberPaint.getTextSize() * 0.8f, numberPaint);
	}

	/** RenderThread 가 그리는 프레임마다 부른다: 한 프레임을 약 30ms 로 맞춘다 */
	static void updateView(ApplicationDefine app, GameView view) {
		// Example: with the previous frame at 1000 ms and now at 1012 ms, it sleeps 18 ms; at 1040
		// ms the wait is negative and no sleep happens. Storing the time after sleeping measures
		// each frame from the end of the last.
		long wait = app.lastFrameTime + 30 - SystemClock.uptimeMillis();
		if (wait > 0) SystemClock.sleep(wait);
		app.lastFrameTime = SystemClock.uptimeMillis();
	}

	void startRequestThread(Handler handler, BaseFrame frame) {
		// Only one request thread is kept: the earlier one is stopped and requestStep restarts at
		// 0 before the new thread runs.
		stopRequestThread();
		requestStep = 0;
		requestThread = new UploadStatusThread(this, handler, frame);
		requestThread.start();
	}

	void stopRequestThread() {
		if (requestThread != null) {
			// The old thread is not joined: its state field is set to 0 and its pending messages
			// are removed before the reference is dropped.
			requestThread.state = 0;
			requestThread.removePendingMessages();
			requestThread = null;
		}
	}

	String getAndroidId() {
		return Secure.getString(getContentResolver(), Secure.ANDROID_ID);
	}

	String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	String encodeUsername() {
		try {
			// Form-encodes the name as UTF-8, so a space becomes +; any exception gives an empty
			// string.
			return URLEncoder.encode(username, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** 무료판 표시 */
	String getVersionTag() {
		return "free";
	}
}
