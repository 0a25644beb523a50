/*
 * Drives the app under Robolectric against a card server started before each test. Server data is
 * seeded through api and upload, and screens are opened and tapped. Results are read back from
 * list adapters, started intents, toasts, dialogs, files in external storage and the server
 * itself. The static helpers turn list rows, pulls, footer taps and broadcast checks into one-line
 * calls. Asynchronous results are awaited with until and a Callable condition.
 */
package com.melvavik.hekashow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvavik.hekashow.entity.FontInfo;
import com.melvavik.hekashow.fragment.MyFragment;
import com.melvavik.hekashow.service.Up2QiNiu;
import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.view.BubbleItemView;
import com.melvavik.hekashow.view.TProEditTextBubbleScrollView;
import com.melvavik.hekashow.view.XListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.CardServer;

import static com.melvavik.hekashow.ProfileJobsTest.api;
import static com.melvavik.hekashow.ProfileJobsTest.home;
import static com.melvavik.hekashow.ProfileJobsTest.next;
import static com.melvavik.hekashow.ProfileJobsTest.press;
import static com.melvavik.hekashow.ProfileJobsTest.prompt;
import static com.melvavik.hekashow.ProfileJobsTest.signIn;
import static com.melvavik.hekashow.ProfileJobsTest.str;
import static com.melvavik.hekashow.ProfileJobsTest.toast;
import static com.melvavik.hekashow.ProfileJobsTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My cards, all cards, collected templates, big image, upload service, bubble chooser. */
@RunWith(RobolectricTestRunner.class)
public class CardListJobsTest {

	/**
	 * Set afresh by start before each test; uploadServiceStoresPictureAndSound reads stored files
	 * back from it.
	 */
	CardServer server;

	@Before
	public void start() {
		server = TestSupport.server();
	}

	// ---- helpers shared with RulesTest

	/** Adds a card through the server API; extra key/value pairs replace the defaults. */
	static String card(String uid, String title, String vis, long time, String... extra) throws Exception {
		// The defaults cover every card field. extra is appended after them, so an override such
		// as "template" is the later of two equal keys in the array that api receives.
		String[] kv = { "uid", uid, "title", title, "visiable", vis, "time", "" + time, "cardName", title + ".png",
				"cardSoundName", "", "template", "youqing1.png", "type", "youqing", "info", "" };
		String[] all = new String[kv.length + extra.length];
		System.arraycopy(kv, 0, all, 0, kv.length);
		System.arraycopy(extra, 0, all, kv.length, extra.length);
		return api("addCard", all).getString("id");
	}

	/** Stores a file on the server through the upload host. */
	static void upload(String key, byte[] data) throws Exception {
		String token = api("upToken").getString("token");
		// The boundary includes nanoTime so that it is unlikely to occur inside the file bytes.
		String b = "b" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL("http://upload.qiniu.com/").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = c.getOutputStream();
		String part = "--" + b + "\r\nContent-Disposition: form-data; name=\"";
		// Writes three form parts in order (token, key, then the file part whose body is data),
		// and the closing boundary follows the bytes.
		out.write((part + "token\"\r\n\r\n" + token + "\r\n" + part + "key\"\r\n\r\n" + key + "\r\n" + part
				+ "file\"; filename=\"" + key + "\"\r\n\r\n").getBytes("UTF-8"));
		out.write(data);
		out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Only the status is checked, so a failed store fails the test here instead of at a later
		// lookup.
		assertEquals(200, c.getResponseCode());
	}

