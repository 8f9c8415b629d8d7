/*
 * Holds one outgoing message's recipient, subject and body for SendMail to turn into a MIME
 * message.
 */
package com.pelranix.sdmv2.utils.mail;

/**
 * A message to send: address, subject and body.
 */
public class Mail {

    private final String to;
    private final String subject;
    /**
     * Kept by reference, so text the caller appends before sending is included.
     */
    private final StringBuilder body;

    public Mail(String to, String subject, StringBuilder body) {
        this.to = to;
        this.subject = subject;
        this.body = body;
    }

    public String getTo() {
        return to;
    }

    public String getSubject() {
        return subject;
    }

    public StringBuilder getBody() {
        return body;
    }
}
