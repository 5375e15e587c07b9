package com.obberel.game.pangpangkorea;

/**
 * One of the four shots of a fired pin: state (0 stopped, 1 flying, 2 popping), its cell, and the
 * pop timer.
 */
final class Shot {

    final PangPangGame game;
    
    int state;
    int cellX;
    int cellY;
    int timer;

    Shot(PangPangGame game) {
        this.game = game;
    }
}
