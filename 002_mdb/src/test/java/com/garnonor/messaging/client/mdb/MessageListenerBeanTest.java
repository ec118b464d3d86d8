/*
 * Tests MessageListenerBean inside the embeddable container that MessageSender starts, with one
 * container shared by every test. Bytes go to the bean's queue as a BytesMessage. deliver waits
 * until the queue is empty and finds what the bean wrote by comparing the .message files in the
 * working directory before and after. Some tests call SimpleWSSPMessageListener directly instead
 * of going through the queue.
 */
package com.garnonor.messaging.client.mdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.garnonor.messaging.message.Util;
import com.garnonor.messaging.message.WSSPAttachment;
import com.garnonor.messaging.message.WSSPBody;
import com.garnonor.messaging.message.WSSPHeader;
import com.garnonor.messaging.message.WSSPMessage;
import com.garnonor.messaging.message.WSSPMessageFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.embeddable.EJBContainer;
import javax.jms.BytesMessage;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the bean in the container that MessageSender starts, and sends it messages as MessageSender
 * does.
 */
public class MessageListenerBeanTest {

    private static EJBContainer container;

    private static MessageSender sender;

    /**
     * A single container is started before the first test and closed after the last, because
     * starting one deploys the bean and the broker.
     */
    @BeforeClass
    public static void start() throws Exception {
        container = MessageSender.startContainer();
        sender = new MessageSender(container);
    }

    @AfterClass
    public static void stop() {
        container.close();
    }

    @Test
    public void writesAReceivedMessageWithAttachmentsToAMessageFile() throws Exception {
        WSSPMessage message = (WSSPMessage) new WSSPMessageFactory().createMessage();
        WSSPHeader header = message.createWSSPHeader();
        header.setTo("bob");
        message.setHeader(header);
        WSSPBody body = message.createWSSPBody();
        body.setDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream("<order><item>book</item></order>".getBytes("UTF-8"))));
        body.setUri("urn:example:order");
        message.setBody(body);
        for (int i = 0; i < 2; i++) {
            WSSPAttachment attachment = message.createWSSPAttachment();
            attachment.setContentId("part" + i);
            // An empty content type makes each attachment plain bytes; the content holds a newline
            // and 0xff.
            attachment.setContent(new ByteArrayInputStream(new byte[] { 0, (byte) i, '\n', -1 }), "");
            message.addAttachment(attachment);
        }
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        message.writeTo(saved);

        File[] written = deliver(saved.toByteArray());
        assertEquals(1, written.length);
        byte[] received = Files.readAllBytes(written[0].toPath());
        written[0].delete();
        // The file holds exactly the bytes that were sent, Content-Type line included, so the
        // factory can read it back with both attachments.
        assertArrayEquals(saved.toByteArray(), received);
        assertEquals(2, new WSSPMessageFactory().createMessage(null, new ByteArrayInputStream(received))
                .countAttachments());
    }

    @Test
    public void writesMessagesOfTheSameMillisecondToFilesOfTheirOwn() throws Exception {
        WSSPMessage[] messages = new WSSPMessage[100];
        for (int i = 0; i < messages.length; i++)
            messages[i] = (WSSPMessage) new WSSPMessageFactory().createMessage();
        // Files that were already present are subtracted, so only the files written for these 100
        // messages are counted.
        Set files = new HashSet(Arrays.asList(messageFiles()));
        // Every bean instance hands its messages to one listener, many within a millisecond.
        WSSPMessageListener listener = new SimpleWSSPMessageListener();
        for (int i = 0; i < messages.length; i++)
            listener.onMessage(messages[i]);
        Set written = new HashSet(Arrays.asList(messageFiles()));
        written.removeAll(files);
        for (Object file : written)
            ((File) file).delete();
        assertEquals(messages.length, written.size());
    }

    @Test
    public void rollsBackWhenTheFileCannotBeFlushed() throws Exception {
        // The next file names lead to /dev/full, as on a full disk.
        long next = Long.parseLong(Util.generateTraceNumber()) + 1;
        // Drawing a number moves Util's counter, so every number drawn later is at least next;
        // 1000 links cover next to next + 999, which allows about a second of clock movement.
        for (long name = next; name < next + 1000; name++)
            Files.createSymbolicLink(Paths.get(name + ".message"), Paths.get("/dev/full"));
        try {
            // The listener reports the failed write by returning false.
            assertFalse(new SimpleWSSPMessageListener().onMessage(
                    (WSSPMessage) new WSSPMessageFactory().createMessage()));
        } finally {
            // The links are removed even when the assertion fails, so later tests do not write
            // into /dev/full.
            for (long name = next; name < next + 1000; name++)
                Files.delete(Paths.get(name + ".message"));
        }
    }

    @Test
    public void dropsNonBytesMessagesAndConsumesUnparsableOnes() throws Exception {
        sender.send(sender.session.createTextMessage("not bytes"));
        // "not a message" has no colon, so the factory rejects its first line; deliver also waits
        // for the text message sent before it.
        assertEquals(0, deliver("not a message".getBytes("UTF-8")).length);
        assertEquals(0, deliver(new byte[0]).length);
        // This one has a valid header line, but its envelope fails to parse, which the factory
        // checks at once.
        assertEquals(0, deliver("Content-Type: text/xml\r\n\r\n<broken".getBytes("UTF-8")).length);
    }

    @Test
    public void failsToCreateWithoutTheListenerEntry() throws Exception {
        Field listener = MessageListenerBean.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // The field is static, so its value is read and later restored without an instance.
        Object created = listener.get(null);
        listener.set(null, null);
        try {
            // This thread has no bean environment, so the entry is not found.
            new MessageListenerBean().ejbCreate();
            fail("created without the entry");
        } catch (CreateException e) {
            assertEquals("Not found WSSPMessageLister implement class", e.getMessage());
        } finally {
            // Restoring the field keeps the deployed bean working for the other tests.
            listener.set(null, created);
        }
    }

    /**
     * Sends the bytes, waits for their delivery and returns the .message files the bean wrote.
     */
    private static File[] deliver(byte[] bytes) throws Exception {
        Set before = new HashSet(Arrays.asList(messageFiles()));
        BytesMessage message = sender.session.createBytesMessage();
        message.writeBytes(bytes);
        sender.send(message);
        // A message stays in the queue until the bean's transaction commits, so the files exist
        // once this returns.
        sender.waitForDelivery();
        Set after = new HashSet(Arrays.asList(messageFiles()));
        after.removeAll(before);
        return (File[]) after.toArray(new File[0]);
    }

    private static File[] messageFiles() {
        // The bean writes its .message files into the working directory.
        return new File(".").listFiles((dir, name) -> name.endsWith(".message"));
    }
}
