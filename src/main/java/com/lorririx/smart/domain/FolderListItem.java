package com.lorririx.smart.domain;

/**
 * One row of the home folder list: the folder (as a FileListItem whose name and path are the
 * folder's), how many videos it holds and how many of them are new.
 */
public class FolderListItem {

	private FileListItem folderItem;
	private int fileCount;
	private int newCount;

	public FileListItem getFolderItem() {
		return folderItem;
	}

	public void setFolderItem(FileListItem folderItem) {
		this.folderItem = folderItem;
	}

	public int getFileCount() {
		return fileCount;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}
}
