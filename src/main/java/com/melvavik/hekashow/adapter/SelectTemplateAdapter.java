/*
 * Shows one image per Template, loading it from the template's web URL through FinalBitmap into
 * the single ImageView of the select_template_item layout. Views are recycled with a holder stored
 * in the tag. An OnAddClickListener can be stored and read back, but getView attaches no click
 * handling.
 */
package com.melvavik.hekashow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvavik.hekashow.R;
import com.melvavik.hekashow.entity.Template;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SelectTemplateAdapter extends BaseAdapter {
	
	List<Template> templates;
	private LayoutInflater layoutInflater;
	FinalBitmap finalBitmap;
	private Context context;
	private OnAddClickListener onAddClickListener;
	
	
	/**
	 * Replaces the template list; notifyDataSetChanged is needed for the view to refresh.
	 */
	public void setAllCatEnts(List<Template> allCatEnts) {
		this.templates = allCatEnts;
	}

	public SelectTemplateAdapter(Context context, List<Template> templates) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.templates = templates;
		finalBitmap = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return templates.size();
	}

	@Override
	public Object getItem(int position) {
		return templates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageItemHolder imgholder;
		// A new view is inflated only when nothing is offered for reuse; otherwise the cached
		// holder is taken from the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.select_template_item, null);
			imgholder = new ImageItemHolder();
			// In this layout the image is looked up under the id labelgrid_item_tv.
			imgholder.imgItem = (ImageView) convertView.findViewById(R.id.labelgrid_item_tv);
			convertView.setTag(imgholder);
		} else {
			imgholder = (ImageItemHolder) convertView.getTag();
		}
		final Template template = templates.get(position);
		// Called on every bind so a recycled view is given the current template's image.
		finalBitmap.display(imgholder.imgItem, template.getWebUrl());
		return convertView;
	}
	
	private class ImageItemHolder{
		private ImageView imgItem;
	}
	
	public OnAddClickListener getOnAddClickListener() {
		return onAddClickListener;
	}

	public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
		this.onAddClickListener = onAddClickListener;
	}
	public interface OnAddClickListener {
		void addClick(Template tmpl);
	}

}
