package com.lorririx.localplayer.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.IBinder;

import com.lorririx.smart.common.data.prefs.CodecPreferenceKey;
import com.lorririx.smart.common.data.prefs.CommonPreferences;
import com.lorririx.smart.common.util.LogUtil;

/**
 * The hardware decoding check that MainActivity starts once: it records OMX_CODEC_STATUE as 1 when
 * the device has a hardware video decoder ("OMX." codecs other than Google's software ones), else
 * 0, and stops.
 */
public class OmxAutoTestService extends Service {
	private static final String TAG = "OmxAutoTestService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int decoders = countHardwareVideoDecoders();
		LogUtil.info(TAG, "hardware video decoders: " + decoders);
		CommonPreferences.getInstance(getApplicationContext())
				.putInt(CodecPreferenceKey.OMX_CODEC_STATUE, decoders > 0 ? 1 : 0);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private static int countHardwareVideoDecoders() {
		int count = 0;
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
			String name = info.getName();
			if (info.isEncoder() || !name.startsWith("OMX.") || name.startsWith("OMX.google.")) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				if (type.startsWith("video/")) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
