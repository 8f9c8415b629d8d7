// Stand-in for the mail server (SMTP) the app's reports are sent through: a loopback SMTP server that takes AUTH LOGIN
// from any account and keeps each message (sender, recipient, text) in memory.
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class MailServer {
    /** One message: the account that logged in, the envelope sender and recipient, and the message text (headers and body). */
    public record Message(String user, String from, String to, String text) {}

    private final ServerSocket socket;
    private final List<Message> received = new ArrayList<>();

    public MailServer(int port) throws IOException {
        socket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket c = socket.accept()) { session(c); } catch (IOException ignored) { }
            }
        }, "mail-server");
        t.setDaemon(true);
        t.start();
    }

    public int port() { return socket.getLocalPort(); }

    public void stop() throws IOException { socket.close(); }

    public synchronized List<Message> received() { return new ArrayList<>(received); }

    private void session(Socket c) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
        Writer out = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8);
        String user = "", from = "", to = "";
        reply(out, "220 localhost SMTP");
        for (String line; (line = in.readLine()) != null; ) {
            String cmd = line.toUpperCase();
            if (cmd.startsWith("EHLO") || cmd.startsWith("HELO")) reply(out, "250-localhost\r\n250 AUTH LOGIN");
            else if (cmd.equals("AUTH LOGIN")) {
                reply(out, "334 VXNlcm5hbWU6");
                user = new String(Base64.getDecoder().decode(in.readLine().trim()), StandardCharsets.UTF_8);
                reply(out, "334 UGFzc3dvcmQ6");
                // The password line is read and thrown away, so this stub accepts any account and
                // password, unlike an SMTP server that enforces AUTH LOGIN, which checks the
                // credentials and rejects wrong ones with a 535 reply.
                in.readLine();
                reply(out, "235 Autenticado");
            } else if (cmd.startsWith("MAIL FROM:")) { from = line.substring(10).replaceAll("[<>\\s]", ""); reply(out, "250 OK"); }
            else if (cmd.startsWith("RCPT TO:")) { to = line.substring(8).replaceAll("[<>\\s]", ""); reply(out, "250 OK"); }
            else if (cmd.equals("DATA")) {
                reply(out, "354 Fin con <CRLF>.<CRLF>");
                StringBuilder text = new StringBuilder();
                for (String l; (l = in.readLine()) != null && !l.equals("."); ) text.append(l.startsWith(".") ? l.substring(1) : l).append('\n');
                synchronized (this) { received.add(new Message(user, from, to, text.toString())); }
                reply(out, "250 Recibido");
            } else if (cmd.equals("QUIT")) { reply(out, "221 Adiós"); return; }
            else reply(out, "502 No implementado");
        }
    }

    private static void reply(Writer out, String text) throws IOException {
        out.write(text + "\r\n");
        out.flush();
    }
}
