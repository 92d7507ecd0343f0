/*
 * Lists the download items handed over in the launching intent and lets the user sort them, play
 * one, or select several to drop from the download database or delete from disk. Each sort
 * rebuilds bfDownloadFiles, then posts to ViewHandler, which gives the list to DownloadListAdapter
 * on the main thread. Delete progress and results come back through onDeling and onDelCallback and
 * reach the UI the same way. Selection mode is tracked by currentIcon and by the bottom bar's
 * visibility, which onItemClick and the title buttons both consult. Dialogs answer through
 * onDialogMsg, whose type code picks rename, delete or move to private.
 */
package com.lorririx.localplayer.activity;

import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorririx.localplayer.adapter.DownloadListAdapter;
import com.lorririx.localplayer.dialog.CreatePasswordDialog;
import com.lorririx.localplayer.dialog.DeleteFileWarmDialog;
import com.lorririx.localplayer.dialog.PopMsgListener;
import com.lorririx.localplayer.dialog.RenameDialog;
import com.lorririx.localplayer.dialog.RankPopupWindow;
import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.localplayer.callback.AdapterCallback;
import com.lorririx.localplayer.callback.DeleteCallback;
import com.lorririx.localplayer.callback.DeleteFileTask;
import com.lorririx.localplayer.playback.MediaRefresher;
import com.lorririx.localplayer.playback.OnlineHelper;
import com.lorririx.localplayer.playback.PlayerUtil;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.dialog.DelCallbackListener;
import com.lorririx.smart.common.util.RankInfo;
import com.lorririx.smart.common.util.PopupPositionHelper;
import com.lorririx.smart.common.util.StatisticsUtil;
import com.lorririx.smart.common.util.ToastUtil;
import com.lorririx.smart.dl.database.DownloadDatabase;
import com.lorririx.smart.dl.domain.ChildDownloadItem;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.zhaopian.film.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BfDownloadListActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PopMsgListener, AdapterCallback, DeleteCallback, DelCallbackListener {

    /**
     * Intent extra keys read in initData; when the title is missing, the last segment of the path
     * is used instead.
     */
    public static final String INTENT_DIR_PATH = "intent_dir_path";
    public static final String FILE_LIST_ACTICITY_TITLE = "filmlist_activity_title";
    /**
     * Message codes for ViewHandler, each mapped to one UI step in handleMessage.
     */
    private static final int HANDLER_RANK_SUCC = 1;
    private static final int HANDLER_RANKING = 2;
    private static final int HANDLER_DEL_FILE = 3;
    private static final int HANDLER_DELING = 4;

    /**
     * Passed to the sort methods: only SORT_LIST_FROM_POP flips the static direction flag, so a
     * re-sort on resume keeps the order last chosen from the popup.
     */
    public static final String SORT_LIST_FROM_POP = "pop";
    public static final String SORT_LIST_FROM_RESUME = "resume";
    /**
     * Static, so each direction outlives the activity and is shared by every instance in the
     * process. sortByNameDesc true gives reverse collation order; for time and size, true gives
     * smallest first, because those methods reverse a largest-first array.
     */
    private static boolean sortByNameDesc = true;
    private static boolean sortBySizeDesc = true;
    private static boolean sortByTimeDesc = true;
    private ListView lvFile;
    private ImageView ivTitleLeft;
    private ImageView ivTitleRight;
    private TextView tvName;
    private TextView tvDelList;

    private TextView tvDelFile;
    private TextView tvRename;
    private TextView tvPrivateFolder;
    private TextView tvPrivacy;
    private LinearLayout llBottom;
    private TextView tvChangePwd;
    private ImageView ivRightSecond;
    private View viewBar;
    private ViewHandler handler;
    DownloadListAdapter adapter;
    private CommonDialog dialog;
    private String folderPath;
    /**
     * rankPosition is the last sort option applied and indexes ranksIcon. ranksIcon holds each
     * option's direction and is handed to RankPopupWindow.
     */
    private int rankPosition = 0;
    /**
     * 0 while browsing, when the right title icon opens the sort popup and the left one finishes;
     * 1 in selection mode, when the right icon toggles select all and the left one clears the
     * selection.
     */
    private int currentIcon = 0;
    private boolean[] ranksIcon = new boolean[]{false, false, false, false};
    private String folderName = "";
    /**
     * The list being shown; each sort replaces it with a newly built list, which ViewHandler then
     * passes to the adapter.
     */
    List<DownloadItem> bfDownloadFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppSettings.getInstance(this).isAutoRotate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.fragment_local_film);
        setImmerseLayout(findViewById(R.id.in_bar));

        // Created here on the main thread, so every message it handles runs there; it must exist
        // before onResume triggers the first sort.
        handler = new ViewHandler(this);

        initViews();
        // Must run before onResume, whose sortList reads the bfDownloadFiles set here.
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        folderPath = bundle.getString(INTENT_DIR_PATH);
        folderName = bundle.getString(FILE_LIST_ACTICITY_TITLE);
        bfDownloadFiles = (ArrayList<DownloadItem>)bundle.getSerializable("downloadFiles");
        if (!TextUtils.isEmpty(folderName)) {
            tvName.setText(folderName);
        } else if (!TextUtils.isEmpty(folderPath)) {
            // Example: a path of /sdcard/Movies gives the title Movies.
            folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
            tvName.setText(folderName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the last chosen sort option each time the screen returns; option 1 also
        // reloads the items from DownloadDatabase.
        sortList(rankPosition, ranksIcon[rankPosition], SORT_LIST_FROM_RESUME);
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
        // Shown only outside selection mode: showBottom hides this icon and hideBottom restores
        // it.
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


        adapter = new DownloadListAdapter(this, this);
        lvFile.setAdapter(adapter);
        lvFile.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rename:
                // Every action button is ignored while the adapter reports that it is processing.
                if (!adapter.isProcessing()) {
                    this.showRenameFolder();
                }
                break;
            case R.id.tv_privacy:
                if (!adapter.isProcessing()) {
                    // With no stored password, a create-password dialog is shown first; otherwise
                    // the selected items are moved at once.
                    if (AppSettings.getInstance(this).getPassword().equals("")) {
                        showCreatePassword();
                    } else {
                        removeToPrivate();
                    }
                }
                break;
            case R.id.tv_del_list:
                if (!adapter.isProcessing()) {
                    // The database rows go first: delListFromDb finds them by the selection flag
                    // of the adapter's items, which removeSelectedItems drops next.
                    delListFromDb();
                    adapter.removeSelectedItems();
                    ToastUtil.showToast(this, R.string.file_list_del);
                    dealSelect();
                    hideBottom();
                }
                break;
            case R.id.tv_del_file:
                if (!adapter.isProcessing()) {
                    showDelDialog();
                }
                break;
            case R.id.iv_title_left:
                if (currentIcon == 1) {
                    adapter.clearSelection();
                } else {
                    this.finish();

                }
                break;
            case R.id.iv_right_second:
                OnlineHelper.openOnline(this);
                break;
            case R.id.iv_title_right:
                if (currentIcon == 0) {
                    // The popup gets an offset from PopupPositionHelper, is anchored to the title
                    // bar and receives ranksIcon for each option's direction; opening it also
                    // leaves selection mode.
                    RankInfo rankInfo = new RankInfo();
                    PopupPositionHelper.fillPosition(this, rankInfo);
                    RankPopupWindow sortPopupWindow = new RankPopupWindow(this, rankInfo.getOffset(), this, ranksIcon);
                    sortPopupWindow.show(viewBar);
                    dealSelect();
                    hideBottom();
                } else {
                    // Select all and select none alternate; showBottom then shows the new count.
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

    public boolean setPrivateVideoFile() {
        return true;
    }

    private void showDelDialog() {
        dialog = DeleteFileWarmDialog.newInstance();
        showDialog(DeleteFileWarmDialog.class);
    }

    private void showDialog(Class cls) {
        // Registers this activity as listener so the dialog's answer arrives in onDialogMsg; the
        // class name serves as the fragment tag.
        if (dialog != null) {
            FragmentManager fm = getFragmentManager();
            if (dialog.isVisible()) {
                dialog.dismiss();
            }
            dialog.setListener(this);
            dialog.show(fm, cls.getName());
        }
    }

    private void delFileList() {
        // The task gets a copy of the adapter's items, so later changes to the adapter do not
        // alter the list it works on; progress and results return via onDeling and onDelCallback.
        DeleteFileTask tde = new DeleteFileTask(this, new ArrayList(adapter.getItems()), this, "download");
        tde.start();
    }

    /**
     * Deletes the row of every item whose selection flag is set; synchronized on the activity, so
     * the button path and onDelCallback never run it at the same time.
     */
    private synchronized void delListFromDb() {
        for (DownloadItem item : adapter.getItems()) {
            if (item.isSelecting()) {
                DownloadDatabase.getInstance(this).deleteItem(item);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A visible bottom bar means selection mode, so a tap toggles the item instead of playing
        // it.
        DownloadItem item = (DownloadItem) lvFile.getItemAtPosition(position);
        if (llBottom.getVisibility() == View.VISIBLE) {
            adapter.toggleSelected(item);
        } else {
                onclickPlay(item);
        }
    }

    public void onclickPlay(DownloadItem item) {
        // Passes the current list in its sorted order along with the tapped item.
        PlayerUtil.startPlayerByDownload(this, item, bfDownloadFiles, false, null);
        StatisticsUtil.onEvent(this, "click_video_list");
    }

    @Override
    public void onAdapterCallback(int which) {
        // Only code 0 is acted on: the bottom bar and the count are refreshed from the adapter's
        // selection.
        if (which == 0) {
            dealSelect();
        }
    }

    private void dealSelect() {
        int count = adapter.getSelectedCount();
        if (count > 0) {
            showBottom(count);
        } else {
            hideBottom();
        }
    }

    /**
     * Leaves selection mode: restores the sort icon, hides it when the list is empty and puts the
     * folder name back as the title.
     */
    final void hideBottom() {
        currentIcon = 0;
        ivTitleRight.setImageResource(R.drawable.selector_sank);
        int visible = adapter.hasNoItems() ? View.GONE : View.VISIBLE;
        ivTitleRight.setVisibility(visible);
        llBottom.setVisibility(View.GONE);
        tvName.setText(folderName);
        ivRightSecond.setVisibility(View.VISIBLE);
    }

    private void showBottom(int count) {
        // The title shows selected over total, e.g. 2 selected of 5 items gives 2/5. Rename and
        // privacy are hidden, which leaves the two delete actions.
        tvName.setText(count + "/" + adapter.getCount());
        currentIcon = 1;
        changeSelectAllState();
        ivRightSecond.setVisibility(View.GONE);
        llBottom.setVisibility(View.VISIBLE);
        tvRename.setVisibility(View.GONE);
        tvPrivacy.setVisibility(View.GONE);
        tvDelList.setVisibility(View.VISIBLE);
        tvDelFile.setVisibility(View.VISIBLE);
    }

    private void changeSelectAllState() {
        // The icon offers the opposite action: select none once everything is selected.
        if (adapter.isAllSelected()) {
            ivTitleRight.setImageResource(R.drawable.selector_select_no);
        } else {
            ivTitleRight.setImageResource(R.drawable.selector_select_all);
        }
    }

    @Override
    public void onDialogMsg(int type, String message, int status) {
        switch (type) {

            // delete the selected files
            case 2: {
                delFileList();
                // The selected items stay in the adapter until the message from onDelCallback
                // removes them, so dealSelect still counts them here.
                dealSelect();
                break;
            }


            // move the selected files to the private folder
            case 3: {
                removeToPrivate();
                break;
            }
            // rename with the entered name
            case 1: {
                renameFolder(message);
                break;
            }
        }
    }

    private void removeToPrivate() {
        boolean setPrivate = setPrivateVideoFile();
        if (setPrivate) {
            // On success the selected items leave the list and selection mode ends; the toasts use
            // the application context.
            dealSelect();
            adapter.removeSelectedItems();
            hideBottom();
            ToastUtil.showToast(getApplicationContext(), R.string.dialog_move_to_private_success);
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.move_to_privacy_failed);
        }
    }

    private void renameFolder(String message) {
        // Renames each file of the selected item's child tasks to the entered name and keeps its
        // extension: clip.mp4 renamed to Trip becomes Trip.mp4 in the same folder. A child with an
        // empty path ends the whole method, while a missing file or a failed rename shows a toast
        // and the loop goes on.
        DownloadItem dItem = adapter.getSelectedItem();
        if (dItem != null) {
            List<ChildDownloadItem> childdownloadItems = dItem.getChildTasks();
            for (int i=0; i<childdownloadItems.size(); i++) {
                String path = childdownloadItems.get(i).getPath();
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                File oldFile = new File(path);
                if (oldFile.exists()) {
                    String ext = "";
                    if (oldFile.getName().contains(".")) {
                        // Text after the last dot; a name without a dot gets no extension.
                        ext = oldFile.getName().substring(oldFile.getName().lastIndexOf(".") + 1, oldFile.getName().length());
                    }
                    String newName = "";
                    File newFile;
                    String newPath;
                    String parentPath = oldFile.getParent();
                    if (!TextUtils.isEmpty(ext)) {
                        newName = message + "." + ext;
                    } else {
                        newName = message;
                    }
                    newPath = parentPath + File.separator + newName;
                    newFile = new File(newPath);
                    // On success the title, child file name and path are updated, the item is
                    // saved to DownloadDatabase and MediaRefresher.scanFile is given the new path.
                    if (oldFile.renameTo(newFile)) {
                        hideBottom();
                        dItem.setTitle(newName);
                        childdownloadItems.get(i).setFileName(newName);
                        childdownloadItems.get(i).setPath(newPath);
                        DownloadDatabase.getInstance(this).saveItem(dItem);
                        adapter.clearSelection();
                        MediaRefresher.scanFile(this, newPath);
                    } else {
                        ToastUtil.showToast(this, R.string.renmae_fail);
                    }
                } else {
                    ToastUtil.showToast(this, R.string.local_file_not_exist);
                }
            }

        }
    }

    @Override
    public void onPopMsg(int which, boolean isDesc) {
        sortList(which, isDesc, SORT_LIST_FROM_POP);
    }

    /**
     * which picks the option: 0 name, 1 last play time, 2 size. The sort methods do not read
     * isDesc; onRankSuccess only records it in ranksIcon for the popup.
     */
    private void sortList(int which, boolean isDesc, String from) {
        switch (which) {
            case 0:
                sortByName(from);
                break;
            case 1:
                // Sorting by time first replaces the list with the items DownloadDatabase returns.
                bfDownloadFiles = DownloadDatabase.getInstance(this).getDownloadItems();
                sortByLastPlayTime(from);
                break;
            case 2:
                sortByFileSize(from);
                break;
        }
        // Runs after every sort, so rankPosition and ranksIcon are updated and the adapter is
        // refreshed through ViewHandler.
        onRankSuccess(which, isDesc);
    }

    private void showRenameFolder() {
        dialog = RenameDialog.newInstance(null);
        showDialog(RenameDialog.class);
    }


    public void onRanking() {
        handler.sendEmptyMessage(HANDLER_RANKING);

    }

    public void onRankSuccess(int which, boolean isDesc) {
        this.rankPosition = which;
        ranksIcon[which] = isDesc;
        // Posting instead of calling setItems directly puts the adapter update on the handler's
        // main thread.
        handler.sendEmptyMessage(HANDLER_RANK_SUCC);
    }

    @Override
    public void onDeling() {
        handler.sendEmptyMessage(HANDLER_DELING);
    }

    @Override
    public void onDelCallback(int msgId) {
        // The rows are removed here, and msgId, a string resource, travels in arg1 to the handler,
        // which shows it as a toast and updates the list.
        delListFromDb();
        Message msg = handler.obtainMessage();
        msg.what = HANDLER_DEL_FILE;
        msg.arg1 = msgId;
        handler.sendMessage(msg);
    }

    public void sortByName(String from) {
        if (SORT_LIST_FROM_POP.equals(from)) {
            sortByNameDesc = !sortByNameDesc;
        }
        // The keys are title, a dash, then seq; they are sorted ascending with the Chinese-locale
        // Collator and reversed when sortByNameDesc is true. Items are rebuilt by matching keys,
        // and the contains check stops an item being added twice when keys repeat.
        String[] strName = new String[bfDownloadFiles.size()];
        String[] strtemp;
        for (int i = 0; i < bfDownloadFiles.size(); i++) {
            strName[i] = bfDownloadFiles.get(i).getTitle() + "-" +bfDownloadFiles.get(i).getSeq();
        }
        Arrays.sort(strName, Collator.getInstance(Locale.CHINA));
        strtemp = new String[bfDownloadFiles.size()];
        if (sortByNameDesc) {
            for (int i = 0; i < strName.length; i++) {
                strtemp[i] = strName[strName.length - i - 1];
            }
        } else {
            strtemp = strName;
        }
        List<DownloadItem> bfDownloadFiles1 = new ArrayList<DownloadItem>();
        for (int i = 0; i < strtemp.length; i++) {
            for (int j = 0; j < bfDownloadFiles.size(); j++) {
                if ((bfDownloadFiles.get(j).getTitle() + "-" +bfDownloadFiles.get(j).getSeq()).equals(strtemp[i]) && !bfDownloadFiles1.contains(bfDownloadFiles.get(j))) {
                    bfDownloadFiles1.add(bfDownloadFiles.get(j));
                }
            }
        }
        bfDownloadFiles = bfDownloadFiles1;
    }

    public void sortByLastPlayTime(String from) {
        if (SORT_LIST_FROM_POP.equals(from)) {
            sortByTimeDesc = !sortByTimeDesc;
        }
        Long[] strTime = new Long[bfDownloadFiles.size()];
        for (int i = 0; i < bfDownloadFiles.size(); i++) {
            strTime[i] = bfDownloadFiles.get(i).getTimeStamp();
        }
        Long tempTime = 0l;
        // The exchange sort leaves the largest timestamp first: 5, 9, 7 becomes 9, 7, 5, and with
        // sortByTimeDesc true the reversal gives 5, 7, 9.
        for (int i = 0; i < strTime.length; i++) {
            for (int j = i + 1; j < strTime.length; j++) {
                if ((strTime[i]) < (strTime[j])) {
                    tempTime = strTime[i];
                    strTime[i] = strTime[j];
                    strTime[j] = tempTime;
                }
            }
        }
        Long[] lLastTime = new Long[bfDownloadFiles.size()];
        if (sortByTimeDesc) {
            for (int i = 0; i < strTime.length; i++) {
                lLastTime[i] = strTime[strTime.length - i - 1];
            }
        } else {
            lLastTime = strTime;
        }
        List<DownloadItem> bfDownloadFiles1 = new ArrayList<DownloadItem>();
        // Items are gathered again by value, compared as strings. Every item sharing a timestamp
        // is added at that value's first occurrence, in their existing order, and the contains
        // check skips them on later occurrences.
        for (int i = 0; i < lLastTime.length; i++) {
            for (int j = 0; j < bfDownloadFiles.size(); j++) {
                if (("" + bfDownloadFiles.get(j).getTimeStamp()).equals("" + lLastTime[i]) && !bfDownloadFiles1.contains(bfDownloadFiles.get(j))) {
                    bfDownloadFiles1.add(bfDownloadFiles.get(j));
                }
            }
        }
        bfDownloadFiles = bfDownloadFiles1;
    }

    public void sortByFileSize(String from) {
        if (SORT_LIST_FROM_POP.equals(from)) {
            sortBySizeDesc = !sortBySizeDesc;
        }
        // Same scheme as sortByLastPlayTime, using getTotalSize: largest first after the exchange
        // loop, reversed to smallest first when sortBySizeDesc is true; equal sizes keep their
        // existing relative order.
        Integer[] strSize = new Integer[bfDownloadFiles.size()];
        for (int i = 0; i < bfDownloadFiles.size(); i++) {
            strSize[i] = bfDownloadFiles.get(i).getTotalSize();
        }
        Integer tempSize = 0;
        for (int i = 0; i < strSize.length; i++) {
            for (int j = i + 1; j < strSize.length; j++) {
                if (strSize[i] < strSize[j]) {
                    tempSize = strSize[i];
                    strSize[i] = strSize[j];
                    strSize[j] = tempSize;
                }
            }
        }
        Integer[] lSize = new Integer[bfDownloadFiles.size()];
        if (sortBySizeDesc) {
            for (int i = 0; i < strSize.length; i++) {
                lSize[i] = strSize[strSize.length - i - 1];
            }
        } else {
            lSize = strSize;
        }
        List<DownloadItem> bfDownloadFiles1 = new ArrayList<DownloadItem>();
        for (int i = 0; i < lSize.length; i++) {
            for (int j = 0; j < bfDownloadFiles.size(); j++) {
                if (("" + bfDownloadFiles.get(j).getTotalSize()).equals("" + lSize[i]) && !bfDownloadFiles1.contains(bfDownloadFiles.get(j))) {
                    bfDownloadFiles1.add(bfDownloadFiles.get(j));
                }
            }
        }
        bfDownloadFiles = bfDownloadFiles1;
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
     * that arrive after it has been collected are dropped.
     */
    private static class ViewHandler extends Handler {
        private WeakReference<BfDownloadListActivity> reference;

        ViewHandler(BfDownloadListActivity activity) {
            reference = new WeakReference<BfDownloadListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference == null) {
                return;
            }
            BfDownloadListActivity activity = reference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // sorting finished
                case HANDLER_RANK_SUCC:
                    // setItems receives bfDownloadFiles as rebuilt by the last sort.
                    activity.adapter.setItems(activity.bfDownloadFiles);
                    break;
                // sorting in progress
                case HANDLER_RANKING:
                    ToastUtil.showToast(activity, R.string.video_file_sort);
                    break;
                // files deleted, arg1 holds the message to show
                case HANDLER_DEL_FILE:
                    ToastUtil.showToast(activity, msg.arg1);
                    // Runs after onDelCallback has removed the rows: the deleted items leave the
                    // list and selection mode ends.
                    activity.adapter.removeSelectedItems();
                    activity.hideBottom();
                    break;
                // deletion in progress
                case HANDLER_DELING:
                    ToastUtil.showToast(activity, R.string.video_file_del);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
