package com.melvavik.hekashow.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.melvavik.hekashow.MyApplication;
import com.melvavik.hekashow.R;
import com.melvavik.hekashow.entity.Card;
import com.melvavik.hekashow.entity.Template;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's common helpers: the config, files on external storage, screen sizes, text checks and
 * the blocking server calls (callers run those off the UI thread).
 */
public class TCommUtil {

	private static final String CONFIG = "config";
	private static final String APP_FOLDER = "hekashow";
	private static final String BASE_URL = "http://203.0.113.10:8090/card/";
	private static final String ADD_CARD_URL = "http://203.0.113.1:8090/card/addCard";
	private static final String TEMPLATE_URL = "http://cdn.example/";
	/**
	 * Longest wait, in seconds, for one upload to report back.
	 */
	private static final int UPLOAD_WAIT = 60;

	private static SharedPreferences getConfig(Context context) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	/**
	 * The String stored under key, "" when none is.
	 */
	public static String getConfigtValueByKey(Context context, String key) {
		return getConfig(context).getString(key, "");
	}

	/**
	 * The int stored under key (by the int setConfigValues), def when none is.
	 */
	public static int getConfigtValueByKey(Context context, String key, int def) {
		return getConfig(context).getInt(key, def);
	}

	public static void setConfigValues(Context context, String key, String value) {
		getConfig(context).edit().putString(key, value).commit();
	}

	public static void setConfigValues(Context context, String key, int value) {
		getConfig(context).edit().putInt(key, value).commit();
	}

