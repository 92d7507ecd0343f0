package com.lorririx.localplayer;

import android.app.Application;

import com.lorririx.localplayer.playback.PasswordHasher;

/**
 * The application (named in the manifest). It keeps itself reachable for code without a context.
 */
public class LocalPlayerApplication extends Application {
	private static LocalPlayerApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * The running application, or null before it was created.
	 */
	public static LocalPlayerApplication getInstance() {
		return instance;
	}

	/**
	 * The key the player's compressed libraries are checked with: the hash of the installed
	 * package name, which PlaySettings.checkCompressKey accepts for this package only.
	 */
	public String getCompressKey() {
		return PasswordHasher.hash(getPackageName());
	}
}
