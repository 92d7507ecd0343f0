/*
 * Exercises downloads end to end under Robolectric. A local ReplacementServer serves generated
 * files from the cache dir, and DownloadManager is driven as a service with the intents that
 * DownloadServiceHelper produces. The home screen and BfDownloadListActivity are checked against
 * records saved in DownloadDatabase. Before each test, setUp seeds three finished records (alpha,
 * beta, gamma) with files on emulated storage. send() is the single path into the service; it
 * binds a listener that fills progress and states and sets ended. The UI tests act through small
 * helpers that settle the main looper after each click.
 */
package com.lorririx.localplayer;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.*;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.*;

import com.lorririx.localplayer.activity.*;
import com.lorririx.localplayer.dialog.*;
import com.lorririx.localplayer.fragment.LocalFilmFragment;
import com.lorririx.server.ReplacementServer;
import com.lorririx.smart.common.data.prefs.*;
import com.lorririx.smart.dl.core.listener.DownloadListener;
import com.lorririx.smart.dl.database.DownloadDatabase;
import com.lorririx.smart.dl.domain.*;
import com.lorririx.smart.domain.*;
import com.lorririx.smart.playsdk.download.*;
import com.lorririx.smart.playsdk.settings.PlaySettings;
import com.zhaopian.film.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.lorririx.localplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * 8 << 20 = 8,388,608 bytes. The tests need the transfer not to finish at once: the first
	 * progress report must be below SIZE, and a pause sent right after the start must land before
	 * completion.
	 */
	private static final int SIZE = 8 << 20;
	private DownloadDatabase db;
	private ReplacementServer server;
	private Activity act;
	/**
	 * Created on the first send() and reused afterwards, so every later intent reaches the same
	 * manager instance and the listener bound to it.
	 */
	private ServiceController<DownloadManager> service;
	private final List<DownloadItem> progress = new ArrayList<DownloadItem>();
	private final List<Integer> states = new ArrayList<Integer>();
	/**
	 * Set by the listener once a reported state is numbered above STATE_DOWNLOADING; the tests
	 * read done, paused and error all as "ended".
	 */
	private final AtomicBoolean ended = new AtomicBoolean();

	@Before
	public void setUp() throws Exception {
		TestSupport.mountStorage();
		db = DownloadDatabase.getInstance(app());
		records();
		// clip.mp4 is SIZE zero bytes and online_player.apk is 1000 bytes; the server exposes the
		// cache dir, and item() addresses these files as /files/<name>.
		Files.write(new File(app().getCacheDir(), "clip.mp4").toPath(), new byte[SIZE]);
		Files.write(new File(app().getCacheDir(), "online_player.apk").toPath(), new byte[1000]);
		// Fixed port 8765; tearDown stops the server so the next test can bind the port again.
		server = ReplacementServer.start(app().getCacheDir(), 8765);
		act = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Sends the helper's intent to the service, bound through DownloadServiceConnection. */
	private DownloadItem send(boolean start, DownloadItem item, boolean wait) {
		// Cleared before sending, so until() waits for a state change caused by this request
		// rather than by an earlier one.
		ended.set(false);
		if (start) {
			DownloadServiceHelper.startDownload(act, item);
		} else {
			DownloadServiceHelper.pauseDownload(act, item);
		}
		// The helper only asks the context to start the service; the shadow records that intent,
		// and the test delivers it itself through onStartCommand below.
		Intent intent = shadowOf(app()).getNextStartedService();
		if (service == null) {
			// On first use the service is created and DownloadServiceConnection is connected to
			// the binder returned by onBind. A null ComponentName is passed, and the listener
			// records every progress and state change.
			service = Robolectric.buildService(DownloadManager.class, intent).create();
			new DownloadServiceConnection(new UpdateDialog(), new DownloadListener() {
				public void onProgress(DownloadItem i) {
					progress.add(i);
				}

				public void onStateChanged(DownloadItem i) {
					states.add(i.getDownloadState());
					ended.set(i.getDownloadState() > DownloadItem.STATE_DOWNLOADING);
				}
			}).onServiceConnected(null, service.get().onBind(intent));
		}
		service.get().onStartCommand(intent, 0, 1);
		if (!wait) {
			return null;
		}
		// When waiting, the item is reread from the database by URL and seq, so the caller sees
		// what the service persisted, not the object it passed in.
		TestSupport.until(ended);
		return db.findItem(item.getHttpUrl(), item.getSeq());
	}

	private DownloadItem item(String name) {
		DownloadItem item = new DownloadItem();
		item.setTitle(name);
		item.setHttpUrl("http://127.0.0.1:" + server.getListeningPort() + "/files/" + name);
		return item;
	}

	@Test
	public void engineDownloadsIntoTheFolderAndReports() {
		DownloadItem item = item("clip.mp4");
		DownloadItem stored = send(true, item, true);
		assertEquals(DownloadItem.STATE_DONE, stored.getDownloadState());
		File file = new File(stored.getChildTasks().get(0).getPath());
		// The downloaded file must sit directly in the folder that getDownloadDir gives for the
		// item, with modified_playlist.m3u8 beside it.
		assertEquals(new File(DownloadServiceHelper.getDownloadDir(app(), item)), file.getParentFile());
		assertEquals(SIZE, file.length());
		assertTrue(new File(file.getParent(), "modified_playlist.m3u8").isFile());
		// The first state change is DOWNLOADING, and the last progress report shows the full
		// 8,388,608 of 8,388,608 bytes.
		assertEquals(DownloadItem.STATE_DOWNLOADING, (int) states.get(0));
		DownloadItem last = progress.get(progress.size() - 1);
		assertTrue(progress.get(0).getDownloadedSize() < SIZE);
		assertEquals(SIZE + "/" + SIZE, last.getDownloadedSize() + "/" + last.getTotalSize());
	}

	@Test
	public void engineErrorPauseAndResume() {
		// missing.mp4 is not in the cache dir, so the server cannot serve it and the download ends
		// in ERROR.
		assertEquals(DownloadItem.STATE_ERROR, send(true, item("missing.mp4"), true).getDownloadState());

		DownloadItem clip = item("clip.mp4");
		// The start is not awaited; the pause that follows is what ends the wait, so the paused
		// record holds fewer than SIZE bytes.
		send(true, clip, false);
		DownloadItem paused = send(false, clip, true);
		assertEquals(DownloadItem.STATE_PAUSED, paused.getDownloadState());
		assertTrue(paused.getDownloadedSize() < SIZE);
		DownloadItem done = send(true, clip, true);
		assertEquals(DownloadItem.STATE_DONE, done.getDownloadState());
		// After resuming, the child file reaches the full SIZE.
		assertEquals(SIZE, new File(done.getChildTasks().get(0).getPath()).length());
	}

	/** Finished downloads (title, seq, size, last played). */
	private void records() throws Exception {
		// The sizes and time stamps are all distinct, so each sort gives a different order. By
		// name the order is a,b,g. By size it is b (1000), a (2000), g (3000). By time stamp it is
		// b (10), g (20), a (30).
		rec("alpha", "1", 2000, 30);
		rec("beta", "2", 1000, 10);
		rec("gamma", "1", 3000, 20);
	}

	private void rec(String title, String seq, int size, long played) throws Exception {
		DownloadItem item = new DownloadItem();
		item.setTitle(title);
		item.setSeq(seq);
		item.setHttpUrl("http://127.0.0.1/" + title);
		String dir = DownloadServiceHelper.getDownloadDir(app(), item);
		item.setFileDir(dir);
		item.setTotalSize(size);
		item.setTimeStamp(played);
		item.setDownloadState(DownloadItem.STATE_DONE);
		ChildDownloadItem child = new ChildDownloadItem();
		// dir is cut down to the part starting at the download folder's name, which is the path
		// TestSupport.file takes. A 10-byte playlist is written beside the video, as a real
		// download would have.
		child.setPath(TestSupport.file(dir.substring(dir.indexOf("baofeng")) + "/" + title + ".mp4", size).getPath());
		TestSupport.file(dir.substring(dir.indexOf("baofeng")) + "/" + DownloadManager.PLAYLIST, 10);
		item.getChildTasks().add(child);
		db.saveItem(item);
	}

	private File file(String title) {
		// beta was saved with seq "2" and the others with "1", so the lookup must use the same
		// key.
		return new File(db.findItem("http://127.0.0.1/" + title, title.equals("beta") ? "2" : "1").getChildTasks().get(0).getPath());
	}

	private MainActivity home() {
		CommonPreferences prefs = CommonPreferences.getInstance(app());
		// Both preferences are set and TestSupport.scan() is run before MainActivity is built, so
		// the home list is built from scanned data.
		prefs.setValue(CommonPreferenceKey.FIRST_RUN, false);
		prefs.setValue(CommonPreferenceKey.IS_SCAN_SUCCESS, true);
		TestSupport.scan();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The downloads folder's row of the home list, -1 when none. */
	private static int dlRow(ListView lv) {
		for (int i = 0; i < lv.getCount(); i++) {
			// The downloads row is recognised by its path. String.valueOf turns a null path into
			// "null" instead of throwing.
			if (String.valueOf(((FileListItem) lv.getItemAtPosition(i)).getPath(app())).contains("baofeng/.download")) {
				return i;
			}
		}
		return -1;
	}

	private static View row(ListView lv, int i) {
		// The view is inflated anew on each call, so only state that the adapter or activity keeps
		// outlives a click on it.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static void check(ListView lv, int i, int box) {
		row(lv, i).findViewById(box).performClick();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.settle(0);
	}

	/** OK of the delete dialog. */
	private static void confirm(Activity a) {
		TestSupport.settle(0);
		TestSupport.dialog(a, DeleteFileWarmDialog.class).getView().findViewById(R.id.tv_btn_ok).performClick();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void reload(Activity a) {
		((LocalFilmFragment) a.getFragmentManager().findFragmentById(R.id.container)).reloadData();
	}

	private void waitForRecords(int n) {
		// Polls up to 200 times at 50 ms, about 10 s, for the delete to reach the database, then
		// asserts the count.
		for (int i = 0; i < 200 && db.getDownloadItems().size() != n; i++) {
			TestSupport.settle(50);
		}
		assertEquals(n, db.getDownloadItems().size());
		TestSupport.settle(0);
	}

	@Test
	public void homeRowCountsAndOpensTheList() {
		// With 3 records and a seen count of 1, the row reads "3 videos, 2 new" (3 - 1). Opening
		// the list raises the seen count to 3 and passes every record as the downloadFiles extra.
		PlaySettings.getInstance(app()).setDownloadSeenCount(1);
		MainActivity a = home();
		ListView lv = a.findViewById(R.id.lv_file);
		int i = dlRow(lv);
		assertEquals("3 videos, 2 new", text(row(lv, i), R.id.tv_folder_info));
		lv.performItemClick(null, i, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BfDownloadListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(db.getDownloadItems(), next.getSerializableExtra("downloadFiles"));
		assertEquals(3, PlaySettings.getInstance(app()).getDownloadSeenCount());
		db.deleteAll();
		// Once the database is emptied, a reload drops the downloads row.
		reload(a);
		assertEquals(-1, dlRow(lv));
	}

	@Test
	public void homeBottomBarDeletesAndRemoves() throws Exception {
		MainActivity a = home();
		ListView lv = a.findViewById(R.id.lv_file);
		File alpha = file("alpha");
		// Row 0 shows alpha, the record with the latest time stamp (30). After the files are
		// deleted its name is empty.
		assertEquals("alpha", text(row(lv, 0), R.id.tv_folder_name));
		check(lv, dlRow(lv), R.id.cb_folder_select);
		click(a, R.id.tv_del_file);
		confirm(a);
		waitForRecords(0);
		assertFalse(alpha.getParentFile().exists());
		assertEquals(string(R.string.local_file_del_success), TestSupport.toast());
		assertEquals(-1, dlRow(lv));
		assertEquals("", text(row(lv, 0), R.id.tv_folder_name));

		// Second round: the records are re-seeded and rescanned, then only removed from the list.
		// The records disappear and the seen count resets to 0.
		records();
		TestSupport.scan();
		reload(a);
		check(lv, dlRow(lv), R.id.cb_folder_select);
		click(a, R.id.tv_del_list);
		assertEquals(0, db.getDownloadItems().size());
		assertEquals(0, PlaySettings.getInstance(app()).getDownloadSeenCount());
		assertEquals(string(R.string.folder_list_del), TestSupport.toast());
		assertEquals(-1, dlRow(lv));
	}

	private BfDownloadListActivity list() {
		Intent intent = new Intent(app(), BfDownloadListActivity.class);
		// The same extra key that the home row uses when it opens this activity.
		intent.putExtra("downloadFiles", db.getDownloadItems());
		return Robolectric.buildActivity(BfDownloadListActivity.class, intent).setup().get();
	}

	/** The list's order as the titles' first letters, e.g. "abg". */
	private static String order(ListView lv) {
		// Builds the list's order from the titles' first letters; select() finds a row by its
		// letter within this order.
		String out = "";
		for (int i = 0; i < lv.getCount(); i++) {
			out += ((DownloadItem) lv.getItemAtPosition(i)).getTitle().charAt(0);
		}
		return out;
	}

	private static void select(ListView lv, char title) {
		check(lv, order(lv).indexOf(title), R.id.cb_download_select);
	}

	@Test
	public void listSelectsRemovesAndDeletes() {
		BfDownloadListActivity a = list();
		ListView lv = a.findViewById(R.id.lv_file);
		select(lv, 'a');
		click(a, R.id.iv_title_right);
		// With one row checked, select-all makes the title read "3/3", and the left button leaves
		// selection mode and hides the bottom bar.
		assertEquals("3/3", text(a.getWindow().getDecorView(), R.id.tv_name));
		click(a, R.id.iv_title_left);
		assertEquals(View.GONE, a.findViewById(R.id.in_bottom).getVisibility());
		select(lv, 'a');
		click(a, R.id.tv_del_list);
		assertEquals(string(R.string.file_list_del), TestSupport.toast());
		// Removing alpha from the list deletes only its record; deleting beta's files also removes
		// its folder, leaving gamma alone.
		assertEquals(2, db.getDownloadItems().size());
		File beta = file("beta");
		select(lv, 'b');
		click(a, R.id.tv_del_file);
		confirm(a);
		waitForRecords(1);
		assertFalse(beta.getParentFile().exists());
		assertEquals("g", order(lv));
	}

	@Test
	public void listRenamesAndPlays() {
		BfDownloadListActivity a = list();
		ListView lv = a.findViewById(R.id.lv_file);
		select(lv, 'b');
		click(a, R.id.tv_rename);
		RenameDialog d = TestSupport.dialog(a, RenameDialog.class);
		((TextView) d.getView().findViewById(R.id.et_input)).setText("trip");
		d.getView().findViewById(R.id.tv_btn_ok).performClick();
		// The rename keeps the folder and the .mp4 extension, and the stored child path follows
		// it: beta's record now points at trip.mp4, still 1000 bytes.
		File renamed = new File(file("beta").getParent(), "trip.mp4");
		assertEquals(renamed, file("beta"));
		assertEquals(1000, renamed.length());

		lv.performItemClick(null, order(lv).indexOf('t'), 0);
		WebItem item = (WebItem) shadowOf(a).getNextStartedActivity().getSerializableExtra("item");
		// Playing passes a WebItem whose m3u8 URL is "m3u8:" plus the folder plus the playlist
		// name, and which carries beta's seq 2.
		assertEquals("m3u8:" + renamed.getParent() + "/modified_playlist.m3u8", item.getHM3u8Url());
		assertEquals(2, item.getSeq());
	}

	/** Chooses a sort from the title bar's popup. */
	private static String sort(Activity a, ListView lv, int which) {
		// Opens the sort popup from the title bar's right button and clicks entry which.
		click(a, R.id.iv_title_right);
		ListView rank = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_rank);
		rank.performItemClick(null, which, 0);
		TestSupport.settle(0);
		return order(lv);
	}

	@Test
	public void sortsFlipOnSecondChoice() {
		BfDownloadListActivity a = list();
		ListView lv = a.findViewById(R.id.lv_file);
		DownloadItem beta = db.findItem("http://127.0.0.1/beta", "2");
		// beta's time stamp is raised to 40, so the time order becomes g (20), a (30), b (40).
		// That order differs from both the name order and the size order.
		beta.setTimeStamp(40);
		db.saveItem(beta);
		String[] asc = {"abg", "gab", "bag"};
		for (int which = 0; which < 3; which++) {
			// Choosing the same entry twice must give exactly the reverse order. The first choice
			// may go either way, so either it or its reverse must match asc. For example, entry 2
			// gives "bag" or "gab".
			String first = sort(a, lv, which);
			assertEquals(first, new StringBuilder(sort(a, lv, which)).reverse().toString());
			assertEquals(asc[which], first.equals(asc[which]) ? first : new StringBuilder(first).reverse().toString());
		}
	}

	@Test
	public void playedDownloadIsHistoryAndLastPlayed() throws Exception {
		// The seeded records are cleared, so only the two real downloads, clip and tune, remain.
		db.deleteAll();
		Files.write(new File(app().getCacheDir(), "tune.mp4").toPath(), new byte[1000]);
		send(true, item("clip.mp4"), true);
		DownloadItem tune = send(true, item("tune.mp4"), true);
		BfDownloadListActivity a = list();
		ListView lv = a.findViewById(R.id.lv_file);
		lv.performItemClick(null, order(lv).indexOf('t'), 0);
		// Building VideoPlayerActivity from the started intent is what records tune's play.
		// Afterwards entry 1 gives "tc" and then its reverse, "ct".
		Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		assertEquals("tc|ct", sort(a, lv, 1) + "|" + sort(a, lv, 1));

		MainActivity home = home();
		lv = home.findViewById(R.id.lv_file);
		// On the home screen, row 0 shows tune with a play position of 00:00, and tapping it plays
		// from tune's download folder.
		assertEquals("tune.mp4|" + string(R.string.video_look) + " : 00:00",
				text(row(lv, 0), R.id.tv_folder_name) + "|" + text(row(lv, 0), R.id.tv_folder_info));
		lv.performItemClick(null, 0, 0);
		WebItem played = (WebItem) shadowOf(home).getNextStartedActivity().getSerializableExtra("item");
		assertEquals(tune.getFileDir(), played.getParent());
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type clears the active network; any other type installs a connected network
		// of that type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Taps the drawer's first entry; the dialog it shows, if any. */
	private static PlayerApkDownloadDialog drawerZero(MainActivity a) {
		((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(a.findViewById(R.id.navigation_drawer), false);
		((ListView) a.findViewById(R.id.lv_navigation_drawer)).performItemClick(null, 0, 0);
		// The drawer is opened without animation and its first entry is tapped; the method returns
		// the download dialog if one is showing.
		TestSupport.settle(0);
		return TestSupport.dialog(a, PlayerApkDownloadDialog.class);
	}

	@Test
	public void drawerGetsTheOnlineApp() {
		MainActivity a = home();
		network(ConnectivityManager.TYPE_WIFI);
		PlayerApkDownloadDialog d = drawerZero(a);
		// On Wi-Fi and on mobile data the dialog shows different texts. OK sends ACTION_START with
		// an APK-type item.
		assertEquals(string(R.string.download_baofeng_apk_dialog_text), text(d.getView(), R.id.tv_dialog_download_baofeng_app_text));
		d.dismiss();
		network(ConnectivityManager.TYPE_MOBILE);
		d = drawerZero(a);
		assertEquals(string(R.string.download_baofeng_apk_dialog_text_in3G), text(d.getView(), R.id.tv_dialog_download_baofeng_app_text));
		d.getView().findViewById(R.id.tv_btn_ok).performClick();
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(DownloadServiceHelper.ACTION_START, service.getAction());
		DownloadItem item = service.getParcelableExtra(DownloadServiceHelper.EXTRA_ITEM);
		assertEquals(DownloadItem.TYPE_APK, item.getDownloadType());
		Robolectric.buildService(DownloadManager.class, service).create().get().onStartCommand(service, 0, 1);
		TestSupport.until(() -> shadowOf(app()).peekNextStartedActivity() != null);
		// Once the service has run the item, an activity is started with the APK MIME type, and
		// the stored file holds the 1000 served bytes.
		assertEquals("application/vnd.android.package-archive", shadowOf(app()).getNextStartedActivity().getType());
		assertEquals(1000, new File(db.findItem(item.getHttpUrl(), "1").getChildTasks().get(0).getPath()).length());

		network(-1);
		drawerZero(a);
		// Without a network, only a toast is shown.
		assertEquals(string(R.string.download_baofeng_apk_no_network), TestSupport.toast());

		ComponentName online = new ComponentName("com.lorririx.smart", "com.lorririx.smart.Home");
		PackageInfo info = new PackageInfo();
		info.packageName = online.getPackageName();
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		pm.installPackage(info);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addActivityIfNotPresent(online);
		pm.addIntentFilterForActivity(online, filter);
		drawerZero(a);
		// Once a package with a launcher activity is installed, the same entry launches it
		// directly.
		assertEquals(online, shadowOf(a).getNextStartedActivity().getComponent());
	}
}
