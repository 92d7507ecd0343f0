package com.lorririx.smart.dl.domain;

import java.io.Serializable;

/**
 * One file of a download: where it comes from, where it is stored and how much of it has arrived.
 * A plain download has a single child (seq 1) holding the item's own url.
 */
public class ChildDownloadItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private int seq = 1;
	private String url;
	private String path;
	private String fileName;
	private int downloadedSize;
	private int totalSize;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the absolute path of the stored file
	 */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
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
}
