package com.lorririx.localplayer.dialog;

/**
 * Receives the choice made in {@link RankPopupWindow}.
 */
public interface PopMsgListener {
	/**
	 * @param position the chosen entry of the rank menu
	 * @param flag     the entry's new checked state: choosing the same entry again flips it
	 */
	void onPopMsg(int position, boolean flag);
}
