/*
 * Edits one text value passed in the launching Intent and hands it back to the caller as the
 * "value" extra. onCreate reads "titleName", "value" and "isTel" to set the title, hint, field
 * size and input type. The top bar's save button and the back path then decide which result code,
 * if any, goes back. The original value stays in a field so that back can tell whether the text
 * changed.
 */
package com.melvavik.hekashow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.view.TopActionBarView;

public class PatientInfoItem extends BaseActivity implements TopActionBarView.OnAcceptListener{
	
	EditText shouzhen_info_edit_item;
	String value;
	String titleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_info_item);
		titleName = getIntent().getStringExtra("titleName");
		TopActionBarView topActionBarView = (TopActionBarView) findViewById(R.id.shouzhen_info_edit_item_top_layout);
		topActionBarView.setMiddileTitle(titleName);
		topActionBarView.setRightBtnTitle(R.string.save);
		topActionBarView.setOnAcceptListener(this);
		
		shouzhen_info_edit_item = (EditText) findViewById(R.id.shouzhen_info_edit_item);
		shouzhen_info_edit_item.setHint(getResources().getString(R.string.please_input)+" "+titleName);
		
		// When the title matches the name string resource, the field is one line with wrapped
		// height. Any other title, null included, gets a field that fills its parent with zero
		// margins.
		if(titleName!= null && titleName.equals(getResources().getString(R.string.name))){
			shouzhen_info_edit_item.setMaxLines(1);
			ViewGroup.LayoutParams layoutParams = shouzhen_info_edit_item.getLayoutParams();
			layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
			shouzhen_info_edit_item.setLayoutParams(layoutParams);
		}else{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(0, 0, 0, 0);
			shouzhen_info_edit_item.setLayoutParams(layoutParams);
		}
		value=getIntent().getStringExtra("value");
		shouzhen_info_edit_item.setText(value);
		// Puts the cursor after the prefilled text. This is skipped when TCommUtil.isNull reports
		// the value empty, so setSelection is not called with the length of a null string.
		if(!TCommUtil.isNull(value)){
			shouzhen_info_edit_item.setSelection(value.length());
		}
		// The numeric keyboard is used only when the caller passes isTel as true; the default of
		// false keeps ordinary text input.
		if(getIntent().getBooleanExtra("isTel", false)){
			shouzhen_info_edit_item.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	/**
	 * 保存
	 */
	@Override
	public void acceptClicked() {
		TCommUtil.hideSoftKeyborad(shouzhen_info_edit_item, this);
		// The result is set to RESULT_OK with the current text before closing. The close itself
		// runs 200 ms later through a main-thread Handler, after the keyboard hide request.
		Intent intent=new Intent();
		intent.putExtra("value", shouzhen_info_edit_item.getText().toString());
		setResult(RESULT_OK, intent);
		Handler handler=new  Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, 200);
	}

	@Override
	public void backClicked() {
		// A null original counts as "", so an untouched empty field closes directly without
		// setting a result, and the caller sees the default canceled result.
		if(shouzhen_info_edit_item.getText().toString().equals(value == null ? "" : value)){
			finish();
		}else{
			TCommUtil.hideSoftKeyborad(shouzhen_info_edit_item, this);
			//提示是否保存
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.prompt);
			builder.setMessage(R.string.is_save);
			builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent=new Intent();
					intent.putExtra("value", shouzhen_info_edit_item.getText().toString());
					// This save path reports result code 100 rather than RESULT_OK, so a caller
					// must accept that code to pick up the edited text.
					setResult(100, intent);
					finish();
				}
			});
			builder.setNegativeButton(R.string.not_save, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Choosing not to save closes without setting a result.
					finish();
				}
			});
			builder.show();
		}
		
	}
}
