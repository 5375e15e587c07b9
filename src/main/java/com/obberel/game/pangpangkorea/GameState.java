package com.obberel.game.pangpangkorea;

/**
 * PuzzleBoard의 핀과 화살 하나의 상태 값을 담는 클래스
 */
final class GameState {
    /**
     * Pin: flagA placed on the board, flagB live, valueD/valueE the answer cell, valueF/valueG the
     * placed cell, valueH the charge step. Arrow: flagA marked, flagB shown, flagC hit, valueD/valueE
     * the target cell, valueF/valueG the panel position, valueH the flight step.
     */
    boolean flagA;
    boolean flagB;
    boolean flagC;
    int valueD;
    int valueE;
    int valueF;
    int valueG;
    int valueH;
    
    final PangPangGame game;

    GameState(PangPangGame game) {
        this.game = game;
    }


}
