/*
 * Edits scan settings for one media type given by the "filetype" extra, "a" for audio and "v" for
 * video. The screen shows four minimum-duration filter options, the list of scanned extensions
 * from MediaDao and a toggle for the PlaySettings scanAndroid flag. The filter choice is held in
 * ScanSettings and saved in onPause, while the toggle is written at once. addExtension inserts a
 * typed extension and starts a scan, and refreshUi reloads the list. Without intent extras none of
 * this is set up.
 */
package com.lorririx.localplayer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorririx.localplayer.adapter.ExtensionAdapter;
import com.lorririx.localplayer.dialog.DialogInput;
import com.lorririx.localplayer.dialog.TwoButtonInputDialog;
import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.common.util.ToastUtil;
import com.lorririx.smart.playsdk.settings.PlaySettings;
import com.lorririx.smart.scan.db.MediaDao;
import com.lorririx.smart.scan.db.ScanSettings;
import com.lorririx.smart.scan.core.ScanPermission;
import com.zhaopian.film.R;

import java.util.ArrayList;

/**
 * 媒体库扫描设置页面
 */
public class ScanConfigActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private static final String TAG = "ScanConfigActivity";
	

	private String fileType;
	/**
	 * Filter options by index 0 to 3. The audio setting stores a value as is and the video setting
	 * stores it times 1000, so index 2 stores 60000 for video.
	 */
	private int[] filter_time_value = {0,30,60,120};
	/**
	 * Option icons and labels use the same index as filter_time_value.
	 */
	private ImageView[] config_timefilters;
	private TextView[] config_timefiltertexts;
	/**
	 * Its progress is the selected option's index.
	 */
	private ProgressBar filter_time_progressbar;

	private MediaDao mExtensionDao;
	private ExtensionAdapter extensionAdapter;
	private ListView listview_scan_extension;//后缀支持滑动
	/**
	 * Loaded in initConfigTimefilters, changed by option clicks and saved in onPause. It stays
	 * null when there were no extras, hence the check in onPause.
	 */
	private ScanSettings settingPreferences;
	private TextView scan_extension_add;
	private ToggleButton scanAndroid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_scan_config);
	    setImmerseLayout(findViewById(R.id.toolbar));
	    initBackButton();
	    setTitleBar(R.string.activity_scan_config_title);
	    
	    if (getIntent().getExtras() != null) {
			fileType = getIntent().getExtras().getString("filetype");
			
			initControl();
			initExtensionDao();
			scanAndroid = (ToggleButton) findViewById(R.id.tb_scan_android);
			// The listener is set before setChecked, so a loaded value that differs from the
			// layout's state is written back to PlaySettings unchanged.
			scanAndroid.setOnCheckedChangeListener(this);
			scanAndroid.setChecked(PlaySettings.getInstance(this).isScanAndroid());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    if(settingPreferences!=null){
	        settingPreferences.save();
	    }
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	private void initControl(){
		filter_time_progressbar = (ProgressBar) findViewById(R.id.filter_time_progressbar);
		TextView filterTitleTV = (TextView) findViewById(R.id.scan_config_filter_title);
		TextView extensionTitleTV = (TextView) findViewById(R.id.scan_config_extension_title);
		
		// Only "a" gets audio titles; every other value gets video titles.
		if("a".equals(fileType)){
			filterTitleTV.setText(getString(R.string.activity_scan_config_filter_time,getString(R.string.audio)));
			extensionTitleTV.setText(getString(R.string.activity_scan_config_extenstion_title,getString(R.string.audio)));
		}else{
			filterTitleTV.setText(getString(R.string.activity_scan_config_filter_time,getString(R.string.video)));
			extensionTitleTV.setText(getString(R.string.activity_scan_config_extenstion_title,getString(R.string.video)));			
		}

		scan_extension_add = (TextView) findViewById(R.id.scan_extension_add);
		scan_extension_add.setOnClickListener(this);
		listview_scan_extension = (ListView) findViewById(R.id.listview_scan_extension);
		
		config_timefilters = new ImageView[4];
		config_timefilters[0] = (ImageView) findViewById(R.id.config_timefilter_0);
        config_timefilters[1] = (ImageView) findViewById(R.id.config_timefilter_1);
        config_timefilters[2] = (ImageView) findViewById(R.id.config_timefilter_2);
        config_timefilters[3] = (ImageView) findViewById(R.id.config_timefilter_3);
        for(int i=0;i<config_timefilters.length;i++){
    	    config_timefilters[i].setOnClickListener(this);
        }
        config_timefiltertexts = new TextView[4];
        config_timefiltertexts[0] = (TextView) findViewById(R.id.config_timefilter_text_0);
        config_timefiltertexts[1] = (TextView) findViewById(R.id.config_timefilter_text_1);
        config_timefiltertexts[2] = (TextView) findViewById(R.id.config_timefilter_text_2);
        config_timefiltertexts[3] = (TextView) findViewById(R.id.config_timefilter_text_3);
        
        initConfigTimefilters();
	}
	
	/**
	 * 初始化数据
	 */
	private void initConfigTimefilters(){
	    settingPreferences = ScanSettings.getInstance(this);
	    settingPreferences.load();
	    
	    // The stored video value is divided by 1000 to match an option, so 30000 selects index 1.
	    // If no option matches, nothing is selected and the progress bar keeps its value.
	    int filterTime = (TextUtils.equals(fileType, "v"))?(settingPreferences.getVideoFilterTime()/1000):settingPreferences.getAudioFilterTime();
        for(int i=0;i<filter_time_value.length;i++){
    	    if(filterTime==(filter_time_value[i])){
    		    config_timefilters[i].setSelected(true);
    		    config_timefiltertexts[i].setTextColor(getResources().getColor(R.color.weibo_button_pressed));
    		    filter_time_progressbar.setProgress(i);
    	    }else{
    		    config_timefilters[i].setSelected(false);
    		    // The unselected label color.
    		    config_timefiltertexts[i].setTextColor(-6181963);
    	    }
        }    
	}

	private void initExtensionDao() {
		mExtensionDao = MediaDao.getInstance(this);
		ArrayList<String> list = mExtensionDao.getExtensions(fileType);
		extensionAdapter = new ExtensionAdapter(this, list, fileType);
		listview_scan_extension.setAdapter(extensionAdapter);
	}

    /**
     * 设置过滤时间点击处理
     */
	private void config_timefilter_click(int index){
	    // Marks only the clicked option and greys the rest.
	    for(int i=0;i<config_timefilters.length;i++){
    	    if(i==index){
    		    config_timefilters[i].setSelected(true);
    		    config_timefiltertexts[i].setTextColor(getResources().getColor(R.color.weibo_button_pressed));
    	    }else{
    		    config_timefilters[i].setSelected(false);
    		    config_timefiltertexts[i].setTextColor(-6181963);
    	    }
        }
	    filter_time_progressbar.setProgress(index);
	    // An index beyond the options falls back to 0. The value is held in memory until onPause
	    // saves it; the video value is kept in milliseconds, the audio value in seconds.
	    int filterTime = ((index<filter_time_value.length)?filter_time_value[index]:0);
	    if(fileType.equals("v")){
	        settingPreferences.setVideoFilterTime(filterTime * 1000);
	    }else{
	        settingPreferences.setAudioFilterTime(filterTime);
	    }
	}

	@Override
	public void onClick(View view) {
	    switch(view.getId()){
	        // Each option view maps to its index in filter_time_value.
	        case R.id.config_timefilter_0:
	            config_timefilter_click(0);
	            break;
	        case R.id.config_timefilter_1:
                config_timefilter_click(1);
                break;
	        case R.id.config_timefilter_2:
                config_timefilter_click(2);
                break;
	        case R.id.config_timefilter_3:
                config_timefilter_click(3);
                break;
	    	case R.id.scan_extension_add:
	    		showDialog();
	    		break;
			default:
				break;
	    }
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		switch(button.getId()){
		case R.id.tb_scan_android:
			// Written straight to PlaySettings, unlike the filter time, which waits for onPause.
			PlaySettings.getInstance(this).setScanAndroid(checked);
			break;
		}
	}
	/**
	 * 显示自定义对话框
	 */
	private void showDialog() {
		// The activity is passed both as context and as owner. The left button is yes and the
		// right is no.
		TwoButtonInputDialog dialog = new ExtensionDialog(this, this);
		dialog.setDialogTitle(R.string.extensionactivity_dialog_title);
		dialog.setDialogMessageText(R.string.extensionactivity_dialog_filetype);
		dialog.setLeftBtnName(android.R.string.yes);
		dialog.setRightBtnName(android.R.string.no);
		dialog.show();
	}
	
	final void refreshUi() {
		// Re-reads the extensions for this type from MediaDao and hands them to the adapter.
		ArrayList<String> list = mExtensionDao.getExtensions(fileType);
		extensionAdapter.updateList(list);
	}
	
	final boolean addExtension(DialogInput dInput) {
		// Returns true only after a successful insert, telling the caller to refresh the list.
		boolean needRefreshUi = false;
		String mediaType = dInput.text;
		// Blank input such as "   " is rejected, but text that passes is inserted untrimmed.
		if (isEmpty(mediaType)) {
			ToastUtil.showToast(this,R.string.extensionactivity_toast_fail);
		} else {
			LogUtil.debug(TAG, "onClick, mediaType: " + mediaType +" ,fileType: " + fileType);
			long id = mExtensionDao.insertExtension(mediaType, fileType);
			// insertExtension returns -1 when the row was not added.
			if (id == -1L) {
				// 后缀名已存在
				ToastUtil.showToast(this, R.string.extensionactivity_toast_exists);
			} else {
				// 成功插入数据
				ScanPermission.scan(this, 1, null);
				needRefreshUi = true;
			}
		}
		return needRefreshUi;
	}
	
	public static boolean isEmpty(String str) {
		// Null, empty and whitespace-only strings count as empty.
		if (str == null || "".equals(str.trim())) {
			return true;
		}
		return false;
	}
}
