package com.obberel.game.pangpangkorea;

import android.os.Handler;
import android.os.Message;

/*
 * 통신 상태 감시 Thread
 */
final class UploadStatusThread extends Thread {
    /** ApplicationDefine 객체 */
    final ApplicationDefine app;

    /** handler */
    Handler handler;
    /** frame */
    BaseFrame frame;
    
    int state;

    /**
     * Constructor
     *
     * @param parent    애플리케이션 객체
     * @param handler   핸들러
     * @param frame     프레임
     */
    public UploadStatusThread(ApplicationDefine parent, Handler handler, BaseFrame frame) {
        super();
        this.app = parent;
        this.handler = handler;
        this.frame = frame;
    }

    /**
     * 대기 중인 메시지를 제거한다.
     */
    public final void removePendingMessages() {
        // Only the message code of a fresh message (normally 0, success) is removed, not other
        // codes.
        Message msg = this.handler.obtainMessage();
        this.handler.removeMessages(msg.what); 
    }

    /**
     * Thread에서 실행
     */
    @Override
    public final void run() {
    	
        // Polls every 100 ms and moves app.requestStep 0→1→2→3 or 4, sending at most one
        // message per step.
        state = 1;
        while(state == 1){
            // 대기
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }

            Message msg = handler.obtainMessage();
            // -3: 보낼 메시지 없음, -2: 진행 표시, -1: 실패, 0: 성공
            msg.what = -3;
            switch (app.requestStep) {
                // 시작
                case 0 :
            		msg.what = -2;
                    app.requestStep = 1;
                    break;

                // Loading 중
                case 1 :
                	frame.sendRequest();
                    app.requestStep = 2;
                    break;

                // BackGround 체크 중
                case 2 :
                    // 업로드 실패
                    if (app.requestKind == 1 && app.responseValues == null
                     || app.requestKind == 0 && app.responseText.equals("e")) {
                    	msg.what = -1;
                    	app.requestStep = 4;
                    	break;
                    }
                    msg.what = 0;
                    app.requestStep = 3;
                    break;
                        
                // 업로드 완료, 업로드 에러
                case 3 :
                case 4 :
                	// Both end states stop the loop without sending anything.
                	state = 0;
                    break;
            }
            if (msg.what != -3) {
                handler.sendMessage(msg);
            }
        }
    }
}
