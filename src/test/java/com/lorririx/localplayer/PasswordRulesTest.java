/*
 * Drives the create, enter, forgot and modify password dialogs through a plain activity and checks
 * which input field shakes, which toast shows and what the shared settings end up storing. The
 * first test runs the dialogs in sequence on one settings instance, so each step relies on the
 * password set by an earlier one. The second moves scanned files into the private folder and back
 * through the media DAO, covering name clashes, missing sources and occupied original paths. View
 * and click helpers come from PrivateModeTest, and storage and scan helpers from TestSupport.
 */
package com.lorririx.localplayer;

import android.app.Activity;
import android.app.Fragment;

import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.localplayer.dialog.*;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.util.FileUtils;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.scan.db.MediaDao;
import com.zhaopian.film.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.lorririx.localplayer.PrivateModeTest.*;
import static com.lorririx.localplayer.TestSupport.*;
import static com.lorririx.localplayer.playback.PasswordHasher.hash;
import static com.zhaopian.film.R.id.*;
import static org.junit.Assert.*;

/** The password checks of the four dialogs, and the moves into and out of the private folder. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRulesTest {
	Activity a;
	AppSettings s;

	@Before
	public void setUp() {
		// A bare activity is enough here because it only supplies the fragment manager that hosts
		// the dialogs.
		a = Robolectric.buildActivity(Activity.class).setup().get();
		s = AppSettings.getInstance(app());
	}

	Fragment show(CommonDialog d) {
		d.show(a.getFragmentManager(), "d");
		// The tests read the dialog's views right after this call, so pending work is run first.
		settle(0);
		return d;
	}

	/** Clicks OK and tells whether the field shook. */
	static boolean shakes(Fragment d, int field) {
		// Any animation left from an earlier click is cleared, so a non-null animation afterwards
		// can only come from this click.
		v(d, field).clearAnimation();
		v(d, tv_btn_ok).performClick();
		return v(d, field).getAnimation() != null;
	}

	@Test
	public void passwordRules() {
		CommonDialog created = CreatePasswordDialog.newInstance();
		// A one-element array lets the lambda record the listener's flag, since a captured local
		// must be effectively final.
		int[] sent = {0};
		created.setListener((flag, msg, selection) -> sent[0] = flag);
		Fragment c = show(created);
		assertNull(CreatePasswordDialog.newInstance());
		assertTrue(shakes(c, et_input_new_password));
		put(c, et_input_new_password, "1");
		assertTrue(shakes(c, et_input_second_password));
		assertEquals("", s.getPassword());
		put(c, et_input_second_password, "1");
		click(c, tv_btn_ok);
		// With the guard answer left empty, the guard OK button shakes the answer field, and the
		// settings keep index -1 and no guard question.
		v(c, tv_btn_guard_ok).performClick();
		assertNotNull(v(c, et_input_guard_question).getAnimation());
		assertEquals(-1, s.getGuardQuestionIndex());
		assertFalse(s.hasGuardQuestion());
		assertEquals(0, sent[0]);
		click(c, tv_btn_skip);
		assertNotNull(CreatePasswordDialog.newInstance());

		Fragment in = show(InPasswordDialog.newInstance());
		// No guard question is set at this point, so the forgot-password link is expected to be
		// hidden.
		assertEquals(android.view.View.GONE, v(in, tv_forget_password).getVisibility());
		String t = toast();
		assertTrue(shakes(in, et_input));
		// An empty entry only shakes the field; the latest toast stays the same, so no new toast
		// was shown.
		assertEquals(t, toast());

		s.setGuardQuestion(0, hash("cat"));
		Fragment f = show(ForgetPasswordDialog.newInstance());
		assertTrue(shakes(f, et_forget_input_guard_answer));
		put(f, et_forget_input_guard_answer, "cat");
		// With the right answer "cat" but no new password, the new-password field shakes next.
		assertTrue(shakes(f, et_forget_input_new_password));
		put(f, et_forget_input_new_password, "2");
		put(f, et_forget_input_second_password, "3");
		assertTrue(shakes(f, et_forget_input_second_password));
		assertEquals(string(R.string.private_dialog_error_not_match), toast());
		// The mismatch between "2" and "3" leaves the earlier password in place.
		assertEquals(hash("1"), s.getPassword());

		Fragment m = show(PasswordModifyDialog.newInstance());
		assertTrue(shakes(m, et_input_modification_old_password));
		put(m, et_input_modification_old_password, "1");
		assertTrue(shakes(m, et_input_modification_new_password));
		put(m, et_input_modification_new_password, " ");
		put(m, et_input_modification_second_password, " ");
		click(m, tv_btn_ok);
		// A single space counts as a valid password and is hashed as it is, not treated as empty.
		assertEquals(hash(" "), s.getPassword());
	}

	@Test
	public void privateFolderMoves() throws Exception {
		mountStorage();
		// The two a.mp4 files have the same name in different folders, so the second move must
		// choose a different private name; c is deleted after the scan so its record points to a
		// missing file.
		File a1 = file("Movies/a.mp4", 10), a2 = file("Clips/a.mp4", 20), c = file("Movies/c.mp4", 1);
		scan();
		c.delete();
		MediaDao dao = MediaDao.getInstance(app());
		for (FileListItem i : dao.queryItems(false, null)) {
			boolean ok = !i.getPath(null).equals(c.getPath());
			i.setPrivateMode(true);
			// Only the move of c fails; a failed move returns false and resets the item's private
			// flag to false.
			assertEquals(ok, dao.updatePrivateMode(i, app()));
			assertEquals(ok, i.isPrivateMode());
		}
		String dir = FileUtils.getPrivateFolder(app());
		// The clash between the two a.mp4 files is resolved with a "_1" suffix before the .lpv
		// extension.
		assertTrue(new File(dir, "a.lpv").isFile() && new File(dir, "a_1.lpv").isFile());
		assertFalse(a1.exists() || a2.exists());
		// A new 5-byte file now occupies a1's original path; after the rescan no non-private items
		// are listed.
		file("Movies/a.mp4", 5);
		scan();
		assertEquals(0, dao.queryItems(false, null).size());
		for (FileListItem i : dao.queryItems(true, null)) {
			boolean ok = !i.getPath(null).equals(a1.getPath());
			i.setPrivateMode(false);
			// Moving a1 back fails because its original path is taken, so that item keeps its
			// private flag; a2 goes back to Clips.
			assertEquals(ok, dao.updatePrivateMode(i, app()));
			assertEquals(!ok, i.isPrivateMode());
		}
		a1.delete();
		FileListItem last = dao.queryItems(true, null).get(0);
		last.setPrivateMode(false);
		assertTrue(dao.updatePrivateMode(last, app()));
		// With the blocking file removed, a1 comes back with its original 10 bytes, and the
		// private folder keeps only its .nomedia marker.
		assertEquals(10, a1.length());
		assertEquals(20, a2.length());
		assertArrayEquals(new String[]{".nomedia"}, new File(dir).list());
	}
}
