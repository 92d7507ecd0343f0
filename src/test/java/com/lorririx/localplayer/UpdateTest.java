/*
 * Runs the app's update check and APK download against a ReplacementServer that serves the temp
 * folder where offer() writes update.json. AsyncTask work goes to a PausedExecutorService, so a
 * check started by launch, by drawer row 1 or by UpdateView.checkVersion runs only when answer()
 * calls runAll(); this lets tests see the loading state in between. Downloads run in a
 * DownloadManager service built by Robolectric, and deliver() hands it the start intents that
 * Robolectric only records. Preferences such as AUTO_UPDATE_DELAY carry state from one check to
 * the next within a test.
 */
package com.lorririx.localplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorririx.localplayer.activity.MainActivity;
import com.lorririx.localplayer.dialog.LoadingDialog;
import com.lorririx.localplayer.dialog.UpdateDialog;
import com.lorririx.localplayer.update.UpdateView;
import com.lorririx.localplayer.widget.FixedViewFlipper;
import com.lorririx.server.ReplacementServer;
import com.lorririx.smart.common.data.prefs.CommonPreferenceKey;
import com.lorririx.smart.common.data.prefs.CommonPreferences;
import com.lorririx.smart.common.storage.prefs.PreferenceKey;
import com.lorririx.smart.dl.database.DownloadDatabase;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.lorririx.smart.playsdk.download.DownloadManager;
import com.lorririx.smart.playsdk.download.DownloadServiceHelper;
import com.zhaopian.film.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.lorririx.localplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final PausedExecutorService checks = new PausedExecutorService();
	private File folder;
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		mountStorage();
		// Every AsyncTask started from here on queues on checks instead of running at once.
		ShadowPausedAsyncTask.overrideExecutor(checks);
		folder = Files.createTempDirectory("update").toFile();
		server = ReplacementServer.start(folder, 8765);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void offer(int version, int type, int lines) throws Exception {
		String log = "\"a\"" + new String(new char[lines - 1]).replace("\0", ",\"b\"");
		Files.write(new File(folder, "update.json").toPath(), ("{\"versionCode\":" + version + ",\"title\":\"T"
				+ version + "\",\"upgradeType\":" + type + ",\"file\":\"p.apk\",\"changeLog\":[" + log + "]}").getBytes());
	}

	/** Lets the pending version checks answer; returns the update dialog then shown. */
	private UpdateDialog answer(Activity a) {
		checks.runAll();
		settle(0);
		return dialog(a, UpdateDialog.class);
	}

	private UpdateDialog check(Activity a, boolean silent) {
		// Dismissing the previous dialog first means the lookup after the check finds only a newly
		// shown dialog, or null.
		UpdateDialog old = dialog(a, UpdateDialog.class);
		if (old != null) {
			old.dismiss();
		}
		new UpdateView(a).checkVersion(silent);
		return answer(a);
	}

	@Test
	public void launchAndDrawerChecks() throws Exception {
		offer(2, 0, 9);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View v = answer(a).getView();
		assertEquals("T2", ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
		ListView log = v.findViewById(R.id.lv_content);
		assertEquals(9, log.getAdapter().getCount());
		// With nine change-log entries the list is given a height of 300.
		assertEquals(300, log.getLayoutParams().height);
		until(() -> CommonPreferences.getInstance(a).getBoolean(CommonPreferenceKey.IS_SCAN_SUCCESS, false));
		// Version 1 is not newer, so the drawer check shows the loading dialog until answered and
		// then the already-newest toast.
		offer(1, 0, 1);
		drawer(a, 1);
		settle(0);
		assertNotNull(dialog(a, LoadingDialog.class));
		answer(a);
		assertNull(dialog(a, LoadingDialog.class));
		assertEquals(string(R.string.update_has_been_new_version), toast());
		// With the server stopped the answered check ends in the network error toast.
		server.stop();
		drawer(a, 1);
		answer(a);
		assertEquals(string(R.string.dialog_update_net_error), toast());
		// With no active network the error toast appears at once, without any check being queued
		// or run.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(a.getMainLooper()).idle();
		ShadowToast.reset();
		drawer(a, 1);
		assertEquals(string(R.string.dialog_update_net_error), toast());
	}

	@Test
	public void forcedUpdateErrorPauseContinueInstall() throws Exception {
		offer(2, 1, 1);
		// Binding to DownloadManager returns this instance's binder, so the dialog and the test
		// drive the same service.
		DownloadManager service = Robolectric.buildService(DownloadManager.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), DownloadManager.class),
				service.onBind(null));
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View v = check(a, true).getView();
		TextView ok = v.findViewById(R.id.tv_btn_ok);
		TextView content = v.findViewById(R.id.tv_content);
		FixedViewFlipper pages = v.findViewById(R.id.fvf_content);
		// Type 1 is forced: the dialog has no cancel button.
		assertEquals(View.GONE, v.findViewById(R.id.tv_btn_cancel).getVisibility());
		ok.performClick();
		assertEquals(1, pages.getDisplayedChild());
		// p.apk does not exist yet, so this first download fails and the button becomes retry.
		deliver(service);
		until(() -> string(R.string.update_dialog_error_content).equals(content.getText().toString()));
		assertEquals(string(R.string.update_dialog_retry), ok.getText().toString());
		File apk = new File(folder, "p.apk");
		// A 40 MiB file keeps the download running long enough for the pause click to take effect.
		Files.write(apk.toPath(), new byte[40 << 20]);
		ok.performClick();
		v.findViewById(R.id.iv_pause).performClick();
		deliver(service);
		String url = "http://127.0.0.1:8765/files/p.apk";
		until(() -> DownloadDatabase.getInstance(app()).findItem(url, "1").getDownloadState() == DownloadItem.STATE_PAUSED);
		assertEquals(string(R.string.update_dialog_pause_content), content.getText().toString());
		assertEquals(string(R.string.update_dialog_update_continue), ok.getText().toString());
		ok.performClick();
		deliver(service);
		// Continuing finishes the download and must start an install activity with the APK MIME
		// type, show 100% and leave a file as long as the served one.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("100%", ((TextView) v.findViewById(R.id.tv_proggress)).getText().toString());
		String path = DownloadDatabase.getInstance(app()).findItem(url, "1").getChildTasks().get(0).getPath();
		assertEquals(apk.length(), new File(path).length());
		// Exactly one unbind must follow the finished download.
		assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
	}

	private static void deliver(DownloadManager service) {
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
			service.onStartCommand(i, 0, 1);
		}
	}

	@Test
	public void updateDecision() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		offer(1, 0, 1);
		assertNull(check(a, true));
		assertNull(toast());
		offer(2, 0, 1);
		check(a, true).getView().findViewById(R.id.tv_btn_cancel).performClick();
		// The stored delay must be within one minute of now.
		long delay = CommonPreferences.getInstance(a).getLong(PreferenceKey.AUTO_UPDATE_DELAY, 0L);
		assertTrue(System.currentTimeMillis() - delay < 60000);
		CommonPreferences.getInstance(a).setValue(PreferenceKey.AUTO_UPDATE_DELAY, delay - 3600000L);
		assertNull(check(a, true));
		check(a, false).getView().findViewById(R.id.tv_btn_ok).performClick();
		Intent start = shadowOf(app()).getNextStartedService();
		DownloadItem item = start.getParcelableExtra(DownloadServiceHelper.EXTRA_ITEM);
		assertEquals("http://127.0.0.1:8765/files/p.apk", item.getHttpUrl());
		Files.write(new File(folder, "p.apk").toPath(), new byte[10]);
		Robolectric.buildService(DownloadManager.class).create().get().onStartCommand(start, 0, 1);
		until(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(app()).getNextStartedActivity().getType());
		offer(2, 1, 1);
		UpdateDialog forced = check(a, true);
		assertFalse(forced.isCancelable());
		forced.getView().findViewById(R.id.tv_btn_ok).performClick();
		forced.dismiss();
		settle(0);
		assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
		CommonPreferences.getInstance(a).setValue(PreferenceKey.AUTO_UPDATE_DELAY, delay - 8 * 86400000L);
		offer(2, 0, 1);
		assertNotNull(check(a, true));
	}
}
