/*
 * Shows the videos of one folder from the media database as a list, plays a tapped item, and lets
 * the user select items to rename, delete, move to the private area or re-sort. onCreate reads the
 * folder from the intent extras. Each onResume queries the database again with the last sort
 * choice, and the result reaches the adapter only through a ViewHandler message.
 * onAdapterCallback(0) runs dealSelect, which switches between the normal title bar and the bottom
 * toolbar with its selection count. Dialog results arrive in onDialogMsg, and the delete task's
 * result arrives in onDelCallback, which posts it to the handler.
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
import com.lorririx.localplayer.dialog.CreatePasswordDialog;
import com.lorririx.localplayer.dialog.DeleteFileWarmDialog;
import com.lorririx.localplayer.dialog.PopMsgListener;
import com.lorririx.localplayer.dialog.RankPopupWindow;
import com.lorririx.localplayer.dialog.RenameDialog;
import com.lorririx.localplayer.callback.AdapterCallback;
import com.lorririx.localplayer.callback.DeleteCallback;
import com.lorririx.localplayer.callback.DeleteFileTask;
import com.lorririx.localplayer.playback.MediaRefresher;
import com.lorririx.localplayer.playback.OnlineHelper;
import com.lorririx.localplayer.playback.PlayerUtil;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.dialog.DelCallbackListener;
import com.lorririx.smart.common.util.PopupPositionHelper;
import com.lorririx.smart.common.util.RankInfo;
import com.lorririx.smart.common.util.StatisticsUtil;
import com.lorririx.smart.common.util.ToastUtil;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.playsdk.dialog.PlayPermissionDialog;
import com.lorririx.smart.scan.db.MediaDao;
import com.lorririx.smart.scan.db.SortType;
import com.zhaopian.film.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilmListActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PopMsgListener, AdapterCallback, DeleteCallback,
        DelCallbackListener {

    /**
     * Extra key for the bar title; when it is missing or empty, the last path segment of
     * INTENT_DIR_PATH is shown instead.
     */
    public static final String FILE_LIST_ACTICITY_TITLE = "filmlist_activity_title";
    public static final String INTENT_DIR_PATH = "intent_dir_path";
    /**
     * Message codes read by ViewHandler; each is the previous plus one, giving 1 to 4, and they
     * must stay distinct.
     */
    static final int HANDLER_RANK_SUCC = 1;
    static final int HANDLER_RANKING = HANDLER_RANK_SUCC + 1;
    static final int HANDLER_DEL_FILE = HANDLER_RANKING + 1;
    static final int HANDLER_DELING = HANDLER_DEL_FILE + 1;

    private ImageView ivTitleLeft;
    private TextView tvName;
    private ImageView ivTitleRight;
    private TextView tvChangePwd;
    private TextView tvRename;
    private TextView tvPrivateFolder;
    private TextView tvPrivacy;
    private TextView tvDelList;
    private TextView tvDelFile;
    private LinearLayout llBottom;
    private ListView lvFile;
    private View viewBar;

    /**
     * Result of the last query in sortList. ViewHandler hands it to the adapter, and onclickPlay
     * passes it to the player as the play list; it is package-private so ViewHandler can read it.
     */
    List<FileListItem> videoFileItems;
    FileListAdapter2 adapter;
    private ViewHandler handler;
    /**
     * Index of the last chosen sort, from 0 (name) to 3 (size), which onResume applies again; it
     * also indexes ranksIcon.
     */
    private int rankPosition = 0;

    /**
     * 显示顶部Bar的图标
     * 0 means normal mode, with the sort icon on the right. 1 means selection mode, with the
     * select-all icon. The title buttons branch on this value.
     */
    private int currentIcon = 0;
    private ImageView ivRightSecond;
    /** 标记排序是否为降序 */
    private boolean[] ranksIcon = {false, false, false, false};
    
    /** 文件所在文件夹路径 */
    private String folderPath;
    /** 文件夹名称 */
    private String folderName = "";
    /**
     * The dialog to show next; each show method sets it before calling showDialog, which returns
     * without effect while it is null.
     */
    private CommonDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppSettings.getInstance(this).isAutoRotate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.fragment_local_film);
        // The bar view is passed to the base class so it can lay the bar out under the status bar.
        setImmerseLayout(findViewById(R.id.in_bar));

        // Created before the first onResume, whose sortList posts to it.
        handler = new ViewHandler(this);
        initViews();
        initData();
    }

    private void initData() {
        // The intent must carry extras, since getExtras is dereferenced directly.
        Bundle bundle = getIntent().getExtras();
        folderPath = bundle.getString(INTENT_DIR_PATH);
        folderName = bundle.getString(FILE_LIST_ACTICITY_TITLE);
        if (!TextUtils.isEmpty(folderName)) {
            tvName.setText(folderName);
        } else {
            if (!TextUtils.isEmpty(folderPath)) {
                // For example, "/sdcard/Movies" gives "Movies"; a path ending in "/" gives an
                // empty name.
                folderName = folderPath
                        .substring(folderPath.lastIndexOf("/") + 1);
                tvName.setText(folderName);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries on every resume so files changed or scanned elsewhere show up, keeping the
        // user's last sort and direction.
        sortList(rankPosition, ranksIcon[rankPosition]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initViews() {
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        tvName = (TextView) findViewById(R.id.tv_name);
        ivTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        tvChangePwd = (TextView) findViewById(R.id.tv_change_pwd);
        tvRename = (TextView) findViewById(R.id.tv_rename);
        tvPrivateFolder = (TextView) findViewById(R.id.tv_private_folder);
        tvPrivacy = (TextView) findViewById(R.id.tv_privacy);
        tvDelList = (TextView) findViewById(R.id.tv_del_list);
        tvDelFile = (TextView) findViewById(R.id.tv_del_file);
        llBottom = (LinearLayout) findViewById(R.id.in_bottom);
        lvFile = (ListView) findViewById(R.id.lv_file);
        viewBar = findViewById(R.id.in_bar);
        ivRightSecond = (ImageView) findViewById(R.id.iv_right_second);

        // The second title icon is visible only outside selection mode; showBottom hides it and
        // hideBottom shows it again.
        ivRightSecond.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.selector_sank);
        ivRightSecond.setImageResource(R.drawable.selector_online);

        ivRightSecond.setOnClickListener(this);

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
    public void onClick(View v) {
    	
        // Toolbar actions are ignored while the adapter reports busy.
        switch (v.getId()) {
            case R.id.tv_rename:
            	if(!adapter.isBusy()){
            		showRenameFolder();
            	}
                break;
            case R.id.tv_privacy:
            	if(!adapter.isBusy()){
            		// An empty stored password leads to the create-password dialog, whose result
            		// returns as dialog type 3; otherwise the selected items move at once.
            		if (AppSettings.getInstance(FilmListActivity.this).getPassword()
                            .equals("")) {
                        showCreatePassword();
                    } else {
                    	removeToPrivate();
                    }
            	}
                break;
            case R.id.tv_del_list:
            	if(!adapter.isBusy()){
	                // Database records must be removed while the selection flags are still set,
	                // because removeSelected drops those items from the adapter. Only records are
	                // deleted here, not files on disk.
	                delListFromDb();
	                adapter.removeSelected();
	                ToastUtil.showToast(FilmListActivity.this,
	                		R.string.file_list_del);
	                // With the selection now removed, dealSelect finds a count of 0 and hides the
	                // toolbar.
	                dealSelect();
	                hideBottom();
            	}
                break;
            case R.id.tv_del_file:
            	if(!adapter.isBusy()){
            		showDelDialog();
            	}
                break;
            case R.id.iv_title_left:
                // In selection mode the left icon clears the selection instead of closing the
                // screen.
                if (currentIcon == 1) {
                    adapter.cancelSelect();
                } else {
                    finish();
                }
                break;
            case R.id.iv_right_second:
            	OnlineHelper.openOnline(this);
                break;
            case R.id.iv_title_right:
                // Mode 0 opens the sort popup and leaves selection mode. Mode 1 toggles select-all
                // and refreshes the count in the title.
                if (currentIcon == 0) {
                    RankInfo rankInfo = new RankInfo();
                    PopupPositionHelper.fillPosition(this, rankInfo);

                    new RankPopupWindow(this, rankInfo.getOffset(), this,
                            ranksIcon).show(viewBar);

                    dealSelect();
                    hideBottom();
                } else {
                    adapter.toggleSelectAll();
                    showBottom(adapter.getSelectedCount());
                }
                break;
        }
    }

    private void showCreatePassword() {
        dialog = CreatePasswordDialog.newInstance();
        showDialog(CreatePasswordDialog.class);
    }

    /**
     * 移动到私密文件夹
     */
    public boolean setPrivateVideoFile() {
        // result is combined with &=, so once one update fails it stays false. Later selected
        // items are still flagged and updated, but they are no longer rescanned. With nothing
        // selected, the method returns true.
        boolean result = true;

        List<FileListItem> items = adapter.getItems();
        for (FileListItem item : items) {
            if (item.isSelected()) {
                // The flag is set on the item before the database update, whether or not that
                // update succeeds.
                item.setPrivateMode(true);

                result &= MediaDao.getInstance(this).updatePrivateMode(item,
                        getApplicationContext());

                if (result) {
                    MediaRefresher.scanFile(this,
                            item.getOldPath());
                }

            }
        }
        return result;
    }

    private void showDelDialog() {
        dialog = DeleteFileWarmDialog.newInstance();
        showDialog(DeleteFileWarmDialog.class);
    }

    /**
     * Dismisses a visible instance before showing it again, and registers this activity as the
     * listener so the result returns through onDialogMsg. The class name serves as the fragment
     * tag.
     */
    private void showDialog(Class dialogtypeClass) {
        if (null == dialog) {
            return;
        }

        FragmentManager fm = getFragmentManager();

        if (dialog.isVisible()) {
            dialog.dismiss();
        }
        dialog.setListener(this);
        dialog.show(fm, dialogtypeClass.getName());
    }

    /**
     * 删除文件列表
     */
    private void delFileList() {
        // The task receives a new list holding every adapter item, selected or not, so later
        // changes to the adapter's list do not change what the task walks.
        new DeleteFileTask(this, new ArrayList<FileListItem>(adapter.getItems()), 
        		this).start();
    }

    /**
     * Removes the database record of every selected item.
     */
    private synchronized void delListFromDb() {
        List<FileListItem> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            FileListItem item = items.get(i);
            if (item.isSelected()) {
                MediaDao.getInstance(this).deleteItem(item);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // A visible bottom toolbar means selection mode, in which a tap toggles the item instead
        // of playing it.
        FileListItem item = (FileListItem) lvFile.getItemAtPosition(position);

        if (llBottom.getVisibility() == View.VISIBLE) {
            adapter.toggleSelect(item);
        } else {
            onclickPlay(item);
        }
        
    }

    /**
     * 启动播放器
     */
    public void onclickPlay(FileListItem fileListItem) {
        // videoFileItems must be an ArrayList at runtime for this cast. Playback starts from the
        // item's stored play time.
        PlayerUtil.startVideoPlayer(this, fileListItem,
                (ArrayList<FileListItem>) videoFileItems,
                fileListItem.getPlayTime(), null);
        StatisticsUtil.onEvent(this, "click_video_list");
    }

    @Override
    public void onAdapterCallback(int which) {
        if (which == 0) {
            dealSelect();
        }
    }

    /**
     * 处理选中事件
     */
    private void dealSelect() {
        // Example: 2 selected shows the toolbar with "2/…", and 0 selected returns to the normal
        // bar.
        int checkCount = adapter.getSelectedCount();

        if (checkCount > 0) {
            showBottom(checkCount);
        } else {
            hideBottom();
        }
    }

    /**
     * 隐藏底部工具栏
     */
    private void hideBottom() {
        // Back to mode 0. The sort icon is hidden when the list is empty, and the folder name
        // replaces the count.
        currentIcon = 0;
        ivTitleRight.setImageResource(R.drawable.selector_sank);
        int visibility = View.VISIBLE;
        if (adapter.isListEmpty()) {
            visibility = View.GONE;
        }
        ivTitleRight.setVisibility(visibility);
        llBottom.setVisibility(View.GONE);
        tvName.setText(folderName);
        ivRightSecond.setVisibility(View.VISIBLE);
    }

    /**
     * 显示底部工具栏
     */
    private void showBottom(int size) {
        // Example: 3 of 10 items selected shows "3/10". Rename is offered only for exactly one
        // selected item, because renameFolder acts on adapter.getSelectedItem.
        tvName.setText(size + "/" + adapter.getCount());
        currentIcon = 1;
        changeSelectAllState();
        ivRightSecond.setVisibility(View.GONE);
        llBottom.setVisibility(View.VISIBLE);
        if (size == 1) {
            tvRename.setVisibility(View.VISIBLE);
        } else {
            tvRename.setVisibility(View.GONE);
        }
        // The privacy action follows the setting, checked each time the toolbar is shown.
        if (!AppSettings.getInstance(this).isPrivateHidden()) {
            tvPrivacy.setVisibility(View.VISIBLE);
        } else {
            tvPrivacy.setVisibility(View.GONE);
        }
        tvDelList.setVisibility(View.VISIBLE);
        tvDelFile.setVisibility(View.VISIBLE);
    }

    /**
     * 根据FileListAdapter状态改变TopBar中全选按钮状态
     */
    private void changeSelectAllState() {
        if (adapter.isAllSelected()) {
            ivTitleRight.setImageResource(R.drawable.selector_select_no);
        } else {
            ivTitleRight.setImageResource(R.drawable.selector_select_all);
        }
    }

    @Override
    public void onDialogMsg(int dialogType, String name, int code) {
        switch (dialogType) {
            // Dialog type 1 is rename, 2 is delete confirmation, and 3 is password creation, which
            // continues into the move.
            case 1:
                renameFolder(name);
                break;
            case 2:
                delFileList();
                // The delete task has only been started, so the selection still exists and the
                // toolbar stays until delFileHandler removes the items.
                dealSelect();
                break;
            case 3:
                removeToPrivate();
                break;
        }
    }

    private void removeToPrivate() {
        // When the move fails, the items stay selected and listed. The user sees the permission
        // dialog when it is needed, or otherwise a failure toast.
        if (setPrivateVideoFile()) {
            dealSelect();
            adapter.removeSelected();
            hideBottom();

            ToastUtil.showToast(
                    getApplicationContext(),
                    R.string.dialog_move_to_private_success);
        } else {
            if (PlayPermissionDialog.isNeeded()) {
                PlayPermissionDialog.show(this);
            } else {
                ToastUtil.showToast(
                        getApplicationContext(), R.string.move_to_privacy_failed);
            }

        }
    }

    /**
     * Keeps the old extension. For example, renaming "clip.mp4" to "trip" gives "trip.mp4" in the
     * same directory, while "a.tar.gz" keeps only "gz". A cache item's file is left untouched:
     * only its database name changes and its path is kept, but it must still exist on disk.
     */
    private void renameFolder(String name) {
        FileListItem item = adapter.getSelectedItem();
        if (item != null) {
        	String path = item.getPath(this);
        	if(!TextUtils.isEmpty(path)){
        		
        		File file = new File(path);
                
                if (file.exists()) {
                    String extension = "";
                    String lastName = file.getName();
                    if(lastName.contains(".")){
                    	extension = lastName.substring(lastName.lastIndexOf(".")+1,file.getName().length());
                        }
                    String targetFilePath = file.getParent(); // 文件所在的目录
                    boolean renameResult = false;
                    if(!TextUtils.isEmpty(extension)){
                    	name = name + "." + extension;
                    }
                    String newPath = targetFilePath + File.separator + name;
                    
                    if(!item.isCache()){
                    	renameResult = file.renameTo(new File(newPath));
                    } else {
                    	renameResult = true;
                    }
                    // A failed rename of a real file shows the permission dialog when needed, or
                    // otherwise a toast; the selection stays in place.
                    if (!renameResult && !item.isCache()) {
						if(PlayPermissionDialog.isNeeded()){
                        	PlayPermissionDialog.show(this);
                        } else {
                        	ToastUtil.showToast(FilmListActivity.this, 
                        			R.string.renmae_fail);
                        }
					} else {
						hideBottom();
                        // The database and the item receive the name including its extension;
                        // newPath is then rescanned.
                        MediaDao.getInstance(this).renameItem(item, name);
                        item.setName(name);
                        if(!item.isCache()){
                        	item.setPath(newPath);
                        }
                        adapter.cancelSelect();
                        MediaRefresher.scanFile(
                                this,
                                newPath);
					}
                } else {
                	ToastUtil.showToast(
                			FilmListActivity.this, R.string.local_file_not_exist);
                }	
        	}
        }
    }

    @Override
    public void onPopMsg(int position, boolean ranks) {
        sortList(position, ranks);
    }

    /**
     * An index outside 0 to 3 falls back to sorting by name. The query runs on the calling thread,
     * and the adapter is updated only later through the handler.
     */
    private void sortList(int position, boolean ranks) {
        SortType type = SortType.SORT_BY_NAME;
        switch (position) {
            case 0:
                type = SortType.SORT_BY_NAME;
                break;
            case 1:
                type = SortType.SORT_BY_DURATION_ASC;
                break;
            case 2:
                type = SortType.SORT_BY_LAST_PLAYTIME;
                break;
            case 3:
                type = SortType.SORT_BY_FILE_SIZE;
                break;
        }
        videoFileItems = MediaDao.getInstance(this).queryByFolder(folderPath, false, type.getOrderBy(ranks));
        onRankSuccess(position, ranks);
    }

    private void showRenameFolder() {
        dialog = RenameDialog.newInstance(null);
        showDialog(RenameDialog.class);
    }

    /**
     * Posts the sorting toast through the handler.
     */
    public void onRanking() {
        handler.sendEmptyMessage(HANDLER_RANKING);
    }

    /**
     * result is the sort index and must be 0 to 3. It is stored so onResume repeats the same sort
     * and direction.
     */
    public void onRankSuccess(int result, boolean ranks) {
        this.rankPosition = result;
        ranksIcon[result] = ranks;
        handler.sendEmptyMessage(HANDLER_RANK_SUCC);
    }

    @Override
    public void onDeling() {
        handler.sendEmptyMessage(HANDLER_DELING);
    }

    /**
     * arg1 is the string resource sent by the delete task. If its text equals the delete-failure
     * text and a permission is needed, the permission dialog appears and the selection stays.
     * Otherwise the message is toasted and the selected items leave the list.
     */
    final void delFileHandler(Message msg) {

        if (getString(R.string.local_file_del_fail).equals(
                getString(msg.arg1))&&PlayPermissionDialog.isNeeded()) {
        	PlayPermissionDialog.show(this);
        } else {
            ToastUtil.showToast(
                    this, msg.arg1);
            adapter.removeSelected();
            hideBottom();
        }

    }

    @Override
    public void onDelCallback(int successResourceId) {
        // Records are deleted before posting, while the selection flags still mark which items to
        // remove. This runs on whatever thread the task calls from.
        delListFromDb();
        Message msg = handler.obtainMessage();
        msg.what = HANDLER_DEL_FILE;
        msg.arg1 = successResourceId;
        handler.sendMessage(msg);
    }
}
