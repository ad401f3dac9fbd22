/*
 * Builds and sends one plain-text message. The setters fill in the sender, the recipients, the
 * subject and the body, and then send() opens a mail session on the fixed host and port and hands
 * the message over. The object is also its own Authenticator, so the session asks it for the user
 * and password given to the constructor.
 */
package com.valterix.tools;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A plain-text mail sent through the app's SMTP account (submission port 587, STARTTLS when the
 * server offers it, AUTH with the user and password given).
 */
public class Mail extends Authenticator {
    private static final String HOST = "smtp.mailer.example";
    private static final String PORT = "587";

    private final String user;
    private final String password;
    private String[] to;
    private String from;
    private String subject;
    private String body;

    public Mail(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returns true once sent; a refused address or a failed SMTP exchange throws
     * (AddressException, MessagingException).
     */
    public boolean send() throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", HOST);
        props.put("mail.smtp.port", PORT);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        // Passing this as the Authenticator means the session calls getPasswordAuthentication
        // below when mail.smtp.auth asks for a login.
        Session session = Session.getInstance(props, this);

        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(from));
        // setTo must be called before send, because to.length is read here; each entry is parsed
        // on its own, so one malformed address throws before anything is sent.
        InternetAddress[] addressTo = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            addressTo[i] = new InternetAddress(to[i]);
        }
        msg.setRecipients(Message.RecipientType.TO, addressTo);
        // The subject and body are encoded as UTF-8, so non-ASCII text arrives intact.
        msg.setSubject(subject, "UTF-8");
        msg.setText(body, "UTF-8");
        // Transport.send connects, sends and closes in one blocking call, so send() belongs off
        // the main thread.
        Transport.send(msg);
        return true;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }
}
