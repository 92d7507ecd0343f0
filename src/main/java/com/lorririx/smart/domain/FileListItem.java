package com.lorririx.smart.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lorririx.smart.common.util.FileUtils;

import java.io.Serializable;

/**
 * One media file of the library (or a folder, the private folder or the history entry on the
 * home list). A private file keeps as its path the place it returns to when it leaves the private
 * folder; on disk it is stored in the private folder under {@link #getNewName()}.
 */
public class FileListItem implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String path;
	private String parent;
	private String suffix;
	private String fileType;
	private long fileSize;
	private long duration;
	private int playTime;
	private long timeStamp;
	private long modifiedTime;
	private String oldPath;
	private String newName;
	private String pyName;
	private String thumbnail;
	private String mediaInfo;
	private boolean selected;
	private boolean privateMode;
	private boolean cache;
	private boolean keyDir;
	private boolean associate;
	private boolean online;
	private boolean isNew;
	private String url;
	private int subTitleIndex = -1;
	private String subTitlePath;

	public FileListItem() {
	}

	protected FileListItem(Parcel in) {
		id = in.readLong();
		name = in.readString();
		path = in.readString();
		parent = in.readString();
		suffix = in.readString();
		fileType = in.readString();
		fileSize = in.readLong();
		duration = in.readLong();
		playTime = in.readInt();
		timeStamp = in.readLong();
		modifiedTime = in.readLong();
		oldPath = in.readString();
		newName = in.readString();
		pyName = in.readString();
		thumbnail = in.readString();
		mediaInfo = in.readString();
		boolean[] flags = new boolean[7];
		in.readBooleanArray(flags);
		selected = flags[0];
		privateMode = flags[1];
		cache = flags[2];
		keyDir = flags[3];
		associate = flags[4];
		online = flags[5];
		isNew = flags[6];
		url = in.readString();
		subTitleIndex = in.readInt();
		subTitlePath = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(path);
		dest.writeString(parent);
		dest.writeString(suffix);
		dest.writeString(fileType);
		dest.writeLong(fileSize);
		dest.writeLong(duration);
		dest.writeInt(playTime);
		dest.writeLong(timeStamp);
		dest.writeLong(modifiedTime);
		dest.writeString(oldPath);
		dest.writeString(newName);
		dest.writeString(pyName);
		dest.writeString(thumbnail);
		dest.writeString(mediaInfo);
		dest.writeBooleanArray(new boolean[]{selected, privateMode, cache, keyDir, associate, online, isNew});
		dest.writeString(url);
		dest.writeInt(subTitleIndex);
		dest.writeString(subTitlePath);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<FileListItem> CREATOR = new Creator<FileListItem>() {
		@Override
		public FileListItem createFromParcel(Parcel in) {
			return new FileListItem(in);
		}

		@Override
		public FileListItem[] newArray(int size) {
			return new FileListItem[size];
		}
	};

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The file to open. For a private file (with a context) that is its stored copy in the private
	 * folder; otherwise, and with a null context, the path as recorded.
	 */
	public String getPath(Context context) {
		if (privateMode && context != null && !TextUtils.isEmpty(newName)) {
			return FileUtils.getPrivateFolder(context) + newName + "." + FileUtils.FILE_EXTENSION;
		}
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The folder path the file belongs to.
	 */
	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	/**
	 * The extension without the dot, e.g. "mp4".
	 */
	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * "v", "a", "file_type_private" or "file_type_history".
	 */
	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * Duration in milliseconds, 0 when unknown.
	 */
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * The saved play position in milliseconds.
	 */
	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	/**
	 * When the file was last played (millis), 0 when never.
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	/**
	 * Where a private file came from; for any other file (no old path recorded) its own path.
	 */
	public String getOldPath() {
		return TextUtils.isEmpty(oldPath) ? path : oldPath;
	}

	public void setOldPath(String oldPath) {
		this.oldPath = oldPath;
	}

	/**
	 * The name (without extension) of a private file's stored copy.
	 */
	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public String getPyName() {
		return pyName;
	}

	public void setPyName(String pyName) {
		this.pyName = pyName;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * The second line a list row shows (counts, play position).
	 */
	public String getMediaInfo() {
		return mediaInfo;
	}

	public void setMediaInfo(String mediaInfo) {
		this.mediaInfo = mediaInfo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isPrivateMode() {
		return privateMode;
	}

	public void setPrivateMode(boolean privateMode) {
		this.privateMode = privateMode;
	}

	public boolean isCache() {
		return cache;
	}

	/**
	 * True for a folder that holds files not yet seen.
	 */
	public boolean isKeyDir() {
		return keyDir;
	}

	public void setKeyDir(boolean keyDir) {
		this.keyDir = keyDir;
	}

	/**
	 * True when the item was opened from another app (a VIEW intent or a URL).
	 */
	public boolean isAssociate() {
		return associate;
	}

	public void setAssociate(boolean associate) {
		this.associate = associate;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The chosen subtitle track, -1 when none.
	 */
	public int getSubTitleIndex() {
		return subTitleIndex;
	}

	public void setSubTitleIndex(int subTitleIndex) {
		this.subTitleIndex = subTitleIndex;
	}

	public String getSubTitlePath() {
		return subTitlePath;
	}

	public void setSubTitlePath(String subTitlePath) {
		this.subTitlePath = subTitlePath;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FileListItem)) {
			return false;
		}
		return TextUtils.equals(path, ((FileListItem) o).path);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}

	@Override
	public String toString() {
		return "FileListItem{name=" + name + ", path=" + path + ", type=" + fileType + "}";
	}
}
