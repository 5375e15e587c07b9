/*
 * Shows logo.png on an empty layout, prepares the PangPang intent and starts a Chronometer and a
 * LogoTimerThread that reports to a LogoHandler.
 */
package com.obberel.game.pangpangkorea;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Chronometer;

/**
 * 시작 화면: 로고를 보여 주고 0.7초 뒤에 타이틀(PangPang)로 넘어간다
 */
public class BaseLogo extends BaseFrame {

    LogoTimerThread timer;
    Chronometer chronometer;
    long startTime;
    Intent nextIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which reads both; without the default layout it neither sets
        // the content view nor binds buttons, so setContentView is called here after the
        // background.
        layoutId         = R.layout.base_empty;
        useDefaultLayout = false;
        super.onCreate(savedInstanceState);

        rootLayout.setBackgroundDrawable(app.loadDrawable("logo.png"));
        setContentView(rootLayout);

        nextIntent  = app.createIntent(0, this, PangPang.class, 0, 0);
        chronometer = new Chronometer(this);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        timer = new LogoTimerThread(this, new LogoHandler(this));
        timer.start();
    }
}
