/*
 * Lists card templates for the type passed in the intent and opens the font editor for the one
 * tapped. For the two types checked in onCreate a category grid is shown as well, and tapping a
 * category refills the same template list and switches cardType to that category. A tapped
 * template is opened from its local file, or downloaded to that path first, and the editor gets
 * the path, template name and current cardType. Back, from the bar or the key, returns to the main
 * screen when the screen was opened from a notice.
 */
package com.melvavik.hekashow;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melvavik.hekashow.adapter.GridRadioAdapter;
import com.melvavik.hekashow.adapter.SelectTemplateAdapter;
import com.melvavik.hekashow.entity.CardType;
import com.melvavik.hekashow.entity.Template;
import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.utils.TemplateUtil;
import com.melvavik.hekashow.view.TopActionBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SelectTemplateActivity extends BaseActivity implements TopActionBarView.OnAcceptListener{

	GridView st_templates_gridview;
	
	/**
	 * Type passed to the editor; starts as the intent's type and is replaced by the type of each
	 * category tapped.
	 */
	String cardType;
	
	SelectTemplateAdapter selectTemplateAdapter;
	
	/**
	 * Shared with the adapter, so once the adapter exists it is changed in place rather than
	 * reassigned.
	 */
	List<Template> templates;
	List<CardType> cardTypes;
	static final int FONT_ACTIVITY_REQUEST_CODE =9;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_template);
        
        TopActionBarView st_top_view = (TopActionBarView)findViewById(R.id.st_top_view);
        
        st_top_view.setMiddileTitle(getIntent().getStringExtra("title")+"--"+getResources().getString(R.string.choosebgpic));
        st_top_view.setOnAcceptListener(this);
        st_top_view.setRightBtnVisiable(View.GONE);
        
        cardType = getIntent().getStringExtra("type");
        // Only these two type values get a category grid; for them the first category's templates
        // are shown initially.
        if(cardType.equals("jieri")||cardType.equals("zhuti")){
        	//显示标签
        	GridView st_templates_type_gridview =  (GridView)findViewById(R.id.st_templates_type_gridview);
        	//显示分类
        	cardTypes = TemplateUtil.getInstance().getHolidayCardTypes(this, cardType);
        	
        	GridRadioAdapter gridRadioAdapter = new GridRadioAdapter(this, cardTypes);
        	
        	st_templates_type_gridview.setAdapter(gridRadioAdapter);
        	st_templates_type_gridview.setVisibility(View.VISIBLE);
        	
        	st_templates_type_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index,
						long id) {
					
					// The local shadows the field; the field is set at the end so later template
					// taps pass this category's type.
					CardType cardType = cardTypes.get(index);
					// Clearing and refilling keeps the list object the adapter holds, so
					// notifyDataSetChanged shows the new entries.
					templates.clear();
					templates.addAll(TemplateUtil.getInstance().geTemplates(SelectTemplateActivity.this,cardType.getType()));
					selectTemplateAdapter.notifyDataSetChanged();
					
					SelectTemplateActivity.this.cardType = cardType.getType();
				}
			});
        	
        	// With no categories an empty list is used so the adapter is not given null.
        	if(cardTypes.size()>0){
        		templates = TemplateUtil.getInstance().geTemplates(this,cardTypes.get(0).getType());
        	}else{
        		 templates = new ArrayList<Template>();
        	}
        }else{
        	templates = TemplateUtil.getInstance().geTemplates(this,cardType);
        }
        
        st_templates_gridview  = (GridView)findViewById(R.id.st_templates_gridview);
        
        selectTemplateAdapter = new SelectTemplateAdapter(this, templates);
        
        st_templates_gridview.setAdapter(selectTemplateAdapter);
        st_templates_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				Template template = templates.get(index);
				goToText(template);
			}
		});
        
    }
  //选中模版后，跳转到文字编辑界面
    private void goToText(final Template template){
    	// The template's name is both the local file name under the external folder and the last
    	// part of the download address.
    	File file = new File(TCommUtil.getExternerFile(), template.getName());
		if(file.exists()){
			Intent it = new Intent(SelectTemplateActivity.this,ProEditFontActivity.class);
			it.putExtra("path", file.getPath());
			it.putExtra("template", template.getName());
			it.putExtra("type", cardType);
			gotoProEditActivity(it);
			overridePendingTransition(R.anim.push_up_in, R.anim.hold);
		}else{
			//下载模版，然后显示出来
			FinalHttp finalHttp = new FinalHttp();
	    	finalHttp.download("http://templates.example/"+template.getName(), file.getPath(),new AjaxCallBack<File>() {

				@Override
				public void onStart() {
					super.onStart();
					showProgress();
				}

				@Override
				public void onSuccess(File t) {
					super.onSuccess(t);
					hideProgress();
					// A finished download whose file is missing is reported as a failure too.
					if(!t.exists()){
						TCommUtil.showToast(SelectTemplateActivity.this, "下载失败");
					}else{
						Intent it = new Intent(SelectTemplateActivity.this,ProEditFontActivity.class);
						it.putExtra("path", t.getPath());
						it.putExtra("template", template.getName());
						it.putExtra("type", cardType);
						gotoProEditActivity(it);
						overridePendingTransition(R.anim.push_up_in, R.anim.hold);
						
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					hideProgress();
					TCommUtil.showToast(SelectTemplateActivity.this, "下载失败");
					
				}
	    	});
		}
    }
    
    /**
     * The editor is started once in every case. The first time, the stored first_init value
     * defaults to 0, is set to 1, and the same intent is started again with first_init true; later
     * calls skip this.
     */
    private void gotoProEditActivity(Intent intent){
    	startActivity(intent);
		int first_init = TCommUtil.getConfigtValueByKey(this, "first_init",0);
		if(first_init==0){
			TCommUtil.setConfigValues(this, "first_init", 1);
			intent.putExtra("first_init", true);
			startActivity(intent);
		}
    }
    
	@Override
	public void acceptClicked() {
		
	}

	@Override
	public void backClicked() {
		// When opened from a notice, the main screen is started before this one finishes.
		if (getIntent().getBooleanExtra("isFromNotice", false)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handle = false;
		// The hardware back key goes through backClicked so it behaves like the bar's back button;
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClicked();
			handle = true;
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics resume and pause calls are paired with the activity's own lifecycle.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
