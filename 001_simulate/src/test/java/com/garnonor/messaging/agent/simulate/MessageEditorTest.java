/*
 * Tests the message editor through its own Swing components, as a user would. Each test opens a
 * fresh editor on the event thread and finds its parts by their order in the component tree. It
 * then clicks buttons by their text and answers the file choosers and option panes that appear.
 * Clicks are posted with invokeLater so that a dialog a click opens cannot block the test thread,
 * and idle then lets queued events run before the assertions. Saved files are read back by
 * WSSPMessageFactory with null headers, so the Content-Type line that WSSPMessage.writeTo puts
 * first is parsed from the file.
 */
package com.garnonor.messaging.agent.simulate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.garnonor.messaging.message.WSSPMessageFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the editor's own frame: its buttons, tables and fields, and the dialogs it opens.
 */
public class MessageEditorTest
{
    /**
     * Gives each test a new directory for saved messages and attachment files, removed after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MessageEditor editor;
    private JTable header;
    private JTable attachments;

    @Before
    public void open() throws Exception
    {
        // Swing components are built on the event dispatch thread; invokeAndWait makes sure the
        // frame exists before its tables are searched.
        SwingUtilities.invokeAndWait(() -> {
            editor = new MessageEditor();
            editor.setVisible(true);
        });
        // The header table is the first JTable in depth-first order and the attachment table the
        // second; every test relies on this order.
        header = find(JTable.class, 0);
        attachments = find(JTable.class, 1);
    }

    @After
    public void close()
    {
        // A disposed frame is no longer showing, so waitFor, which searches only showing windows,
        // cannot pick up this editor's components in a later test.
        editor.dispose();
    }

    @Test
    public void startsWithGeneratedHeaderWhoseValuesAloneAreEditable() throws Exception
    {
        assertEquals("Message Editor", editor.getTitle());
        JTabbedPane tabs = find(JTabbedPane.class, 0);
        assertEquals(3, tabs.getTabCount());
        assertEquals("消息头", tabs.getTitleAt(0));
        assertEquals(7, header.getRowCount());
        assertEquals("TraceNumber", header.getValueAt(0, 0));
        assertFalse(((String) header.getValueAt(0, 1)).isEmpty());
        assertFalse(((String) header.getValueAt(4, 1)).isEmpty());
        assertEquals("1.0", header.getValueAt(6, 1));
        assertFalse(header.isCellEditable(1, 0));
        assertTrue(header.isCellEditable(1, 1));
        // JTable.setValueAt goes to the model without checking isCellEditable, so the unchanged
        // "From" on the next lines shows that the model itself ignores writes to the name column.
        header.setValueAt("alice", 1, 1);
        header.setValueAt("ignored", 1, 0);
        assertEquals("From", header.getValueAt(1, 0));
        assertEquals("alice", header.getValueAt(1, 1));
    }

    @Test
    public void addsBlankAttachmentRowsAndDeletesTheSelectedOne() throws Exception
    {
        // The second button labelled 新建 adds an attachment row; the first one, used in the last
        // test, starts a new message.
        click("新建", 1);
        click("新建", 1);
        assertEquals(2, attachments.getRowCount());
        assertEquals("", attachments.getValueAt(1, 1));
        attachments.setValueAt("second", 1, 0);
        attachments.setRowSelectionInterval(0, 0);
        // Row 0 is selected, so deleting it moves the row named "second" up to index 0.
        click("删除", 0);
        assertEquals(1, attachments.getRowCount());
        assertEquals("second", attachments.getValueAt(0, 0));
    }

    @Test
    public void savesHeaderBodyUriAndAttachmentsThatReadBack() throws Exception
    {
        fill();
        File saved = save();
        SOAPMessage message = read(saved);
        assertEquals(0, message.countAttachments());
        assertEquals("book", message.getSOAPBody().getElementsByTagName("item").item(0).getTextContent());

        // The CR LF and "--" bytes look like MIME boundary framing, and 0xff is not ASCII; the
        // attachment must still come back byte for byte.
        byte[] bytes = { 0, (byte) 0xff, '\r', '\n', '-', '-', 7 };
        attach("part1", folder.newFile("a.txt"), "first attachment".getBytes("UTF-8"));
        attach("part2", folder.newFile("b.bin"), bytes);
        message = read(save());
        Map values = new HashMap();
        for (Iterator i = message.getSOAPHeader().getChildElements(); i.hasNext();)
        {
            SOAPElement element = (SOAPElement) i.next();
            values.put(element.getLocalName(), element.getValue());
        }
        assertEquals(7, values.size());
        assertEquals("bob", values.get("To"));
        // The saved trace number must be the one shown in the table, not one drawn again on
        // saving.
        assertEquals(header.getValueAt(0, 1), values.get("TraceNumber"));
        assertEquals("1.0", values.get("ContentVersion"));
        assertEquals("book", message.getSOAPBody().getElementsByTagName("item").item(0).getTextContent());
        // The uri is read by its qualified name, with the wssp prefix that WSSPMessage.setBody
        // uses.
        assertEquals("urn:example:order", message.getSOAPBody().getAttribute("wssp:uri"));
        Iterator parts = message.getAttachments();
        AttachmentPart part = (AttachmentPart) parts.next();
        assertEquals("part1", part.getContentId());
        assertEquals("first attachment", new String(part.getRawContentBytes(), "UTF-8"));
        part = (AttachmentPart) parts.next();
        assertEquals("part2", part.getContentId());
        assertArrayEquals(bytes, part.getRawContentBytes());
        assertFalse(parts.hasNext());
    }

    @Test
    public void showsTheErrorAndWritesNothingForAnEmptyBodyOrAMissingFile() throws Exception
    {
        File target = new File(folder.getRoot(), "out.msg");
        // The body is still empty here, so the save fails while the body is parsed.
        click("保存", 0);
        answerChooser(target);
        assertTrue(answerDialog().toString().contains("SAXParseException"));

        fill();
        // Passing null content leaves the file uncreated, so the attachment points at a file that
        // does not exist.
        attach("part1", new File(folder.getRoot(), "missing.txt"), null);
        click("保存", 0);
        answerChooser(target);
        assertTrue(answerDialog().toString().contains("FileNotFoundException"));
        // idle lets any pending save work finish before the test checks that no file was written.
        idle();
        assertFalse(target.exists());
    }

    @Test
    public void newMessageClearsTheTabsAndDrawsANewTraceNumber() throws Exception
    {
        fill();
        click("新建", 1);
        // The trace number is taken after an attachment row exists, so the next click must clear
        // both that row and the header.
        Object traceNumber = header.getValueAt(0, 1);
        click("新建", 0);
        assertEquals(0, attachments.getRowCount());
        assertEquals("", find(JEditorPane.class, 0).getText());
        assertEquals("", header.getValueAt(2, 1));
        // Util.generateTraceNumber never returns the same number twice, so a new message shows a
        // different trace number.
        assertNotEquals(traceNumber, header.getValueAt(0, 1));
    }

    private void fill() throws Exception
    {
        // Row 1 holds From and row 2 holds To; the test above checks the To value that is saved.
        header.setValueAt("alice", 1, 1);
        header.setValueAt("bob", 2, 1);
        find(JEditorPane.class, 0).setText("<order id=\"7\"><item>book</item></order>");
        find(JTextField.class, 0).setText("urn:example:order");
    }

    /**
     * The new row is always the last one, so its content id and path are set at getRowCount() - 1.
     */
    private void attach(String contentId, File file, byte[] content) throws Exception
    {
        if (content != null)
        {
            Files.write(file.toPath(), content);
        }
        click("新建", 1);
        int row = attachments.getRowCount() - 1;
        attachments.setValueAt(contentId, row, 0);
        attachments.setValueAt(file.getPath(), row, 1);
    }

