/*
 * Builds each row of the map list: a row view is reused when one is passed back, the MapItem at
 * that position supplies title and subtitle, and the icon shows lock or selection state from the
 * ListMap's unlockLevel and gameLevel.
 */
package com.obberel.game.pangpangkorea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class MapListAdapter extends ArrayAdapter<MapItem> {

    final ListMap listMap;
	private ArrayList<MapItem> items;

    public MapListAdapter(ListMap parent, Context context, ArrayList<MapItem> items) {
        super(context, R.layout.row_map, items);
        listMap = parent;
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
       
        // Reusing convertView avoids inflating a new row on every scroll; a row is inflated only
        // when none is passed in.
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) listMap.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_map, null);
        }
       
        MapItem item = items.get(position);
        if (item != null) {
            ImageView iconImage = (ImageView)v.findViewById(R.id.lrow_image);
            TextView titleView = (TextView)v.findViewById(R.id.lrow_label1);
            TextView subtitleView = (TextView)v.findViewById(R.id.lrow_label2);
          
            // Rows below unlockLevel are playable; e.g. with unlockLevel 3, positions 0 to 2 get a
            // radio icon, on only for the one equal to gameLevel, and position 3 onward shows a
            // lock.
            if (position < listMap.unlockLevel) {
            
            	iconImage.setImageResource( (position == listMap.gameLevel)  ? R.drawable.icon_radio_on : R.drawable.icon_radio_off);
            
            } else {
                
                iconImage.setImageResource(R.drawable.icon_lock);
                
            }
            
            
            if (titleView != null) {
                titleView.setText(item.title);
                
            }
            if (subtitleView != null) {
                subtitleView.setText(item.subtitle);
                
            }
        }
        return v;
    }
}
