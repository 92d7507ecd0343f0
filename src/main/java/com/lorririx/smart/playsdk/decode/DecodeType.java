package com.lorririx.smart.playsdk.decode;

/**
 * How the player decodes video. The ordinal is what PlayerConfig stores, so the order is fixed.
 */
public enum DecodeType {
	/** Hardware when the device supports it, otherwise software. */
	DECODE_AUTO,
	/** The system (hardware) decoder. */
	DECODE_SYS,
	/** The software decoder. */
	DECODE_SOFT;

	/**
	 * The type with this ordinal; DECODE_AUTO for a value out of range.
	 */
	public static DecodeType fromOrdinal(int ordinal) {
		DecodeType[] types = values();
		if (ordinal < 0 || ordinal >= types.length) {
			return DECODE_AUTO;
		}
		return types[ordinal];
	}
}
