/*
 * A menu button that is blue with white text when usable and gray when not; it starts usable, and
 * callers switch it with the two setters.
 */
package com.obberel.game.pangpangkorea;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

/**
 * 메뉴 버튼: 보통 상태와 사용 불가 상태를 색으로 구별한다
 */
final class BaseButton extends Button {

    BaseButton(Context context) {
        super(context);
        setNormalState();
    }

    void setNormalState() {
        setBackgroundColor(Color.rgb(40, 110, 200));
        setTextColor(Color.WHITE);
    }

    void setDisabledState() {
        setBackgroundColor(Color.rgb(90, 90, 90));
        setTextColor(Color.rgb(170, 170, 170));
    }
}
