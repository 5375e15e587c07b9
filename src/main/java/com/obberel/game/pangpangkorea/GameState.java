package com.obberel.game.pangpangkorea;

/**
 * PangPangGame의 상태 값을 담는 클래스
 */
final class GameState {
    /**
     * Mutable state of one PangPangGame, held together so the game and helpers share one instance.
     */
    boolean exitConfirm;
    boolean timeBarActive;
    boolean timeBarPaused;
    int comboOrder;
    int scoreGauge;
    int limitedItem;
    int itemPair;
    int matchPosition;
    
    final PangPangGame game;

    GameState(PangPangGame game) {
        this.game = game;
    }


}
