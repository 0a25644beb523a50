/*
 * Follows saved cards past the editor into the preview and login screens, reaching them by
 * HomeEditorJobsTest's route and waiting with its started, finished and toast helpers. The server
 * side is checked directly: uploaded compares the stored bytes with the local files, and regist,
 * cards and published query the card service over HTTP and parse its JSON. Each test registers a
 * user whose name is made unique with System.nanoTime(), so one test's cards don't show up in
 * another's counts. previewShare writes UID and USER_NAME into the config to act as a signed-in
 * user, while previewPublish starts signed out and goes through the login screen.
 */
package com.melvavik.hekashow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.melvavik.hekashow.utils.TCommUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static com.melvavik.hekashow.HomeEditorJobsTest.app;
import static com.melvavik.hekashow.HomeEditorJobsTest.finished;
import static com.melvavik.hekashow.HomeEditorJobsTest.started;
import static com.melvavik.hekashow.HomeEditorJobsTest.str;
import static com.melvavik.hekashow.HomeEditorJobsTest.templateEditorIntent;
import static com.melvavik.hekashow.HomeEditorJobsTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preview (play, upload, share, publish) and the login. */
@RunWith(RobolectricTestRunner.class)
public class PreviewLoginJobsTest {

	@Before
	public void setUp() {
		// The same setup as in HomeEditorJobsTest, since these tests pass through the same home
		// and editor screens.
		TestSupport.server();
		TCommUtil.setConfigValues(app(), "first_init", 1);
	}


	/**
	 * Uses a gallery picture with recorded sound. The preview shows the image and the play
	 * control. Play, pause and play again toggle the media player, and the seekbar appears with a
	 * maximum of 1000. Picture, sound and template are uploaded byte for byte.
	 */
	@Test
	public void previewPlayAndUpload() throws Exception {
		Intent it = preview(HomeEditorJobsTest.pictureEditorIntent(HomeEditorJobsTest.home()), true);
		ActivityController<PreviewActivity> screen = Robolectric.buildActivity(PreviewActivity.class, it).setup();
		PreviewActivity pv = screen.get();
		assertNotNull(((ImageView) pv.findViewById(R.id.preview_image)).getDrawable());
		assertEquals(View.VISIBLE, pv.findViewById(R.id.etsound_playstop_fl).getVisibility());
		View play = pv.findViewById(R.id.etsound_playstop);
		SeekBar seek = (SeekBar) pv.findViewById(R.id.seekbar);
		play.performClick();
		assertTrue(pv.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, seek.getVisibility());
		assertEquals(1000, seek.getMax());
		play.performClick();
		assertFalse(pv.mediaPlayer.isPlaying());
		play.performClick();
		assertTrue(pv.mediaPlayer.isPlaying());
		// picture, sound and, for a native card, its template
		assertEquals("native", it.getStringExtra("type"));
		uploaded(it.getStringExtra("picFile"), it.getStringExtra("mp3File"), it.getStringExtra("template"));
		// END is the MediaPlayer state after release(), so running the lifecycle through destroy
		// must release the player.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(pv.mediaPlayer).getState());
	}


