package com.lorririx.smart.playsdk.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorririx.smart.dl.core.listener.DownloadListener;
import com.lorririx.smart.dl.database.DownloadDatabase;
import com.lorririx.smart.dl.domain.ChildDownloadItem;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.zhaopian.film.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download service. Started with DownloadServiceHelper's intents it downloads an item's url over
 * HTTP on a thread of its own into DownloadServiceHelper.getDownloadDir, keeps the record and its
 * file in DownloadDatabase, and moves it through downloading (2) to done (4), or error (5); a pause
 * stops it at paused (3), and a later start continues the file with a Range request. Bound clients
 * register DownloadListeners through the DownloadBinder and hear progress and state on the main
 * thread, each event with a copy of the item as it was then.
 */
public class DownloadManager extends Service {

	private static final String TAG = "DownloadManager";
	/** The local playlist the engine writes into a finished video download's folder. */
	public static final String PLAYLIST = "modified_playlist.m3u8";
	private static final int BUFFER_SIZE = 16 * 1024;
	/** Without a known length progress is reported every this many bytes. */
	private static final int PROGRESS_STEP = 256 * 1024;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	/** Running downloads by item (url and seq); touched on the main thread only. */
	private final Map<DownloadItem, DownloadTask> tasks = new HashMap<DownloadItem, DownloadTask>();
	private final DownloadBinder binder = new DownloadBinder();
	private DownloadDatabase database;
	private int lastStartId;
	private boolean destroyed;

	/**
	 * What bound clients can do.
	 */
	public class DownloadBinder extends Binder {

		public void addListener(DownloadListener listener) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		public void removeListener(DownloadListener listener) {
			listeners.remove(listener);
		}

