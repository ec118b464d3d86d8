/*
 * Receives JMS messages, keeps only BytesMessage ones, parses their bytes into a WSSPMessage with
 * WSSPMessageFactory, and passes it to a WSSPMessageListener. ejbCreate must run before onMessage,
 * because it loads the listener class named in the bean's JNDI environment. That listener is
 * stored in a static field, so every bean instance shares it. When the listener returns false, the
 * container transaction is marked for rollback.
 */
package com.garnonor.messaging.client.mdb;

import com.garnonor.messaging.engine.BytesMessageInputStream;
import com.garnonor.messaging.message.WSSPMessage;
import com.garnonor.messaging.message.WSSPMessageFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;

/**
 * MessageListenerBean.java
 * 
 * <p>
 * 
 * This MessageDrivenBean send message to WSSPMessageListener.
 * 
 * <p>
 * 
 * WSSPMessageListener is a class which receive SOAPMessage and process it. Setting
 * of WSSPMessageListener implement class in deploy descriptor is mandatorily.
 * 
 */
public class MessageListenerBean implements MessageListener, MessageDrivenBean {

    private MessageDrivenContext context;

    /**
     * Set by the first ejbCreate that succeeds; later calls see it non-null and skip the lookup.
     */
    private static WSSPMessageListener listener = null;

    public MessageListenerBean() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
     */
    public void onMessage(Message msg) {

        // Other message types return without rollback, so they are consumed silently.
        if (!(msg instanceof BytesMessage)) // disacard it
            return;

        BytesMessage message = (BytesMessage) msg;
        // Streams the message body so the SOAP factory can parse it.
        InputStream input = new BytesMessageInputStream(message);
        MessageFactory factory = new WSSPMessageFactory();

        WSSPMessage wsspMessage = null;
        try {
            wsspMessage = (WSSPMessage) factory.createMessage(null, input);
            // A false result calls setRollbackOnly, so the receive is rolled back instead of
            // committed.
            if (!listener.onMessage(wsspMessage))
                context.setRollbackOnly();
        } catch (IOException e) {
            // Parse failures are only printed; with no rollback, the message counts as consumed.
            e.printStackTrace();
        } catch (SOAPException e) {
            e.printStackTrace();
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.ejb.MessageDrivenBean#setMessageDrivenContext(javax.ejb.MessageDrivenContext
     * )
     */
    public void setMessageDrivenContext(MessageDrivenContext ctx) throws EJBException {
        // Kept so onMessage can call setRollbackOnly.
        this.context = ctx;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.ejb.MessageDrivenBean#ejbCreate()
     */
    public void ejbCreate() throws CreateException {

        if (listener != null)
            return;

        InitialContext ctx = null;
        String implClassName = null;

        try {
            // Locate the bean's JNDI environment
            ctx = new InitialContext();
            // The name must match the env-entry named MessageListener/ImplClassName in the
            // deployment descriptor.
            implClassName = (String) ctx
                    .lookup("java:/comp/env/MessageListener/ImplClassName");
            // The class needs a no-argument constructor that newInstance can reach.
            listener = (WSSPMessageListener) Class.forName(implClassName).newInstance();
        } catch (NamingException e) {
            // Cannot locate WSSPMessageListener setting in javaURLContext
            throw new CreateException("Not found WSSPMessageLister implement class");
        } catch (InstantiationException e) {
            // Each reflection failure becomes a CreateException that names the class.
            throw new CreateException("Can't initialize class " + implClassName);
        } catch (IllegalAccessException e) {
            throw new CreateException("Can't initialize class " + implClassName);
        } catch (ClassNotFoundException e) {
            throw new CreateException("Can't initialize class " + implClassName);
        } finally {
            // Clean-up
            if (ctx != null) {
                try {
                    // Close errors are ignored, so they never replace a CreateException or a
                    // normal return.
                    ctx.close();
                } catch (NamingException e) {
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.ejb.MessageDrivenBean#ejbRemove()
     */
    public void ejbRemove() throws EJBException {
    }
}
