package com.obberel.game.pangpangkorea;

/**
 * Sprite
 *
 */
public final class SpriteData implements Cloneable {
}
