/*
 * Lists the private videos from MediaDao, plays a tapped item, and lets the user sort the list or
 * select items to rename, move out of private mode, remove from the list or delete. Selection mode
 * is shown by the bottom bar and the currentIcon flag: the title icons switch between sorting and
 * finishing, and select-all and cancel. Dialogs report back through onDialogMsg. The delete task
 * reports through onDeling and onDelCallback, and those, like sorting, post message codes to the
 * ViewHandler. onResume re-queries the list with the last sort column and direction.
 */
package com.lorririx.localplayer.activity;

import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorririx.localplayer.adapter.FileListAdapter2;
import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.localplayer.dialog.DeleteFileWarmDialog;
import com.lorririx.localplayer.dialog.RankPopupWindow;
import com.lorririx.localplayer.dialog.PopMsgListener;
import com.lorririx.localplayer.dialog.RenameDialog;
import com.lorririx.localplayer.callback.AdapterCallback;
import com.lorririx.localplayer.callback.DeleteCallback;
import com.lorririx.localplayer.callback.DeleteFileTask;
import com.lorririx.localplayer.playback.MediaRefresher;
import com.lorririx.localplayer.playback.PlayerUtil;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.dialog.DelCallbackListener;
import com.lorririx.smart.common.util.FileUtils;
import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.common.util.PopupPositionHelper;
import com.lorririx.smart.common.util.RankInfo;
import com.lorririx.smart.common.util.StatisticsUtil;
import com.lorririx.smart.common.util.ToastUtil;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.scan.db.MediaDao;
import com.lorririx.smart.scan.db.SortType;
import com.lorririx.statistics.event.EventStatistics;
import com.tendcloud.tenddata.TCAgent;
import com.zhaopian.film.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrivateVideoFileActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PopMsgListener,
		AdapterCallback, DeleteCallback, DelCallbackListener {
	/**
	 * Message codes posted to the ViewHandler by sortList, onRanking, onDeling and onDelCallback.
	 */
	static final int HANDLER_RANK_SUCC = 1;
	static final int HANDLER_RANKING = 2;
	static final int HANDLER_DEL_FILE = 3;
	static final int HANDLER_DELING = 4;
	
	public static final String INTENT_DIR_PATH = "intent_dir_path";
	private String folderPath;
	
	private ImageView ivTitleLeft;
	private TextView tvName;
	private ImageView ivTitleRight;
	private TextView tvRename;
	private TextView tvPrivateFolder;
	private TextView tvPrivacy;
	private TextView tvDelList;
	private TextView tvDelFile;
	private TextView tvChangePwd;
	private LinearLayout llBottom;
	private ListView lvFile;
	private View viewBar;
    /**
     * One direction flag per sort column index 0 to 3. It is handed to RankPopupWindow and updated
     * by onRankSuccess.
     */
    private boolean[] ranksIcon = {false, false, false, false};
    FileListAdapter2 adapter;
    private CommonDialog dialog;
    private ViewHandler handler;
    private String folderName = "";
	/**
	 * The last sort column, which onResume reuses to re-query.
	 */
	private int rankPosition = 0;
	
	/**
	 * 0 in normal mode, where the right icon opens the sort popup and the left icon finishes; 1 in
	 * selection mode. showBottom and hideBottom set it.
	 */
	private int currentIcon = 0;
	/**
	 * Result of the latest query, passed to the player as its playlist.
	 */
	List<FileListItem> videoFileItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 自动旋转
		if(AppSettings.getInstance(this).isAutoRotate()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.fragment_local_film);
		setImmerseLayout(findViewById(R.id.in_bar));
		StatisticsUtil.onEvent(this, "click_private");
		
		// The handler is created before the first query, because sortList from onResume posts to
		// it.
		handler = new ViewHandler(this);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the list on every resume with the remembered column and flag; the first time
		// that is column 0 with flag false.
		sortList(rankPosition, ranksIcon[rankPosition]);
		// The query above has just replaced videoFileItems, so the sort icon is hidden only when
		// the fresh list is empty.
		if(ivTitleRight != null && videoFileItems != null)
		{
			if(videoFileItems.size() > 0)
			{
				ivTitleRight.setVisibility(View.VISIBLE);
				
			}else{
				ivTitleRight.setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initViews() {
		ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(R.string.video_play_private);
		ivTitleRight = (ImageView) findViewById(R.id.iv_title_right);
		tvChangePwd = (TextView) findViewById(R.id.tv_change_pwd);
		tvRename = (TextView) findViewById(R.id.tv_rename);
		tvPrivateFolder = (TextView) findViewById(R.id.tv_private_folder);
		tvPrivacy = (TextView) findViewById(R.id.tv_privacy);
		tvPrivacy.setText(R.string.bottom_privacy_out);
		tvDelList = (TextView) findViewById(R.id.tv_del_list);
		tvDelFile = (TextView) findViewById(R.id.tv_del_file);
		llBottom = (LinearLayout) findViewById(R.id.in_bottom);
		lvFile = (ListView) findViewById(R.id.lv_file);
		viewBar = findViewById(R.id.in_bar);
		
		ivTitleRight.setImageResource(R.drawable.selector_sank);
		
		ivTitleLeft.setOnClickListener(this);
		ivTitleRight.setOnClickListener(this);
		tvRename.setOnClickListener(this);
		tvDelFile.setOnClickListener(this);
		tvDelList.setOnClickListener(this);
		tvPrivacy.setOnClickListener(this);
		
		adapter = new FileListAdapter2(this, this);
		lvFile.setAdapter(adapter);
		lvFile.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.tv_rename:
			if (!adapter.isBusy()) {
				showRenameFolder();
			}
			break;
		case R.id.tv_privacy:
			if (!adapter.isBusy()) {
				// setPrivateVideoFile reads the selection flags, so it has to run before
				// removeSelected drops those items. hideBottom then leaves selection mode whatever
				// dealSelect chose.
				setPrivateVideoFile();
				dealSelect();
				adapter.removeSelected();
				hideBottom();
			}
			break;
		case R.id.tv_del_list:
			if (!adapter.isBusy()) {
				// As with privacy, rows are removed from the database while the items are still
				// marked selected.
				delListFromDb();
				adapter.removeSelected();
				ToastUtil.showToast(this, R.string.file_list_del);
				dealSelect();
				hideBottom();
			}
			break;
		case R.id.tv_del_file:
			if (!adapter.isBusy()) {
				showDelDialog();
			}
			break;
		case R.id.iv_title_left:
			// In selection mode the left icon calls adapter.cancelSelect() instead of closing the
			// activity.
			if(currentIcon == 1){
				adapter.cancelSelect();
			}else{
				finish();
			}
			break;
		case R.id.iv_title_right:
			if(currentIcon == 0){
				// PopupPositionHelper fills the offset, and the popup is anchored at the title
				// bar; the chosen sort comes back through onPopMsg.
				RankInfo rank = new RankInfo();
				PopupPositionHelper.fillPosition(this, rank);
				new RankPopupWindow(this, rank.getOffset(), this, ranksIcon).show(viewBar);
				dealSelect();
				hideBottom();
			}else{
				// In selection mode the same icon toggles select-all, and the count in the title
				// is refreshed.
				adapter.toggleSelectAll();
				showBottom(adapter.getSelectedCount());
			}
			break;
		default:
			break;
		}
	}
	/**
	 * For each selected item, clears private mode and persists it. Only when MediaDao reports
	 * success is the old path passed to MediaRefresher.scanFile. tv_privacy and removeToPrivate
	 * both use this.
	 */
	public void setPrivateVideoFile(){
		for (FileListItem item : adapter.getItems()) {
			if (!item.isSelected()) {
				continue;
			} else {
				item.setPrivateMode(false);
				if(MediaDao.getInstance(this).updatePrivateMode(item,getApplicationContext()))
				{
					MediaRefresher.scanFile(this, item.getOldPath());
				}
			}
		}
	}
	private void showDelDialog() {
		dialog = DeleteFileWarmDialog.newInstance();
		showDialog(DeleteFileWarmDialog.class);
	}

	/**
	 * Does nothing while dialog is null. A visible instance is dismissed before it is shown again,
	 * and the listener is set each time so results reach onDialogMsg. The fragment tag is the
	 * class name.
	 */
	private void showDialog(Class<?> clazz) {
		if (dialog != null) {
			FragmentManager fm = getFragmentManager();
			if(dialog.isVisible()){
				dialog.dismiss();
			}
			dialog.setListener(this);
			dialog.show(fm, clazz.getName());
		}
	}
	
	private void delFileList() {
		// Hands a new list holding every adapter item, with this activity as callback, to
		// DeleteFileTask. Progress and the result return through onDeling and onDelCallback.
		new DeleteFileTask(this, new ArrayList<FileListItem>(adapter.getItems()), this).start();
	}
	/**
	 * Removes each selected item through MediaDao.deleteItem. The tv_del_list click and
	 * onDelCallback call it.
	 */
	private void delListFromDb() {
		for (FileListItem item : adapter.getItems()) {
			if (!item.isSelected()) {
				continue;
			} else {
				LogUtil.debug("PrivateVideoFileActivity", "------要删除的视频文件-----"+item.getOldPath());
				MediaDao.getInstance(this).deleteItem(item);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileListItem item = (FileListItem) lvFile.getItemAtPosition(position);
		// While the bottom bar is visible a tap toggles selection; otherwise it plays the item.
		if (llBottom.getVisibility() == View.VISIBLE) {
			adapter.toggleSelect(item);
		} else {
			onclickPlay(item);
		}
	}
	
	public void onclickPlay(FileListItem item) {
		// Starts at the item's saved play time with the whole current list, then logs three
		// analytics events that mark the play as coming from the private list.
		PlayerUtil.startVideoPlayer(this, item, (ArrayList<FileListItem>)videoFileItems, item.getPlayTime(), null);
		TCAgent.onEvent(this, "click_private");
		StatisticsUtil.onEvent(this, "click_video_private");
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("from","private");
		EventStatistics.onEvent(this, "vv", map);
	}

	@Override
	public void onAdapterCallback(int msg) {
		switch (msg) {
		// Code 0 from the adapter refreshes the bottom bar; other codes are ignored.
		case 0:
			dealSelect();
			break;

		default:
			break;
		}
	}
	private void dealSelect() {
		// For example, 3 selected items call showBottom(3), and 0 calls hideBottom.
		int count = adapter.getSelectedCount();
		if (count > 0) {
			showBottom(count);
		} else {
			hideBottom();
		}
	}
	private void hideBottom() {
		currentIcon = 0;
		ivTitleRight.setImageResource(R.drawable.selector_sank);
		// Back in normal mode, the sort icon is hidden when the adapter is empty.
		int showRight = adapter.isListEmpty() ? View.GONE : View.VISIBLE;
		ivTitleRight.setVisibility(showRight);
		llBottom.setVisibility(View.GONE);
		tvName.setText(getResources().getString(R.string.video_play_private));
	}
	private void showBottom(int count) {
		// The title becomes "selected/total", for example "2/10".
		tvName.setText(count + "/" + adapter.getCount());
		currentIcon = 1;
		changeSelectAllState();
		llBottom.setVisibility(View.VISIBLE);
		// Rename is offered only for exactly one item, because renameFolder acts on
		// adapter.getSelectedItem().
		if (count == 1) {
			tvRename.setVisibility(View.VISIBLE);
		} else {
			tvRename.setVisibility(View.GONE);
		}
		tvPrivacy.setVisibility(View.VISIBLE);
		tvDelList.setVisibility(View.VISIBLE);
		tvDelFile.setVisibility(View.VISIBLE);
	}
	private void changeSelectAllState() {
		// When every item is selected the icon offers deselect; otherwise it offers select-all.
		if (adapter.isAllSelected()) {
			ivTitleRight.setImageResource(R.drawable.selector_select_no);
		} else {
			ivTitleRight.setImageResource(R.drawable.selector_select_all);
		}
	}

	@Override
	public void onDialogMsg(int what, String msg, int which) {
		switch (what) {
		// 1 carries the new name from the rename dialog, 2 confirms file deletion, and 3 moves the
		// selection out of private mode. which is not read.
		case 1:
			renameFolder(msg);
			break;
		case 2:
			delFileList();
			dealSelect();
			hideBottom();
			break;
		case 3:
			removeToPrivate();
			break;
		default:
			break;
		}
	}
	private void removeToPrivate(){
		setPrivateVideoFile();
		dealSelect();
		adapter.removeSelected();
		hideBottom();
	}
	
	private void renameFolder(String newName) {
		FileListItem item = adapter.getSelectedItem();
		if(item != null){
			// The expected stored file is the private folder plus the item's getNewName plus
			// FileUtils.FILE_EXTENSION. The rename goes ahead only if that file exists.
			String path = FileUtils.getPrivateFolder(getApplicationContext())+File.separator + item.getNewName()+"."+FileUtils.FILE_EXTENSION;
			LogUtil.debug("rename", "----------------------path:"+path);
			boolean isExist = new File(path).exists();
			if(isExist){
				boolean isSuccess = false;
				// Cache items skip the disk rename and only have their database row and fields
				// renamed.
				if(!item.isCache())
				{
					isSuccess = FileUtils.renameFile(getApplicationContext(), item, newName);
				}
				if (isSuccess || item.isCache()) {
					hideBottom();
					String suffix = item.getSuffix();
					String name = newName;
					// The item's suffix is kept, so "clip" with suffix "mp4" becomes "clip.mp4",
					// and the path becomes parent plus separator plus that name.
					if (!TextUtils.isEmpty(suffix)) {
						name = newName+"."+suffix;
					}
					MediaDao.getInstance(this).renameItem(item, name);
					item.setName(name);
					item.setPyName(name);
					item.setPath(item.getParent()+File.separator+name);
					// Only a real disk rename updates the stored base name and the file record.
					if(isSuccess && !item.isCache())
					{
						item.setNewName(newName);
						FileUtils.updateFileRecord(getApplicationContext(), item);
					}
					
					adapter.cancelSelect();
				} else {
					ToastUtil.showToast(this, R.string.renmae_fail);
				}
			}else{
				ToastUtil.showToast(this, R.string.local_file_not_exist);
			}
		}
	}

	
	private void showRenameFolder() {
		// RenameDialog is created with a null argument and shown through showDialog.
		dialog = RenameDialog.newInstance(null);
		showDialog(RenameDialog.class);
	}

	@Override
	public void onPopMsg(int rankPosition, boolean isAsc) {
		// The popup reports the chosen column index and direction.
		sortList(rankPosition, isAsc);
	}
	
	private void sortList(int rankPosition, boolean isAsc) {
		// Columns 0 to 3 map to name, duration, last play time and size; any other index keeps the
		// name sort. The query runs on the calling thread.
		SortType sortType = SortType.SORT_BY_NAME;
		switch (rankPosition) {
		case 0:
			sortType = SortType.SORT_BY_NAME;
			break;
		case 1:
			sortType = SortType.SORT_BY_DURATION_ASC;
			break;
		case 2:
			sortType = SortType.SORT_BY_LAST_PLAYTIME;
			break;
		case 3:
			sortType = SortType.SORT_BY_FILE_SIZE;
			break;
		default:
			break;
		}
		videoFileItems = MediaDao.getInstance(this).queryItems(true, sortType.getOrderBy(isAsc));
		// Records the column and direction, then posts HANDLER_RANK_SUCC.
		onRankSuccess(rankPosition, isAsc);
	}
	public void onRanking() {
		handler.sendEmptyMessage(HANDLER_RANKING);
	}
	public void onRankSuccess(int rankPosition, boolean isAsc) {
		// Stored so that onResume and the next popup reuse the same column and direction.
		this.rankPosition = rankPosition;
		ranksIcon[rankPosition] = isAsc;
		handler.sendEmptyMessage(HANDLER_RANK_SUCC);
	}
	
	@Override
	public void onDeling() {
		// Called by the delete task to report progress.
		handler.sendEmptyMessage(HANDLER_DELING);
	}
	
	/**
	 * Deletes the selected rows, then passes the result to the handler. Because the handler was
	 * created in onCreate, the toast and removeSelected run on the main thread whatever thread
	 * calls this.
	 */
	@Override
	public void onDelCallback(int msg) {
		delListFromDb();
		Message message = handler.obtainMessage();
		message.what = HANDLER_DEL_FILE;
		// arg1 carries the result code the delete task passed in.
		message.arg1 = msg;
		handler.sendMessage(message);
	}
	
}
