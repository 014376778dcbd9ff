/*
 * Adapter for device rows built from Struct_ListText items. Each row fills four TextViews with a
 * fixed label, the item's name, a second fixed label and the item's type. The row at selected_pos
 * gets a highlighted drawable while all others get dark gray, and rows are reused through
 * convertView when the list supplies one.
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

public class ListView_ArrayAdapter extends ArrayAdapter {
	private ArrayList items;
	private int textViewResourceId;
	Context context;
	TextView txt1;
	TextView txt2;
	TextView txt3;
	TextView txt4;
	private int selected_pos = 0;

	public ListView_ArrayAdapter(Context context, int textViewResourceId,
			ArrayList objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.context = context;
		this.textViewResourceId = textViewResourceId;
	}

	public void setSelectedPos(int pos) {
		selected_pos = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the layout root's own layout parameters are not
			// applied.
			v = li.inflate(textViewResourceId, null);
		}
		// items must hold Struct_ListText objects, or the cast throws ClassCastException.
		Struct_ListText item = (Struct_ListText) items.get(position);
		txt1 = (TextView) v.findViewById(R.id.txt1);
		txt2 = (TextView) v.findViewById(R.id.txt2);
		txt3 = (TextView) v.findViewById(R.id.txt3);
		txt4 = (TextView) v.findViewById(R.id.txt4);


		
		txt1.setText("설치위치: ");
		txt2.setText(item.getName());
		txt3.setText("  기기종류: ");
		txt4.setText(item.getType());

		// Setting the background in both branches resets rows reused from the selected position.
		if (position == selected_pos) {
			v.setBackgroundResource(R.drawable.list_itempress_middle);
		} else {
			v.setBackgroundColor(Color.rgb(37, 37, 37));
		}
		return v;
	}

}
