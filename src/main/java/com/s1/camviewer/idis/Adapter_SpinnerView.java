/*
 * Supplies spinner rows from a string array by inflating the given layout resource and filling its
 * txt1 text view. The open drop-down list gets larger text, more left padding and a grey
 * background, while the closed spinner shows smaller text with no vertical padding.
 */
package com.s1.camviewer.idis;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.s1.camviewer.R;

public class Adapter_SpinnerView extends ArrayAdapter {
	TextView txt1;
	private String[] items;
	Context context;
	private int textViewResourceId;

	public Adapter_SpinnerView(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		items = objects;
		this.context = context;
		this.textViewResourceId = textViewResourceId;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		// Reuses the recycled row when one is given, otherwise inflates textViewResourceId with no
		// parent, so that layout must contain a TextView with id txt1 or the cast result is null
		// and setText fails.
		View v = convertView;
		if(v == null) {

			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(textViewResourceId, null);
		}
		String p = items[position];
		txt1 = (TextView) v.findViewById(R.id.txt1);
		txt1.setText(p);
		txt1.setTextSize(30);
		txt1.setTextColor(Color.rgb(37, 37, 37));
		v.setPadding(50, 10, 0, 10);
		v.setBackgroundColor(Color.rgb(200, 200, 200));
		return v;
	}   

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Same inflation path as the drop-down row, but only text size, colour, left padding and
		// text are set, so a recycled row keeps any background it already had.
		View v = convertView;
		if(v == null) {

			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(textViewResourceId, null);
		}
		String p = items[position];
		txt1 = (TextView) v.findViewById(R.id.txt1);
		txt1.setTextSize(20);
		txt1.setTextColor(Color.rgb(37, 37, 37));
		v.setPadding(30, 0,0 , 0);
		txt1.setText(p);
		return v;
	}
}
