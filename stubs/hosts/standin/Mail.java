package standin;

import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Stands in for the feedback mail server, smtp.mailer.example:587 (build/hosts maps it to 127.0.0.1): a SubEtha SMTP
 * server on 127.0.0.1:587 that wants AUTH and keeps every message it receives for tests to read.
 */
public class Mail {
    /** One message for one recipient. */
    public record Message(String to, byte[] data) {
        public MimeMessage mime() throws MessagingException {
            return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data));
        }
    }

    public final List<Message> messages = new CopyOnWriteArrayList<>();
    /** When set, a login with another password is refused; null takes any. */
    public volatile String password;
    private SMTPServer server;

    public synchronized Mail start() throws UnknownHostException {
        server = SMTPServer.port(587)
                .bindAddress(InetAddress.getByName("127.0.0.1"))
                .hostName("smtp.mailer.example")
                .requireAuth()
                .authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, pass, context) -> {
                    if (password != null && !password.equals(pass)) throw new LoginFailedException();
                }))
                .messageHandler((context, from, to, data) -> messages.add(new Message(to, data)))
                .build();
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