		/**
		 * @return a copy of the service's item for this download (same url and seq) while it runs, else null
		 */
		public DownloadItem findItem(DownloadItem item) {
			DownloadTask task = item == null ? null : tasks.get(item);
			return task == null ? null : snapshot(task.item);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		database = DownloadDatabase.getInstance(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// No client is bound any more, so nobody is left to hear.
		listeners.clear();
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		String action = intent == null ? null : intent.getAction();
		DownloadItem item = intent == null ? null : intent.getParcelableExtra(DownloadServiceHelper.EXTRA_ITEM);
		if (item != null && DownloadServiceHelper.ACTION_START.equals(action)) {
			start(item);
		} else if (item != null && DownloadServiceHelper.ACTION_PAUSE.equals(action)) {
			pause(item);
		} else {
			resumeUnfinished();
		}
		stopIfIdle();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		// The threads stop at their next read and keep their records as paused.
		for (DownloadTask task : tasks.values()) {
			task.paused = true;
		}
		listeners.clear();
		super.onDestroy();
	}

	/**
	 * Starts the download, or continues the stored record of the same url and seq; a finished one
	 * is downloaded anew.
	 */
	private void start(DownloadItem request) {
		DownloadTask running = tasks.get(request);
		if (running != null) {
			// A pause that is still stopping the thread is followed by a new run.
			if (running.paused) {
				running.restart = true;
			}
			return;
		}
		DownloadItem item = database.findItem(request.getHttpUrl(), request.getSeq());
		if (item == null) {
			// The service works on its own copy, never on the caller's object.
			item = snapshot(request);
			item.setId(0);
			if (item.getCreateTime() == 0) {
				item.setCreateTime(System.currentTimeMillis());
			}
		} else {
			if (request.getTitle() != null) {
				item.setTitle(request.getTitle());
			}
			item.setApkInstallType(request.getApkInstallType());
			item.setApkDownloadType(request.getApkDownloadType());
			if (item.getDownloadState() == DownloadItem.STATE_DONE) {
				for (ChildDownloadItem child : item.getChildTasks()) {
					if (child.getPath() != null) {
						new File(child.getPath()).delete();
					}
				}
				item.getChildTasks().clear();
				item.setDownloadedSize(0);
				item.setTotalSize(0);
			}
		}
		item.setDownloadState(DownloadItem.STATE_WAITING);
		database.saveItem(item);
		DownloadTask task = new DownloadTask(item);
		tasks.put(item, task);
		new Thread(task, "download-" + item.getId()).start();
	}

	private void pause(DownloadItem request) {
		DownloadTask running = tasks.get(request);
		if (running != null) {
			running.paused = true;
			running.restart = false;
			return;
		}
		DownloadItem stored = database.findItem(request.getHttpUrl(), request.getSeq());
		if (stored != null && (stored.getDownloadState() == DownloadItem.STATE_WAITING
				|| stored.getDownloadState() == DownloadItem.STATE_DOWNLOADING)) {
			stored.setDownloadState(DownloadItem.STATE_PAUSED);
			database.saveItem(stored);
			notifyState(stored);
		}
	}

	/**
	 * Records left waiting or downloading were cut off when the process ended; they go on.
	 */
	private void resumeUnfinished() {
		for (DownloadItem item : database.getItemsInState(DownloadItem.STATE_WAITING, DownloadItem.STATE_DOWNLOADING)) {
			start(item);
		}
	}

	private void stopIfIdle() {
		if (tasks.isEmpty() && !destroyed) {
			stopSelf(lastStartId);
		}
	}

	private void notifyProgress(DownloadItem item) {
		for (DownloadListener listener : listeners) {
			listener.onProgress(item);
		}
	}

	private void notifyState(DownloadItem item) {
		for (DownloadListener listener : listeners) {
			listener.onStateChanged(item);
		}
	}

	/**
	 * Back on the main thread after a run: tell the listeners, install what the service installs (an
	 * apk of install type INSTALL_BY_SERVICE, or one no bound client is watching), start again when
	 * asked to during a pause.
	 */
	private void onTaskEnded(DownloadTask task) {
		tasks.remove(task.item);
		DownloadItem item = task.item;
		notifyState(snapshot(item));
		if (item.getDownloadType() == DownloadItem.TYPE_APK
				&& (item.getApkInstallType() == DownloadItem.INSTALL_BY_SERVICE || listeners.isEmpty())) {
			if (item.getDownloadState() == DownloadItem.STATE_DONE && !item.getChildTasks().isEmpty()) {
				DownloadServiceHelper.openInstaller(this, new File(item.getChildTasks().get(0).getPath()));
			} else if (item.getDownloadState() == DownloadItem.STATE_ERROR) {
				Toast.makeText(this, getString(R.string.download_failed, item.getTitle()), Toast.LENGTH_SHORT).show();
			}
		}
		if (task.restart && !destroyed) {
			start(item);
		}
		stopIfIdle();
	}

	/**
	 * One run of one item's download on its own thread.
	 */
	private class DownloadTask implements Runnable {
		final DownloadItem item;
		volatile boolean paused;
		/** Main thread only: start again once this run has stopped. */
		boolean restart;

		DownloadTask(DownloadItem item) {
			this.item = item;
		}

		@Override
		public void run() {
			int end;
			try {
				end = download();
			} catch (IOException e) {
				Log.w(TAG, "download failed: " + item.getHttpUrl(), e);
				end = DownloadItem.STATE_ERROR;
			}
			item.setDownloadState(end);
			if (end == DownloadItem.STATE_DONE && item.getDownloadType() != DownloadItem.TYPE_APK) {
				writePlaylist(item);
			}
			database.saveItem(item);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onTaskEnded(DownloadTask.this);
				}
			});
		}

		/**
		 * @return the state the run ends in, done or paused
		 */
		private int download() throws IOException {
			if (TextUtils.isEmpty(item.getHttpUrl())) {
				throw new IOException("no url");
			}
			File dir = new File(DownloadServiceHelper.getDownloadDir(DownloadManager.this, item));
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			item.setFileDir(dir.getAbsolutePath());
			if (item.getChildTasks().isEmpty()) {
				ChildDownloadItem child = new ChildDownloadItem();
				child.setSeq(1);
				child.setUrl(item.getHttpUrl());
				child.setFileName(fileNameOf(item));
				child.setPath(new File(dir, child.getFileName()).getAbsolutePath());
				item.getChildTasks().add(child);
			}
			item.setDownloadState(DownloadItem.STATE_DOWNLOADING);
			database.saveItem(item);
			postState();
			if (paused) {
				return DownloadItem.STATE_PAUSED;
			}
			return fetch(item.getChildTasks().get(0));
		}

