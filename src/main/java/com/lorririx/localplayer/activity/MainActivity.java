/*
 * Runs the home screen: a toolbar, a navigation drawer held by the support fragment manager, and a
 * film list placed in the container by the platform fragment manager. At startup it may start a
 * media scan (on first run, or while no successful scan is recorded). A registered receiver's
 * listener then hides the loading dialog, records success or shows a failure toast, and stops the
 * refresh item's spin. The refresh action goes through the same scanVideo path. Drawer rows and
 * toolbar items open update checks and other screens. A codec test service may be started from
 * stored codec preferences.
 */
package com.lorririx.localplayer.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lorririx.localplayer.dialog.PlayerApkDownloadDialog;
import com.lorririx.localplayer.fragment.LocalFilmFragment;
import com.lorririx.localplayer.fragment.NavigationDrawerCallbacks;
import com.lorririx.localplayer.fragment.NavigationDrawerFragment;
import com.lorririx.localplayer.httpserver.activity.WifiMainActivity;
import com.lorririx.localplayer.callback.FragmentCallback;
import com.lorririx.localplayer.playback.FeedbackHelper;
import com.lorririx.localplayer.playback.OnlineHelper;
import com.lorririx.localplayer.receiver.ScanListener;
import com.lorririx.localplayer.receiver.ScanReceiver;
import com.lorririx.localplayer.services.OmxAutoTestService;
import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.localplayer.update.UpdateView;
import com.lorririx.smart.common.data.prefs.CodecPreferenceKey;
import com.lorririx.smart.common.data.prefs.CommonPreferenceKey;
import com.lorririx.smart.common.data.prefs.CommonPreferences;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.dialog.DelCallbackListener;
import com.lorririx.smart.common.util.ActivityLauncher;
import com.lorririx.smart.common.util.FileUtils;
import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.common.util.NetworkUtil;
import com.lorririx.smart.common.util.StatisticsUtil;
import com.lorririx.smart.common.util.ToastUtil;
import com.lorririx.smart.dl.database.DownloadDatabase;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.lorririx.smart.play.codec.PlayPathChecker;
import com.lorririx.smart.playsdk.dialog.PlayPermissionDialog;
import com.lorririx.smart.playsdk.download.DownloadServiceHelper;
import com.lorririx.smart.playsdk.settings.PlaySettings;
import com.lorririx.smart.scan.core.ScanPermission;
import com.lorririx.statistics.event.EventStatistics;
import com.tendcloud.tenddata.TCAgent;
import com.zhaopian.film.R;

