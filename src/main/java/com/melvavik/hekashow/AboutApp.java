/*
 * Shows the about screen: the app name with its version, plus buttons to log out, rate the app in
 * a market app, check for updates and send feedback mail. initViews wires each click handler and
 * also starts an update check as soon as the screen opens. The update listener then writes the
 * outcome into about_app_update_txt.
 */
package com.melvavik.hekashow;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvavik.hekashow.utils.ExitApplication;
import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.view.TopActionBarView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutApp  extends BaseActivity implements TopActionBarView.OnAcceptListener{
	 private TopActionBarView topActionBarView;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 setContentView(R.layout.about_app);
		 initViews();
		super.onCreate(savedInstanceState);
	}
	 /**
	  * Kept as a field so the update listener can change its text and colour after initViews has
	  * returned.
	  */
	 private TextView about_app_update_txt;
	private void initViews(){
		 topActionBarView = (TopActionBarView) findViewById(R.id.about_app_top_layout);
		 topActionBarView.setOnAcceptListener(this);
		 topActionBarView.setMiddileTitle(getResources().getString(R.string.about_app));
		 topActionBarView.setRightBtnVisiable(View.GONE);
		 TextView aboutapp_appname = (TextView) findViewById(R.id.aboutapp_appname);
		 // Reads as the app name, then " v", then the value from TCommUtil.getVersion; for example
		 // "<name> v1.2" when the version is 1.2.
		 aboutapp_appname.setText(getResources().getString(R.string.app_name)+" v"+TCommUtil.getVersion(this));
		 findViewById(R.id.myinfo_exit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Blanks the saved UID, which Login writes after a successful sign-in, before
				// Login is opened again.
				TCommUtil.setConfigValues(AboutApp.this, "UID", "");
				ExitApplication.getInstance().exit();
				startActivity(new Intent(AboutApp.this,Login.class));
			}
		});
				
	    findViewById(R.id.myinfo_rateus).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
						try {
							Intent intent=new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id="+getPackageName()));
							startActivity(intent);
						} catch (Exception e) {
							TCommUtil.showToast(AboutApp.this, getResources().getString(R.string.not_install_market));
						}
			}
		});
	    
	    findViewById(R.id.myinfo_updateapp).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The manual check goes through the same agent and listener as the automatic check
				// below, so its result also lands in about_app_update_txt.
				UmengUpdateAgent.update(AboutApp.this);
			}
		});
	    
	    findViewById(R.id.about_app_email_txt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"}); 
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.advice_for_cardshow));
				// EXTRA_EMAIL takes a String[], so the recipient is wrapped in an array.
				intent.setType("text/html");
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.mail)));
			}
		});
	    about_app_update_txt = (TextView) findViewById(R.id.about_app_update_txt);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Status 0 shows has_vesion_update in red and status 1 shows latest_vesion; any
				// other status leaves the text unchanged.
				switch (updateStatus) {
				case 0:
					about_app_update_txt.setText(getResources().getString(R.string.has_vesion_update));
					about_app_update_txt.setTextColor(Color.RED);
					break;
					
                case 1:
                	about_app_update_txt.setText(getResources().getString(R.string.latest_vesion));
					break;

				default:
					break;
				}
			}
		});
	}
	@Override
	public void backClicked() {
		finish();
	}
	/**
	 * The right button is hidden in initViews, so nothing calls for this to act.
	 */
	@Override
	public void acceptClicked() {
		
	}
}
