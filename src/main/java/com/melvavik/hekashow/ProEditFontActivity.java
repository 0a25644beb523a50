/*
 * Runs a card editor that shows a picture, loaded from the path passed in the launch intent, under
 * a text layer that the user can retype, recolour and restyle, with an optional sound recording.
 * onCreate sizes the card area and registers this activity as the listener for every child view,
 * so all the callbacks share the fields `curSelectView`, `media` and `type`. A touch on the text
 * layer toggles an inline editor. The bottom bar toggles a colour panel or a font panel, or opens
 * the style screen. acceptClicked takes a snapshot of the card area, saves it asynchronously, adds
 * it to the gallery and opens PreviewActivity. When the preview returns, onActivityResult restores
 * the placeholder prompt.
 */
package com.melvavik.hekashow;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvavik.hekashow.entity.FontInfo;
import com.melvavik.hekashow.entity.Media;
import com.melvavik.hekashow.utils.ProEidtImageKeeper;
import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.view.ColorSelectView;
import com.melvavik.hekashow.view.ItemSelectedCallback;
import com.melvavik.hekashow.view.MediaSoundPlayView;
import com.melvavik.hekashow.view.RecordSoundView;
import com.melvavik.hekashow.view.TProEditTextBottomBar;
import com.melvavik.hekashow.view.TProEditTextFontScrollView;
import com.melvavik.hekashow.view.TopActionBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class ProEditFontActivity extends BaseActivity implements
		TopActionBarView.OnAcceptListener,  ColorSelectView.OnColorSelectorListener,
		ItemSelectedCallback, TProEditTextFontScrollView.OnFontNameListener , MediaSoundPlayView.PlayCallBack,TouchExampleView.MyTouchListener,RecordSoundView.OnRecordSound,View.OnClickListener{
	static final String TAG = "ProEditFontActivity";

	TouchExampleView touchExampleView;
	View colorContainer, fontContainer;
	/**
	 * Holds whichever of colorContainer or fontContainer is open, or null when neither is open.
	 * itemSelected toggles it and hideInput clears it.
	 */
	View curSelectView;
	TProEditTextBottomBar tTextBottomBar;
	
	ColorSelectView colorSelectView;
	
	int textFontIndex;
	
	View layout;
	/**
	 * Holds the font picked last. It starts as the normal "sans" typeface and onFontNameSelector
	 * replaces it.
	 */
	FontInfo textFont ;
	/** The view layer that draws the text editor toolbar. */
	private  RelativeLayout      _textEditorBar;

	/** The text editor. */
	private EditText            _textEditor;

	/**
	 * Comes from the launch intent and is passed on unchanged to the style screen and to
	 * PreviewActivity.
	 */
	private String type;
	// 文字
	/** 文字滚动选择器 **/
	TProEditTextFontScrollView tTextFontScrollView;
	/**
	 * Stays null until finishRecord delivers a recording, so acceptClicked and playClicked both
	 * check it for null first.
	 */
	Media media;
	MediaSoundPlayView mediaSoundPlayView;
	RecordSoundView recordSoundView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proedit_text);
		
		Intent intent=getIntent();
		type=intent.getStringExtra("type");
        String path=intent.getStringExtra("path");
        TCommUtil.setConfigValues(this, "path", path);
        // The card keeps the ratio returned for this path: width is the screen width and height is
        // width times scale, so 1080 px at scale 1.5 gives 1620 px.
        float scale=TCommUtil.getScale(this, path);
        layout=findViewById(R.id.layout);
	    RelativeLayout.LayoutParams layoutParamsLayout=(RelativeLayout.LayoutParams)layout.getLayoutParams();
	    layoutParamsLayout.width=TCommUtil.screenWidth(this);
	    layoutParamsLayout.height=(int) (layoutParamsLayout.width*scale);
	    layout.setLayoutParams(layoutParamsLayout);

		touchExampleView = (TouchExampleView) findViewById(R.id.touch_view);
		touchExampleView.setMyOnTouchListener(this);
		FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)touchExampleView.getLayoutParams();
		// The text layer is given exactly the card's size, so it covers the whole area captured by
		// the snapshot.
		layoutParams.width=layoutParamsLayout.width;
		layoutParams.height=layoutParamsLayout.height;
		touchExampleView.setLayoutParams(layoutParams);
		touchExampleView.setBackgroundColor(getResources().getColor(R.color.transparent));
		
        ImageView img=(ImageView) findViewById(R.id.image);
        img.setImageBitmap(BitmapFactory.decodeFile(path));
		TopActionBarView proEditActionBarview = (TopActionBarView) findViewById(R.id.topActionBarView);
		proEditActionBarview.setMiddileTitle(this.getResources().getString(R.string.makecard));
		proEditActionBarview.setRightBtnTitle(R.string.share);
		proEditActionBarview.setOnAcceptListener(this);
		
		_textEditorBar=(RelativeLayout)findViewById(R.id.textEditorBar);
		_textEditor=(EditText) findViewById(R.id.textEditor);
		// The title extra is applied only when TCommUtil.isNull rejects it; otherwise the text
		// layer keeps its initial text.
		if(!TCommUtil.isNull(intent.getStringExtra("title"))){
			touchExampleView.setText(intent.getStringExtra("title"));
		}
		this.findViewById(R.id.textModifyButton).setOnClickListener(this);
		colorContainer = findViewById(R.id.color_container);
		fontContainer =  findViewById(R.id.font_container);
		
		textFontIndex = 0;
		textFont = new FontInfo();
		textFont.setNormalFontTypeface(Typeface.create("sans", Typeface.NORMAL));
		textFont.setNormalFontName("sans");
		int colorSelectViewWidth = TCommUtil.screenWidthDp(this);
		colorSelectView = (ColorSelectView)findViewById(R.id.colorSelectView1);
		colorSelectView.setMaxWeidth(TCommUtil.dip2px(this, colorSelectViewWidth));
		colorSelectView.setBackgroundResource(android.R.color.transparent);
		colorSelectView.setOnColorSelectorListener(this);
		
		tTextBottomBar = (TProEditTextBottomBar)findViewById(R.id.tTextBottomBar1);
		tTextBottomBar.setListner(this);
		// 设置字体选择监听
		tTextFontScrollView = (TProEditTextFontScrollView) findViewById(R.id.tFontScrollView1);
		tTextFontScrollView.setCallback(this);
		
		mediaSoundPlayView = (MediaSoundPlayView) findViewById(R.id.media_sound_play_view);
		mediaSoundPlayView.setPlayCallBack(this);
		
		recordSoundView = (RecordSoundView) findViewById(R.id.record_sound_view);
		recordSoundView.setOnRecordSound(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		backClicked();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/*
		 * 监听手机的返回按钮
		 */
		boolean flag = false;
		// The back key is consumed here and sent through backClicked. Returning true stops the
		// default handling from finishing the activity directly. Other keys fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			flag = true;
		}
		if (!flag) {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public void acceptClicked() {
		touchExampleView.setTextBg(this.getResources().getColor(R.color.transparent));
		// The prompt text is cleared before the snapshot so it is not baked into the saved card;
		// the setTextBg call above removes the hint background for the same reason.
		if(touchExampleView.getText().toString().equals(this.getResources().getString(R.string.input))){
			touchExampleView.setText("");
		}
		// The drawing cache stays enabled until the save callback. The bitmap taken from it must
		// remain valid while ProEidtImageKeeper saves it asynchronously.
		if(!layout.isDrawingCacheEnabled()){
			layout.setDrawingCacheEnabled(true);
		}
		layout.buildDrawingCache();
		Bitmap bitmap = layout.getDrawingCache();
		ProEidtImageKeeper.instance().setSrcBitmapAsync(bitmap, TCommUtil.getNewDateNameFile(this).getPath(), new ProEidtImageKeeper.OnSavedListener() {
			
			@Override
			public void imageSaved(String fileName) {
				// 显示完成 获取到图片，透传下一个界面
				layout.setDrawingCacheEnabled(false);
				TCommUtil.showToast(ProEditFontActivity.this, ProEditFontActivity.this.getResources().getString(R.string.pic_save));
				// The scanner is given the DCIM directory joined with the saved file name, and
				// saveImgToGallery then inserts a MediaStore row for the same name.
				MediaScannerConnection.scanFile(ProEditFontActivity.this, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/"+fileName}, null, null);
				saveImgToGallery(fileName);
		        Intent intent=new Intent(ProEditFontActivity.this,PreviewActivity.class);
		        intent.putExtra("picFile",fileName);
		        // The sound path is attached only when a recording has finished.
		        if(media!=null){
		        	intent.putExtra("mp3File", media.getLocalurl());
		        }
		        intent.putExtra("title", touchExampleView.getText());
		        intent.putExtra("template", getIntent().getStringExtra("template"));
		        intent.putExtra("type", type);
		        // Request code 99 makes onActivityResult restore the prompt and its background
		        // when the preview returns.
		        startActivityForResult(intent,99);
		        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}
	
	/**
	 * Returns false only when external storage is not mounted. If the insert throws, the stack
	 * trace is printed and true is still returned. acceptClicked ignores the result.
	 */
	public boolean saveImgToGallery(String fileName) {
		boolean isSdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (isSdCardExist) {
			try {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().getTime());
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
				values.put(MediaStore.Images.Media.DATA, fileName);
				ContentResolver resolver = getContentResolver();
				resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		return true;
	}
	

	@Override
	public void backClicked() {
		if(recordSoundView.getVisibility()==View.VISIBLE){
			recordSoundView.stopRec();
			recordSoundView.setVisibility(View.GONE);
		}else if(_textEditorBar.getVisibility()==View.VISIBLE){
			_textEditorBar.setVisibility(View.GONE);
		}else{
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.slide_out_bottom);
		}
	}
	public void showInput(String txt){
		_textEditorBar.setVisibility(View.VISIBLE);
		_textEditor.setText(txt);
		// Places the caret after the last character of the passed text.
		_textEditor.setSelection(txt.length());
        _textEditor.setFocusable(true);
        // The two panels are hidden and the soft keyboard is requested only if the editor actually
        // receives focus.
        if(_textEditor.requestFocus()){
        	colorContainer.setVisibility(View.INVISIBLE);
        	fontContainer.setVisibility(View.INVISIBLE);
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.showSoftInput(_textEditor, InputMethodManager.SHOW_IMPLICIT);
        }
	}
	/**
	 * Closes the keyboard, any open panel and the editor bar, then copies the edited text to the
	 * text layer.
	 */
	private void hideInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_textEditor.getWindowToken(), 0);
		if(curSelectView!=null){
			curSelectView.setVisibility(View.INVISIBLE);
			curSelectView=null;
		}
		tTextBottomBar.setBottomUnselected();
		_textEditor.clearFocus();
		_textEditorBar.setVisibility(View.INVISIBLE);
		// Empty text is replaced by the R.string.input prompt. onTouchUp and acceptClicked treat
		// that prompt as "no text".
		if(TCommUtil.isNull(_textEditor.getText().toString())){
			touchExampleView.setText(this.getResources().getString(R.string.input));
		}else{
			touchExampleView.setText(_textEditor.getText().toString());
		}
	}
	
	@Override
	public void onColorSelector(int color) {
		// The colour is split into channels and passed in alpha, red, green, blue order. The log
		// shows each channel scaled to 0–1, so 255 prints as 1.0.
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		int a = Color.alpha(color);
		touchExampleView.setTextColor(a,r,g,b);
		Log.i(TAG, "red:"+(r/255f)+"green:"+(g/255f)+"blue:"+(b/255f)+"alpha:"+(a/255f));
	}

	@Override
	public void itemSelected(String filterName, Object obj) {
		// "color" and "font" toggle two mutually exclusive panels. Tapping the open panel closes
		// it, and tapping the other one opens it and hides the first. "style" opens Suihui with
		// request code 100.
		if(filterName=="color"){
			if(curSelectView==colorContainer){
				colorContainer.setVisibility(View.INVISIBLE);
				curSelectView=null;
			}else{
				colorContainer.setVisibility(View.VISIBLE);
				curSelectView=colorContainer;
				fontContainer.setVisibility(View.INVISIBLE);
			}
		}else if(filterName=="font"){
			if(curSelectView==fontContainer){
				fontContainer.setVisibility(View.INVISIBLE);
				curSelectView=null;
			}else{
				fontContainer.setVisibility(View.VISIBLE);
				curSelectView=fontContainer;
				colorContainer.setVisibility(View.INVISIBLE);
			}
		}else if(filterName=="style"){
			Intent intent=new Intent(this,Suihui.class);
			intent.putExtra("type", type);
			this.startActivityForResult(intent, 100);
		}
	}

	@Override
	public void onFontNameSelector(FontInfo name) {
		// Keeps the chosen font and applies only its normal typeface to the text layer.
		textFont = name;
		touchExampleView.setTextFont(name.getNormalFontTypeface());
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-empty "text" extra from the style screen replaces the current text.
		if (requestCode == 100 && data != null) {
			String txt=data.getStringExtra("text");
			if(!TCommUtil.isNull(txt)){
				touchExampleView.setText(txt);
			}
		}
		// This runs for any result code from the preview. It undoes acceptClicked's clearing by
		// restoring the prompt text and its rounded background.
		if(requestCode==99){
			touchExampleView.setTextBg(R.drawable.round_main_left_bg_2);
			touchExampleView.setText(this.getResources().getString(R.string.input));
		}
	}
	
	
	 @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The screen closes itself on resume when the launch intent carries first_init set to
		// true.
		if(this.getIntent().getBooleanExtra("first_init", false)){
			this.finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	public void onTouchUp(String current) {
		// The placeholder prompt becomes an empty string, so the editor opens blank instead of
		// showing the prompt as editable text.
		if(current.equals(this.getResources().getString(R.string.input))){
			current="";
		}
		// The editor opens only when its bar is INVISIBLE. Any other state, VISIBLE or GONE, goes
		// to hideInput.
		if(_textEditorBar.getVisibility()==View.INVISIBLE){
			showInput(current);
		}else{
			hideInput();
		}
	}


	@Override
	public void finishRecord(Media media) {
		// Relabelling the button to the play string switches playClicked from opening the recorder
		// to playing this recording.
		this.media=media;
		mediaSoundPlayView.setPlayBtnTitle(this.getResources().getString(R.string.play));
	}


	@Override
	public void cancelRecord() {
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The modify button commits the edited text through hideInput.
		case R.id.textModifyButton:
			hideInput();
			break;
		default:
			break;
		}
	}


	@Override
	public void playBackClicked() {
	}


	@Override
	public void playClicked() {
		// The button label chooses the action: the record label opens the recorder. Any other
		// label plays the saved recording, provided one exists with a non-empty local path.
		if(mediaSoundPlayView.getPlayBtnTitle().equals(this.getResources().getString(R.string.record))){
			recordSoundView.setVisibility(View.VISIBLE);
			
		}else{
			if(media!=null && !TCommUtil.isNull(media.getLocalurl())){
				mediaSoundPlayView.startPlay(media.getLocalurl());
			}
		}
	}




}