		private int fetch(ChildDownloadItem child) throws IOException {
			File file = new File(child.getPath());
			long have = file.isFile() ? file.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(child.getUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			InputStream in = null;
			OutputStream out = null;
			try {
				int code = conn.getResponseCode();
				long length = contentLength(conn);
				long total;
				boolean append;
				if (code == HttpURLConnection.HTTP_PARTIAL && have > 0) {
					append = true;
					total = length < 0 ? -1 : have + length;
				} else if (code == HttpURLConnection.HTTP_OK) {
					// The server sent the whole file: start over.
					append = false;
					have = 0;
					total = length;
				} else if (code == 416 && have > 0 && have == child.getTotalSize()) {
					// Nothing is left to fetch.
					setSizes(child, have, have);
					return DownloadItem.STATE_DONE;
				} else {
					if (code == 416) {
						file.delete();
					}
					throw new IOException("HTTP " + code + " for " + child.getUrl());
				}
				setSizes(child, have, total);
				in = conn.getInputStream();
				out = new FileOutputStream(file, append);
				byte[] buffer = new byte[BUFFER_SIZE];
				long done = have;
				long lastReported = -1;
				int n;
				while (!paused && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					setSizes(child, done, total);
					long mark = total > 0 ? done * 100 / total : done / PROGRESS_STEP;
					if (mark != lastReported) {
						lastReported = mark;
						postProgress();
					}
				}
				if (paused) {
					return DownloadItem.STATE_PAUSED;
				}
				if (total >= 0 && done < total) {
					throw new IOException("connection closed at " + done + " of " + total);
				}
				setSizes(child, done, done);
				postProgress();
				return DownloadItem.STATE_DONE;
			} finally {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
						// The data is already written.
					}
				}
				conn.disconnect();
			}
		}

		private void setSizes(ChildDownloadItem child, long done, long total) {
			child.setDownloadedSize((int) done);
			child.setTotalSize(total < 0 ? 0 : (int) total);
			item.setDownloadedSize((int) done);
			item.setTotalSize(total < 0 ? 0 : (int) total);
		}

		private void postProgress() {
			final DownloadItem now = snapshot(item);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyProgress(now);
				}
			});
		}

		private void postState() {
			final DownloadItem now = snapshot(item);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyState(now);
				}
			});
		}
	}

	/**
	 * Listeners get the item as it was when the event happened, not the one the thread goes on
	 * changing.
	 */
	private static DownloadItem snapshot(DownloadItem item) {
		Parcel parcel = Parcel.obtain();
		try {
			item.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return DownloadItem.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	private static long contentLength(HttpURLConnection conn) {
		String value = conn.getHeaderField("Content-Length");
		try {
			return value == null ? -1 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * @return the url's last path segment, else the title (with .apk for an apk)
	 */
	private static String fileNameOf(DownloadItem item) {
		String path = item.getHttpUrl();
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		try {
			name = URLDecoder.decode(name, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// Kept as it came.
		}
		name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
		if (name.isEmpty()) {
			name = (item.getTitle() == null ? "download" : item.getTitle().replaceAll("[\\\\/:*?\"<>|\\s]+", "_"))
					+ (item.getDownloadType() == DownloadItem.TYPE_APK ? ".apk" : "");
		}
		return name;
	}

	/**
	 * Writes the local playlist that playback opens (folder/modified_playlist.m3u8) over the files.
	 */
	private static void writePlaylist(DownloadItem item) {
		StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
		for (ChildDownloadItem child : item.getChildTasks()) {
			m3u8.append("#EXTINF:-1,\n").append(child.getFileName()).append('\n');
		}
		m3u8.append("#EXT-X-ENDLIST\n");
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(new File(item.getFileDir(), PLAYLIST)), "UTF-8");
			try {
				writer.write(m3u8.toString());
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "no playlist for " + item.getFileDir(), e);
		}
	}
}
