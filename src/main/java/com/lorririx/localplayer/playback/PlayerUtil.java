/*
 * Builds a playable item from one of three sources and starts VideoPlayerActivity with it: a view
 * intent from another app (content, file or http URI), a bare URL string, or a finished download.
 * External intents go through startPlayerByAssociate. It turns the URI into a FileListItem, either
 * by a MediaStore query or from the intent's own fields, restores saved position and subtitle
 * state from MediaDao, launches the player and finishes the calling activity. Downloads become a
 * WebItem that points at a local m3u8 playlist. Two launchers write the same bundle keys: one goes
 * through ActivityLauncher, the other through a plain Intent that may add a new-task flag.
 */
package com.lorririx.localplayer.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorririx.localplayer.activity.VideoPlayerActivity;
import com.lorririx.smart.common.util.ActivityLauncher;
import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.common.util.StoragePathUtil;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.domain.WebItem;
import com.lorririx.smart.playsdk.download.DownloadServiceHelper;
import com.lorririx.smart.playsdk.util.DownloadSubItemUtil;
import com.lorririx.smart.scan.db.MediaDao;
import com.zhaopian.film.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayerUtil {

	/**
	 * Only forwards to launchVideoPlayer; playTimes is stored in the bundle under playTime.
	 */
	public static void startVideoPlayer(Activity mContext,
			Serializable item, ArrayList<FileListItem> videoFileItems, int playTimes,
			String from) {
		launchVideoPlayer(mContext, item,
				videoFileItems, playTimes, from);
	}
	
	private static void launchVideoPlayer(Activity mContext, Serializable item,
			ArrayList<FileListItem> videoFileItems, int playTimes, String from) {

		if (null != item) {
			LogUtil.info("PlayerUtil", "startVideoPlayerActivity item is" + item.toString());
		}

		// The bundle carries five entries: isFrDetail (always false here), item, videoFileItems,
		// from and playTime; startVideoPlayerActivity writes the same keys, so a key renamed in
		// one place must be renamed in both.
		Bundle bundle = new Bundle();

		bundle.putBoolean("isFrDetail", false);

		bundle.putSerializable("item", item);
		bundle.putParcelableArrayList("videoFileItems", videoFileItems);
		bundle.putString("from", from);
		bundle.putInt("playTime", playTimes);
		ActivityLauncher.launch(mContext, VideoPlayerActivity.class, bundle, false);
		
	}
	
	public static void startPlayerByAssociate(Activity mContext, Intent intent) {
		String intentData = intent.getDataString();
		// Proceeds for an ACTION_VIEW intent or for any intent with a non-empty data string; any
		// other intent returns without finishing the activity.
		if(Intent.ACTION_VIEW.equals(intent.getAction()) || !TextUtils.isEmpty(intentData)) {
			Uri uri = intent.getData();				
			LogUtil.info("tracer","PlayerUtil startPlayerByAssociate uri:"+uri+"---uri.getScheme():"+(uri == null ? null : uri.getScheme()));
			if(uri == null) {
				Toast.makeText(mContext, R.string.unsurport,Toast.LENGTH_LONG).show();
				mContext.finish();	
			} else {
				FileListItem fileListItem = null;
				// Content URIs are resolved through the content resolver; every other scheme is
				// built from the URI and the intent extras without any query.
				if("content".equals(uri.getScheme())) {
					// uri:content://media/external/video/media/40
					fileListItem = resolveContentUri(mContext, uri);
				} else{
					// 其他 uri，如 file://，http://
					fileListItem = buildItemFromIntent(intent, uri);
				}
				
				// A null item means resolution failed or was rejected, so the activity is closed
				// instead of launching the player.
				if(fileListItem == null) {
					mContext.finish();	
				} else {
					startActivityByAssociate(mContext, fileListItem);						
				}
			}
		}
	}

	/**
	 * Fills in what MediaDao remembers for this item (play position, subtitle track index and
	 * subtitle path), launches the player at that position, then finishes the calling activity.
	 */
	private static void startActivityByAssociate(Activity mContext, FileListItem fileListItem) {
		LogUtil.info("tracer","PlayerUtil startActivityBaAssociate");
		if (null != fileListItem) {
			fileListItem.setAssociate(true);

			MediaDao mediaDao = MediaDao.getInstance(mContext);
			int playTime = mediaDao.queryPlayTime(fileListItem);
			fileListItem.setPlayTime(playTime);

			int subIndex = mediaDao.querySubTitleIndex(fileListItem);
			fileListItem.setSubTitleIndex(subIndex);

			String subPath = mediaDao.querySubTitlePath(fileListItem);
			fileListItem.setSubTitlePath(subPath);

			startVideoPlayer(mContext, fileListItem, null, fileListItem.getPlayTime(), null);
			mContext.finish();
		}
	}
	
	/**
	 * Wraps a raw URL in an online, associated video item, restores its saved position from
	 * MediaDao and launches the player; unlike the associate path it leaves the calling activity
	 * open. A null context or URL does nothing.
	 */
	public static void startPlayerByUrl(Activity mContext, String mUrl) {
		LogUtil.info("tracer","PlayerUtil startPlayerByUrl url:"+mUrl);
		if (null != mContext && null != mUrl) {
			FileListItem item = new FileListItem();
			item.setOnline(true);
			item.setAssociate(true);
			item.setFileType("v");
			item.setPath(mUrl);
			item.setThumbnail(StoragePathUtil.getDefaultThumbnail());
			
			// The display name is the last path component of what item.getPath(mContext) returns;
			// the size is not known, so 0 is stored.
			File file = new File(item.getPath(mContext));
			item.setName(file.getName());
			item.setFileSize(0);

			MediaDao mediaDao = MediaDao.getInstance(mContext);
			int playTime = mediaDao.queryPlayTime(item);
			item.setPlayTime(playTime);
			
			startVideoPlayer(mContext,item,null,item.getPlayTime(),null);
		}
	}
	
	/**
	 * @param mContext
	 * @param uri  with SCHEME "CONTENT"
	 * @return null should finish，or else should start other activity
	 */
	private static FileListItem resolveContentUri(Activity mContext, Uri uri) {
		// result stays null, which tells the caller to finish, unless the host is the MediaStore
		// authority, the id is numeric and not -1, and the query returns a cursor.
		FileListItem result = null;
		FileListItem fileListItem = new FileListItem();
	 	fileListItem.setAssociate(true);
		// 区分MediaProvider （media）和  MmsProvider(mms) 
		String host = uri.getHost();
		// Only the MediaStore authority ("media") is accepted; any other content provider gets the
		// unsupported toast and a null result.
		if (MediaStore.AUTHORITY.equalsIgnoreCase(host)) {
			// 处理Uri有id的情况(这里过滤掉找不到对应的数据的情况。)
			// uri = content://media/external/video/media/40
			String lastPathSegment = uri.getLastPathSegment();
			try {
				// The last segment must be a numeric id: -1 shows the toast, finishes the activity
				// and returns null, while a non-numeric segment throws NumberFormatException,
				// which is caught and returns null with no toast.
				if (Integer.parseInt(lastPathSegment) == -1) {
					Toast.makeText(mContext, R.string.unsurport,Toast.LENGTH_LONG).show();
					mContext.finish();	
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
			if (cursor == null) {
				Toast.makeText(mContext, R.string.unsurport,Toast.LENGTH_LONG).show();
			} else {
				// Only the first row is read: display name, file path from the DATA column, size
				// and MIME type, with the content URI kept as the item's url.
				if(cursor != null && cursor.moveToFirst()) {					
					String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
					fileListItem.setName(name);
					fileListItem.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
					fileListItem.setFileSize(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
					fileListItem.setUrl(uri.toString());
					
					String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
					setFileTypeByMime(mimeType, fileListItem);
					
					// The suffix is the lower-cased text after the last dot, so Movie.MP4 gives
					// mp4; a name with no dot gives lastIndexOf -1, and substring(0) keeps the
					// whole lower-cased name.
					if(name != null) {
						String suffix = name.toLowerCase().substring(name.lastIndexOf(".") + 1);
						fileListItem.setSuffix(suffix);
					}
				}
				// The cursor is closed before returning, and the item is returned even when the
				// cursor had no rows, in which case only the associate flag is set.
				cursor.close();
				result = fileListItem;
			}

		} else {
			Toast.makeText(mContext, R.string.unsurport,Toast.LENGTH_LONG).show();
		}
		
		return result;
	}
	
	 /**
     * 一些uri获取不到参数的情况
     */
	private static FileListItem buildItemFromIntent(Intent intent, Uri uri) {
		FileListItem fileListItem;
		String mime = intent.getType();
		String lastPathSegment = uri.getLastPathSegment();
		
		String name = intent.getStringExtra("title");// href://
		if(TextUtils.isEmpty(name)) {
			name = lastPathSegment;
		}				
		fileListItem = new FileListItem();
		
		fileListItem.setAssociate(true);
		fileListItem.setName(name);
		fileListItem.setUrl(uri.toString());
		fileListItem.setPath(uri.getPath());
		fileListItem.setFileSize(0);
			
		// A URI with no path segments gets the suffix unknow; otherwise the suffix is the text
		// after the last dot, so clip.avi gives avi.
		if(lastPathSegment == null){
			fileListItem.setSuffix("unknow");
		} else {
			String subfix = lastPathSegment.toLowerCase().trim().substring(lastPathSegment.lastIndexOf(".") + 1);//.avi
			fileListItem.setSuffix(subfix);
		}
		
		// The MIME type comes from the intent rather than the URI, so an intent with no type falls
		// back to video.
		setFileTypeByMime(mime, fileListItem);
		
		return fileListItem;
	}

	/**
	 * Maps a MIME type to a type code: containing video gives v, containing audio gives a (checked
	 * second, so audio wins if both appear), and null gives v. A non-null type containing neither,
	 * such as application/octet-stream, leaves the type untouched.
	 */
	private static void setFileTypeByMime(String mimeType, FileListItem fileListItem) {
		// mimeType = video/x-ms-asf
		if(mimeType != null) {
			if(mimeType.contains("video")) {
				fileListItem.setFileType("v");
			}
			if(mimeType.contains("audio")) {
				fileListItem.setFileType("a");
			}
		} else {
			fileListItem.setFileType("v");
		}
	}
	
	
	
	/**
	 * Converts a download record into a WebItem marked as a download, copying title, directory,
	 * album id, timing, site and channel data, then starts the player at position 0 with a copy of
	 * the download list. A null record does nothing.
	 */
	public static void startPlayerByDownload(Activity mContext, DownloadItem downloadTask, List<DownloadItem> downloadItems, boolean isFromBubble, String from) {
		if (downloadTask != null) {
			
			WebItem item = new WebItem();
			item.setAlbumTitle(downloadTask.getTitle());
			item.setParent(downloadTask.getFileDir());
			item.setAlbumId(downloadTask.getAid());
			item.setDuration(downloadTask.getDuration());
			item.setTimestamp(downloadTask.getCreateTime());
			// Long.parseLong throws NumberFormatException for a seq that is null or not a decimal
			// number, and nothing here catches it.
			item.setSeq(Long.parseLong(downloadTask.getSeq()));
			item.setSite(downloadTask.getSite());
			item.setChannelType(downloadTask.getChannelType());
			
			item.setFrom("download");
			item.setHas(downloadTask.getHas());
			item.setThreeD(downloadTask.getThreeDVideoFlag());
			item.setMainPartStart(downloadTask.getMainpartStart());
			item.setMainPartEnd(downloadTask.getMainpartEnd());
			// The HTTP URL is kept as the StormBox URL only when it contains that text.
			if (downloadTask.getHttpUrl() != null && downloadTask.getHttpUrl().contains("StormBox")) {
				item.setStormBoxUrl(downloadTask.getHttpUrl());
			}
			
			item.setSubItemMap(DownloadSubItemUtil.getSubItemMap(mContext, downloadTask));
			// Playback reads the rewritten local playlist; for a download dir /x/d this gives
			// m3u8:/x/d/modified_playlist.m3u8 on Android, where the separator is /.
			String url = "m3u8:" + DownloadServiceHelper.getDownloadDir(mContext, downloadTask) + File.separator + "modified_playlist.m3u8";
			item.sethM3u8Url(url);
			item.setDownload(true);
			startVideoPlayerActivity(mContext, item, new ArrayList<DownloadItem>(downloadItems), 0, from);
		}
	}
	
	/**
	 * Starts VideoPlayerActivity with a plain Intent; any exception, including a failed start, is
	 * printed and swallowed, so callers get no signal.
	 */
	public static void startVideoPlayerActivity(Context mContext, Serializable item, ArrayList<DownloadItem> videoFileItems, int playTimes, String from) {
		try {
			Intent intent = new Intent(mContext, VideoPlayerActivity.class);
			if (null != item) {
				LogUtil.info("playObject", "startVideoPlayerActivity item is" + item.toString());
			}
	
			Bundle bundle = new Bundle();
	
			bundle.putBoolean("isFrDetail", false);
	
			bundle.putSerializable("item", item);
			bundle.putParcelableArrayList("videoFileItems", videoFileItems);
			bundle.putString("from", from);
			bundle.putInt("playTime", playTimes);
			intent.putExtras(bundle);
			// Bubble launches add FLAG_ACTIVITY_NEW_TASK, which Android requires when mContext is
			// not an Activity; other callers start the player in the current task.
			if ("bubble".equals(from)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