    private File save() throws Exception
    {
        // folder.newFile creates the file, so the editor saves over an existing empty file.
        File file = folder.newFile();
        click("保存", 0);
        answerChooser(file);
        idle();
        return file;
    }

    private static SOAPMessage read(File file) throws Exception
    {
        // With null headers, the factory reads the Content-Type line and the blank line from the
        // file before it parses the message.
        return new WSSPMessageFactory().createMessage(null, new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
    }

    /** Clicks the index-th button with this text, as the user would, without waiting. */
    private void click(String text, int index) throws Exception
    {
        // Buttons are collected in depth-first order, so index counts the buttons with the same
        // text in that order.
        List buttons = new ArrayList();
        for (Object button : all(editor, AbstractButton.class))
        {
            if (text.equals(((AbstractButton) button).getText()))
            {
                buttons.add(button);
            }
        }
        // invokeAndWait would not return until a modal dialog opened by the click was closed, so
        // the click is only queued.
        SwingUtilities.invokeLater(((AbstractButton) buttons.get(index))::doClick);
        idle();
    }

    private void answerChooser(File file) throws Exception
    {
        // The chooser appears after the queued click has run, so it is polled for instead of
        // looked up once.
        JFileChooser chooser = (JFileChooser) waitFor(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            // approveSelection closes the chooser as if its approve button had been pressed.
            chooser.approveSelection();
        });
    }

    private Object answerDialog() throws Exception
    {
        JOptionPane pane = (JOptionPane) waitFor(JOptionPane.class);
        // Setting the value closes the pane; its message is returned so the test can check which
        // exception it shows.
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        return pane.getMessage();
    }

    private static Component waitFor(Class type) throws Exception
    {
        // It polls up to 100 times, 100 ms apart, which gives a dialog about ten seconds to
        // appear.
        for (int tries = 0; tries < 100; tries++)
        {
            for (Window window : Window.getWindows())
            {
                List found = window.isShowing() ? all(window, type) : new ArrayList();
                if (!found.isEmpty())
                {
                    return (Component) found.get(0);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void idle() throws Exception
    {
        // The empty task runs only after every event queued before it, so this returns once
        // earlier clicks and saves have been handled.
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    private <T> T find(Class<T> type, int index)
    {
        return type.cast(all(editor, type).get(index));
    }

    /**
     * Parents come before their children in the result, which gives find and click their indexes.
     */
    private static List all(Container container, Class type)
    {
        List found = new ArrayList();
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child))
            {
                found.add(child);
            }
            if (child instanceof Container)
            {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }
}
