package com.lorririx.localplayer.dialog;

/**
 * What TwoButtonInputDialog hands to its button callbacks: the text of its input field at the
 * time of the click.
 */
public class DialogInput {

	/**
	 * The input field's text; empty when nothing was typed.
	 */
	public String text;
}
