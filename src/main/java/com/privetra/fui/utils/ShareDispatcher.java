/*
 * Routes an integer share command from a click to the matching share action. The targets are the
 * system share sheet, QQ image-list or app sharing, WeChat friends or timeline, the publish
 * screen, or a gallery callback. The QQ branches first check that QQ is installed and stop with a
 * toast if it is missing. The WeChat branches fall back to the system share sheet through
 * shareFiles. Whatever the command, finalBitmap is passed to BitmapUtils.recycleBitmap afterwards
 * and true is returned.
 */
package com.privetra.fui.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bundle.main.BitmapFile;
import com.privetra.fui.bz.login.qq.QqLoginProvider;
import com.privetra.fui.wechat.WeChatApi;
import com.privetra.fui.bz.social.main.PublishActivity;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.compare.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享指令分发
 *
 */
public class ShareDispatcher {

    /**
     * 分享相关指令
     */
    public static boolean shareImage(Activity activity, List<BitmapFile> bitmapFileList, String currentItemImg,
                                   Bitmap finalBitmap, int commend, GalleryCallback galleryCallback) {
        // Never reassigned, so every command returns true, including unknown ones that reach
        // default.
        boolean isTakeOverClickEvent = true;
        switch (commend) {
            // 分享到其他应用
            case 100:
                shareFiles(bitmapFileList, currentItemImg);

                break;
            // QQ 分享多张图片
            case 121:
                if (checkQqInstalled()) {
                    ArrayList<String> list = new ArrayList<>();
                    for (BitmapFile bitmapFile : bitmapFileList) {
                        // QQ receives absolute file paths rather than URIs, in list order, with
                        // currentItemImg passed alongside.
                        list.add(bitmapFile.getFile().getAbsolutePath());
                    }
                    qqShare.shareImageList(activity, currentItemImg, list);
                }

                break;
            // QQ 分享应用
            case 120:
                if (checkQqInstalled()) {
                    qqShare.shareApp(activity, currentItemImg);
                }
                break;
            // 微信分享，123 为分享链接给好友
            case 123:
            case 110:
            case 111:
                if (WeChatApi.isAppInstalled()) {
                    boolean isShareLink = false;
                    // Example: command 123 sets isShareLink and rewrites the command to 110.
                    // ShareIntents then picks the single-chat scene, since only 111 selects
                    // timeline, and sends a link instead of the image.
                    if (commend == 123) {
                        isShareLink = true;
                        commend = 110;
                    }
                    boolean isFuiOKShare = ShareIntents.shareToWeChat(activity, finalBitmap, isShareLink, commend, R.drawable.bird);
                    if (!isFuiOKShare) {
                        shareFiles(bitmapFileList, currentItemImg);
                    }
                } else {
                    shareFiles(bitmapFileList, currentItemImg);
                }
                break;
            // 打开发布页
            case 201:
                PublishActivity.start(activity, "file://" + currentItemImg);
                break;
            // 打开图库
            case 200:
                if (galleryCallback != null) {
                    galleryCallback.goGallery();
                }
                break;
            default:
                break;
        }

        // Runs after every branch, including those that never touch finalBitmap, so callers must
        // not use finalBitmap after this call.
        BitmapUtils.recycleBitmap(finalBitmap);

        return isTakeOverClickEvent;
    }

    /**
     * 分享图片
     */
    private static void shareFiles(List<BitmapFile> list, String currentItemImg) {
        // Every BitmapFile becomes a file URI; ShareIntents converts these to content URIs on
        // Android N and later.
        ArrayList<Uri> uris = new ArrayList<>();
        for (BitmapFile bitmapFile : list) {
            uris.add(Uri.fromFile(bitmapFile.getFile()));
        }

        BaseApplication instance = BaseApplication.getInstance();
        try {
            ShareIntents.shareFiles(instance, uris);
        } catch (ActivityNotFoundException e) {
            // If no activity accepts the multi-file intent, only the current image is offered as a
            // single share.
            ShareIntents.shareFileDefault(instance, Uri.parse("file://" + currentItemImg));
        }
    }

    private static boolean checkQqInstalled() {
        boolean isQqInstalled = AppUtils.isQqInstalled(BaseApplication.getInstance());
        // A missing QQ shows a toast and returns false; the callers then do nothing else, with no
        // fallback share.
        if (!isQqInstalled) {
            UiUtils.showDefaultToastRes(R.string.not_qq_hint);
        }
        return isQqInstalled;
    }

    /**
     * One provider instance, fetched when the class loads, is shared by all QQ commands.
     */
    private static final QqLoginProvider qqShare = QqLoginProvider.getInstance();

    /**
     * 跳转图库回调
     */
    public interface GalleryCallback {
        public void goGallery();
    }
}
