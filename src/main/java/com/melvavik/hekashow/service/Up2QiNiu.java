/*
 * Uploads a picture file and/or an MP3 file whose local paths arrive in the start intent. For each
 * non-empty path, onStartCommand asks NetUtils to fetch an upload token and passes it the path in
 * a bundle, this service's handler and the message code. The handler reads the token response from
 * the message's obj and the path from the message's data bundle, then sends the file with the
 * Qiniu IO client. Progress is ignored and results are only printed.
 */
package com.melvavik.hekashow.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.melvavik.hekashow.utils.NetUtils;
import com.melvavik.hekashow.utils.TCommUtil;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Up2QiNiu extends Service {
    /**
     * The message code passed to NetUtils and matched in handleMessage; the two uses must stay
     * equal or token replies are ignored.
     */
    private static final int getTokenMsg = 93;
    /**
     * Bundle key that carries the local file path from the token request to the handler.
     */
    private static final String FileKey = "file_key";
    private static final String getUpTokenUrl = "http://203.0.113.10:8090/card/upToken";
    /**
     * Created while the service object is constructed, so it is bound to the looper of the thread
     * that builds the service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != msg) {
                switch (msg.what) {
                    case getTokenMsg:
                        PutExtra putExtra = new PutExtra();
                        String uptoken = (String) msg.obj;
                        try {
                            // Keeps only the "token" field of the JSON reply; if parsing fails,
                            // the whole reply text is passed on as the token.
                            uptoken = new JSONObject(uptoken).getString("token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Expected to be the bundle given to sendNetContent2Msg, which holds the
                        // path under FileKey.
                        Bundle bundle = msg.peekData();
                        String filePath = bundle.getString(FileKey);
                        File file = new File(filePath);
                        // When the file is gone, nothing is uploaded and the method returns before
                        // super.handleMessage.
                        if (file.exists()) {
                            // The bare file name is the remote key, so /sdcard/x/song.mp3 is
                            // stored as song.mp3.
                            IO.putFile(getApplicationContext(), uptoken, file.getName(), Uri.fromFile(file), putExtra, new JSONObjectRet() {
                                @Override
                                public void onProcess(long current, long total) {

                                }

                                @Override
                                public void onSuccess(JSONObject resp) {
                                    System.out.println(resp.toString());
                                }

                                @Override
                                public void onFailure(Exception ex) {
                                    System.out.println(ex.toString());
                                }
                            });
                        } else {
                            return;
                        }
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only driven through startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both extras may be set, giving two separate token requests that are handled
        // independently.
        if (intent != null) {
            String picFile = intent.getStringExtra("picFile");
            String mp3File = intent.getStringExtra("mp3File");
            if (!TCommUtil.isNull(picFile)) {
                //请求上传凭证
                Bundle bundle = new Bundle();
                bundle.putString(FileKey, picFile);
                NetUtils.getNetUtils().sendNetContent2Msg(getUpTokenUrl, bundle, handler, this, getTokenMsg);
            }
            if (!TCommUtil.isNull(mp3File)) {
                //请求上传凭证
                Bundle bundle = new Bundle();
                bundle.putString(FileKey, mp3File);
                NetUtils.getNetUtils().sendNetContent2Msg(getUpTokenUrl, bundle, handler, this, getTokenMsg);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
