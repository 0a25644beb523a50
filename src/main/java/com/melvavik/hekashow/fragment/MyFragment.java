/*
 * Shows the signed-in user's own cards in a pull-to-refresh list and handles actions on each card.
 * Pages are fetched on a worker thread through TCommUtil.refreshCards. The results are merged on
 * the UI thread into the cards list that the adapter shares. A REFRESH_CARD broadcast, a finished
 * login or a list gesture triggers a reload, and each reload is keyed by uid and page. The item
 * callbacks open the editor for a template, publish a card, show its image or play its audio.
 * Missing template and audio files are first downloaded into the external folder.
 */
package com.melvavik.hekashow.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvavik.hekashow.Login;
import com.melvavik.hekashow.MsgImgBigViewer;
import com.melvavik.hekashow.ProEditFontActivity;
import com.melvavik.hekashow.R;
import com.melvavik.hekashow.ShoucangTemplateActivity;
import com.melvavik.hekashow.adapter.RecsAdapter;
import com.melvavik.hekashow.entity.Card;
import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.view.TopActionBarView;
import com.melvavik.hekashow.view.XListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Acts as the listener for list gestures, top bar buttons and RecsAdapter item actions, so every
 * user action lands in a method of this fragment.
 */
public class MyFragment extends Fragment implements XListView.IXListViewListener, TopActionBarView.OnAcceptListener,
		RecsAdapter.OnItemClick {

	/**
	 * Created lazily by showProgress and reused after that; hideProgress only dismisses it, so the
	 * next showProgress shows the same instance with a new message.
	 */
	protected ProgressDialog mProgressDialog;
	XListView xlist_view;
	BaseAdapter recsAdapter;
	/**
	 * Passed by reference to RecsAdapter in createAdapter; refreshView changes it in place on the
	 * UI thread before it notifies the adapter.
	 */
	List<Card> cards = new ArrayList<Card>();
	private Context context;
	/**
	 * Released and nulled in onDestroy; play creates a new one if it finds null.
	 */
	MediaPlayer mediaPlayer;
	BroadcastReceiver mDefaultReceiver;
	/**
	 * Zero-based page index passed to refreshCards. onRefresh resets it to 0, which makes
	 * refreshView replace the list, and onLoadMore increments it, so after one refresh and two
	 * load-mores it is 2 and results are appended.
	 */
	int page = 0;
	/**
	 * Account id read from preferences; each caller shown here checks it before getData and skips
	 * the fetch when it is empty.
	 */
	String uid;

	public MyFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.main_fragment, container, false);

		TopActionBarView topbar = (TopActionBarView) fragmentView.findViewById(R.id.main_top_layout);
		topbar.setOnAcceptListener(this);
		topbar.setMiddileTitle(getResources().getString(R.string.my_card));
		topbar.setRightBtnTitle(getResources().getString(R.string.my_collection));
		topbar.setLeftBtnVisiable(View.GONE);

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		
		/**
		 * 获取储存在应用sharepreference中的用户账户
		 */
		uid = TCommUtil.getConfigtValueByKey(getActivity(), "UID");

		xlist_view = (XListView) fragmentView.findViewById(R.id.xlist_view);
		xlist_view.setDivider(null);
		
		/**
		 * 初始化adapter
		 */
		recsAdapter = createAdapter();
		xlist_view.setAdapter(recsAdapter);
		xlist_view.setXListViewListener(this);
		// These flags enable the pull-down and pull-up gestures, which call back onRefresh and
		// onLoadMore.
		xlist_view.setPullLoadEnable(true);
		xlist_view.setPullRefreshEnable(true);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/**
		 * Uid不为空， 则刷新自己的卡片
		 */
		if (!TCommUtil.isNull(uid)) {
			// The first load uses page as it stands, which is 0 on a new instance.
			getData();
		}
		// A recreated view keeps the receivers registered the first time.
		if (mDefaultReceiver != null) {
			return;
		}

		mDefaultReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// The filter in onRegisterReceiver admits only this action, so this check matches
				// every delivered intent.
				if (intent.getAction().equalsIgnoreCase("REFRESH_CARD")) {
					onRefresh();
				}
			}
		};
		onRegisterReceiver();

	}

	/**
	 * 注册刷新卡片广播接收器
	 */
	protected void onRegisterReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("REFRESH_CARD");
		// Registered on the host activity rather than the fragment view, so it outlives view
		// recreation until onDestroy unregisters it.
		getActivity().registerReceiver(mDefaultReceiver, intentFilter);
	}

	/**
	 * Rereads UID; if it is empty, offers a dialog whose login button starts Login with request
	 * code 100. Each getActivity check returns early when the fragment has no activity at that
	 * moment.
	 */
	public void checkIsLogin() {
		uid = TCommUtil.getConfigtValueByKey(getActivity(), "UID");
		if (TCommUtil.isNull(uid)) {

			Context context = getActivity();
			if (context == null) {

				return;
			}
			new AlertDialog.Builder(getActivity()).setTitle(R.string.prompt).setMessage(R.string.prompt_tip)
					.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							Context context = getActivity();
							if (context == null) {
								return;
							}
							Intent intent = new Intent(context, Login.class);
							intent.putExtra("isOn", true);
							startActivityForResult(intent, 100);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
			return;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored; success is judged by whether UID is now stored.
		if (requestCode == 100) {
			uid = TCommUtil.getConfigtValueByKey(getActivity(), "UID");
			if (!TCommUtil.isNull(uid)) {
				getData();
			}
		}
	}

	/**
	 * Runs loadCards on a new thread and passes its result to refreshView, which switches back to
	 * the UI thread; refreshView is reached only when loadCards returns normally.
	 */
	public void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					/**
					 * 用户账户，页码
					 */
					List<Card> pageCards = loadCards();

					/**
					 * 刷新界面显示
					 */
					refreshView(pageCards);
				} catch (Exception e) {

				}
			}
		}).start();

	}

	/**
	 * Wraps the shared cards list and routes item actions back to this fragment.
	 */
	BaseAdapter createAdapter() {
		RecsAdapter adapter = new RecsAdapter(getContext(), cards);
		adapter.setOnItemClick(this);
		return adapter;
	}

	/**
	 * Reads uid and page at call time, on the worker thread.
	 */
	List<Card> loadCards() {
		return TCommUtil.refreshCards(getActivity(), uid, page);
	}

	/**
	 * A non-empty result replaces the list when page is 0 and is appended otherwise; a null or
	 * empty one leaves the list unchanged. For example, page 0 with 10 cards clears and adds 10,
	 * then page 1 with none keeps those 10. The indicators are stopped in every case.
	 */
	private void refreshView(final List<Card> TempCards) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (TempCards != null && TempCards.size() > 0) {
					if (page == 0) {
						cards.clear();
					}
					cards.addAll(TempCards);
					recsAdapter.notifyDataSetChanged();
				}
				stopRefreshAndLoad();
			}
		});

	}

	public Context getContext() {
		if (context == null) {
			context = getActivity();
		}
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void readyRefresh() {
		xlist_view.setRefreshTime(new Date());
	}

	@Override
	public void onRefresh() {
		// Without an account there is nothing to fetch, so only the spinning indicators are
		// stopped.
		if (!TCommUtil.isNull(uid)) {
			page = 0;
			getData();
		} else {
			stopRefreshAndLoad();
		}
	}

	private void stopRefreshAndLoad() {
		xlist_view.stopRefresh();
		xlist_view.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		if (!TCommUtil.isNull(uid)) {
			// Advanced before the fetch, because loadCards reads the field.
			page++;
			getData();
		} else {
			stopRefreshAndLoad();
		}
	}

	@Override
	public void acceptClicked() {
		startActivity(new Intent(getActivity(), ShoucangTemplateActivity.class));
	}

	@Override
	public void backClicked() {

	}

	/**
	 * The caller must set all extras first, because the first-launch copy is taken from the intent
	 * as it is at that moment.
	 */
	private void gotoProEditActivity(Intent it) {
		// The first launch also starts a copy with the first_init extra, which closes itself on
		// resume, as in MainActivity; the flag is stored first, so this happens once.
		int isFristInit = TCommUtil.getConfigtValueByKey(getActivity(), "first_init", 0);
		if (isFristInit == 0) {
			TCommUtil.setConfigValues(getActivity(), "first_init", 1);
			startActivity(new Intent(it));
			// The copy started above has no first_init extra; only this original intent, started
			// second, carries it.
			it.putExtra("first_init", true);
		}
		startActivity(it);
	}

	@Override
	public void onRedo(final Card card) {
		File templateFile = new File(TCommUtil.getExternerFile(),
				card.getCardTemplate());
		// A template name such as "../x" resolves outside the folder, and the method then returns
		// without acting.
		if (!isInExternerFolder(templateFile)) {
			return;
		}
		if (templateFile.exists()) {
			Intent it = new Intent(getActivity(), ProEditFontActivity.class);
			it.putExtra("path", templateFile.getPath());
			it.putExtra("template", card.getCardTemplate());
			it.putExtra("type", card.getType());
			it.putExtra("title", card.getCardTitle());
			gotoProEditActivity(it);
			getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.hold);
		} else {
			// The template is missing locally, so it is downloaded to that same path. The server
			// base depends on whether the card type is "native", and the editor opens from
			// onSuccess.
			FinalHttp finalHttp = new FinalHttp();
			String url ="";
			if(card.getType().equals("native"))
				url="http://cards.example/";
			else
				url="http://materials.example/";
				
			finalHttp.download(
					url
							+ card.getCardTemplate()
					, templateFile.getPath(),
					new AjaxCallBack<File>() {

						@Override
						public void onStart() {

							super.onStart();
							showProgress();
						}

						@Override
						public void onSuccess(File t) {

							super.onSuccess(t);
							hideProgress();
							// The editor needs the file on disk, so a missing file is reported
							// like a network error.
							if (!t.exists()) {
								TCommUtil.showToast(getActivity(),
										getResources().getString(R.string.network_error));
								return;
							}

							Intent it = new Intent(getActivity(), ProEditFontActivity.class);
							it.putExtra("path", t.getPath());
							it.putExtra("template", card.getCardTemplate());
							it.putExtra("type", card.getType());
							it.putExtra("title", card.getCardTitle());
							gotoProEditActivity(it);
							getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.hold);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {

							super.onFailure(t, errorNo, strMsg);
							hideProgress();
							TCommUtil.showToast(getActivity(), getResources().getString(R.string.network_error));
						}

					});
		}
	}

	@Override
	public void onPublish(final Card card, final int position) {
		// Rejects a position outside the current list; the reply then updates the card itself, as the
		// list may have been reloaded meanwhile.
		if (position < 0 || position >= cards.size()) {
			return;
		}
		// Sends the card id with visibility "1". Only a reply whose "success" field is true marks
		// the card visible locally; it then also broadcasts REFRESH_ALL_CARD.
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("id", card.getCid());
		params.put("visiable", "1");
		finalHttp.post("http://203.0.113.10:8090/card/setCardvisiable", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {

						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Object t) {

						super.onSuccess(t);

						hideProgress();
						try {
							// The reply is parsed as a JSON object; a parse failure or a missing
							// "success" key lands in the empty catch, so no toast appears.
							JSONObject jsonObject = new JSONObject(t.toString());
							if (jsonObject.getBoolean("success")) {
								card.setIsVisable("1");
								recsAdapter.notifyDataSetChanged();
								TCommUtil.showToast(getActivity(), getResources().getString(R.string.post_success));
								getActivity().sendBroadcast(new Intent("REFRESH_ALL_CARD"));
							} else {
								TCommUtil.showToast(getActivity(), getResources().getString(R.string.network_error));
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {

						super.onFailure(t, errorNo, strMsg);
						hideProgress();
						TCommUtil.showToast(getActivity(), getResources().getString(R.string.network_error));
					}

				});

	}

	@Override
	public void onImgClick(Card card) {

		// The viewer receives only the card's name, under the key fileName.
		Intent intent = new Intent(getActivity(), MsgImgBigViewer.class);
		intent.putExtra("fileName", card
				.getCardName());
		startActivity(intent);
	}

	@Override
	public void onAudioClick(final Card card, final AnimationDrawable animationDrawable, final ImageView imageView) {

		// Plays the card's audio from the external folder, first downloading it there if it is
		// absent; the same containment check as onRedo applies.
		File audio_file = new File(TCommUtil.getExternerFile(), card.getCardSoundName());
		if (!isInExternerFolder(audio_file)) {
			return;
		}
		if (audio_file.exists()) {
			play(audio_file.getPath(), animationDrawable, imageView);
		} else {
			FinalHttp finalHttp = new FinalHttp();
			finalHttp.download(
					"http://cards.example/" + card.getCardSoundName(),
					audio_file.getPath(), true, new AjaxCallBack<File>() {

						@Override
						public void onSuccess(File t) {

							super.onSuccess(t);
							play(t.getPath(), animationDrawable, imageView);
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {

							super.onFailure(t, errorNo, strMsg);
						}

					});
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. A
	 * separator is appended to the base so that, with base "/a/cards", the path "/a/cards2/x" does
	 * not match. An IOException counts as outside.
	 */
	private boolean isInExternerFolder(File file) {
		try {
			String basePath = new File(TCommUtil.getExternerFile(), ".").getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void play(String path, final AnimationDrawable animationDrawable, final ImageView imageView) {
		try {

			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			// reset returns the player to the idle state, so a new source can be set even if a
			// previous clip is still playing.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			// Prepares on the calling thread; any exception from here on ends play silently.
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					// When the clip ends, the row's animation is stopped and its static voice icon
					// is restored.
					if (animationDrawable != null) {
						animationDrawable.stop();
					}
					if (imageView != null) {
						imageView.setImageResource(R.drawable.voice);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The player is released, playing or not.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// Pairs with the registration made in onActivityCreated.
		if (mDefaultReceiver != null) {
			getActivity().unregisterReceiver(mDefaultReceiver);
			mDefaultReceiver = null;
		}
	}

	public ProgressDialog showProgress(String title, String msg) {
		return showProgress(title, msg, -1);
	}

	public ProgressDialog showProgress() {
		return showProgress(getResources().getString(R.string.notice),
				getResources().getString(R.string.wait));
	}

	/**
	 * Dialog settings are applied only when the dialog is first created. A theme above zero
	 * selects the themed constructor, and the -1 from the two-argument overload means the default.
	 * An empty title keeps whatever title was set before.
	 */
	public ProgressDialog showProgress(String title, String msg, int theme) {
		if (mProgressDialog == null) {
			if (theme > 0) {
				mProgressDialog = new ProgressDialog(getActivity(), theme);
			} else {
				mProgressDialog = new ProgressDialog(getActivity());
			}
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setIndeterminate(true);
		}
		if (!TCommUtil.isNull(title)) {
			mProgressDialog.setTitle(title);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		return mProgressDialog;
	}

	public void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

}
