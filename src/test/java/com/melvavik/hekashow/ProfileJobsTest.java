/*
 * Drives the register, profile, value-editor, about and category-admin screens end to end under
 * Robolectric against the stub card server, and checks both the screens and what the server
 * stored. The static helpers are also imported by other test classes. Each test starts from a
 * fresh home screen, follows the intents the app itself starts, and rebuilds each next screen from
 * that intent. Login, editor and crop results are fed back by hand with receiveResult. Network
 * work is awaited through until, which idles until a condition holds. Most screens are reached
 * through the home screen's btn3, which opens RegisterInfo.
 */
package com.melvavik.hekashow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvavik.hekashow.utils.TCommUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.CardServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, profile, value editor, about, category admin. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Stub server handle, set before each test; tests use it to check that an uploaded file
	 * reached the server.
	 */
	CardServer server;

	@Before
	public void start() {
		// Runs before every test, so each test has the server handle before it touches the
		// network.
		server = TestSupport.server();
	}

	// ---- helpers shared with CardListJobsTest

	/** A form POST to the backend through the proxy, the JSON reply. */
	static JSONObject api(String name, String... kv) throws Exception {
		// Builds an urlencoded body from alternating key/value arguments, so kv must have even
		// length or kv[i + 1] overflows; api("login", "name", "ann", "pwd", "p w") sends
		// "name=ann&pwd=p+w". Only values are encoded, not keys.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// The backend action is the last path segment after /card/, e.g. "regist", "showUser" or
		// "catList".
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8090/card/" + name).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// HttpURLConnection throws here on an error status, so a failing call fails the test
		// instead of returning JSON.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Copies the whole reply byte by byte until end of stream, then decodes it as UTF-8.
		for (int b; (b = in.read()) != -1;) {
			bytes.write(b);
		}
		// The reply must be a JSON object; a bare array or plain text throws.
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** Registers name on the server and stores the login the way Login does; returns the uid. */
	static String signIn(String name) throws Exception {
		// Registers first; if the name is taken the server answers success false, and the code
		// logs in with the same password "pw". That works only if the earlier account also used
		// "pw".
		JSONObject r = api("regist", "name", name, "pwd", "pw", "phone", "13800000000", "icon", "");
		if (!r.getBoolean("success")) {
			r = api("login", "name", name, "pwd", "pw");
		}
		// The uid comes from whichever reply succeeded, and is stored under the same config keys
		// the app reads for the signed-in user.
		String uid = r.getString("uid");
		TCommUtil.setConfigValues(RuntimeEnvironment.getApplication(), "UID", uid);
		TCommUtil.setConfigValues(RuntimeEnvironment.getApplication(), "USER_NAME", name);
		return uid;
	}

	/** The screen the app started last, built from the app's own intent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the oldest started intent off the shadow's queue; if nothing was started it is
		// null and the next line throws.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		// Building from the app's own intent keeps its extras; setup takes the activity through
		// create, start and resume.
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/**
	 * Resolves a string resource in the test application, so assertions follow the active locale's
	 * texts.
	 */
	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Reads the current text of any TextView by id.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly; no key events or focus changes are sent.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Idles until the condition returns true; the timeout and polling live in TestSupport.
	 */
	static void until(Callable<Boolean> c) throws Exception {
		TestSupport.idleUntil(c);
	}

	/**
	 * Compares with the latest toast only, so a later toast hides an earlier match.
	 */
	static Callable<Boolean> toast(final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return str(id).equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** Taps the dialog's positive button; the dialog hands the tap on through the main looper. */
	static void press(AlertDialog d) {
		// The click only posts the dialog's message; idling the main looper runs the listener
		// before the caller goes on.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The login prompt a screen shows with no user signed in. */
	static AlertDialog prompt() {
		// Fails unless the most recent alert dialog carries the login-prompt message.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.prompt_tip), shadowOf(d).getMessage().toString());
		return d;
	}

	/**
	 * A new MainActivity each call; earlier instances stay alive and may still be finished by the
	 * app.
	 */
	static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Picks a gallery picture for the avatar, as a user does, and hands back a crop: as a bitmap, or
	 * written to the crop's output file with no result data. The crop never writes to the picture.
	 */
	static void pickAvatar(Activity a, int viewId, boolean toFile) throws Exception {
		// Tapping the view opens a chooser dialog; item 0 leads to the gallery pick checked next.
		a.findViewById(viewId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/1");
		// Hands back a content Uri as the picked picture; the app must answer by starting a crop.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = shadowOf(a).getNextStartedActivity();
		// The crop must ask for a file: output Uri. The toFile branch writes the picture to that
		// path.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("file", output.getScheme());
		// A 40 by 40 bitmap in one colour stands in for what the crop returns.
		Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		// toFile: PNG written to the crop's output path, result with null data. Otherwise the
		// bitmap rides in the "data" extra.
		if (toFile) {
			FileOutputStream out = new FileOutputStream(output.getPath());
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		} else {
			shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
		}
	}

	/**
	 * Reads mProgressDialog directly, so it throws if the screen has not created its dialog yet.
	 */
	static Callable<Boolean> progressHidden(final BaseActivity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !a.mProgressDialog.isShowing();
			}
		};
	}


	@Test
	public void registerChecksTheFormUploadsTheAvatarAndCreatesTheAccount() throws Exception {
		// Without a stored login, the profile shows the login prompt; pressing it opens Login,
		// whose register button opens Regist.
		MainActivity main = home();
		main.findViewById(R.id.btn3).performClick();
		RegisterInfo profile = next(main, RegisterInfo.class);
		press(prompt());
		Login login = next(profile, Login.class);
		login.findViewById(R.id.loginPageRegistBtn).performClick();
		final Regist regist = next(login, Regist.class);

		// nanoTime keeps the name unique across tests and runs on the shared server.
		String name = "reg" + System.nanoTime();
		type(regist, R.id.loginPageUsername, name);
		type(regist, R.id.loginPagePasswd, "secret");
		type(regist, R.id.loginPageTel, "12345");
		// "12345" fails the phone check at once: a toast, and no UID stored.
		regist.findViewById(R.id.loginPageRegistBtn).performClick();
		assertEquals(str(R.string.phone_not_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("", TCommUtil.getConfigtValueByKey(regist, "UID"));

		// The crop's file is cropped again in the app; then a crop handed back as a bitmap.
		final ImageView avatar = (ImageView) regist.findViewById(R.id.setting_base_roundimg);
		final Object[] before = { avatar.getDrawable() };
		Callable<Boolean> shown = new Callable<Boolean>() {
			public Boolean call() {
				return avatar.getDrawable() != before[0];
			}
		};
		// A crop written to file, then a crop returned as a bitmap; each wait ends when the
		// avatar's drawable changes.
		pickAvatar(regist, R.id.setting_base_roundimg, true);
		until(shown);
		before[0] = avatar.getDrawable();
		pickAvatar(regist, R.id.setting_base_roundimg, false);
		until(shown);
		// A bad phone number after the avatar's upload, then no network: the wait ends with a toast.
		regist.findViewById(R.id.loginPageRegistBtn).performClick();
		until(progressHidden(regist));
		assertEquals(str(R.string.phone_not_empty), ShadowToast.getTextOfLatestToast());
		type(regist, R.id.loginPageTel, "13912345678");
		// finally turns the network back on even if the wait fails, so later tests are not left
		// offline.
		HomeEditorJobsTest.offline(true);
		try {
			regist.findViewById(R.id.loginPageRegistBtn).performClick();
			until(progressHidden(regist));
		} finally {
			HomeEditorJobsTest.offline(false);
		}
		assertEquals(str(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// Third submit with a valid phone and network: the screen finishes after the server
		// accepts it.
		regist.findViewById(R.id.loginPageRegistBtn).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return regist.isFinishing();
			}
		});
		// Registration stores uid, name and icon name in config and returns RESULT_OK. The server
		// must hold the icon file, list it on the user, and accept the new password.
		String uid = TCommUtil.getConfigtValueByKey(regist, "UID");
		String icon = TCommUtil.getConfigtValueByKey(regist, "USER_ICON");
		assertEquals(name, TCommUtil.getConfigtValueByKey(regist, "USER_NAME"));
		assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
		assertNotNull(server.file(icon));
		assertEquals(icon, api("showUser", "uid", uid).getString("icon"));
		assertEquals(uid, api("login", "name", name, "pwd", "secret").getString("uid"));
	}


	@Test
	public void profileShowsCachedThenServerValuesAndSavesEdits() throws Exception {
		String name = "pro" + System.nanoTime();
		// Set up purely on the server: a 33 px wide avatar, male sex and birth 1988-2-3, so the
		// screen's values can be traced to the server.
		String uid = api("regist", "name", name, "pwd", "pw", "phone", "13800000000", "icon", "").getString("uid");
		CardListJobsTest.upload("face" + uid + ".png", CardListJobsTest.png(33));
		api("updateUser", "uid", uid, "name", name, "sex", str(R.string.male), "birth", "1988-2-3", "icon", "face" + uid + ".png");

		// No login: the prompt's login comes back to the profile, which then shows the user.
		MainActivity main = home();
		main.findViewById(R.id.btn3).performClick();
		final RegisterInfo p = next(main, RegisterInfo.class);
		press(prompt());
		// The intent is kept so Login's result can be handed back to the profile with it.
		Intent it = shadowOf(p).getNextStartedActivity();
		final Login login = Robolectric.buildActivity(Login.class, it).setup().get();
		type(login, R.id.loginPageUsername, name);
		type(login, R.id.loginPagePasswd, "pw");
		login.findViewById(R.id.loginPageLoginBtn).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// Passes Login's result code and data back, as the system would when Login finishes.
		shadowOf(p).receiveResult(it, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(name, text(p, R.id.register_info_name_et));
		// Right after login rb2 is checked. Once the server's data has arrived (the 33 px avatar),
		// rb1 is checked, which is the server's male value.
		assertTrue(((RadioButton) p.findViewById(R.id.register_info_rb2)).isChecked());
		final ImageView head = (ImageView) p.findViewById(R.id.register_info_headimg);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return head.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 33;
			}
		});
		assertEquals("1988-2-3", text(p, R.id.register_info_birth_tv));
		assertTrue(((RadioButton) p.findViewById(R.id.register_info_rb1)).isChecked());
		// The category row stays hidden for this ordinary user name.
		assertEquals(View.GONE, p.findViewById(R.id.register_set_cat_ll).getVisibility());
		p.findViewById(R.id.register_info_birth_ll).performClick();
		DatePicker shown = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// DatePicker months run from 0, so the stored 1988-2-3 shows as year 1988, month 1, day 3.
		assertEquals("1988-1-3", shown.getYear() + "-" + shown.getMonth() + "-" + shown.getDayOfMonth());
		ShadowDialog.getLatestDialog().dismiss();

		// The name saved from the editor's prompt (code 100), then a save that changes only the sex.
		p.findViewById(R.id.register_name_ll).performClick();
		Intent edit = shadowOf(p).getNextStartedActivity();
		PatientInfoItem item = Robolectric.buildActivity(PatientInfoItem.class, edit).setup().get();
		type(item, R.id.shouzhen_info_edit_item, "Tilly");
		item.findViewById(R.id.action_pre_view).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(p).receiveResult(edit, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		assertEquals("Tilly", text(p, R.id.register_info_name_et));
		// Switch to rb2 and save; the screen finishes once the server accepted the edit.
		p.findViewById(R.id.register_info_rb2).performClick();
		p.findViewById(R.id.action_next_view).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return p.isFinishing();
			}
		});
		// Only name and sex changed; birth and icon keep the server's earlier values.
		JSONObject user = api("showUser", "uid", uid);
		assertEquals("Tilly", user.getString("name"));
		assertEquals("1988-2-3", user.getString("birth"));
		assertEquals(str(R.string.female), user.getString("sex"));
		assertEquals("face" + uid + ".png", user.getString("icon"));

		// Logged in: birth from the picker, a new avatar, the blank-name check.
		main.findViewById(R.id.btn3).performClick();
		// Logged in now, so no prompt: the profile opens directly with the saved name.
		final RegisterInfo q = next(main, RegisterInfo.class);
		assertEquals("Tilly", text(q, R.id.register_info_name_et));
		q.findViewById(R.id.register_info_birth_ll).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Zero-based month 4 is May, so the field shows 1990-5-6.
		picker.updateDate(1990, 4, 6);
		press(picker);
		assertEquals("1990-5-6", text(q, R.id.register_info_birth_tv));
		pickAvatar(q, R.id.register_pic_ll, true);
		until(progressHidden(q));
		// picFile is the crop file kept by the screen; the bitmap crop must replace it with a
		// different non-empty file.
		final File cropped = q.picFile;
		assertTrue(cropped.length() > 0);
		pickAvatar(q, R.id.register_pic_ll, false);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return q.picFile != cropped && q.picFile.length() > 0;
			}
		});
		((TextView) q.findViewById(R.id.register_info_name_et)).setText(" ");
		q.findViewById(R.id.action_next_view).performClick();
		// A blank name is refused with a toast; the test then waits for the progress dialog to
		// close before the next submit.
		until(toast(R.string.name_not_empty));
		until(progressHidden(q));
		// Offline save ends with the network-error toast, and the network is restored in finally.
		HomeEditorJobsTest.offline(true);
		try {
			q.findViewById(R.id.action_next_view).performClick();
			until(progressHidden(q));
		} finally {
			HomeEditorJobsTest.offline(false);
		}
		assertEquals(str(R.string.network_error), ShadowToast.getTextOfLatestToast());
		((TextView) q.findViewById(R.id.register_info_name_et)).setText("Neo" + name);
		// Valid save: the server record, the uploaded avatar file and the stored config all follow
		// the new name, birth and picture.
		q.findViewById(R.id.action_next_view).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return q.isFinishing();
			}
		});
		user = api("showUser", "uid", uid);
		assertEquals("Neo" + name, user.getString("name"));
		assertEquals("1990-5-6", user.getString("birth"));
		assertEquals(q.picFile.getName(), user.getString("icon"));
		assertNotNull(server.file(q.picFile.getName()));
		assertEquals("1990-5-6", TCommUtil.getConfigtValueByKey(q, "USER_BIRTH"));
		assertEquals("Neo" + name, TCommUtil.getConfigtValueByKey(q, "USER_NAME"));
		assertEquals(str(R.string.successfully_modified), ShadowToast.getTextOfLatestToast());
	}


	@Test
	public void valueEditorHandsBackSavedOrAskedValues() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.btn3).performClick();
		RegisterInfo p = next(main, RegisterInfo.class);
		((TextView) p.findViewById(R.id.register_info_name_et)).setText("Ann");
		p.findViewById(R.id.register_name_ll).performClick();
		Intent it = shadowOf(p).getNextStartedActivity();

		PatientInfoItem item = Robolectric.buildActivity(PatientInfoItem.class, it).setup().get();
		assertEquals("Ann", text(item, R.id.shouzhen_info_edit_item));
		type(item, R.id.shouzhen_info_edit_item, "Bea");
		// Accept sets RESULT_OK with the value at once, but the editor finishes only after the
		// main looper advances; 300 ms is enough here.
		item.findViewById(R.id.action_next_view).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
		assertEquals("Bea", shadowOf(item).getResultIntent().getStringExtra("value"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(item.isFinishing());

		// The same intent builds a fresh editor; back with unchanged text finishes at once with
		// RESULT_CANCELED.
		item = Robolectric.buildActivity(PatientInfoItem.class, it).setup().get();
		item.findViewById(R.id.action_pre_view).performClick();
		assertTrue(item.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(item).getResultCode());

		// Back with changed text stays open and asks is_save; yes returns result code 100 with the
		// typed value.
		item = Robolectric.buildActivity(PatientInfoItem.class, it).setup().get();
		type(item, R.id.shouzhen_info_edit_item, "Cid");
		item.findViewById(R.id.action_pre_view).performClick();
		assertFalse(item.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.is_save), shadowOf(ask).getMessage().toString());
		press(ask);
		assertTrue(item.isFinishing());
		assertEquals(100, shadowOf(item).getResultCode());
		assertEquals("Cid", shadowOf(item).getResultIntent().getStringExtra("value"));
	}


	@Test
	public void aboutShowsVersionChecksUpdatesAndSignsOut() throws Exception {
		// A stored login lets btn3 open the profile without the prompt.
		signIn("abt" + System.nanoTime());
		MainActivity main = home();
		main.findViewById(R.id.btn3).performClick();
		RegisterInfo p = next(main, RegisterInfo.class);
		p.findViewById(R.id.register_about_app_ll).performClick();
		AboutApp about = next(p, AboutApp.class);
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		// Title is app_name, " v", then the package's versionName.
		assertEquals(str(R.string.app_name) + " v" + version, text(about, R.id.aboutapp_appname));

		about.findViewById(R.id.myinfo_updateapp).performClick();
		assertEquals(str(R.string.latest_vesion), text(about, R.id.about_app_update_txt));

		// Feedback opens a chooser around an ACTION_SEND mail with one recipient.
		about.findViewById(R.id.about_app_email_txt).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// With checkActivities on, Robolectric throws when no activity resolves the intent; the
		// app shows not_install_market instead of crashing. Once it is off, the market intent
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.myinfo_rateus).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertEquals(str(R.string.not_install_market), ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.myinfo_rateus).performClick();
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=" + about.getPackageName()), market.getData());

		// Sign-out clears UID, finishes home and profile, and starts Login.
		about.findViewById(R.id.myinfo_exit).performClick();
		assertEquals("", TCommUtil.getConfigtValueByKey(about, "UID"));
		assertTrue(main.isFinishing());
		assertTrue(p.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}


	@Test
	public void categoryAdminPostsCategoryAndListsUsers() throws Exception {
		// Registers demo_admin so it appears in the user list. The stored name is then switched to
		// it while UID stays the new user's, so the admin row depends on the stored name.
		signIn("demo_admin");
		signIn("cat" + System.nanoTime());
		TCommUtil.setConfigValues(RuntimeEnvironment.getApplication(), "USER_NAME", "demo_admin");
		MainActivity main = home();
		main.findViewById(R.id.btn3).performClick();
		RegisterInfo p = next(main, RegisterInfo.class);
		View row = p.findViewById(R.id.register_set_cat_ll);
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		final SetingCat admin = next(p, SetingCat.class);
		// Waits for the user list text to load; it must end with the total count of users the
		// server reports.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(admin, R.id.txt_user).contains("位用户");
			}
		});
		JSONArray users = api("userList").getJSONArray("list");
		String shown = text(admin, R.id.txt_user);
		assertTrue(shown, shown.endsWith("一共" + users.length() + "位用户"));
		assertTrue(shown.contains("姓名 demo_admin\t"));

		// A unique category value, so the newest row in catList can be told apart from earlier
		// runs.
		String cat = "c" + System.nanoTime();
		type(admin, R.id.type, "guoqing");
		type(admin, R.id.type_title, "国庆");
		type(admin, R.id.num, "100");
		type(admin, R.id.cat, cat);
		admin.findViewById(R.id.submit).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The submitted category must be the last entry in the Chinese category list, with every
		// field as typed.
		JSONArray cats = api("catList", "lan", "zh").getJSONArray("list");
		JSONObject last = cats.getJSONObject(cats.length() - 1);
		assertEquals(cat, last.getString("cat"));
		assertEquals("guoqing", last.getString("type"));
		assertEquals("国庆", last.getString("type_title"));
		assertEquals("100", last.getString("num"));
	}
}
