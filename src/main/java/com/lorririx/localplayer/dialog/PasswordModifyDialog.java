/*
 * Lets the user replace the private-video password after proving they know the current one.
 * onViewCreated wires the three input fields and the two buttons. The OK button runs savePassword,
 * which checks the fields in a fixed order. It then compares a PasswordHasher hash of the typed
 * old password with the value AppSettings returns. It writes the hash of the new password only
 * when the old one matches and both new entries agree.
 */
package com.lorririx.localplayer.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lorririx.localplayer.playback.PasswordHasher;
import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.util.ToastUtil;
import com.zhaopian.film.R;

/**
 * 类描述：修改密码窗口类
 * 功能详细描述：修改私密视频密码
 * 调用相关：无
 */
public class PasswordModifyDialog extends CommonDialog implements View.OnClickListener{
    // 旧密码输入框
    private EditText oldPasswordInput;
    // 新密码输入框
    private EditText newPasswordInput;
    // 二次确认新密码输入框
    private EditText confirmPasswordInput;
    // 取消按钮
    private TextView cancelButton;
    // 确认按钮
    private TextView okButton;
    // 输入框非法时震动动画对象
    private Animation shakeAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_private_modification_password, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * 窗口新生成实例
     * @return Dialog
     */
    public static CommonDialog newInstance(){
        return new PasswordModifyDialog();
    }

    /**
     * 初始化控件
     * @param view
     */
    private void initViews(View view){
        // Loaded once and reused for every field that fails a check, so each failure only restarts
        // the same animation.
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        oldPasswordInput = (EditText) view.findViewById(R.id.et_input_modification_old_password);
        newPasswordInput = (EditText) view.findViewById(R.id.et_input_modification_new_password);
        confirmPasswordInput = (EditText) view.findViewById(R.id.et_input_modification_second_password);
        cancelButton = (TextView) view.findViewById(R.id.tv_btn_cancel);
        okButton = (TextView) view.findViewById(R.id.tv_btn_ok);
        // Requests the keyboard for the old-password field, the first field savePassword checks.
        showSoftInput(oldPasswordInput) ;
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_btn_cancel://取消按钮
                dismiss();
                break;
            case R.id.tv_btn_ok://确定按钮
                // The boolean result is ignored. On failure the dialog simply stays open so the
                // user can correct the input, and on success savePassword dismisses it itself.
                savePassword();
                break;
        }
    }

    /**
     * 保存新密码
     * @return 新密码是否保存成功
     */
    private boolean savePassword() {
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmNewPassword = confirmPasswordInput.getText().toString();
        // Empty checks run in field order and only the first empty field shakes. For example, with
        // old and confirm both empty, only the old field shakes. No toast is shown for empty
        // fields.
        if ("".equals(oldPassword)){//输入旧密码为空
            oldPasswordInput.startAnimation(shakeAnimation);
        } else if ("".equals(newPassword)){//输入新密码为空
            newPasswordInput.startAnimation(shakeAnimation);
        } else if ("".equals(confirmNewPassword)){//二次输入新密码为空
            confirmPasswordInput.startAnimation(shakeAnimation);
        } else {
            // The stored value is compared with a hash of the typed text, so it only matches if it
            // was also written through PasswordHasher.hash.
            String oldPasswordFromPref = AppSettings.getInstance(getActivity()).getPassword();
            String oldPasswordHash = PasswordHasher.hash(oldPassword);
            if (!oldPasswordHash.equals(oldPasswordFromPref)){//输入的旧密码错误
                oldPasswordInput.startAnimation(shakeAnimation);
                ToastUtil.showToast(getActivity(), R.string.private_dialog_error_old_password);
            } else if (!newPassword.equals(confirmNewPassword)){//新密码二次输入不同
                confirmPasswordInput.startAnimation(shakeAnimation);
                ToastUtil.showToast(getActivity(), R.string.private_dialog_error_not_match);
            } else {//新密码保存成功
                // Storing the hash keeps the same format that the comparison at the old-password
                // check expects on the next change.
                String newPasswordToSavePreference = PasswordHasher.hash(newPassword);
                AppSettings.getInstance(getActivity()).setPassword(newPasswordToSavePreference);
                ToastUtil.showToast(getActivity(), R.string.private_dialog_success_set_password);
                dismiss();
                return true;
            }
        }
        // Returned for every validation failure. The dialog remains visible with the fields as
        // typed.
        return false;
    }
}