	@Test
	public void previewShare() throws Exception {
		String name = "sharer" + System.nanoTime();
		// The new user's uid and name go straight into the config, so the preview acts as that
		// user without the login screen.
		String uid = regist(name, "pw");
		TCommUtil.setConfigValues(app(), "UID", uid);
		TCommUtil.setConfigValues(app(), "USER_NAME", name);

		// Without sound the play control is hidden and only the picture is uploaded; the chooser's
		// ACTION_SEND carries the picture file.
		Intent plain = preview(templateEditorIntent(), false);
		PreviewActivity a = Robolectric.buildActivity(PreviewActivity.class, plain).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.etsound_playstop_fl).getVisibility());
		uploaded(plain.getStringExtra("picFile"));
		a.findViewById(R.id.shareBtn).performClick();
		Intent send = sheet(a);
		assertEquals(plain.getStringExtra("picFile"), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		// With sound, the share text must hold a share.jsp link that names both uploaded files.
		Intent voiced = preview(templateEditorIntent(), true);
		PreviewActivity b = Robolectric.buildActivity(PreviewActivity.class, voiced).setup().get();
		String pic = new File(voiced.getStringExtra("picFile")).getName();
		String sound = new File(voiced.getStringExtra("mp3File")).getName();
		uploaded(voiced.getStringExtra("picFile"), voiced.getStringExtra("mp3File"));
		b.findViewById(R.id.shareBtn).performClick();
		String text = sheet(b).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("card/share.jsp?pic=" + pic + "&sound=" + sound));

		final String owner = uid;
		// Waits until exactly two cards are stored for the user. Both must have visiable "0", and
		// their cardName values must be the two picture file names.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return cards(owner).length() == 2;
			}
		});
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			assertEquals("0", cards(uid).getJSONObject(i).getString("visiable"));
			names.add(cards(uid).getJSONObject(i).getString("cardName"));
		}
		assertTrue(names.contains(pic) && names.contains(new File(plain.getStringExtra("picFile")).getName()));
	}


	/**
	 * Publishing while signed out asks first; confirming opens Login. After a correct login, Login
	 * finishes with RESULT_OK, which is fed back to the preview. The card then appears once in the
	 * public list with visiable "1" and its template and type, and one REFRESH_CARD broadcast has
	 * been sent. A second tap on publish only shows the success toast again.
	 */
	@Test
	public void previewPublish() throws Exception {
		String name = "poster" + System.nanoTime();
		regist(name, "secret");
		Intent it = preview(templateEditorIntent(), false);
		PreviewActivity pv = Robolectric.buildActivity(PreviewActivity.class, it).setup().get();
		pv.findViewById(R.id.fabuBtn).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.prompt_tip), shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent li = started(pv);
		assertEquals(Login.class.getName(), li.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, li).setup().get();
		login(login, name, "secret");
		finished(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		shadowOf(pv).receiveResult(li, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		toast(str(R.string.post_success));
		String pic = new File(it.getStringExtra("picFile")).getName();
		JSONArray cards = published(pic);
		assertEquals(1, cards.length());
		JSONObject card = cards.getJSONObject(0);
		assertEquals("1", card.getString("visiable"));
		assertEquals("youqing1.png", card.getString("template"));
		assertEquals("youqing", card.getString("type"));
		assertEquals(1, refreshes());

		int shown = ShadowToast.shownToastCount();
		pv.findViewById(R.id.fabuBtn).performClick();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(str(R.string.post_success), ShadowToast.getTextOfLatestToast());
		// The sleep and idle give any work started by the second tap time to reach the server, so
		// the counts of 1 show that nothing was posted or broadcast again.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, published(pic).length());
		assertEquals(1, refreshes());
	}


	/**
	 * An empty name, then an empty password, are each caught with their toasts. A wrong password
	 * ends in the network_error toast and leaves UID empty. The right password stores uid and
	 * name, finishes Login and starts MainActivity. The register button starts Regist and finishes
	 * Login.
	 */
	@Test
	public void login() throws Exception {
		String name = "reader" + System.nanoTime();
		String uid = regist(name, "right");
		// as the sign-out of AboutApp opens it: not for a result
		Login login = Robolectric.buildActivity(Login.class, new Intent(app(), Login.class)).setup().get();
		login(login, "", "");
		assertEquals(str(R.string.name_not_empty), ShadowToast.getTextOfLatestToast());
		login(login, name, "");
		assertEquals(str(R.string.pwd_not_empty), ShadowToast.getTextOfLatestToast());
		login(login, name, "wrong");
		// The reply to a wrong password arrives after a server round trip, so the test waits for
		// the toast instead of reading it at once.
		toast(str(R.string.network_error));
		assertEquals("", TCommUtil.getConfigtValueByKey(app(), "UID"));
		login(login, name, "right");
		finished(login);
		assertEquals(uid, TCommUtil.getConfigtValueByKey(app(), "UID"));
		assertEquals(name, TCommUtil.getConfigtValueByKey(app(), "USER_NAME"));
		assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());

		Login again = Robolectric.buildActivity(Login.class, new Intent(app(), Login.class)).setup().get();
		again.findViewById(R.id.loginPageRegistBtn).performClick();
		assertEquals(Regist.class.getName(), started(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	// ---- helpers

	/** Opens the editor, records when asked, saves; the preview intent. */
	static Intent preview(Intent editorIntent, boolean sound) throws Exception {
		ProEditFontActivity ed = HomeEditorJobsTest.editor(editorIntent);
		if (sound) {
			HomeEditorJobsTest.record(ed);
		}
		return HomeEditorJobsTest.save(ed);
	}

	/**
	 * Fills both fields and taps login; callers wait for any server result themselves.
	 */
	static void login(Login login, String name, String pwd) {
		((EditText) login.findViewById(R.id.loginPageUsername)).setText(name);
		((EditText) login.findViewById(R.id.loginPagePasswd)).setText(pwd);
		login.findViewById(R.id.loginPageLoginBtn).performClick();
	}

	/** The ACTION_SEND inside the chooser the activity started. */
	static Intent sheet(Activity a) throws Exception {
		// The share goes through a chooser, and the actual send intent is the chooser's
		// EXTRA_INTENT.
		Intent chooser = started(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	/** Waits until the server holds each file under its name, with the same bytes. */
	static void uploaded(String... paths) throws Exception {
		// Each file is looked up on the server by its bare file name. The wait ends once a file of
		// that name exists, and then its whole content must equal the local file's bytes.
		for (String path : paths) {
			final String name = new File(path).getName();
			TestSupport.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return TestSupport.server.file(name) != null;
				}
			});
			assertArrayEquals(Files.readAllBytes(new File(path).toPath()), TestSupport.server.file(name));
		}
	}

	/**
	 * Counts every broadcast with action REFRESH_CARD sent so far in this test, so the count keeps
	 * growing across calls.
	 */
	static int refreshes() {
		int n = 0;
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			n += "REFRESH_CARD".equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	static String regist(String name, String pwd) throws Exception {
		// Calls the server's regist and returns the uid from its JSON reply; callers pass names
		// and passwords made only of letters and digits, placed in the query as they are.
		return call("regist?name=" + name + "&pwd=" + pwd + "&phone=13800138000&icon=").getString("uid");
	}

	static JSONArray cards(String uid) throws Exception {
		// Only page 0 of the user's card list is read.
		return call("cardList?page=0&uid=" + uid).getJSONArray("list");
	}

	/** The published cards of that picture. */
	static JSONArray published(String cardName) throws Exception {
		// Reads page 0 of all cards with an empty uid and keeps those whose cardName equals the
		// given file name.
		JSONArray all = call("allCardList?uid=&page=0").getJSONArray("list"), found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("cardName").equals(cardName)) {
				found.put(all.getJSONObject(i));
			}
		}
		return found;
	}

	private static JSONObject call(String query) throws Exception {
		// Requests go through HttpURLConnection, so the JVM's http.proxyHost and http.proxyPort
		// properties, when set, decide where they are sent.
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8090/card/" + query).openConnection();
		// An error status of 400 or above makes getInputStream throw, which fails the calling
		// test.
		InputStream in = c.getInputStream();
		try {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} finally {
			in.close();
		}
	}
}
