/*
 * Robolectric tests of the log screen. Before each test, java.io.tmpdir, which TmpGet reads, is
 * pointed at a new temporary folder, so the screen's log file lives there; the old value is
 * restored afterwards. Opening the screen and each menu action start a load shown behind a dialog,
 * and waitForLoad drives the main looper until that dialog closes. The tests check that the text
 * is shown, that the menu has six items, that refresh and clear reload the file, that save copies
 * the file into the temp folder and toasts the copy's path, and that the scroll actions reach the
 * bottom and the top.
 */
package com.zaltelio.xposed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltelio.utils.EnUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogCatActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String oldTmp;
	private File log;

	@Before
	public void pointTmpGetAtAFreshFolder() {
		oldTmp = System.getProperty("java.io.tmpdir");
		// This must be set before the log path is built, because TmpGet reads the property on each
		// call.
		System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
		// the name the screen gives its log file (still encoded: EnUtil is a placeholder)
		log = new File(TmpGet.get(), EnUtil.de("\u4ea4\u4e64\u4e74\u4ee6\u4ea4\u4e64\u4e74\u4e9a\u4e86\u4e6e\u4e8c\u4eaa"));
	}

	@After
	public void restoreTmp() {
		// Restoring the property keeps later tests in the same JVM from using a folder the rule
		// has deleted.
		System.setProperty("java.io.tmpdir", oldTmp);
	}

	private LogCatActivity open() throws Exception {
		// setup takes the activity through creation to visible, which starts the first load.
		LogCatActivity activity = Robolectric.buildActivity(LogCatActivity.class).setup().get();
		waitForLoad();
		return activity;
	}

	private void click(LogCatActivity activity, int id) throws Exception {
		shadowOf(activity).clickMenuItem(id);
		waitForLoad();
	}

	// the log is read on a background thread; the dialog closes once the text is shown
	private void waitForLoad() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The loop waits at most 500 times 10 ms, about 5 seconds, before the assert fails; idle
		// runs the work posted back to the main thread.
		for (int i = 0; i < 500 && dialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
	}

	// Robolectric draws no frames: step the smooth scroll's animation as drawing would
	private void settle(ScrollView scroll) {
		for (int i = 0; i < 100; i++) {
			// Each 16 ms step is about one frame at 60 per second, so 100 steps give the scroll
			// 1.6 seconds to finish.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
			scroll.computeScroll();
		}
	}

	private String shown(LogCatActivity activity) {
		return ((TextView) activity.findViewById(R.id.logtext)).getText().toString();
	}

	private void writeLog(String text) throws Exception {
		Files.write(log.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void opensWithTheLogShown() throws Exception {
		writeLog("first line\nsecond line\n");
		LogCatActivity activity = open();
		String text = shown(activity);
		assertTrue(text.indexOf("first line") >= 0);
		assertTrue(text.indexOf("second line") > text.indexOf("first line"));

		// A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill, because no options
		// menu is opened here.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.scroll)).getMenu();
		activity.onCreateOptionsMenu(menu);
		assertEquals(6, menu.size());
	}

	@Test
	public void refreshAndClearReloadTheLog() throws Exception {
		LogCatActivity activity = open();
		// Even with no log file the screen shows some text, and clear must bring that same text
		// back.
		String noLog = shown(activity);
		assertFalse(noLog.isEmpty());

		writeLog("one\ntwo\n");
		click(activity, R.id.menu_refresh);
		assertTrue(shown(activity).contains("two"));

		click(activity, R.id.menu_clear);
		// length() is 0 whether the file was emptied or removed.
		assertEquals(0, log.length());
		assertEquals(noLog, shown(activity));
	}

	@Test
	public void saveCopiesTheLogAndToastsItsPath() throws Exception {
		writeLog("a\nb\n");
		LogCatActivity activity = open();
		click(activity, R.id.menu_save);
		// The toast text is taken as the copy's path, and its parent must be the temp folder.
		File copy = new File(ShadowToast.getTextOfLatestToast());
		assertEquals(tmp.getRoot(), copy.getParentFile());
		assertArrayEquals(Files.readAllBytes(log.toPath()), Files.readAllBytes(copy.toPath()));

		// With the log gone, save toasts a message that names the log's path.
		log.delete();
		click(activity, R.id.menu_save);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(log.getPath()));
	}

	@Test
	public void scrollMovesToTheEndAndBack() throws Exception {
		LogCatActivity activity = open();
		// the screen joins lines with an encoded separator (EnUtil is a placeholder), so the
		// test puts a text of many real lines in place to have something to scroll
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < 300; i++)
			lines.append("line ").append(i).append('\n');
		((TextView) activity.findViewById(R.id.logtext)).setText(lines);
		// Lets the TextView lay out the new text before any scrolling.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		ScrollView scroll = activity.findViewById(R.id.scroll);

		click(activity, R.id.menu_scroll_down);
		settle(scroll);
		assertTrue(scroll.getScrollY() > 0);

		click(activity, R.id.menu_scroll_top);
		settle(scroll);
		assertEquals(0, scroll.getScrollY());
	}
}
