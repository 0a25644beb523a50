/*
 * Drives the app under Robolectric the way a user would: from the launcher's home screen into a
 * card category, a template or one's own picture, then the editor's text, colour, font, style and
 * voice tools, and finally the save that opens the preview. Each step builds the next activity
 * from the intent the previous screen started, read back through started(). The screens are linked
 * only by extras such as type, path and template. The helpers after the tests are package-visible,
 * so PreviewLoginJobsTest reaches the editor and preview by the same route. Across steps, the
 * tests share the app config written in setUp, the files the app writes and the http.proxyPort
 * property that offline() rewrites.
 */
package com.melvavik.hekashow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvavik.hekashow.entity.Template;
import com.melvavik.hekashow.utils.ProEidtImageKeeper;
import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.view.FontItemView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, the template list and the editor, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class HomeEditorJobsTest {

	/**
	 * The application Robolectric created for the running test; every helper looks it up here
	 * instead of holding it in a field.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Resolves string resources so assertions compare against the app's own text instead of copies
	 * written into the test.
	 */
	static String str(int id) {
		return app().getString(id);
	}

	@Before
	public void setUp() {
		// Prepares the shared server held in TestSupport.server, which offline() and
		// PreviewLoginJobsTest read later.
		TestSupport.server();
		// Not the very first use: gotoProEditActivity then opens the editor once.
		TCommUtil.setConfigValues(app(), "first_init", 1);
	}


	/**
	 * Checks that the launcher intent resolves to MainActivity, then walks the category panel and
	 * the two tabs. ll3 opens the category grid with its overlay. ll1 and ll2 close it, switch the
	 * pager and move the highlight. A tap on the overlay also closes it, and btn3 opens
	 * RegisterInfo. The first back press only shows a toast; the second finishes the activity.
	 */
	@Test
	public void homeScreen() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(app() instanceof MyApplication);
		MainActivity home = home();
		// box is the container of the category grid and overlay is the dim layer shown with it;
		// the two always appear and disappear together here.
		View box = home.findViewById(R.id.grid_relayout), overlay = home.findViewById(R.id.zhezhao);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		TextView tab0 = (TextView) home.findViewById(R.id.btn1), tab1 = (TextView) home.findViewById(R.id.btn2);
		// on is the colour of the selected tab and off the colour of the other; every tab switch
		// must swap them between tab0 and tab1.
		int on = app().getResources().getColor(R.color.top_title_bg), off = app().getResources().getColor(R.color.article_text);
		// The home screen starts with the category grid already open, so the first check runs
		// before any tap.
		assertCategories(home);

		// ll2 hides the grid and overlay, moves the pager to page 1 and highlights tab1.
		tap(home, R.id.ll2);
		assertEquals(View.GONE, box.getVisibility());
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(on, tab1.getCurrentTextColor());
		assertEquals(off, tab0.getCurrentTextColor());

		// ll3 reopens the grid, so the tap on ll1 starts from the same state as at launch.
		tap(home, R.id.ll3);
		assertCategories(home);
		tap(home, R.id.ll1);
		assertEquals(View.GONE, box.getVisibility());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(on, tab0.getCurrentTextColor());
		assertEquals(off, tab1.getCurrentTextColor());

		tap(home, R.id.ll3);
		// Tapping the overlay behind the grid closes both, the same as the tab taps do.
		overlay.performClick();
		assertEquals(View.GONE, box.getVisibility());
		assertEquals(View.GONE, overlay.getVisibility());

		tap(home, R.id.btn3);
		assertEquals(RegisterInfo.class.getName(), started(home).getComponent().getClassName());

		// Back works in two steps: the first press shows the sureexit toast and keeps the
		// activity, the second press finishes it.
		back(home);
		assertEquals(str(R.string.sureexit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	private static void assertCategories(MainActivity home) {
		// Idling first lets pending layout and adapter work run, so the grid has children to read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.grid_relayout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.zhezhao).getVisibility());
		GridView grid = grid(home);
		int[] titles = { R.string.friendship_card, R.string.love_card, R.string.festival_card,
				R.string.birthday_card, R.string.theme_card, R.string.picture };
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			// The six cells must show these titles in this order, because templateList, ownPicture
			// and choose() address categories by position (0 friendship, 2 festival, 5 picture).
			assertEquals(str(titles[i]), ((TextView) cell(grid, i).findViewById(R.id.txt_item)).getText().toString());
		}
	}


	/**
	 * Category cell 0 starts the template list with type youqing. Its header joins the category
	 * and the prompt with "--", it shows no sub-type tabs, and it holds 100 templates named
	 * youqing1.png to youqing100.png in order. Category cell 2 instead shows three sub-type tabs,
	 * and tapping tab 1 reloads the grid with 100 templates starting at shengdan1.png.
	 */
	@Test
	public void templateList() throws Exception {
		MainActivity home = home();
		cell(grid(home), 0).performClick();
		Intent it = started(home);
		assertEquals("youqing", it.getStringExtra("type"));
		SelectTemplateActivity list = Robolectric.buildActivity(SelectTemplateActivity.class, it).setup().get();
		assertEquals(str(R.string.friendship_card) + "--" + str(R.string.choosebgpic),
				((TextView) list.findViewById(R.id.tx_tip)).getText().toString());
		assertFalse(list.findViewById(R.id.st_templates_type_gridview).getVisibility() == View.VISIBLE);
		GridView templates = (GridView) list.findViewById(R.id.st_templates_gridview);
		assertEquals(100, templates.getAdapter().getCount());
		assertEquals("youqing1.png", ((Template) templates.getAdapter().getItem(0)).getName());
		assertEquals("youqing100.png", ((Template) templates.getAdapter().getItem(99)).getName());
		final ImageView thumb = (ImageView) cell(templates, 1).findViewById(R.id.labelgrid_item_tv);
		// The thumbnail is not expected to be there at once, so the test waits until the ImageView
		// of cell 1 has a drawable.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return thumb.getDrawable() != null;
			}
		});

		cell(grid(home), 2).performClick();
		list = Robolectric.buildActivity(SelectTemplateActivity.class, started(home)).setup().get();
		GridView tabs = (GridView) list.findViewById(R.id.st_templates_type_gridview);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(3, tabs.getAdapter().getCount());
		String[] titles = { "国庆", "圣诞", "中秋" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) cell(tabs, i).findViewById(R.id.labelgrid_item_tv)).getText().toString());
		}
		// Tab 1 is the second title, 圣诞. Its templates replace the youqing ones in the same grid.
		tapItem(tabs, 1);
		templates = (GridView) list.findViewById(R.id.st_templates_gridview);
		assertEquals(100, templates.getAdapter().getCount());
		assertEquals("shengdan1.png", ((Template) templates.getAdapter().getItem(0)).getName());
	}


	/**
	 * Tapping a template stores it under its own name in TCommUtil.getExternerFile(), then opens
	 * the editor with path, template and type extras. Index 1 maps to youqing2.png.
	 */
	@Test
	public void openTemplate() throws Exception {
		MainActivity home = home();
		cell(grid(home), 0).performClick();
		SelectTemplateActivity list = Robolectric.buildActivity(SelectTemplateActivity.class, started(home)).setup().get();
		GridView templates = (GridView) list.findViewById(R.id.st_templates_gridview);
		File kept = new File(TCommUtil.getExternerFile(), "youqing2.png");
		// The kept copy is deleted first, so the tap has to fetch the template again instead of
		// reusing an earlier run's file.
		kept.delete();
		tapItem(templates, 1);
		Intent it = started(list);
		assertEquals(ProEditFontActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(kept.getPath(), it.getStringExtra("path"));
		assertEquals("youqing2.png", it.getStringExtra("template"));
		assertEquals("youqing", it.getStringExtra("type"));
		// Bytes 1 to 3 of a PNG file are the ASCII letters PNG; ISO-8859-1 maps each byte to one
		// character, so the slice compares exactly.
		byte[] head = java.util.Arrays.copyOfRange(java.nio.file.Files.readAllBytes(kept.toPath()), 1, 4);
		assertEquals("PNG", new String(head, "ISO-8859-1"));

		// With the proxy port pointing at a port nothing listens on, the template already kept
		// (index 1) still opens from its file. The uncached one (index 2, youqing3.png) fails: the
		// 下载失败 toast shows, the progress dialog closes, no file is left and no activity starts.
		offline(true);
		try {
			tapItem(templates, 1);
			assertEquals(kept.getPath(), started(list).getStringExtra("path"));
			tapItem(templates, 2);
			toast("下载失败");
			assertFalse(list.mProgressDialog.isShowing());
			assertFalse(new File(TCommUtil.getExternerFile(), "youqing3.png").exists());
			assertEquals(null, shadowOf(list).getNextStartedActivity());
		} finally {
			offline(false);
		}
	}


	/**
	 * Row 0 of the picture category's dialog picks from the gallery and row 1 uses the camera.
	 * After a gallery pick, type is native, and path and template both name one non-empty copy in
	 * ProEidtImageKeeper.cachDir(). For the camera, a cancelled result starts nothing. Once a
	 * 90x60 PNG is written to the EXTRA_OUTPUT file, an OK result opens the editor on a file
	 * different from the gallery copy.
	 */
	@Test
	public void ownPicture() throws Exception {
		MainActivity home = home();
		Intent it = pictureEditorIntent(home);
		assertEquals("native", it.getStringExtra("type"));
		assertEquals(it.getStringExtra("path"), it.getStringExtra("template"));
		assertTrue(new File(it.getStringExtra("path")).length() > 0);
		assertEquals(ProEidtImageKeeper.cachDir(), new File(it.getStringExtra("path")).getParent());

		// the camera: a cancel opens nothing, a taken photo opens the editor on its crop
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Intent camera = choose(home, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The cancel comes first; idling afterwards lets any posted work run before checking that
		// no activity was started.
		shadowOf(home).receiveResult(camera, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		// The photo is written only now, so the OK result finds a real image at the path the
		// camera intent named.
		png(photo, 90, 60);
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		Intent edit = started(home);
		assertEquals(ProEditFontActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("native", edit.getStringExtra("type"));
		assertFalse(edit.getStringExtra("path").equals(it.getStringExtra("path")));
		assertTrue(new File(edit.getStringExtra("path")).exists());
	}

	/** The device's media scanner, which the camera intent asks about its file: the file stays. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call() with a Bundle whose EXTRA_STREAM is a file URI built from arg, so the
		 * path passed in comes back unchanged; the method name and extras are ignored.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The other provider methods do nothing: onCreate reports success, and query, getType,
		 * insert, delete and update return null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}


	/**
	 * Opens the editor on the first friendship template and checks the text overlay. A tap opens
	 * the edit bar with an empty box. Typed text replaces the placeholder, and empty text brings
	 * the placeholder back. A drag moves the text and a pinch enlarges it. Swatches and font items
	 * restyle it. The style screen, Suihui, returns a chosen line as the new text.
	 */
	@Test
	public void editorText() throws Exception {
		ProEditFontActivity ed = editor(templateEditorIntent());
		TouchExampleView overlay = (TouchExampleView) ed.findViewById(R.id.touch_view);
		TextView text = (TextView) overlay.getChildAt(0);
		View bar = ed.findViewById(R.id.textEditorBar);
		assertEquals(str(R.string.input), overlay.getText());
		touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);
		touch(overlay, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("", ((EditText) ed.findViewById(R.id.textEditor)).getText().toString());
		type(ed, "Happy day");
		assertEquals("Happy day", overlay.getText());
		type(ed, "");
		assertEquals(str(R.string.input), overlay.getText());

		// The position is read from the overlay's private fields and checked by offset: a drag
		// from (50,50) to (80,90) must add 30 to mPosX and 40 to mPosY.
		float x = field(overlay, "mPosX"), y = field(overlay, "mPosY");
		touch(overlay, MotionEvent.ACTION_DOWN, 50, 50);
		touch(overlay, MotionEvent.ACTION_MOVE, 80, 90);
		touch(overlay, MotionEvent.ACTION_UP, 80, 90);
		assertEquals(x + 30, field(overlay, "mPosX"), 0.01);
		assertEquals(y + 40, field(overlay, "mPosY"), 0.01);
		// The pinch spreads the fingers threefold, but only a scale above 1.2 is required, not the
		// full ratio of 3.
		pinch(overlay);
		assertTrue(field(overlay, "mScaleFactor") > 1.2f);

		ed.findViewById(R.id.text_color).performClick();
		assertEquals(View.VISIBLE, ed.findViewById(R.id.color_container).getVisibility());
		// Idling lets the swatch row lay out, because the touch coordinates below come from the
		// swatches' positions.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup swatches = (ViewGroup) ed.findViewById(R.id.layout_color_container);
		// Touches colorSelectView1 at the horizontal middle of swatches 7 and 25, shifted by the
		// container's left edge, and one pixel below the container's top. Each time, the text
		// colour must equal that swatch's ColorDrawable.
		for (int i : new int[] { 7, 25 }) {
			View swatch = swatches.getChildAt(i);
			touch(ed.findViewById(R.id.colorSelectView1), MotionEvent.ACTION_DOWN,
					swatches.getLeft() + swatch.getLeft() + swatch.getWidth() / 2f, swatches.getTop() + 1);
			assertEquals(((ColorDrawable) swatch.getBackground()).getColor(), text.getCurrentTextColor());
		}

		View fontTab = ed.findViewById(R.id.text_font);
		assertEquals(View.VISIBLE, fontTab.getVisibility());
		fontTab.performClick();
		assertEquals(View.VISIBLE, ed.findViewById(R.id.font_container).getVisibility());
		ViewGroup fonts = (ViewGroup) ((ViewGroup) ed.findViewById(R.id.tFontScrollView1)).getChildAt(0);
		assertTrue(fonts.getChildCount() > 10);
		Object before = text.getTypeface();
		// Fonts 1 and 3 are applied in turn. The overlay's typeface must be the very object the
		// item shows and must differ from the typeface before, so the second pick is checked
		// against the first.
		for (int i : new int[] { 1, 3 }) {
			TextView font = ((FontItemView) fonts.getChildAt(i)).textView2;
			font.performClick();
			assertNotNull(font.getTypeface());
			assertTrue(font.getTypeface() == text.getTypeface() && before != text.getTypeface());
			before = text.getTypeface();
		}

		// The style button starts Suihui with the card type. Picking row 1 finishes Suihui, and
		// the editor must then show the picked line.
		ed.findViewById(R.id.text_style).performClick();
		Intent style = started(ed);
		assertEquals(Suihui.class.getName(), style.getComponent().getClassName());
		assertEquals("youqing", style.getStringExtra("type"));
		Suihui suihui = Robolectric.buildActivity(Suihui.class, style).setup().get();
		ListView texts = (ListView) suihui.findViewById(R.id.suhui_msg_list);
		assertTrue(texts.getAdapter().getCount() > 1);
		String picked = ((TextView) cell(texts, 1).findViewById(R.id.suhuitxt)).getText().toString();
		cell(texts, 1).performClick();
		assertTrue(suihui.isFinishing());
		// Activities built separately by Robolectric don't pass results to each other, so Suihui's
		// result code and intent are handed to the editor by hand.
		shadowOf(ed).receiveResult(style, shadowOf(suihui).getResultCode(), shadowOf(suihui).getResultIntent());
		assertEquals(picked, overlay.getText());
	}


	/**
	 * Checks the recorder panel behind the record button. Cancelling after a start hides the
	 * panel, keeps the record label and leaves no media. Back closes the recorder, then the edit
	 * bar, without finishing. Start cycles between pause and goon. Finish hides the panel,
	 * relabels the button play and leaves a non-empty file in ed.media. Play shows a seekbar with
	 * a maximum of 1000, and a last back finishes with RESULT_CANCELED.
	 */
	@Test
	public void editorVoice() throws Exception {
		ProEditFontActivity ed = editor(templateEditorIntent());
		TextView play = (TextView) ed.findViewById(R.id.paly_btn);
		View rec = ed.findViewById(R.id.record_sound_view);
		TextView startText = (TextView) rec.findViewById(R.id.etsound_playstop_txt);
		assertEquals(str(R.string.record), play.getText().toString());
		play.performClick();
		assertEquals(View.VISIBLE, rec.getVisibility());
		rec.findViewById(R.id.etsound_playstop).performClick();
		rec.findViewById(R.id.etsound_cancel).performClick();
		assertEquals(View.GONE, rec.getVisibility());
		assertEquals(str(R.string.record), play.getText().toString());
		assertEquals(null, ed.media);

		// back closes the recorder, then the editor bar, then the screen
		TouchExampleView overlay = (TouchExampleView) ed.findViewById(R.id.touch_view);
		// Opens the edit bar first, so the back sequence has the recorder and the bar to close
		// before it reaches the screen.
		touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);
		touch(overlay, MotionEvent.ACTION_UP, 10, 10);
		play.performClick();
		back(ed);
		assertEquals(View.GONE, rec.getVisibility());
		assertEquals(View.VISIBLE, ed.findViewById(R.id.textEditorBar).getVisibility());
		back(ed);
		assertFalse(ed.findViewById(R.id.textEditorBar).getVisibility() == View.VISIBLE);
		assertFalse(ed.isFinishing());

		play.performClick();
		View start = rec.findViewById(R.id.etsound_playstop);
		// The first start shows pause, the second tap goon, the third pause again: after the first
		// start the button alternates between pausing and resuming.
		start.performClick();
		assertEquals(str(R.string.pause), startText.getText().toString());
		start.performClick();
		assertEquals(str(R.string.goon), startText.getText().toString());
		start.performClick();
		assertEquals(str(R.string.pause), startText.getText().toString());
		rec.findViewById(R.id.etsound_finish).performClick();
		assertEquals(View.GONE, rec.getVisibility());
		assertEquals(str(R.string.play), play.getText().toString());
		assertTrue(new File(ed.media.getLocalurl()).length() > 0);
		play.performClick();
		SeekBar seek = (SeekBar) ed.findViewById(R.id.media_sound_play_view).findViewById(R.id.seekbar);
		// The play seekbar uses 1000 steps, the same maximum the preview's seekbar is checked for.
		assertEquals(1000, seek.getMax());

		// With no panel or bar left open, back finishes the editor and sets RESULT_CANCELED.
		back(ed);
		assertTrue(ed.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ed).getResultCode());
	}


	/**
	 * Records sound, types "For you" and saves. The pic_save toast shows, and PreviewActivity
	 * starts with picFile, title, template, type and mp3File extras. The last ContentResolver
	 * insert registers the picture in the external image store under its path.
	 */
	@Test
	public void editorSave() throws Exception {
		ProEditFontActivity ed = editor(templateEditorIntent());
		record(ed);
		TouchExampleView overlay = (TouchExampleView) ed.findViewById(R.id.touch_view);
		touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);
		touch(overlay, MotionEvent.ACTION_UP, 10, 10);
		type(ed, "For you");
		Intent p = save(ed);
		assertEquals(str(R.string.pic_save), ShadowToast.getTextOfLatestToast());
		assertEquals(PreviewActivity.class.getName(), p.getComponent().getClassName());
		File pic = new File(p.getStringExtra("picFile"));
		assertTrue(pic.length() > 0);
		assertEquals("For you", p.getStringExtra("title"));
		assertEquals("youqing1.png", p.getStringExtra("template"));
		assertEquals("youqing", p.getStringExtra("type"));
		assertEquals(ed.media.getLocalurl(), p.getStringExtra("mp3File"));
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(ed.getContentResolver()).getInsertStatements();
		// Only the last insert is checked; earlier inserts, if any, are not examined.
		ShadowContentResolver.InsertStatement gallery = inserts.get(inserts.size() - 1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getUri());
		assertEquals(pic.getPath(), gallery.getContentValues().getAsString(MediaStore.Images.Media.DATA));
	}

	// ---- the app's way to each screen, also used by PreviewLoginJobsTest

	static MainActivity home() {
		// Starts MainActivity from the package's launcher intent, as the device would, so the
		// activity receives the same intent action and categories.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	static GridView grid(MainActivity home) {
		return (GridView) home.findViewById(R.id.grid);
	}

	/** The editor intent for the first friendship template. */
	static Intent templateEditorIntent() throws Exception {
		MainActivity home = home();
		cell(grid(home), 0).performClick();
		SelectTemplateActivity list = Robolectric.buildActivity(SelectTemplateActivity.class, started(home)).setup().get();
		// Index 0 is youqing1.png, the template value that editorSave and previewPublish later
		// expect.
		tapItem((GridView) list.findViewById(R.id.st_templates_gridview), 0);
		return started(list);
	}

	/** The editor intent for a picture picked from the gallery. */
	static Intent pictureEditorIntent(MainActivity home) throws Exception {
		Intent gallery = choose(home, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A 120x80 PNG in the cache dir is returned as the gallery result's data URI, so the app
		// has a real image to copy.
		File picture = png(new File(app().getCacheDir(), "picked.png"), 120, 80);
		shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent it = started(home);
		assertEquals(ProEditFontActivity.class.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Picture category, then row which of the source dialog; the started intent. */
	static Intent choose(MainActivity home, int which) {
		// Cell 5 is the picture category; it shows a source dialog instead of starting the list,
		// and that dialog is the latest AlertDialog.
		cell(grid(home), 5).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
		// The started intent is read at once, without the wait in started(), so clicking the
		// dialog row must start it synchronously.
		return shadowOf(home).getNextStartedActivity();
	}

	static ProEditFontActivity editor(Intent it) {
		return Robolectric.buildActivity(ProEditFontActivity.class, it).setup().get();
	}

	/** Record button, start, finish. */
	static void record(ProEditFontActivity ed) {
		ed.findViewById(R.id.paly_btn).performClick();
		ed.findViewById(R.id.etsound_playstop).performClick();
		ed.findViewById(R.id.etsound_finish).performClick();
		// Finishing a recording is what sets ed.media; later steps read its local url.
		assertNotNull(ed.media);
	}

	/** Types into the open editor bar and confirms. */
	static void type(ProEditFontActivity ed, String s) {
		((EditText) ed.findViewById(R.id.textEditor)).setText(s);
		// Confirming must close the bar; callers tap the overlay again afterwards and expect the
		// bar to open afresh.
		ed.findViewById(R.id.textModifyButton).performClick();
		assertFalse(ed.findViewById(R.id.textEditorBar).getVisibility() == View.VISIBLE);
	}

	/** Top right of the editor; the preview intent. */
	static Intent save(ProEditFontActivity ed) throws Exception {
		// The next action lies inside the top action bar view, so it is found through that view.
		ed.findViewById(R.id.topActionBarView).findViewById(R.id.action_next_view).performClick();
		return started(ed);
	}

	static View cell(AdapterView<?> list, int i) {
		// Idling first makes sure pending layout has run. The adapter position is then mapped to a
		// child by subtracting the first visible position. Example: with position 3 first visible,
		// item 5 is child 2. A position that is not laid out gives null and fails with the message
		// "item i not shown".
		shadowOf(Looper.getMainLooper()).idle();
		View v = list.getChildAt(i - list.getFirstVisiblePosition());
		assertNotNull("item " + i + " not shown", v);
		return v;
	}

	static void tapItem(AdapterView<?> list, int i) {
		// Calls the list's item-click listener with the position's view and id, as a real tap
		// would, instead of clicking the cell view.
		list.performItemClick(cell(list, i), i, list.getItemIdAtPosition(i));
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles after the click so posted UI changes are applied before the caller's assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void back(Activity a) {
		// Only an ACTION_DOWN is dispatched, with no ACTION_UP, so the press is seen by handlers
		// that act on key down.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Reads starts from the application's shadow, which collects the starts of every activity, and
	 * waits until one appears. Each call consumes one start, so a second call returns the
	 * following one.
	 */
	static Intent started(Activity a) throws Exception {
		final Intent[] it = new Intent[1];
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				it[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return it[0] != null;
			}
		});
		return it[0];
	}

	/**
	 * Waits until the activity has called finish, for screens that finish only after work they
	 * post, such as a login.
	 */
	static void finished(final Activity a) throws Exception {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * Waits until the latest toast has exactly this text; an earlier toast with the same text
	 * stops counting once another has shown.
	 */
	static void toast(final String text) throws Exception {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void touch(View v, int action, float x, float y) {
		// The down time and event time are the same instant; the event has one pointer at (x, y)
		// in the view's coordinates and meta state 0.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Where the overlay draws its text: position and scale. */
	static float field(View overlay, String name) {
		// Reads a private float field by name through reflection.
		return ReflectionHelpers.<Float>getField(overlay, name);
	}

	/** Two fingers 100 px apart moving to 300 px apart. */
	static void pinch(View v) {
		long t = SystemClock.uptimeMillis();
		// Shifting 1 into the pointer-index bits marks pointer index 1 as the one going down or
		// up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		v.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 100));
		v.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | second, 100, 200));
		// Each move places the two points symmetrically around 200. For d=150 they are at 125 and
		// 275, and for d=300 at 50 and 350, so the gap on each axis grows from 100 to 300 in steps
		// of 50.
		for (int d = 150; d <= 300; d += 50) {
			v.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, 200 - d / 2, 200 + d / 2));
		}
		// Pointer 1 lifts where the last move left it, at 350; finger 0 then ends alone at 50.
		v.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | second, 50, 350));
		v.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, 50));
	}

	/**
	 * Builds an event with one finger per value: pointer ids 0 to n-1, each at (xs[i], xs[i]), so
	 * every pointer lies on the diagonal. The x and y precision are 1 and the remaining obtain
	 * arguments are 0.
	 */
	private static MotionEvent event(long t, int action, float... xs) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = xs[i];
		}
		return MotionEvent.obtain(t, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static File png(File f, int w, int h) throws Exception {
		// The image is RGB and black except for one red pixel at the origin.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 0xff0000);
		// Parent folders are created before writing, because the target may be a new folder such
		// as the camera's output path.
		f.getParentFile().mkdirs();
		ImageIO.write(img, "png", f);
		return f;
	}

	/** Points the app's HTTP at a closed port (no network), or back at the server. */
	static void offline(boolean off) throws Exception {
		// For off, binding to port 0 takes a free port from the system, and closing it again
		// leaves a port nothing listens on. For on, the server's own port is restored. Only
		// http.proxyPort changes; the proxy host is left as it was.
		int port = TestSupport.server.port();
		if (off) {
			ServerSocket closed = new ServerSocket(0);
			port = closed.getLocalPort();
			closed.close();
		}
		System.setProperty("http.proxyPort", String.valueOf(port));
	}
}
