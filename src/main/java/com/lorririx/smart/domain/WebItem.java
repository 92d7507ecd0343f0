/*
 * Carries what the player needs about a downloaded or web video: album title and id, episode,
 * timing, site and part data, and where its files and local playlist are. It is Serializable, so
 * every field must be serializable.
 */
package com.lorririx.smart.domain;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A downloaded (or web) video handed to the player: the album it belongs to, the episode, and
 * where its local playlist and child files are.
 */
public class WebItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String albumTitle;
	private String parent;
	private String albumId;
	private long duration;
	private long timestamp;
	/**
	 * A long here, while DownloadItem keeps its episode seq as text.
	 */
	private long seq;
	private String site;
	private int channelType;
	private String from;
	private int has;
	private int threeD;
	private int mainPartStart;
	private int mainPartEnd;
	private String stormBoxUrl;
	/**
	 * Declared as HashMap, which is Serializable, so the item still serializes with the map
	 * inside.
	 */
	private HashMap<String, String> subItemMap;
	/**
	 * The getter's doc gives the form of this value; note the getter is getHM3u8Url while the
	 * setter is sethM3u8Url.
	 */
	private String hM3u8Url;
	private boolean download;

	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	/**
	 * The folder of a download's files.
	 */
	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The episode number.
	 */
	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setHas(int has) {
		this.has = has;
	}

	public void setThreeD(int threeD) {
		this.threeD = threeD;
	}

	public void setMainPartStart(int mainPartStart) {
		this.mainPartStart = mainPartStart;
	}

	public void setMainPartEnd(int mainPartEnd) {
		this.mainPartEnd = mainPartEnd;
	}

	public String getStormBoxUrl() {
		return stormBoxUrl;
	}

	public void setStormBoxUrl(String stormBoxUrl) {
		this.stormBoxUrl = stormBoxUrl;
	}

	public void setSubItemMap(HashMap<String, String> subItemMap) {
		this.subItemMap = subItemMap;
	}

	/**
	 * The playback URL: "m3u8:" followed by the local playlist path.
	 */
	public String getHM3u8Url() {
		return hM3u8Url;
	}

	public void sethM3u8Url(String hM3u8Url) {
		this.hM3u8Url = hM3u8Url;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}
}
