package com.garnonor.messaging.engine;

import java.io.IOException;
import java.io.InputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;

/**
 * BytesMessageInputStream.java
 * 
 * <p>
 * 
 * InputStream over the body of a JMS BytesMessage, read from its current position until the
 * message's end.
 * 
 */
public class BytesMessageInputStream extends InputStream {

    private BytesMessage message;

    public BytesMessageInputStream(BytesMessage message) {
        this.message = message;
    }

    public int read() throws IOException {
        try {
            return message.readUnsignedByte();
        } catch (MessageEOFException e) {
            return -1;
        } catch (JMSException e) {
            throw new IOException(e.toString());
        }
    }
}
