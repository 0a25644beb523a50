/*
 * Runs a registration screen that collects a name, password and phone number plus an optional
 * avatar picked from the gallery or camera. The avatar is cropped by the system crop activity or,
 * if that cannot start or returns no bitmap, by AsynCropImagsTask, then saved to a fresh file and
 * shown. picFile is the shared state: every getNewPicFile call replaces it, and the register
 * button reads it to decide whether to upload the avatar to Qiniu storage before posting the form.
 * Once the server accepts the form, the returned uid and the name are stored in config, and the
 * activity either returns a result to its caller or opens MainActivity.
 */
package com.melvavik.hekashow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvavik.hekashow.utils.AsynCropImagsTask;
import com.melvavik.hekashow.utils.ProEidtImageKeeper;
import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.view.TopActionBarView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Acts as both the register button's click listener and the crop task's delegate, so the crop
 * callbacks below arrive on this activity.
 */
public class Regist extends BaseActivity implements View.OnClickListener,
        AsynCropImagsTask.CropImagsDelegate {

    EditText loginPageUsername;
    EditText loginPagePasswd;
    EditText loginPageTel;
    Button loginPageRegistBtn;
    ImageView setting_base_roundimg;
    String avatar = "";
    /**
     * These two codes and the literal 3 used for the crop result all route through
     * onActivityResult, so they must stay distinct.
     */
    private static final int choosePicRequest = 98;
    private static final int takePicRequest = 99;
    /**
     * Null until an image flow starts; afterwards it points at the most recently created file,
     * which is the one uploaded and named in the form.
     */
    private File picFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_page);
        TopActionBarView topActionBarView = (TopActionBarView) this.findViewById(R.id.login_topbar);
        topActionBarView.setMiddileTitle(getResources().getString(R.string.regist));
        topActionBarView.setLeftBtnVisiable(View.GONE);
        topActionBarView.setRightBtnVisiable(View.GONE);

        loginPageUsername = (EditText) findViewById(R.id.loginPageUsername);
        loginPagePasswd = (EditText) findViewById(R.id.loginPagePasswd);
        loginPageTel = (EditText) findViewById(R.id.loginPageTel);
        loginPageRegistBtn = (Button) findViewById(R.id.loginPageRegistBtn);
        loginPageRegistBtn.setOnClickListener(this);

        setting_base_roundimg = (ImageView) findViewById(R.id.setting_base_roundimg);
        // The round avatar and the login_table_img view open the same picker dialog.
        setting_base_roundimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showPicDialog();
            }
        });

        findViewById(R.id.login_table_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPicDialog();
            }
        });

    }

    /**
     * 弹出图片设置对话框
     */
    private void showPicDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.templatefrom)
                .setItems(R.array.choose_pic, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int which) {
                        // Index 0 opens the gallery and index 1 the camera, matching the order of
                        // the choose_pic array.
                        if (which == 0) {
                            choosePic();

                        } else if (which == 1) {
                            takePic();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).show();
    }

    /**
     * 拍照获取图片
     */
    private void takePic() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image into this new picFile, which the takePicRequest branch
        // then hands to the cropper.
        Uri imgUri = Uri.fromFile(getNewPicFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(intent, takePicRequest);
    }

    /**
     * 选择图片
     */
    private void choosePic() {
        Intent localIntent = new Intent();
        localIntent.setType("image/*");
        // GET_CONTENT returns the chosen image as a Uri in the result intent's data.
        localIntent.setAction("android.intent.action.GET_CONTENT");
        startActivityForResult(localIntent, choosePicRequest);
    }

    /**
     * 获取新得图片文件
     */
    private File getNewPicFile() {
        // Overwrites picFile, so callers that need the earlier file must use it before calling
        // this again.
        picFile = TCommUtil.getNewDateNameFile(this);
        return picFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving picFile pointing at whatever file was
        // last created.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case choosePicRequest:// 选择图片
                    Uri uri = data.getData();
                    // Asks for a 200x200 crop whose result comes back with request code 3.
                    startImageAction(uri, 200, 200, 3, true);
                    break;
                case takePicRequest:// 拍摄照片
                    if (resultCode != RESULT_CANCELED) {
                        startImageAction(Uri.fromFile(picFile), 200, 200, 3, true);
                    }
                    break;
                case 3:// 返回剪辑好的图片
                    // With return-data set, the crop activity may put the cropped bitmap in the
                    // "data" extra; it is saved to a new file asynchronously and then shown in the
                    // avatar view.
                    Bundle extras = data == null ? null : data.getExtras();
                    if (extras != null) {
                        final Bitmap photo = extras.getParcelable("data");

                        ProEidtImageKeeper.instance().setSrcBitmapAsync(photo,
                                getNewPicFile().getPath(), new ProEidtImageKeeper.OnSavedListener() {

                                    @Override
                                    public void imageSaved(String path) {
                                        hideProgress();
                                        setting_base_roundimg.setImageDrawable(Drawable
                                                .createFromPath(path));
                                    }
                                });

                        // Returning here skips the fallback crop below.
                        return;
                    }
                    // When no bitmap came back, picFile is the EXTRA_OUTPUT file that
                    // startImageAction created, so that file is cropped in-app instead.
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(Uri.fromFile(picFile));
                    startCrop(uris);

                    break;
            }
        }
    }

    private void startImageAction(Uri uri, int outputX, int outputY,
                                  int requestCode, boolean isCrop) {
        Intent intent = null;

        try {
            // isCrop picks the system crop action; the extras ask for a 1:1 JPEG of outputX by
            // outputY, returned both as a bitmap and written to a new file.
            if (isCrop) {
                intent = new Intent("com.android.camera.action.CROP");
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            }
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
            // Creating the output file here replaces picFile before the crop starts.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getNewPicFile()));
            intent.putExtra("return-data", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {//系统无裁切功能
            // If starting the crop intent throws, the original source Uri is cropped in-app.
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(uri);
            startCrop(uris);
        }
    }

    /**
     * 执行裁切操作
     */
    private void startCrop(ArrayList<Uri> uris) {
        try {
            // Progress is shown before the task runs and hidden by the ProcessFailed and
            // DidProcessed callbacks.
            showProgress();
            AsynCropImagsTask cropTask = new AsynCropImagsTask();
            cropTask.setmDelegate(this);
            cropTask.setMediaItems(uris);
            cropTask.execute(uris);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Left empty because startCrop has already shown progress.
     */
    @Override
    public void StartProcessing(int requestCode) {

    }

    @Override
    public void ProcessFailed(int requestCode) {
        hideProgress();
    }

    @Override
    public void DidProcessed(final ArrayList<Bitmap> cropedBitmaps, int requestCode) {
        // A null or empty result ends the flow and only hides progress; otherwise only the first
        // bitmap is used, since startCrop is always given one Uri.
        if (cropedBitmaps == null || cropedBitmaps.size() <= 0) {
            hideProgress();
            return;
        }
        Bitmap bmp = cropedBitmaps.get(0);
        if (bmp != null) {
            // Saving to a new file moves picFile to the cropped image, which is what onClick later
            // uploads.
            ProEidtImageKeeper.instance().setSrcBitmapAsync(bmp, getNewPicFile().getPath(), new ProEidtImageKeeper.OnSavedListener() {
                @Override
                public void imageSaved(String path) {
                    hideProgress();
                    setting_base_roundimg.setImageDrawable(Drawable.createFromPath(path));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        // The avatar is uploaded only if picFile exists on disk; otherwise the form is posted at
        // once with an empty icon.
        if (picFile != null && picFile.exists()) {
            showProgress();
            // Fetching the token and starting the upload run off the UI thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String token = TCommUtil.getUpToken(Regist.this);
                    FileRecorder fr = null;
                    try {
                        // The FileRecorder keeps upload progress in the picture's directory; if it
                        // cannot be created, an UploadManager without a recorder is used.
                        fr = new FileRecorder(picFile.getParentFile().getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    UploadManager uploadManager = null;
                    if (fr == null) {
                        uploadManager = new UploadManager();
                    } else {
                        uploadManager = new UploadManager(fr);
                    }
                    // The file name is the storage key, so it matches the icon value that
                    // uploadForm sends.
                    uploadManager.put(picFile.getAbsoluteFile(), picFile.getName(),
                            token, new UpCompletionHandler() {

                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // Only status 200 counts as success: the name is stored as
                                    // USER_ICON and the form is submitted. Any other status hides
                                    // progress and shows a network error.
                                    if (info != null && info.statusCode == 200) {//上传成功
                                        TCommUtil.setConfigValues(Regist.this,
                                                "USER_ICON", picFile.getName());
                                        uploadForm();
                                    } else {
                                        hideProgress();
                                        TCommUtil.showToast(Regist.this, getResources().getString(R.string.network_error));
                                    }
                                }
                            }, new UploadOptions(null, null, false, new UpProgressHandler() {

                                @Override
                                public void progress(String key, double percent) {

                                }
                            }, null));

                }
            }).start();
        } else {
            uploadForm();
        }
    }

    /**
     * 提交表单
     */
    private void uploadForm() {
        // Progress is hidden first because a failed validation returns without any network call.
        final String name = loginPageUsername.getText().toString();
        final String pwd = loginPagePasswd.getText().toString();
        final String phone = loginPageTel.getText().toString();
        hideProgress();

        // Checks run in order (name, then phone for emptiness and mobile format, then password),
        // and only the first failure is shown.
        if (TCommUtil.isNull(name)) {
            TCommUtil.showToast(this, getResources().getString(R.string.name_not_empty));
        } else if (TCommUtil.isNull(phone) || !TCommUtil.isMobile(phone)) {
            TCommUtil.showToast(this, getResources().getString(R.string.phone_not_empty));
        } else if (TCommUtil.isNull(pwd)) {
            TCommUtil.showToast(this, getResources().getString(R.string.pwd_not_empty));
        } else {
            FinalHttp finalHttp = new FinalHttp();
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("name", name);
            ajaxParams.put("pwd", pwd);
            ajaxParams.put("phone", phone);
            // Sends the file name used as the upload key, or an empty string when there is no
            // avatar.
            if (picFile != null && picFile.exists()) {
                ajaxParams.put("icon", picFile.getName());
            } else {
                ajaxParams.put("icon", "");
            }
            // onStart shows progress again for the HTTP request.
            finalHttp.post("http://203.0.113.10:8090/card/regist", ajaxParams, new AjaxCallBack<Object>() {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgress();
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    hideProgress();
                    try {
                        // The response must be JSON with a boolean "success" and, when true, a
                        // "uid"; a missing key or bad JSON throws and is reported as a network
                        // error.
                        JSONObject jsonObject = new JSONObject(t.toString());
                        if (jsonObject.getBoolean("success")) {
                            String uid = jsonObject.getString("uid");
                            TCommUtil.setConfigValues(Regist.this, "UID", uid);
                            TCommUtil.setConfigValues(Regist.this, "USER_NAME", name);
                            TCommUtil.showToast(Regist.this, getResources().getString(R.string.regist_success));
                            // A caller that set the isOn extra to true gets RESULT_OK back; any
                            // other caller leads to MainActivity. In both cases this activity
                            // finishes.
                            if (getIntent().getBooleanExtra("isOn", false)) {
                                setResult(RESULT_OK);
                            } else {
                                startActivity(new Intent(Regist.this, MainActivity.class));
                            }
                            Regist.this.finish();
                        } else {
                            TCommUtil.showToast(Regist.this, getResources().getString(R.string.network_error));
                        }
                    } catch (Exception e) {
                        TCommUtil.showToast(Regist.this, getResources().getString(R.string.network_error));
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // A request failure only hides progress and shows no message.
                    super.onFailure(t, errorNo, strMsg);
                    hideProgress();
                }
            });
        }
    }

}
