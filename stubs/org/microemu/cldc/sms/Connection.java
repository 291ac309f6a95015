/*
 * Stand-in for the phone's SMS. The host's WMA connection of this name opens nothing, so a game's
 * "sms://number" could not be sent; this one takes text messages, prints each one and keeps it in
 * sent, so a run shows what the game sends. No message is received.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    public static final Vector<TextMessage> sent = new Vector<TextMessage>();
    private String address;

    public javax.microedition.io.Connection open(String name) {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        Text message = new Text();
        message.setAddress(to);
        return message;
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    /**
     * WMA's receive blocks until a message arrives; this stub throws at once instead.
     */
    public Message receive() throws IOException {
        throw new IOException("no messages arrive here");
    }

    public void send(Message message) {
        TextMessage text = (TextMessage) message;
        System.out.println("SMS to " + text.getAddress() + ": " + text.getPayloadText());
        sent.addElement(text);
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    static final class Text implements TextMessage {
        private String address, payload;
        private final Date time = new Date();

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return time;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String payload) {
            this.payload = payload;
        }
    }
}
