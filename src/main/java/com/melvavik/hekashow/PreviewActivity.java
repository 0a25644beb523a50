/*
 * Shows a composed card image with optional audio playback and builds a Card record from the
 * Intent extras. onCreate starts a worker thread that fetches an upload token and uploads the
 * picture, the audio when present and, for "native" cards, the template file. The share button
 * records the card once as hidden (visibility "0") through TCommUtil.addCard, then opens an image
 * share or a link share. The publish button posts the card as visible ("1") to the server, first
 * routing through Login (request code 100) when no uid is known. The isFabu flag stops a second
 * publish post after one has succeeded.
 */
package com.melvavik.hekashow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.melvavik.hekashow.entity.Card;
import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.view.TopActionBarView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 预览 + 分享界面
 */
public class PreviewActivity extends BaseActivity implements TopActionBarView.OnAcceptListener{

	ImageView preview_image;//大图片
	CheckBox etsound_playstop;//播放暂停
	SeekBar seekBar;
	View etsound_playstop_fl;
	
	MediaPlayer mediaPlayer;
	String mp3Filepath;//合成的音频文件路径
	String picFilepath;//合成的图片路径
	
	Handler handler;
	/**
	 * Reused as a tick countdown for the progress loop. play seeds it with the track duration in
	 * milliseconds.
	 */
	int second=60;
	boolean isPause=false;
    boolean isShow=false;
   
