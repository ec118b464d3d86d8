package com.garnonor.messaging.client.mdb;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.annotation.Resource;
import javax.ejb.embeddable.EJBContainer;
import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;

/**
 * MessageSender.java
 * 
 * <p>
 * 
 * Example host for MessageListenerBean: starts the embeddable EJB container (embedded OpenEJB with
 * an ActiveMQ broker over vm://), which deploys the bean from the build, sends the bytes of each
 * file named on the command line as a BytesMessage to the bean's queue, waits until they are
 * delivered, and closes the container.
 * 
 */
public class MessageSender {

    @Resource
    private ConnectionFactory connectionFactory;

    private Connection connection;

    Session session;

    private Queue queue;

    public static void main(String[] args) throws Exception {
        EJBContainer container = startContainer();
        try {
            MessageSender sender = new MessageSender(container);
            for (int i = 0; i < args.length; i++) {
                BytesMessage message = sender.session.createBytesMessage();
                message.writeBytes(Files.readAllBytes(Paths.get(args[i])));
                sender.send(message);
            }
            sender.waitForDelivery();
            sender.connection.close();
        } finally {
            container.close();
        }
    }

    /**
     * The container deploys the bean from the build; called from this class, it can inject it.
     */
    static EJBContainer startContainer() {
        return EJBContainer.createEJBContainer();
    }

    MessageSender(EJBContainer container) throws Exception {
        container.getContext().bind("inject", this);
        connection = connectionFactory.createConnection();
        connection.start();
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // The bean's queue is named after the bean.
        queue = session.createQueue("MessageListenerBean");
    }

    void send(Message message) throws JMSException {
        session.createProducer(queue).send(message);
    }

    /**
     * A message stays in the queue, and in its browser, until the bean's transaction commits.
     */
    void waitForDelivery() throws JMSException, InterruptedException {
        while (true) {
            QueueBrowser browser = session.createBrowser(queue);
            boolean pending = browser.getEnumeration().hasMoreElements();
            browser.close();
            if (!pending)
                return;
            Thread.sleep(100);
        }
    }
}
