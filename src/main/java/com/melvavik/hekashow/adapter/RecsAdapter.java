/*
 * Binds Card records to rows of the reclist_item layout, caching child views in a ViewHolder and
 * resetting each field on every bind so recycled rows show the current card. Images come through
 * FinalBitmap. Clicks on the audio icon, picture, redo and publish controls are forwarded to the
 * OnItemClick callback with the card captured at bind time, and without a callback every click is
 * ignored. The publish control appears only for cards whose visibility flag is "0".
 */
package com.melvavik.hekashow.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavik.hekashow.R;
import com.melvavik.hekashow.entity.Card;
import com.melvavik.hekashow.utils.TCommUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RecsAdapter extends BaseAdapter {
	/**
	 * Indexed directly by getCount, getItem and getView, so it must be non-null while the list is
	 * shown.
	 */
	private List<Card> recEnts;
	private LayoutInflater layoutInflater;
	private Context context;
	private FinalBitmap finalBitmap;
	private OnItemClick onItemClick;

	/**
	 * Only swaps the reference; call notifyDataSetChanged afterwards to redraw.
	 */
	public void setRecEnts(List<Card> recEnts) {
		this.recEnts = recEnts;
		
	}

	public RecsAdapter(Context context, List<Card> recs) {
		this.context = context;
		this.recEnts = recs;
		layoutInflater = LayoutInflater.from(this.context);
		finalBitmap = FinalBitmap.create(context);
		
	}

	@Override
	public int getCount() {
		return recEnts.size();
	}

	@Override
	public Object getItem(int position) {
		return recEnts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// A single row layout guarantees each recycled view holds a ViewHolder tag.
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Inflate and look up the children only when no recycled row is offered, then keep them in
		// the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.reclist_item,
					null);
			viewHolder = new ViewHolder();

			viewHolder.zhaiyaoImg = (ImageView) convertView
					.findViewById(R.id.reclist_item_zhaiyao);
			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.reclist_item_avatar);
			viewHolder.subject = (TextView) convertView
					.findViewById(R.id.reclist_item_subject);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.reclist_item_time);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.reclist_item_name);
			viewHolder.reclist_item_autdio = (ImageView) convertView
					.findViewById(R.id.reclist_item_autdio);
			viewHolder.reclist_item_redo = (TextView) convertView
					.findViewById(R.id.reclist_item_redo);
			viewHolder.reclist_item_publish = (TextView) convertView
					.findViewById(R.id.reclist_item_publish);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every field below is set on each bind so nothing carries over from the card the row
		// showed before.
		final Card card = recEnts.get(position);
		if (TCommUtil.isNull(card.getCardTitle())) {
			viewHolder.subject.setVisibility(View.GONE);
		} else {
			viewHolder.subject.setText(card.getCardTitle());
			viewHolder.subject.setVisibility(View.VISIBLE);
		}
		
		// For uid "16" the user name and info are joined with no separator, so "Ann" and "abc"
		// give "Annabc".
		if(card.getUid().equals("16")){
			viewHolder.name.setText(card.getUserName() + card.getInfo());
		}else{
			viewHolder.name.setText(card.getUserName());
		}

		// Built as host plus card name plus a fixed query suffix, loaded asynchronously by
		// FinalBitmap.
		finalBitmap.display(
				viewHolder.zhaiyaoImg,
				"http://images.example/" + card.getCardName()
						+ "?imageView2/2/q/80/format/jpg");
		if (!TCommUtil.isNull(card.getUserAvatar())) {
			finalBitmap.display(viewHolder.avatar,
					"http://avatars.example/" + card.getUserAvatar());
		}else{
			// The explicit default keeps a recycled row from showing another card's avatar.
			viewHolder.avatar.setImageResource(R.drawable.icon_default);
		}
		if (card.getTime() > 0) {
			viewHolder.time.setText(TCommUtil.getMyTime(card.getTime()));
		}else{
			// A time of zero or less clears the text.
			viewHolder.time.setText("");
		}
		if(TCommUtil.isNull(card.getCardSoundName())){
			viewHolder.reclist_item_autdio.setVisibility(View.GONE);
		}else{
			viewHolder.reclist_item_autdio.setVisibility(View.VISIBLE);
			// Reset to the still icon because a previous click may have left the animation on this
			// reused view.
			viewHolder.reclist_item_autdio.setImageResource(R.drawable.voice);
			viewHolder.reclist_item_autdio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The drawable is swapped to play_voice, cast to AnimationDrawable and
					// started, then passed on so the callback can stop it when playback ends.
					if(onItemClick != null){
						((ImageView)v).setImageResource(R.drawable.play_voice);
						AnimationDrawable ad = (AnimationDrawable) ((ImageView)v).getDrawable();
						ad.start();
						onItemClick.onAudioClick(card, ad, (ImageView)v);
					}
				}
			});
		}
		
		viewHolder.zhaiyaoImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onItemClick != null){
					onItemClick.onImgClick(card);
				}
			}
		});
		// Rebinding on every call ties the redo action to the current card of a recycled row.
		viewHolder.reclist_item_redo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onItemClick != null){
					onItemClick.onRedo(card);
				}
			}
		});
		// The null check comes first so a card without the flag does not throw; only the exact
		// string "0" shows the publish action, while "1" or null hide it.
		if( card.getIsVisable() != null && card.getIsVisable().equals("0")){
			viewHolder.reclist_item_publish.setVisibility(View.VISIBLE);
			viewHolder.reclist_item_publish.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(onItemClick != null){
						onItemClick.onPublish(card, position);
					}
					
				}
			});
		}else{
			// When hidden, an older listener may remain but cannot be clicked.
			viewHolder.reclist_item_publish.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	

	public OnItemClick getOnItemClick() {
		return onItemClick;
	}

	public void setOnItemClick(OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}

	/**
	 * Actions reported by a row; onPublish also receives the bound position.
	 */
	public interface OnItemClick {
		void onAudioClick(Card card, AnimationDrawable ad, ImageView img);

		void onImgClick(Card card);
		
		void onRedo(Card card);
		
		void onPublish(Card card, int position);
	}

	private static class ViewHolder {
		ImageView zhaiyaoImg;
		ImageView avatar;
		TextView subject;
		TextView time;
		TextView name;
		ImageView reclist_item_autdio;
		TextView reclist_item_redo;
		TextView reclist_item_publish;
	}
}
