/*
 * Tests FilmListActivity over a Movies folder on emulated storage. setUp writes three videos with
 * distinct sizes and durations, plus a file in another folder that must never appear. open() scans
 * and then launches the activity on the folder, optionally with a title. The helpers tap rows,
 * check boxes, pick sort entries and fill the latest dialog, each settling the main looper
 * afterwards. records() reads the folder's rows back from MediaDao to check what persisted.
 */
package com.lorririx.localplayer;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorririx.localplayer.activity.FilmListActivity;
import com.lorririx.localplayer.activity.VideoPlayerActivity;
import com.lorririx.smart.common.util.FileUtils;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.scan.db.MediaDao;
import com.zhaopian.film.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.List;

import static com.lorririx.localplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilmListTest {
	private final File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
	private ActivityController<FilmListActivity> ctl;
	private FilmListActivity act;

	@Before
	public void setUp() throws Exception {
		mountStorage();
		String[] names = {"b.mp4", "a.mp4", "c.mkv"};
		// The values per i are: 0 gives b.mp4 with 300 bytes and 1000 ms, 1 gives a.mp4 with 200
		// bytes and 2000 ms, and 2 gives c.mkv with 100 bytes and 3000 ms.
		for (int i = 0; i < 3; i++) {
			File f = file("Movies/" + names[i], 300 - 100 * i);
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + (i + 1) * 1000);
		}
		file("Other/d.mp4", 10);
	}

	private void open(String title) {
		// The scan runs before the activity is built, so MediaDao already holds the files when the
		// activity loads.
		scan();
		Intent i = new Intent(app(), FilmListActivity.class).putExtra(FilmListActivity.INTENT_DIR_PATH, dir.getPath());
		// With a null title the activity falls back to the folder's name, "Movies".
		ctl = Robolectric.buildActivity(FilmListActivity.class, i.putExtra(FilmListActivity.FILE_LIST_ACTICITY_TITLE, title)).setup();
		act = ctl.get();
		settle(0);
	}

	private ListView list() {
		return act.findViewById(R.id.lv_file);
	}

	private String rows() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list().getCount(); i++) {
			s.append(((FileListItem) list().getItemAtPosition(i)).getName()).append(' ');
		}
		return s.toString().trim();
	}

	private String title() {
		return ((TextView) act.findViewById(R.id.tv_name)).getText().toString();
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		settle(0);
	}

	private View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	private void check(int pos) {
		row(list(), pos).findViewById(R.id.cb_video_select).performClick();
	}

	private void tap(int pos) {
		list().performItemClick(row(list(), pos), pos, pos);
		settle(0);
	}

	/**
	 * pos indexes the popup's entries; sortOrders shows what each of the four entries does.
	 */
	private void sort(int pos) {
		click(R.id.iv_title_right);
		ListView lv = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_rank);
		lv.performItemClick(row(lv, pos), pos, pos);
		settle(0);
	}

	private Dialog dlg() {
		return ShadowDialog.getLatestDialog();
	}

	private void type(int id, String text) {
		((EditText) dlg().findViewById(id)).setText(text);
	}

	private void ok(int id) {
		dlg().findViewById(id).performClick();
		settle(0);
	}

	private void waitToast(int res) {
		// Polls up to 100 times at 50 ms, because the toast may appear later than one settle.
		for (int i = 0; i < 100 && !string(res).equals(toast()); i++) {
			settle(50);
		}
		assertEquals(string(res), toast());
	}

	private List<FileListItem> records() {
		return MediaDao.getInstance(app()).queryByFolder(dir.getPath(), false, null);
	}

	private void rename(String name) {
		click(R.id.tv_rename);
		type(R.id.et_input, name);
		ok(R.id.tv_btn_ok);
	}

	@Test
	public void listsFolderVideosWithTitle() {
		open(null);
		assertEquals("Movies", title());
		// Default order: c.mkv, b.mp4, a.mp4.
		assertEquals("c.mkv b.mp4 a.mp4", rows());
		ctl.pause().stop().destroy();
		open("My films");
		assertEquals("My films", title());
	}

	@Test
	public void sortPopupReordersFlipsAndKeepsOrder() {
		open(null);
		// Entry 3 first gives size ascending, c (100), a (200), b (300). A second choice flips it,
		// and pause plus resume keep the flipped order.
		sort(3);
		assertEquals("c.mkv a.mp4 b.mp4", rows());
		sort(3);
		assertEquals("b.mp4 a.mp4 c.mkv", rows());
		ctl.pause().resume();
		settle(0);
		assertEquals("b.mp4 a.mp4 c.mkv", rows());
	}

	@Test
	public void sortOrders() throws Exception {
		MediaDao dao = MediaDao.getInstance(app());
		open(null);
		for (String n : new String[]{"c.mkv", "a.mp4"}) {
			FileListItem it = new FileListItem();
			it.setPath(new File(dir, n).getPath());
			// Play records for c and then a, 5 ms apart so that their time stamps differ and a is
			// the latest.
			dao.savePlayRecord(it, 1);
			Thread.sleep(5);
		}
		// For each entry, the first choice is ascending and the second descending. Entry 0 sorts
		// by name and entry 1 by duration: b (1000), a (2000), c (3000). Entry 2 sorts by last
		// play: b, never played, then c, then a. Entry 3 sorts by size.
		String[][] want = {{"a.mp4 b.mp4 c.mkv", "c.mkv b.mp4 a.mp4"}, {"b.mp4 a.mp4 c.mkv", "c.mkv a.mp4 b.mp4"},
				{"b.mp4 c.mkv a.mp4", "a.mp4 c.mkv b.mp4"}, {"c.mkv a.mp4 b.mp4", "b.mp4 a.mp4 c.mkv"}};
		for (int p = 0; p < 4; p++) {
			sort(p);
			assertEquals(want[p][0], rows());
			sort(p);
			assertEquals(want[p][1], rows());
		}
	}

	@Test
	public void selectionBarAndTitle() {
		open(null);
		// Checking one row shows the bottom bar, titles it "1/3" and offers rename. Tapping a
		// second row selects it instead of playing it, and rename is hidden.
		check(0);
		assertEquals(View.VISIBLE, act.findViewById(R.id.in_bottom).getVisibility());
		assertEquals("1/3", title());
		assertEquals(View.VISIBLE, act.findViewById(R.id.tv_rename).getVisibility());
		tap(1);
		assertEquals("2/3", title());
		assertEquals(View.GONE, act.findViewById(R.id.tv_rename).getVisibility());
		click(R.id.iv_title_right);
		assertEquals("3/3", title());
		ImageView right = act.findViewById(R.id.iv_title_right);
		// Select-all swaps the icon to select-none, and pressing it again swaps it back. The left
		// button leaves selection mode without finishing the activity.
		assertEquals(R.drawable.selector_select_no, shadowOf(right.getDrawable()).getCreatedFromResId());
		click(R.id.iv_title_right);
		assertEquals(R.drawable.selector_select_all, shadowOf(right.getDrawable()).getCreatedFromResId());
		click(R.id.iv_title_left);
		assertEquals(View.GONE, act.findViewById(R.id.in_bottom).getVisibility());
		assertEquals("Movies", title());
		assertFalse(act.isFinishing());
	}

	@Test
	public void renameKeepsExtension() {
		open(null);
		// Row 2 is a.mp4. Renaming it to "clip" keeps the .mp4 extension, and the new path reaches
		// the media scanner and the MediaDao record.
		check(2);
		rename("clip");
		File clip = new File(dir, "clip.mp4");
		assertTrue(clip.exists());
		assertFalse(new File(dir, "a.mp4").exists());
		assertEquals("c.mkv b.mp4 clip.mp4", rows());
		assertEquals(View.GONE, act.findViewById(R.id.in_bottom).getVisibility());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(clip.getPath()));
		boolean found = false;
		for (FileListItem r : records()) {
			found |= r.getName().equals("clip.mp4") && r.getPath(null).equals(clip.getPath());
		}
		assertTrue(found);
	}

	@Test
	public void renameRule() throws Exception {
		file("Movies/x.y.mkv", 5);
		open(null);
		check(0);
		// A blank name shows a toast and leaves the dialog open. " n " is trimmed, and x.y.mkv
		// keeps only its last extension, giving n.mkv.
		rename("  ");
		assertEquals(string(R.string.edittext_input_is_null_tips), toast());
		assertTrue(dlg().isShowing());
		type(R.id.et_input, " n ");
		ok(R.id.tv_btn_ok);
		assertTrue(new File(dir, "n.mkv").exists());
		assertEquals("n.mkv c.mkv b.mp4 a.mp4", rows());
		check(1);
		// c.mkv is deleted outside the app after being selected, so the rename reports that the
		// file does not exist.
		new File(dir, "c.mkv").delete();
		rename("m");
		assertEquals(string(R.string.local_file_not_exist), toast());
	}

	@Test
	public void deleteFiles() {
		open(null);
		check(0);
		// Rows 0 and 2 are c.mkv and a.mp4; after deletion only b.mp4 remains, in the list and in
		// MediaDao.
		check(2);
		click(R.id.tv_del_file);
		ok(R.id.tv_btn_ok);
		waitToast(R.string.local_file_del_success);
		assertEquals("b.mp4", rows());
		assertFalse(new File(dir, "c.mkv").exists());
		assertEquals(1, records().size());
		File b = new File(dir, "b.mp4");
		// b.mp4 is replaced by a directory that is not empty, so the delete fails and the failure
		// toast shows.
		b.delete();
		new File(b, "x").mkdirs();
		check(0);
		click(R.id.tv_del_file);
		ok(R.id.tv_btn_ok);
		waitToast(R.string.local_file_del_fail);
	}

	@Test
	public void removeFromList() {
		open(null);
		check(1);
		check(2);
		// Removing rows from the list drops b.mp4 and a.mp4 from the list and from MediaDao, but
		// the files stay on disk.
		click(R.id.tv_del_list);
		assertEquals(string(R.string.file_list_del), toast());
		assertEquals("c.mkv", rows());
		assertTrue(new File(dir, "b.mp4").exists());
		assertEquals(1, records().size());
	}

	@Test
	public void moveToPrivate() {
		open(null);
		check(2);
		click(R.id.tv_privacy);
		// A password is created, entered twice, and the next prompt is skipped. a.mp4 then moves
		// into the private folder with the FILE_EXTENSION suffix and becomes the one private
		// record.
		type(R.id.et_input_new_password, "1234");
		type(R.id.et_input_second_password, "1234");
		ok(R.id.tv_btn_ok);
		ok(R.id.tv_btn_skip);
		assertEquals(string(R.string.dialog_move_to_private_success), toast());
		assertEquals("c.mkv b.mp4", rows());
		assertFalse(new File(dir, "a.mp4").exists());
		assertTrue(new File(FileUtils.getPrivateFolder(app()), "a." + FileUtils.FILE_EXTENSION).exists());
		assertEquals(1, MediaDao.getInstance(app()).queryItems(true, null).size());
		check(0);
		// A source deleted outside the app makes the move fail, and the list is unchanged.
		new File(dir, "c.mkv").delete();
		click(R.id.tv_privacy);
		assertEquals(string(R.string.move_to_privacy_failed), toast());
		assertEquals("c.mkv b.mp4", rows());
	}

	@Test
	public void tapPlaysWithListAndPosition() {
		FileListItem it = new FileListItem();
		it.setPath(new File(dir, "b.mp4").getPath());
		open(null);
		// The play record is saved after the activity opened; the pause and resume reload it, so
		// tapping b.mp4 passes playTime 5000 and all three items.
		MediaDao.getInstance(app()).savePlayRecord(it, 5000);
		ctl.pause().resume();
		settle(0);
		tap(1);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("b.mp4", ((FileListItem) next.getSerializableExtra("item")).getName());
		assertEquals(3, next.getParcelableArrayListExtra("videoFileItems").size());
		assertEquals(5000, next.getIntExtra("playTime", 0));
	}
}
