package com.lorririx.smart.common.util;

/**
 * Where the sort popup is placed; filled by PopupPositionHelper.
 */
public class RankInfo {

	private int offset;

	/**
	 * The screen width in pixels: RankPopupWindow takes half of it as its width, derives its height
	 * from it and uses it as the horizontal offset from the anchor.
	 */
	public int getOffset() {
		return offset;
	}

	void setOffset(int offset) {
		this.offset = offset;
	}
}
