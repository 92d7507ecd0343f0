package com.lorririx.smart.play.codec;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.Locale;

/**
 * Checks what the player can use: the CPU, a hardware decoder, and whether a path is a stream.
 */
public final class PlayPathChecker {

	private static final String[] SUPPORTED_ABIS = {"arm64-v8a", "armeabi-v7a", "x86", "x86_64"};

	private static final String[] ONLINE_SCHEMES = {"http://", "https://", "rtsp://", "rtmp://", "mms://"};

	private static final String VIDEO_AVC = "video/avc";

	private PlayPathChecker() {
	}

	/**
	 * True when the device runs one of the ABIs the player's decoder is built for.
	 */
	public static boolean isCpuSupported() {
		for (String abi : Build.SUPPORTED_ABIS) {
			for (String supported : SUPPORTED_ABIS) {
				if (supported.equals(abi)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when hardware decoding can be tried: a hardware H.264 decoder is in the system's codec
	 * list.
	 */
	public static boolean isDeviceSupported(Context context) {
		MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
		for (MediaCodecInfo info : infos) {
			if (!info.isEncoder() && isHardware(info) && supportsType(info, VIDEO_AVC)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for a network stream (http, https, rtsp, rtmp or mms URL), false for a local path.
	 */
	public static boolean isOnlinePath(String path) {
		if (path == null) {
			return false;
		}
		String lower = path.trim().toLowerCase(Locale.US);
		for (String scheme : ONLINE_SCHEMES) {
			if (lower.startsWith(scheme)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isHardware(MediaCodecInfo info) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return info.isHardwareAccelerated();
		}
		// Before API 29 the platform's software codecs are known by their name prefix.
		String name = info.getName().toLowerCase(Locale.US);
		return !name.startsWith("omx.google.") && !name.startsWith("c2.android.");
	}

	private static boolean supportsType(MediaCodecInfo info, String mimeType) {
		for (String type : info.getSupportedTypes()) {
			if (type.equalsIgnoreCase(mimeType)) {
				return true;
			}
		}
		return false;
	}
}
