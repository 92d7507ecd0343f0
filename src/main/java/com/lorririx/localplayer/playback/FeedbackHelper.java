package com.lorririx.localplayer.playback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.common.util.NetworkUtil;
import com.lorririx.smart.common.util.ToastUtil;
import com.zhaopian.film.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Asks the feedback server whether the operators answered this device's feedback, and tells the
 * user when the number of replies has grown since the last check.
 */
public class FeedbackHelper {
	private static final String TAG = "FeedbackHelper";
	private static final String PREFS_NAME = "feedback";
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_REPLY_COUNT = "reply_count";
	/** The ANDROID_ID that many old devices share, useless as an identity. */
	private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Keeps a second resume from starting a check while one is still running. */
	private final AtomicBoolean checking = new AtomicBoolean(false);

	public FeedbackHelper(Activity activity) {
		context = activity.getApplicationContext();
	}

	/**
	 * Fetches "replies?deviceId=..." on a background thread. When the server holds more replies than
	 * were seen before, the newest one is toasted on the UI thread; the count is stored either way
	 * so a server that lost its replies starts the counting again. Network errors stay silent.
	 */
	public void checkFeedback() {
		if (!checking.compareAndSet(false, true)) {
			return;
		}
		final String url = context.getString(R.string.server_base_url) + "replies?deviceId="
				+ NetworkUtil.urlEncode(getDeviceId(context));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(NetworkUtil.httpGet(url));
					int count = json.optInt("count", 0);
					JSONArray replies = json.optJSONArray("replies");
					String newest = replies != null && replies.length() > 0
							? replies.optString(replies.length() - 1) : "";
					SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					int seen = prefs.getInt(KEY_REPLY_COUNT, 0);
					if (count != seen) {
						prefs.edit().putInt(KEY_REPLY_COUNT, count).commit();
					}
					if (count > seen) {
						showNewReply(newest);
					}
				} catch (Exception e) {
					LogUtil.debug(TAG, "reply check failed: " + e);
				} finally {
					checking.set(false);
				}
			}
		}, "feedback-replies").start();
	}

	private void showNewReply(final String reply) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(reply)) {
					ToastUtil.showToast(context, R.string.feedback_new_reply_plain);
				} else {
					ToastUtil.showToast(context, context.getString(R.string.feedback_new_reply, reply));
				}
			}
		});
	}

	/**
	 * The id the feedback is filed under: the device's ANDROID_ID, or a random id made once and kept
	 * in the preferences when the device has none.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id) && !BROKEN_ANDROID_ID.equals(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		synchronized (FeedbackHelper.class) {
			id = prefs.getString(KEY_DEVICE_ID, null);
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_DEVICE_ID, id).commit();
			}
		}
		return id;
	}
}
