/*
 * Screen for toggling private-folder hiding and for changing the password. onCheckedChanged stores
 * the toggle state in AppSettings, moves the toggle's text, and sends an on or off broadcast.
 * onClick shows a hint dialog when AppSettings reports hiding off, and opens the password dialog
 * from its row. onResume reloads the toggle and enables the password row only when a password is
 * stored. Both dialogs are kept in the shared dialog field and shown through showDialog.
 */
package com.lorririx.localplayer.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorririx.localplayer.dialog.HidePrivateFolderHintDialog;
import com.lorririx.localplayer.dialog.PasswordModifyDialog;
import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.zhaopian.film.R;

public class PrivateModeConfigActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	public static final String TAG = "PrivateModeConfigActivity";

    private ImageView backButton;
    private ToggleButton hidePrivateButton;
    private LinearLayout changePasswordLayout;
    private CommonDialog dialog;
    private TextView changePasswordText;
    private TextView changePasswordTipsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置横竖屏 是否允许横竖屏
        if (AppSettings.getInstance(this).isAutoRotate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_private_mode_config);
        //沉浸式支持
        setImmerseLayout(findViewById(R.id.toolbar));
        initBackButton();
        setTitleBar(R.string.config_private_mode);

        changePasswordText = (TextView) findViewById(R.id.config_change_password_text);
        changePasswordTipsText = (TextView) findViewById(R.id.config_change_password_tips_text);

        hidePrivateButton = (ToggleButton) findViewById(R.id.tb_hide_private);
        hidePrivateButton.setOnClickListener(this);
        // The button has both listeners: onClick for the hint dialog and onCheckedChanged for
        // storing and broadcasting the state.
        hidePrivateButton.setOnCheckedChangeListener(this);
        changePasswordLayout = (LinearLayout) findViewById(R.id.config_change_password);
        changePasswordLayout.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in the password dialog or elsewhere are shown on
        // return.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * setChecked fires onCheckedChanged when the value differs from the button's current state. So
     * a resume that finds hiding on re-stores it and sends the on broadcast. An empty stored
     * password disables the change-password row and gives both texts one pair of fixed colors; any
     * other value enables the row with another pair.
     */
    private void initData() {
        boolean isHiden = AppSettings.getInstance(this).isPrivateHidden();
        hidePrivateButton.setChecked(isHiden);

        String password = AppSettings.getInstance(this).getPassword();
        if (password.equals("")) {
            changePasswordLayout.setEnabled(false);
            changePasswordText.setTextColor(0xffb3b3b3);
            changePasswordTipsText.setTextColor(0xffb3b3b3);
        } else {
            changePasswordLayout.setEnabled(true);
            changePasswordText.setTextColor(0xff323232);
            changePasswordTipsText.setTextColor(0xff969696);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_hide_private:
                // Reads AppSettings at click time and shows the hint only when it reports hiding
                // off.
                boolean isHiden = AppSettings.getInstance(this).isPrivateHidden();
                if (!isHiden) {
                    showHidePrivateFolderHint();
                }
                break;
            case R.id.config_change_password:
                showModificationPassword();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tb_hide_private: {
                // The new state is saved before the broadcast, so receivers that read AppSettings
                // see the current value.
                AppSettings.getInstance(this).setPrivateHidden(isChecked);
                Intent intent;
                if (isChecked) {
                    intent = new Intent("com.lorririx.local.privatemode.on.action");
                    // The toggle's text sits right when hiding is on and left when it is off.
                    hidePrivateButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
                } else {
                    intent = new Intent("com.lorririx.local.privatemode.off.action");
                    hidePrivateButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.LEFT);
                }
                sendBroadcast(intent);
            }
            break;
            default:
                break;
        }
    }

    private void showModificationPassword() {
        dialog = PasswordModifyDialog.newInstance();
        showDialog(PasswordModifyDialog.class);
    }

    private void showHidePrivateFolderHint() {
        dialog = HidePrivateFolderHintDialog.newInstance();
        showDialog(HidePrivateFolderHintDialog.class);
    }

    /**
     * The dialog is tagged in the platform fragment manager by the class name passed in; a null
     * dialog is ignored.
     */
    private void showDialog(Class cls) {
        if (dialog != null) {
            FragmentManager fm = getFragmentManager();
            if (dialog.isVisible()) {
                dialog.dismiss();
            }
            dialog.show(fm, cls.getName());
        }
    }
}
