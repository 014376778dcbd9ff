/*
 * Supplies a Gallery with views built in advance, one per position, instead of inflating rows from
 * the resource ID.
 */
package com.s1.camviewer.idis;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;

import java.util.ArrayList;

public class Adapter_MainView extends ArrayAdapter {
    Context mContext;
    int mResourceID;
    ArrayList<View> mList;
    int GalleryBG;
    
    public Adapter_MainView(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        
        mContext = context;
        mResourceID = textViewResourceId;
        mList = objects;
    }
    
    /**
     * A recycled convertView is returned unchanged; otherwise the stored view for that position is
     * sized to fill the gallery cell. mList is the same list given to the superclass.
     */
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        
        if (row == null) {
            // Use the prepared view for this position, filling the gallery
            row = mList.get(position);
            row.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        return row;
    }
}
