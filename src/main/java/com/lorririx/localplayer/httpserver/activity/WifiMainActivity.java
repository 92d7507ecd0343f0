package com.lorririx.localplayer.httpserver.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorririx.localplayer.activity.BaseFragmentActivity;
import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.scan.core.ScanPermission;
import com.zhaopian.film.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Wi-Fi transfer: while this screen exists an HTTP server on the port of the "wifi_transfer_port"
 * setting serves an upload page. Each uploaded file is saved into WifiTransfer/ of the external
 * storage and a rescan is started, so the file shows in the home list.
 */
public class WifiMainActivity extends BaseFragmentActivity {
	private static final String TAG = "WifiMainActivity";
	/** The setting (default SharedPreferences) that holds the server port. */
	public static final String KEY_PORT = "wifi_transfer_port";
	public static final int DEFAULT_PORT = 12345;
	/** The folder in the external storage that receives the uploads. */
	public static final String FOLDER_NAME = "WifiTransfer";

	private TextView addressView;
	private TextView statusView;
	private UploadServer server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi);
		setImmerseLayout(findViewById(R.id.toolbar));
		initBackButton();
		setTitleBar(R.string.wifi_title);
		addressView = (TextView) findViewById(R.id.wifi_address);
		statusView = (TextView) findViewById(R.id.wifi_status);
		startServer();
	}

	private void startServer() {
		int port = PreferenceManager.getDefaultSharedPreferences(this).getInt(KEY_PORT, DEFAULT_PORT);
		server = new UploadServer(port);
		try {
			server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			addressView.setText("http://" + getWifiAddress() + ":" + port);
		} catch (IOException e) {
			LogUtil.info(TAG, "server start failed on port " + port + ": " + e);
			server = null;
			addressView.setText("");
			statusView.setText(getString(R.string.wifi_start_failed, port));
		}
	}

	/** The Wi-Fi address in dotted form, or the loopback address when there is no Wi-Fi address. */
	private String getWifiAddress() {
		int ip = 0;
		try {
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wm != null && wm.getConnectionInfo() != null) {
				ip = wm.getConnectionInfo().getIpAddress();
			}
		} catch (SecurityException e) {
			LogUtil.info(TAG, "no Wi-Fi state: " + e);
		}
		if (ip == 0) {
			return "127.0.0.1";
		}
		// The int holds the address little-endian: the first byte is the lowest.
		return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff,
				(ip >> 24) & 0xff);
	}

	/** Called on the UI thread after a file was saved: shows it and starts the rescan. */
	private void onFileReceived(File file) {
		if (!isDestroyed()) {
			statusView.setText(getString(R.string.wifi_received, file.getName()));
		}
		new Rescan(getApplicationContext()).run();
	}

	/**
	 * Starts the rescan of the storage. While another scan of it is still running (it may have
	 * passed the folder already) the start is refused: then it is tried again a little later.
	 */
	private static class Rescan implements Runnable {
		private static final int RETRY_DELAY_MS = 2000;
		private static final int MAX_TRIES = 30;
		private final Context context;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private int tries;

		Rescan(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			if (ScanPermission.scan(context, ScanPermission.MEDIA_VIDEO, null)) {
				return;
			}
			if (++tries < MAX_TRIES) {
				handler.postDelayed(this, RETRY_DELAY_MS);
			} else {
				LogUtil.info(TAG, "rescan could not start");
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (server != null) {
			server.stop();
			server = null;
		}
		super.onDestroy();
	}

	/** GET / gives the upload form, POST / with a multipart file stores the file. */
	private class UploadServer extends NanoHTTPD {

		UploadServer(int port) {
			super(port);
		}

		@Override
		public Response serve(IHTTPSession session) {
			if (!"/".equals(session.getUri())) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
			}
			if (Method.GET.equals(session.getMethod())) {
				return page(Response.Status.OK, null);
			}
			if (Method.POST.equals(session.getMethod())) {
				return receive(session);
			}
			return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "Method not allowed");
		}

		private Response receive(IHTTPSession session) {
			Map<String, String> files = new HashMap<String, String>();
			try {
				session.parseBody(files);
			} catch (Exception e) {
				LogUtil.info(TAG, "upload not read: " + e);
				return page(Response.Status.BAD_REQUEST, getString(R.string.wifi_page_failed));
			}
			// NanoHTTPD keeps each part in a temporary file (removed after this call) and puts the
			// part's original file name into the parameters under the same field name.
			Map<String, List<String>> params = session.getParameters();
			File saved = null;
			for (Map.Entry<String, String> entry : files.entrySet()) {
				List<String> names = params.get(entry.getKey());
				// Some browsers send the whole client path: only its last part is kept.
				String name = names == null || names.isEmpty() ? null
						: new File(names.get(0).replace('\\', '/')).getName();
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				try {
					saved = save(new File(entry.getValue()), name);
				} catch (IOException e) {
					LogUtil.info(TAG, "upload not saved: " + e);
					return page(Response.Status.INTERNAL_ERROR, getString(R.string.wifi_page_failed));
				}
				final File received = saved;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onFileReceived(received);
					}
				});
			}
			if (saved == null) {
				return page(Response.Status.BAD_REQUEST, getString(R.string.wifi_page_no_file));
			}
			return page(Response.Status.OK, getString(R.string.wifi_page_saved, saved.getName()));
		}

		private File save(File source, String name) throws IOException {
			File dir = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			File target = new File(dir, name);
			InputStream in = new FileInputStream(source);
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buf = new byte[64 * 1024];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return target;
		}

		private Response page(Response.IStatus status, String message) {
			StringBuilder html = new StringBuilder();
			html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
					.append(Html.escapeHtml(getString(R.string.wifi_title)))
					.append("</title></head><body><h2>")
					.append(Html.escapeHtml(getString(R.string.wifi_page_heading)))
					.append("</h2>");
			if (message != null) {
				html.append("<p>").append(Html.escapeHtml(message)).append("</p>");
			}
			html.append("<form method=\"post\" action=\"/\" enctype=\"multipart/form-data\">")
					.append("<input type=\"file\" name=\"file\"> <input type=\"submit\" value=\"")
					.append(Html.escapeHtml(getString(R.string.wifi_page_upload)))
					.append("\"></form></body></html>");
			return newFixedLengthResponse(status, MIME_HTML + "; charset=utf-8", html.toString());
		}
	}
}
