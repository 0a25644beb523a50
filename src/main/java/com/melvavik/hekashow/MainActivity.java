/*
 * Main screen of the app: a two-page pager with a tab bar, and a category grid shown over it with
 * a dimming view, `zhezhao`. Tapping a card category opens SelectTemplateActivity with its type
 * and title. The "tupian" category instead lets the user pick a gallery image or take a photo. The
 * photo or image goes through `startCrop`. AsynCropImagsTask reports back through `DidProcessed`,
 * which stores the first bitmap with ProEidtImageKeeper and opens ProEditFontActivity on the saved
 * path. `picFile`, set by `takePic`, must survive until `onActivityResult` reads it. `items` is
 * shared by `load` and the grid adapter.
 */
package com.melvavik.hekashow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavik.hekashow.entity.Item;
import com.melvavik.hekashow.fragment.AllFragment;
import com.melvavik.hekashow.fragment.MyFragment;
import com.melvavik.hekashow.utils.AsynCropImagsTask;
import com.melvavik.hekashow.utils.ExitApplication;
import com.melvavik.hekashow.utils.ProEidtImageKeeper;
import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		AsynCropImagsTask.CropImagsDelegate {
	ViewPager viewPager;
	int currentIndex = 0;
	View linerlayout_titles, main_yindao;
	private TextView btn1, btn2;
	View btn3;
	View zhezhao;
	MyFragment myFragment;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_main);
		
		ExitApplication.getInstance().exit();
		ExitApplication.getInstance().addActivity(this);
		
		MobclickAgent.updateOnlineConfig(this);
		UmengUpdateAgent.update(this);
		Utils.bindPushService(this);
		
		// The grid views are looked up before `initViews`, because `initViews` ends in `load()`,
		// which shows and fills them.
		grid_relayout = findViewById(R.id.grid_relayout);
		grid = (GridView) findViewById(R.id.grid);
		
		// `initTextView` must run before `initViews`, since `load()` sets the visibility of
		// `zhezhao`, which only `initTextView` assigns.
		initTextView();
		initViews();
	}

	GridView grid;
	View grid_relayout;
	/**
	 * Rebuilds the six fixed categories and shows the grid with its `zhezhao` overlay. It runs at
	 * start-up and on every tap of tab 2.
	 */
	private void load() {
		// Clearing first keeps the list at six entries, since `load` can run many times. Without
		// it, a second tap on tab 2 would leave 12 tiles.
		items.clear();
		Item item = new Item();
		item.setTitle(getResources().getString(R.string.friendship_card));
		item.setIconId(R.drawable.youqing);
		item.setType("youqing");
		
		Item item1 = new Item();
		item1.setTitle(getResources().getString(R.string.love_card));
		item1.setIconId(R.drawable.aiqing);
		item1.setType("aiqing");
		
		Item item2 = new Item();
		item2.setTitle(getResources().getString(R.string.festival_card));
		item2.setIconId(R.drawable.jieri);
		item2.setType("jieri");
		
		Item item3 = new Item();
		item3.setTitle(getResources().getString(R.string.birthday_card));
		item3.setIconId(R.drawable.shengri);
		item3.setType("shengri");
		
		Item item4 = new Item();
		item4.setTitle(getResources().getString(R.string.theme_card));
		item4.setIconId(R.drawable.zhuti);
		item4.setType("zhuti");
		
		Item item5 = new Item();
		item5.setTitle(getResources().getString(R.string.picture));
		item5.setIconId(R.drawable.tupian);
		item5.setType("tupian");
		
		items.add(item);
		items.add(item1);
		items.add(item2);
		items.add(item3);
		items.add(item4);
		items.add(item5);
		
		// The grid and its overlay are made visible together. Any of tabs 0, 1 or 3 hides both
		// again.
		grid_relayout.setVisibility(View.VISIBLE);
		zhezhao.setVisibility(View.VISIBLE);
		grid.setAdapter(new AppsAdapter());
	}
	
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		myFragment = new MyFragment();
		// The page array is built once and captured by the adapter. Index 1 is kept in
		// `myFragment` so `onPageSelected` can call `checkIsLogin` on it.
		final Fragment[] pages = {new AllFragment(), myFragment};
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		load();
	}
	
	/**
	 * 初始化TextView
	 */
	private void initTextView() {
		btn1 = (TextView) findViewById(R.id.btn1);
		btn2 = (TextView) findViewById(R.id.btn2);
		btn3 = findViewById(R.id.btn3);
		zhezhao = findViewById(R.id.zhezhao);
		
		// Listener indexes 0 and 1 double as pager page numbers in `MyOnClickListener`. Index 2
		// reopens the grid, and index 3 (the overlay) only closes it.
		findViewById(R.id.ll1).setOnClickListener(new MyOnClickListener(0));
		findViewById(R.id.ll2).setOnClickListener(new MyOnClickListener(1));
		findViewById(R.id.ll3).setOnClickListener(new MyOnClickListener(2));
		zhezhao.setOnClickListener(new MyOnClickListener(3));
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, RegisterInfo.class));
			}
		});
	}
	
	/**
	 * 通过Adapter加载GridView
	 */
	public class AppsAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.add_item, null);
			}
			// `getCount` equals `items.size()`, so the modulo keeps `position` unchanged. For
			// example, with 6 items, position 5 gives 5. With an empty list the grid asks for no
			// views, so there is no division by zero.
			final Item info = items.get(position % items.size());
			convertView.findViewById(R.id.img_item).setBackgroundResource(
					info.getIconId());
			((TextView) convertView.findViewById(R.id.txt_item)).setText(info
					.getTitle());

			// The listener is set again on every bind, even for recycled views, so a reused tile
			// always acts on the item it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only "tupian" opens the source dialog, where entry 0 is the gallery and
					// entry 1 is the camera. Every other type goes to template selection.
					if (info.getType().equals("tupian")) {
						new AlertDialog.Builder(MainActivity.this)
								.setTitle(R.string.templatefrom)
								.setItems(R.array.choose_pic,
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int which) {
												if (which == 0) {
													choosePic();
												} else if (which == 1) {
													takePic();
												}
											}
										})
								.setNegativeButton(
										R.string.cancel,
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					} else {
						Intent intent = new Intent(MainActivity.this, SelectTemplateActivity.class);
						intent.putExtra("type", info.getType());
						intent.putExtra("title", info.getTitle());
						MainActivity.this.startActivity(intent);
						MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
			return convertView;
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position % items.size());
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}
	}

	private List<Item> items = new ArrayList<Item>();
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Chooses the branch in `onClick`. Values 0 and 1 are also passed to `setCurrentItem` as
		 * page numbers.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			switch (index) {
			case 0:
				grid_relayout.setVisibility(View.GONE);
				zhezhao.setVisibility(View.GONE);
				viewPager.setCurrentItem(index);
				break;
			case 1:
				grid_relayout.setVisibility(View.GONE);
				zhezhao.setVisibility(View.GONE);
				viewPager.setCurrentItem(index);
				break;
			case 2:
				load();
				break;
			case 3:
				grid_relayout.setVisibility(View.GONE);
				zhezhao.setVisibility(View.GONE);
				break;

			}
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			switch (index) {
			case 0:
				btn1.setTextColor(MainActivity.this.getResources().getColor(
						R.color.top_title_bg));
				btn2.setTextColor(MainActivity.this.getResources().getColor(
						R.color.article_text));
				break;
			case 1:
				btn1.setTextColor(MainActivity.this.getResources().getColor(
						R.color.article_text));
				btn2.setTextColor(MainActivity.this.getResources().getColor(
						R.color.top_title_bg));
				if(myFragment!=null){
					myFragment.checkIsLogin();
				}
				break;
			}
		}
	}
	
	private void choosePic(){
		Intent localIntent = new Intent();
		localIntent.setType("image/*");
		localIntent.setAction("android.intent.action.GET_CONTENT");
		// The result arrives in `onActivityResult` under request code 98. There, `data.getData()`
		// supplies the chosen image URI.
		startActivityForResult(localIntent, choosePicRes);
	}
	
	/**
	 * `getNewFile` stores the target file in `picFile` before the camera starts.
	 * `onActivityResult` reads that same field to find the photo.
	 */
	private void takePic(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri imgUri = Uri.fromFile(getNewFile());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		startActivityForResult(intent, takePicRes);
	}
	
	
	
	private File getNewFile() {
		picFile = TCommUtil.getNewDateNameFile(this);
		return picFile;
	}
	
	private File picFile;
	private final static int takePicRes = 99;
	private final static int choosePicRes = 98;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches wrap a single URI in a list, because the crop task takes a list.
		// `DidProcessed` then uses only its first bitmap.
		if (requestCode == takePicRes ) {
			// A zero-length file means the camera wrote nothing, so cropping is skipped, as
			// after a cancel.
			if (picFile.length() == 0 || resultCode == RESULT_CANCELED) {
				return;
			}
			Uri uri = Uri.fromFile(picFile);
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(uri);
			startCrop(uris);
		} else if (requestCode == choosePicRes && data != null) {
			Uri uri = data.getData();
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(uri);
			startCrop(uris);
		}
	}
	long lastBackTime;
	/**
	 * Starts an asynchronous crop, with this activity as the delegate. An exception while starting
	 * is only printed, so nothing follows on screen.
	 */
	private void startCrop(ArrayList<Uri> uris){
		try{
			AsynCropImagsTask cropTask = new AsynCropImagsTask();
			cropTask.setmDelegate(this);
			cropTask.setMediaItems(uris);
			cropTask.execute(uris);	
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void StartProcessing(int requestCode) {
	}
	@Override
	public void ProcessFailed(int requestCode) {
	}
	@Override
	public void DidProcessed(ArrayList<Bitmap> cropedBitmaps,int requestCode) {
		if(cropedBitmaps!=null && cropedBitmaps.size()>0){
			Bitmap bmp = cropedBitmaps.get(0);
			if(bmp==null){
				return;
			}
			String path = ProEidtImageKeeper.instance().setSrcBitmap(bmp);
			if(!TCommUtil.isNull(path)){
				goToText(path);
			}
		}
	}
	
	/**<br>功能简述:跳到文字编辑界面
	 */
	private void goToText(String path){
		File file = new File(path);
		if(file.exists()){
			Intent it = new Intent(this,ProEditFontActivity.class);
			it.putExtra("path", path);
			it.putExtra("template", path);
			it.putExtra("type", "native");
			gotoProEditActivity(it);
			overridePendingTransition(R.anim.push_up_in, R.anim.hold);
		}
	}
	
	private void gotoProEditActivity(Intent intent){
		startActivity(intent);
		// The stored "first_init" flag defaults to 0. On that first run it is set to 1, and the
		// same intent is started once more with a `first_init` extra of true.
		int first_init = TCommUtil.getConfigtValueByKey(this,"first_init" , 0);
		if(first_init==0){
			TCommUtil.setConfigValues(this, "first_init", 1);
			intent.putExtra("first_init", true);
			startActivity(intent);
		}
	}
	/**
	 * Requests the category list and caches counts in config. The "lan" value is "cn" or "en",
	 * depending on `TCommUtil.isLanguageChina()`.
	 */
	private void getData() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		if(TCommUtil.isLanguageChina()){
			ajaxParams.put("lan", "cn");
		}else{
			ajaxParams.put("lan", "en");
		}
		finalHttp.get("http://203.0.113.10:8090/card/catList", new AjaxCallBack<Object>() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try{
					JSONObject jsonObject = new JSONObject(t.toString());
					if(jsonObject.getBoolean("success")){
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						StringBuffer jieriBuffer = new StringBuffer();
						StringBuffer zhutiBuffer = new StringBuffer();
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonItem = jsonArray.getJSONObject(i);
							String type = jsonItem.getString("type");
							String type_title = jsonItem.getString("type_title");
							String num = jsonItem.getString("num");
							String cat = jsonItem.getString("cat");
							// Holiday and theme entries are collected as comma-led
							// "type_num_title" items. Any other category stores its count directly
							// under its own type key.
							if(cat!=null&&cat.equals("jieri")){
								jieriBuffer.append(","+type+"_"+num+"_"+type_title);
							} else if(cat!=null&&cat.equals("zhuti")){
								zhutiBuffer.append(","+type+"_"+num+"_"+type_title);
							}else{
								TCommUtil.setConfigValues(MainActivity.this, type, num);
							}
						}
						
						if(jieriBuffer.length()>0){
							// `substring(1)` drops the leading comma. For example, ",a_3_X,b_5_Y"
							// is stored as "a_3_X,b_5_Y".
							TCommUtil.setConfigValues(MainActivity.this, "jieri", jieriBuffer.toString().substring(1));
						}
						
						if(zhutiBuffer.length()>0){
							TCommUtil.setConfigValues(MainActivity.this, "zhuti", zhutiBuffer.toString().substring(1));
						}
						
					}
				}catch(Exception ex){
				
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	@Override 
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// lastBackTime starts at 0, so the first back press always shows the toast. A second
			// press within 2000 ms finishes.
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				Toast.makeText(this,
						getResources().getString(R.string.sureexit), Toast.LENGTH_SHORT)
						.show();
				lastBackTime = System.currentTimeMillis();
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
