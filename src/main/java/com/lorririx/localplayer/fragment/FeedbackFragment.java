/*
 * Sends the feedback form to a server and reports the result. A tap on the send button goes
 * through onClick to send, which reads the fields on the UI thread and starts a worker thread.
 * That thread calls the static post and hands the result back through mainHandler. Only that
 * main-thread step touches the views again, and only while the fragment is still added.
 */
package com.lorririx.localplayer.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lorririx.localplayer.playback.FeedbackHelper;
import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.common.util.NetworkUtil;
import com.lorririx.smart.common.util.ToastUtil;
import com.zhaopian.film.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The feedback form: the text, an optional contact and a send button. Sending posts the form to
 * the feedback server ("feedback" under server_base_url) on a background thread and toasts the
 * outcome.
 */
public class FeedbackFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "FeedbackFragment";
	/**
	 * Applies to both the connect timeout and the read timeout, so an unreachable server ends in
	 * failure instead of keeping the button disabled indefinitely.
	 */
	private static final int TIMEOUT_MS = 10000;

	private EditText contentEdit;
	private EditText contactEdit;
	private Button sendButton;
	/**
	 * Bound to the main looper, so the result runnable posted from the worker thread runs on the
	 * UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedback, container, false);
		contentEdit = (EditText) view.findViewById(R.id.feedback_content);
		contactEdit = (EditText) view.findViewById(R.id.feedback_contact);
		sendButton = (Button) view.findViewById(R.id.feedback_send);
		sendButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.feedback_send) {
			send();
		}
	}

	/**
	 * Refuses an empty text, otherwise posts deviceId, content and contact. The button stays
	 * disabled until the answer is in, and a sent text is cleared.
	 */
	private void send() {
		// The application context outlives the fragment, so the result toast can still be shown
		// after the fragment has been detached.
		final Context appContext = getActivity().getApplicationContext();
		// Because of the trim, a text of only spaces counts as empty and is refused.
		final String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(appContext, R.string.feedback_content_empty);
			return;
		}
		final String contact = contactEdit.getText().toString().trim();
		final String url = appContext.getString(R.string.server_base_url) + "feedback";
		final String deviceId = FeedbackHelper.getDeviceId(appContext);
		// Disabled before the thread starts, so a second tap cannot send the same text twice.
		sendButton.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each value is URL-encoded, so a text such as "a&b=c" stays inside the content
				// field.
				final boolean sent = post(url, "deviceId=" + NetworkUtil.urlEncode(deviceId)
						+ "&content=" + NetworkUtil.urlEncode(content) + "&contact=" + NetworkUtil.urlEncode(contact));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(appContext, sent ? R.string.feedback_send_success
								: R.string.feedback_send_failed);
						// The fragment may have left while the request ran, and then its views are
						// no longer shown.
						if (isAdded() && sendButton != null) {
							sendButton.setEnabled(true);
							if (sent) {
								contentEdit.setText("");
							}
						}
					}
				});
			}
		}, "feedback-send").start();
	}

	/** Posts a form-encoded body; true when the server answered 200. */
	private static boolean post(String address, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length comes from the UTF-8 bytes, not the characters: "é" is one character but
			// two bytes.
			byte[] bytes = body.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// Any status other than 200, redirects included, counts as a failure.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			LogUtil.debug(TAG, "feedback post failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