import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity implements FragmentCallback, NavigationDrawerCallbacks, DelCallbackListener {

    private static final String TAG = "MainActivity";

    /**
     * Platform FragmentManager that owns the content fragment in R.id.container; assigned in
     * onCreate.
     */
    FragmentManager fragmentManager;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private DrawerLayout drawerLayout;
    /**
     * Flag that fragments pass to onFragmentCallback to open or close the drawer.
     */
    public static final int FLAG_MENU = 1;

    /**
     * Drawer row positions handled in onNavigationDrawerItemSelected; position 0 is
     * DOWNLOAD_BAOFENG_ONLINE.
     */
    private static final int APP_UPDATE = 1;
    private static final int FEED_BACK = 2;
    private static final int SELECTED_SETTING = 3;
    private static final int SELECTED_ABOUT = 4;
    private static final int DOWNLOAD_BAOFENG_ONLINE = 0;
    
    /**
     * Used for the codec keys in checkOmxAutoTest and isOmxCodecTested; set in onCreate from
     * CommonPreferences.getInstance with the application context, like mPreference.
     */
    private CommonPreferences preferences;
    /**
     * Created once in registerScanSuccessReceiver and unregistered in onDestroy.
     */
    private ScanReceiver mReceiver;

    private CommonDialog dialog;
    /**
     * Used for the first-run and scan-success flags.
     */
    private CommonPreferences mPreference;

    private FeedbackHelper feedbackHelper;

    // 点击刷新后 的动画效果的 外层视图
    View refreshView;
    // 点击刷新 的 item
    private MenuItem refreshItem;
    /**
     * Refilled from the download database on every scanVideo call; its size becomes the stored
     * seen-download count.
     */
    private ArrayList<DownloadItem> bfDownloadFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventStatistics.init(this);
        TCAgent.onEvent(this, "active");
        //设置横竖屏 是否允许横竖屏
        if (AppSettings.getInstance(this).isAutoRotate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setImmerseLayout(toolbar);

        setSupportActionBar(toolbar);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Needs drawerLayout, so the layout lookup above must come first.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);


        // This is the platform FragmentManager, not the support one that holds the drawer.
        fragmentManager = getFragmentManager();
        // replace, rather than add, swaps whatever the container holds for a new LocalFilmFragment
        // each time onCreate runs.
        fragmentManager
                .beginTransaction()
                .replace(R.id.container, LocalFilmFragment.newInstance())
                .commit();

        mPreference = CommonPreferences.getInstance(getApplicationContext());
        preferences = CommonPreferences.getInstance(getApplicationContext());

        // init and initData read mPreference and preferences, so both fields must be assigned
        // before these calls.
        init();
        initData();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

        View draweView = findViewById(R.id.navigation_drawer);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(draweView)) {
            switch (position) {
            case DOWNLOAD_BAOFENG_ONLINE:
                startBaofengAPP();
                break;
            case APP_UPDATE:
                if (NetworkUtil.isConnected(this)) {
                    UpdateView updateView = new UpdateView(this);
                    // Passes false here, while the startup check in initData passes true.
                    updateView.checkVersion(false);
                } else {
                    ToastUtil.showToast(getApplicationContext(), R.string.dialog_update_net_error);
                }
                break;
            case FEED_BACK:
                ActivityLauncher.launch(this, FeedbackActivity.class, null, false);
                StatisticsUtil.onEvent(MainActivity.this, "click_feedback");
                break;
            case SELECTED_SETTING:
                ActivityLauncher.launch(this, SelectedSettingActivity.class, null, false);
                break;
            case SELECTED_ABOUT:
                ActivityLauncher.launch(this, AboutActivity.class, null, false);
                break;
            default:
                break;
            }
            drawerLayout.closeDrawer(draweView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper is created lazily on the first resume and reused, so checkFeedback runs on
        // every resume.
        if (feedbackHelper == null)
            feedbackHelper = new FeedbackHelper(this);
        feedbackHelper.checkFeedback();
    }

    /**
     * The receiver is registered before scanVideo so that scan broadcasts arriving afterwards
     * reach the listener.
     */
    private void init() {
        checkOmxAutoTest();
        registerScanSuccessReceiver();
        // Example: a fresh install has FIRST_RUN unset, which reads as true, so a scan starts. On
        // a later launch with IS_SCAN_SUCCESS still false, it scans again.
        if (isFirstRun() || !isScanSuccess()) {// 首次运行或扫描失败，重新扫描
            LogUtil.info(TAG, "--------start scan disk");
            // The loading dialog appears only when the scan request was accepted; onScanComplete
            // dismisses it.
            if (scanVideo()) {
                showLoadingDialog();
            }

            // Runs whether or not the scan was accepted, so a rejected first scan is retried only
            // through the scan-success flag.
            setFirstRun();
        }
    }

    /**
     * Records the download count (0 when the list is null) and starts the download service. It
     * then requests the scan. With scan-all-storage on, it requests the main storage first and
     * then each extra storage path. The result is true only if every request returned true.
     * Because && short-circuits, once one request returns false, later paths are not requested.
     */
    private boolean scanVideo() {
        bfDownloadFiles = DownloadDatabase.getInstance(this).getDownloadItems();// 扫描之前需要读取暴风下载文件
        if (null != bfDownloadFiles) {
            PlaySettings.getInstance(this).setDownloadSeenCount(bfDownloadFiles.size());
        } else {
            PlaySettings.getInstance(this).setDownloadSeenCount(0);
        }

        DownloadServiceHelper.startService(this);

        boolean canScan = false;
        if (PlaySettings.getInstance(this).isScanAllStorage()) {
            canScan = ScanPermission.scan(getApplicationContext(), 1, null);
            ArrayList<String> list = FileUtils.getExtraStoragePaths(getApplicationContext());
            if (list != null) {
                for (String repository : list) {
                    canScan = canScan
                            && ScanPermission.scan(getApplicationContext(), 1,
                                    repository);
                }
            }
        } else {
            canScan = ScanPermission.scan(getApplicationContext(), 1, null);
        }

        return canScan;
    }

    /**
     * Startup update check, done only when connected; unlike the drawer entry, it shows no toast
     * when offline.
     */
    private void initData() {
        if (NetworkUtil.isConnected(this)) {
            UpdateView updateView = new UpdateView(this);
            updateView.checkVersion(true);
        }
    }

    /**
     * Defaults to true when the key is absent, so a new install counts as a first run.
     */
    private boolean isFirstRun() {
        return mPreference.getBoolean(CommonPreferenceKey.FIRST_RUN, true);
    }

    private void setFirstRun() {
        mPreference.setValue(CommonPreferenceKey.FIRST_RUN, false);
    }

    /**
     * Defaults to false, so init keeps rescanning on each launch until a successful scan is
     * recorded.
     */
    private boolean isScanSuccess() {
        return mPreference.getBoolean(CommonPreferenceKey.IS_SCAN_SUCCESS, false);
    }

    /**
     * Called from the scan listener once a scan reports success.
     */
    final void setScanSuccess() {
        mPreference.setValue(CommonPreferenceKey.IS_SCAN_SUCCESS, true);
    }

    /**
     * The listener is attached only when the receiver is first created, but registerReceiver runs
     * on every call; init calls it once from onCreate. The filter accepts the scan action and the
     * scan exception action.
     */
    private void registerScanSuccessReceiver() {
        if (mReceiver == null) {
            mReceiver = new ScanReceiver();
            mReceiver.setScanListener(new ScanListener() {

                @Override
                public void onScanComplete(boolean success) {
                    // Both branches dismiss the loading dialog; only success sets the flag, so a
                    // failed scan leaves the next launch to rescan.
                    if (success) {

                        dismissLoadingDialog();
                        setScanSuccess();
                    } else {

                        dismissLoadingDialog();

                        showScanFailedToast();

                    }
                    LogUtil.info(TAG, "onScanComplete  : 清理动画");
                    // refreshView stays null until the refresh item has been clicked, so a scan
                    // started from init skips this step.
                    if (refreshView != null) {
                        refreshView.clearAnimation();
                    }
                }

                @Override
                public void onThumbComplete() {
                }

            });
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorririx.local.scan.action");
        intentFilter.addAction("com.lorririx.local.scan.exception.action");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY); // 设置优先级
        registerReceiver(mReceiver, intentFilter);
    }

    private void unRegisterScanSuccessReceiver() {
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in init during onCreate.
        unRegisterScanSuccessReceiver();
    }

    @Override
    public void onFragmentCallback(int flag) {
        switch (flag) {
        case FLAG_MENU:
            this.drawerTogle();

            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        View drawerView = findViewById(R.id.navigation_drawer);
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView);
        } else {
            super.onBackPressed();
        }
    }

    private void drawerTogle() {
        if (drawerLayout != null) {
            View draweView = findViewById(R.id.navigation_drawer);
            if (drawerLayout.isDrawerOpen(draweView)) {
                drawerLayout.closeDrawer(draweView);
            } else {
                drawerLayout.openDrawer(draweView);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // 获取刷新item的视图 ，设置 点击监听
        menu.findItem(R.id.m_refresh).setActionView(R.layout.item_progress);
        // The item is given a custom action view, so clicks reach this listener rather than
        // onOptionsItemSelected.
        menu.findItem(R.id.m_refresh).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item spins while an accepted scan runs; onScanComplete stops it.
                setRefreshActionButtonState(v, startScan());
            }
        });
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true only when scanVideo accepted the scan, and logs click_scan only in that case.
     */
    final boolean startScan() {
        boolean canStartScan = false;
        if (scanVideo()) {
            StatisticsUtil.onEvent(MainActivity.this, "click_scan");
            canStartScan = true;
        }
        return canStartScan;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.m_online:
                OnlineHelper.openOnline(this);

                break;
            case R.id.m_wifi:
                ActivityLauncher.launch(this, WifiMainActivity.class, null, false);
                StatisticsUtil.onEvent(this, "click_wifitransfer");
                break;

            default:
                break;
        }

        // Items are still passed to the superclass after the cases above run.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽menu键
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true consumes the menu key, so the options menu cannot be opened with it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void restoreActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.home_title);
        }
    }

    @Override
    public void onDialogMsg(final int what, final String msg, final int arg) {
    }

    /**
     * A null dialog is ignored. Otherwise it dismisses a previous dialog that is still visible,
     * keeps the new one, sets this activity as its listener (onDialogMsg does nothing) and tags it
     * with its class name.
     */
    protected synchronized void showDialog(CommonDialog newDialog) {
        if (newDialog != null) {
            FragmentManager fm = getFragmentManager();
            if (dialog != null && dialog.isVisible()) {
                dialog.dismiss();
            }
            this.dialog = newDialog;
            dialog.setListener(this);
            dialog.show(fm, newDialog.getClass().getName());
        }
    }

    final void showScanFailedToast() {
        ToastUtil.showToast(this, R.string.scan_failed);
    }

    public void onclickShowDown(View v) {
        PlayPermissionDialog.show(this);
    }

    /**
     * 点击抽屉中的下载暴风app，下载
     */
    private void startBaofengAPP() {
        // If the package is installed it is launched. If not, a download dialog is shown when
        // online, or a no-network toast when offline. The click_online event is logged in every
        // case.
        if (isInstalled(this, "com.lorririx.smart")) {
            startAPP("com.lorririx.smart");
        } else {
            if (NetworkUtil.isConnected(this)) {
                final CommonDialog dialog = PlayerApkDownloadDialog.newInstance();
                dialog.show(getFragmentManager(), PlayerApkDownloadDialog.class.getName());
            } else {
                ToastUtil.showToast(getApplicationContext(), R.string.download_baofeng_apk_no_network);
            }
        }

        StatisticsUtil.onEvent(this, "click_online");
    }

    /**
     * 设置刷新按钮的状态
     *
     * @param v 按钮
     * @param on 是否 是转圈状态
     */
    public void setRefreshActionButtonState(final View v, final boolean on) {
        if (v != null) {
            // The view is kept so that onScanComplete can stop its animation later.
            refreshView = v;
            if (on) {
                // 设置动画，并开始
                startAnimation(v);
            } else {
                // 停止动画
                v.clearAnimation();
            }
        }
    }

    /**
     * 视图执行 动画
     *
     * @param v 视图
     */
    private void startAnimation(View v) {
        // Rotating from 360 to 0 degrees about the view's centre turns it counterclockwise, one
        // turn per 800 ms. It repeats until clearAnimation is called.
        RotateAnimation rotate = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        //  Interpolator 影响动画的变化速率  ，LinearInterpolator线性变化
        rotate.setInterpolator(new LinearInterpolator());
        v.startAnimation(rotate);
    }

    /**
     * Returns true when the PackageManager finds the package; NameNotFoundException leaves
     * packageInfo null, so the result is false.
     */
    private boolean isInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    private void startAPP(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            Intent appIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            // getLaunchIntentForPackage returns null for a package with no launchable activity; a
            // toast is shown instead.
            if (appIntent == null)
                ToastUtil.showToast(this, R.string.download_baofeng_apk_start_app);
            else
                ActivityLauncher.launchIntent(this, appIntent, null, false);
        }
    }

    /**
     * If the CPU is not supported, the codec status becomes 0. Otherwise, when isOmxCodecTested
     * returns true, the resource version code is stored. An unsupported device then sets the
     * status to 0. A supported device whose model is not "MI PAD" starts OmxAutoTestService once,
     * guarded by OMX_CODEC_IS_TEST.
     */
    private void checkOmxAutoTest() {
        if (PlayPathChecker.isCpuSupported()) {
            if (isOmxCodecTested()) {
                preferences.putInt(CodecPreferenceKey.OMX_CODEC_VERSION_CODE, getNewOmxCodecVersionCode());
                if (!PlayPathChecker.isDeviceSupported(this)) {
                    preferences.putInt(CodecPreferenceKey.OMX_CODEC_STATUE, 0);
                    LogUtil.info(TAG, "-----------明，不支持硬加速哈！");
                } else {
                    String model = Build.MODEL;
                    // Compares Build.MODEL as an exact, case-sensitive string.
                    if ("MI PAD".equals(android.os.Build.MODEL)) {
                        LogUtil.debug(TAG, "-----MI PAD is not surpport OmxTest = " + model);
                    } else {
                        LogUtil.debug(TAG, "------model = " + model);
                        if (!preferences.getBoolean(CodecPreferenceKey.OMX_CODEC_IS_TEST, false)) {
                            // The flag is set before the service starts, so while it stays true no
                            // later launch starts the service again.
                            preferences.setValue(CodecPreferenceKey.OMX_CODEC_IS_TEST, true);
                            startService(new Intent(this, OmxAutoTestService.class));
                        }
                    }
                }
            }
        } else {
            preferences.putInt(CodecPreferenceKey.OMX_CODEC_STATUE, 0);
            LogUtil.info(TAG, "-----------明，不支持硬加速哈！");
        }

    }

    /**
     * True when the status key is missing (read as -1) or the resource version is newer than the
     * stored one (read as 0 if absent). Example: stored 0, resource 1 gives true; stored 1,
     * resource 1, status 0 gives false.
     */
    private boolean isOmxCodecTested() {
        int hasEnable = preferences.getInt(CodecPreferenceKey.OMX_CODEC_STATUE, -1);
        int newVersionCode = getNewOmxCodecVersionCode();
        int oldVersionCode = preferences.getInt(CodecPreferenceKey.OMX_CODEC_VERSION_CODE, 0);
        return (-1 == hasEnable) || (newVersionCode > oldVersionCode);
    }

    private int getNewOmxCodecVersionCode() {
        // Integer.parseInt throws NumberFormatException if the string resource is not a plain
        // integer.
        return Integer.parseInt(getResources().getString(R.string.omx_codec_versoncode));
    }
}
