/*
 * Checks the rules beneath the app's jobs one at a time under Robolectric. These cover phone
 * validation, relative-time text, emoji filtering, canned replies by type, template and holiday
 * lists, the colour strip's touch mapping, the top bar's disabled button, the recording level
 * images, card row adapters, and refusal of file names that lead out of the external folder.
 * Screen helpers come from ProfileJobsTest and CardListJobsTest. Before each test the stub server
 * is started and the first-use flag is set.
 */
package com.melvavik.hekashow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.melvavik.hekashow.adapter.AllRecsAdapter;
import com.melvavik.hekashow.adapter.RecsAdapter;
import com.melvavik.hekashow.entity.Card;
import com.melvavik.hekashow.entity.CardType;
import com.melvavik.hekashow.entity.Huifu;
import com.melvavik.hekashow.entity.Template;
import com.melvavik.hekashow.utils.HuifuInfoManager;
import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.utils.TemplateUtil;
import com.melvavik.hekashow.view.ColorSelectView;
import com.melvavik.hekashow.view.RecordSoundView;
import com.melvavik.hekashow.view.TopActionBarView;
import com.melvavik.hekashow.view.XListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.melvavik.hekashow.CardListJobsTest.card;
import static com.melvavik.hekashow.CardListJobsTest.list;
import static com.melvavik.hekashow.CardListJobsTest.local;
import static com.melvavik.hekashow.CardListJobsTest.page;
import static com.melvavik.hekashow.CardListJobsTest.pick;
import static com.melvavik.hekashow.CardListJobsTest.started;
import static com.melvavik.hekashow.CardListJobsTest.tap;
import static com.melvavik.hekashow.CardListJobsTest.text;
import static com.melvavik.hekashow.CardListJobsTest.upload;
import static com.melvavik.hekashow.ProfileJobsTest.api;
import static com.melvavik.hekashow.ProfileJobsTest.home;
import static com.melvavik.hekashow.ProfileJobsTest.next;
import static com.melvavik.hekashow.ProfileJobsTest.signIn;
import static com.melvavik.hekashow.ProfileJobsTest.str;
import static com.melvavik.hekashow.ProfileJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and branches the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Test application context, set before each test.
	 */
	Context app;

	@Before
	public void start() {
		// Tests that sign in, upload or list cards need the stub server running.
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		// Not the very first use: an editor opens once.
		TCommUtil.setConfigValues(app, "first_init", 1);
	}

	@Test
	public void mobileNumbersAreElevenDigitsStartingOneThreeToNine() {
		// Eleven digits with a second digit from 3 to 9 pass. The rejects fail on a second digit
		// of 2 or 0, ten or twelve digits, a letter, a leading space, empty and null.
		for (String ok : new String[] { "13812345678", "15900000000", "19999999999" }) {
			assertTrue(ok, TCommUtil.isMobile(ok));
		}
		for (String bad : new String[] { "12812345678", "10812345678", "1381234567", "138123456789", "1381234567a",
				" 13812345678", "", null }) {
			assertFalse(String.valueOf(bad), TCommUtil.isMobile(bad));
		}
	}

	@Test
	public void relativeTimesUseTheLargestWholeUnit() {
		// Whole units, truncated: 30500 ms gives 30 seconds, 60500 ms gives 1 minute, 3599000 ms
		// gives 59 minutes, and 49 hours gives 2 days. A future time gives "just". The extra
		// milliseconds keep each case clear of the clock ticking before the call.
		long now = System.currentTimeMillis();
		assertEquals(str(R.string.just), TCommUtil.getMyTime(now + 60000));
		assertEquals("30" + str(R.string.second_ago), TCommUtil.getMyTime(now - 30500));
		assertEquals("1" + str(R.string.minutes_ago), TCommUtil.getMyTime(now - 60500));
		assertEquals("59" + str(R.string.minutes_ago), TCommUtil.getMyTime(now - 3599000));
		assertEquals("1" + str(R.string.hour_ago), TCommUtil.getMyTime(now - 3600500));
		assertEquals("23" + str(R.string.hour_ago), TCommUtil.getMyTime(now - 24 * 3600000L + 5000));
		assertEquals("2" + str(R.string.days_ago), TCommUtil.getMyTime(now - 49 * 3600000L));
	}

	@Test
	public void filterEmojiDropsPictographsAndKeepsText() {
		// Surrogate-pair emoji, the sun with its variation selector, a skin-tone modifier, a
		// keycap's FE0F and 20E3, and U+2764 are dropped. CJK, punctuation and © stay, and null
		// comes back as null.
		assertEquals("hi!", TCommUtil.filterEmoji("hi\uD83D\uDE00!"));
		assertEquals("早上好", TCommUtil.filterEmoji("早上好\u2600\uFE0F"));
		assertEquals("ok", TCommUtil.filterEmoji("\uD83D\uDC4D\uD83C\uDFFDok"));
		assertEquals("1", TCommUtil.filterEmoji("1\uFE0F\u20E3"));
		assertEquals("ab", TCommUtil.filterEmoji("a\u2764b"));
		assertEquals("你好，world ©", TCommUtil.filterEmoji("你好，world ©"));
		assertNull(TCommUtil.filterEmoji(null));
	}

	@Test
	public void cannedRepliesComeByTypeWithFriendshipAsFallback() {
		// Each listed type has non-blank replies, none containing ";;", and its texts differ from
		// every earlier type's. An unlisted type gets the same list as youqing.
		HuifuInfoManager m = HuifuInfoManager.getHuifuInfoManager();
		List<List<String>> seen = new ArrayList<List<String>>();
		for (String type : new String[] { "youqing", "aiqing", "shengri", "shengdan", "xinnian" }) {
			List<Huifu> list = m.getHuifusByType(type);
			assertFalse(type, list.isEmpty());
			List<String> texts = new ArrayList<String>();
			for (Huifu h : list) {
				assertTrue(h.getText().trim().length() > 0);
				assertFalse(h.getText().contains(";;"));
				texts.add(h.getText());
			}
			for (List<String> other : seen) {
				assertNotEquals(other, texts);
			}
			seen.add(texts);
		}
		List<String> fallback = new ArrayList<String>();
		for (Huifu h : m.getHuifusByType("zhuti")) {
			fallback.add(h.getText());
		}
		assertEquals(seen.get(0), fallback);
	}

	@Test
	public void templatesAndHolidayTabsFollowTheirTypes() {
		// youqing has 100 templates numbered from 1, so index 5 is youqing6; tupian has none.
		List<Template> youqing = TemplateUtil.getInstance().geTemplates(app, "youqing");
		assertEquals(100, youqing.size());
		assertEquals("youqing1.png", youqing.get(0).getName());
		assertEquals("youqing100.png", youqing.get(99).getName());
		assertEquals("http://cdn.example/youqing6.png?imageView2/2/q/20/format/jpg", youqing.get(5).getWebUrl());
		assertEquals(0, TemplateUtil.getInstance().geTemplates(app, "tupian").size());

		// The two tab sets share their first two entries and differ only in the third. After these
		// calls the config holds "100" under zhongqiu.
		List<CardType> jieri = TemplateUtil.getInstance().getHolidayCardTypes(app, "jieri");
		List<CardType> zhuti = TemplateUtil.getInstance().getHolidayCardTypes(app, "zhuti");
		assertEquals(Arrays.asList("guoqing", "shengdan", "zhongqiu"), types(jieri));
		assertEquals(Arrays.asList("guoqing", "shengdan", "zhuti"), types(zhuti));
		assertEquals("中秋", jieri.get(2).getTitle());
		assertEquals("主题", zhuti.get(2).getTitle());
		assertEquals("100", TCommUtil.getConfigtValueByKey(app, "zhongqiu"));
	}

	/**
	 * Turns card types into their type strings, so whole lists compare in one assertion.
	 */
	static List<String> types(List<CardType> list) {
		List<String> t = new ArrayList<String>();
		for (CardType c : list) {
			t.add(c.getType());
		}
		return t;
	}

	@Test
	@Config(qualifiers = "mdpi")
	public void colourStripMapsTouchesToSwatchesAndKeepsTheLastPastTheRightEdge() {
		ColorSelectView strip = new ColorSelectView(app, null);
		strip.setLayoutParams(new FrameLayout.LayoutParams(0, 40));
		// After setMaxWeidth(209) the width is 41 * 5 + 15 = 220, and swatches are 5 px apart: x 2
		// is swatch 0, x 32 is swatch 6, x 204 is swatch 40.
		strip.setMaxWeidth(209);
		int width = strip.getLayoutParams().width;
		assertEquals(41 * 5 + 15, width);
		strip.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
		strip.layout(0, 0, width, 40);
		final List<Integer> got = new ArrayList<Integer>();
		strip.setOnColorSelectorListener(new ColorSelectView.OnColorSelectorListener() {
			public void onColorSelector(int color) {
				got.add(color);
			}
		});
		touch(strip, MotionEvent.ACTION_DOWN, 2);
		touch(strip, MotionEvent.ACTION_MOVE, 32);
		touch(strip, MotionEvent.ACTION_MOVE, 204);
		// past the swatches (206 is swatch 41 of 0-40) the last swatch stays chosen
		touch(strip, MotionEvent.ACTION_MOVE, 206);
		touch(strip, MotionEvent.ACTION_MOVE, 219);
		touch(strip, MotionEvent.ACTION_MOVE, width + 5);
		touch(strip, MotionEvent.ACTION_UP, 20);
		// Five picks in order: white, swatch 6, then the last swatch three times. After the up the
		// indicator is hidden.
		assertEquals(Arrays.asList(0xffffffff, 0xffac1919, 0xff381b00, 0xff381b00, 0xff381b00), got);
		assertEquals(View.INVISIBLE, strip.findViewById(R.id.layout_color_indi).getVisibility());
	}

	@Test
	public void topBarTakesNoTapOnADisabledRightButton() {
		// A plain Activity hosts the bar, so no app screen logic takes part.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TopActionBarView bar = new TopActionBarView(a, null);
		a.setContentView(bar);
		shadowOf(Looper.getMainLooper()).idle();
		final int[] accepted = { 0 };
		bar.setOnAcceptListener(new TopActionBarView.OnAcceptListener() {
			public void acceptClicked() {
				accepted[0]++;
			}

			public void backClicked() {
			}
		});
		View right = bar.findViewById(R.id.action_next_view);
		// One tap while enabled, one while disabled; only the first reaches acceptClicked.
		for (boolean enabled : new boolean[] { true, false }) {
			bar.setRightBtnEnable(enabled);
			touch(right, MotionEvent.ACTION_DOWN, 5);
			touch(right, MotionEvent.ACTION_UP, 5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, accepted[0]);
	}

	/**
	 * Builds an event at x with y 20 and calls onTouchEvent directly, skipping parent dispatch.
	 */
	static void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, action, x, 20, 0));
	}

	@Test
	public void recordingLevelPicksItsImageByExclusiveThresholds() throws Exception {
		RecordSoundView view = new RecordSoundView(app, null);
		Field f = RecordSoundView.class.getDeclaredField("handler");
		f.setAccessible(true);
		Handler handler = (Handler) f.get(view);
		ImageView img = (ImageView) view.findViewById(R.id.etsound_sound_bowen_recording_img);
		// Thresholds are exclusive: 450001 gives image 7 but 450000 gives 6, and 10001 gives 1 but
		// 10000 gives 0.
		Object[][] cases = { { "450001", R.drawable.icon_luyin7 }, { "450000", R.drawable.icon_luyin6 },
				{ "370000.5", R.drawable.icon_luyin6 }, { "300001", R.drawable.icon_luyin5 },
				{ "220001", R.drawable.icon_luyin4 }, { "200000", R.drawable.icon_luyin3 },
				{ "140000", R.drawable.icon_luyin2 }, { "60001", R.drawable.icon_luyin2 },
				{ "10001", R.drawable.icon_luyin1 }, { "10000", R.drawable.icon_luyin0 }, { "0", R.drawable.icon_luyin0 } };
		for (Object[] c : cases) {
			handler.handleMessage(Message.obtain(handler, 100, c[0]));
			assertEquals(String.valueOf(c[0]), c[1], shadowOf(img.getDrawable()).getCreatedFromResId());
		}
		// After a level that sets image 7, message what 1 resets the image to luyin0.
		handler.handleMessage(Message.obtain(handler, 100, "999999"));
		handler.handleMessage(Message.obtain(handler, 1));
		assertEquals(R.drawable.icon_luyin0, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void cardRowsShowPublishHideAndNamesByTheirRules() {
		List<Card> cards = Arrays.asList(row("16", "A", "B", "0"), row("5", "C", "", "1"), row("16", "A", "", null));
		RecsAdapter mine = new RecsAdapter(app, cards);
		assertEquals("AB", text(mine.getView(0, null, null), R.id.reclist_item_name));
		assertEquals(View.VISIBLE, mine.getView(0, null, null).findViewById(R.id.reclist_item_publish).getVisibility());
		assertEquals(View.GONE, mine.getView(1, null, null).findViewById(R.id.reclist_item_publish).getVisibility());
		assertEquals(View.GONE, mine.getView(2, null, null).findViewById(R.id.reclist_item_publish).getVisibility());

		// In the all-cards list the name is the info when it is non-empty, else the user name.
		// Whether row 1 shows its hide control changes with the stored UID, so the adapter is
		// rebuilt after each change.
		TCommUtil.setConfigValues(app, "UID", "7");
		AllRecsAdapter all = new AllRecsAdapter(app, cards);
		assertEquals("B", text(all.getView(0, null, null), R.id.reclist_item_name));
		assertEquals("A", text(all.getView(2, null, null), R.id.reclist_item_name));
		assertEquals(View.GONE, all.getView(1, null, null).findViewById(R.id.reclist_item_yincang).getVisibility());
		TCommUtil.setConfigValues(app, "UID", "16");
		all = new AllRecsAdapter(app, cards);
		assertEquals(View.VISIBLE, all.getView(1, null, null).findViewById(R.id.reclist_item_yincang).getVisibility());
	}

	/**
	 * A card with only the fields the adapters read here.
	 */
	static Card row(String uid, String name, String info, String visible) {
		Card c = new Card();
		c.setUid(uid);
		c.setUserName(name);
		c.setInfo(info);
		c.setIsVisable(visible);
		return c;
	}

	@Test
	public void myCardsRefuseTemplateAndSoundNamesThatLeaveTheExternalFolder() throws Exception {
		// sibling climbs out of the external folder into a folder named after it plus "2";
		// "sub/../" stays inside once sub exists.
		String uid = signIn("cnt" + System.nanoTime());
		File ext = TCommUtil.getExternerFile();
		new File(ext, "sub").mkdirs();
		String sibling = "../" + ext.getName() + "2/";
		String sound = "sib" + System.nanoTime() + ".mp3";
		upload(sound, new byte[] { 1, 2 });
		long now = System.currentTimeMillis();
		// Times fall by a second per card, so rows show r0, r1, r2. r0 points outside; r1's file
		// is local; r2 must be downloaded.
		card(uid, "r0", "1", now, "template", sibling + "a.png", "cardSoundName", sibling + sound);
		card(uid, "r1", "1", now - 1000, "template", "sub/../in.png");
		card(uid, "r2", "1", now - 2000, "template", "sub/../dl.png");
		local("in.png", new byte[] { 3 });
		MainActivity main = home();
		XListView list = list(page(main, 1));
		until(CardListJobsTest.count(list, 3));

		// Taps on row 0 start nothing, so the first started intent is row 1's editor with the
		// inside path.
		tap(list, 0, R.id.reclist_item_autdio);
		tap(list, 0, R.id.reclist_item_redo);
		tap(list, 1, R.id.reclist_item_redo);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(new File(ext, "sub/../in.png").getPath(), edit.getStringExtra("path"));
		// Row 2 downloads into the external folder, then opens the editor.
		tap(list, 2, R.id.reclist_item_redo);
		edit = started(main);
		assertEquals(new File(ext, "sub/../dl.png").getPath(), edit.getStringExtra("path"));
		assertTrue(new File(ext, "dl.png").exists());
		// No other screen started, and the sibling folder was never created by a download.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(new File(ext.getParentFile(), ext.getName() + "2").exists());
	}

	@Test
	public void collectedTemplatesRefuseNamesThatLeaveTheExternalFolder() throws Exception {
		String uid = signIn("cnt" + System.nanoTime());
		File ext = TCommUtil.getExternerFile();
		new File(ext, "sub").mkdirs();
		String sibling = "../" + ext.getName() + "2/t.png";
		// One collected name leads outside the external folder and one stays inside; the grid
		// lists them in that order.
		api("collectTemplate", "uid", uid, "template", sibling, "type", "zhuti");
		api("collectTemplate", "uid", uid, "template", "sub/../dl.png", "type", "youqing");
		MainActivity main = home();
		page(main, 1).getView().findViewById(R.id.action_next_view).performClick();
		ShoucangTemplateActivity st = next(main, ShoucangTemplateActivity.class);
		final GridView grid = (GridView) st.findViewById(R.id.st_templates_gridview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		// The outside name ends with download_failed and starts nothing. The inside one downloads
		// and opens the editor.
		pick(grid, 0);
		assertEquals(str(R.string.download_failed), ShadowToast.getTextOfLatestToast());
		pick(grid, 1);
		Intent edit = started(st);
		assertEquals(new File(ext, "sub/../dl.png").getPath(), edit.getStringExtra("path"));
		assertNull(shadowOf(st).getNextStartedActivity());
		assertFalse(new File(ext.getParentFile(), ext.getName() + "2").exists());
	}
}
