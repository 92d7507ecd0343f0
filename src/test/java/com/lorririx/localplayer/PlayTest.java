/*
 * Starts the video player activity under Robolectric and checks which playback fragment it hosts,
 * what its placeholder views show and which extras reach it from each public PlayerUtil entry
 * point. Other tests cover opening files from outside the app through a fake media content
 * provider, online playback from the menu after confirming mobile-data use, the history list that
 * playback fills, and the permission notice. The final tests pin down TimeFormatUtil's relative
 * labels and day offsets against fixed local times built by at(). Storage is mounted before each
 * test, and the helpers here only start activities or read the next intent that was started.
 */
package com.lorririx.localplayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorririx.localplayer.activity.BfDownloadListActivity;
import com.lorririx.localplayer.activity.FilmListActivity;
import com.lorririx.localplayer.activity.MainActivity;
import com.lorririx.localplayer.activity.VideoPlayerActivity;
import com.lorririx.localplayer.dialog.OnlineInputDialog;
import com.lorririx.localplayer.dialog.RenameDialog;
import com.lorririx.localplayer.dialog.ThreeGDialog;
import com.lorririx.localplayer.playback.PlayerUtil;
import com.lorririx.localplayer.playback.TimeFormatUtil;
import com.lorririx.smart.common.data.prefs.CommonPreferences;
import com.lorririx.smart.common.storage.prefs.PreferenceKey;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.domain.WebItem;
import com.lorririx.smart.playsdk.dialog.PlayPermissionDialog;
import com.lorririx.smart.playsdk.fragment.AssociatePlayerFragment;
import com.lorririx.smart.playsdk.fragment.PlayerFragment;
import com.lorririx.smart.playsdk.fragment.WebVideoFragment;
import com.lorririx.smart.scan.db.MediaDao;
import com.zhaopian.film.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import static com.lorririx.localplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/**
	 * A loopback m3u8 address serves as the online stream and as the play-record key in several
	 * tests.
	 */
	private static final String URL = "http://127.0.0.1/show.m3u8";

	@Before
	public void setUp() {
		mountStorage();
	}

	private static Activity caller() {
		return buildActivity(Activity.class).setup().get();
	}

	/**
	 * Pops the next started intent and fails at once unless it targets the video player.
	 */
	private static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	private static FileListItem item(Intent i) {
		return (FileListItem) i.getSerializableExtra("item");
	}

	private static VideoPlayerActivity play(Serializable item) {
		// A playTime of 65000 ms is 1 minute 5 seconds, which the placeholder and the history row
		// show as "01:05".
		Intent i = new Intent(app(), VideoPlayerActivity.class).putExtra("item", item).putExtra("playTime", 65000);
		return buildActivity(VideoPlayerActivity.class, i).setup().get();
	}

	/**
	 * The fragment in the player's content container shows which playback path the item chose.
	 */
	private static Object fragment(VideoPlayerActivity p) {
		return p.getSupportFragmentManager().findFragmentById(R.id.activity_player_content);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void key(Activity a, int code) {
		// The key event goes straight to the activity's onKeyDown, without passing through a
		// window.
		a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private static View dialogView(Activity a, Class<? extends DialogFragment> cls) {
		// Pending work is settled first so the dialog has been shown and has a view before it is
		// looked up.
		settle(0);
		return dialog(a, cls).getView();
	}

	private static FileListItem fileItem(String name, String path) {
		FileListItem it = new FileListItem();
		it.setName(name);
		it.setPath(path);
		return it;
	}

	@Test
	public void playerShowsItemAndFeedsHistory() throws Exception {
		File f = file("Movies/clip.mp4", 10);
		VideoPlayerActivity p = play(fileItem("clip.mp4", f.getPath()));
		// A plain file item gets the regular player fragment; an associate item gets
		// AssociatePlayerFragment and a WebItem gets WebVideoFragment.
		assertEquals(PlayerFragment.class, fragment(p).getClass());
		assertEquals("clip.mp4", text(p, R.id.player_standin_title));
		assertEquals(f.getPath(), text(p, R.id.player_standin_location));
		assertEquals(app().getString(R.string.player_standin_position, "01:05"), text(p, R.id.player_standin_position));
		assertEquals(string(R.string.player_standin_so_ready), text(p, R.id.player_standin_decoder));
		key(p, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, p.findViewById(R.id.player_standin_menu).getVisibility());
		key(p, KeyEvent.KEYCODE_BACK);
		assertTrue(p.isFinishing());
		FileListItem a = fileItem("a", f.getPath());
		a.setAssociate(true);
		assertEquals(AssociatePlayerFragment.class, fragment(play(a)).getClass());
		WebItem w = new WebItem();
		w.sethM3u8Url(URL);
		p = play(w);
		assertEquals(WebVideoFragment.class, fragment(p).getClass());
		assertEquals(URL, text(p, R.id.player_standin_location));
		MainActivity m = buildActivity(MainActivity.class).setup().get();
		// The home list fills its history after a delay, so time is advanced before its first row
		// is read.
		settle(500);
		FileListItem h = (FileListItem) ((ListView) m.findViewById(R.id.lv_file)).getAdapter().getItem(0);
		assertEquals("clip.mp4", h.getName());
		// The history row carries the 65000 ms position from the first playback as "01:05".
		assertEquals(string(R.string.video_look) + " : 01:05", h.getMediaInfo());
	}

	@Test
	public void playerWithoutItemRecreatedOrGivenAnother() {
		Intent none = new Intent(app(), VideoPlayerActivity.class).putExtra("playTime", 1);
		// With no item extra the player finishes as soon as it is created.
		assertTrue(buildActivity(VideoPlayerActivity.class, none).setup().get().isFinishing());
		WebItem w = new WebItem();
		w.sethM3u8Url(URL);
		VideoPlayerActivity p = buildActivity(VideoPlayerActivity.class, new Intent(app(), VideoPlayerActivity.class)
				.putExtra("item", w)).setup().recreate().get();
		p.onConfigurationChanged(p.getResources().getConfiguration());
		key(p, KeyEvent.KEYCODE_BACK);
		assertTrue(p.isFinishing());
		ActivityController<VideoPlayerActivity> c = buildActivity(VideoPlayerActivity.class,
				new Intent(none).putExtra("item", (Serializable) fileItem("a.mp4", "/sdcard/a.mp4"))).setup();
		// A new intent for a running player swaps in the new item, leaving exactly one fragment
		// whose title is b.mp4.
		c.newIntent(new Intent(none).putExtra("item", (Serializable) fileItem("b.mp4", "/sdcard/b.mp4")));
		settle(0);
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
		assertEquals("b.mp4", text(c.get(), R.id.player_standin_title));
	}

	@Test
	public void publicCallsOpenPlayerWithExtras() {
		Activity c = caller();
		FileListItem it = fileItem("a.mp4", "/sdcard/a.mp4");
		PlayerUtil.startVideoPlayer(c, it, new ArrayList<>(Collections.singletonList(it)), 7, "home");
		Intent i = next(c);
		assertEquals(it, item(i));
		// All four extras are joined into one string; isFrDetail is read with default true, so
		// "false" shows that the call set it.
		assertEquals("1 7 home false", i.getParcelableArrayListExtra("videoFileItems").size() + " "
				+ i.getIntExtra("playTime", 0) + " " + i.getStringExtra("from") + " " + i.getBooleanExtra("isFrDetail", true));
		FileListItem rec = fileItem("show.m3u8", URL);
		rec.setOnline(true);
		// Saving a play record of 9000 ms for the URL lets startPlayerByUrl resume from there,
		// with the item named after the last path segment and marked online.
		MediaDao.getInstance(c).savePlayRecord(rec, 9000);
		PlayerUtil.startPlayerByUrl(c, URL);
		i = next(c);
		assertEquals("show.m3u8", item(i).getName());
		assertTrue(item(i).isOnline());
		assertEquals(9000, i.getIntExtra("playTime", 0));
		DownloadItem d = new DownloadItem();
		d.setSeq("3");
		d.setFileDir("/sdcard/dl");
		PlayerUtil.startPlayerByDownload(c, d, Collections.singletonList(d), true, "bubble");
		i = next(c);
		// The download's directory is joined with modified_playlist.m3u8 and prefixed with
		// "m3u8:".
		assertEquals("m3u8:/sdcard/dl/modified_playlist.m3u8", ((WebItem) i.getSerializableExtra("item")).getHM3u8Url());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
		PlayerUtil.startVideoPlayerActivity(c, d, null, 0, "list");
		assertEquals(0, next(c).getFlags());
	}

	/**
	 * Stands in for the media store: every query returns the same single row, whatever its
	 * arguments.
	 */
	public static class Media extends ContentProvider {
		/**
		 * The last cursor is kept in a static field so the test can check that the caller closed
		 * it.
		 */
		static MatrixCursor m;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			m = new MatrixCursor(new String[]{"_display_name", "_data", "_size", "mime_type"});
			m.addRow(new Object[]{"Clip.MP4", "/sdcard/Clip.MP4", 42L, "video/mp4"});
			return m;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static String associate(Intent v) {
		Activity c = caller();
		// Toasts are reset so a returned toast can only come from this call.
		ShadowToast.reset();
		PlayerUtil.startPlayerByAssociate(c, v.setAction(Intent.ACTION_VIEW));
		// The calling activity finishes whether or not the player starts.
		assertTrue(c.isFinishing());
		Intent i = shadowOf(c).getNextStartedActivity();
		if (i == null) {
			return toast();
		}
		FileListItem it = item(i);
		// Returns the opened item's fields joined with "|" or, when nothing started, the latest
		// toast.
		return it.isAssociate() + "|" + it.getName() + "|" + it.getPath(null) + "|" + it.getFileSize() + "|" + it.getSuffix() + "|" + it.getFileType();
	}

	private static Intent view(String uri) {
		return new Intent().setData(Uri.parse(uri));
	}

	@Test
	public void associateUriBranches() {
		// For a file URI the title extra supplies the name, the suffix is lower-cased from ".MP3"
		// and the audio type gives file type "a".
		assertEquals("true|Song|/sdcard/Song.MP3|0|mp3|a", associate(new Intent()
				.setDataAndType(Uri.parse("file:///sdcard/Song.MP3"), "audio/mpeg").putExtra("title", "Song")));
		// For an http URI the name is the last path segment, the path is the URI's path and the
		// mkv suffix gives type "v".
		assertEquals("true|clip.mkv|/v/clip.mkv|0|mkv|v", associate(view("http://127.0.0.1/v/clip.mkv")));
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		assertEquals("true|Clip.MP4|/sdcard/Clip.MP4|42|mp4|v", associate(view("content://media/external/video/media/40")));
		// The provider row supplies name, path and size 42, and the cursor must be closed
		// afterwards.
		assertTrue(Media.m.isClosed());
		// Id -1 under the media authority and any URI outside it end in the unsupported toast,
		// with no player started.
		assertEquals(string(R.string.unsurport), associate(view("content://media/external/video/media/-1")));
		assertEquals(string(R.string.unsurport), associate(view("content://mms/part/3")));
	}

	@Test
	public void onlinePlayFromMenuTitleIconsAndHistory() {
		((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("u", URL));
		MainActivity m = buildActivity(MainActivity.class).setup().get();
		shadowOf(m).clickMenuItem(R.id.m_online);
		View d = dialogView(m, OnlineInputDialog.class);
		EditText et = d.findViewById(R.id.et_input);
		assertEquals(URL, et.getText().toString());
		d.findViewById(R.id.tv_btn_ok).performClick();
		// OK alone does not start playback; the mobile-data dialog has to be confirmed first, and
		// confirming it stores the allow flag.
		assertNull(shadowOf(m).getNextStartedActivity());
		dialogView(m, ThreeGDialog.class).findViewById(R.id.tv_btn_ok).performClick();
		assertTrue(CommonPreferences.getInstance(m).getBoolean(PreferenceKey.IS_ALLOW_3G_PLAY, false));
		assertEquals(URL, item(next(m)).getPath(null));
		shadowOf(m).clickMenuItem(R.id.m_online);
		d = dialogView(m, OnlineInputDialog.class);
		et = d.findViewById(R.id.et_input);
		et.setText(" ");
		d.findViewById(R.id.tv_btn_ok).performClick();
		// A blank entry shows the empty-input toast, shakes the field and keeps the dialog open.
		assertEquals(string(R.string.edittext_input_is_null_tips), toast());
		assertNotNull(et.getAnimation());
		assertTrue(((DialogFragment) dialog(m, OnlineInputDialog.class)).getDialog().isShowing());
		PlayerUtil.startPlayerByUrl(m, URL);
		// Running the player for the URL records it in history, which the new home screen shows as
		// its first row.
		buildActivity(VideoPlayerActivity.class, next(m)).setup();
		m = buildActivity(MainActivity.class).setup().get();
		settle(500);
		((ListView) m.findViewById(R.id.lv_file)).performItemClick(null, 0, 0);
		assertEquals(URL, item(next(m)).getPath(null));
		Intent list = new Intent().putExtra("downloadFiles", new ArrayList<DownloadItem>());
		// Both list screens open the online input dialog from their second right title icon, here
		// with an empty download list extra.
		for (Class<? extends Activity> cls : new Class[]{FilmListActivity.class, BfDownloadListActivity.class}) {
			Activity a = buildActivity(cls, list).setup().get();
			a.findViewById(R.id.iv_right_second).performClick();
			assertNotNull(dialogView(a, OnlineInputDialog.class));
		}
	}

	@Test
	public void permissionNoticeOnListFailure() throws Exception {
		// No notice is needed until storage writing is denied.
		assertFalse(PlayPermissionDialog.isNeeded());
		shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(PlayPermissionDialog.isNeeded());
		File f = file("Movies/a.mp4", 10);
		scan();
		Activity fl = buildActivity(FilmListActivity.class, new Intent().putExtra("intent_dir_path", f.getParent())).setup().get();
		ListView lv = fl.findViewById(R.id.lv_file);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.cb_video_select).performClick();
		fl.findViewById(R.id.tv_rename).performClick();
		View d = dialogView(fl, RenameDialog.class);
		((EditText) d.findViewById(R.id.et_input)).setText("x/y");
		d.findViewById(R.id.tv_btn_ok).performClick();
		AlertDialog ad = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(string(R.string.common_permission_message), shadowOf(ad).getMessage().toString());
		ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(0);
		// The notice's positive button requests permissions with the dialog's request code, and
		// the file stays where it was.
		assertEquals(PlayPermissionDialog.REQUEST_CODE, shadowOf(fl).getLastRequestedPermission().requestCode);
		assertTrue(f.exists());
	}

	private static long at(int day, int h) {
		Calendar c = Calendar.getInstance();
		// Builds local time for a day in a fixed month and year at hour h.
		c.set(2024, Calendar.JUNE, day, h, 0, 0);
		// Calendar.set with six fields leaves the milliseconds of the current time, so they are
		// cleared to keep each instant exact.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void timeFormats() {
		long now = System.currentTimeMillis();
		int[] days = {R.string.day_before_yesterday, R.string.day_yesterday, R.string.day_today, R.string.day_tomorrow};
		// d runs from -2 to 1 and picks labels from day before yesterday to tomorrow, each
		// followed by the HH:mm time.
		for (int d = -2; d < 2; d++) {
			assertEquals(string(days[d + 2]) + TimeFormatUtil.formatTime(now, "HH:mm"),
					TimeFormatUtil.formatRelativeTime(app(), now + d * 86400000L, null));
		}
		// Days outside that range fall back to a year-month-day form without a pattern, or use the
		// given pattern, as with "dd/MM".
		assertEquals("2024-06-03", TimeFormatUtil.formatRelativeTime(app(), at(3, 9), null));
		assertEquals("03/06", TimeFormatUtil.formatRelativeTime(app(), at(3, 9), "dd/MM"));
		assertEquals("2024-06-03 09:00", TimeFormatUtil.formatTime(at(3, 9), null));
	}

	@Test
	public void dayOffsetByCalendarDay() {
		Date now = new Date(at(15, 15));
		// {day of June at 00:00, ms added, offset}
		int[][] cases = {{15, 0, 1}, {16, -1, 1}, {15, -1, -1}, {14, 0, -1}, {13, 0, -2}, {13, -1, -3},
				{16, 0, 2}, {17, 0, 3}, {18, -1, 3}, {18, 0, 4}};
		for (int[] k : cases) {
			assertEquals(k[0] + " " + k[1], k[2], TimeFormatUtil.getDayOffset(new Date(at(k[0], 0) + k[1]), now));
		}
		// With now null, a date of the current moment counts as today and gives 1.
		assertEquals(1, TimeFormatUtil.getDayOffset(new Date(), null));
	}
}
