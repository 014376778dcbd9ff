/*
 * Adapter for a list of camera names that highlights one row. getView fills a recycled or freshly
 * inflated row with the String at that position. The row at selected_pos gets a pressed-style
 * drawable and every other row gets dark gray.
 */
package com.s1.camviewer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.s1.camviewer.R;

import java.util.ArrayList;

public class CamListView_ArrayAdapter extends ArrayAdapter 
{
	private ArrayList items;
    private int textViewResourceId;
    Context context;
    TextView txt1;
    private int selected_pos = 0;
    
    public CamListView_ArrayAdapter(Context context, int textViewResourceId, ArrayList objects) 
    {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.context=context;
        this.textViewResourceId = textViewResourceId;
    }
    /**
     * Only stores the index, so a row's background changes the next time getView runs for it.
     */
    public void setSelectedPos(int pos){
    	selected_pos=pos;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View v = convertView;
        if (v == null) 
        {
            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(textViewResourceId, null);      
        }
        // items must hold Strings here, or the cast throws ClassCastException.
        String item=(String) items.get(position);
        txt1 = (TextView) v.findViewById(R.id.txt1);
        txt1.setText(item);
        // Both branches set a background because a recycled row keeps the background of the
        // position it last showed.
        if(position==selected_pos)
        {
        	v.setBackgroundResource(R.drawable.list_itempress_middle);
        }
        else
        {
        	v.setBackgroundColor(Color.rgb(37, 37, 37));
        }
        return v;
    }
    
}
