/*
 * Lists the text entries of one type from HuifuInfoManager and returns the chosen entry's text to
 * the caller. The type comes from the "type" extra and falls back to "youqing" when empty, and a
 * null result from the manager is replaced by an empty list so the adapter always receives one.
 * When the adapter reports a selection through selectedItemClick, the text is sent back under
 * "text" with result code 100 and the screen finishes.
 */
package com.melvavik.hekashow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melvavik.hekashow.adapter.SuhuiAdapter;
import com.melvavik.hekashow.entity.Huifu;
import com.melvavik.hekashow.utils.HuifuInfoManager;
import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.view.TopActionBarView;

import java.util.ArrayList;
import java.util.List;

public class Suihui extends Activity implements TopActionBarView.OnAcceptListener,SuhuiAdapter.OnDeleteItemListener {
	private ListView listView;
	private List<Huifu> msgdata;
	SuhuiAdapter suhuiAdapter;
	RelativeLayout add_suhui;
	int selecteditem;
	ProgressBar progressBar;
	TopActionBarView topActionBarView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suhui);
		listView = (ListView) findViewById(R.id.suhui_msg_list);
		listView.setDivider(null);
		 String type=getIntent().getStringExtra("type");
		if(TCommUtil.isNull(type)){
			type="youqing";
		}
		msgdata = HuifuInfoManager.getHuifuInfoManager().getHuifusByType(type);
		if (msgdata == null) {
			msgdata = new ArrayList<Huifu>();
		}
		suhuiAdapter = new SuhuiAdapter(this, msgdata);
		suhuiAdapter.setOnDeleteItemListener(this);
		listView.setAdapter(suhuiAdapter);
		topActionBarView=(TopActionBarView) findViewById(R.id.suhui_topbar);
		topActionBarView.setOnAcceptListener(this);
		topActionBarView.setMiddileTitle("文字模版");
		topActionBarView.setRightBtnVisiable(View.GONE);

	}
	@Override
	public void acceptClicked() {
		
	}
	/**
	 * Finishing without setResult gives the caller RESULT_CANCELED, which differs from the 100
	 * used for a selection.
	 */
	@Override
	public void backClicked() {
		this.finish();
		
	}
	
	
	@Override
	public void selectedItemClick(Huifu suhui) {
		Intent intent=new Intent();
		intent.putExtra("text", suhui.getText());
		// Callers must check for result code 100 rather than RESULT_OK to receive the text.
		setResult(100, intent);
		this.finish();
	}
	
	
	
}
