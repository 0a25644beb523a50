package com.melvavik.hekashow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;

import com.melvavik.hekashow.utils.ExitApplication;
import com.melvavik.hekashow.utils.TCommUtil;

/**
 * Base of the app's screens: reads the signed-in user from the config, registers the screen with
 * ExitApplication and shows a waiting dialog for network work.
 */
public class BaseActivity extends Activity {

	/**
	 * The signed-in user's id and name, "" when nobody is signed in. Screens re-read uid after a
	 * login they started.
	 */
	protected String uid;
	protected String userName;
	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No window feature is requested here: AboutApp sets its content view before calling this.
		super.onCreate(savedInstanceState);
		uid = TCommUtil.getConfigtValueByKey(this, "UID");
		userName = TCommUtil.getConfigtValueByKey(this, "USER_NAME");
		ExitApplication.getInstance().addActivity(this);
	}

	public ProgressDialog showProgress() {
		// The dialog is built once and reused by every later call.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setIndeterminate(true);
		}
		mProgressDialog.setTitle(getResources().getString(R.string.notice));
		mProgressDialog.setMessage(getResources().getString(R.string.wait));
		mProgressDialog.show();
		return mProgressDialog;
	}

	public void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
