/*
 * Signs a user in. onCreate binds the name and password fields and sends both button taps to
 * onClick, which either calls login or hands over to Regist. login checks that both fields are
 * filled and posts them to the server. On a JSON reply with success true, it stores UID and
 * USER_NAME as config values. The "isOn" extra then decides the exit: when true the activity
 * returns RESULT_OK to its caller, otherwise it opens MainActivity, and in both cases it finishes.
 */
package com.melvavik.hekashow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.view.TopActionBarView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class Login extends BaseActivity implements View.OnClickListener {

	/*
	 * 用户名
	 */
	EditText loginPageUsername;
	/*
	 * 密码
	 */
	EditText loginPagePasswd;
	/*
	 * 登录
	 */
	Button loginPageLoginBtn;
	/*
	 * 注册
	 */
	Button loginPageRegistBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);

		TopActionBarView topActionBarView = (TopActionBarView) findViewById(R.id.login_topbar);
		topActionBarView.setMiddileTitle(getResources().getString(R.string.login));
		topActionBarView.setLeftBtnVisiable(View.GONE);
		topActionBarView.setRightBtnVisiable(View.GONE);

		loginPageUsername = (EditText) findViewById(R.id.loginPageUsername);
		loginPagePasswd = (EditText) findViewById(R.id.loginPagePasswd);
		loginPageLoginBtn = (Button) findViewById(R.id.loginPageLoginBtn);
		loginPageRegistBtn = (Button) findViewById(R.id.loginPageRegistBtn);

		loginPageLoginBtn.setOnClickListener(this);
		loginPageRegistBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginPageLoginBtn:
			login();
			break;
		case R.id.loginPageRegistBtn:
			Intent intent = new Intent(Login.this, Regist.class);
			// Passes the incoming "isOn" flag on to Regist, or false when it is absent; finish
			// then takes Login off the back stack.
			intent.putExtra("isOn", getIntent().getBooleanExtra("isOn", false));
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}

	}

	private void login() {
		// name is final because the callback stores it as USER_NAME after the request returns.
		final String name = loginPageUsername.getText().toString();
		String pwd = loginPagePasswd.getText().toString();

		// The name is checked first, so with both fields empty only the name toast shows; no
		// request is sent until both pass TCommUtil.isNull.
		if (TCommUtil.isNull(name)) {
			TCommUtil.showToast(this, getResources().getString(R.string.name_not_empty));
		} else if (TCommUtil.isNull(pwd)) {
			TCommUtil.showToast(this, getResources().getString(R.string.pwd_not_empty));
		} else {
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("name", name);
			ajaxParams.put("pwd", pwd);
			finalHttp.post("http://203.0.113.10:8090/card/login", ajaxParams, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
					// The progress shown here is hidden again in both onSuccess and onFailure.
					showProgress();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					hideProgress();
					try {
						// A parse error, a missing "success" or "uid" key, and success false all
						// end in the same network_error toast.
						JSONObject jsonObject = new JSONObject(t.toString());
						boolean success = jsonObject.getBoolean("success");
						if (success) {
							String uid = jsonObject.getString("uid");
							TCommUtil.setConfigValues(Login.this, "UID", uid);
							TCommUtil.setConfigValues(Login.this, "USER_NAME", name);
							TCommUtil.showToast(Login.this, getResources().getString(R.string.login_success));
							if (getIntent().getBooleanExtra("isOn", false)) {
								setResult(RESULT_OK);
							} else {
								startActivity(new Intent(Login.this, MainActivity.class));
							}
							finish();
						} else {
							TCommUtil.showToast(Login.this, getResources().getString(R.string.network_error));
						}
					} catch (Exception e) {
						TCommUtil.showToast(Login.this, getResources().getString(R.string.network_error));
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A transport failure only hides the progress; no message is shown to the
					// user.
					hideProgress();
				}
			});
		}
	}
}
