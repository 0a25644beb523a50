/*
 * Reuses the parent list screen with its own adapter, loader and title, and posts likes, hides and
 * collects straight to the server. Paging lives in the inherited page field: onRefresh resets it
 * to 0 and onLoadMore advances it before each getData, and loadCards fetches that page for the
 * current uid. A REFRESH_ALL_CARD broadcast reloads from the first page; its receiver lives from
 * onRegisterReceiver to onDestroy. Server replies change the shared cards list in place and then
 * notify the adapter.
 */
package com.melvavik.hekashow.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvavik.hekashow.R;
import com.melvavik.hekashow.adapter.AllRecsAdapter;
import com.melvavik.hekashow.entity.Card;
import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.view.TopActionBarView;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * The published cards of every user, page by page. Redo, image and sound work as in MyFragment;
 * like, hide and collect are added here.
 */
public class AllFragment extends MyFragment implements AllRecsAdapter.OnItemClick {

	BroadcastReceiver mAllCardReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
		// The title bar comes from the inflated parent layout; its right button is hidden on this
		// screen.
		TopActionBarView topbar = (TopActionBarView) fragmentView.findViewById(R.id.main_top_layout);
		topbar.setMiddileTitle(getResources().getString(R.string.card_show));
		topbar.setRightBtnVisiable(View.GONE);
		return fragmentView;
	}

	@Override
	BaseAdapter createAdapter() {
		// Holds the same cards list that the handlers below change, so notifyDataSetChanged shows
		// their edits.
		AllRecsAdapter adapter = new AllRecsAdapter(getContext(), cards);
		adapter.setOnItemClick(this);
		return adapter;
	}

	@Override
	List<Card> loadCards() {
		// A blocking request for the current page; the caller runs it off the UI thread.
		return TCommUtil.refreshAllCards(getActivity(), uid, page);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The published cards need no login; MyFragment loads only for a logged-in user.
		if (TCommUtil.isNull(uid)) {
			getData();
		}
	}

	@Override
	protected void onRegisterReceiver() {
		// The parent's receivers are registered first.
		super.onRegisterReceiver();
		mAllCardReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onRefresh();
			}
		};
		getActivity().registerReceiver(mAllCardReceiver, new IntentFilter("REFRESH_ALL_CARD"));
	}

	@Override
	public void onRefresh() {
		page = 0;
		getData();
	}

	@Override
	public void onLoadMore() {
		// For example, after a refresh and two load-mores, page 2 is fetched.
		page++;
		getData();
	}

	@Override
	public void onZanClick(final Card card, int position) {
		// uid is tested after checkIsLogin; while it stays empty, nothing is posted.
		checkIsLogin();
		if (TCommUtil.isNull(uid)) {
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("id", card.getCid());
		params.put("uid", uid);
		new FinalHttp().post("http://203.0.113.10:8090/card/zanCard", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// The count comes from the reply, and the card is marked liked whether this
					// like was new or repeated; success only picks the toast. A reply that fails
					// to parse shows no toast.
					card.setZan(jsonObject.getInt("zan"));
					card.setIsZan(true);
					recsAdapter.notifyDataSetChanged();
					TCommUtil.showToast(getActivity(), getResources().getString(
							jsonObject.getBoolean("success") ? R.string.point_like_success : R.string.have_point_like));
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onYinCangClick(final Card card, int position) {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.prompt).setMessage(R.string.hide_tip)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AjaxParams params = new AjaxParams();
						params.put("id", card.getCid());
						// visiable "0" turns the card from published to kept.
						params.put("visiable", "0");
						new FinalHttp().post("http://203.0.113.10:8090/card/setCardvisiable", params,
								new AjaxCallBack<Object>() {

									@Override
									public void onSuccess(Object t) {
										super.onSuccess(t);
										try {
											if (new JSONObject(t.toString()).getBoolean("success")) {
												// Removes this very object; the list changes only
												// after the server confirms.
												cards.remove(card);
												recsAdapter.notifyDataSetChanged();
												TCommUtil.showToast(getActivity(),
														getResources().getString(R.string.hide_success));
											}
										} catch (Exception e) {
										}
									}
								});
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onShouCang(Card card) {
		checkIsLogin();
		if (TCommUtil.isNull(uid)) {
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		// The card's template and type are collected, not the card itself; a failed reply shows
		// nothing.
		params.put("template", card.getCardTemplate());
		params.put("type", card.getType());
		new FinalHttp().post("http://203.0.113.10:8090/card/collectTemplate", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					if (new JSONObject(t.toString()).getBoolean("success")) {
						TCommUtil.showToast(getActivity(), getResources().getString(R.string.collect_success));
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		if (mAllCardReceiver != null) {
			// Nulling the field keeps a second onDestroy from unregistering again.
			getActivity().unregisterReceiver(mAllCardReceiver);
			mAllCardReceiver = null;
		}
		super.onDestroy();
	}
}
