/*
 * Shows each CardType title in one grid cell, inflating a new labelgrid_item view on every getView
 * call instead of reusing convertView.
 */
package com.melvavik.hekashow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavik.hekashow.R;
import com.melvavik.hekashow.entity.CardType;

import java.util.List;

public class GridRadioAdapter extends BaseAdapter {

	List<CardType> allCatEnts;
	private LayoutInflater layoutInflater;

	/**
	 * Only replaces the list; notifyDataSetChanged must follow for the grid to update.
	 */
	public void setAllCatEnts(List<CardType> allCatEnts) {
		this.allCatEnts = allCatEnts;
	}

	public GridRadioAdapter(Context context, List<CardType> CatEnts) {
		this.layoutInflater = LayoutInflater.from(context);
		this.allCatEnts = CatEnts;
	}

	@Override
	public int getCount() {
		return allCatEnts.size();
	}

	@Override
	public Object getItem(int position) {
		return allCatEnts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = layoutInflater.inflate(R.layout.labelgrid_item, null);
		TextView tv = (TextView) convertView
				.findViewById(R.id.labelgrid_item_tv);
		String title = allCatEnts.get(position).getTitle();
		// Titles longer than three characters are cut to their first three plus "...", so
		// "Birthday" becomes "Bir..." while a three-character title stays whole.
		if(title.length() > 3){
			title = title.substring(0, 3) + "...";
		}
		tv.setText(title);
		return convertView;
	}

}