	/**
	 * True for null and for text that is empty after trimming.
	 */
	public static boolean isNull(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * An 11-digit Chinese mobile number: 1, then 3 to 9, then nine digits.
	 */
	public static boolean isMobile(String phone) {
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * Removes emoji and pictographic symbols: every character outside the Basic Multilingual Plane
	 * (surrogate pairs, and lone surrogates), the symbol and dingbat blocks, variation selectors,
	 * the zero width joiner and the keycap mark. null stays null.
	 */
	public static String filterEmoji(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			i += Character.charCount(cp);
			if (!isEmoji(cp)) {
				sb.appendCodePoint(cp);
			}
		}
		return sb.toString();
	}

	private static boolean isEmoji(int cp) {
		return cp > 0xFFFF
				|| (cp >= 0xD800 && cp <= 0xDFFF)
				|| (cp >= 0x2300 && cp <= 0x23FF)
				|| (cp >= 0x2600 && cp <= 0x27BF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF)
				|| (cp >= 0xFE00 && cp <= 0xFE0F)
				|| cp == 0x200D || cp == 0x20E3;
	}

	public static void hideSoftKeyborad(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * A stable id for this device, usable in file names: the serial number, or the model when the
	 * serial is hidden.
	 */
	public static String getDeviceId() {
		String id = Build.SERIAL;
		if (isNull(id) || Build.UNKNOWN.equals(id)) {
			id = Build.MODEL;
		}
		if (isNull(id)) {
			id = "android";
		}
		return id.replaceAll("[^A-Za-z0-9_-]", "_");
	}

	public static String getTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static boolean isLanguageChina() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	/**
	 * versionName of the installed app, "" when it cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * How long ago time (ms) was, e.g. "5" + minutes_ago; just for now or a time ahead.
	 */
	public static String getMyTime(long time) {
		Resources res = MyApplication.context.getResources();
		long seconds = (System.currentTimeMillis() - time) / 1000;
		if (seconds <= 0) {
			return res.getString(R.string.just);
		}
		if (seconds < 60) {
			return seconds + res.getString(R.string.second_ago);
		}
		long minutes = seconds / 60;
		if (minutes < 60) {
			return minutes + res.getString(R.string.minutes_ago);
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return hours + res.getString(R.string.hour_ago);
		}
		return hours / 24 + res.getString(R.string.days_ago);
	}

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenWidthDp(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (screenWidth(context) / density + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * The app's folder on external storage, created when missing.
	 */
	public static File getExternerFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static String newDateName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	/**
	 * A new picture file in the app's folder, named from the current time.
	 */
	public static File getNewDateNameFile(Context context) {
		return new File(getExternerFile(), newDateName() + ".jpg");
	}

	/**
	 * A new sound file in the app's folder, named from the current time.
	 */
	public static File getNewMp3NameFile(Context context) {
		return new File(getExternerFile(), newDateName() + ".mp3");
	}

	/**
	 * The file of that name in the camera folder of the gallery, the folder created when missing.
	 */
	public static File getCameraImgFile(Context context, String name) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	/**
	 * Height over width of the picture at path, 1 when it cannot be read.
	 */
	public static float getScale(Context context, String path) {
		if (isNull(path)) {
			return 1;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return 1;
		}
		return (float) options.outHeight / options.outWidth;
	}

	/**
	 * The picture at path, decoded with the power-of-two sample size that brings it to at most the
	 * screen width. Null when it cannot be read.
	 */
	public static Bitmap loadLocalImage(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = sampleSize(options.outWidth, screenWidth(context));
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The power-of-two sample size that brings width to at most maxWidth.
	 */
	static int sampleSize(int width, int maxWidth) {
		int sampleSize = 1;
		while (maxWidth > 0 && width / sampleSize > maxWidth) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	public static void copy(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Adds the picture at path to the media store, so the gallery lists it. False only when
	 * external storage is not mounted.
	 */
	public static boolean saveImgToGallery(String path) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().toString());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
			values.put(MediaStore.Images.Media.DATA, path);
			ContentResolver resolver = MyApplication.context.getContentResolver();
			resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * The user's own cards, page by page (10 a page, from 0), newest first. Empty on failure.
	 */
	public static List<Card> refreshCards(Context context, String uid, int page) {
		return getCards("cardList", uid, page);
	}

	/**
	 * The published cards of every user, page by page, newest first; the uid tells which ones it
	 * liked. Empty on failure.
	 */
	public static List<Card> refreshAllCards(Context context, String uid, int page) {
		return getCards("allCardList", uid, page);
	}

	private static List<Card> getCards(String name, String uid, int page) {
		List<Card> cards = new ArrayList<Card>();
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", uid);
			params.put("page", String.valueOf(page));
			JSONObject reply = new JSONObject((String) new FinalHttp().getSync(BASE_URL + name, params));
			if (!reply.optBoolean("success")) {
				return cards;
			}
			JSONArray list = reply.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				Card card = new Card();
				card.setCid(item.optString("id"));
				card.setUid(item.optString("uid"));
				card.setUserName(item.optString("userName"));
				card.setUserAvatar(item.optString("userAvatar"));
				card.setCardName(item.optString("cardName"));
				card.setCardSoundName(item.optString("cardSoundName"));
				card.setCardTemplate(item.optString("template"));
				card.setCardTitle(item.optString("title"));
				card.setTime(item.optLong("time"));
				card.setType(item.optString("type"));
				card.setIsVisable(item.optString("visiable"));
				card.setInfo(item.optString("info"));
				card.setZan(item.optInt("zan"));
				card.setIsZan(item.optBoolean("isZan"));
				cards.add(card);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cards;
	}

	/**
	 * The templates the user collected. Empty on failure.
	 */
	public static List<Template> refreshTemps(Context context, String uid) {
		List<Template> templates = new ArrayList<Template>();
		try {
			AjaxParams params = new AjaxParams();
			params.put("uid", uid);
			JSONObject reply = new JSONObject((String) new FinalHttp().getSync(BASE_URL + "templateList", params));
			if (!reply.optBoolean("success")) {
				return templates;
			}
			JSONArray list = reply.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				Template template = new Template();
				template.setName(item.optString("name"));
				template.setType(item.optString("type"));
				template.setWebUrl(TEMPLATE_URL + template.getName() + "?imageView2/2/q/20/format/jpg");
				templates.add(template);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return templates;
	}

	/**
	 * A new upload token from the server, "" on failure.
	 */
	private static String requestUpToken() {
		try {
			JSONObject reply = new JSONObject((String) new FinalHttp().getSync(BASE_URL + "upToken", null));
			return reply.optString("token");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Token for uploading a card's picture, sound and template.
	 */
	public static String getUpCardToken(Context context) {
		return requestUpToken();
	}

	/**
	 * Token for uploading an avatar.
	 */
	public static String getUpToken(Context context) {
		return requestUpToken();
	}

	/**
	 * Uploads the file at path under its file name and waits (bounded) until the upload reports
	 * back, so several files can be uploaded one after another. A missing file is skipped.
	 */
	public static void uploadFile(String path, String token, Context context) {
		if (isNull(path)) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		new UploadManager().put(file, file.getName(), token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				done.countDown();
			}
		}, null);
		try {
			done.await(UPLOAD_WAIT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Posts the card to the server, published or kept as its visiable says.
	 */
	public static void addCard(Card card) {
		AjaxParams params = new AjaxParams();
		params.put("uid", card.getUid());
		params.put("cardName", card.getCardName());
		params.put("cardSoundName", card.getCardSoundName());
		params.put("time", card.getTime() + "");
		params.put("title", card.getCardTitle());
		params.put("template", card.getCardTemplate());
		params.put("type", card.getType());
		params.put("visiable", card.getIsVisable());
		params.put("info", card.getInfo());
		new FinalHttp().post(ADD_CARD_URL, params, new AjaxCallBack<Object>() {
		});
	}

	/**
	 * Offers the picture at path to the system share sheet, titled appName.
	 */
	public static void shareImg(Context context, String appName, String subject, String title, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, title);
		Intent chooser = Intent.createChooser(intent, appName);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	/**
	 * The social share of the card link: title, text and the page url.
	 */
	public static UMSocialService shareWeixin(Activity activity, String title, String path, String url, String text) {
		UMSocialService mController = new UMSocialService();
		mController.setShareTitle(title);
		mController.setShareContent(text);
		mController.setTargetUrl(url);
		return mController;
	}
}
