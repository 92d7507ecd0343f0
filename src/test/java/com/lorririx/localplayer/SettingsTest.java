/*
 * Drives the settings screens and checks both what they show and what they save to PlaySettings,
 * AppSettings, ScanSettings, PlayerConfig, MediaDao and CommonPreferences. The helpers click a
 * view and then settle the main looper, read checked states as strings of digits, and open
 * ScanConfigActivity with a "filetype" extra of "v" or "a". Tests prove persistence by opening a
 * screen again after a change. library() polls, since adding an extension can start a rescan in
 * the background.
 */
package com.lorririx.localplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaFormat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;

import com.lorririx.localplayer.activity.*;
import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.localplayer.dialog.HideHistoryFolderHintDialog;
import com.lorririx.localplayer.services.OmxAutoTestService;
import com.lorririx.smart.common.config.PlayerConfig;
import com.lorririx.smart.common.data.prefs.CommonPreferences;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.playsdk.settings.PlaySettings;
import com.lorririx.smart.scan.db.MediaDao;
import com.lorririx.smart.scan.db.ScanSettings;
import com.zhaopian.film.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.ArrayList;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static com.lorririx.localplayer.TestSupport.*;
import static com.lorririx.smart.common.data.prefs.CodecPreferenceKey.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Index order of the filter-time buttons: index 0 is preselected, video index 1 keeps files of
	 * at least 30000, video index 2 saves 60000 and audio index 3 saves 120.
	 */
	private static final int[] FILTERS = {R.id.config_timefilter_0, R.id.config_timefilter_1,
			R.id.config_timefilter_2, R.id.config_timefilter_3};

	@Before
	public void setUp() {
		mountStorage();
	}

	private static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Settling lets the click's posted work and any dialog transaction finish before the
		// caller inspects anything.
		settle(0);
	}

	/** The checked state of the views, "1" or "0" each. */
	private static String states(Activity a, int... ids) {
		String s = "";
		for (int id : ids) {
			s += ((Checkable) a.findViewById(id)).isChecked() ? "1" : "0";
		}
		return s;
	}

	private static ActivityController<ScanConfigActivity> scanConfig(String type) {
		// The "filetype" extra picks whether the screen edits video ("v") or audio ("a") settings;
		// setup() brings it to resumed.
		return Robolectric.buildActivity(ScanConfigActivity.class,
				new Intent(app(), ScanConfigActivity.class).putExtra("filetype", type)).setup();
	}

	/** Picks filter time i on the scan settings screen of the type and leaves the screen. */
	private static void filter(String type, int i) {
		ActivityController<ScanConfigActivity> c = scanConfig(type);
		click(c.get(), FILTERS[i]);
		// Tests read the chosen filter back only after this teardown, through ScanSettings.load()
		// or a new screen.
		c.pause().stop().destroy();
	}

	/** The one selected filter time, -1 when none. */
	private static int filterSelected(Activity a) {
		int sel = -1;
		for (int i = 0; i < 4; i++) {
			if (a.findViewById(FILTERS[i]).isSelected()) {
				// Fails as soon as a second button is selected, so the result is the only selected
				// index.
				assertEquals(-1, sel);
				sel = i;
			}
		}
		return sel;
	}

	/** Types the text into ExtensionDialog and presses its left (add) or right button. */
	private static void addExt(ScanConfigActivity a, String text, boolean left) {
		click(a, R.id.scan_extension_add);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_input_message_edittext)).setText(text);
		d.findViewById(left ? R.id.dialog_left_btn_linearlayout : R.id.dialog_right_btn_linearlayout).performClick();
		// The dialog must close on either button, even when the input is rejected.
		assertFalse(d.isShowing());
	}

	private static ArrayList<String> listed(ScanConfigActivity a) {
		ListView lv = a.findViewById(R.id.listview_scan_extension);
		ArrayList<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			// Rows are kept in list order, because scanSettings compares them with
			// MediaDao.getExtensions as an ordered list.
			l.add((String) lv.getItemAtPosition(i));
		}
		return l;
	}

	/** Waits until the library holds exactly these file names (a rescan may still run). */
	private static void library(String... names) {
		String want = java.util.Arrays.toString(names), got = null;
		// Up to 200 rounds of 50 ms, about 10 s; the names must match in the order the query
		// returns them.
		for (int i = 0; i < 200 && !want.equals(got); i++) {
			settle(50);
			ArrayList<String> l = new ArrayList<String>();
			for (FileListItem f : MediaDao.getInstance(app()).queryItems(false, null)) {
				l.add(f.getName());
			}
			got = l.toString();
		}
		assertEquals(want, got);
	}

	private static String firstRow(MainActivity m) {
		// The file type of the first row in the home list, which shows whether the history or the
		// private row comes first.
		return ((FileListItem) ((ListView) m.findViewById(R.id.lv_file)).getItemAtPosition(0)).getFileType();
	}

	@Test
	public void settingsScreen() {
		MainActivity main = open(MainActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		assertEquals("file_type_history", firstRow(main));
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(main.findViewById(R.id.navigation_drawer), false);
		ListView nav = main.findViewById(R.id.lv_navigation_drawer);
		// Drawer row 3 opens the settings list.
		nav.performItemClick(nav.getChildAt(3), 3, 3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectedSettingActivity.class.getName(), intent.getComponent().getClassName());

		SelectedSettingActivity s = Robolectric.buildActivity(SelectedSettingActivity.class, intent).setup().get();
		int[] toggles = {R.id.tb_gesture_action, R.id.tb_history_action, R.id.tb_adaptive_screen};
		assertEquals("110", states(s, toggles));
		click(s, R.id.tb_gesture_action);
		click(s, R.id.tb_adaptive_screen);
		assertNull(dialog(s, HideHistoryFolderHintDialog.class));
		click(s, R.id.tb_history_action);
		assertNotNull(dialog(s, HideHistoryFolderHintDialog.class));
		PlaySettings ps = PlaySettings.getInstance(s);
		assertTrue(!ps.isGestureEnabled() && !ps.isHistoryEnabled() && AppSettings.getInstance(s).isAutoRotate());
		int[] rows = {R.id.config_scan_video_layout, R.id.config_decode_lay, R.id.config_private_mode_layout,
				R.id.config_video_rotation_layout, R.id.config_about};
		Class<?>[] screens = {ScanConfigActivity.class, SettingDecodeSelectedActivity.class,
				PrivateModeConfigActivity.class, SettingFrameRotateSelectedActivity.class, AboutActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(s, rows[i]);
			intent = shadowOf(s).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(i == 0 ? "v" : null, intent.getStringExtra("filetype"));
		}
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());

		s = open(SelectedSettingActivity.class);
		assertEquals("001", states(s, toggles));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, s.getRequestedOrientation());
		main = open(MainActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
		assertEquals("file_type_private", firstRow(main));
	}

	@Test
	public void scanSettings() throws Exception {
		file("Movies/a.mp4", 10);
		file("Movies/b.xyz", 10);
		scan();
		library("a.mp4");
		ActivityController<ScanConfigActivity> c = scanConfig("v");
		ScanConfigActivity a = c.get();
		assertEquals(0, filterSelected(a));
		assertEquals(MediaDao.getInstance(a).getExtensions("v"), listed(a));
		click(a, R.id.tb_scan_android);
		assertTrue(PlaySettings.getInstance(a).isScanAndroid());
		addExt(a, "", true);
		assertEquals(string(R.string.extensionactivity_toast_fail), toast());
		addExt(a, "mp4", true);
		assertEquals(string(R.string.extensionactivity_toast_exists), toast());
		addExt(a, "xyz", true);
		assertTrue(listed(a).contains("xyz"));
		library("a.mp4", "b.xyz");
		click(a, R.id.config_timefilter_2);
		c.pause().stop().destroy();
		ScanSettings.getInstance(app()).load();
		assertEquals(60000, ScanSettings.getInstance(app()).getVideoFilterTime());
		assertEquals(2, filterSelected(scanConfig("v").get()));
	}

	@Test
	public void decodeType() {
		int[] rbs = {R.id.rb_decode_seleceted_auto, R.id.rb_decode_seleceted_strong, R.id.rb_decode_seleceted_soft};
		Activity a = open(SettingDecodeSelectedActivity.class);
		assertEquals("100", states(a, rbs));
		click(a, R.id.rl_decode_soft);
		assertEquals("001", states(a, rbs));
		assertEquals(2, PlayerConfig.getInstance(a).getDecodeType());
		click(a, rbs[1]);
		assertEquals(1, PlayerConfig.getInstance(a).getDecodeType());
		assertEquals("010", states(open(SettingDecodeSelectedActivity.class), rbs));
	}

	@Test
	public void frameRotate() {
		int[] rbs = {R.id.rb_frame_rotate_seleceted_video_size, R.id.rb_frame_rotate_seleceted_liberty,
				R.id.rb_frame_rotate_seleceted_horizontal, R.id.rb_frame_rotate_seleceted_close};
		Activity a = open(SettingFrameRotateSelectedActivity.class);
		assertEquals("0100", states(a, rbs));
		click(a, R.id.rl_frame_rotate_close);
		assertEquals(3, PlayerConfig.getInstance(a).getFrameRotateType());
		assertEquals("0001", states(open(SettingFrameRotateSelectedActivity.class), rbs));
	}

	/** Launches MainActivity; true when it started OmxAutoTestService. */
	private static boolean launchStartsOmxTest() {
		open(MainActivity.class);
		boolean found = false;
		// getNextStartedService removes each intent it returns, so the loop empties the queue, and
		// one launch's starts cannot leak into the next check.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
			found |= i.getComponent().getClassName().equals(OmxAutoTestService.class.getName());
		}
		return found;
	}

	@Test
	public void codecCheckAtLaunch() {
		CommonPreferences p = CommonPreferences.getInstance(app());
		ShadowBuild.setSupportedAbis(new String[]{"mips"});
		assertFalse(launchStartsOmxTest());
		assertEquals(0, p.getInt(OMX_CODEC_STATUE, -1));
		// Clearing the stored status makes the next launch decide again.
		p.setValue(OMX_CODEC_STATUE, null);
		ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
		assertFalse(launchStartsOmxTest());
		assertEquals(1, p.getInt(OMX_CODEC_VERSION_CODE, 0));
		assertEquals(0, p.getInt(OMX_CODEC_STATUE, -1));

		p.setValue(OMX_CODEC_STATUE, null);
		MediaFormat avc = new MediaFormat();
		avc.setString(MediaFormat.KEY_MIME, "video/avc");
		ShadowMediaCodecList.reset();
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.qcom.video.decoder.avc")
				.setIsHardwareAccelerated(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder
						.newBuilder().setMediaFormat(avc).setColorFormats(new int[]{21}).build()).build());
		assertTrue(launchStartsOmxTest());
		assertTrue(p.getBoolean(OMX_CODEC_IS_TEST, false));
		Robolectric.buildService(OmxAutoTestService.class).create().startCommand(0, 1);
		assertEquals(1, p.getInt(OMX_CODEC_STATUE, -1));
		assertFalse(launchStartsOmxTest());
	}

	@Test
	public void filterTimeRules() throws Exception {
		ShadowMediaMetadataRetriever.addMetadata(file("V/edge.mp4", 10).getPath(), METADATA_KEY_DURATION, "30000");
		ShadowMediaMetadataRetriever.addMetadata(file("V/short.mp4", 10).getPath(), METADATA_KEY_DURATION, "29999");
		filter("v", 1);
		scan();
		library("edge.mp4");
		filter("a", 3);
		ScanSettings s = ScanSettings.getInstance(app());
		s.load();
		assertEquals(120, s.getAudioFilterTime());
		s.setVideoFilterTime(45000);
		s.save();
		assertEquals(-1, filterSelected(scanConfig("v").get()));
		assertEquals(3, filterSelected(scanConfig("a").get()));
	}

	@Test
	public void extensionRules() {
		ScanConfigActivity a = scanConfig("v").get();
		int n = listed(a).size();
		addExt(a, "   ", true);
		assertEquals(string(R.string.extensionactivity_toast_fail), toast());
		for (String known : new String[]{" .MKV ", "mp3"}) {
			ShadowToast.reset();
			addExt(a, known, true);
			assertEquals(string(R.string.extensionactivity_toast_exists), toast());
		}
		addExt(a, "bar", false);
		assertEquals(n, listed(a).size());
		addExt(a, " ..Foo", true);
		assertEquals(n + 1, listed(a).size());
		assertTrue(listed(a).contains("foo"));
	}
}
