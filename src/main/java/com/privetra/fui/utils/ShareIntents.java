/*
 * Builds Android share intents and WeChat SDK requests for images and links. File shares go
 * through buildSendIntent, which wraps an ACTION_SEND intent in a chooser. On Android N and later
 * each file URI is first turned into a content URI: once through UriUtils, then, if starting the
 * activity throws, again through FileProvider. shareToWeChat builds a WXMediaMessage holding
 * either an image or a webpage, attaches a compressed JPEG thumbnail and sends it through the
 * shared WeChat API. shareToWeChatOfficialAccount sends text straight to WeChat's share screen and
 * opens a web page when that screen is absent.
 */
package com.privetra.fui.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.DrawableRes;
import androidx.core.content.FileProvider;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.wechat.WeChatApi;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * 分享适配工具给微信等
 *
 */
public class ShareIntents {

    /**
     * The first attempt converts with UriUtils. Any exception from building or starting it
     * triggers a second attempt with FileProvider, and a failure there propagates to the caller.
     */
    public static void shareFile(Context context, Uri fileUri, String title) {
        try {
            context.startActivity(buildFileIntent(context, fileUri, title, true));
        } catch (Exception e) {
            context.startActivity(buildFileIntent(context, fileUri, title, false));
        }
    }

    public static void shareFileDefault(Context context, Uri fileUri) {
        BaseApplication instance = BaseApplication.getInstance();
        shareFile(context, fileUri, instance.getString(R.string.share_title));
    }

    /**
     * Same two-step retry as shareFile, applied to a list of files.
     */
    public static void shareFiles(Context context, ArrayList<Uri> fileUris) {
        try {
            context.startActivity(buildFileIntents(context, fileUris, true));
        } catch (Exception e) {
            context.startActivity(buildFileIntents(context, fileUris, false));

        }
    }

