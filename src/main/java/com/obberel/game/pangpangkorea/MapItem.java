package com.obberel.game.pangpangkorea;

/**
 * ListMap 하나의 Map에 대한 정보
 *
 */
final class MapItem {

    public String title;
    public String subtitle;
    final ListMap map;
    /**
     * The title and the subtitle shown in the map row.
     */
    public MapItem(ListMap parent, String title, String subtitle) {
        map = parent;
        this.title = title;
        this.subtitle = subtitle;

    }
}
