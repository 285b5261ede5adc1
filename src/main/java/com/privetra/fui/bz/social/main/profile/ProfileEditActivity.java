/*
 * Lets the logged-in user edit nickname, description and avatar, then saves either through an
 * avatar upload or a plain profile update. onCreate fills the fields from LoginManager's user and
 * keeps the original text, while onActivityResult crops a picked image and stores its local path.
 * onConfirmAction validates the trimmed text and picks the upload, the updateUser request, or
 * simply closing when nothing changed. Both saving paths end in saveProfile, which updates the
 * local user, notifies UserChangeReceiver and finishes.
 */
package com.privetra.fui.bz.social.main.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.privetra.idgen.SnowflakeIdWorker;
import com.privetra.fui.R;
import com.privetra.fui.base.SlideToolbarActivity;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.biz.session.LoginProvider;
import com.privetra.fui.bz.login.event.UserChangeReceiver;
import com.privetra.fui.bz.crop.CropHelper;
import com.privetra.fui.bz.social.main.profile.avatar.AvatarOptionHelper;
import com.privetra.fui.bz.social.view.TextWidthUtils;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.result.ErrorCodeHandler;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.net.upload.qiniu.QiniuUploader;
import com.privetra.fui.net.upload.qiniu.UploadListener;
import com.privetra.fui.pay.PayHelper;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.StringUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends SlideToolbarActivity {

    @BindView(R.id.pro_name)
    public EditText nickname;
    @BindView(R.id.pro_des)
    public EditText describe;
    @BindView(R.id.iv_user_head)
    public ImageView avatar;

    // 修改前
    private String originalNickname;
    /**
     * Captured in onCreate and compared in onConfirmAction so that unchanged text sends no
     * request.
     */
    private String originalDescribe;

    /**
     * Set only in onActivityResult after cropping; while non-empty, confirming always takes the
     * upload path, even with unchanged text.
     */
    private String avatarPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity_edit);
        setTitle(R.string.profile_edit_title);

        PayHelper.loadAvatar(avatar);

        UserEntity user = LoginManager.getInstance().getUser();
        nickname.setText(originalNickname = user.nickName);
        nickname.setSelection(originalNickname == null ? 0 : originalNickname.length());
        describe.setText(originalDescribe = user.describe);

        ((View) avatar.getParent())
            .setOnClickListener(v -> bindHomeButton(v));
    }

    private void bindHomeButton(View v) {
        AvatarOptionHelper.getInstance()
            .showChangeOption(this, v, avatarPath);
    }

    @Override
    protected boolean onHomeAction() {
        finish();
        return true;
    }

    @Override
    protected boolean onConfirmAction() {
        String name = nickname.getText().toString().trim();
        String desc = describe.getText().toString().trim();
        // Both trimmed values must pass StringUtils.isValid, otherwise code 2300 goes to
        // ErrorCodeHandler and false is returned. Example: original nickname "Ann", input "Ann "
        // with the same description and no avatar trims to a match and just finishes.
        if (StringUtils.isValid(name)
            && StringUtils.isValid(desc)) {
            if (!TextUtils.isEmpty(avatarPath)) {
                uploadAndSave(name, desc);
            } else {
                if (AppUtils.isEqual(originalNickname, name)
                    && AppUtils.isEqual(desc, originalDescribe)) {
                    finish();
                } else {
                    submitProfile(name, desc);
                }
            }
        } else {
            ErrorCodeHandler.handleErrorCode(2300);
            return false;
        }
        return true;
    }

    private void uploadAndSave(String name, String desc) {
        final File avatarFile = new File(avatarPath);
        QiniuUploader.getInstance().upload(this, avatarFile, new UploadListener() {
            @Override
            public void onParamsReady(Map<String, String> params) {
                String inviteCode = LoginManager.getInstance().getUser().inviteCode;
                long avatarId = SnowflakeIdWorker.generateId();
                params.put("x:type", String.valueOf(1));
                params.put("x:uid", inviteCode);
                params.put("x:aid", String.valueOf(avatarId));
                // The key joins invite code and generated id, e.g. invite code "AB12" and id 77
                // give "AB12/a77" where the separator is "/"; name and description travel as
                // escaped custom params with the file.
                params.put("file_name", inviteCode + File.separator + "a" + avatarId);
                params.put("x:nickname", TextWidthUtils.toUnicodeEscape(name));
                params.put("x:describe", TextWidthUtils.toUnicodeEscape(desc));
            }

            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onComplete(int result, JSONObject json) {
                // A non-zero result goes to ErrorCodeHandler first; the toast with code 3 appears
                // only when it is not handled.
                if (result != 0) {
                    if (!ErrorCodeHandler.handleErrorCode(result)) {
                        showError(3);
                    }
                    return;
                }
                try {
                    json.getString("effect");  // throws if the field is missing
                    String avatarUrl = json.getString("avatar");
                    // A missing "effect" or "avatar" field skips saving and shows code 5.
                    saveProfile(name, desc, avatarUrl);
                } catch (JSONException e) {
                    showError(5);
                }
            }
        });
    }

    private void saveProfile(String name, String desc, String avatarUrl) {
        // With an avatar URL the flags carry one extra bit (2048) over the text-only value 12288.
        long flags = !TextUtils.isEmpty(avatarUrl)
            ? 14336L
            : 12288L;

        LoginManager.getInstance().updateProfile(name, desc, avatarUrl);
        UserChangeReceiver.getInstance().notifyUserChanged(flags);

        UiUtils.showShortToastRes(R.string.profile_edit_ok);
        finish();
    }

    private void submitProfile(final String name, final String desc) {
        // When the check fails, no request is sent and the activity stays open for another try.
        if (!NetworkUtils.checkNetworkAndHint(this)) {
            return;
        }

        ApiService.getInstance().updateUser(this, name, desc,
            new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    Type type = new TypeToken<Result<UserEntity>>() {
                    }.getType();
                    Result<UserEntity> t = UiUtils.gson.fromJson(result, type);
                    // Success means LoginProvider.parseUser yields a user, and then saveProfile
                    // runs with a null avatar URL, giving flags 12288. Otherwise the code from the
                    // generic Result parse is shown unless ErrorCodeHandler handles it; a null
                    // parse shows nothing.
                    UserEntity user = LoginProvider.parseUser(getBaseContext(), result);
                    if (user != null) {
                        saveProfile(name, desc, null);
                    } else if (t != null) {
                        if (!ErrorCodeHandler.handleErrorCode(t.getCode())) {
                            showError(t.getCode());
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Logger.error("JoeyFui", e, "");
                    // Transport failures are logged and reported as code 2.
                    showError(2);
                }
            });
    }

    private void showError(int error) {
        // The code is put into the update_failed format string, so 2, 3 and 5 separate transport,
        // upload and response-parsing failures.
        UiUtils.showShortToast(String.format(getString(R.string.update_failed), error));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5000
                && data.getData() != null) {
                CropHelper.startSquareCrop(this, data.getData(), 5310);
            } else if (requestCode == 5310
                || requestCode == 100
            ) {
                avatarPath = data.getStringExtra("crop_image_saving_path_key");
                PayHelper.loadRoundAvatar(avatar, "file://" + avatarPath);
            }
        }
    }

    public static String saveBitmapToFile(Context context, Bitmap bitmap) {
        // Returns null for an unusable bitmap; otherwise writes a medium-quality JPEG named by the
        // current timestamp into the avatar directory, creating it if needed, and returns its
        // path.
        if (!BitmapUtils.isBitmapUsable(bitmap)) {
            return null;
        }

        File f;
        File path = UiUtils.getAvatarDir(context);
        path.mkdirs();
        String name = TimeUtils.nowTimestamp();
        f = new File(path, name + ".jpeg");

        BitmapUtils.saveMediumQuality(f, Bitmap.CompressFormat.JPEG, bitmap);

        Logger.log("JoeyFui", f.toString());
        return f.toString();
    }

    @Override
    public void finish() {
        // Each exit, including unchanged confirms and finishes after saving, hides the keyboard
        // for both fields first.
        AppUtils.hideSoftInput(this, nickname);
        AppUtils.hideSoftInput(this, describe);
        super.finish();
    }
}
