package com.lorririx.localplayer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.lorririx.smart.scan.core.ScanPermission;
import com.zhaopian.film.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the tests: the host's storage, its looper and what the screen shows. */
public final class TestSupport {

	private TestSupport() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Mounts the emulated storage and grants the storage permissions, as a device would. */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Puts a file of the given size at a path relative to the storage root. */
	public static File file(String relPath, int size) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), relPath);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		return f;
	}

	/** Runs the media scan of the primary storage and waits for its broadcast. */
	public static void scan() {
		final AtomicBoolean done = new AtomicBoolean();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				done.set(true);
			}
		};
		IntentFilter filter = new IntentFilter("com.lorririx.local.scan.action");
		filter.addAction("com.lorririx.local.scan.exception.action");
		app().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		assertTrue(ScanPermission.scan(app(), 1, null));
		until(done);
		app().unregisterReceiver(receiver);
	}

	/** Lets the main looper and the background threads run until the flag is set (10 s at most). */
	public static void until(AtomicBoolean flag) {
		for (int i = 0; i < 200 && !flag.get(); i++) {
			settle(50);
		}
		assertTrue("timed out", flag.get());
	}

	/** Lets the main looper and the background threads run until the condition holds (10 s at most). */
	public static void until(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			settle(50);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Opens the home screen's drawer and taps its row at the position. */
	public static void drawer(Activity home, int position) {
		((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(home.findViewById(R.id.navigation_drawer), false);
		ListView list = home.findViewById(R.id.lv_navigation_drawer);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Runs the main looper's work, giving background threads the given time. */
	public static void settle(long millis) {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String string(int resId) {
		return app().getString(resId);
	}

	/** The platform dialog fragment the activity shows under its class name. */
	@SuppressWarnings("unchecked")
	public static <T> T dialog(Activity activity, Class<T> cls) {
		return (T) activity.getFragmentManager().findFragmentByTag(cls.getName());
	}
}
