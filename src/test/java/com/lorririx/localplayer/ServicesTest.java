/*
 * Drives the feedback, about and Wi-Fi upload screens end to end under Robolectric, against a
 * ReplacementServer that listens on port 8765, is started before each test and is stopped after
 * it. home() builds MainActivity and waits until its first scan is recorded as successful, so
 * drawer taps and list checks see a loaded screen. next() takes the intent the previous screen
 * launched and builds the target activity from it, so its extras carry over. Network work runs off
 * the main thread, so results are awaited with until() instead of being checked at once.
 */
package com.lorririx.localplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorririx.localplayer.activity.AboutActivity;
import com.lorririx.localplayer.activity.FeedbackActivity;
import com.lorririx.localplayer.activity.MainActivity;
import com.lorririx.localplayer.fragment.ContactInfoDialog;
import com.lorririx.localplayer.httpserver.activity.WifiMainActivity;
import com.lorririx.localplayer.playback.FeedbackHelper;
import com.lorririx.server.ReplacementServer;
import com.lorririx.smart.common.data.prefs.CommonPreferenceKey;
import com.lorririx.smart.common.data.prefs.CommonPreferences;
import com.lorririx.smart.domain.FileListItem;
import com.zhaopian.film.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import static com.lorririx.localplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * The port must match the one passed to ReplacementServer.start in setUp.
	 */
	private static final String BASE = "http://127.0.0.1:8765/";
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		mountStorage();
		server = ReplacementServer.start(Files.createTempDirectory("srv").toFile(), 8765);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static MainActivity home() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Later steps rely on the launch scan having finished; this preference flag marks that.
		until(() -> CommonPreferences.getInstance(home).getBoolean(CommonPreferenceKey.IS_SCAN_SUCCESS, false));
		return home;
	}

	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each launch can
		// be taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/**
	 * The request is only sent once the caller reads the response, as in the getResponseCode()
	 * call below.
	 */
	private static HttpURLConnection post(String url, String type, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", type);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
		return conn;
	}

	@Test
	public void feedbackSendContactAndReplies() throws Exception {
		// Seeds a reply for this device before the home screen opens, so the launch check finds it
		// and toasts it.
		String id = FeedbackHelper.getDeviceId(app());
		post(BASE + "reply", "application/x-www-form-urlencoded", ("deviceId=" + id + "&content=Fixed").getBytes())
				.getResponseCode();
		MainActivity home = home();
		until(() -> app().getString(R.string.feedback_new_reply, "Fixed").equals(toast()));
		// Drawer row 2 leads to the feedback screen.
		drawer(home, 2);
		FeedbackActivity screen = next(home, FeedbackActivity.class).get();
		EditText text = screen.findViewById(R.id.feedback_content);
		// Sending with empty content must give the empty-content toast and post nothing.
		screen.findViewById(R.id.feedback_send).performClick();
		assertEquals(string(R.string.feedback_content_empty), toast());
		text.setText("It crashes");
		((EditText) screen.findViewById(R.id.feedback_contact)).setText("me@mail");
		screen.findViewById(R.id.feedback_send).performClick();
		until(() -> string(R.string.feedback_send_success).equals(toast()));
		// The "\A" delimiter makes Scanner return the whole response body as one token.
		String posted = new Scanner(new URL(BASE + "feedback?deviceId=" + id).openStream()).useDelimiter("\\A").next();
		assertTrue(posted, posted.contains("{\"content\":\"It crashes\",\"contact\":\"me@mail\"}"));
		// With the server down the next send must fail and show the failure toast.
		server.stop();
		text.setText("Again");
		screen.findViewById(R.id.feedback_send).performClick();
		until(() -> string(R.string.feedback_send_failed).equals(toast()));
		// The action bar's right button opens the contact info dialog.
		screen.findViewById(R.id.imageButton_actionbar_right).performClick();
		settle(0);
		assertTrue(dialog(screen, ContactInfoDialog.class).isVisible());
	}

	@Test
	public void aboutShowsNameAndVersion() {
		MainActivity home = home();
		// Drawer row 4 leads to the about screen, which must show the app name and the version
		// text formatted with "1.0".
		drawer(home, 4);
		AboutActivity about = next(home, AboutActivity.class).get();
		assertEquals(string(R.string.app_name), ((TextView) about.findViewById(R.id.tv_about_app_name)).getText());
		assertEquals(app().getString(R.string.about_version, "1.0"),
				((TextView) about.findViewById(R.id.tv_about_version)).getText());
	}

	@Test
	public void wifiUploadShowsInHomeList() throws Exception {
		MainActivity home = home();
		int port;
		// Binding port 0 and closing the socket again yields a port that is free for the Wi-Fi
		// server; it is stored under KEY_PORT before the screen opens.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt(WifiMainActivity.KEY_PORT, port).commit();
		shadowOf(home).clickMenuItem(R.id.m_wifi);
		ActivityController<WifiMainActivity> wifi = next(home, WifiMainActivity.class);
		String address = ((TextView) wifi.get().findViewById(R.id.wifi_address)).getText().toString();
		assertTrue(address, address.endsWith(":" + port));
		String url = "http://127.0.0.1:" + port + "/";
		// A hand-built multipart body with boundary XyZ and a 10-byte payload, so the saved file
		// must be exactly 10 bytes long.
		byte[] body = ("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"clip.mp4\"\r\n"
				+ "Content-Type: video/mp4\r\n\r\n0123456789\r\n--XyZ--\r\n").getBytes();
		assertEquals(200, post(url, "multipart/form-data; boundary=XyZ", body).getResponseCode());
		File saved = new File(Environment.getExternalStorageDirectory(), WifiMainActivity.FOLDER_NAME + "/clip.mp4");
		assertEquals(10, saved.length());
		// The upload folder must appear as a row in the home list without any manual rescan.
		until(() -> {
			ListAdapter rows = ((ListView) home.findViewById(R.id.lv_file)).getAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				if (WifiMainActivity.FOLDER_NAME.equals(((FileListItem) rows.getItem(i)).getName())) {
					return true;
				}
			}
			return false;
		});
		// Destroying the Wi-Fi screen must shut its server, so a new connection must throw
		// IOException.
		wifi.pause().stop().destroy();
		try {
			new URL(url).openStream();
			fail("server still up");
		} catch (IOException expected) {
		}
	}
}
