/*
 * Holds one download record, which the database, the download service's listeners and the screens
 * pass around. It crosses processes as a Parcelable, where writeToParcel and the private Parcel
 * constructor must handle the same fields in the same order, child files included, and it can also
 * be serialized whole. equals and hashCode treat two items as the same download by url and seq,
 * and fall back to the database id when a url is missing. fileType, mediaInfo and selecting travel
 * in the parcel but have no database column.
 */
package com.lorririx.smart.dl.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A download record: what is downloaded (url, title, episode seq and the album's metadata), its
 * state and sizes, its files (the child items) and its play history (timeStamp, playTime).
 * Two items are the same download when they have the same url and seq.
 */
public class DownloadItem implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	/** Download types. */
	public static final int TYPE_VIDEO = 0;
	/**
	 * getDownloadItems leaves this type out, so apk downloads never show in the video list.
	 */
	public static final int TYPE_APK = 1;

	/** Download states. */
	public static final int STATE_WAITING = 1;
	/**
	 * States run 1 to 5 in the order a download normally passes through them; these values are
	 * stored in the state column as they are.
	 */
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_DONE = 4;
	public static final int STATE_ERROR = 5;

	/** Apk install type where the download service opens the installer (with 1 the client that asked installs it while bound, else the service). */
	public static final int INSTALL_BY_SERVICE = 2;

	/**
	 * Stays 0 until DownloadDatabase.saveItem inserts the record and sets the row id.
	 */
	private long id;
	private int downloadType;
	private String title;
	/**
	 * Text, not a number, matching the TEXT seq column and the findItem lookup.
	 */
	private String seq = "1";
	private String httpUrl;
	private String packageName;
	private String fileDir;
	private String aid;
	private long duration;
	private long createTime;
	private String site;
	private int channelType;
	private int has;
	private int threeDVideoFlag;
	private int mainpartStart;
	private int mainpartEnd;
	private int apkInstallType;
	private int apkDownloadType;
	/**
	 * A new item starts as waiting until the service moves it on.
	 */
	private int downloadState = STATE_WAITING;
	/**
	 * Sizes are int, so neither can go beyond Integer.MAX_VALUE.
	 */
	private int downloadedSize;
	private int totalSize;
	private long timeStamp;
	private int playTime;
	private String fileType;
	private String mediaInfo;
	/**
	 * A screen-only flag that is kept in the parcel but never saved to the database.
	 */
	private boolean selecting;
	/**
	 * Starts empty. DownloadDatabase.query replaces it with the stored file rows.
	 */
	private List<ChildDownloadItem> childTasks = new ArrayList<ChildDownloadItem>();

	public DownloadItem() {
		// Without a type, an item counts as a video.
		this(TYPE_VIDEO);
	}

	public DownloadItem(int downloadType) {
		this.downloadType = downloadType;
	}

	/**
	 * Reads exactly in writeToParcel's order: id, type, the strings and numbers in turn, selecting
	 * as an int, then a child count and, for each child, seven values (id, seq, url, path, file
	 * name, downloaded size, total size).
	 */
	private DownloadItem(Parcel in) {
		id = in.readLong();
		downloadType = in.readInt();
		title = in.readString();
		seq = in.readString();
		httpUrl = in.readString();
		packageName = in.readString();
		fileDir = in.readString();
		aid = in.readString();
		duration = in.readLong();
		createTime = in.readLong();
		site = in.readString();
		channelType = in.readInt();
		has = in.readInt();
		threeDVideoFlag = in.readInt();
		mainpartStart = in.readInt();
		mainpartEnd = in.readInt();
		apkInstallType = in.readInt();
		apkDownloadType = in.readInt();
		downloadState = in.readInt();
		downloadedSize = in.readInt();
		totalSize = in.readInt();
		timeStamp = in.readLong();
		playTime = in.readInt();
		fileType = in.readString();
		mediaInfo = in.readString();
		// selecting was written as 1 or 0, since the int is read back as a boolean here.
		selecting = in.readInt() != 0;
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			ChildDownloadItem child = new ChildDownloadItem();
			child.setId(in.readLong());
			child.setSeq(in.readInt());
			child.setUrl(in.readString());
			child.setPath(in.readString());
			child.setFileName(in.readString());
			child.setDownloadedSize(in.readInt());
			child.setTotalSize(in.readInt());
			childTasks.add(child);
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Any field added or moved here must be added or moved at the same place in the Parcel
		// constructor, or every later value is read into the wrong field.
		out.writeLong(id);
		out.writeInt(downloadType);
		out.writeString(title);
		out.writeString(seq);
		out.writeString(httpUrl);
		out.writeString(packageName);
		out.writeString(fileDir);
		out.writeString(aid);
		out.writeLong(duration);
		out.writeLong(createTime);
		out.writeString(site);
		out.writeInt(channelType);
		out.writeInt(has);
		out.writeInt(threeDVideoFlag);
		out.writeInt(mainpartStart);
		out.writeInt(mainpartEnd);
		out.writeInt(apkInstallType);
		out.writeInt(apkDownloadType);
		out.writeInt(downloadState);
		out.writeInt(downloadedSize);
		out.writeInt(totalSize);
		out.writeLong(timeStamp);
		out.writeInt(playTime);
		out.writeString(fileType);
		out.writeString(mediaInfo);
		out.writeInt(selecting ? 1 : 0);
		// The count goes first so the reader knows how many child groups follow.
		out.writeInt(childTasks.size());
		for (ChildDownloadItem child : childTasks) {
			out.writeLong(child.getId());
			out.writeInt(child.getSeq());
			out.writeString(child.getUrl());
			out.writeString(child.getPath());
			out.writeString(child.getFileName());
			out.writeInt(child.getDownloadedSize());
			out.writeInt(child.getTotalSize());
		}
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents.
		return 0;
	}

	/**
	 * Parcelable needs this public static field named CREATOR to rebuild items on the receiving
	 * side.
	 */
	public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
		@Override
		public DownloadItem createFromParcel(Parcel in) {
			return new DownloadItem(in);
		}

		@Override
		public DownloadItem[] newArray(int size) {
			return new DownloadItem[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DownloadItem)) {
			return false;
		}
		DownloadItem other = (DownloadItem) o;
		// Records without a url fall back to their database id.
		if (httpUrl == null || other.httpUrl == null) {
			// At least one url is null here, so the reference test passes only when both are null.
			// Example: two unsaved items with no url, id 0 and seq "1" are equal.
			return httpUrl == other.httpUrl && id == other.id && same(seq, other.seq);
		}
		// The id does not count when both urls are set. The same url with seq "1" and seq "2"
		// gives two different downloads.
		return httpUrl.equals(other.httpUrl) && same(seq, other.seq);
	}

	@Override
	public int hashCode() {
		// Mirrors equals by using the url hash, or the id folded to an int when there is no url.
		// Example: id 5 and seq "1" give 5 * 31 + 49 = 204.
		int base = httpUrl == null ? (int) (id ^ (id >>> 32)) : httpUrl.hashCode();
		return base * 31 + (seq == null ? 0 : seq.hashCode());
	}

	private static boolean same(String a, String b) {
		// Null-safe string comparison, where two nulls are equal.
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		// Id, title-seq, url, state and progress in one line for logs.
		return "DownloadItem[" + id + ", " + title + "-" + seq + ", " + httpUrl + ", state " + downloadState
				+ ", " + downloadedSize + "/" + totalSize + "]";
	}

	/**
	 * @return the database id, 0 while the item is not stored
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the episode number as text, e.g. "3"
	 */
	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * @return the folder the files are stored in, null before the download started
	 */
	public String getFileDir() {
		return fileDir;
	}

	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public int getChannelType() {
		return channelType;
	}

	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}

	public int getHas() {
		return has;
	}

	public void setHas(int has) {
		this.has = has;
	}

	public int getThreeDVideoFlag() {
		return threeDVideoFlag;
	}

	public void setThreeDVideoFlag(int threeDVideoFlag) {
		this.threeDVideoFlag = threeDVideoFlag;
	}

	public int getMainpartStart() {
		return mainpartStart;
	}

	public void setMainpartStart(int mainpartStart) {
		this.mainpartStart = mainpartStart;
	}

	public int getMainpartEnd() {
		return mainpartEnd;
	}

	public void setMainpartEnd(int mainpartEnd) {
		this.mainpartEnd = mainpartEnd;
	}

	public int getApkInstallType() {
		return apkInstallType;
	}

	public void setApkInstallType(int apkInstallType) {
		this.apkInstallType = apkInstallType;
	}

	public int getApkDownloadType() {
		return apkDownloadType;
	}

	public void setApkDownloadType(int apkDownloadType) {
		this.apkDownloadType = apkDownloadType;
	}

	/**
	 * @return one of the STATE_ constants: 1 waiting, 2 downloading, 3 paused, 4 done, 5 error
	 */
	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(int downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * @return when the download was last played (millis), 0 when never
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * @return where the last play stopped (ms)
	 */
	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getMediaInfo() {
		return mediaInfo;
	}

	public void setMediaInfo(String mediaInfo) {
		this.mediaInfo = mediaInfo;
	}

	public boolean isSelecting() {
		return selecting;
	}

	public void setSelecting(boolean selecting) {
		this.selecting = selecting;
	}

	public List<ChildDownloadItem> getChildTasks() {
		// Returns the live list, so changes to it change the item.
		return childTasks;
	}

	public void setChildTasks(List<ChildDownloadItem> childTasks) {
		// Stores the given list itself, not a copy.
		this.childTasks = childTasks;
	}
}
