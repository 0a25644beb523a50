/*
 * Binds a list of Card records to rows of the all_reclist_item layout, caching each row's child
 * views in a ViewHolder so recycled rows skip findViewById. Each getView call resets text,
 * visibility and images from the card, with images loaded through FinalBitmap. It then attaches
 * new click listeners that capture that card and its position. Clicks are forwarded to the
 * OnItemClick callback set through setOnItemClick, and with none set every click is ignored. The
 * user id read from config in the constructor decides which rows show the yincang action.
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

public class AllRecsAdapter extends BaseAdapter {
	/**
	 * Backing data that getCount, getItem and getView all index into, so it must be non-null
	 * before the list is attached.
	 */
	private List<Card> recEnts;
	private LayoutInflater layoutInflater;
	private Context context;
	private FinalBitmap finalBitmap;
	/**
	 * Read once from the "UID" config key and compared against each card's uid in getView, so
	 * later config changes are not seen by this adapter.
	 */
	private String uid;
	/**
	 * Receiver for every row action; may be null, in which case the listeners do nothing.
	 */
	private OnItemClick onItemClick;

	/**
	 * Only swaps the reference; the caller must still call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setRecEnts(List<Card> recEnts) {
		this.recEnts = recEnts;
		
	}

	public AllRecsAdapter(Context context, List<Card> recs) {
		this.context = context;
		this.recEnts = recs;
		layoutInflater = LayoutInflater.from(this.context);
		finalBitmap = FinalBitmap.create(context);
		uid = TCommUtil.getConfigtValueByKey(context, "UID");
		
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
		// The id is just the index, so it does not follow a card when the list is reordered or
		// replaced.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One row layout, so every recycled convertView carries a ViewHolder tag and the cast in
		// getView holds.
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A null convertView means there is no row to reuse, so the layout is inflated and each
		// child is looked up once and stored in the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.all_reclist_item,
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
			viewHolder.reclist_item_shoucang = (TextView) convertView
					.findViewById(R.id.reclist_item_shoucang);
			viewHolder.reclist_item_yincang = (TextView) convertView
					.findViewById(R.id.reclist_item_yincang);
			viewHolder.reclist_item_like_txt = (TextView) convertView
					.findViewById(R.id.reclist_item_like_txt);
			viewHolder.reclist_item_like_img = (ImageView) convertView
					.findViewById(R.id.reclist_item_like_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Everything below runs on each bind, new or recycled, so each field is set explicitly
		// rather than left over from the previous card.
		final Card card = recEnts.get(position);
		// The like icon is chosen from the card's zan flag, while the count shown beside it comes
		// from getZan.
		if(card.isZan()) {
			viewHolder.reclist_item_like_img.setImageResource(R.drawable.preview_unlike_icon);	
		} else {
			viewHolder.reclist_item_like_img.setImageResource(R.drawable.preview_unlike_icon_highlighted);
		}
		
		// Listeners are replaced on each bind so a recycled row reports its current card and
		// position, not the ones it showed before.
		viewHolder.reclist_item_like_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onItemClick != null) {
					onItemClick.onZanClick(card, position);
				}
			}
		});
		viewHolder.reclist_item_like_txt.setText(String.valueOf(card.getZan()));
		if (TCommUtil.isNull(card.getCardTitle())) {
			viewHolder.subject.setVisibility(View.GONE);
		} else {
			viewHolder.subject.setText(card.getCardTitle());
			viewHolder.subject.setVisibility(View.VISIBLE);
		}
		// Cards with uid "16" show info as the name and fall back to the user name when info is
		// empty; for example, info "" with userName "Ann" shows "Ann".
		if(card.getUid().equals("16")){
			viewHolder.name.setText(TCommUtil.isNull(card.getInfo()) ? card.getUserName() : card.getInfo());
		}else{
			viewHolder.name.setText(card.getUserName());
		}
		finalBitmap.display(
				viewHolder.zhaiyaoImg,
				"http://images.example/" + card.getCardName()
						+ "?imageView2/2/q/80/format/jpg");
		if (!TCommUtil.isNull(card.getUserAvatar())) {
			finalBitmap.display(viewHolder.avatar,
					"http://avatars.example/" + card.getUserAvatar());
		}else{
			// Setting the default explicitly keeps a recycled row from showing the previous card's
			// avatar.
			viewHolder.avatar.setImageResource(R.drawable.icon_default);
		}
		if (card.getTime() > 0) {
			viewHolder.time.setText(TCommUtil.getMyTime(card.getTime()));
		}else{
			// A zero or negative time clears the text instead of leaving the old row's value.
			viewHolder.time.setText("");
		}
		// Shown when the card belongs to the stored user or when the stored uid is "16"; when
		// hidden, any earlier listener stays attached but cannot be clicked.
		if(card.getUid().equals(uid) || uid.equals("16")){
			viewHolder.reclist_item_yincang.setVisibility(View.VISIBLE);
			viewHolder.reclist_item_yincang.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onItemClick != null){
						onItemClick.onYinCangClick(card, position);
					}
				}
			});
		}else{
			viewHolder.reclist_item_yincang.setVisibility(View.GONE);
		}
		if(TCommUtil.isNull(card.getCardSoundName())){
			viewHolder.reclist_item_autdio.setVisibility(View.GONE);
		}else{
			viewHolder.reclist_item_autdio.setVisibility(View.VISIBLE);
			// Reset to the still voice icon, since an earlier click may have left the animated
			// drawable on this recycled view.
			viewHolder.reclist_item_autdio.setImageResource(R.drawable.voice);
			viewHolder.reclist_item_autdio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With a callback set, the icon switches to play_voice, is cast to
					// AnimationDrawable and started, and both are handed over so the callback can
					// stop the animation or restore the icon.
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
		viewHolder.reclist_item_redo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onItemClick != null){
					onItemClick.onRedo(card);
				}
			}
		});
		
		viewHolder.reclist_item_shoucang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onItemClick != null){
					onItemClick.onShouCang(card);
				}
			}
		});
		
		return convertView;
	}
	

	public OnItemClick getOnItemClick() {
		return onItemClick;
	}

	public void setOnItemClick(OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}

	/**
	 * Row actions; the methods that take a position receive the index the row was bound with.
	 */
	public interface OnItemClick {
		void onAudioClick(Card card, AnimationDrawable ad, ImageView img);

		void onZanClick(Card card, int position);
		
		void onImgClick(Card card);
		
		void onRedo(Card card);
		
		void onYinCangClick(Card card, int position);
		
		void onShouCang(Card card);
	}

	private static class ViewHolder {
		ImageView zhaiyaoImg;
		ImageView avatar;
		TextView subject;
		TextView time;
		TextView name;
		ImageView reclist_item_autdio;
		TextView reclist_item_redo;
		TextView reclist_item_shoucang;
		TextView reclist_item_yincang;
		ImageView reclist_item_like_img;
		TextView reclist_item_like_txt;
	}
}
