/*
 * Runs the home screen once under Robolectric with native graphics and reports what a user would
 * see. start() mounts emulated storage, grants the storage permissions and can copy a video tree
 * in, then builds MainActivity through its lifecycle. It then pumps the main looper so the first
 * scan can post its results. Finally it prints the toolbar title and each list row's visible
 * texts, gathered by the recursive texts() helper, and renders the decor view into
 * target/home.png. copy() and texts() are plain recursive walks that only start() calls.
 */
package com.lorririx.localplayer;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorririx.localplayer.activity.MainActivity;
import com.zhaopian.film.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android would, under Robolectric as its host: mounts the emulated
 * storage (with the videos of -Dvideos=DIR copied in), creates the application and MainActivity,
 * lets the first scan finish, prints the home screen's texts and writes target/home.png.
 * Run: mvn -B -ntp test -Dtest=AppStart [-Dvideos=DIR]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Mounting storage and granting both permissions come before the activity is built, so
		// anything it does during setup() finds mounted, readable storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The tree lands under the storage root in a folder named after the source directory; for
		// example -Dvideos=/tmp/clips gives <storage>/clips/.... An unset property, or one that is
		// not a directory, is skipped silently.
		String videos = System.getProperty("videos");
		if (videos != null && new File(videos).isDirectory()) {
			copy(new File(videos), new File(Environment.getExternalStorageDirectory(), new File(videos).getName()));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Fifty rounds of idling the main looper, with a 100 ms sleep each, give background work
		// about five seconds to post back. Each idle runs whatever reached the main thread since
		// the previous round.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		System.out.println("title: " + toolbar.getTitle());
		ListView list = activity.findViewById(R.id.lv_file);
		for (int i = 0; i < list.getCount(); i++) {
			// Passing a null convertView makes the adapter inflate a fresh row for each position,
			// so the printed texts come from the adapter's data and not from rows already laid out
			// on screen.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("row " + i + ": " + texts(row).trim());
		}
		// An EXACTLY 1080x1920 measure and layout gives the decor view a fixed size; an unmeasured
		// view would have no size and would draw into nothing.
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A relative path, resolved against the JVM's working directory.
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	/**
	 * Depth-first concatenation: each visible TextView contributes its text plus " | ", a hidden
	 * one contributes nothing, and a ViewGroup contributes its children's texts in child order.
	 * Any other view yields "".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " | " : "";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static void copy(File from, File to) throws Exception {
		// Files.copy is called without options, so it throws if a target file already exists.
		to.mkdirs();
		for (File f : from.listFiles()) {
			if (f.isDirectory()) {
				copy(f, new File(to, f.getName()));
			} else {
				Files.copy(f.toPath(), new File(to, f.getName()).toPath());
			}
		}
	}
}
