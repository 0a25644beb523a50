/*
 * Shows the user's collected templates in a grid and opens a tapped template in the font editor,
 * downloading its file to external storage first when it is not already there. Without a uid it
 * offers a login, launched with request code 100, and onActivityResult rereads the stored UID
 * before loading. Loading runs TCommUtil.refreshTemps on a background thread and hands the result
 * to refreshView, which adds it to the shared templates list on the UI thread and notifies the
 * adapter. The back key and the top bar's back button both go through backClicked.
 */
package com.melvavik.hekashow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melvavik.hekashow.adapter.SelectTemplateAdapter;
import com.melvavik.hekashow.entity.CardType;
import com.melvavik.hekashow.entity.Template;
import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.view.TopActionBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ShoucangTemplateActivity extends BaseActivity implements
		TopActionBarView.OnAcceptListener {
	GridView st_templates_gridview;
	SelectTemplateAdapter selectTemplateAdapter;
	static final int FONT_ACTIVITY_REQUEST_CODE = 9;
	/**
	 * The same list object is given to the adapter and indexed by the click handler, so
	 * refreshView adds to it in place rather than replacing it.
	 */
	List<Template> templates = new ArrayList<Template>();
	List<CardType> cardTypes;
	String cardType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_template);
		TopActionBarView st_top_view = (TopActionBarView) findViewById(R.id.st_top_view);
		st_top_view.setMiddileTitle(getResources().getString(
				R.string.my_collection)
				+ "--" + getResources().getString(R.string.template));
		st_top_view.setOnAcceptListener(this);
		st_top_view.setRightBtnVisiable(View.GONE);
		st_templates_gridview = (GridView) findViewById(R.id.st_templates_gridview);
		selectTemplateAdapter = new SelectTemplateAdapter(this, templates);
		st_templates_gridview.setAdapter(selectTemplateAdapter);
		st_templates_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						// The grid position indexes straight into templates, which matches because
						// the adapter was built on this list.
						Template template = templates.get(index);
						goToText(template);
					}

				});
		// uid comes from the base activity; when TCommUtil.isNull treats it as empty the login
		// prompt is shown instead of loading.
		if(TCommUtil.isNull(uid)){
			new AlertDialog.Builder(this)
			 .setTitle(R.string.prompt)
			 .setMessage(R.string.prompt_tip)
			 .setPositiveButton(R.string.login,
					 new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int whichButton) {
							 Intent intent = new Intent(ShoucangTemplateActivity.this, Login.class);
							 intent.putExtra("isOn", true);
							 // Request code 100 is what onActivityResult matches to reload after
							 // login.
							 startActivityForResult(intent, 100);
						 }
					 }).setNegativeButton(R.string.cancel,
							 new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int whichButton) {
							 dialog.dismiss();
						 }
					 }).show();
		}else{
			getData();
		}
	}

	public void getData() {
		// Exceptions are swallowed, so a failed load leaves the grid empty with no message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					refreshView(TCommUtil.refreshTemps(ShoucangTemplateActivity.this, uid));
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * The parameter shadows the field, which is why the field is reached through the qualified
	 * this.
	 */
	private void refreshView(final List<Template> templates) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Null or empty results change nothing; otherwise items are appended, so each
				// getData call adds to what is already shown.
				if (templates != null && templates.size() > 0) {
					ShoucangTemplateActivity.this.templates.addAll(templates);
					selectTemplateAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; the UID is reread either way and data loads only if one is
		// now stored.
		if (requestCode == 100) {
			uid = TCommUtil.getConfigtValueByKey(this, "UID");
			if (!TCommUtil.isNull(uid))
				getData();
		}
	}

	private void goToText(final Template template) {
		final File baseDir = new File(TCommUtil.getExternerFile().toString());
		final File file = new File(TCommUtil.getExternerFile(), template.getName());
		// Canonical paths resolve ".." segments, so a name such as "../x" that escapes the storage
		// directory is refused with the download-failed toast.
		if (!isInsideDir(baseDir, file)) {
			TCommUtil.showToast(ShoucangTemplateActivity.this,
					getResources().getString(R.string.download_failed));
			return;
		}
		// A file already on disk opens directly; the editor gets the same three extras as after a
		// download.
		if (file.exists()) {
			Intent it = new Intent(ShoucangTemplateActivity.this,
					ProEditFontActivity.class);
			it.putExtra("path", file.getPath());
			it.putExtra("template", template.getName());
			it.putExtra("type", template.getType());
			startActivity(it);
			overridePendingTransition(R.anim.push_up_in, R.anim.hold);
		} else {
			// 不存在就下载
			FinalHttp fh = new FinalHttp();
			// The file name is appended to the base address and the download is written to the
			// checked local path.
			fh.download("http://assets.example/" + template.getName(),
					file.getPath(), new AjaxCallBack<File>() {

						@Override
						public void onStart() {
							super.onStart();
							showProgress();
						}

						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							hideProgress();
							// A success callback is still verified by checking the file exists
							// before opening the editor.
							if (!t.exists()) {
								TCommUtil.showToast(ShoucangTemplateActivity.this,
										getResources().getString(
												R.string.download_failed));
							} else {
								Intent it = new Intent(
										ShoucangTemplateActivity.this,
										ProEditFontActivity.class);
								it.putExtra("path", t.getPath());
								it.putExtra("template", template.getName());
								it.putExtra("type", template.getType());
								startActivity(it);
								overridePendingTransition(R.anim.push_up_in,
										R.anim.hold);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							hideProgress();
							TCommUtil.showToast(ShoucangTemplateActivity.this,
									getResources().getString(
											R.string.download_failed));
						}
					});
		}
	}

	/**
	 * The trailing separator stops prefix matches on sibling directories: with base "/sd/app",
	 * "/sd/app2/x" fails, and the base itself fails too because "/sd/app" does not start with
	 * "/sd/app/". Any IOException while resolving counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void acceptClicked() {
	}

	@Override
	public void backClicked() {
		// When launched with this extra set, MainActivity is started before this screen finishes.
		final boolean isFromNotice = getIntent().getBooleanExtra("isFromNotice",
				false);
		if (isFromNotice) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so it follows the same path as the top bar's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClicked();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each onResume report to the analytics agent is paired with the onPause report below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
