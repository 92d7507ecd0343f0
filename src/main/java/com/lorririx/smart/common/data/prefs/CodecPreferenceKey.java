package com.lorririx.smart.common.data.prefs;

/**
 * Keys of the hardware decoder (OMX) check results kept in CommonPreferences.
 */
public final class CodecPreferenceKey {

	/** Int: the omx_codec_versoncode the last check ran for. */
	public static final String OMX_CODEC_VERSION_CODE = "omx_codec_version_code";

	/** Int: -1 not checked, 0 hardware decoding not usable, 1 usable. */
	public static final String OMX_CODEC_STATUE = "omx_codec_statue";

	/** Boolean: true once the decoder test service has been started. */
	public static final String OMX_CODEC_IS_TEST = "omx_codec_is_test";

	private CodecPreferenceKey() {
	}
}
