package com.obberel.game.pangpangkorea;

/**
 * PuzzleBoard의 핀과 화살 하나의 상태 값을 담는 클래스
 */
final class GameState {
    /**
     * Pin: armed when placed on the board, live until fired, targetX/targetY the answer cell,
     * posX/posY the placed cell, step the charge step. Arrow: armed when given a ball, live while
     * shown, hit once it pops, targetX/targetY the ball's cell, posX/posY the panel position, step
     * the flight step.
     */
    boolean armed;
    boolean live;
    boolean hit;
    int targetX;
    int targetY;
    int posX;
    int posY;
    int step;
    
    final PangPangGame game;

    GameState(PangPangGame game) {
        this.game = game;
    }


}
