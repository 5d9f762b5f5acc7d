/*
 * One chat message: the sender's id, its text and its registration time, readable only through
 * getters.
 */
package br.com.teldevio.panel.classes;

import java.util.Date;

public class Message {

    private long sender;
    private String message;
    private Date registration;

    public long getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public Date getRegistration() {
        return registration;
    }
}
