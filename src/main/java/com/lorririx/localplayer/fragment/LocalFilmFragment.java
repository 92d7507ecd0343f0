/*
 * Shows the local video folders as a list, with an optional private-folder row and an optional
 * recent-play row placed above them, and runs the actions of a bottom toolbar that appears when
 * the adapter reports a selected row. Each onStart calls reloadData, which reads folders from the
 * media database and the download records, picks the newest download, annotates every folder with
 * counts and a viewed flag, prepends the extra rows and hands everything to the adapter. Row taps
 * open a player, a password flow or a list activity. Toolbar buttons open dialogs whose results
 * come back through onDialogMsg, and delete results come back through onDelCallback. The adapter
 * is built in initViews during onViewCreated, so it exists before onStart needs it, and the
 * receivers registered in onCreateView and initViews are unregistered in onDestroyView.
 */
package com.lorririx.localplayer.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorririx.localplayer.activity.BfDownloadListActivity;
import com.lorririx.localplayer.activity.FilmListActivity;
import com.lorririx.localplayer.activity.MainActivity;
import com.lorririx.localplayer.activity.PrivateVideoFileActivity;
import com.lorririx.localplayer.dialog.CreatePasswordDialog;
import com.lorririx.localplayer.dialog.InPasswordDialog;
import com.lorririx.localplayer.dialog.PasswordModifyDialog;
import com.lorririx.localplayer.dialog.RenameDialog;
import com.lorririx.localplayer.dialog.DeleteFileWarmDialog;
import com.lorririx.localplayer.dialog.HidePrivateFolderHintDialog;
import com.lorririx.localplayer.dialog.HideHistoryFolderHintDialog;
import com.lorririx.localplayer.callback.AdapterCallback;
import com.lorririx.localplayer.callback.DeleteCallback;
import com.lorririx.localplayer.callback.FragmentCallback;
import com.lorririx.localplayer.callback.DeleteFileTask;
import com.lorririx.localplayer.callback.FileDeleteTask;
import com.lorririx.localplayer.adapter.FileListAdapter;
import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.localplayer.playback.OnlineHelper;
import com.lorririx.localplayer.playback.PlayerUtil;
import com.lorririx.localplayer.receiver.ScanReceiver;
import com.lorririx.smart.common.data.local.FileHideManager;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.dialog.DelCallbackListener;
import com.lorririx.smart.common.util.ActivityLauncher;
import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.common.util.StatisticsUtil;
import com.lorririx.smart.common.util.StoragePathUtil;
import com.lorririx.smart.common.util.ToastUtil;
import com.lorririx.smart.dl.database.DownloadDatabase;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.domain.FolderListItem;
import com.lorririx.smart.playsdk.settings.PlaySettings;
import com.lorririx.smart.playsdk.util.TimeFormatter;
import com.lorririx.smart.play.codec.PlayPathChecker;
import com.lorririx.smart.scan.core.ScanPermission;
import com.lorririx.smart.scan.db.MediaDao;
import com.lorririx.statistics.event.EventStatistics;
import com.tendcloud.tenddata.TCAgent;
import com.zhaopian.film.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own listener for toolbar clicks, list row taps, adapter selection changes,
 * delete results and dialog results, the last because showDialog passes this to each dialog.
 */
public class LocalFilmFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterCallback, DeleteCallback, DelCallbackListener {
	/**
	 * Built in initViews; reloadData and the toolbar handlers dereference it, so they rely on
	 * onViewCreated having run first.
	 */
	FileListAdapter adapter;
	private FragmentCallback fragmentCallback; // 回调函数
	/**
	 * Each show method replaces this before calling showDialog, which does nothing while it is
	 * null.
	 */
	private CommonDialog currentDialog; //当前Dialog
	/**
	 * Receives the delete result messages posted by onDelCallback; created in initViews.
	 */
	DeleteHandler deleteHandler;
	private ImageView titleLeftIcon;
	private TextView titleNameView;
	private ImageView refreshIcon;
	private TextView changePwdText;
	private TextView renameText;
	private TextView privateFolderText;
	private TextView privacyText;
	private TextView delListText;
	private TextView delFileText;
	private TextView hideHistoryText;
	private TextView clearHistoryText;
	private LinearLayout bottomLayout;
	private ListView listView;
	private List<FolderListItem> folderList;
	/**
	 * Remembers which folder paths the user has opened; buildFolderInfo marks folders not yet
	 * opened as selected.
	 */
	private FileHideManager hideManager;
	/**
	 * Set by addHistoryEntry to the last played media item, or null, and played when the history
	 * row is tapped with historyType ACTION_FILE.
	 */
	private FileListItem latestFile;
	/**
	 * Newest download record by timestamp, or null when there are no records or the newest has
	 * timestamp 0.
	 */
	private DownloadItem lastDownload;
	/**
	 * All download records; its size is the film count shown on the download folder row and the
	 * value stored as the seen count when that row is opened.
	 */
	private ArrayList<DownloadItem> downloadItems;
	private PrivateModeReceiver privateModeReceiver;
	private ScanReceiver scanReceiver;

