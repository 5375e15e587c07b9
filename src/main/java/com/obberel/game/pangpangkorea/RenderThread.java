package com.obberel.game.pangpangkorea;

import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;

final class RenderThread extends Thread {
    /** 애플리케이션 객체 */
    final ApplicationDefine app;

    /** 그리기 대상 Canvas */
    private Canvas canvas;
    /** 끝났는지 어떤지에 대한 Flag */
    private volatile boolean running = false;
    /** 렌더링 대상이 되는 SerfaceHolder */
    private SurfaceHolder holder;
    /** 렌더링 대상이 되는 SurfaceView */
    private GameView view;

    /**
     * Constructor
     *
     * @param parent 애플리케이션 객체
     * @param holder 이 스레드로 렌더링하던 SerfaceHolder
     * @param view   이 스레드로 렌더링하던 GameView
     */
    public RenderThread(ApplicationDefine parent, SurfaceHolder holder, GameView view) {
        super();
        this.app = parent;
        this.holder = holder;
        this.view = view;

    }

    /**
     * 실행/종료를 지정한다.
     *
     * @param run 실행이면은 true, 종료인 경우에는 false
     */
    public final void setRunning(boolean run) {
        running = run;
    }

    /**
     * 쓰레드 실행
     */
    @Override
    public final void run() {
        // 스레드에서 Handler 사용 시, 사전에 수행해야 한다.
        Looper.prepare();

        //game loop
        while(running) {
            canvas = null;
            try {
                this.view.update();
                // lockCanvas may return null while the surface is not ready; then the frame is
                // skipped but update has still run.
                canvas = holder.lockCanvas(null);
                synchronized (holder) {
                    if (canvas != null) {
                        ApplicationDefine.updateView(app, view);
                        this.view.onDraw(canvas);
                    }
                }
            } finally {
                // The canvas is posted even if drawing throws, so the surface is not left locked.
                if(canvas != null) {
                    // View 그리기
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
