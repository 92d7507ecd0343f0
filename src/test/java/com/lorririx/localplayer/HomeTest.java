/*
 * Tests MainActivity's home list of folders on emulated storage. start() builds the activity and
 * waits, through await's polling, until the loading dialog is gone. In these tests row 0 is the
 * play-history entry, row 1 the private folder, and scanned folders follow. Rows are read as
 * "name|info" from two text views, and find() locates a row by name. The click helpers settle the
 * main looper after each action, and press() reaches buttons inside dialog fragments.
 */
package com.lorririx.localplayer;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorririx.localplayer.activity.FilmListActivity;
import com.lorririx.localplayer.activity.MainActivity;
import com.lorririx.localplayer.activity.VideoPlayerActivity;
import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.localplayer.dialog.*;
import com.lorririx.localplayer.httpserver.activity.WifiMainActivity;
import com.lorririx.smart.common.data.local.FileHideManager;
import com.lorririx.smart.common.data.prefs.CommonPreferenceKey;
import com.lorririx.smart.common.data.prefs.CommonPreferences;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.scan.core.ScanPermission;
import com.lorririx.smart.scan.db.MediaDao;
import com.zhaopian.film.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.lorririx.localplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	MainActivity a;
	ListView list;

	@Before
	public void setUp() {
		mountStorage();
	}

	private void start() throws Exception {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = a.findViewById(R.id.lv_file);
		// The loading dialog going away marks the end of the first scan.
		await(() -> dialog(a, LoadingDialog.class) == null);
	}

	private void await(Callable<Boolean> done) throws Exception {
		// Polls up to 200 times at 50 ms, about 10 s, then asserts the condition.
		for (int i = 0; i < 200 && !done.call(); i++) {
			settle(50);
		}
		assertTrue(done.call());
	}

	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private String text(int i) {
		return ((TextView) row(i).findViewById(R.id.tv_folder_name)).getText() + "|"
				+ ((TextView) row(i).findViewById(R.id.tv_folder_info)).getText();
	}

	private int find(String name) {
		for (int i = 0; i < list.getCount(); i++) {
			// Matching the name plus "|" keeps "Movies" from matching a longer folder name.
			if (text(i).startsWith(name + "|")) return i;
		}
		return -1;
	}

	private void click(View v) {
		v.performClick();
		settle(0);
	}

	private void click(int id) {
		click(a.findViewById(id));
	}

	private void select(int i) {
		click(row(i).findViewById(R.id.cb_folder_select));
	}

	private void tap(int i) {
		list.performItemClick(row(i), i, i);
		settle(0);
	}

	/** Clicks a button of the dialog shown under the tag of the given class. */
	private void press(Class<?> tag, int id) {
		click(((Fragment) dialog(a, tag)).getView().findViewById(id));
	}

	private void rename(int row, String name) {
		select(row);
		// The rename dialog's input is filled in directly before OK is pressed.
		click(R.id.tv_rename);
		((EditText) ((Fragment) dialog(a, RenameDialog.class)).getView().findViewById(R.id.et_input)).setText(name);
		press(RenameDialog.class, R.id.tv_btn_ok);
	}

	private Intent next(Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private File played() throws Exception {
		File f = file("Movies/a.mp4", 10);
		FileListItem it = new FileListItem();
		it.setPath(f.getPath());
		it.setName("a.mp4");
		// The play record at 65000 ms is saved before start(), so the history row shows 01:05.
		MediaDao.getInstance(app()).savePlayRecord(it, 65000);
		start();
		return f;
	}

	@Test
	public void firstStartScansAndListsFolders() throws Exception {
		file("Movies/a.mp4", 10);
		file("Movies/b.mkv", 10);
		file("Movies/c.txt", 10);
		start();
		// c.txt is not counted. The three rows are history, the private folder and Movies, whose
		// two videos are both new.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(CommonPreferences.getInstance(a).getBoolean(CommonPreferenceKey.IS_SCAN_SUCCESS, false));
		assertEquals(3, list.getCount());
		assertEquals("Movies|2 videos, 2 new", text(2));
	}

	@Test
	public void failedScanToastsAndNextStartScansAgain() throws Exception {
		ShadowEnvironment.setExternalStorageState("unmounted");
		start();
		// setPackage makes the scan-failure broadcast explicit to the app's package; after the
		// failure, the next start scans again and finds the new file.
		app().sendBroadcast(new Intent(ScanPermission.ACTION_SCAN_EXCEPTION).setPackage(app().getPackageName()));
		settle(0);
		assertEquals(string(R.string.scan_failed), toast());
		mountStorage();
		file("Movies/a.mp4", 10);
		start();
		assertEquals("Movies|1 videos, 1 new", text(2));
	}

	@Test
	public void refreshRescans() throws Exception {
		start();
		file("Movies/a.mp4", 10);
		// While the menu's refresh view rescans, it carries an animation, which is cleared when
		// the scan ends. The title bar's right icon behaves the same way.
		View spin = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.m_refresh).getActionView();
		spin.performClick();
		assertNotNull(spin.getAnimation());
		await(() -> spin.getAnimation() == null);
		assertEquals("Movies|1 videos, 1 new", text(2));
		file("DCIM/b.mp4", 10);
		View icon = a.findViewById(R.id.iv_title_right);
		icon.performClick();
		assertNotNull(icon.getAnimation());
		await(() -> icon.getAnimation() == null);
		// DCIM adds a fourth row.
		assertEquals(4, list.getCount());
	}

	@Test
	public void tappingFolderOpensItAndClearsNew() throws Exception {
		String path = file("Movies/a.mp4", 10).getParent();
		start();
		tap(2);
		Intent i = next(FilmListActivity.class);
		// Tapping a folder passes its path and name, marks it viewed, sets its new count to 0 and
		// hides the new badge.
		assertEquals(path, i.getStringExtra("intent_dir_path"));
		assertEquals("Movies", i.getStringExtra("filmlist_activity_title"));
		assertTrue(FileHideManager.getInstance(a).isViewed(path));
		assertEquals(0, MediaDao.getInstance(a).getNewFileCount(path));
		assertEquals(View.GONE, row(2).findViewById(R.id.tv_folder_new).getVisibility());
	}

	@Test
	public void folderActions() throws Exception {
		// A file at the storage root makes the root itself a folder row, and renaming that row
		// fails. Renaming Movies to Clips moves both the file and its MediaDao record.
		File root = file("c.mp4", 10).getParentFile();
		file("Movies/a.mp4", 10);
		file("DCIM/b.mp4", 10);
		start();
		rename(find(root.getName()), "X");
		assertEquals(string(R.string.rename_sd_fail), toast());
		rename(find("Movies"), "Clips");
		File clip = new File(root, "Clips/a.mp4");
		assertTrue(clip.exists());
		assertEquals(1, MediaDao.getInstance(a).queryByFolder(clip.getParent(), false, null).size());
		select(find("DCIM"));
		// Removing DCIM from the list keeps its file. Deleting Clips removes its file, and await
		// is used because the row only disappears once the deletion has finished.
		click(R.id.tv_del_list);
		assertEquals(string(R.string.folder_list_del), toast());
		assertTrue(new File(root, "DCIM/b.mp4").exists());
		assertEquals(-1, find("DCIM"));
		select(find("Clips"));
		click(R.id.tv_del_file);
		press(DeleteFileWarmDialog.class, R.id.tv_btn_ok);
		await(() -> find("Clips") == -1);
		assertFalse(clip.exists());
		assertEquals(string(R.string.local_file_del_success), toast());
	}

	@Test
	public void historyEntry() throws Exception {
		File f = played();
		// 65000 ms is shown as 01:05. Tapping the row plays the file from that position.
		assertEquals("a.mp4|" + string(R.string.video_look) + " : 01:05", text(0));
		tap(0);
		Intent i = next(VideoPlayerActivity.class);
		assertEquals(f.getPath(), ((FileListItem) i.getSerializableExtra("item")).getPath(a));
		assertEquals(65000, i.getIntExtra("playTime", 0));
		select(0);
		// Clearing the history empties the row's name. Hiding the history shows a hint dialog and
		// leaves two rows.
		click(R.id.tv_clear_history);
		assertEquals("|" + string(R.string.video_play_last_is_null), text(0));
		select(0);
		click(R.id.tv_hide_history);
		assertNotNull(dialog(a, HideHistoryFolderHintDialog.class));
		assertEquals(2, list.getCount());
	}

	@Test
	public void historyOfVanishedFile() throws Exception {
		// The file is deleted after start, so tapping the history row toasts, clears the
		// last-played record and starts nothing.
		played().delete();
		tap(0);
		assertEquals(string(R.string.local_file_not_exist), toast());
		assertNull(MediaDao.getInstance(a).getLastPlayed());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void privateEntry() throws Exception {
		start();
		// Without a password, the private row asks to create one; once one is set, it asks for it.
		// Renaming row 1 changes the stored private folder name.
		tap(1);
		press(CreatePasswordDialog.class, R.id.tv_btn_cancel);
		AppSettings.getInstance(a).setPassword("x");
		tap(1);
		press(InPasswordDialog.class, R.id.tv_btn_cancel);
		rename(1, "Secret");
		assertEquals("Secret", AppSettings.getInstance(a).getPrivateFolderName());
		assertEquals(1, find("Secret"));
		select(1);
		// Hiding the private folder shows a hint and leaves only the history row.
		click(R.id.tv_private_folder);
		assertNotNull(dialog(a, HidePrivateFolderHintDialog.class));
		assertEquals(1, list.getCount());
	}

	@Test
	public void drawerAndBack() throws Exception {
		start();
		DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
		View nav = a.findViewById(R.id.navigation_drawer);
		// The left title button toggles the drawer, and so does the toolbar's ImageButton. The
		// first back press closes the drawer, and the second shows the exit toast.
		click(R.id.iv_title_left);
		assertTrue(slide(drawer, nav));
		click(R.id.iv_title_left);
		assertFalse(slide(drawer, nav));
		Toolbar bar = a.findViewById(R.id.toolbar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof ImageButton) click(bar.getChildAt(i));
		}
		assertTrue(slide(drawer, nav));
		a.onBackPressed();
		assertFalse(slide(drawer, nav));
		a.onBackPressed();
		assertEquals(string(R.string.activity_base_exit_tips), toast());
	}

	/** Runs the drawer's slide to its end, as the frames of a device would. */
	private boolean slide(DrawerLayout d, View nav) {
		// Twenty frames of 50 ms give one second of animation; computeScroll is called by hand for
		// each frame, as drawing would call it on a device.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			d.computeScroll();
		}
		settle(0);
		return d.isDrawerOpen(nav);
	}

	@Test
	public void menuEntries() throws Exception {
		start();
		Toolbar bar = a.findViewById(R.id.toolbar);
		for (int id : new int[]{R.id.m_refresh, R.id.m_online, R.id.m_wifi}) {
			assertTrue(bar.getMenu().findItem(id).isVisible());
		}
		// The online item opens the input dialog, and the Wi-Fi item starts WifiMainActivity.
		bar.getMenu().performIdentifierAction(R.id.m_online, 0);
		settle(0);
		assertNotNull(dialog(a, OnlineInputDialog.class));
		bar.getMenu().performIdentifierAction(R.id.m_wifi, 0);
		next(WifiMainActivity.class);
	}
}