	/**
	 * ACTION_FILE and ACTION_DOWNLOAD are the values historyType takes, telling onItemClick
	 * whether the history row plays latestFile or lastDownload.
	 */
	private static final Integer ACTION_PRIVATE_FOLDER = 1001; // 隐藏私人文件夹
	static final Integer ACTION_OTHER = 1002; // 其他
	public static final Integer ACTION_FILE = 1003; // 文件
	public static final Integer ACTION_DOWNLOAD = 1004; // 下载
	/**
	 * Stays as last set while neither source is newer, and is set to null when history is cleared.
	 */
	private Integer historyType;

	/**
	 * The scan receiver is registered here rather than in onCreate, pairing it with the unregister
	 * in onDestroyView for each view the fragment creates.
	 */
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		registerScanReceiver();
		hideManager = FileHideManager.getInstance(getActivity());
		return inflater.inflate(R.layout.fragment_local_film, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any view exists, so registerPrivateModeReceiver in initViews always has
		// an instance to register.
		privateModeReceiver = new PrivateModeReceiver(this);
	}

	/**
	 * Reuses an existing receiver, so repeated view creation does not build a new listener; when
	 * the fragment has no activity yet, nothing is registered.
	 */
	private void registerScanReceiver() {
		if (scanReceiver == null) {
			scanReceiver = new ScanReceiver();
			scanReceiver.setScanListener(new ScanCallback(this));
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lorririx.local.scan.action");
		intentFilter.addAction("com.lorririx.local.scan.exception.action");
		intentFilter.addAction("com.lorririx.localplayer.services.ThumbnailService");
		intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		if (getActivity() != null) {
			getActivity().registerReceiver(scanReceiver, intentFilter);
		}
	}

	private void unregisterScanReceiver() {
		if (scanReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(scanReceiver);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloading on every start refreshes counts and the history row after returning from the
		// player or a list activity.
		reloadData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Finds the newest download with a strict comparison, so among equal timestamps the earliest
	 * in the list wins; for timestamps 5, 9, 9 the second record is chosen.
	 */
	public void reloadData() {
		folderList = MediaDao.getInstance(getActivity()).queryFolders(false, 4);
		downloadItems = DownloadDatabase.getInstance(getActivity()).getDownloadItems();
		lastDownload = null;
		//比较下载记录的时间戳
		if (downloadItems != null && downloadItems.size() >= 1) {
			lastDownload = downloadItems.get(0);
			for (int i = 1; i < downloadItems.size(); i++) {
				if (downloadItems.get(i).getTimeStamp() > lastDownload.getTimeStamp()) {
					lastDownload = downloadItems.get(i);
				}
			}
			// A newest download with timestamp 0 counts as no download, as does a null or empty
			// list.
			if (lastDownload.getTimeStamp() == 0) {
				lastDownload = null;
			}
		}
		//更新视图
		updateFolderList(folderList);
		// updateFolderList must run first, since addHistoryEntry inside it sets historyType and
		// the play text on lastDownload.
		adapter.setData(folderList, downloadItems, lastDownload, historyType);
	}

	/**
	 * buildFolderInfo runs before the extra rows are added, so only real folders get counts and
	 * viewed flags; the private row goes to index 0 and the history row is then inserted above it.
	 */
	private void updateFolderList(List<FolderListItem> folderList) {
		if (folderList == null) {
			folderList = new ArrayList<FolderListItem>();
		}
		List<String> filterList = buildFolderInfo(folderList);

		// The private row is shown unless the user hid it, and the history row is shown only while
		// history is enabled.
		boolean privateMode = !AppSettings.getInstance(getActivity()).isPrivateHidden();
		boolean logRecordMode = PlaySettings.getInstance(getActivity()).isHistoryEnabled();
		if (privateMode) {
			addPrivateFolderEntry(folderList);
		}
		if (logRecordMode) {
			addHistoryEntry(folderList);
		}
		// 去除没有下载的文件夹
		for (int i = 0; i < folderList.size(); i++) {
			// The download folder row is dropped when there are no download records to show in it.
			FolderListItem itemFolderItem = folderList.get(i);
			FileListItem itemFileItem = itemFolderItem.getFolderItem();
			if (itemFileItem.getPath(getActivity()) != null && itemFileItem.getPath(getActivity()).contains("baofeng/.download")) {
				if (downloadItems.size() == 0) {
					folderList.remove(i);
				}
			}
		}
		// Only the listed paths that were already viewed are handed to the hide manager.
		hideManager.saveViewed(filterList);
	}

	/**
	 * For each folder, fills the film_warm text by replacing the FILM_COUNT and NEW_FILM
	 * placeholders, and returns the paths already viewed.
	 */
	@NonNull
	private List<String> buildFolderInfo(List<FolderListItem> folderList) {
		String filmWarm = getResources().getString(R.string.film_warm);
		String newFilmWarm = getResources().getString(R.string.new_film_warm);
		List<String> filterList = new ArrayList<String>();

		for (FolderListItem itemFolderItem : folderList) {
			FileListItem itemFileItem = itemFolderItem.getFolderItem();
			String path = itemFileItem.getPath(getActivity());
			if (hideManager.isViewed(path)) {
				itemFileItem.setSelected(false);
				filterList.add(path);
			} else {
				itemFileItem.setSelected(true);
			}
			String newFilmSize = "";
			CharSequence warmText = "";
			if (itemFileItem.getPath(getActivity()).contains("baofeng/.download")) {
				// New downloads are total records minus the stored seen count; with 10 records and
				// 7 seen this is 3, formatted through new_film_warm, while 0 or less leaves
				// NEW_FILM empty.
				int dlNewNum = downloadItems.size() - PlaySettings.getInstance(getActivity()).getDownloadSeenCount();
				if (dlNewNum > 0) {
					newFilmSize = String.format(newFilmWarm, dlNewNum);
				}
				String[] placeholders = {"FILM_COUNT", "NEW_FILM"};
				warmText = TextUtils.replace(filmWarm, placeholders, new String[]{String.valueOf(downloadItems.size()), newFilmSize});
			} else {
				// A positive count of new files also flags the folder as a key dir, which
				// onItemClick clears when the folder is opened.
				int lastPlayNum = MediaDao.getInstance(getActivity()).getNewFileCount(path);
				if (lastPlayNum > 0) {
					newFilmSize = String.format(newFilmWarm, lastPlayNum);
					itemFileItem.setKeyDir(true);
				}
				String[] placeholders = {"FILM_COUNT", "NEW_FILM"};
				warmText = TextUtils.replace(filmWarm, placeholders, new String[]{String.valueOf(itemFolderItem.getFileCount()), newFilmSize});
			}

			itemFileItem.setMediaInfo(warmText.toString());
		}
		return filterList;
	}

	/**
	 * Uses the item's old path to choose between online playback and local playback, then reloads
	 * so the history row reflects the new play.
	 */
	public void onItemSelected(FileListItem item) {
		if (item != null) {
			String path = item.getOldPath();
			if (PlayPathChecker.isOnlinePath(path)) {
				OnlineHelper.openOnline(getActivity(), path);
			} else {
				playOrRemove(item, path);
			}
			reloadData();
		}
	}

	/**
	 * Resumes at the item's stored play time; a file missing from disk is removed from the media
	 * database instead.
	 */
	private void playOrRemove(FileListItem item, String path) {
		File file = new File(path);
		if (file.exists()) {
			PlayerUtil.startVideoPlayer(getActivity(), item, null, item.getPlayTime(), null);
		} else {
			MediaDao.getInstance(getActivity()).deleteItem(item);
			ToastUtil.showToast(getActivity(), R.string.local_file_not_exist);
		}
	}

	/**
	 * The refresh rotation repeats indefinitely, so this is the only method in this class that
	 * ends it.
	 */
	public void stopAnimation() {
		refreshIcon.clearAnimation();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * 当Fragment和Activity建立关联的时候调用
	 *
	 * @param activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails unless the host activity implements FragmentCallback, which the menu icon
		// uses to reach the activity.
		try {
			fragmentCallback = (FragmentCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement FragmentCallback.");
		}
	}

	/**
	 * 当Fragment和Activity解除关联的时候调用
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}

	public static LocalFilmFragment newInstance() {
		return new LocalFilmFragment();
	}

	/**
	 * 根据fileType更新底部工具栏
	 *
	 * @param fileType
	 */
	private void updateBottomBar(String fileType) {
		// The private row offers change password, hide private folder and rename; the history row
		// offers hide and clear history; every other row offers delete file, delete list and
		// rename.
		bottomLayout.setVisibility(View.VISIBLE);
		if (TextUtils.equals(fileType, "file_type_private")) {
			changePwdText.setVisibility(View.VISIBLE);
			privateFolderText.setVisibility(View.VISIBLE);
			delFileText.setVisibility(View.GONE);
			delListText.setVisibility(View.GONE);
			hideHistoryText.setVisibility(View.GONE);
			clearHistoryText.setVisibility(View.GONE);
			renameText.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals(fileType, "file_type_history")) {
			hideHistoryText.setVisibility(View.VISIBLE);
			clearHistoryText.setVisibility(View.VISIBLE);
			privateFolderText.setVisibility(View.GONE);
			delFileText.setVisibility(View.GONE);
			delListText.setVisibility(View.GONE);
			renameText.setVisibility(View.GONE);
			changePwdText.setVisibility(View.GONE);
		} else {
			delFileText.setVisibility(View.VISIBLE);
			delListText.setVisibility(View.VISIBLE);
			changePwdText.setVisibility(View.GONE);
			privateFolderText.setVisibility(View.GONE);
			hideHistoryText.setVisibility(View.GONE);
			clearHistoryText.setVisibility(View.GONE);
			renameText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resetting the adapter state keeps the list's selection in step with the hidden toolbar.
	 */
	final void hideBottomBar() {
		bottomLayout.setVisibility(View.GONE);
		adapter.resetState();
	}

	/**
	 * The refresh icon starts a scan and closes the toolbar; clearing history empties both the
	 * media history and the download records before reloading.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_title_left:
				if (fragmentCallback != null) {
					fragmentCallback.onFragmentCallback(MainActivity.FLAG_MENU);
				}
				break;
			case R.id.iv_title_right:
				LogUtil.info("yyy", "----------------------");
				startScan();
				hideBottomBar();
				break;
			case R.id.tv_hide_history:
				hideHistoryFolder();
				break;
			case R.id.tv_del_list:
				deleteFolderList();
				ToastUtil.showToast(getActivity(), R.string.folder_list_del);
				break;
			case R.id.tv_del_file:
				showDeleteFileDialog();
				break;
			case R.id.tv_private_folder:
				handleAction(ACTION_PRIVATE_FOLDER);
				break;
			case R.id.tv_rename:
				// Mode 0 renames the private folder label and mode 1 renames a real folder; the
				// mode comes back as the selection argument of onDialogMsg.
				if (TextUtils.equals(adapter.getSelectedItem().getFileType(), "file_type_private")) {
					showRenameDialog(0);
				} else {
					showRenameDialog(1);
				}
				break;
			case R.id.tv_change_pwd:
				// An empty stored password means none has been created yet, so the user is asked
				// to create one.
				if (AppSettings.getInstance(getActivity()).getPassword().equals("")) {
					showCreatePasswordDialog();
				} else {
					showPasswordModifyDialog();
				}
				break;
			case R.id.tv_clear_history:
				ToastUtil.showToast(getActivity(), R.string.dialog_clean_history_hint); // 清除成功
				MediaDao.getInstance(getActivity()).clearHistory();
				DownloadDatabase.getInstance(getActivity()).clearRecords();
				// With historyType null, tapping the history row plays nothing until a later
				// reload picks a source.
				historyType = null;
				reloadData();
				hideBottomBar();
				break;
			default:
				break;
		}
	}

	/**
	 * The hint dialog appears only for ACTION_PRIVATE_FOLDER, while the private folder is marked
	 * hidden for any action, so the reload that follows leaves out the private row.
	 */
	private void handleAction(Integer action) {
		if (ACTION_PRIVATE_FOLDER == action) {
			currentDialog = HidePrivateFolderHintDialog.newInstance();
			showDialog(HidePrivateFolderHintDialog.class);
		}
		AppSettings.getInstance(getActivity()).setPrivateHidden(true);
		adapter.clearSelection();
		hideBottomBar();
		reloadData();
	}

	/**
	 * Disabling history makes the following reload skip addHistoryEntry, removing the history row.
	 */
	private void hideHistoryFolder() {
		currentDialog = HideHistoryFolderHintDialog.newInstance();
		showDialog(HideHistoryFolderHintDialog.class);
		PlaySettings.getInstance(getActivity()).setHistoryEnabled(false);
		adapter.clearSelection();
		hideBottomBar();
		reloadData();
	}

	/**
	 * 删除当前文件
	 */
	private void deleteSelectedItem() {
		// Runs after the delete dialog confirms; the download folder deletes every record through
		// a copy of the list, and other folders first check the path still exists on disk.
		FileListItem item = adapter.getSelectedItem();
		if (item != null) {
			if (item.getPath(getActivity()).contains("baofeng/.download")) {
				for (int i = 0; i < downloadItems.size(); i++) {
					downloadItems.get(i).setSelecting(true);
				}
				new DeleteFileTask(getActivity(), new ArrayList<DownloadItem>(downloadItems), this, "download").start();
			} else {
				String path = item.getPath(getActivity());
				File file = new File(path);
				if (!file.exists()) {
					ToastUtil.showToast(getActivity(), R.string.local_file_not_exist);
					return;
				}
				new FileDeleteTask(getActivity(), path, new FileDeleteCallback(this)).start();
			}
		}
	}

	/**
	 * 删除文件夹
	 */
	private void deleteFolderList() {
		// The selected item is read before the selection is cleared; for the download folder the
		// records are wiped and the seen count reset, and reloadData then re-reads downloadItems.
		FileListItem item = adapter.getSelectedItem();
		adapter.clearSelection();
		if (item != null) {
			String path = item.getPath(getActivity());
			if (item.getPath(getActivity()).contains("baofeng/.download")) {
				downloadItems = null;
				PlaySettings.getInstance(getActivity()).setDownloadSeenCount(0);
				DownloadDatabase.getInstance(getActivity()).deleteAll();
			}
			MediaDao.getInstance(getActivity()).deleteFolder(path);
			hideBottomBar();
			reloadData();
		}
	}

	/**
	 * Returns whether the scan was permitted; the refresh rotation and the statistics event happen
	 * only in that case.
	 */
	private boolean startScan() {
		boolean flag = true;
		if (ScanPermission.scan(getActivity(), 1, null)) {
			startRotateAnimation(refreshIcon);
			StatisticsUtil.onEvent(getActivity(), "click_scan");
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 显示创建密码对话框
	 */
	private void showCreatePasswordDialog() {
		currentDialog = CreatePasswordDialog.newInstance();
		showDialog(CreatePasswordDialog.class);
	}

	/**
	 * 显示更改密码对话框
	 */
	private void showPasswordModifyDialog() {
		currentDialog = PasswordModifyDialog.newInstance();
		showDialog(PasswordModifyDialog.class);
	}

	/**
	 * 显示重命名对话框
	 *
	 * @param rename 0:私人文件夹重命名 1:重命名
	 */
	private void showRenameDialog(int rename) {
		// The dialog reads its mode from the "rename" argument.
		Bundle args = new Bundle();
		args.putInt("rename", rename);
		currentDialog = RenameDialog.newInstance(args);
		showDialog(RenameDialog.class);
	}

	/**
	 * 显示删除文件对话框
	 */
	private void showDeleteFileDialog() {
		currentDialog = DeleteFileWarmDialog.newInstance();
		showDialog(DeleteFileWarmDialog.class);
	}

	/**
	 * 显示输入密码对话框
	 */
	private void showInPasswordDialog() {
		currentDialog = InPasswordDialog.newInstance();
		showDialog(InPasswordDialog.class);
	}

	/**
	 * 显示Dialog
	 *
	 * @param fragmentClass
	 */
	private void showDialog(Class fragmentClass) {
		// A visible dialog is dismissed before being shown again, and the class name is used as
		// the fragment tag.
		if (currentDialog != null) {
			FragmentManager fragmentManager = getFragmentManager();
			if (currentDialog.isVisible()) {
				currentDialog.dismiss();
			}
			currentDialog.setListener(this);
			currentDialog.show(fragmentManager, fragmentClass.getName());
		}
	}

	/**
	 * A position of -1 means the adapter has no selection; otherwise the password label is
	 * refreshed before the toolbar buttons are chosen for the row type.
	 */
	@Override
	public void onAdapterCallback(int selectedPosition) {
		if (selectedPosition != -1) {
			FileListItem item = (FileListItem) adapter.getItem(selectedPosition);
			LogUtil.debug("LocalFilmFragment", item.getName());
			String fileType = item.getFileType();
			refreshChangePwdText();
			updateBottomBar(fileType);
		} else {
			hideBottomBar();
		}
	}

	/**
	 * changePwdText must be found before refreshChangePwdText reads it, and the private mode
	 * receiver is registered only here, once the views exist.
	 */
	private void initViews(View view) {
		deleteHandler = new DeleteHandler(this);
		titleLeftIcon = (ImageView) view.findViewById(R.id.iv_title_left);
		titleNameView = (TextView) view.findViewById(R.id.tv_name);
		refreshIcon = (ImageView) view.findViewById(R.id.iv_title_right);
		changePwdText = (TextView) view.findViewById(R.id.tv_change_pwd);
		refreshChangePwdText();
		renameText = (TextView) view.findViewById(R.id.tv_rename);
		privateFolderText = (TextView) view.findViewById(R.id.tv_private_folder);
		privacyText = (TextView) view.findViewById(R.id.tv_privacy);
		delListText = (TextView) view.findViewById(R.id.tv_del_list);
		delFileText = (TextView) view.findViewById(R.id.tv_del_file);
		hideHistoryText = (TextView) view.findViewById(R.id.tv_hide_history);
		clearHistoryText = (TextView) view.findViewById(R.id.tv_clear_history);
		bottomLayout = (LinearLayout) view.findViewById(R.id.in_bottom);
		listView = (ListView) view.findViewById(R.id.lv_file);
		view.findViewById(R.id.in_bar).setVisibility(View.GONE);
		titleLeftIcon.setImageResource(R.drawable.selector_menu);
		refreshIcon.setImageResource(R.drawable.selector_refresh);
		titleLeftIcon.setOnClickListener(this);
		refreshIcon.setOnClickListener(this);
		changePwdText.setOnClickListener(this);
		renameText.setOnClickListener(this);
		privateFolderText.setOnClickListener(this);
		privacyText.setOnClickListener(this);
		delFileText.setOnClickListener(this);
		clearHistoryText.setOnClickListener(this);
		hideHistoryText.setOnClickListener(this);
		delListText.setOnClickListener(this);
		adapter = new FileListAdapter(getActivity(), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		registerPrivateModeReceiver();
	}

	/**
	 * Shows the create-password label while no password is stored, and the change-password label
	 * otherwise.
	 */
	private void refreshChangePwdText() {
		if (AppSettings.getInstance(getActivity()).getPassword().equals("")) {
			changePwdText.setText(R.string.dialog_title_create_password);
		} else {
			changePwdText.setText(R.string.bottom_change_pwd);
		}
	}

	/**
	 * A tap while the toolbar is open only closes it, so ending a selection never opens a row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			hideBottomBar();
		} else {
			FileListItem itemFileInfo = (FileListItem) adapter.getItem(position);
			String fileType = itemFileInfo.getFileType();
			if (TextUtils.equals(fileType, "file_type_private")) {
				openPrivateFolder();
			} else if (TextUtils.equals(fileType, "file_type_history")) {
				if (lastDownload != null && historyType == ACTION_DOWNLOAD) {
					//最近播放记录点击
					PlayerUtil.startPlayerByDownload(getActivity(), lastDownload, downloadItems, false, null);
				} else if (latestFile != null && historyType == ACTION_FILE) {
					// latestFile plays through onItemSelected, which also reloads the list
					// afterwards.
					onItemSelected(latestFile);
				}
				StatisticsUtil.onEvent(getActivity(), "click_history");
				HashMap<String, String> map = new HashMap<>();
				map.put("from", "history");
				EventStatistics.onEvent(getActivity(), "vv", map);
				TCAgent.onEvent(getActivity(), "click_history");
			} else {
				FileListItem itemFileItem = (FileListItem) adapter.getItem(position);
				String path = itemFileItem.getPath(getActivity());
				// Opening a key dir clears its flag, so it is not highlighted as having new files
				// after the next reload.
				if (itemFileItem.isKeyDir()) {
					MediaDao.getInstance(getActivity()).clearKeyDir(path);
				}
				if (itemFileInfo.getPath(getActivity()).contains("baofeng/.download")) {
					// Storing the current record count as seen makes the next reload show no new
					// downloads; with 10 records, 10 minus 10 gives 0.
					PlaySettings.getInstance(getActivity()).setDownloadSeenCount(downloadItems.size());
					Bundle bundle = new Bundle();
					bundle.putSerializable("downloadFiles", downloadItems);
					bundle.putString("intent_dir_path", path);
					bundle.putString("filmlist_activity_title", itemFileItem.getName());
					ActivityLauncher.launch(getActivity(), BfDownloadListActivity.class, bundle, false);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("intent_dir_path", path);
					bundle.putString("filmlist_activity_title", itemFileItem.getName());
					ActivityLauncher.launch(getActivity(), FilmListActivity.class, bundle, false);
				}
			}
			onItemHandled(position);
		}
	}

	/**
	 * A password verified earlier in the session skips the prompt; otherwise the user creates a
	 * password or enters the existing one.
	 */
	private void openPrivateFolder() {
		if (AppSettings.passwordVerified) {
			ActivityLauncher.launch(getActivity(), PrivateVideoFileActivity.class, null, false);
		} else {
			if (AppSettings.getInstance(getActivity()).getPassword().equals("")) {
				showCreatePasswordDialog();
			} else {
				showInPasswordDialog();
			}
		}
	}

	/**
	 * Marking the path as viewed makes the next buildFolderInfo leave the row unselected;
	 * notifyDataSetChanged shows that change at once.
	 */
	private void onItemHandled(int position) {
		hideBottomBar();
		FileListItem itemFileItem = (FileListItem) adapter.getItem(position);
		itemFileItem.setSelected(false);
		hideManager.addViewed(itemFileItem.getPath(getActivity()));
		adapter.notifyDataSetChanged();
	}

	/**
	 * 对话框点击事件
	 *
	 * @param flag
	 * @param msg
	 * @param selection
	 */
	@Override
	public void onDialogMsg(int flag, String msg, int selection) {
		// Flag 1 is a rename, with selection 0 storing the private folder label that
		// addPrivateFolderEntry reads and selection 1 renaming on disk; flag 2 confirms a delete.
		switch (flag) {
			case 1:
				if (selection == 0) {
					adapter.getSelectedItem().setName(msg);
					adapter.notifyDataSetChanged();
					AppSettings.getInstance(getActivity()).setPrivateFolderName(msg);
				} else if (selection == 1) {
					renameItem(msg);
				}
				break;
			case 2:
				deleteSelectedItem();
				break;
			default:
				break;
		}
	}

	/**
	 * Rotating from 360 to 0 degrees about the view centre turns it counter-clockwise once every
	 * 800 ms, repeating without end at a steady speed.
	 */
	private void startRotateAnimation(View view) {
		RotateAnimation refreshAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		refreshAnimation.setDuration(800);
		refreshAnimation.setRepeatMode(Animation.RESTART);
		refreshAnimation.setRepeatCount(Animation.INFINITE);
		refreshAnimation.setInterpolator(new LinearInterpolator());
		view.startAnimation(refreshAnimation);
	}

	/**
	 * 重命名
	 *
	 * @param newName
	 */
	private void renameItem(String newName) {
		// The storage root cannot be renamed; otherwise the new path keeps the parent directory,
		// so renaming /sdcard/Movies to Films gives /sdcard/Films.
		FileListItem item = adapter.getSelectedItem();
		String path = item.getPath(getActivity());
		if (TextUtils.equals(path, StoragePathUtil.getSdPath())) {
			ToastUtil.showToast(getActivity(), R.string.rename_sd_fail);
		} else {
			File file = new File(path);
			if (file.exists()) {
				String newItemPath = file.getParent() + File.separator + newName;
				LogUtil.debug("LocalFilmFragment", "new path :" + newItemPath);
				File newFile = new File(newItemPath);
				// Cache items skip the disk rename and count as renamed, so only their list entry
				// and database row change.
				boolean success = item.isCache() ? true : file.renameTo(newFile);
				if (success || item.isCache()) {
					hideBottomBar();
					item.setName(newName);
					item.setPath(newItemPath);
					adapter.notifyDataSetChanged();
					// 更新视频库
					MediaDao.getInstance(getActivity()).update(path, item);
				} else {
					ToastUtil.showToast(getActivity(), R.string.renmae_fail);
				}
			} else {
				ToastUtil.showToast(getActivity(), R.string.local_file_not_exist);
			}
		}

	}

	/**
	 * Registered in initViews and unregistered in onDestroyView, so the receiver lives as long as
	 * the view.
	 */
	private void registerPrivateModeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorririx.local.privatemode.on.action");
		filter.addAction("com.lorririx.local.privatemode.off.action");
		getActivity().registerReceiver(privateModeReceiver, filter);
	}

	/**
	 * Both receivers are removed here, matching registrations made while the view was created.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (privateModeReceiver != null) {
			getActivity().unregisterReceiver(privateModeReceiver);
		}
		unregisterScanReceiver();
	}

	/**
	 * Uses the stored private folder name, falling back to the default label when none has been
	 * saved.
	 */
	private void addPrivateFolderEntry(List<FolderListItem> folderList) {
		String privateName = AppSettings.getInstance(getActivity()).getPrivateFolderName();
		FileListItem itemFileInfo = new FileListItem();
		itemFileInfo.setFileType("file_type_private");
		if ("".equals(privateName)) {
			itemFileInfo.setName(getActivity().getString(R.string.video_play_private));
		} else {
			itemFileInfo.setName(privateName);
		}
		itemFileInfo.setMediaInfo(getActivity().getString(R.string.video_play_private_desc));
		FolderListItem itemFolderItem = new FolderListItem();
		itemFolderItem.setFolderItem(itemFileInfo);
		folderList.add(0, itemFolderItem);
	}

	/**
	 * The newer of the last played file and the newest download fills the history row: with a file
	 * at 200 and a download at 150, historyType becomes ACTION_FILE. Equal timestamps fill neither
	 * and leave historyType unchanged.
	 */
	private void addHistoryEntry(List<FolderListItem> folderList) {
		FileListItem itemFileInfo = new FileListItem();
		DownloadItem download = lastDownload;
		itemFileInfo.setFileType("file_type_history");
		if (download != null) {
			download.setFileType("file_type_history");
		}
		latestFile = MediaDao.getInstance(getActivity()).getLastPlayed();
		if (latestFile != null && download != null) {
			if (latestFile.getTimeStamp() > download.getTimeStamp()) {
				fillLatestFileInfo(itemFileInfo);
			} else if (latestFile.getTimeStamp() < download.getTimeStamp()) {
				fillDownloadInfo(download);
			}
		} else if (latestFile == null && download != null) {
			fillDownloadInfo(download);
		} else if (latestFile != null && download == null) {
			fillLatestFileInfo(itemFileInfo);
		} else {
			itemFileInfo.setMediaInfo(getActivity().getString(R.string.video_play_last_is_null));
			if (download != null) {
				download.setMediaInfo(getActivity().getString(R.string.video_play_last_is_null));
			}
		}
		FolderListItem itemFolderItem = new FolderListItem();
		itemFolderItem.setFolderItem(itemFileInfo);
		folderList.add(0, itemFolderItem);
	}

	/**
	 * Online paths have no local thumbnail, so the default thumbnail is used for them.
	 */
	private void fillLatestFileInfo(FileListItem itemFileInfo) {
		historyType = ACTION_FILE;
		itemFileInfo.setName(latestFile.getName());
		itemFileInfo.setMediaInfo(getString(R.string.video_look) + " : " + TimeFormatter.format(latestFile.getPlayTime()));
		String path = latestFile.getPath(getActivity());
		itemFileInfo.setPath(path);
		if (PlayPathChecker.isOnlinePath(path)) {
			itemFileInfo.setThumbnail(StoragePathUtil.getDefaultThumbnail());
		} else {
			itemFileInfo.setThumbnail(latestFile.getThumbnail());
		}
	}

	/**
	 * The play text goes on the download record itself, which reaches the adapter through setData
	 * rather than through the history row item.
	 */
	private void fillDownloadInfo(DownloadItem download) {
		historyType = ACTION_DOWNLOAD;
		download.setMediaInfo(getString(R.string.video_look) + " : " + TimeFormatter.format(download.getPlayTime()));
	}

	/**
	 * 开始删除
	 */
	@Override
	public void onDeling() {

	}

	/**
	 * 删除回调函数
	 *
	 * @param msgId string resource id of the result message
	 */
	@Override
	public void onDelCallback(int msgId) {
		// The result is posted to the delete handler instead of being acted on here.
		Message msg = deleteHandler.obtainMessage();
		// What 1 marks a delete result, and the id of the message to show travels in arg1.
		msg.what = 1;
		msg.arg1 = msgId;
		deleteHandler.sendMessage(msg);
	}
}
