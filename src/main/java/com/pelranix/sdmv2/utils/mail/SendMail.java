/*
 * Pairs a Mail with the screen it came from. On execute, a new thread builds a JavaMail session
 * and delivers the message, so the caller never waits. send works out the server settings,
 * authenticates with the account stored in Repository and fills in the message. execute catches
 * whatever send throws and logs it, naming the recipient.
 */
package com.pelranix.sdmv2.utils.mail;

import android.app.Activity;
import android.util.Log;

import com.pelranix.sdmv2.repositories.Repository;

import java.util.Properties;
import java.util.concurrent.Executors;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a Mail by SMTP (JavaMail) in the background from the app's mail account (Repository.email and
 * Repository.password). The mail server is the setting sdm.smtp.host / sdm.smtp.port; by default
 * smtp.&lt;domain of the account&gt; on port 465 (SSL). A failure is only logged.
 */
public class SendMail {

    private final Activity activity;
    private final Mail mail;

    public SendMail(Activity activity, Mail mail) {
        this.activity = activity;
        this.mail = mail;
    }

    public void execute() {
        // Each call creates its own executor, so several mails can be sending at the same time.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                send();
            } catch (Exception e) {
                Log.e("SendMail", "No se envió el correo a " + mail.getTo() + ": " + e.getMessage());
            }
        });
    }

    private void send() throws MessagingException {
        // A system property can override the port, and any port other than 465 turns SSL off: 587,
        // for example, gives plain SMTP with authentication.
        int port = Integer.getInteger("sdm.smtp.port", 465);
        Properties props = new Properties();
        // The default host uses the part after '@': an account at example.org gives
        // smtp.example.org. An address without '@' has indexOf -1, so the whole address is used.
        props.put("mail.smtp.host", System.getProperty("sdm.smtp.host", "smtp." + Repository.email.substring(Repository.email.indexOf('@') + 1)));
        props.put("mail.smtp.port", String.valueOf(port));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.ssl.enable", String.valueOf(port == 465));
        // The app's package name is the local host name given in the SMTP greeting.
        props.put("mail.smtp.localhost", activity.getPackageName());
        props.put("mail.smtp.timeout", "30000");
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // The credentials are read when the server asks for them, not when the session is
                // created.
                return new PasswordAuthentication(Repository.email, Repository.password);
            }
        });
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(Repository.email));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(mail.getTo()));
        message.setSubject(mail.getSubject(), "UTF-8");
        // UTF-8 keeps accented Spanish text intact in both the subject and the body.
        message.setText(mail.getBody().toString(), "UTF-8");
        Transport.send(message);
    }
}
