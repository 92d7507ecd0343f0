package com.lorririx.localplayer.update;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The update info the server offers: version, title, change log, upgrade type (1 = forced) and
 * where the new package is downloaded from.
 */
public class PlayerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int versionCode;
	private final String title;
	private final ArrayList<String> changeLog;
	private final int upgradeType;
	private final String downloadUrl;

	public PlayerInfo(int versionCode, String title, List<String> changeLog, int upgradeType,
			String downloadUrl) {
		this.versionCode = versionCode;
		this.title = title;
		this.changeLog = new ArrayList<String>(changeLog);
		this.upgradeType = upgradeType;
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Reads the server's answer: {"versionCode":2,"versionName":"2.0","title":..,"changeLog":[..],
	 * "upgradeType":0,"downloadUrl":..}. A missing title is made from the version name.
	 * @throws JSONException when it is not such an object or has no versionCode
	 */
	public static PlayerInfo fromJson(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		String versionName = o.optString("versionName", "");
		List<String> log = new ArrayList<String>();
		JSONArray lines = o.optJSONArray("changeLog");
		if (lines != null) {
			for (int i = 0; i < lines.length(); i++) {
				log.add(lines.getString(i));
			}
		}
		return new PlayerInfo(o.getInt("versionCode"), o.optString("title", versionName), log,
				o.optInt("upgradeType", 0), o.optString("downloadUrl", null));
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getTitle() {
		return title;
	}

	public List<String> getChangeLog() {
		return changeLog;
	}

	/**
	 * @return 1 when the update is forced
	 */
	public int getUpgradeType() {
		return upgradeType;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