    private static Intent buildFileIntents(Context context, ArrayList<Uri> fileUris, boolean useFuiFileProvider) {
        Intent intent = null;
        // A null or empty list leaves intent null, and that null is what gets returned.
        if (fileUris != null && !fileUris.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ArrayList<Uri> shareUris = new ArrayList<>();
                for (Uri fileUri : fileUris) {
                    // Uses the same conversion for every URI, so all entries come from one
                    // provider.
                    shareUris.add(toShareUri(context, fileUri, useFuiFileProvider));
                }
                intent = buildMultipleSendIntent(shareUris);
                // Sets the read grant on the chooser as well; the inner send intent already
                // carries it from buildSendIntent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Below Android N the original file URIs are sent unchanged.
                intent = buildMultipleSendIntent(fileUris);
            }
        }
        return intent;
    }

    private static Intent buildFileIntent(Context context, Uri fileUri, String title, boolean useFuiFileProvider) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri shareUri = toShareUri(context, fileUri, useFuiFileProvider);
            Intent intent = buildSendIntent(shareUri, title);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        } else {
            return buildSendIntent(fileUri, title);
        }
    }

    private static Uri toShareUri(Context context, Uri fileUri, boolean useFuiFileProvider) {
        // true delegates to UriUtils.toContentUri; false builds the URI with FileProvider under
        // the fixed authority, using the path taken from the file URI.
        return useFuiFileProvider ? UriUtils.toContentUri(context, fileUri) : FileProvider.getUriForFile(context, "com.privetra.fui.fileprovider", new File(fileUri.getPath()));
    }

    private static Intent buildMultipleSendIntent(ArrayList<Uri> shareUris) {
        if (shareUris == null || shareUris.isEmpty()) {
            return null;
        }
        // The MIME type and title come from the first URI only; for a single URI this plain
        // ACTION_SEND chooser is returned as is.
        Intent intent = buildDefaultIntent(shareUris.get(0));
        if (shareUris.size() == 1) {
            return intent;
        }
        // The action is changed on the send Intent wrapped by the chooser returned by
        // buildSendIntent, and EXTRA_STREAM is replaced with the whole list.
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Example: three URIs give a chooser whose inner intent becomes ACTION_SEND_MULTIPLE. Its
        // EXTRA_STREAM then holds all three URIs in place of the first one alone.
        target.setAction(Intent.ACTION_SEND_MULTIPLE);
        target.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
        return intent;
    }

    private static Intent buildDefaultIntent(Uri shareUri) {
        BaseApplication instance = BaseApplication.getInstance();
        return buildSendIntent(shareUri, instance.getString(R.string.share_title));
    }

    private static Intent buildSendIntent(Uri shareUri, String title) {
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        String mimeType = getMimeType(shareUri);
        // When no MIME type can be derived from the extension, the share is typed as any image.
        sendIntent.setType(TextUtils.isEmpty(mimeType) ? "image/*" : mimeType);

        String subject = "Fui subject";
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        String subTitle = "Fui share";
        sendIntent.putExtra(Intent.EXTRA_TITLE, subTitle);

        sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.putExtra("Kdescription", "Fui分享到微信.");

        Intent shareIntent = Intent.createChooser(sendIntent, title);
        // NEW_TASK lets callers start the chooser from a non-Activity context such as the
        // application instance that ShareDispatcher passes.
        return shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    }

    public static String getMimeType(Uri uri) {
        String mimeType = null;
        if (uri == null) {
            return mimeType;
        }

        String uriString = uri.toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(uriString);
        if (extension == null) {
            return mimeType;
        }

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        mimeType = mime.getMimeTypeFromExtension(extension);

        return mimeType;
    }

    /**
     * 分享图片或链接到微信，111 分享到朋友圈，其余分享给好友
     */
    public static boolean shareToWeChat(Context context, Bitmap bitmap, boolean isMiniPro, int shareTo, @DrawableRes int bitmapResId) {

        WXMediaMessage msg = new WXMediaMessage();
        // Without a bitmap a webpage link is sent, and the drawable resource is decoded as its
        // thumbnail.
        if (bitmap == null) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.privetra.fui";
            msg.mediaObject = webpage;

            Bitmap default_icon_bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResId);
            msg.setThumbImage(default_icon_bitmap);
        } else {

            // With a bitmap, isMiniPro chooses a link that uses this bitmap only as its thumbnail;
            // otherwise the bitmap itself is the shared image.
            if (isMiniPro) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.privetra.fui";
                msg.mediaObject = webpage;
            } else {
                WXImageObject imgObj = new WXImageObject(bitmap);
                msg.mediaObject = imgObj;
            }

            try {
                // The thumbnail is halved until its area fits within 250 by 250 pixels; if
                // compression throws, the drawable resource is used instead.
                ByteArrayOutputStream baos = compressBitmap(bitmap, 250);
                msg.thumbData = baos.toByteArray();
                baos.close();
            } catch (Exception e) {
                Bitmap default_icon_bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResId);
                msg.setThumbImage(default_icon_bitmap);
            }
        }

        String mini_pro_name = String.format(context.getString(R.string.share_app_title), context.getString(R.string.app_name));
         msg.title = mini_pro_name;
        String mini_pro_desc = context.getString(R.string.share_app_sum);
        msg.description = mini_pro_desc;

        // Only 111 selects the timeline; 110 and any other value go to a single chat.
        int scene = shareTo == 111 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        SendMessageToWX.Req req = buildSendMessageToWXReq(msg, scene);

        WeChatApi.getApi().sendReq(req);
        return true;
    }

    /**
     * 公众号分享
     */
    public static void shareToWeChatOfficialAccount(Context context) {
        ComponentName componentName = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI");

        Intent fuiWXIntent = new Intent(android.content.Intent.ACTION_SEND);

        fuiWXIntent.setType("text/plain");
        // The explicit component sends the text directly to WeChat's share screen rather than
        // through a chooser.
        fuiWXIntent.setComponent(componentName);
        fuiWXIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        String subject = "《一幅Fui》公众号";
        String text = subject + "\n\n" + "点击如下链接，关注即可索要体验码，畅享会员功能。"+"\n\n"+"https://mp.weixin.qq.com/mp/profile_ext?action=home&__biz=YOUR_BIZ_ID#wechat_redirect";
        fuiWXIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        try {
            // If that screen cannot be started, for instance when WeChat is absent, a web page is
            // opened through UiUtils instead.
            context.startActivity(fuiWXIntent);
        } catch (ActivityNotFoundException e) {
            UiUtils.openUrl(context, "https://mp.weixin.qq.com/s/YOUR_ARTICLE_ID");
        }
    }


    /**
     * 压缩bitmap到目标大小, 并返回目标图片的字节流
     *
     * @param targetWidth 目标宽度
     */
    private static ByteArrayOutputStream compressBitmap(Bitmap bitmap, int targetWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 若目标大小仍比原始大，则不再压缩，用原始大小
        while (width * height > targetWidth * targetWidth) {
            // Example: 1000x800 is 800000 pixels, over 62500, so it halves to 500x400 (200000),
            // then to 250x200 (50000), and stops. A 200x200 bitmap is left at full size.
            width = width / 2;
            height = height / 2;
        }

        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 85; the stream is returned open and is closed by
        // shareToWeChat.
        thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        return baos;
    }

    private static SendMessageToWX.Req buildSendMessageToWXReq(WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        return req;
    }
}
