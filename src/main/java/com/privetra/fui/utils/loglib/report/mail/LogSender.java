package com.privetra.fui.utils.loglib.report.mail;

import android.content.Context;

import com.privetra.fui.bz.bundle.util.ShareTextConfig;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.report.LogRecord;
import com.privetra.fui.utils.loglib.report.ReportListener;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails a log record from the configured mailbox (mf/mp, the account MailAttachmentDownloader
 * reads) to the configured address (mt) over SSL, on a background thread.
 */
public class LogSender {

    /** True once the send has started; the listener hears how it ended. */
    public static boolean send(Context context, final LogRecord record, final ReportListener listener) {
        final ShareTextConfig config = UiUtils.getTestConfig();
        final LogEvent event = new LogEvent(record);
        new Thread(() -> {
            try {
                final String from = config.getMfText();
                final String password = config.getMpText();
                Properties props = new Properties();
                props.put("mail.smtp.host", "smtp.163.com");
                props.put("mail.smtp.auth", "true");
                props.put("mail.smtp.ssl.enable", "true");
                Session session = Session.getInstance(props, new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(from, password);
                    }
                });
                MimeMessage message = new MimeMessage(session);
                message.setFrom(new InternetAddress(from));
                message.setRecipient(Message.RecipientType.TO, new InternetAddress(config.getMtText()));
                message.setSubject(record.type + " " + record.codes, "UTF-8");
                message.setText(record.content + "\n\n" + record.params, "UTF-8");
                Transport.send(message);
                if (listener != null) listener.onSuccess(event);
            } catch (Exception e) {
                if (listener != null) listener.onError(e, event);
            }
        }, "LogSender").start();
        return true;
    }
}
