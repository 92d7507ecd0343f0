/*
 * Confirms playback over a mobile network. onCreate reads the playback URL from the fragment
 * arguments. On OK with a URL, it saves IS_ALLOW_3G_PLAY as true and starts the player with that
 * URL. On OK without a URL, it shows PlayPermissionDialog instead. Every click, cancel included,
 * then dismisses.
 */
package com.lorririx.localplayer.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorririx.localplayer.playback.PlayerUtil;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.data.prefs.CommonPreferences;
import com.lorririx.smart.common.storage.prefs.PreferenceKey;
import com.lorririx.smart.playsdk.dialog.PlayPermissionDialog;
import com.zhaopian.film.R;

/**
 * 类描述：三网下提示窗口
 * 调用相关：无
 */
public class ThreeGDialog extends CommonDialog implements View.OnClickListener {
    // 取消按钮
    private TextView cancelButton;
    // 确认按钮
    private TextView confirmButton;
    // 播放地址
    private String playerUrl;

    /**
     * 获取实例
     * @return Dialog
     */
    public static CommonDialog newInstance(Bundle args) {
        ThreeGDialog fragment = new ThreeGDialog();
        // Kept as fragment arguments so onCreate can read the URL again after the fragment is
        // recreated.
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// newInstance(null) leaves no arguments, so playerUrl stays null and OK takes the
    	// PlayPermissionDialog branch.
    	if (getArguments() != null) {
    		playerUrl = getArguments().getString("key_player_url");
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_threeg, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * 初始化控件
     * @param view 控件所在的布局
     */
    private void initViews(View view) {
        cancelButton = (TextView) view.findViewById(R.id.tv_btn_cancel);
        confirmButton = (TextView) view.findViewById(R.id.tv_btn_ok);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_ok:
                // The allow flag is saved only on this branch. OK without a URL records nothing.
                if (this.playerUrl != null) {
                	// 允许三网播放，播放视频
                    CommonPreferences.getInstance(getActivity()).setValue(
                    		PreferenceKey.IS_ALLOW_3G_PLAY, true);
                    PlayerUtil.startPlayerByUrl(getActivity(),
                    		playerUrl);
                } else {
                    PlayPermissionDialog.show(getActivity());
                }
                break;
        }
        // Outside the switch, so both cancel and OK close the dialog.
        dismiss();
    }
}
