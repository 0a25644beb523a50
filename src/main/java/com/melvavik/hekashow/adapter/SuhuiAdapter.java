/*
 * Lists Huifu entries as single lines of text from the suhui_item layout, recycling rows through a
 * ViewHolder1 tag. A tap on any row passes that row's Huifu to the OnDeleteItemListener.
 */
package com.melvavik.hekashow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavik.hekashow.R;
import com.melvavik.hekashow.entity.Huifu;

import java.util.List;

public class SuhuiAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	List<Huifu> suhuis ;
	/**
	 * Must be set before any row is tapped, since the row click calls it without a null check.
	 */
	private OnDeleteItemListener onDeleteItemListener;
	
	public OnDeleteItemListener getOnDeleteItemListener() {
		return onDeleteItemListener;
	}

	public void setOnDeleteItemListener(OnDeleteItemListener onDeleteItemListener) {
		this.onDeleteItemListener = onDeleteItemListener;
	}
	
	
	public SuhuiAdapter(Context context, List<Huifu> Groups) {
		this.mInflater = LayoutInflater.from(context);
		this.suhuis = Groups;
	}

	@Override
	public int getCount() {
		return suhuis.size();
	}

	@Override
	public Object getItem(int position) {
		return suhuis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder;
		// Inflate and cache the text view only when no recycled row is supplied.
		if (convertView == null) {
			holder = new ViewHolder1();
			convertView = mInflater.inflate(R.layout.suhui_item, null);
			holder.suhuitxt = (TextView) convertView.findViewById(R.id.suhuitxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}
		
		holder.suhuitxt.setText(suhuis.get(position).getText());
		// Rebound on each call; the item is fetched from suhuis when the tap happens, using the
		// position captured at bind time.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onDeleteItemListener.selectedItemClick(suhuis.get(position));
			}
		});
		return convertView;
	}
		
	/**
	 * Receives the Huifu of the tapped row.
	 */
	public interface OnDeleteItemListener {
		void selectedItemClick(Huifu fu);
	}
	
	public final class ViewHolder1{
		public TextView suhuitxt;
	}
}