	String title;
	String template;
	String type;
	/**
	 * Written by the upload thread and read and cleared on the UI thread, hence volatile. An empty
	 * value means either no token yet or a card already recorded.
	 */
	volatile String token;
	Card card;
	UMSocialService mController;
	/**
	 * Becomes true only after the publish request succeeds; later publish taps just show the
	 * success toast.
	 */
	boolean isFabu=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_card);
		TopActionBarView topView = (TopActionBarView) findViewById(R.id.st_top_view);
		topView.setMiddileTitle(R.string.preview);
		topView.setRightBtnTitle(R.string.share);
		topView.setOnAcceptListener(this);
		preview_image=(ImageView) findViewById(R.id.preview_image);
		
		etsound_playstop=(CheckBox) findViewById(R.id.etsound_playstop);
		etsound_playstop_fl=findViewById(R.id.etsound_playstop_fl);
		handler=new Handler();
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		Intent intent = getIntent();
		mp3Filepath = intent.getStringExtra("mp3File");
		picFilepath = intent.getStringExtra("picFile");
		//卡片标题
		title = intent.getStringExtra("title");
		//过滤标题中的表情
		title=TCommUtil.filterEmoji(title);
		//模板
		template = intent.getStringExtra("template");
		//模板的类型
		type=intent.getStringExtra("type");

		preview_image.setImageDrawable(Drawable.createFromPath(picFilepath));
		if(TCommUtil.isNull(mp3Filepath)){
			etsound_playstop_fl.setVisibility(View.GONE);
		}else{
			etsound_playstop_fl.setVisibility(View.VISIBLE);
		}
		//如果mp3文件的路径为空，将播放器隐藏
		if(TCommUtil.isNull(mp3Filepath)){
			etsound_playstop_fl.setVisibility(View.GONE);
		}else{
			TCommUtil.showToast(this, getResources().getString(R.string.audio_save));
		}
		//准备卡片信息
		File picFiles = new File(picFilepath);
		card = new Card();
		card.setUid(uid);
		card.setCardName(picFiles.getName());
		card.setUserName(userName);
		card.setTime(new Date().getTime());
		card.setCardTitle(title);
		//如果type为空设置为native,
		if(TCommUtil.isNull(type)){
			type="native";
		}
		card.setType(type);
				
		if(type.equals("native")){
			File templateFile=new File(template);
			card.setCardTemplate(templateFile.getName());
		}else{
			card.setCardTemplate(template);
		}
		if(TCommUtil.isNull(mp3Filepath)){
			card.setCardSoundName("");
		}else{
			File mp3Files = new File(mp3Filepath);
			card.setCardSoundName(mp3Files.getName());
		}
		// Network work runs off the UI thread. The token stays empty until getUpCardToken returns,
		// so a share tapped earlier skips the card record.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The uploads keep their own copy, as sharing clears the field.
				String upToken = TCommUtil.getUpCardToken(PreviewActivity.this);
				token = upToken;
				TCommUtil.uploadFile(picFilepath, upToken, PreviewActivity.this);
				if(!TCommUtil.isNull(mp3Filepath)){
					TCommUtil.uploadFile(mp3Filepath, upToken, PreviewActivity.this);
				}
				if(type.equals("native")){
					TCommUtil.uploadFile(template, upToken, PreviewActivity.this);
				}
			}
		}).start();
		
		Button shareBtn=(Button) findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				acceptClicked();
			}
		});
		
		Button fabuBtn=(Button) findViewById(R.id.fabuBtn);
		fabuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				fabuClick();
			}
		});
		etsound_playstop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A checked box resumes a paused player or starts playback from the beginning
				// through play. An unchecked box pauses only while playing. Completion unchecks
				// the box, and isPause stays false there, so the next tap restarts the track.
				if (etsound_playstop.isChecked()) {

					if (isPause && mediaPlayer != null) {
						etsound_playstop.setBackgroundResource(R.drawable.addcase_audio_stop);
						mediaPlayer.start();
						isPause= false;
					} else {
						play(mp3Filepath);
					}
				} else {
					// 暂停
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						etsound_playstop.setBackgroundResource(R.drawable.addcase_audio_play);
						mediaPlayer.pause();
						isPause= true;
					}
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from Login (request 100) reloads UID from config and retries publishing
		// whatever the result code was. If the user is still not logged in, the login prompt shows
		// again. Other request codes go to the share controller's SSO handler, once a share has
		// created it.
		if(requestCode == 100){
			uid = TCommUtil.getConfigtValueByKey(this, "UID");
			card.setUid(uid);
			//去发布
			fabuClick();
		}else if (mController != null) {  

			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(  

					requestCode);  

			if (ssoHandler != null) {  

				ssoHandler.authorizeCallBack(requestCode, resultCode, data);  
			}  
		}
	}
	private void play(String path) {
		
		seekBar.setVisibility(View.VISIBLE);
		etsound_playstop.setBackgroundResource(R.drawable.addcase_audio_stop);
		try {
			// The single player is reused; reset clears any earlier source so that setDataSource
			// can be called again on a repeat play.
			if(mediaPlayer==null){
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			// Example: a 3000 ms track sets second to 3000. Each run of the runnable subtracts one
			// and reposts after 1 ms, so after 2999 runs second reaches 1 and progress is set to
			// 1, unless completion has removed the callback first.
			second=mediaPlayer.getDuration();
			seekBar.setMax(mediaPlayer.getDuration());
			handler.postDelayed(runnable, 0);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					handler.removeCallbacks(runnable);
					etsound_playstop.setChecked(false);
					etsound_playstop.setBackgroundResource(R.drawable.addcase_audio_play);
					seekBar.setProgress(1);
				}
			});
		} catch (IllegalArgumentException e) {
			// On any setup failure the stack trace is printed, while the stop icon and the visible
			// seek bar set above remain.
			e.printStackTrace();

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			second--;
			if(second<=1){
				handler.removeCallbacks(this);
				seekBar.setProgress(1);
			}else{
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
				handler.postDelayed(this, 1);
			}
		}
	};
	/**
	 * 发布卡片，未登录时提示登录
	 */
	public void fabuClick(){
		// With no uid, the user is offered a login that returns here through onActivityResult;
		// cancel only closes the dialog.
		if(TCommUtil.isNull(uid)){
			new AlertDialog.Builder(this)
			.setTitle(R.string.prompt)
			.setMessage(R.string.prompt_tip)
			.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent=new Intent(PreviewActivity.this,Login.class);
					intent.putExtra("isOn", true);
					startActivityForResult(intent, 100);
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}else{
			card.setIsVisable("1");
			addCard(card);
		}
	}
	@Override
	public void acceptClicked() {
		//去分享
		if(picFilepath!=null){
			card.setIsVisable("0");
			// The card is recorded only while a token is present. Clearing the token first limits
			// this to once per token, and the upload thread supplies the token.
			if(!TCommUtil.isNull(token)){
				//收藏
				token="";
				card.setInfo(TCommUtil.getDeviceId());
				TCommUtil.addCard(card);
			}
			// Without audio, only the picture file is shared. With audio, a page link carrying the
			// card and sound file names is shared. That controller is kept so onActivityResult can
			// pass authorization callbacks to it.
			if(TCommUtil.isNull(mp3Filepath)){
				//图文分享
			
				String appName = getResources().getString(R.string.app_name);
				TCommUtil.shareImg(this, appName, getResources().getString(R.string.receive_card), title, picFilepath);
			}else{
				String shareUrl="http://203.0.113.1:8090/card/share.jsp?pic="+card.getCardName()+"&sound="+card.getCardSoundName();
				//分享到微信
				mController = TCommUtil.shareWeixin(
						this,
						TCommUtil.isNull(title)?getResources().getString(R.string.app_name):title,
						picFilepath,
								shareUrl,
								getResources().getString(
										R.string.receive_card));
				mController.openShare(this, false);
			}
		}
	}
	/**
	 * 发布卡片
	 */
	private void addCard(final Card card) {
		// Once a post has succeeded, repeat calls send no request.
		if(isFabu){
			TCommUtil.showToast(this, getResources().getString(R.string.post_success));
		}else{
			card.setInfo(TCommUtil.getDeviceId());
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("uid", card.getUid());
			ajaxParams.put("cardName", card.getCardName());
			ajaxParams.put("cardSoundName", card.getCardSoundName());
			ajaxParams.put("time", card.getTime()+"");
			ajaxParams.put("title", card.getCardTitle());
			ajaxParams.put("template", card.getCardTemplate());
			ajaxParams.put("type", card.getType());
			ajaxParams.put("visiable", card.getIsVisable());
			ajaxParams.put("info", card.getInfo());
			String url = "http://203.0.113.1:8090/card/addCard";
			finalHttp.post(url, ajaxParams, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					// A progress indicator shows for the request's duration and is hidden on both
					// success and failure.
					showProgress();
					super.onStart();
				}
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					isFabu = true;
					hideProgress();
					//发送名片刷新的广播
					sendBroadcast(new Intent("REFRESH_CARD"));
					
					TCommUtil.showToast(PreviewActivity.this, getResources().getString(R.string.post_success));
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// On failure isFabu stays false, so a later tap posts again.
					super.onFailure(t, errorNo, strMsg);
					hideProgress();
				}
			});
		}
	}

	@Override
	public void backClicked() {
		// Clearing the token keeps the card from being recorded after the user leaves.
		token="";
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress callback is removed before the player is released; otherwise a pending run
		// would read the position of a released player.
		handler.removeCallbacks(runnable);
		if(mediaPlayer!=null){
			mediaPlayer.release();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs backClicked and then still passes on to the default key handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backClicked();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
}
