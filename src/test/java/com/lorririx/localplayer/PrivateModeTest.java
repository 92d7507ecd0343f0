/*
 * Exercises the private-folder flow end to end through the real screens: the private row on the
 * home list, the password dialogs it opens, the private video screen and the config screen. Static
 * helpers find views in dialog fragments, fill and click them, build list rows and tap them, and
 * PasswordRulesTest reuses them. Each test works on the AppSettings instance from setUp and checks
 * stored hashes, toasts and the next started activity. privateScreen prepares two scanned files
 * already moved into the private folder.
 */
package com.lorririx.localplayer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorririx.localplayer.activity.*;
import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.localplayer.dialog.*;
import com.lorririx.smart.common.data.prefs.CommonPreferenceKey;
import com.lorririx.smart.common.data.prefs.CommonPreferences;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.scan.db.MediaDao;
import com.zhaopian.film.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

import static com.lorririx.localplayer.TestSupport.*;
import static com.lorririx.localplayer.playback.PasswordHasher.hash;
import static com.zhaopian.film.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivateModeTest {
	AppSettings s;

	@Before
	public void setUp() {
		mountStorage();
		CommonPreferences p = CommonPreferences.getInstance(app());
		// First run is marked done and the scan as successful before any screen starts in a test.
		p.setValue(CommonPreferenceKey.FIRST_RUN, false);
		p.setValue(CommonPreferenceKey.IS_SCAN_SUCCESS, true);
		s = AppSettings.getInstance(app());
		// The verified flag is static and would otherwise carry a remembered login from one test
		// into the next.
		AppSettings.passwordVerified = false;
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// Settling after setup lets dialogs opened during startup be found right away.
		T a = Robolectric.buildActivity(c, i).setup().get();
		settle(0);
		return a;
	}

	static View v(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	static void put(Fragment f, int id, String text) {
		((EditText) v(f, id)).setText(text);
	}

	static void click(View v) {
		v.performClick();
		settle(0);
	}

	static void click(Fragment f, int id) {
		click(v(f, id));
	}

	static ListView lv(Activity a) {
		return a.findViewById(lv_file);
	}

	static FileListItem item(Activity a, int i) {
		return (FileListItem) lv(a).getItemAtPosition(i);
	}

	static View row(Activity a, int i) {
		// Builds a new row view from the adapter instead of reading an on-screen child, so clicks
		// on its checkboxes go through the adapter's own listeners.
		return lv(a).getAdapter().getView(i, null, lv(a));
	}

	static void tap(Activity a, int i) {
		lv(a).performItemClick(row(a, i), i, i);
		settle(0);
	}

	static int privateRow(Activity a) {
		for (int i = 0; i < lv(a).getCount(); i++) {
			// The private entry is found by its file type; -1 means the home list has no private
			// row.
			if ("file_type_private".equals(item(a, i).getFileType())) {
				return i;
			}
		}
		return -1;
	}

	static MainActivity tapPrivate() {
		MainActivity a = start(MainActivity.class, null);
		tap(a, privateRow(a));
		return a;
	}

	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	static FilmListActivity folder(File f) {
		return start(FilmListActivity.class, new Intent().putExtra("intent_dir_path", f.getParent()));
	}

	/** a.mp4 (100 bytes) and b.mp4 (300) of Movies, scanned, moved into the private folder, its screen. */
	static PrivateVideoFileActivity privateScreen() throws Exception {
		file("Movies/a.mp4", 100);
		file("Movies/b.mp4", 300);
		scan();
		for (FileListItem i : MediaDao.getInstance(app()).queryItems(false, null)) {
			i.setPrivateMode(true);
			// Each move is asserted, so a failed move stops the setup before the screen opens.
			assertTrue(MediaDao.getInstance(app()).updatePrivateMode(i, app()));
		}
		return start(PrivateVideoFileActivity.class, null);
	}

	@Test
	public void createPasswordFromHomeEntry() {
		MainActivity a = tapPrivate();
		Fragment d = dialog(a, CreatePasswordDialog.class);
		put(d, et_input_new_password, "1234");
		put(d, et_input_second_password, "12345");
		click(d, tv_btn_ok);
		// A mismatch between "1234" and "12345" only shows a toast and stores nothing.
		assertEquals(string(R.string.private_dialog_error_not_match), toast());
		assertEquals("", s.getPassword());
		put(d, et_input_second_password, "1234");
		click(d, tv_btn_ok);
		assertEquals(hash("1234"), s.getPassword());
		((Spinner) v(d, private_password_set_question_spinner)).setSelection(2);
		put(d, et_input_guard_question, "cat");
		click(d, tv_btn_guard_ok);
		// The spinner position becomes the stored question index, and only the hash of the answer
		// is kept.
		assertEquals(2, s.getGuardQuestionIndex());
		assertEquals(hash("cat"), s.getGuardAnswer());
		assertNull(dialog(a, CreatePasswordDialog.class));
	}

	@Test
	public void enterPasswordAndRemember() {
		s.setPassword(hash("1234"));
		MainActivity a = tapPrivate();
		Fragment d = dialog(a, InPasswordDialog.class);
		put(d, et_input, "999");
		click(d, tv_btn_ok);
		assertEquals(string(R.string.private_dialog_error_wrong_password), toast());
		assertNull(next(a));
		put(d, et_input, "1234");
		click(d, cb_remember);
		// With remember checked, the next tap on the private row opens the private screen without
		// asking for the password again.
		click(d, tv_btn_ok);
		assertEquals(PrivateVideoFileActivity.class.getName(), next(a));
		tap(a, privateRow(a));
		assertEquals(PrivateVideoFileActivity.class.getName(), next(a));
		assertNull(dialog(a, InPasswordDialog.class));
	}

	@Test
	public void forgotPasswordReplacesIt() {
		s.setPassword(hash("1234"));
		s.setGuardQuestion(1, hash("cat"));
		s.setQuestionSet(true);
		MainActivity a = tapPrivate();
		Fragment in = dialog(a, InPasswordDialog.class);
		// The forgot link shows once a guard question is set.
		assertEquals(View.VISIBLE, v(in, tv_forget_password).getVisibility());
		click(in, tv_forget_password);
		Fragment f = dialog(a, ForgetPasswordDialog.class);
		// The dialog shows the question text at the stored index 1.
		assertEquals(a.getResources().getStringArray(R.array.password_question_text)[1],
				((TextView) v(f, tv_guard_content)).getText().toString());
		put(f, et_forget_input_guard_answer, "dog");
		put(f, et_forget_input_new_password, "5678");
		put(f, et_forget_input_second_password, "5678");
		click(f, tv_btn_ok);
		assertEquals(string(R.string.private_dialog_error_wrong_answer), toast());
		put(f, et_forget_input_guard_answer, "cat");
		click(f, tv_btn_ok);
		put(in, et_input, "1234");
		click(in, tv_btn_ok);
		// After the reset the old password no longer opens the private screen, while the new one
		// does.
		assertNull(next(a));
		put(in, et_input, "5678");
		click(in, tv_btn_ok);
		assertEquals(PrivateVideoFileActivity.class.getName(), next(a));
	}

	@Test
	public void changePasswordFromHomeBar() {
		s.setPassword(hash("1234"));
		MainActivity a = start(MainActivity.class, null);
		// Selecting the private row's checkbox puts the change-password action in the home bar.
		click(row(a, privateRow(a)).findViewById(cb_folder_select));
		click(a.findViewById(tv_change_pwd));
		Fragment d = dialog(a, PasswordModifyDialog.class);
		put(d, et_input_modification_old_password, "0000");
		put(d, et_input_modification_new_password, "abc");
		put(d, et_input_modification_second_password, "abd");
		click(d, tv_btn_ok);
		// The old password is checked before the new pair is compared: both are wrong here, yet
		// only the old-password toast shows.
		assertEquals(string(R.string.private_dialog_error_old_password), toast());
		put(d, et_input_modification_old_password, "1234");
		click(d, tv_btn_ok);
		assertEquals(string(R.string.private_dialog_error_not_match), toast());
		put(d, et_input_modification_second_password, "abc");
		click(d, tv_btn_ok);
		assertEquals(hash("abc"), s.getPassword());
	}

	@Test
	public void privateScreenSortsRenamesAndPlays() throws Exception {
		PrivateVideoFileActivity p = privateScreen();
		click(p.findViewById(iv_title_right));
		((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(lv_rank)).performItemClick(null, 3, 3);
		settle(0);
		assertEquals("a.mp4", item(p, 0).getName());
		click(row(p, 0).findViewById(cb_video_select));
		assertEquals("1/2", ((TextView) p.findViewById(tv_name)).getText().toString());
		click(p.findViewById(tv_rename));
		Fragment d = dialog(p, RenameDialog.class);
		put(d, et_input, "clip");
		click(d, tv_btn_ok);
		// Renaming changes the stored file to clip.lpv, while the displayed name keeps the .mp4
		// extension.
		assertTrue(item(p, 0).getPath(app()).endsWith("/clip.lpv") && new File(item(p, 0).getPath(app())).exists());
		assertEquals("clip.mp4", item(p, 0).getName());
		tap(p, 0);
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("clip.mp4", ((FileListItem) i.getSerializableExtra("item")).getName());
	}

	@Test
	public void privateScreenDeletesAndRemoves() throws Exception {
		PrivateVideoFileActivity p = privateScreen();
		File kept = new File(item(p, 0).getPath(app()));
		click(row(p, 0).findViewById(cb_video_select));
		click(p.findViewById(tv_del_list));
		// Removing from the list only shows its toast and leaves the file on disk.
		assertEquals(string(R.string.file_list_del), toast());
		assertTrue(kept.exists());
		File gone = new File(item(p, 0).getPath(app()));
		click(row(p, 0).findViewById(cb_video_select));
		click(p.findViewById(tv_del_file));
		click(dialog(p, DeleteFileWarmDialog.class), tv_btn_ok);
		// Deletion finishes some time later, so the test waits up to 100 steps of 50 ms for the
		// list to empty.
		for (int n = 0; n < 100 && lv(p).getCount() > 0; n++) {
			settle(50);
		}
		assertEquals(string(R.string.local_file_del_success), toast());
		assertFalse(gone.exists());
		// After both actions no private items are left in the database.
		assertEquals(0, MediaDao.getInstance(app()).queryItems(true, null).size());
	}

	@Test
	public void moveToPrivateAndBack() throws Exception {
		File f = file("Movies/a.mp4", 100);
		scan();
		FilmListActivity fl = folder(f);
		click(row(fl, 0).findViewById(cb_video_select));
		click(fl.findViewById(tv_privacy));
		// Moving to private without a password first asks to create one; skipping the guard
		// question then lets the move go ahead.
		Fragment d = dialog(fl, CreatePasswordDialog.class);
		put(d, et_input_new_password, "1");
		put(d, et_input_second_password, "1");
		click(d, tv_btn_ok);
		click(d, tv_btn_skip);
		assertEquals(string(R.string.dialog_move_to_private_success), toast());
		assertFalse(f.exists());
		assertEquals(0, lv(folder(f)).getCount());
		ShadowMediaScannerConnection.reset();
		PrivateVideoFileActivity p = start(PrivateVideoFileActivity.class, null);
		click(row(p, 0).findViewById(cb_video_select));
		click(p.findViewById(tv_privacy));
		assertTrue(f.exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f.getPath()));
		// The restored file is passed to the media scanner and shows in its folder again.
		assertEquals(1, lv(folder(f)).getCount());
	}

	@Test
	public void configSwitchAndPasswordRow() {
		MainActivity a = start(MainActivity.class, null);
		PrivateModeConfigActivity c = start(PrivateModeConfigActivity.class, null);
		assertFalse(c.findViewById(config_change_password).isEnabled());
		// With no password set, the change-password row is disabled and its text is drawn in
		// opaque gray.
		assertEquals(0xffb3b3b3, ((TextView) c.findViewById(config_change_password_text)).getCurrentTextColor());
		click(c.findViewById(tb_hide_private));
		assertTrue(s.isPrivateHidden());
		// The home activity started earlier loses its private row when hiding is switched on and
		// gets it back when hiding is switched off.
		assertEquals(-1, privateRow(a));
		click(c.findViewById(tb_hide_private));
		assertTrue(privateRow(a) >= 0);
		s.setPassword(hash("1"));
		c = start(PrivateModeConfigActivity.class, null);
		click(c.findViewById(config_change_password));
		assertNotNull(dialog(c, PasswordModifyDialog.class));
	}
}