	/** A PNG picture, size pixels square. */
	static byte[] png(int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap compressed losslessly; bigImageDownloadsShowsSavesAndCloses checks that
		// the decoded width equals this size.
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static File local(String name, byte[] data) throws Exception {
		// Writes into the app's external directory, the same one whose paths the editor intents
		// are compared against.
		File f = new File(TCommUtil.getExternerFile(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	/** Taps the home tab of that pager page and returns its fragment. */
	static Fragment page(MainActivity main, int index) {
		// ll1 is the tab for page 0 and ll2 the tab for page 1; idling the main looper lets the
		// pager switch and create the fragment before it is looked up.
		main.findViewById(index == 0 ? R.id.ll1 : R.id.ll2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Uses the pager adapter's tag form "android:switcher:" plus the pager id, a colon and the
		// index.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
	}

	static XListView list(Fragment f) {
		return (XListView) f.getView().findViewById(R.id.xlist_view);
	}

	static BaseAdapter rows(XListView l) {
		// The added header and footer wrap the list's adapter in a HeaderViewListAdapter, so
		// unwrapping gives counts of data rows only.
		return (BaseAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	static View row(XListView l, int i) {
		// Builds a fresh row view each call with no convertView, so clicks go to that new view's
		// listeners, not to a row on screen.
		return rows(l).getView(i, null, l);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String title(XListView l, int i) {
		return text(row(l, i), R.id.reclist_item_subject);
	}

	static void tap(XListView l, int i, int id) {
		row(l, i).findViewById(id).performClick();
	}

	/**
	 * A condition for until that holds when there are exactly n data rows.
	 */
	static Callable<Boolean> count(final XListView l, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return rows(l).getCount() == n;
			}
		};
	}

	/** Waits for the next screen the app starts. */
	static Intent started(final Activity a) throws Exception {
		final Intent[] it = new Intent[1];
		// getNextStartedActivity consumes the intent, so the array carries the one found out of
		// the Callable.
		until(new Callable<Boolean>() {
			public Boolean call() {
				it[0] = shadowOf(a).getNextStartedActivity();
				return it[0] != null;
			}
		});
		return it[0];
	}

	static void pull(XListView l) {
		long t = SystemClock.uptimeMillis();
		// One move from y 10 to y 900 opens the header 890 px, past its content height, so the UP
		// starts a refresh; all three events share one timestamp.
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 900, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	/**
	 * Clicks the parent of the footer content view, relying on that parent being the footer that
	 * carries the load-more listener.
	 */
	static void loadMore(XListView l) {
		((View) l.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
	}

	static boolean broadcast(String action) {
		// Checks every broadcast recorded for the application, comparing only the action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}


	@Test
	public void myCardsLoadPagePublishRedoShowAndPlay() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		Fragment my = page(main, 1);
		// Page 1 asks for login first; pressing the prompt starts the Login screen.
		press(prompt());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());

		String uid = signIn("my" + System.nanoTime());
		long now = System.currentTimeMillis();
		String sound = "s" + now + ".mp3";
		byte[] soundBytes = "RIFF sound".getBytes("UTF-8");
		upload(sound, soundBytes);
		// t0 is unpublished and has an uploaded sound, t1 uses an uploaded template of type
		// native, and t2 has a template path that climbs out of the directory. The times fall by a
		// second each, so the list order is t0 to t11.
		card(uid, "t0", "0", now, "cardSoundName", sound);
		upload("aiqing2.png", new byte[] { 5, 6 });
		card(uid, "t1", "1", now - 1000, "template", "aiqing2.png", "type", "native");
		card(uid, "t2", "1", now - 2000, "template", "../../evil.png");
		for (int i = 3; i < 12; i++) {
			card(uid, "t" + i, "1", now - i * 1000);
		}
		// Returning RESULT_OK from Login makes the page load its first page of cards.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		final XListView list = list(my);
		// Twelve cards exist but one page holds ten; the footer tap adds the last two, and a pull
		// refresh goes back to the first ten.
		until(count(list, 10));
		assertEquals("t0", title(list, 0));
		assertEquals("t9", title(list, 9));
		loadMore(list);
		until(count(list, 12));
		assertEquals("t11", title(list, 11));
		pull(list);
		until(count(list, 10));

		// With no network, publish and a download for redo end with the error and no progress.
		HomeEditorJobsTest.offline(true);
		try {
			tap(list, 0, R.id.reclist_item_publish);
			until(toast(R.string.network_error));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			ShadowToast.reset();
			tap(list, 1, R.id.reclist_item_redo);
			until(toast(R.string.network_error));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			HomeEditorJobsTest.offline(false);
		}
		tap(list, 0, R.id.reclist_item_publish);
		until(toast(R.string.post_success));
		// Publishing sets visiable to "1" on the server, hides the publish button and sends
		// REFRESH_ALL_CARD for the all-cards page.
		assertEquals("1", api("cardList", "uid", uid, "page", "0").getJSONArray("list").getJSONObject(0).getString("visiable"));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.reclist_item_publish).getVisibility());
		assertTrue(broadcast("REFRESH_ALL_CARD"));

		File ext = TCommUtil.getExternerFile();
		local("youqing1.png", new byte[] { 1, 2, 3 });
		// Row 2, with the climbing path, starts no editor; row 3 uses the youqing1.png just
		// written locally and opens the editor.
		tap(list, 2, R.id.reclist_item_redo);
		tap(list, 3, R.id.reclist_item_redo);
		// The first editor ever also starts a copy that closes itself; the other one stays.
		assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("first_init", false));
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertFalse(edit.getBooleanExtra("first_init", false));
		assertEquals(ProEditFontActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(new File(ext, "youqing1.png").getPath(), edit.getStringExtra("path"));
		assertEquals("youqing", edit.getStringExtra("type"));
		assertEquals("t3", edit.getStringExtra("title"));
		// Row 1's template exists only on the server, so its editor starts after a download and is
		// awaited with started.
		tap(list, 1, R.id.reclist_item_redo);
		edit = started(main);
		assertEquals(new File(ext, "aiqing2.png").getPath(), edit.getStringExtra("path"));
		assertEquals("native", edit.getStringExtra("type"));
		assertTrue(new File(ext, "aiqing2.png").length() > 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		// The template path that climbs out of the external directory left no file there.
		assertFalse(new File(ext, "../../evil.png").exists());

		// Only a card with a sound shows the audio button.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.reclist_item_autdio).getVisibility());
		final ImageView audio = (ImageView) row(list, 0).findViewById(R.id.reclist_item_autdio);
		// While playing, the button shows an animation; advancing the main looper in 200 ms steps
		// waits for playback to end and a plain drawable to return.
		audio.performClick();
		assertTrue(audio.getDrawable() instanceof AnimationDrawable);
		until(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return !(audio.getDrawable() instanceof AnimationDrawable);
			}
		});
		// The sound was stored in external storage with its bytes unchanged.
		assertArrayEquals(soundBytes, Files.readAllBytes(new File(ext, sound).toPath()));

		card(uid, "fresh", "0", now + 5000);
		// REFRESH_CARD makes the page reload, bringing the newer "fresh" card to the top.
		main.sendBroadcast(new Intent("REFRESH_CARD"));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return title(list, 0).equals("fresh");
			}
		});
		// Reflection reads the fragment's private player so its state can be checked after the
		// activity is destroyed; END is the state after release.
		Field player = MyFragment.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		MediaPlayer played = (MediaPlayer) player.get(my);
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
	}


	@Test
	public void allCardsPageLikeHideCollectAndReload() throws Exception {
		String other = signIn("oth" + System.nanoTime());
		String me = signIn("all" + System.nanoTime());
		// An hour ahead, so these cards sort before cards left on the server by other tests.
		long t = System.currentTimeMillis() + 3600000;
		card(me, "a0", "1", t);
		card(other, "a1", "1", t - 1, "template", "aiqing7.png", "type", "aiqing");
		for (int i = 2; i < 12; i++) {
			card(other, "a" + i, "1", t - i);
		}
		// Newer than a0 but unpublished; the all-cards list still starts with a0, so hidden cards
		// are left out.
		card(me, "unpublished", "0", t + 1);
		MainActivity main = home();
		final XListView list = list(page(main, 0));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() == 10 && title(list, 0).equals("a0");
			}
		});
		loadMore(list);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// At least 12, because cards from other tests may follow.
				return rows(list).getCount() >= 12;
			}
		});
		assertEquals("a11", title(list, 11));
		// The hide button shows only on the signed-in user's own card.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.reclist_item_yincang).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.reclist_item_yincang).getVisibility());

		// The first like succeeds and the count shows 1; the second gets the already-liked toast.
		tap(list, 1, R.id.reclist_item_like_img);
		until(toast(R.string.point_like_success));
		assertEquals("1", text(row(list, 1), R.id.reclist_item_like_txt));
		tap(list, 1, R.id.reclist_item_like_img);
		until(toast(R.string.have_point_like));

		// Collecting stores the card's template name and type in the user's template list.
		tap(list, 1, R.id.reclist_item_shoucang);
		until(toast(R.string.collect_success));
		JSONArray collected = api("templateList", "uid", me).getJSONArray("list");
		assertEquals("aiqing7.png", collected.getJSONObject(0).getString("name"));
		assertEquals("aiqing", collected.getJSONObject(0).getString("type"));

		// Hiding asks for confirmation first. Afterwards a0 leaves the list, and on the server it
		// is entry 1 of the user's cards, behind the newer unpublished one, with visiable "0".
		tap(list, 0, R.id.reclist_item_yincang);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.hide_tip), shadowOf(ask).getMessage().toString());
		press(ask);
		until(toast(R.string.hide_success));
		assertEquals("a1", title(list, 0));
		assertEquals("0", api("cardList", "uid", me, "page", "0").getJSONArray("list").getJSONObject(1).getString("visiable"));
		assertEquals("a1", api("allCardList", "uid", me, "page", "0").getJSONArray("list").getJSONObject(0).getString("title"));

		card(me, "a-new", "1", t + 2);
		// The broadcast reloads from the first page, so the list is back to ten rows with the new
		// card on top.
		main.sendBroadcast(new Intent("REFRESH_ALL_CARD"));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() == 10 && title(list, 0).equals("a-new");
			}
		});
	}


	@Test
	public void collectedTemplatesAskForLoginAndOpenTheEditor() throws Exception {
		MainActivity main = home();
		// The action view on page 1 opens the collected-templates screen, which also asks for
		// login before loading.
		page(main, 1).getView().findViewById(R.id.action_next_view).performClick();
		final ShoucangTemplateActivity st = next(main, ShoucangTemplateActivity.class);
		press(prompt());
		Intent login = shadowOf(st).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());

		String uid = signIn("col" + System.nanoTime());
		// A template path outside the directory, made unique per run.
		String outside = "../x" + System.nanoTime() + ".png";
		api("collectTemplate", "uid", uid, "template", outside, "type", "zhuti");
		api("collectTemplate", "uid", uid, "template", "youqing1.png", "type", "youqing");
		api("collectTemplate", "uid", uid, "template", "aiqing2.png", "type", "aiqing");
		File ext = TCommUtil.getExternerFile();
		local("youqing1.png", new byte[] { 1 });
		// The login result triggers the load of the three collected templates.
		shadowOf(st).receiveResult(login, Activity.RESULT_OK, null);
		final GridView grid = (GridView) st.findViewById(R.id.st_templates_gridview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 3;
			}
		});

		// Item 0 is the outside path, which ends with the download-failed toast and no editor.
		pick(grid, 0);
		assertEquals(str(R.string.download_failed), ShadowToast.getTextOfLatestToast());
		// youqing1.png already exists locally, so the editor starts at once without waiting.
		pick(grid, 1);
		Intent edit = shadowOf(st).getNextStartedActivity();
		assertEquals(ProEditFontActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(new File(ext, "youqing1.png").getPath(), edit.getStringExtra("path"));
		assertEquals("youqing1.png", edit.getStringExtra("template"));
		assertEquals("youqing", edit.getStringExtra("type"));
		// aiqing2.png must first be downloaded, so the editor is awaited with started.
		pick(grid, 2);
		edit = started(st);
		assertEquals(new File(ext, "aiqing2.png").getPath(), edit.getStringExtra("path"));
		assertEquals("aiqing", edit.getStringExtra("type"));
		assertTrue(new File(ext, "aiqing2.png").length() > 0);
		assertNull(shadowOf(st).getNextStartedActivity());
		assertFalse(new File(ext, outside).exists());
	}

	static void pick(GridView g, int i) {
		// Builds a fresh item view and passes it, with position and id both i, to the grid's click
		// handling.
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
	}


	@Test
	public void bigImageDownloadsShowsSavesAndCloses() throws Exception {
		String uid = signIn("big" + System.nanoTime());
		String name = "big" + System.nanoTime() + ".png";
		upload(name, png(64));
		card(uid, "b0", "1", System.currentTimeMillis(), "cardName", name);
		MainActivity main = home();
		XListView list = list(page(main, 1));
		until(count(list, 1));
		// Tapping the summary only records an intent; the viewer is then built from that intent by
		// hand.
		tap(list, 0, R.id.reclist_item_zhaiyao);
		Intent it = shadowOf(main).getNextStartedActivity();
		final MsgImgBigViewer viewer = Robolectric.buildActivity(MsgImgBigViewer.class, it).setup().get();
		final File file = new File(TCommUtil.getExternerFile(), name);
		final ImageView img = (ImageView) viewer.findViewById(R.id.msgbigviewer_bigpic);
		// Waits until the picture is saved in external storage and shown as a bitmap.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return file.exists() && img.getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals(64, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		img.performClick();
		// Item 0 of the image's menu saves a copy, whose bytes must match the downloaded file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(str(R.string.save_success), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(file.toPath()),
				Files.readAllBytes(TCommUtil.getCameraImgFile(viewer, name).toPath()));

		// A second viewer for the same intent shows the image with no wait, since the file is
		// already on disk; item 1 of its menu closes it.
		MsgImgBigViewer again = Robolectric.buildActivity(MsgImgBigViewer.class, it).setup().get();
		ImageView shown = (ImageView) again.findViewById(R.id.msgbigviewer_bigpic);
		assertEquals(64, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		shown.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(again.isFinishing());
	}


	@Test
	public void uploadServiceStoresPictureAndSound() throws Exception {
		final File pic = local("up" + System.nanoTime() + ".png", new byte[] { 9, 8, 7 });
		final File mp3 = local("up" + System.nanoTime() + ".mp3", new byte[] { 4, 5, 6, 7 });
		Intent it = new Intent(RuntimeEnvironment.getApplication(), Up2QiNiu.class)
				.putExtra("picFile", pic.getPath()).putExtra("mp3File", mp3.getPath());
		// Starts the service with flags 0 and start id 1, then waits until the server holds both
		// files.
		Robolectric.buildService(Up2QiNiu.class, it).create().startCommand(0, 1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return server.file(pic.getName()) != null && server.file(mp3.getName()) != null;
			}
		});
		assertArrayEquals(new byte[] { 9, 8, 7 }, server.file(pic.getName()));
		assertArrayEquals(new byte[] { 4, 5, 6, 7 }, server.file(mp3.getName()));
	}


	@Test
	public void bubbleChooserMovesSelectionAndReportsFont() {
		// Built with a context only; it starts with two bubbles and the first one selected.
		TProEditTextBubbleScrollView chooser = new TProEditTextBubbleScrollView(RuntimeEnvironment.getApplication());
		LinearLayout bubbles = (LinearLayout) chooser.getChildAt(0);
		assertEquals(2, bubbles.getChildCount());
		assertTrue(bubbles.getChildAt(0).isSelected());
		assertFalse(bubbles.getChildAt(1).isSelected());
		final Object[] got = new Object[2];
		chooser.setCallback(new TProEditTextBubbleScrollView.OnFontBubbleListener() {
			public void onFontBubbleSelector(int type, FontInfo font) {
				got[0] = type;
				got[1] = font;
			}
		});
		// Clicking bubble 1 reports type 1 with that bubble's own font and moves the selection to
		// it.
		bubbles.getChildAt(1).performClick();
		assertEquals(1, got[0]);
		assertSame(((BubbleItemView) bubbles.getChildAt(1)).getFont(), got[1]);
		assertNotSame(((BubbleItemView) bubbles.getChildAt(0)).getFont(), got[1]);
		assertFalse(bubbles.getChildAt(0).isSelected());
		assertTrue(bubbles.getChildAt(1).isSelected());
	}
}
