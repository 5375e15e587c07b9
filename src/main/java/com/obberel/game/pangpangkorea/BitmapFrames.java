package com.obberel.game.pangpangkorea;

import android.graphics.Bitmap;

/**
 * Sprite용 Bitmap
 *
 */
public final class BitmapFrames {
    /** 그림 목록 */
    public Bitmap[] bitmaps;
    /** 표시되는 그림 수 */
    public int count;
    // Sprite 매니저
    final SpriteManager owner;
    /**
     * Constructor
     *
     * @param owner 스프라이트 매니저
     */
    public BitmapFrames(SpriteManager owner) {
        this.owner = owner;

        // 그림을 불러들인다.
        count = 0;
        bitmaps = new Bitmap[count];
        for(int i = 0; i < count; i++) {
            String fileName = String.format("zbitmap%04d.png", i);
            bitmaps[i] = owner.app.loadScaledBitmap(fileName, -1, -1);
        }
    }

   
}
