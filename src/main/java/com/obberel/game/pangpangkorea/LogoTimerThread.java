/*
 * Polls every 100 ms how long the logo's chronometer has run; once more than 700 ms have passed it
 * stops the chronometer, ends its loop and sends message 0 to the handler passed in. stopTimer can
 * end the loop early from another thread.
 */
package com.obberel.game.pangpangkorea;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/*
 * Timer Thread
 */
final class LogoTimerThread extends Thread {


    int state;
    /** Activity */
    final BaseLogo logo;
    /** 핸들러 */
    Handler handler;

    /**
     * Constructor
     *
     * @param parent  전시 중인 Activity 객체
     * @param handler 핸들러
     */
    LogoTimerThread(BaseLogo parent, Handler handler) {
        super();
        logo = parent;
        this.handler = handler;
    }

    public final void stopTimer() {
        state = 0;
    }

    /**
     * Thread에서 실행
     */
    @Override
    public final void run() {
        state = 1;
        while(state == 1){
            try {
                Thread.sleep(100);

            } catch (InterruptedException e) {
            }
            Message msg = handler.obtainMessage();
            msg.what = 0;
            // Elapsed time is taken against the chronometer's base on the same elapsedRealtime
            // clock; e.g. a base set 750 ms ago gives 750, which passes the check.
            logo.startTime = SystemClock.elapsedRealtime() - logo.chronometer.getBase();
            if (logo.startTime > 700) {
                logo.chronometer.stop();
                state = 0;
                handler.sendMessage(msg);
            }
        }
    }
}
