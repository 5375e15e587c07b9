/*
 * Receives the logo timer's message on the handler's thread; message 0 stops the timer thread,
 * starts the logo's next intent and finishes the logo.
 */
package com.obberel.game.pangpangkorea;

import android.os.Handler;
import android.os.Message;

/**
 * 타이머 스레드 메시지 핸들러
 *
 */
final class LogoHandler extends Handler {

    final BaseLogo logo;

    LogoHandler(BaseLogo logo) {
        this.logo = logo;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0 :
                // 0.7초 이후에 처리
                logo.timer.stopTimer();

                // 인텐트를 발행한다.
                logo.startActivity(logo.nextIntent);
                // Finishing after startActivity drops the logo from the back stack, so Back does
                // not return to it.
                logo.finish();
                break;
        }
    }
}
