package com.obberel.game.pangpangkorea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Chronometer;

class GameView extends SurfaceView implements SurfaceHolder.Callback {

    // 애플리케이션 정보
    final ApplicationDefine app;
    // 뷰 중심 좌표와 그리기 원점
    protected int centerX;
    protected int centerY;
    protected int originX;
    protected int originY;
    // 렌더링 스레드
    protected RenderThread renderThread;
    // 게임 타이머
    protected Chronometer timer;
    // View용 Paint
    protected Paint paint;

    public GameView(ApplicationDefine parent, Context context) {
        super(context);
        // 애플리케이션 정보를 멤버변수에 보관한다.
        app = parent;
        // 뷰의 중심을 계산한다.
        centerX = app.displayWidth / 2;
        centerY = app.displayHeight / 2;
        // The origin is the centre minus the scaled half design size, rounded up by one pixel.
        // With half width 240, scale 1.5 and width 720: 360 - 361 = -1.
        originX = centerX - (int) (app.designHalfWidth * app.scaleFactor + 1.0f);
        originY = centerY - (int) (app.designHalfHeight * app.scaleFactor + 1.0f);

        paint = new Paint();
        // SurfaceHolder.Callback를 등록한다.
        getHolder().addCallback(this);

        // 레이아웃 모드가 1이고 단말이 소형이라면 원점 Y를 옮긴다.
        if (app.layoutMode == 1 && app.isSmallScreen) {
            // Small screens in layout mode 1 shift the drawing origin down by 26.6 design units.
            originY = (int) (originY + 26.6F * app.scaleFactor);
        }

        // 렌더링 스레드 초기화
        renderThread = new RenderThread(parent, getHolder(), this);
        timer = new Chronometer(context);
        paint.setStyle(Paint.Style.FILL);

        // 포커스를 받을 수 있도록 한다.
        setFocusable(true);

    }


    /**
     * View에 그려내기 전에 데이터를 갱신한다.
     * <p>
     * 서브 클래스에서 Override한다.
     */
    public void update() {

    }

    /**
     * View에 그려낸다.
     *
     * @param canvas 그릴 Canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /*
     * View의 크기가 변하면 호출된다.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /*
     * View가 작성되면 호출된다.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Game Loop Thread 생성하고 가동한다.
        if (renderThread.getState() == Thread.State.TERMINATED) {
            renderThread = new RenderThread(app, getHolder(), this);
            }
        renderThread.setRunning(true);
        renderThread.start();
    }

    /*
     * View가 파기되면 호출된다.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Render Thread를 종료한다.
        boolean retry = true;
        renderThread.setRunning(false);
        timer.stop();
        // join is retried after each interrupt so the surface is not released while the thread may
        // still draw.
        while(retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
                // 다시한번 더 시도한다.
            }
        }
    }

}
