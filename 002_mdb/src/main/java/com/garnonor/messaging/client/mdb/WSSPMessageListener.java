package com.garnonor.messaging.client.mdb;

import com.garnonor.messaging.message.WSSPMessage;

/**
 * WSSPMessageListener.java
 * 
 * <p>
 * 
 * Interface for MessageDrivenBean to send JMS BytesMessage's contents to
 * application of client
 * 
 * <p>
 * 
 * Implement it and as a class name in deploy descriptor
 * 
 * e.g.
 * 
 * <env-entry> <env-entry-name>MessageListener/ImplClassName</env-entry-name>
 * <env-entry-type>java.lang.String</env-entry-type>
 * <env-entry-value>com.garnonor.messaging.client.mdb.SimpleWSSPMessageListener</env-entry-value>
 * </env-entry>
 * 
 */
public interface WSSPMessageListener {

    /**
     * Return true when the message is handled or should be discarded; false makes the bean mark
     * its transaction rollback-only.
     */
    public boolean onMessage(WSSPMessage message);
}
