/*
 * Holds the sprite bitmaps and sprite list and copies scale values from the application object;
 * the constructor casts the application context to ApplicationDefine, so that cast must hold.
 */
package com.obberel.game.pangpangkorea;

import android.content.Context;
import android.graphics.Paint;

/**
 * 애니메이션 되는 Bitmap을 표시하기 위한 Sprite 매니저
 */
public final class SpriteManager {

    /** 애플리케이션 객체 */
    ApplicationDefine app;
    /** Bitmap */
    public BitmapFrames frames;
    public SpriteData[] sprites;

    private float widthScale;
    private float heightScale;

    private float unitScale;
    private float sizeScale;

    private Paint paint = new Paint();

    /**
     * Constructor
     *
     * @param context Application Context
     */
    public SpriteManager(Context context) {
        this.app = (ApplicationDefine) context.getApplicationContext();
        // BitmapFrames loads through owner.app, so app is assigned before this line.
        frames = new BitmapFrames(this);

        sprites = new SpriteData[0];
        widthScale = app.screenDensity;
        heightScale = app.scaleFactor;
        unitScale = 1.0F;
        sizeScale = app.textSize;

    }
 
}
