package com.lorririx.localplayer.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (SharedPreferences "app_settings"): screen rotation, the private-mode
 * password, guard question and folder, and a few state flags. The password and the guard answer
 * are stored exactly as given; callers pass PasswordHasher.hash values.
 */
public class AppSettings {

	private static final String FILE_NAME = "app_settings";
	private static final String KEY_AUTO_ROTATE = "auto_rotate";
	private static final String KEY_PASSWORD = "private_password";
	private static final String KEY_PRIVATE_HIDDEN = "private_hidden";
	private static final String KEY_PRIVATE_FOLDER_NAME = "private_folder_name";
	private static final String KEY_GUARD_QUESTION_INDEX = "guard_question_index";
	private static final String KEY_GUARD_ANSWER = "guard_answer";
	private static final String KEY_QUESTION_SET = "guard_question_set";
	private static final String KEY_RIGHT_ALIGNED = "right_aligned";
	private static final String KEY_SETTINGS_CHANGED = "settings_changed";
	private static final String KEY_APP_RUNNING = "app_running";

	/**
	 * True once the user entered the right password with "remember" checked; lasts for the process.
	 */
	public static boolean passwordVerified = false;

	private static AppSettings sInstance;

	private final Context context;
	private final SharedPreferences prefs;

	private AppSettings(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized AppSettings getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.context != app) {
			sInstance = new AppSettings(app);
		}
		return sInstance;
	}

	/**
	 * Whether the screens follow the sensor (true) or stay portrait (false, the default).
	 */
	public boolean isAutoRotate() {
		return prefs.getBoolean(KEY_AUTO_ROTATE, false);
	}

	public void setAutoRotate(boolean autoRotate) {
		prefs.edit().putBoolean(KEY_AUTO_ROTATE, autoRotate).apply();
	}

	/**
	 * The stored (hashed) private-mode password; "" when none is set.
	 */
	public String getPassword() {
		return prefs.getString(KEY_PASSWORD, "");
	}

	public void setPassword(String password) {
		prefs.edit().putString(KEY_PASSWORD, password == null ? "" : password).apply();
	}

	/**
	 * Whether the private folder is hidden from the home list (default false).
	 */
	public boolean isPrivateHidden() {
		return prefs.getBoolean(KEY_PRIVATE_HIDDEN, false);
	}

	public void setPrivateHidden(boolean hidden) {
		prefs.edit().putBoolean(KEY_PRIVATE_HIDDEN, hidden).apply();
	}

	/**
	 * The name the user gave the private folder; "" means the default name.
	 */
	public String getPrivateFolderName() {
		return prefs.getString(KEY_PRIVATE_FOLDER_NAME, "");
	}

	public void setPrivateFolderName(String name) {
		prefs.edit().putString(KEY_PRIVATE_FOLDER_NAME, name == null ? "" : name).apply();
	}

	/**
	 * Stores the guard question (index into password_question_text) and its (hashed) answer.
	 */
	public void setGuardQuestion(int questionIndex, String answer) {
		prefs.edit().putInt(KEY_GUARD_QUESTION_INDEX, questionIndex)
				.putString(KEY_GUARD_ANSWER, answer == null ? "" : answer).apply();
	}

	/**
	 * The guard question's index, -1 when none is stored.
	 */
	public int getGuardQuestionIndex() {
		return prefs.getInt(KEY_GUARD_QUESTION_INDEX, -1);
	}

	/**
	 * The stored (hashed) guard answer; "" when none is stored.
	 */
	public String getGuardAnswer() {
		return prefs.getString(KEY_GUARD_ANSWER, "");
	}

	public void setQuestionSet(boolean set) {
		prefs.edit().putBoolean(KEY_QUESTION_SET, set).apply();
	}

	/**
	 * Whether a guard question has been set (the flag setQuestionSet writes).
	 */
	public boolean hasGuardQuestion() {
		return prefs.getBoolean(KEY_QUESTION_SET, false);
	}

	/**
	 * Whether setting toggles draw their content on the right (default false).
	 */
	public boolean isRightAligned() {
		return prefs.getBoolean(KEY_RIGHT_ALIGNED, false);
	}

	/**
	 * Marks whether the settings screen changed anything since it was last left.
	 */
	public void setSettingsChanged(boolean changed) {
		prefs.edit().putBoolean(KEY_SETTINGS_CHANGED, changed).apply();
	}

	/**
	 * Records whether the app is running. Written synchronously: the caller may exit the process
	 * right after.
	 */
	public void setAppRunning(boolean running) {
		prefs.edit().putBoolean(KEY_APP_RUNNING, running).commit();
	}
}
