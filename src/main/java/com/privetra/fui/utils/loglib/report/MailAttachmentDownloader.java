/*
 * Fetches the attachments of messages with one fixed subject from a POP3 mailbox and hands each
 * attachment stream to TypefaceParser.importFile. download blocks overlapping runs with a static
 * flag and then runs downloadAll on an IO thread. downloadAll reads the account and password from
 * the config and calls downloadAttachment. downloadAttachment scans every inbox message, tests it
 * with hasAttachment and writes its parts with saveAttachments. finishDownload and notifyFailure
 * both clear the flag, and the listener hears only about failures.
 */
package com.privetra.fui.utils.loglib.report;

import android.content.Context;

import com.privetra.fui.bz.bundle.util.ShareTextConfig;
import com.privetra.fui.feature.stamp.edit.typeface.TypefaceParser;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

public class MailAttachmentDownloader {

    /**
     * Set by download and cleared by either completion callback; it is volatile because the
     * callbacks run on a background thread.
     */
    private static volatile boolean downloading;

    public interface DownloadListener {
        void onDownloadFailed(Throwable e);
    }

    //消息的标题
    private static String getSubject(MimeMessage msg) throws IOException, MessagingException {
        String subject = msg.getSubject();
        return subject == null ? null : MimeUtility.decodeText(subject);
    }

    /**
     * Walks a part recursively. A multipart is true when any body part has an attachment or inline
     * disposition, has a content type mentioning application or name, or is a nested multipart
     * that contains one. A wrapped rfc822 message is checked through its content, and any other
     * part gives false.
     */
    private boolean hasAttachment(Part part) throws IOException, MessagingException {
        boolean flag = false;
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            int count = multipart.getCount();
            for (int i = 0; i < count; i++) {
                BodyPart bodyPart = multipart.getBodyPart(i);
                String disp = bodyPart.getDisposition();
                if ("attachment".equals(disp) ||
                        "inline".equals(disp)) {
                    flag = true;
                } else if (bodyPart.isMimeType("multipart/*")) {
                    // The nested result is combined with the flag, so an earlier true is kept.
                    flag = hasAttachment(bodyPart) || flag;
                } else {
                    String contype = bodyPart.getContentType();
                    if (contype == null) {
                        continue;
                    }
                    if (contype.toLowerCase().contains("application")) {
                        flag = true;
                    }
                    if (contype.toLowerCase().contains("name")) {
                        flag = true;
                    }
                }
            }
        } else if (part.isMimeType("message/rfc822")) {
            flag = hasAttachment((Part) part.getContent());
        }
        return flag;
    }

    /**
     * Unlike hasAttachment, this saves parts only by their attachment or inline disposition, so a
     * part flagged by its content type alone is never written.
     */
    private void saveAttachments(Context context, String outputPath, Part part)
            throws IOException, MessagingException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();    //复杂体邮件
            //复杂体邮件包含多个邮件体
            int count = multipart.getCount();
            for (int i = 0; i < count; i++) {
                BodyPart bodyPart = multipart.getBodyPart(i);
                //某一个邮件体也有可能是由多个邮件体组成的复杂体
                String disp = bodyPart.getDisposition();
                if ("attachment".equals(disp) ||
                        "inline".equals(disp)) {
                    String fileName = bodyPart.getFileName();
                    // Only names containing gb2312, in any case, are MIME-decoded; other names
                    // pass on exactly as getFileName returned them.
                    if (fileName != null && fileName.toLowerCase().contains("gb2312")) {
                        fileName = MimeUtility.decodeText(fileName);
                    }
                    TypefaceParser.importFile(context, outputPath, fileName, bodyPart.getInputStream());
                } else {
                    if (bodyPart.isMimeType("multipart/*")) {
                        saveAttachments(context, outputPath, bodyPart);
                    }
                }
            }
        } else if (part.isMimeType("message/rfc822")) {
            saveAttachments(context, outputPath, (Part) part.getContent());
        }
    }

    /**
     * Being synchronized and checking the flag means a call made while a download runs returns at
     * once without calling the listener.
     */
    public static synchronized void download(Context context,
                                             ShareTextConfig textConfig,
                                             File outFile, DownloadListener listener) {
        // A null config is reported through the listener right away, before the flag is set, so
        // the listener must be non-null on this path.
        if (textConfig == null) {
            listener.onDownloadFailed(new Exception());
            return;
        }

        if (downloading) {
            return;
        }
        downloading = true;

        // Runs downloadAll in the background; success and failure both reset the downloading
        // flag.
        io.reactivex.Observable.fromCallable(() -> downloadAll(context, textConfig, outFile))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .throttleFirst(1, TimeUnit.DAYS)
                .subscribe(MailAttachmentDownloader::finishDownload,
                        e -> notifyFailure(listener, e));
    }

    /**
     * The subject to match is fixed here, so only messages whose decoded subject equals it are
     * considered.
     */
    private static Integer downloadAll(Context context, ShareTextConfig textConfig, File outFile) {
        return downloadAttachment(context, textConfig.getMfText(),
                textConfig.getMpText(), outFile.getAbsolutePath(), "fui_fonts_5_20181013");
    }

    private static void finishDownload(Integer result) {
        downloading = false;
    }

    private static void notifyFailure(DownloadListener listener, Throwable e) {
        downloading = false;
        UiUtils.logThrowable(e);
        if (listener != null) {
            listener.onDownloadFailed(e);
        }
    }

    /**
     * @param context    Context
     * @param mf         登录的邮箱
     * @param mp         邮箱的密码
     * @param outputPath Save Destination
     * @param subject    Mail subject to match
     */
    private static int downloadAttachment(Context context, String mf, String mp,
                                          String outputPath, String subject) {
        // Connects over POP3 with SSL and opens INBOX read-only; every message is scanned and its
        // subject decoded.
        try {
            Properties props = new Properties();
            Session session = Session.getDefaultInstance(props, null);
            Store store = session.getStore("pop3s");
            store.connect("pop3.163.com", mf, mp);
            Folder folder = store.getFolder("INBOX");
            folder.open(Folder.READ_ONLY);
            Message[] message = folder.getMessages();

            Logger.log("FrameLog", "Beginning..");
            long now = System.currentTimeMillis();
            for (int i = 0; i < message.length; i++) {
                // A new instance per message only gives access to the instance methods
                // hasAttachment and saveAttachments; the class has no instance fields.
                MailAttachmentDownloader mailAttachmentDownloader = new MailAttachmentDownloader();
                // getSubject returns null for a message without a subject, and equals on the fixed
                // subject then gives false.
                if (subject.equals(getSubject((MimeMessage) message[i]))) {
                    if (mailAttachmentDownloader.hasAttachment(message[i])) {
                        Logger.log("FrameLog", "Will Save Attachments");
                        mailAttachmentDownloader.saveAttachments(context, outputPath, message[i]);
                    }
                }
            }
            Logger.log("FrameLog", "End, Cost:%dms.",
                    System.currentTimeMillis() - now);

            folder.close(true);
            store.close();
            return 0;
        } catch (Exception e) {
            // Any failure, from login to parsing or saving, is wrapped unchecked so that the
            // Observable's error path calls notifyFailure.
            throw new RuntimeException(e);
        }
    }
}
