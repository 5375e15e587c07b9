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
     * n is the title and d the subtitle shown in the map row.
     */
    public MapItem(ListMap parent, String n, String d) {
        map = parent;
        title = n;
        subtitle = d;

    }
}
