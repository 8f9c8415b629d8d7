package com.pelranix.sdmv2.utils.mail;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.pelranix.sdmv2.repositories.Repository;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

/**
 * Sends a Mail by SMTP in the background from the app's mail account (Repository.email and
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
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                send();
            } catch (Exception e) {
                Log.e("SendMail", "No se envió el correo a " + mail.getTo() + ": " + e.getMessage());
            }
        });
    }

    private void send() throws IOException {
        String host = System.getProperty("sdm.smtp.host", "smtp." + Repository.email.substring(Repository.email.indexOf('@') + 1));
        int port = Integer.getInteger("sdm.smtp.port", 465);
        try (Socket socket = port == 465 ? SSLSocketFactory.getDefault().createSocket(host, port) : new Socket(host, port)) {
            socket.setSoTimeout(30000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            command(in, out, null, 220);
            command(in, out, "EHLO " + activity.getPackageName(), 250);
            command(in, out, "AUTH LOGIN", 334);
            command(in, out, base64(Repository.email), 334);
            command(in, out, base64(Repository.password), 235);
            command(in, out, "MAIL FROM:<" + Repository.email + ">", 250);
            command(in, out, "RCPT TO:<" + mail.getTo() + ">", 250);
            command(in, out, "DATA", 354);
            String body = mail.getBody().toString().replace("\r\n", "\n").replace("\n", "\r\n").replace("\r\n.", "\r\n..");
            command(in, out, "From: " + Repository.email + "\r\nTo: " + mail.getTo() + "\r\nSubject: =?UTF-8?B?" + base64(mail.getSubject())
                    + "?=\r\nMIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: 8bit\r\n\r\n"
                    + (body.startsWith(".") ? "." : "") + body + "\r\n.", 250);
            command(in, out, "QUIT", 221);
        }
    }

    /** Sends one line (none for the greeting) and reads the reply, which must carry the expected code. */
    private static void command(BufferedReader in, Writer out, String line, int expected) throws IOException {
        if (line != null) {
            out.write(line + "\r\n");
            out.flush();
        }
        String reply;
        do {
            reply = in.readLine();
            if (reply == null) throw new IOException("El servidor de correo cerró la conexión");
        } while (reply.length() > 3 && reply.charAt(3) == '-');
        if (!reply.startsWith(String.valueOf(expected))) throw new IOException(reply);
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
