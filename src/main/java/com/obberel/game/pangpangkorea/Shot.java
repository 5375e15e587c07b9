package com.obberel.game.pangpangkorea;

/**
 * Holds grid dimensions; all four fields stay zero until something assigns them.
 */
final class Shot {

    final PangPangGame game;
    
    int columnCount;
    int rowCount;
    int cellWidth;
    int cellHeight;

    Shot(PangPangGame game) {
        this.game = game;
    }
}
