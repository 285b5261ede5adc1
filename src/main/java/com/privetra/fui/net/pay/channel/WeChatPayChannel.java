/*
 * Turns the address from getWuTextAlt into a QR bitmap with the launcher icon, saves it as a JPEG
 * at a fixed path on external storage, and then starts the scanner shortcut of package
 * com.tencent.mm. checkPayState returns 1 when that package is not installed or the scanner cannot
 * start, 2 when the QR file cannot be saved, and 0 on success, when it also shows a hint toast.
 */
package com.privetra.fui.net.pay.channel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.privetra.fui.R;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.widget.QrCodeGenerator;
import com.privetra.fui.widget.toast.simple.SimpleToast;

import java.io.File;

public class WeChatPayChannel extends PayChannel {

    /**
     * Built once when the class loads; saving and deleting share this one path, and each save
     * overwrites the earlier file.
     */
    @SuppressWarnings("StringBufferMayBeStringBuilder")
    private static final String qrCodePath = new StringBuilder(Environment.getExternalStorageDirectory()
            .getAbsolutePath()).append("/tencent/MicroMsg/WeiXin/fui_wechat_pay_qrcode.jpg").toString();

    @SuppressWarnings("unused")
    public static boolean deleteQrCode() {
        // Returns false when the file is absent or cannot be deleted.
        return new File(qrCodePath).delete();
    }

    private boolean saveAndShareQr(Context context, int action) {
        Bitmap qr = QrCodeGenerator.generateQrBitmap(getPayAddress(context, action),
                BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher_f));
        return saveBitmap(context, qr);
    }

    private static boolean launchWeChatScanner(Context context) {
        Intent intent = new Intent("com.tencent.mm.action.BIZSHORTCUT");
        // Setting the package restricts resolution to that app; resolveActivity returns early when
        // nothing handles the intent, and the catch covers a start that fails anyway.
        intent.setPackage("com.tencent.mm");
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (null == intent.resolveActivity(context.getPackageManager())) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ignored) {
            return false;
        }
    }

    private static boolean saveBitmap(Context c, Bitmap bitmap) {
        if (null == bitmap) {
            return false;
        }
        File f = new File(qrCodePath);
        final File parentFile = f.getParentFile();
        // The result of mkdirs is ignored, and success is judged only by whether the file exists
        // after writing.
        if (!parentFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parentFile.mkdirs();
        }

        BitmapUtils.saveMediumQuality(f, Bitmap.CompressFormat.JPEG, bitmap);
        UiUtils.scanMediaFile(c, f);
        return f.exists();
    }

    private static boolean openWeChatScanner(Context context) {
        return launchWeChatScanner(context);
    }

    @Override
    protected String getPayAddress(Context context, int action) {
        return UiUtils.getTestConfig().getWuTextAlt(action);
    }

    @Override
    public int checkPayState(Context context, int action) {
        if (!AppUtils.isPackageInstalled(context, "com.tencent.mm")) {
            return 1;
        }
        if (!saveAndShareQr(context, action)) {
            return 2;
        }
        boolean result = openWeChatScanner(context);
        if (result) {
            SimpleToast.showToast(context, R.string.setting_donate_wechat_hint);
        }
        // A scanner that fails to start is reported as 1, the same code as not installed, and the
        // toast appears only when the scanner opens.
        return result ? 0 : 1;
    }
}
